/*
 * Order-status outcome hooks; success and failure each receive the raw result.
 */
package com.valvato.app.sammydress.cart;

/** 
 * 更改订单状态
 */  
public interface ChangeOrderStatusCallback {
	public void onChangedOrderStatusSucceed(String result);
	public void onChangeOrderStatusFailed(String result);
}
