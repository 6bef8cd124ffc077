/*
 * Shows a titled list of region names in a dialog and reports the tapped row to a
 * NewAddressFragment found by tag. The static show method packs the title and both arrays into the
 * fragment arguments. onActivityCreated then looks up the listener. build reads the arguments back
 * to fill the list and wire the clicks, and the click handler reads the listener field only when a
 * row is tapped.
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

public class ChoiceCountryDialogFragment extends BaseDialogFragment {

	public static String TAG = "ChoiceCountryDialogFragment";

	/**
	 * These are bundle keys. The values live in the fragment arguments rather than in fields, so
	 * they come back when the system recreates the fragment.
	 */
	private static String ARG_TITLE = "title";
	private static String ARG_REGION_NAMES = "region_names";
	private static String ARG_REGION_IDS = "region_ids";
	/**
	 * Set only when the tagged fragment is found and implements the interface; otherwise it stays
	 * null, and row taps then do nothing.
	 */
	IChoiceCountryDialogListener iChoiceCountryDialogListener;
	
	public static void show(Activity activity, String title, String[] regionNames, String[] regionIds) 
	{
		ChoiceCountryDialogFragment choiceCountryDialogFragment = new ChoiceCountryDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putStringArray(ARG_REGION_NAMES, regionNames);
		args.putStringArray(ARG_REGION_IDS, regionIds);
		choiceCountryDialogFragment.setArguments(args);
		choiceCountryDialogFragment.show(activity.getFragmentManager(), TAG);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The lookup uses the activity's fragment manager, the same one show adds this dialog to,
		// so the tag has to match the one the address fragment was added under.
		NewAddressFragment newAddressFragment = (NewAddressFragment) getActivity().getFragmentManager().findFragmentByTag("new_address_fragment");
		if (newAddressFragment != null
				&& newAddressFragment instanceof IChoiceCountryDialogListener)
		{
			iChoiceCountryDialogListener = (IChoiceCountryDialogListener) newAddressFragment;
		}
	}

	@Override
	protected Builder build(Builder initialBuilder) 
	{
		initialBuilder.setTitle(getTitle());

		ListAdapter adapter = new ArrayAdapter<String>(
				getActivity(), R.layout.country_item_list, R.id.list_item_text,
				getRegionNames());
		
		initialBuilder.setItems(adapter, 0, new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				if (iChoiceCountryDialogListener != null)
				{
					// position indexes the names array shown in the list, so tapping the third row
					// passes 2. Both stored arrays go along so the listener can read the matching
					// entries.
					iChoiceCountryDialogListener.onChoiceCountryListItemSelected(position, getRegionNames(), getRegionIds());
					// The dismiss call sits inside the null check, so without a listener a tap
					// leaves the dialog open until the button is pressed.
					dismiss();
				}
			}
		});
		// User buttons
		initialBuilder.setPositiveButton("Cancel", new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				dismiss();
			}
        });
		return initialBuilder;
	}

	private String getTitle() {
		// Requires an instance created through show, since otherwise getArguments() returns null.
		return getArguments().getString(ARG_TITLE);
	}

	private String[] getRegionNames() {
		return getArguments().getStringArray(ARG_REGION_NAMES);
	}
	
	private String[] getRegionIds() {
		return getArguments().getStringArray(ARG_REGION_IDS);
	}
}
