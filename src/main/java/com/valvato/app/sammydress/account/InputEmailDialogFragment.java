/*
 * Shows a dialog that cannot be cancelled and asks for an email address, checks it when the send
 * button is pressed, and reports the outcome to the dialog listener. show() creates and displays
 * the fragment, and build() inflates the input layout and wires both buttons. A valid address goes
 * to the listener as request code 1, with the text and the EditText. An invalid one only shows a
 * toast and keeps the dialog open. Cancel reports code 1 with no data.
 */
package com.valvato.app.sammydress.account;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.util.SammydressUtil;
import com.valvato.app.sammydress.view.CustomToast;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

/**
 * <p>
 * Description: Input email dialog　<br>
 * <p>
 * </p>
 */
public class InputEmailDialogFragment extends SimpleDialogFragment {

	public static String TAG = "InputEmailDialogFragment";
	private CustomToast mToast;
	
	/**
	 * show dialog
	 * 
	 * @param activity
	 */
	public static void show(FragmentActivity activity) {
		InputEmailDialogFragment inputFragment = new InputEmailDialogFragment();
		// Back presses and outside taps cannot close it, so only the two buttons end the dialog.
		inputFragment.setCancelable(false);
		inputFragment.show(activity.getFragmentManager(), TAG);
	}

	@Override
	protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		mToast = new CustomToast(getActivity());
		View input_email_view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_mail, null);
		final EditText input_email_edittext = (EditText) input_email_view.findViewById(R.id.email_edittext);
		
		builder.setView(input_email_view);
		builder.setPositiveButton(R.string.btn_send_email, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ISimpleDialogListener listener = getDialogListener();
				String email = input_email_edittext.getText().toString();
				// Returning before dismiss() leaves the dialog up so the user can correct the
				// address.
				if (!SammydressUtil.isEmail(email)) {
					mToast.show(getResources().getString(R.string.email_invalid),
							Toast.LENGTH_LONG);
					return;
				}
				if (listener != null) {
					listener.onPositiveButtonClicked(1, new Object[] {email,input_email_edittext});
				}
				dismiss();
			}
		});
		
		builder.setNegativeButton(R.string.btn_cancel_email, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ISimpleDialogListener listener = getDialogListener();
				if (listener != null) {
					listener.onNegativeButtonClicked(1, null);
				}
				dismiss();
			}
		});
		
		return builder;
	}
}
