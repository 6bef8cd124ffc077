package com.valvato.app.sammydress.account;

/**
 * <p>
 * Description: get sPoints callback<br>
 * <p>
 * </p>
 */
public interface MySPointsCallback {

	/**
	 * On success the raw response text is passed; on failure an error message is passed.
	 */
	void onGetMySPointsSucceed(String responseData);
	void onGetMySPointsFailed(String error);

}
