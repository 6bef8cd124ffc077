/*
 * Success and failure hooks; both carry the checkout-info response as a string.
 */
package com.valvato.app.sammydress.cart;

/** 
 * 获取购物车结算信息
 */  
public interface CheckOutInfoCallback {
	public void onCheckOutInfoSucceed(String result);
	public void onCheckOutInfoFailed(String result);
}
