/*
 * Single-method callback that hands one result string back to its caller.
 */
package com.valvato.app.sammydress.community;

public interface AddReplyCallback {
	void onAddedReplyResult(String result);
}
