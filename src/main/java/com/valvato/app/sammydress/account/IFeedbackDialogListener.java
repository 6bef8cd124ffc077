package com.valvato.app.sammydress.account;

/**
 * FeedbacksFragment implements it to update the type and button label.
 */
public interface IFeedbackDialogListener {
	void onFeedbackListItemSelected(String tipName);
}
