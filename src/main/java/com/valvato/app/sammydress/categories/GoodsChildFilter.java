/*
 * Holds one filter option: a goods count and keyword with a checked flag, plus a flag and key that
 * mark it as a price option.
 */
package com.valvato.app.sammydress.categories;

public class GoodsChildFilter {
	private String goodsNum;
	private String keyword;
	private boolean isChecked;
	
	private boolean isPriceItem;
	private String priceKey;
	
	public GoodsChildFilter(){}
	
	/**
	 * Leaves isPriceItem false and priceKey null; price options are set up through the setters.
	 */
	public GoodsChildFilter(String goodsNum,String keyword,boolean isChecked){
		this.goodsNum = goodsNum;
		this.keyword = keyword;
		this.isChecked = isChecked;
	}
	
	public String getGoodsNum() {
		return goodsNum;
	}
	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getPriceKey() {
		return priceKey;
	}

	public void setPriceKey(String priceKey) {
		this.priceKey = priceKey;
	}

	public boolean isPriceItem() {
		return isPriceItem;
	}

	public void setPriceItem(boolean isPriceItem) {
		this.isPriceItem = isPriceItem;
	}
	
}
