/*
 * Holds one purchased goods entry as text fields plus a default Drawable. All values, including
 * prices, counts and ids, are kept as raw strings with no parsing or checks. The constructor fills
 * every field at once, and toString prints them all, mainly for logging.
 */
package com.valvato.app.sammydress.account;

import android.graphics.drawable.Drawable;

/**
 * Plain data holder; getters return exactly what was last stored, including null.
 */
public class BuyedGoods {
	private String goods_sn;
	private String goods_off;
	private String url_title;
	private String goods_number;
	private String goods_title;
	private String goods_name;
	private String subtotal;
	private String cat_id;
	private String goods_attr;
	/**
	 * Prices stay strings, so any arithmetic or formatting needs parsing at the point of use.
	 */
	private String goods_price;
	private String market_price;
	/**
	 * Stored as text only; this class never parses it as JSON.
	 */
	private String image_size_jsonobject_str;
	private String custom_size;
	private String goods_id;
	private String goods_thumb;
	private String rec_id;
	/**
	 * The only non-string field, held as a reference to the Drawable that was passed in.
	 */
	private Drawable defaultDrawable;
	
	/**
	 * Sixteen of the seventeen parameters are Strings, so swapping two arguments still compiles
	 * and silently stores values in the wrong fields; keep call sites in this exact order.
	 */
	public BuyedGoods(String goods_sn, String goods_off, String url_title,
			String goods_number, String goods_title, String goods_name,
			String subtotal, String cat_id, String goods_attr,
			String goods_price, String market_price,
			String image_size_jsonobject_str, String custom_size,
			String goods_id, String goods_thumb, String rec_id,
			Drawable defaultDrawable) {
		// Each argument is stored as given; nulls and empty strings are accepted.
		this.goods_sn = goods_sn;
		this.goods_off = goods_off;
		this.url_title = url_title;
		this.goods_number = goods_number;
		this.goods_title = goods_title;
		this.goods_name = goods_name;
		this.subtotal = subtotal;
		this.cat_id = cat_id;
		this.goods_attr = goods_attr;
		this.goods_price = goods_price;
		this.market_price = market_price;
		this.image_size_jsonobject_str = image_size_jsonobject_str;
		this.custom_size = custom_size;
		this.goods_id = goods_id;
		this.goods_thumb = goods_thumb;
		this.rec_id = rec_id;
		this.defaultDrawable = defaultDrawable;
	}

	public String getGoods_sn() {
		return goods_sn;
	}

	/**
	 * Setters replace a single field with no validation, so one entry can be partly updated after
	 * construction.
	 */
	public void setGoods_sn(String goods_sn) {
		this.goods_sn = goods_sn;
	}

	public String getGoods_off() {
		return goods_off;
	}

	public void setGoods_off(String goods_off) {
		this.goods_off = goods_off;
	}

	public String getUrl_title() {
		return url_title;
	}

	public void setUrl_title(String url_title) {
		this.url_title = url_title;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}

	public String getGoods_title() {
		return goods_title;
	}

	public void setGoods_title(String goods_title) {
		this.goods_title = goods_title;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(String subtotal) {
		this.subtotal = subtotal;
	}

	public String getCat_id() {
		return cat_id;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}

	public String getGoods_attr() {
		return goods_attr;
	}

	public void setGoods_attr(String goods_attr) {
		this.goods_attr = goods_attr;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getImage_size_jsonobject_str() {
		return image_size_jsonobject_str;
	}

	public void setImage_size_jsonobject_str(String image_size_jsonobject_str) {
		this.image_size_jsonobject_str = image_size_jsonobject_str;
	}

	public String getCustom_size() {
		return custom_size;
	}

	public void setCustom_size(String custom_size) {
		this.custom_size = custom_size;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_thumb() {
		return goods_thumb;
	}

	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}

	public String getRec_id() {
		return rec_id;
	}

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

	public Drawable getDefaultDrawable() {
		return defaultDrawable;
	}

	public void setDefaultDrawable(Drawable defaultDrawable) {
		this.defaultDrawable = defaultDrawable;
	}

	/**
	 * Joins every field in declaration order; null fields print as "null" and the Drawable prints
	 * through its own toString.
	 */
	@Override
	public String toString() {
		return "BuyedGoods [goods_sn=" + goods_sn + ", goods_off=" + goods_off
				+ ", url_title=" + url_title + ", goods_number=" + goods_number
				+ ", goods_title=" + goods_title + ", goods_name=" + goods_name
				+ ", subtotal=" + subtotal + ", cat_id=" + cat_id
				+ ", goods_attr=" + goods_attr + ", goods_price="
				+ goods_price + ", market_price=" + market_price
				+ ", image_size_jsonobject_str=" + image_size_jsonobject_str
				+ ", custom_size=" + custom_size + ", goods_id=" + goods_id
				+ ", goods_thumb=" + goods_thumb + ", rec_id=" + rec_id
				+ ", defaultDrawable=" + defaultDrawable + "]";
	}
	
}
