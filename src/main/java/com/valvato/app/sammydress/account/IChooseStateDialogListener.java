package com.valvato.app.sammydress.account;

/**
 * Listener given the position of the chosen state.
 */
public interface IChooseStateDialogListener {
	void onStateItemSelected(int position);
}
