/*
 * Shows a dialog with one email field and send and cancel buttons, built through the
 * SimpleDialogFragment builder hook. Send gives the dialog listener request code 0 and an array
 * holding the untrimmed email text and the EditText itself; cancel gives code 0 and null. Both
 * buttons dismiss the dialog whether or not a listener is found.
 */
package com.valvato.app.sammydress.account;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.valvato.app.sammydress.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class ResetPwdDialogFragment extends SimpleDialogFragment {

	public static String TAG = "ResetPwdDialogFragment";

	/**
	 * Adds the dialog under TAG through the activity's framework fragment manager.
	 */
	public static void show(FragmentActivity activity) {
		new ResetPwdDialogFragment().show(activity.getFragmentManager(), TAG);
	}

	@Override
	protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		View forgot_pwd_view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_forgot_password, null);
		final EditText forgot_pwd_edittext = (EditText) forgot_pwd_view.findViewById(R.id.email_edittext);
		builder.setView(forgot_pwd_view);
		builder.setPositiveButton(R.string.btn_send_email, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ISimpleDialogListener listener = ResetPwdDialogFragment.this.getDialogListener();
				if (listener != null) {
					String email = forgot_pwd_edittext.getText().toString();
					// Passing the EditText along with its text lets the listener act on the field
					// itself after reading the email.
					listener.onPositiveButtonClicked(0,new Object[]{email,forgot_pwd_edittext});
				}
				ResetPwdDialogFragment.this.dismiss();
			}
		});
		builder.setNegativeButton(R.string.btn_cancel_email, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ISimpleDialogListener listener = ResetPwdDialogFragment.this.getDialogListener();
				if (listener != null) {
					listener.onNegativeButtonClicked(0,null);
				}
				ResetPwdDialogFragment.this.dismiss();
			}
		});
		return builder;
	}

}
