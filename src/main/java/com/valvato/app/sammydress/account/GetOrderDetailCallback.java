package com.valvato.app.sammydress.account;

/**
 * Callback reporting order-detail data as a result or an error string.
 */
public interface GetOrderDetailCallback {
	public void onGetOrderDetailSucceed(String result);
	public void onGetOrderDetailFailed(String error);
}
