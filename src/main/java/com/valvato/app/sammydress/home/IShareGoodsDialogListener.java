/*
 * Callback that reports which item of the share-goods list was chosen, by index.
 */
package com.valvato.app.sammydress.home;

public interface IShareGoodsDialogListener {
	public void onShareGoodsListItemSelected(int index);
}
