/*
 * Callback reporting a feedback submission as a result or an error string.
 */
package com.valvato.app.sammydress.account;

public interface FeedbacksCallback {
	public void onSubmitFeedbacksSucceed(String result);
	public void onSubmitFeedbacksFailed(String error);
}
