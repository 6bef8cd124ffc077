/*
 * Holds one shopping-cart line. Product fields are all strings, alongside an image Drawable, a
 * selection flag and a subtotal string. The four constructors each fill a different subset of
 * fields, and anything not passed stays null, or false for isSelected. One constructor carries
 * only the user and cart-row ids, and another carries only sync-failure and attention texts. Every
 * field has a getter and setter, and toString prints them all.
 */
package com.valvato.app.sammydress.cart;

import android.graphics.drawable.Drawable;

public class CartItem {
	private String id;// 商品id
	private String goods_id;
	private String goods_img;
	private String goods_name;
	private String color;
	private String size;
	private String goods_number;
	private String price;
	private String last_modified;
	private String rec_id;// 商品在购物车中唯一id
	private String user_id;
	private String data_from;// 商品来源
	private Drawable drawable;// 商品对应的drawable对象
	/**
	 * No constructor sets this and nothing here computes it from price and goods_number, so it is
	 * null until setTotalPrice is called.
	 */
	private String totalPrice;// 商品小记金额
	/**
	 * Starts false in every constructor; only setSelected changes it.
	 */
	private boolean isSelected;// 商品是否选中
	private String synch_failed_title;// 同步购物车失败的提示语句标题
	private String synch_failed_content;// 同步购物车失败的提示语句内容
	/**
	 * Filled only by the four-string message constructor, like attention_not_available below.
	 */
	private String attention_qty_limit;
	private String attention_not_available;
	private String out_of_stock_str;// 该商品已卖完的提示文字
	private String not_on_sale_str;
	/**
	 * Leaves totalPrice, isSelected, the sync and attention texts, and both stock texts unset
	 * (null or false).
	 */
	public CartItem(String id, String goods_id, String goods_img,
			String goods_name, String color, String size, String goods_number,
			String price, String last_modified, String rec_id, String user_id,
			String data_from, Drawable drawable) {
		super();
		this.id = id;
		this.goods_id = goods_id;
		this.goods_img = goods_img;
		this.goods_name = goods_name;
		this.color = color;
		this.size = size;
		this.goods_number = goods_number;
		this.price = price;
		this.last_modified = last_modified;
		this.rec_id = rec_id;
		this.user_id = user_id;
		this.data_from = data_from;
		this.drawable = drawable;
	}
	/**
	 * Same as the thirteen-argument constructor plus the two stock texts; sync and attention texts
	 * still stay null.
	 */
	public CartItem(String id, String goods_id, String goods_img,
			String goods_name, String color, String size, String goods_number,
			String price, String last_modified, String rec_id, String user_id,
			String data_from, Drawable drawable,String out_of_stock_str, String not_on_sale_str) {
		super();
		this.id = id;
		this.goods_id = goods_id;
		this.goods_img = goods_img;
		this.goods_name = goods_name;
		this.color = color;
		this.size = size;
		this.goods_number = goods_number;
		this.price = price;
		this.last_modified = last_modified;
		this.rec_id = rec_id;
		this.user_id = user_id;
		this.data_from = data_from;
		this.drawable = drawable;
		this.out_of_stock_str = out_of_stock_str;
		this.not_on_sale_str = not_on_sale_str;
	}
	/**
	 * Carries only the two ids, and every other getter returns null. All parameters are Strings,
	 * so swapping user_id and rec_id still compiles.
	 */
	public CartItem(String user_id, String rec_id) {
		super();
		this.user_id = user_id;
		this.rec_id = rec_id;
	}
	/**
	 * Message-only carrier: all product fields stay null. It is told apart from the two-id
	 * constructor only by argument count, and since all four are Strings their order must match
	 * the parameter list.
	 */
	public CartItem(String synch_failed_title, String synch_failed_content,
			String attention_qty_limit, String attention_not_available) {
		super();
		this.synch_failed_title = synch_failed_title;
		this.synch_failed_content = synch_failed_content;
		this.attention_qty_limit = attention_qty_limit;
		this.attention_not_available = attention_not_available;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public String getGoods_img() {
		return goods_img;
	}
	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getGoods_number() {
		return goods_number;
	}
	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getLast_modified() {
		return last_modified;
	}
	public void setLast_modified(String last_modified) {
		this.last_modified = last_modified;
	}
	public String getRec_id() {
		return rec_id;
	}
	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getData_from() {
		return data_from;
	}
	public void setData_from(String data_from) {
		this.data_from = data_from;
	}
	public Drawable getDrawable() {
		return drawable;
	}
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	/**
	 * The accessor pair is isSelected/setSelected rather than getter-style names.
	 */
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public String getSynch_failed_title() {
		return synch_failed_title;
	}
	public void setSynch_failed_title(String synch_failed_title) {
		this.synch_failed_title = synch_failed_title;
	}
	public String getSynch_failed_content() {
		return synch_failed_content;
	}
	public void setSynch_failed_content(String synch_failed_content) {
		this.synch_failed_content = synch_failed_content;
	}
	public String getAttention_qty_limit() {
		return attention_qty_limit;
	}
	public void setAttention_qty_limit(String attention_qty_limit) {
		this.attention_qty_limit = attention_qty_limit;
	}
	public String getOut_of_stock_str() {
		return out_of_stock_str;
	}
	public void setOut_of_stock_str(String out_of_stock_str) {
		this.out_of_stock_str = out_of_stock_str;
	}
	public String getAttention_not_available() {
		return attention_not_available;
	}
	public void setAttention_not_available(String attention_not_available) {
		this.attention_not_available = attention_not_available;
	}
	public String getNot_on_sale_str() {
		return not_on_sale_str;
	}
	public void setNot_on_sale_str(String not_on_sale_str) {
		this.not_on_sale_str = not_on_sale_str;
	}
	/**
	 * Null fields print as "null", and the Drawable prints through its own toString.
	 */
	@Override
	public String toString() {
		return "CartItem [id=" + id + ", goods_id=" + goods_id
				+ ", goods_img=" + goods_img + ", goods_name=" + goods_name
				+ ", color=" + color + ", size=" + size + ", goods_number="
				+ goods_number + ", price=" + price + ", last_modified="
				+ last_modified + ", rec_id=" + rec_id + ", user_id="
				+ user_id + ", data_from=" + data_from + ", drawable="
				+ drawable + ", totalPrice=" + totalPrice + ", isSelected="
				+ isSelected + ", synch_failed_title=" + synch_failed_title
				+ ", synch_failed_content=" + synch_failed_content
				+ ", attention_qty_limit=" + attention_qty_limit
				+ ", out_of_stock_str=" + out_of_stock_str
				+ ", attention_not_available=" + attention_not_available
				+ ", not_on_sale_str=" + not_on_sale_str + "]";
	}
	
}
