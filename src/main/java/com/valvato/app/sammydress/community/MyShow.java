/*
 * Holds one record of twenty values, nineteen as plain strings and one as a Drawable, with no
 * parsing or validation. The constructor copies each argument into its field, each field has a
 * getter and setter that read or replace it directly, and toString prints every field in
 * declaration order. Page values, ids and dates stay as text, so any numeric or date conversion is
 * left to the code that reads them.
 */
package com.valvato.app.sammydress.community;

import android.graphics.drawable.Drawable;

public class MyShow {
	
	/**
	 * Kept as strings exactly as given; nothing here checks that they hold numbers or that
	 * cur_page does not exceed total_page.
	 */
	private String cur_page;
	private String total_page;
	private String mid;
	private String goods_id;
	private String re_content;
	private String f_user_id;
	private String t_user_id;
	private String rid;
	private String f_nickname;
	private String t_nickname;
	private String adddate;
	/**
	 * paths and thumb_paths are single strings; if they carry several entries, splitting them is
	 * left to the caller.
	 */
	private String paths;
	private String thumb_paths;
	private String type;
	private String to;
	private String avatar;
	private String show_id;
	private String wrap_adddate;
	private String  image_size;
	/**
	 * The only non-string field; the constructor and setter store the given reference as is, and
	 * it may be null.
	 */
	private Drawable defaultDrawable;
	/**
	 * Arguments are assigned by position, and nineteen of the twenty are Strings, so swapping two
	 * of them, for example adddate and wrap_adddate, still compiles and silently stores each value
	 * in the other field.
	 */
	public MyShow(String cur_page, String total_page, String mid,
			String goods_id, String re_content, String f_user_id,
			String t_user_id, String rid, String f_nickname,
			String t_nickname, String adddate, String paths, String thumb_paths, String type,
			String to, String avatar, String show_id, String wrap_adddate,String image_size,Drawable defaultDrawable) {
		super();
		this.cur_page = cur_page;
		this.total_page = total_page;
		this.mid = mid;
		this.goods_id = goods_id;
		this.re_content = re_content;
		this.f_user_id = f_user_id;
		this.t_user_id = t_user_id;
		this.rid = rid;
		this.f_nickname = f_nickname;
		this.t_nickname = t_nickname;
		this.adddate = adddate;
		this.paths = paths;
		this.thumb_paths = thumb_paths;
		this.type = type;
		this.to = to;
		this.avatar = avatar;
		this.show_id = show_id;
		this.wrap_adddate = wrap_adddate;
		this.image_size = image_size;
		this.defaultDrawable = defaultDrawable;
	}
	public String getCur_page() {
		return cur_page;
	}
	public void setCur_page(String cur_page) {
		this.cur_page = cur_page;
	}
	public String getTotal_page() {
		return total_page;
	}
	public void setTotal_page(String total_page) {
		this.total_page = total_page;
	}
	

	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public String getRe_content() {
		return re_content;
	}
	public void setRe_content(String re_content) {
		this.re_content = re_content;
	}
	public String getF_user_id() {
		return f_user_id;
	}
	public void setF_user_id(String f_user_id) {
		this.f_user_id = f_user_id;
	}
	public String getT_user_id() {
		return t_user_id;
	}
	public void setT_user_id(String t_user_id) {
		this.t_user_id = t_user_id;
	}
	public String getRid() {
		return rid;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public String getF_nickname() {
		return f_nickname;
	}
	public void setF_nickname(String f_nickname) {
		this.f_nickname = f_nickname;
	}
	public String getT_nickname() {
		return t_nickname;
	}
	public void setT_nickname(String t_nickname) {
		this.t_nickname = t_nickname;
	}
	public String getAdddate() {
		return adddate;
	}
	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}
	public String getPaths() {
		return paths;
	}
	public void setPaths(String paths) {
		this.paths = paths;
	}
	public String getThumb_paths() {
		return thumb_paths;
	}
	public void setThumb_paths(String thumb_paths) {
		this.thumb_paths = thumb_paths;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTo() {
		return to;
	}
	public void setTo(String to) {
		this.to = to;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getShow_id() {
		return show_id;
	}
	public void setShow_id(String show_id) {
		this.show_id = show_id;
	}
	public String getWrap_adddate() {
		return wrap_adddate;
	}
	public void setWrap_adddate(String wrap_adddate) {
		this.wrap_adddate = wrap_adddate;
	}
	public String getImage_size() {
		return image_size;
	}
	public void setImage_size(String image_size) {
		this.image_size = image_size;
	}
	public Drawable getDefaultDrawable() {
		return defaultDrawable;
	}
	public void setDefaultDrawable(Drawable defaultDrawable) {
		this.defaultDrawable = defaultDrawable;
	}
	/**
	 * Builds the text by concatenation, so a null field appears as the word null rather than
	 * causing an exception.
	 */
	@Override
	public String toString() {
		return "MyShow [cur_page=" + cur_page + ", total_page=" + total_page
				+ ", mid=" + mid + ", goods_id=" + goods_id + ", re_content="
				+ re_content + ", f_user_id=" + f_user_id + ", t_user_id="
				+ t_user_id + ", rid=" + rid + ", f_nickname=" + f_nickname
				+ ", t_nickname=" + t_nickname + ", adddate=" + adddate
				+ ", paths=" + paths + ", thumb_paths=" + thumb_paths
				+ ", type=" + type + ", to=" + to + ", avatar=" + avatar
				+ ", show_id=" + show_id + ", wrap_adddate=" + wrap_adddate
				+ ", image_size=" + image_size + ", defaultDrawable="
				+ defaultDrawable + "]";
	}
	
	
	
	
}
