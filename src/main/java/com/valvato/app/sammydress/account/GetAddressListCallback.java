package com.valvato.app.sammydress.account;

/**
 * Callback reporting address-list data as a result or an error string.
 */
public interface GetAddressListCallback {
	public void onGetAddressDataSucceed(String result);
	public void onGetAddressDataFailed(String error);
}
