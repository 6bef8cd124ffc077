package com.valvato.app.sammydress.account;

/**
 * Callback with the same two method signatures as HuilvCallback.
 */
public interface GetHuilvCallback {
	public void onGetHuilvSucceed(String result);
	public void onGetHuilvFailed(String error);
}
