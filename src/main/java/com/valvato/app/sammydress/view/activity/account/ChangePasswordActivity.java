/*
 * Lets the user change the password. Done on the toolbar reads the three fields, checks them
 * locally in valid and sends them through UserBusinessUtil.changePassword with the stored user id
 * and email. A result of "1" leads to sign-out through SammydressApplication.signOut and then to
 * LoginActivity. A result of "0" or a loadPage failure shows a failure toast. onStop hides the
 * soft keyboard.
 */
package com.valvato.app.sammydress.view.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressApplication;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.UserBusinessUtil;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.library.util.NetworkChecker;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener
{
	EditText mExistingPwdEditText,
			 mNewPwdEditText,
			 mReenterPwdEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd_fragment);
		// setupControlers looks up the toolbar button and the three fields in the decor view. It
		// must run before any click, because changePwd and valid dereference those fields.
		setupControlers(getWindow().getDecorView());
	}
		
	@Override
	public void onStop() 
	{
		super.onStop();
		hideInputMethod();
	}

	/**
	 * Passes each field's window token to hideSoftInputFromWindow, so the keyboard closes
	 * whichever field had focus. A field that findViewById did not find is skipped.
	 */
	private void hideInputMethod()
	{
		if (mExistingPwdEditText!=null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mExistingPwdEditText.getWindowToken(), 0);
		}
		
		if (mNewPwdEditText!=null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mNewPwdEditText.getWindowToken(), 0);
		}
		
		if (mReenterPwdEditText!=null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mReenterPwdEditText.getWindowToken(), 0);
		}
	}

	private void setupControlers(View view)
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setToolbarTitle("Change Password");
		Button topbar_right_button = (Button) view.findViewById(R.id.topbar_right_button);
		topbar_right_button.setText("Done");
		topbar_right_button.setOnClickListener(this);
		
		mExistingPwdEditText = (EditText) view.findViewById(R.id.existing_password_edittext);
		mNewPwdEditText = (EditText) view.findViewById(R.id.new_password_edittext);
		mReenterPwdEditText = (EditText) view.findViewById(R.id.reenter_password_edittext);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.topbar_right_button:
				changePwd();
				break;
		}
	}
	
	private void changePwd()
	{
		// With no stored user, "" is sent as both user id and email, because valid does not look
		// at either value.
		String user_id = PrefsManager.getInstance().getString(context, "prefs_user_id", "");
		String email = PrefsManager.getInstance().getString(context, "prefs_email", "");
		// The values are trimmed, so a password of only spaces counts as empty and no leading or
		// trailing spaces are ever sent.
		String old_password = mExistingPwdEditText.getText().toString().trim();
		String new_password = mNewPwdEditText.getText().toString().trim();
		String re_new_password = mReenterPwdEditText.getText().toString().trim();
		
		// The && stops early: the network check and its tip run only after the fields pass, so an
		// invalid form shows only the validation toast.
		if (valid(email, old_password, new_password, re_new_password) && NetworkChecker.checkNetworkWithTip(true))
		{
			// Either callback hides the loading view.
			showLoading();
			try {
				UserBusinessUtil.getInstance().changePassword(context, user_id, email, old_password, new_password, re_new_password, new PageCallback()
				{
					@Override
					public void loadUrl(String result)
					{
						hideLoading();
						AnalyticsHelper.getInstance().sendScreenView(context, getString(R.string.screen_name_password), null);
						// Any result other than "1" or "0" only hides the loading view and shows
						// no toast.
						if ("1".equals(result))
						{
							showToast("Your password was successfully modified.please log in with your new password.", Toast.LENGTH_SHORT);
							// Leaves this screen, signs the user out as the account page does (which
							// broadcasts logout), then opens login for the new password.
							finish();
							SammydressApplication.getInstance().signOut(context);
							Intent intent = new Intent(context, LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(intent, 0);
						}
						else if ("0".equals(result))
						{
							showToast("Failed to change your password.", Toast.LENGTH_SHORT);
						}
					}
					
					@Override
					public void loadPage(int code, String message)
					{
						hideLoading();
						showToast("Failed to change your password.", Toast.LENGTH_SHORT);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The checks run in order and stop at the first failure, which shows its toast and focuses its
	 * field. For example, old "abc123" and new "abc12" fail at length 5 < 6 before any match check
	 * runs.
	 */
	private boolean valid(String email, String old_password, String new_password, String re_new_password)
	{
		boolean result = false;
		// old_password comes from trim() and is never null here, so only the empty test matters.
		if (old_password == null || "".equals(old_password))
		{
			showToast("The existing password can not be empty. Please try again.", Toast.LENGTH_SHORT);
			mExistingPwdEditText.requestFocus();
		}
		else if (new_password.length() < 6)
		{
			showToast("The new password must be at least 6 characters long. Please try again.", Toast.LENGTH_SHORT);
			mNewPwdEditText.requestFocus();
		}
		else if (new_password.equals(old_password))
		{
			showToast("The new password cannot be same as the old password", Toast.LENGTH_SHORT);
			mNewPwdEditText.requestFocus();
		}
		else if (re_new_password.length() < 6)
		{
			showToast("The reenter password must be at least 6 characters long. Please try again.", Toast.LENGTH_SHORT);
			mReenterPwdEditText.requestFocus();
		}
		else
		if (!new_password.equals(re_new_password))
		{
			showToast("Passwords do not match.", Toast.LENGTH_SHORT);
			mReenterPwdEditText.requestFocus();
		}
		else
			result = true;
		
		return result;
	}
}
