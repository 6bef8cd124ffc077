/*
 * Offers two photo choices in a list dialog and reports the tapped row index to the hosting
 * activity when that activity implements the upload-photo listener. show creates an instance with
 * no arguments and onActivityCreated checks the activity. build fills the list and wires the
 * clicks.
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

public class ChooseUploadPhotoDialogFragment extends BaseDialogFragment
{
	public static String TAG = "ChooseUploadPhotoDialogFragment";
	/**
	 * Null when the activity does not implement the interface; row taps then only dismiss.
	 */
	IChooseUploadPhotoDialogListener iChooseUploadPhotoDialogListener;

	public static void show(Activity activity)
	{
		ChooseUploadPhotoDialogFragment chooseUploadPhotoDialogFragment = new ChooseUploadPhotoDialogFragment();
		chooseUploadPhotoDialogFragment.show(activity.getFragmentManager(), TAG);
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		if (getActivity() instanceof  IChooseUploadPhotoDialogListener)
		{
			iChooseUploadPhotoDialogListener = (IChooseUploadPhotoDialogListener) getActivity();
		}
	}

	@Override
	protected Builder build(Builder initialBuilder)
	{
		initialBuilder.setTitle(R.string.choose_upload_photo);

		// Index 0 is the choose_exit string and index 1 is take_photo; these are the positions
		// passed to the listener.
		final String[] choose_upload_photo_array = new String[] { getString(R.string.choose_exit),
				getString(R.string.take_photo) };

		ListAdapter adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.item_list, R.id.list_item_text, choose_upload_photo_array);

		initialBuilder.setItems(adapter, 0, new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				if (iChooseUploadPhotoDialogListener != null)
					iChooseUploadPhotoDialogListener.onChoosePhotoListItemSelected(position);

				// Runs even without a listener, so any row tap closes the dialog.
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
