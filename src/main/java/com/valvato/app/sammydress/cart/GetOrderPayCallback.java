/*
 * Two outcome hooks for order payment, each given a result string.
 */
package com.valvato.app.sammydress.cart;

/** 
 * 获取订单支付
 */  

public interface GetOrderPayCallback {
	public void onGetOrderPaySucceed(String result);
	public void onGetOrderPayFailed(String result);
}
