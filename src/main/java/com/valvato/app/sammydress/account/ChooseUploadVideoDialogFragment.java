/*
 * Offers two video choices in a list dialog and reports the tapped row index to the hosting
 * activity when that activity implements the upload-video listener. show creates an instance with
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

public class ChooseUploadVideoDialogFragment extends BaseDialogFragment
{
	public static String TAG = "ChooseUploadVideoDialogFragment";
	/**
	 * Null when the activity does not implement the interface; row taps then only dismiss.
	 */
	IChooseUploadVideoDialogListener iChooseUploadVideoDialogListener;

	public static void show(Activity activity)
	{
		ChooseUploadVideoDialogFragment chooseUploadVideoDialogFragment = new ChooseUploadVideoDialogFragment();
		chooseUploadVideoDialogFragment.show(activity.getFragmentManager(), TAG);
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		if (getActivity() instanceof IChooseUploadVideoDialogListener)
		{
			iChooseUploadVideoDialogListener = (IChooseUploadVideoDialogListener) getActivity();
		}
	}

	@Override
	protected Builder build(Builder initialBuilder)
	{
		initialBuilder.setTitle(R.string.choose_upload_video);

		// Index 0 is the choose_video_exist string and index 1 is take_video; these are the
		// positions passed to onChooseVideoListItemSelected.
		final String[] choose_upload_video_array = new String[] { getString(R.string.choose_video_exist),
				getString(R.string.take_video) };

		ListAdapter adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.item_list, R.id.list_item_text, choose_upload_video_array);

		initialBuilder.setItems(adapter, 0, new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				if (iChooseUploadVideoDialogListener != null)
					iChooseUploadVideoDialogListener.onChooseVideoListItemSelected(position);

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
