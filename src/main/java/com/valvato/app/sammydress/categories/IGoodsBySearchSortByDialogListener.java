/*
 * Callback for reporting the sort option picked, by position, in search results.
 */
package com.valvato.app.sammydress.categories;

public interface IGoodsBySearchSortByDialogListener {
    public void onSortByListItemSelected(int position);

}
