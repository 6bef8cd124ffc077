package com.valvato.app.sammydress.account;

/**
 * Callback reporting the Android version query as a result or an error.
 */
public interface GetVersionAndroidCallback {
	public void onGetVersionAndroidSucceed(String result);
	public void onGetVersionAndroidFailed(String error);
}
