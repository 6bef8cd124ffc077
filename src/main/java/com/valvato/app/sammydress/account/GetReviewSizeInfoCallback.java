package com.valvato.app.sammydress.account;

/**
 * Callback reporting review size info as a result or an error string.
 */
public interface GetReviewSizeInfoCallback {
	public void onGetReviewSizeInfoSucceed(String result);
	public void onGetReviewSizeInfoFailed(String error);
}
