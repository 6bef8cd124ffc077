/*
 * Lists state names in a dialog and reports the tapped row index to a listener handed in by the
 * caller. show stores the names in the fragment arguments and the listener in a static field
 * before showing the dialog. The click handler reads that field when a row is tapped, and
 * onDestroy clears it.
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

public class ChooseStateDialogFragment extends BaseDialogFragment
{
	
	public final static String TAG = "ChooseStateDialogFragment";
	private static String ARG_STATES = "state";
	/**
	 * Static, so every instance shares the listener from the most recent show call. It is not
	 * stored in the arguments and is cleared when the dialog is destroyed.
	 */
	static IChooseStateDialogListener iDialogListener;

	@Override
	protected Builder build(Builder initialBuilder)
	{
		initialBuilder.setTitle("Choice State");

		ListAdapter adapter = new ArrayAdapter<String>(getActivity(), R.layout.country_item_list, R.id.list_item_text, getStates());
		initialBuilder.setItems(adapter, 0, new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				if (iDialogListener != null)
				{
					// Only the index is passed, so the caller maps it back to its own array; for
					// example, 0 means state_array[0].
					iDialogListener.onStateItemSelected(position);
				}
				dismiss();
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

	private String[] getStates()
	{
		// Fails if the instance was not created through show, because the arguments would then be
		// null.
		return getArguments().getStringArray(ARG_STATES);
	}
	
	public static void show(Activity activity, String[] state_array, IChooseStateDialogListener iChooseStateDialogListener)
	{
		ChooseStateDialogFragment chooseStateDialogFragment = new ChooseStateDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putStringArray(ARG_STATES, state_array);
		chooseStateDialogFragment.setArguments(bundle);
		// Assigned before show, so the field is already set by the time any row can be tapped.
		iDialogListener = iChooseStateDialogListener;
		chooseStateDialogFragment.show(activity.getFragmentManager(), TAG);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		// Clearing here stops the static field from holding the listener once the dialog is gone.
		// A dialog recreated by the system has no listener, so its taps only dismiss.
		iDialogListener = null;
		super.onDestroy();
	}
}
