/*
 * Two hooks reporting a bought-orders request's result string, success or failure.
 */
package com.valvato.app.sammydress.account;

public interface BuyedOrdersCallback {
	void onGetMyBuyedOrdersSucceed(String result);
	void onGetMyBuyedOrdersFailed(String result);
}
