/*
 * Offers two photo choices in a list dialog and passes the tapped row index to a
 * PersonalDataFragment found by tag. show creates an instance with no arguments and
 * onActivityCreated finds the listener. build fills the list from two string resources and wires
 * the clicks.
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

public class ChoosePhotoDialogFragment extends BaseDialogFragment
{
	public static String TAG = "ChoosePhotoDialogFragment";
	/**
	 * Null unless a fragment tagged "personaldatafragment" exists and implements the interface;
	 * taps then only close the dialog.
	 */
	IChoosePhotoDialogListener iChoosePhotoDialogListener;

	public static void show(Activity activity)
	{
		ChoosePhotoDialogFragment choosePhotoDialogFragment = new ChoosePhotoDialogFragment();
		choosePhotoDialogFragment.show(activity.getFragmentManager(), TAG);
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		PersonalDataFragment personalDataFragment = (PersonalDataFragment) getFragmentManager().findFragmentByTag("personaldatafragment");
		if (personalDataFragment != null
				&& personalDataFragment instanceof IChoosePhotoDialogListener)
		{
			iChoosePhotoDialogListener = (IChoosePhotoDialogListener) personalDataFragment;
		}
	}

	@Override
	protected Builder build(Builder initialBuilder)
	{
		initialBuilder.setTitle(R.string.app_name);

		// The array order fixes the indexes the listener receives: 0 for the choose_exit string
		// and 1 for take_photo.
		final String[] choosephotoarray = new String[] { getString(R.string.choose_exit),
				getString(R.string.take_photo) };

		ListAdapter adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.item_list, R.id.list_item_text, choosephotoarray);

		initialBuilder.setItems(adapter, 0, new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				if (iChoosePhotoDialogListener != null)
					iChoosePhotoDialogListener.onChoosePhotoListItemSelected(position);

				// Runs whether or not a listener was found, so every row tap closes the dialog.
				dismiss();
			}
		});
		
		// User buttons
		initialBuilder.setPositiveButton(R.string.dialog_cancel, new View.OnClickListener() {
			public void onClick(View v)
			{
				dismiss();
			}
		});
		return initialBuilder;
	}
}
