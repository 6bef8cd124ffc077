/*
 * Order-creation outcome, delivered as a string to one of two hooks.
 */
package com.valvato.app.sammydress.cart;

/** 
 * 创建订单
 */  
public interface CreateOrderCallback {
	public void onCreateOrderSucceed(String result);
	public void onCreateOrderFailed(String result);
}
