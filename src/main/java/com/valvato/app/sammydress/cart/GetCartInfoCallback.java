/*
 * Delivers the cart-info response string on success, or a failure string.
 */
package com.valvato.app.sammydress.cart;

/** 
 * 获取购物车信息
 */  
public interface GetCartInfoCallback {
	public void onGetCartInfoSucceed(String result);
	public void onGetCartInfoFailed(String result);
}
