/*
 * Callback reporting a delete-address outcome as a result or an error string.
 */
package com.valvato.app.sammydress.account;

public interface DeleteAddressCallback {
	public void onDeleteAddressSucceed(String result);
	public void onDeleteAddressFailed(String error);
}
