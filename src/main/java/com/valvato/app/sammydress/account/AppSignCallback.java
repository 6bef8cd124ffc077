/*
 * Two hooks reporting an app sign request's result string, success or failure.
 */
package com.valvato.app.sammydress.account;

public interface AppSignCallback {
	public void onAppSignSucceed(String result);
	public void onAppSignFailed(String result);
}
