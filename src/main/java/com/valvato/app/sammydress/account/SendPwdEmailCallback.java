/*
 * Callback for the outcome of sending a password email, with a success and a failure method that
 * each receive an info string.
 */
package com.valvato.app.sammydress.account;

public interface SendPwdEmailCallback {

	void onSendPwdEmailSucceed(String info);

	void onSendPwdEmailFailed(String info);
	
}
