/*
 * Shows a list dialog of strings and hands the tapped string to a listener. show() packs the title
 * and items into the fragment arguments, and build() reads them back through getTitle and
 * getItems. onActivityCreated finds the listener: it is the fragment with id account_fragment in
 * the host activity. The CANCEL button only dismisses the dialog.
 */
package com.valvato.app.sammydress.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.valvato.app.sammydress.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;

public class CurrencyDialogFragment extends BaseDialogFragment {
	public static String TAG = "CurrencyDialogFragment";
	private static String ARG_TITLE = "title";
	private static String ARG_ITEMS = "items";
	ICurrencyDialogListener iCurrencyDialogListener;
	
	/**
	 * Title and items go into the arguments, not into fields, so they survive the framework
	 * recreating the fragment.
	 */
	public static void show(Activity activity, String title, String[] items) {
		CurrencyDialogFragment dialog = new CurrencyDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putStringArray(ARG_ITEMS, items);
		dialog.setArguments(args);
		dialog.show(activity.getFragmentManager(), TAG);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		// The lookup runs here because the host activity is only ready once onActivityCreated is
		// called. The listener is found by layout id, not passed in.
		AccountFragment accountFragment = (AccountFragment) getActivity().getFragmentManager().findFragmentById(R.id.account_fragment);
		if (accountFragment!=null && accountFragment instanceof ICurrencyDialogListener) {
			iCurrencyDialogListener = accountFragment;
		}
	}
	
	@Override
	protected Builder build(Builder initialBuilder) {		
		initialBuilder.setTitle(getTitle());

		ListAdapter adapter = new ArrayAdapter<String>(getActivity(),R.layout.currency_item_list,R.id.list_item_text,getItems());		
		initialBuilder.setItems(adapter, 0, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// With no listener found, a tap is ignored and the dialog stays open. Otherwise
				// the string at the tapped position is sent before the dialog closes.
				if (iCurrencyDialogListener != null) {
					iCurrencyDialogListener.onCurrencyListItemSelected(getItems()[position]);	
					dismiss();
				}
			}
		});
		initialBuilder.setPositiveButton("CANCEL", new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				dismiss();
			}
		});
		return initialBuilder;
	}
	
	private String getTitle() {
		return getArguments().getString(ARG_TITLE);
	}
	
	private String[] getItems() {
		return getArguments().getStringArray(ARG_ITEMS);
	}
}
