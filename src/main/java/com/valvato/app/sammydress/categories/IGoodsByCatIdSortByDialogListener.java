/*
 * Callback for reporting which sort option was picked in the category goods list.
 */
package com.valvato.app.sammydress.categories;

public interface IGoodsByCatIdSortByDialogListener {
    public void onSortByListItemSelected(int selected);

}
