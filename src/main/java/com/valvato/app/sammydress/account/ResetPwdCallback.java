/*
 * Callback for the outcome of a password reset, with a success and a failure method that each
 * receive an info string.
 */
package com.valvato.app.sammydress.account;

public interface ResetPwdCallback {

	public void onResetPwdSucceed(String info);
	
	public void onResetPwdFailed(String info);
}
