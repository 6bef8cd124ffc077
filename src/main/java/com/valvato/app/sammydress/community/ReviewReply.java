/*
 * Holds one reply: the current and total page as text, the reply text, its add_time string and the
 * user data as raw JSON text. The constructor copies all five values, each has a plain getter and
 * setter, and toString prints them in declaration order.
 */
package com.valvato.app.sammydress.community;

public class ReviewReply {
	
	private String cur_page;
	private String total_page;
	
	private String reply;
	private String add_time;
	/**
	 * Stored unparsed; reading any user field means parsing this string first.
	 */
	private String user_jsonobject_str;
	
	public ReviewReply(String cur_page, String total_page, String reply,
			String add_time, String user_jsonobject_str) {
		super();
		this.cur_page = cur_page;
		this.total_page = total_page;
		this.reply = reply;
		this.add_time = add_time;
		this.user_jsonobject_str = user_jsonobject_str;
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
	
	
	
	public String getReply() {
		return reply;
	}
	public void setReply(String reply) {
		this.reply = reply;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getUser_jsonobject_str() {
		return user_jsonobject_str;
	}
	public void setUser_jsonobject_str(String user_jsonobject_str) {
		this.user_jsonobject_str = user_jsonobject_str;
	}
	@Override
	public String toString() {
		return "ReviewReply [cur_page=" + cur_page + ", total_page="
				+ total_page + ", reply=" + reply + ", add_time=" + add_time
				+ ", user_jsonobject_str=" + user_jsonobject_str + "]";
	}
	
	
	

}
