/*
 * Holds one community post as plain strings: page counters, subject and content, ids, like and
 * reply counts, and several embedded text blobs. The constructor sets every field except is_pass,
 * which stays null until setIsPass is called. Nothing here parses or validates values; callers
 * read them through getters and interpret them.
 */
package com.valvato.app.sammydress.mode;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class structure, and
 * adding, removing or retyping members changes it.
 */
public class CommunityPosts implements Serializable {
	
	private String cur_page;
	private String total_page;
	private String pass_review_num;
	private String subject;
	private String content;
	private String date;
	private String goods_id;
	private String review_id;
	/**
	 * Flags and counts such as is_like and review_like_num are text, and setIsLike and
	 * setReviewLikeNum replace them without any format check.
	 */
	private String is_like;
	private String review_reply_num;
	private String review_like_num;
	/**
	 * Stored verbatim; malformed content surfaces only where a caller decodes it.
	 */
	private String pic_jsonarray_str;
	private String video_jsonobject_str;
	private String user_jsonobject_str;
	private String image_size_jsonobject_str;
	private String is_pass;

	/**
	 * All fifteen parameters are Strings in a fixed positional order, so two swapped arguments
	 * still compile; match each call against the field list.
	 */
	public CommunityPosts(String cur_page, String total_page,
			String pass_review_num, String subject, String content,
			String date, String goods_id, String review_id, String is_like,
			String review_reply_num, String review_like_num,
			String pic_jsonarray_str, String video_jsonobject_str,
			String user_jsonobject_str, String image_size_jsonobject_str) {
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
	}

	public String getSubject() {
		return subject;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getGoodsId() {
		return goods_id;
	}

	public String getReviewId() {
		return review_id;
	}

	public String getIsLike() {
		return is_like;
	}

	public String getReviewLikeNum() {
		return review_like_num;
	}
	
	/**
	 * Besides is_pass, the like count and is_like are the only fields that can change after construction.
	 */
	public void setReviewLikeNum(String review_like_num){
		this.review_like_num = review_like_num;
	}

	public void setIsLike(String is_like) {
		this.is_like = is_like;
	}
	
	public String getPicJsonarrayStr() {
		return pic_jsonarray_str;
	}

	public String getUserJsonobjectStr() {
		return user_jsonobject_str;
	}

	public String getImageSizeJsonobjectStr() {
		return image_size_jsonobject_str;
	}
	/**
	 * 是否通过审核
	 */
	public String getIsPass() {
		return is_pass;
	}

	/**
	 * 是否通过审核
	 */
	public void setIsPass(String is_pass) {
		this.is_pass = is_pass;
	}

	@Override
	public String toString() {
		return "Posts [cur_page=" + cur_page + ", total_page=" + total_page
				+ ", pass_review_num=" + pass_review_num + ", subject="
				+ subject + ", content=" + content + ", date=" + date
				+ ", goods_id=" + goods_id + ", review_id=" + review_id
				+ ", is_like=" + is_like + ", review_reply_num="
				+ review_reply_num + ", review_like_num=" + review_like_num
				+ ", pic_jsonarray_str=" + pic_jsonarray_str
				+ ", video_jsonobject_str=" + video_jsonobject_str
				+ ", user_jsonobject_str=" + user_jsonobject_str
				+ ", image_size_jsonobject_str=" + image_size_jsonobject_str + "]";
	}
	
	
}
