/*
 * Holds one review record: paging values, subject, content, date, ids, like state and counters as
 * strings, plus picture, video, user and image-size data kept as raw JSON text for callers to
 * parse. The two constructors share fifteen leading String parameters and differ only in the last
 * one: the first stores a Drawable and leaves is_pass null, the second stores is_pass and leaves
 * drawable null. Every field also has a plain getter and setter, and toString lists all seventeen
 * fields.
 */
package com.valvato.app.sammydress.community;

import android.graphics.drawable.Drawable;

public class Posts {
	/**
	 * Page values and counters stay as text; nothing checks that they are numeric.
	 */
	private String cur_page;
	private String total_page;
	private String pass_review_num;
	private String subject;
	private String content;
	private String date;
	private String goods_id;
	private String review_id;
	/**
	 * Stored as given, with no check on its value.
	 */
	private String is_like;
	private String review_reply_num;
	private String review_like_num;
	/**
	 * Raw JSON text, stored unparsed; a malformed string is only noticed by whatever code later
	 * parses it.
	 */
	private String pic_jsonarray_str;
	private String video_jsonobject_str;
	private String user_jsonobject_str;
	private String image_size_jsonobject_str;
	
	/**
	 * Set only by the second constructor or setIs_pass; objects built with the first constructor
	 * hold null here.
	 */
	private String is_pass;
	
	private Drawable drawable;//用于盛放商品图片
	/**
	 * Leaves is_pass null. Calling either constructor with a bare null as the last argument does
	 * not compile, because both String and Drawable accept it and neither overload is more
	 * specific; cast the null, for example (Drawable) null, to pick one.
	 */
	public Posts(String cur_page, String total_page, String pass_review_num,
			String subject, String content, String date, String goods_id,
			String review_id, String is_like, String review_reply_num,
			String review_like_num, String pic_jsonarray_str,
			String video_jsonobject_str, String user_jsonobject_str,
			String image_size_jsonobject_str,Drawable drawable) {
		super();
		this.cur_page = cur_page;
		this.total_page = total_page;
		this.pass_review_num = pass_review_num;
		this.subject = subject;
		this.content = content;
		this.date = date;
		this.goods_id = goods_id;
		this.review_id = review_id;
		this.is_like = is_like;
		this.review_reply_num = review_reply_num;
		this.review_like_num = review_like_num;
		this.pic_jsonarray_str = pic_jsonarray_str;
		this.video_jsonobject_str = video_jsonobject_str;
		this.user_jsonobject_str = user_jsonobject_str;
		this.image_size_jsonobject_str = image_size_jsonobject_str;
		this.drawable=drawable;
	}
	
	/**
	 * Leaves drawable null, so objects built here have no image until setDrawable is called.
	 * Arguments bind by position, so swapping two of the fifteen String parameters still compiles
	 * and stores each value in the wrong field.
	 */
	public Posts(String cur_page, String total_page, String pass_review_num,
			String subject, String content, String date, String goods_id,
			String review_id, String is_like, String review_reply_num,
			String review_like_num, String pic_jsonarray_str,
			String video_jsonobject_str, String user_jsonobject_str,
			String image_size_jsonobject_str,String is_pass) {
		super();
		this.cur_page = cur_page;
		this.total_page = total_page;
		this.pass_review_num = pass_review_num;
		this.subject = subject;
		this.content = content;
		this.date = date;
		this.goods_id = goods_id;
		this.review_id = review_id;
		this.is_like = is_like;
		this.review_reply_num = review_reply_num;
		this.review_like_num = review_like_num;
		this.pic_jsonarray_str = pic_jsonarray_str;
		this.video_jsonobject_str = video_jsonobject_str;
		this.user_jsonobject_str = user_jsonobject_str;
		this.image_size_jsonobject_str = image_size_jsonobject_str;
		this.is_pass=is_pass;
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

	public String getPass_review_num() {
		return pass_review_num;
	}

	public void setPass_review_num(String pass_review_num) {
		this.pass_review_num = pass_review_num;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getReview_id() {
		return review_id;
	}

	public void setReview_id(String review_id) {
		this.review_id = review_id;
	}

	public String getIs_like() {
		return is_like;
	}

	public void setIs_like(String is_like) {
		this.is_like = is_like;
	}

	public String getReview_reply_num() {
		return review_reply_num;
	}

	public void setReview_reply_num(String review_reply_num) {
		this.review_reply_num = review_reply_num;
	}

	public String getReview_like_num() {
		return review_like_num;
	}

	public void setReview_like_num(String review_like_num) {
		this.review_like_num = review_like_num;
	}

	public String getPic_jsonarray_str() {
		return pic_jsonarray_str;
	}

	public void setPic_jsonarray_str(String pic_jsonarray_str) {
		this.pic_jsonarray_str = pic_jsonarray_str;
	}

	public String getVideo_jsonobject_str() {
		return video_jsonobject_str;
	}

	public void setVideo_jsonobject_str(String video_jsonobject_str) {
		this.video_jsonobject_str = video_jsonobject_str;
	}

	public String getUser_jsonobject_str() {
		return user_jsonobject_str;
	}

	public void setUser_jsonobject_str(String user_jsonobject_str) {
		this.user_jsonobject_str = user_jsonobject_str;
	}

	public String getImage_size_jsonobject_str() {
		return image_size_jsonobject_str;
	}

	public void setImage_size_jsonobject_str(String image_size_jsonobject_str) {
		this.image_size_jsonobject_str = image_size_jsonobject_str;
	}
	
	
	public String getIs_pass() {
		return is_pass;
	}

	public void setIs_pass(String is_pass) {
		this.is_pass = is_pass;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	/**
	 * Concatenation prints null fields as the word null, so records from either constructor print
	 * without exceptions.
	 */
	@Override
	public String toString() {
		return "Posts [cur_page=" + cur_page + ", total_page=" + total_page
				+ ", pass_review_num=" + pass_review_num + ", subject=" + subject
				+ ", content=" + content + ", date=" + date + ", goods_id="
				+ goods_id + ", review_id=" + review_id + ", is_like="
				+ is_like + ", review_reply_num=" + review_reply_num
				+ ", review_like_num=" + review_like_num
				+ ", pic_jsonarray_str=" + pic_jsonarray_str
				+ ", video_jsonobject_str=" + video_jsonobject_str
				+ ", user_jsonobject_str=" + user_jsonobject_str
				+ ", image_size_jsonobject_str=" + image_size_jsonobject_str
				+", is_pass="+is_pass
				+ ", drawable=" + drawable + "]";
	}

	
}
