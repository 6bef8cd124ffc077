package com.valvato.app.sammydress.account;

/**
 * Listener given the chosen position along with both country-name arrays.
 */
public interface IChoiceCountryDialogListener {
	void onChoiceCountryListItemSelected(int position, String[] countryNames, String[] countryNameEn);
}
