/*
 * Holds one filter choice: a keyword with its goods count as text, a checked flag, and a price key
 * with its own isPriceItem flag.
 */
package com.valvato.app.sammydress.mode;

public class GoodsChildFilter {
    private String goodsNum;
    private String keyword;
    private boolean isChecked;


    private String priceKey;
    /**
     * isPriceItem can be set but has no getter, so only toString exposes it. Both booleans start
     * false.
     */
    private boolean isPriceItem;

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

    /**
     * The parameter is named checked, so the field isChecked is assigned without this.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getPriceKey() {
        return priceKey;
    }

    public void setPriceKey(String priceKey) {
        this.priceKey = priceKey;
    }

    public void setPriceItem(boolean priceItem) {
        isPriceItem = priceItem;
    }

    @Override
    public String toString() {
        return "GoodsChildFilter{" +
                "goodsNum='" + goodsNum + '\'' +
                ", keyword='" + keyword + '\'' +
                ", isChecked=" + isChecked +
                ", priceKey='" + priceKey + '\'' +
                ", isPriceItem=" + isPriceItem +
                '}';
    }
}
