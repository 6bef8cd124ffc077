/*
 * Reports the upload of a single goods item, passing a result string either way.
 */
package com.valvato.app.sammydress.cart;

public interface CartUploadOneGoodsCallback {
	public void onCartUploadOneGoodsSucceed(String result);
	public void onCartUploadOneGoodsFailed(String result);
}
