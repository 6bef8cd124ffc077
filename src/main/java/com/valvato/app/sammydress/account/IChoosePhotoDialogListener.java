package com.valvato.app.sammydress.account;

public interface IChoosePhotoDialogListener {
	/**
	 * Listener given the position of the chosen photo option.
	 */
	void onChoosePhotoListItemSelected(int position);
}
