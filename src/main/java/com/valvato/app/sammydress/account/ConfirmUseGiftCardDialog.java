/*
 * Gift-card confirmation dialog whose positive button stays disabled until its text field holds a
 * non-whitespace character. The constructor accepts only MODE_CONFIRM_USE_GIFT_CARD. onCreate
 * inflates the layout and adds a cancel button, then disables the positive button and attaches a
 * watcher that re-checks the text on each edit.
 */
package com.valvato.app.sammydress.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valvato.app.sammydress.R;

public class ConfirmUseGiftCardDialog extends AlertDialog
{
	/**
	 * Public so callers can read the entered text; it is null until onCreate runs on first show.
	 */
	public EditText mRepeatPwdEditText;
	public static final int MODE_CONFIRM_USE_GIFT_CARD = 0;
	int mMode;
	
	public ConfirmUseGiftCardDialog(Context context, int mode) {
		super(context);
		// Any other mode, such as 1, throws here before the dialog can be shown.
		if (mode != MODE_CONFIRM_USE_GIFT_CARD)
		{
			throw new IllegalArgumentException("mode must be MODE_CONFIRM_USE_GIFT_CARD!");
		}
		mMode = mode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		View view = getLayoutInflater().inflate(R.layout.dialog_confirm_gift_card, null);
		setView(view);
		
		mRepeatPwdEditText = (EditText) view.findViewById(R.id.repeat_login_edittext);
		 
		// The empty handler still closes the dialog, because AlertDialog dismisses after any
		// button click.
		setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int which)
		    {
		    }
		});
		// setView and setButton must come before this call, which builds the dialog content from
		// them; getButton returns the buttons only after it.
		super.onCreate(savedInstanceState);
		
		if (mMode == MODE_CONFIRM_USE_GIFT_CARD)
		{
			Button button = getButton(DialogInterface.BUTTON_POSITIVE);
			button.setEnabled(false);
		}
		
		mRepeatPwdEditText.addTextChangedListener(new EmailTextWatcher());
	}
	
	// enables the positive button only while the field has non-blank text
	class EmailTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			Button button = getButton(DialogInterface.BUTTON_POSITIVE);
			if (validate(s))
				{
					button.setEnabled(true);
				}
				else
				{
					button.setEnabled(false);
				}
		}

		private boolean validate(CharSequence s) 
		{
			// The trimmed length decides: "  " gives 0 and disables the button, while " a " gives
			// 1 and enables it.
			return s.toString().trim().length()>=1;
		}
	}
}
