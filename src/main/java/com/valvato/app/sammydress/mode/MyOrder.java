/*
 * Order record filled through setters: there is no explicit constructor, so all nine String fields
 * start null until set. Ids, times, status, fee and flags are kept as text with no parsing or
 * checks, and the fixed serialVersionUID keeps the serialized version stable.
 */
package com.valvato.app.sammydress.mode;

import java.io.Serializable;

public class MyOrder implements Serializable{

	private static final long serialVersionUID = -7867738946122009751L;

	private String order_id;
	private String order_sn;
	private String order_time;
	/**
	 * order_time and order_time_int are separate Strings set independently; nothing here keeps
	 * them consistent.
	 */
	private String order_time_int;
	private String order_status;
	/**
	 * order_status and order_status_str are likewise independent values with no link enforced
	 * between them.
	 */
	private String order_status_str;
	/**
	 * total_fee is text; any sum or comparison needs parsing by the caller.
	 */
	private String total_fee;
	private String is_reviewed;
	private String is_delete;

	public String getOrderId() {
		return order_id;
	}
	public void setOrderId(String order_id) {
		this.order_id = order_id;
	}
	public String getOrderSn() {
		return order_sn;
	}
	public void setOrderSn(String order_sn) {
		this.order_sn = order_sn;
	}
	public String getOrderTime() {
		return order_time;
	}
	public void setOrderTime(String order_time) {
		this.order_time = order_time;
	}
	public String getOrderTimeInt() {
		return order_time_int;
	}
	public void setOrderTimeInt(String order_time_int) {
		this.order_time_int = order_time_int;
	}
	public String getOrderStatus() {
		return order_status;
	}
	public void setOrderStatus(String order_status) {
		this.order_status = order_status;
	}
	public String getOrderStatusStr() {
		return order_status_str;
	}
	public void setOrderStatusStr(String order_status_str) {
		this.order_status_str = order_status_str;
	}
	public String getTotalFee() {
		return total_fee;
	}
	public void setTotalFee(String total_fee) {
		this.total_fee = total_fee;
	}
	public String getIsReviewed() {
		return is_reviewed;
	}
	public void setIsReviewed(String is_reviewed) {
		this.is_reviewed = is_reviewed;
	}
	public String getIsDelete() {
		return is_delete;
	}
	public void setIsDelete(String is_delete) {
		this.is_delete = is_delete;
	}
	@Override
	public String toString() {
		return "MyOrder{" +
				"order_id='" + order_id + '\'' +
				", order_sn='" + order_sn + '\'' +
				", order_time='" + order_time + '\'' +
				", order_time_int='" + order_time_int + '\'' +
				", order_status='" + order_status + '\'' +
				", order_status_str='" + order_status_str + '\'' +
				", total_fee='" + total_fee + '\'' +
				", is_reviewed='" + is_reviewed + '\'' +
				", is_delete='" + is_delete + '\'' +
				'}';
	}
}
