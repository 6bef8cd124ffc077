package com.valvato.app.sammydress.community;

/**
 * Receives the raw server reply to a like or unlike request.
 */
public interface DoLikeOrCancelCallback {
	void onDoLikeResult(String result);
}
