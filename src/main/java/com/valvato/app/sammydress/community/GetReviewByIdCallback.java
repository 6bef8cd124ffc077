/*
 * ActivityTimelineFragment parses the success string as JSON with a "reviews" array, and uses
 * failure only to close its dialog.
 */
package com.valvato.app.sammydress.community;

public interface GetReviewByIdCallback {
	void onGetReviewByIdSucceed(String result);

	void onGetReviewByIdFailed(String result);
}
