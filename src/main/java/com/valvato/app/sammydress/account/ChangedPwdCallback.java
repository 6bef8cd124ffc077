/*
 * Reports whether a password change succeeded or failed, each with a message.
 */
package com.valvato.app.sammydress.account;

public interface ChangedPwdCallback 
{
	public void onChangedPwdSucceed(String message);
	public void onChangedPwdFailed(String message);
}
