package com.valvato.app.sammydress.account;

public interface IChooseUploadVideoDialogListener {
	/**
	 * Listener given the position of the chosen upload-video option.
	 */
	void onChooseVideoListItemSelected(int position);
}
