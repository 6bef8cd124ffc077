package com.valvato.app.sammydress.account;

public interface IChooseUploadPhotoDialogListener {
	/**
	 * Listener given the position of the chosen upload-photo option.
	 */
	void onChoosePhotoListItemSelected(int position);
}
