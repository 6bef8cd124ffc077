/*
 * Reports a cart upload's outcome; both paths receive a result string.
 */
package com.valvato.app.sammydress.cart;

public interface CartUploadCallback {
	public void onCartUploadSucceed(String result);
	public void onCartUploadFailed(String result);
}
