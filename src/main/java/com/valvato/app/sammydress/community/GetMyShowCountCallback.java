/*
 * Paired callbacks reporting success or failure, each with a raw result string.
 */
package com.valvato.app.sammydress.community;

public interface GetMyShowCountCallback {
	void onGetMyShowCountSucceed(String result);

	void onGetMyShowCountFailed(String result);
}
