/*
 * Confirmation dialog that asks for a gift card code. It reuses the email-input layout with its
 * message and hint swapped, then hands the typed text back through the host's
 * ISimpleDialogListener with request code 1 before dismissing itself.
 */
package com.valvato.app.sammydress.cart;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvato.app.sammydress.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class InputGiftCardFragment extends SimpleDialogFragment {
	public static String TAG = "InputGiftCardFragment";

	public InputGiftCardFragment() {

	}

	/**
	 * Both show overloads create a fresh instance and show it under TAG; this one takes the
	 * fragment manager from the given activity.
	 */
	public static void show(Activity activity) {
		InputGiftCardFragment InputFragment = new InputGiftCardFragment();
		InputFragment.show(activity.getFragmentManager(), InputGiftCardFragment.TAG);
	}

	public static void show(FragmentManager mFragmentManager) {
		InputGiftCardFragment InputFragment = new InputGiftCardFragment();
		InputFragment.show(mFragmentManager, InputGiftCardFragment.TAG);
	}

	@Override
	protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// The inflated view has no parent because it goes to builder.setView below.
		final View input = inflater.inflate(R.layout.dialog_input_mail, null);
		TextView dialog_message = (TextView) input.findViewById(R.id.dialog_message);
		dialog_message.setText(R.string.confirm_gift_card);
		// The field keeps its email_edittext id from the shared layout, but here it receives the
		// gift card code.
		final EditText input_edit = (EditText) input.findViewById(R.id.email_edittext);
		input_edit.setHint(R.string.gift_card_hint);

		builder.setView(input);

		builder.setPositiveButton(R.string.gift_card_pay, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ISimpleDialogListener listener = getDialogListener();
				String email = input_edit.getText().toString();
				if (listener != null) {
					// Passes the entered text and the EditText itself. If there is no listener,
					// the callback is skipped and the dialog still closes.
					listener.onPositiveButtonClicked(1, new Object[] { email, input_edit });
				}
				dismiss();
			}
		});
		builder.setNegativeButton(R.string.gift_card_cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ISimpleDialogListener listener = getDialogListener();
				if (listener != null) {
					// Cancel sends null in place of the text, keeping the same two-element shape
					// as the positive button.
					listener.onNegativeButtonClicked(1, new Object[] { null, input_edit });
				}
				dismiss();
			}
		});

		return builder;
	}

}
