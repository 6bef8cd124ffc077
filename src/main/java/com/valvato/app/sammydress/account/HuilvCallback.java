package com.valvato.app.sammydress.account;

/**
 * Callback with the same two method signatures as GetHuilvCallback.
 */
public interface HuilvCallback {
	public void onGetHuilvSucceed(String result);
	public void onGetHuilvFailed(String error);
}
