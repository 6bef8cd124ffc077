package com.valvato.app.sammydress.account;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.util.BroadcastUtils;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.SammydressUtil;
import com.valvato.app.sammydress.util.UserBusinessUtil;
import com.valvato.app.sammydress.view.CustomToast;

import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

/**
 * Screen for changing the signed-in user's password. It checks the three fields locally, calls the
 * account service, and on success sends the user back to log in.
 */
public class ChangePwdFragment extends Fragment implements View.OnClickListener, View.OnTouchListener 
{
	EditText mExistingPwdEditText,
			 mNewPwdEditText,
			 mReenterPwdEditText;
	Context context;
	
	CustomToast mToast;
	
	/**
	 * Message codes for mHandler. They are also passed to showProgressDialog and
	 * dismissProgressDialog, which ignore them.
	 */
	static final int
			MSG_CHANGE_PASSWORD = 0,
			MSG_CHANGE_PASSWORD_SUCCEED = 1,
			MSG_CHANGE_PASSWORD_FAILED = 2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.change_pwd_fragment, container, false);
		setupControlers(view);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR");
		// Registered here and unregistered in onDetach. A network-error broadcast closes the
		// progress dialog, so it never stays up after a failed request.
		getActivity().registerReceiver(mReceiver, filter);
		return view;
	}
		
	@Override
	public void onStop() 
	{
		super.onStop();
		// Hides the keyboard when the screen stops, so it does not stay over the next screen.
		hideInputMethod();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		getActivity().unregisterReceiver(mReceiver);
	}

	/**
	 * Each field is null-checked, so this is harmless if the view was never built.
	 */
	private void hideInputMethod()
	{
		if (mExistingPwdEditText!=null)
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mExistingPwdEditText.getWindowToken(), 0);
		}
		
		if (mNewPwdEditText!=null)
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mNewPwdEditText.getWindowToken(), 0);
		}
		
		if (mReenterPwdEditText!=null)
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mReenterPwdEditText.getWindowToken(), 0);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		//prohibiting pass event for upper fragment
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	private void setupControlers(View view)
	{
		context = getActivity();
		mToast = new CustomToast(context);
		
		view.findViewById(R.id.topbar_left_layout).setOnClickListener(this);
		view.findViewById(R.id.topbar_left_imageview).setOnClickListener(this);
		
		TextView topbar_module_name_textview = (TextView) view.findViewById(R.id.topbar_module_name_textview);
		topbar_module_name_textview.setText("Change Password");
		topbar_module_name_textview.setWidth(SammydressUtil.dip2px(context, 150));
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.topbar_right_layout);
		layout.setOnClickListener(this);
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
		case R.id.topbar_left_imageview:
		case R.id.topbar_left_layout:
			getFragmentManager().popBackStack();
				break;
		case R.id.topbar_right_layout:
		case R.id.topbar_right_button:
				changePwd();
				break;
		}
	}
	
	private void changePwd()
	{
		// User id and email come from stored preferences, with "" as the fallback when absent.
		String user_id = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", "");
		String email = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_email", "");
		// Inputs are trimmed, so leading or trailing spaces never count toward the six-character
		// minimum.
		String old_password = mExistingPwdEditText.getText().toString().trim();
		String new_password = mNewPwdEditText.getText().toString().trim();
		String re_new_password = mReenterPwdEditText.getText().toString().trim();
		
		// Validation runs first and shows its own toast. The connectivity check is only reached
		// when validation passes, and the request is sent only when both pass.
		if (valid(email, old_password, new_password, re_new_password) && HttpUtils.isConnected(context))
		{
			// This dialog cannot be cancelled. Either callback closes it, or the network-error
			// broadcast does.
			showProgressDialog(MSG_CHANGE_PASSWORD);
			try {
				UserBusinessUtil.getInstance().edit_password_m(context, user_id, email, old_password, new_password, re_new_password, new ChangedPwdCallback()
				{
					@Override
					public void onChangedPwdSucceed(String result)
					{
						dismissProgressDialog(MSG_CHANGE_PASSWORD_SUCCEED);
						SammydressUtil.googleAnalytics(getActivity(),getString(R.string.screen_name_password));	
						// "1" means changed and "0" means rejected. Any other result just closes
						// the dialog with no toast.
						if ("1".equals(result))
						{
							mToast.show("Your password was successfully modified.please log in with your new password.", Toast.LENGTH_SHORT);
							// Leaves this screen, opens login, then broadcasts logout, because the
							// session was opened with the old password.
							getFragmentManager().popBackStack();
							
							Intent intent = new Intent(context, LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(intent, 0);
							BroadcastUtils.getInstance().sendLogoutBroadcast(context);
						}
						else if ("0".equals(result))
						{
							mToast.show("Failed to change your password.", Toast.LENGTH_SHORT);
						}
					}
					
					@Override
					public void onChangedPwdFailed(String message)
					{
						dismissProgressDialog(MSG_CHANGE_PASSWORD_FAILED);
						mToast.show("Failed to change your password.", Toast.LENGTH_SHORT);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stops at the first failing rule, shows one toast and focuses that field. The rules: old
	 * password non-empty, new at least 6 chars, new differs from old, re-entry at least 6,
	 * re-entry equals new. Example: old "abc123", new "abc12" fails on length. Email is not
	 * checked.
	 */
	private boolean valid(String email, String old_password, String new_password, String re_new_password)
	{
		boolean result = false;
		if (old_password == null || "".equals(old_password))
		{
			mToast.show("The existing password can not be empty. Please try again.", Toast.LENGTH_SHORT);
			mExistingPwdEditText.requestFocus();
		}
		else if (new_password.length() < 6)
		{
			mToast.show("The new password must be at least 6 characters long. Please try again.", Toast.LENGTH_SHORT);
			mNewPwdEditText.requestFocus();
		}
		else if (new_password.equals(old_password))
		{
			mToast.show("The new password cannot be same as the old password", Toast.LENGTH_SHORT);
			mNewPwdEditText.requestFocus();
		}
		else if (re_new_password.length() < 6)
		{
			mToast.show("The reenter password must be at least 6 characters long. Please try again.", Toast.LENGTH_SHORT);
			mReenterPwdEditText.requestFocus();
		}
		else
		if (!new_password.equals(re_new_password))
		{
			mToast.show("Passwords do not match.", Toast.LENGTH_SHORT);
			mReenterPwdEditText.requestFocus();
		}
		else
			result = true;
		
		return result;
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (intent.getAction().equals("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR"))
			{
				dismissProgressDialog(-1);
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
	/**
	 * The message is obtained before removeMessages, so it is not removed with the queued
	 * duplicates; only the newest of that code stays pending.
	 */
	private void sendMessage(int what)
	{
		Message msg = mHandler.obtainMessage(what);
		mHandler.removeMessages(what);
		mHandler.sendMessage(msg);
	}
	
	ProgressDialogFragment mProgressDialog;
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case MSG_CHANGE_PASSWORD:
				showProgressDialog(msg.what);
				break;
			case MSG_CHANGE_PASSWORD_SUCCEED:
			case MSG_CHANGE_PASSWORD_FAILED:
				dismissProgressDialog(msg.what);
				break;
			}
		}
		
	};

	/**
	 * Keeps only the latest dialog so dismissProgressDialog can close it.
	 */
	private void showProgressDialog(int what)
	{
		mProgressDialog = (ProgressDialogFragment) ProgressDialogFragment.createBuilder(context, getFragmentManager())
				.setMessage(R.string.loading).setCancelable(false).show();
	}

	private void dismissProgressDialog(int what)
	{
		// Allows state loss because callbacks and broadcasts can arrive after the activity has
		// saved its state. Does nothing if no dialog was shown.
		if (mProgressDialog != null)
			mProgressDialog.dismissAllowingStateLoss();
	}
}
