package com.valvato.app.sammydress.community;

/**
 * Receives the raw server reply to a like or unlike request, or null when the request fails.
 */
public interface DoLikeOrCancelCallback {
	void onDoLikeResult(String result);
}
