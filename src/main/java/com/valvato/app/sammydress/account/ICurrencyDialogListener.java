package com.valvato.app.sammydress.account;

/**
 * Listener given the currency string tapped in CurrencyDialogFragment.
 */
public interface ICurrencyDialogListener {
	void onCurrencyListItemSelected(String currency);
}
