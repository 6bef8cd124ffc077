/*
 * Shows the new-version dialog on top of the dialog library's SimpleDialogFragment. The static
 * show call stores the caller's values in a static field before showing. build reads an HTML
 * update description from index 2 of that array, and a checkbox turns the automatic version check
 * off or on in shared preferences. OK hands the whole array to the dialog listener and Cancel
 * passes null; both then dismiss the dialog.
 */
package com.valvato.app.sammydress.home;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valvato.app.sammydress.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class HasNewVersionDialogFragment extends SimpleDialogFragment {
	
	public  static String TAG = "HasNewVersionDialogFragment";
    /**
     * Shared by every instance. Each call to show replaces it, and build and the OK button read
     * whatever array was stored last.
     */
    static  Object[] values;
	/**
	 * The array must have at least three elements, because build reads index 2.
	 */
	public static void show(Activity activity, Object[] all_values) {
		values = all_values;
		new HasNewVersionDialogFragment().show(activity.getFragmentManager(), TAG);
	}

	@Override
	protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		LayoutInflater li = LayoutInflater.from(getActivity());
		View new_version_view = li.inflate(R.layout.checkver_dialog, null);
		TextView update_description_textview = (TextView) new_version_view.findViewById(R.id.update_decription_textview);
		// String.valueOf never returns null, so a null element is kept as null and the view is
		// hidden.
		String update_description = values[2] == null ? null : String.valueOf(values[2]);
		// A missing or empty description hides the text view instead of showing a blank area.
		if(update_description == null || "".equals(update_description)){
			update_description_textview.setVisibility(View.GONE);
		}else{
			update_description_textview.setVisibility(View.VISIBLE);
			String str = String.valueOf(values[2]);
			// The description is rendered as HTML, so tags in it become formatting.
			update_description_textview.setText(Html.fromHtml(str));
		}
		CheckBox remind_checkbox = (CheckBox) new_version_view.findViewById(R.id.checkversion);
		// Checking the box stores enableCheckVer as false, and unchecking stores true. Mode 0 is
		// MODE_PRIVATE, and commit writes the change synchronously.
		remind_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences settings = getActivity().getSharedPreferences("SammydressPrefsFile",0);
				SharedPreferences.Editor editor = settings.edit();
				if (isChecked) {
					editor.putBoolean("enableCheckVer",false);
				} else {
					editor.putBoolean("enableCheckVer",true);
				}
				editor.commit();
				
			}
		});
		builder.setView(new_version_view);
		builder.setPositiveButton(R.string.dialog_ok, new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ISimpleDialogListener listener = getDialogListener();
				if(listener != null){
					// Request code 0 and the full values array go to the listener, so it receives
					// everything passed to show.
					listener.onPositiveButtonClicked(0, values);
				}
				// The dialog is dismissed even when no listener is attached.
				dismiss();
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ISimpleDialogListener listener = getDialogListener();
				if(listener != null){
					listener.onNegativeButtonClicked(0, null);
				}
				dismiss();
			}
		});
		return builder;
	}

}
