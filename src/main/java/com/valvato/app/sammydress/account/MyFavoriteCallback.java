package com.valvato.app.sammydress.account;

/**
 * <p>
 * Description: My favorite callback<br>
 * <p>
 * </p>
 */
public interface MyFavoriteCallback {

	/**
	 * On success the raw response text is passed; on failure an error message is passed.
	 */
	public void onGetMyFavoriteSucceed(String responseData);
	public void onGetMyFavoriteFailed(String errorText);
}
