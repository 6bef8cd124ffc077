/*
 * Collects email, password, confirmation, nickname and a gender code on a sign-up screen, checks
 * them locally, and posts them to the server as one JSON string. A click on the sign-up button
 * runs signUp, which hides the keyboard, calls validate, checks connectivity, shows a progress
 * dialog and sends the request. Every response path goes through dismissProgressDialog, and only
 * the success code there returns the entered email and password as the activity result and
 * finishes the activity. A broadcast receiver registered in onCreateView and removed in onDetach
 * closes the dialog on a network-error broadcast, and the privacy check box enables or disables
 * the sign-up button.
 */
package com.valvato.app.sammydress.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressRestClient;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.SammydressUtil;
import com.valvato.app.sammydress.view.CustomToast;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterFragment extends Fragment implements View.OnClickListener,View.OnTouchListener{

	static final String TAG = "RegisterFragment";

	EditText mEmailEditText, mPasswordEditText, mConfirmPwdEditText, mNickNameEditText;

	RadioGroup mGenderRadioGroup;

	RadioButton mFemaleRadioButton, mMaleRadioButton,mPrivacyRadioButton;

	TextView mForgotPwdTextView;

	/**
	 * Gender code sent to the server: "0" female, "1" male, "2" for the third button; starting at
	 * "2" means that value is sent if the user never touches the group.
	 */
	String mGender = "2";
	
	ProgressDialogFragment mProgressDialog;
	CustomToast mToast;
	Context context;
	CheckBox register_privacy_check_box;
	/**
	 * Passes -1, which matches no case in dismissProgressDialog, so the dialog is only closed and
	 * no toast or finish follows.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR")) {
				dismissProgressDialog(-1);
			}
		}
	};
	
	/**
	 * These codes serve both as Handler message codes and as the what argument of the dialog
	 * helpers; only MSG_REGISTER_SUCCEED reaches the finish path.
	 */
	static final int MSG_IS_REGISTERING = 0;
	static final int MSG_REGISTER_SUCCEED = 1;
	static final int MSG_REGISTER_FAILED = 2;
	/**
	 * Routes message codes to the dialog helpers on the thread that created this Handler;
	 * MSG_IS_REGISTERING opens the dialog and both outcome codes close it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case MSG_IS_REGISTERING:
					showProgressDialog(msg.what);
					break;
				case MSG_REGISTER_SUCCEED:
				case MSG_REGISTER_FAILED:
					dismissProgressDialog(msg.what);
					break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SammydressUtil.googleAnalytics(getActivity(), getString(R.string.screen_name_goods_detail));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.d(TAG, "-------onCreateView------");
		View view = inflater.inflate(R.layout.register_fragment, container, false);
		context = getActivity();
		mToast = new CustomToast(context);
		
		mEmailEditText = (EditText) view.findViewById(R.id.email_edittext);
		mPasswordEditText = (EditText) view.findViewById(R.id.password_edittext);
		mConfirmPwdEditText = (EditText) view.findViewById(R.id.confirm_password_edittext);
		mNickNameEditText = (EditText) view.findViewById(R.id.nickname_edittext);
		mGenderRadioGroup = (RadioGroup) view.findViewById(R.id.sex_radiogroup);
		mGenderRadioGroup.setOnCheckedChangeListener(new GenderChangedListener());
		mFemaleRadioButton = (RadioButton) view.findViewById(R.id.female_radiobutton);
		// Left padding is the check drawable's width plus 5 pixels, so label text clears the
		// custom button image; a 30 px drawable gives 35 px.
		int rb_paddingLeft = getResources().getDrawable(R.drawable.check).getIntrinsicWidth() + 5;
		mFemaleRadioButton.setPadding(rb_paddingLeft, 0, 0, 0);
		mMaleRadioButton = (RadioButton) view.findViewById(R.id.male_radiobutton);
		mMaleRadioButton.setPadding(rb_paddingLeft, 0, 0, 0);
		mPrivacyRadioButton = (RadioButton) view.findViewById(R.id.privacy_radiobutton);
		mPrivacyRadioButton.setPadding(rb_paddingLeft, 0, 0, 0);
		register_privacy_check_box = (CheckBox) view.findViewById(R.id.register_privacy_check_box);
		TextView agree_textview=(TextView) view.findViewById(R.id.register_agree_textview);
		agree_textview.setText(Html.fromHtml("I agree to the <a href=\"http://m2.store.example/temp/default/articles/term.html\">Terms of use</a><br> and <a href=\"http://m2.store.example/temp/default/articles/privacy.html\">Privacy policy</a>")); 
	    agree_textview.setMovementMethod(LinkMovementMethod.getInstance());
	    // Final so the check-box listener below can enable or disable it.
	    final Button signUpButton= (Button) view.findViewById(R.id.sign_up_button);
		signUpButton.setOnClickListener(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR");
		// Registered on the activity; the matching unregister is in onDetach, and the two calls
		// must stay paired.
		getActivity().registerReceiver(mReceiver, filter);
		
		// Sign-up is enabled only while the privacy box is checked; before the first change the
		// layout decides the button's state.
		register_privacy_check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					signUpButton.setEnabled(true);
				}else{
					signUpButton.setEnabled(false);
				}
			}
		});
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Undoes the registration made in onCreateView; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(mReceiver);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_up_button:
			// Every text field is trimmed before use; mGender is whatever the radio group last
			// set.
			signUp(mEmailEditText.getText().toString().trim(), mPasswordEditText.getText().toString().trim() ,mConfirmPwdEditText.getText().toString().trim() ,mNickNameEditText.getText().toString().trim(), mGender);
			break;
		default:
			break;
		}
	}

	/**
	 * validate re-reads and re-trims the fields itself, so it checks the same values these
	 * arguments carry. If validation fails or there is no connection, nothing is sent and no
	 * dialog appears. The request carries app=1 and m_action=app_register as form fields, with all
	 * user data packed into m_param as one JSON string holding email, password, repassword,
	 * nickName and gender.
	 */
	private void signUp(final String email, final String password , final String repassword, final String nickName, final String gender) {
		try {
			
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEmailEditText.getWindowToken(), 0);
			if(validate() && HttpUtils.isConnected(getActivity())) {
				showProgressDialog(MSG_IS_REGISTERING);

				String url ="user.php";

				RequestParams params=new RequestParams();
				params.put("app", "1");
				params.put("m_action", "app_register");

				final JSONObject paramJsonObject = new JSONObject();
				// On a fresh object each accumulate acts like put because no key repeats;
				// repeating a key would turn its value into an array.
				paramJsonObject.accumulate("email", email);
				paramJsonObject.accumulate("password", password);
				paramJsonObject.accumulate("repassword", repassword);
				paramJsonObject.accumulate("nickName", nickName);
				paramJsonObject.accumulate("gender", gender);

				params.put("m_param", paramJsonObject.toString());

				SammydressRestClient.post(context, url, params, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Transport failure: the dialog closes and a generic toast is shown,
						// leaving the form open for another try.
						dismissProgressDialog(MSG_REGISTER_FAILED);
						mToast.show("Network error. Please try again.", Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,String string) {
						try {

							JSONObject jsonObj = new JSONObject(string);
							LogUtils.d(TAG, "jsonObj:" + jsonObj);
							// returnCode "2" is a failure whose optional returnInfo is shown as a
							// toast, and "1" is success; any other code, or no returnCode at all,
							// leaves the progress dialog open.
							if(jsonObj != null && jsonObj.has("returnCode")) {
								if ("2".equals(jsonObj.getString("returnCode"))) {
									if (jsonObj.has("returnInfo")) {
										String returnInfo = jsonObj.getString("returnInfo");
										dismissProgressDialog(MSG_REGISTER_FAILED);
										mToast.show(returnInfo, Toast.LENGTH_SHORT);
									} else {
										dismissProgressDialog(MSG_REGISTER_FAILED);
									}
								}else if("1".equals(jsonObj.getString("returnCode"))){
									dismissProgressDialog(MSG_REGISTER_SUCCEED);
								}
							}

						} catch (Exception e) {
							// Unparseable response text lands here and is treated as failure so
							// the dialog closes.
							e.printStackTrace();
							dismissProgressDialog(MSG_REGISTER_FAILED);
						}
					}
				});
			}
		} catch (Exception e) {
			// Covers errors before the request is sent; dismissProgressDialog checks for a null
			// dialog, so this works even when no dialog was ever created.
			e.printStackTrace();
			dismissProgressDialog(MSG_REGISTER_FAILED);
		}

	}

	/**
	 * Checks in a fixed order and stops at the first problem, showing one toast and focusing that
	 * field: email present, password present and at least 6 characters after trimming,
	 * confirmation under the same rules, both equal, nickname present. For example, password
	 * "abc12" fails the length check before the confirmation is looked at. Email format is not
	 * checked.
	 */
	private boolean validate() {
		boolean result = false;
		String email = mEmailEditText.getText().toString().trim();
		String password = mPasswordEditText.getText().toString().trim();
		String confirmPwd = mConfirmPwdEditText.getText().toString().trim();
		String nickName = mNickNameEditText.getText().toString().trim();
		
		if("".equals(email)){
			mToast.show("Email can not be empty.", Toast.LENGTH_SHORT);
			mEmailEditText.requestFocus();
		}else if("".equals(password)){
			mToast.show("Password can not be empty.", Toast.LENGTH_SHORT);
			mPasswordEditText.requestFocus();
		}else if(password.length()<6){
			mToast.show("The password must be at least 6 characters long. Please try again.", Toast.LENGTH_SHORT);
			mPasswordEditText.requestFocus();
		}else if("".equals(confirmPwd)){
			mToast.show("Confirm password can not be empty.", Toast.LENGTH_SHORT);
			mConfirmPwdEditText.requestFocus();
		}else if(confirmPwd.length()<6){
			mToast.show("The confirm password must be at least 6 characters long. Please try again.", Toast.LENGTH_SHORT);
			mConfirmPwdEditText.requestFocus();
		}else if(!password.equals(confirmPwd)){
			mToast.show("The two passwords you enter is inconsistent.", Toast.LENGTH_SHORT);
			mConfirmPwdEditText.requestFocus();
		}else if("".equals(nickName)){
			mToast.show("Nickname can not be empty.", Toast.LENGTH_SHORT);
			mNickNameEditText.requestFocus();
		}else{
			result = true;
		}
		return result;	
		
	}
	
	/**
	 * Removes any queued message with the same code before sending, so at most one message per
	 * code is pending; obj is attached but handleMessage does not read it.
	 */
	private void sendMessage(int what, Object obj) {
		Message msg = mHandler.obtainMessage(what);
		msg.obj = obj;
		mHandler.removeMessages(what);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * The what argument is not used; each call builds and shows a new non-cancelable dialog and
	 * keeps only the latest reference.
	 */
	private void showProgressDialog(int what) {
		mProgressDialog = (ProgressDialogFragment) ProgressDialogFragment.createBuilder(context, getFragmentManager())
				.setMessage(R.string.sammy_logging_in)
				.setCancelable(false).show();
	}
	
	private void dismissProgressDialog(int what) {
		if(mProgressDialog != null) {
			// Allowing state loss lets this run from a network callback after the activity has
			// saved its state without throwing.
			mProgressDialog.dismissAllowingStateLoss();
		}
		switch(what) {
			case MSG_REGISTER_SUCCEED:
				mToast.show(getString(R.string.register_succeed), Toast.LENGTH_SHORT);
				Intent data = new Intent();
				// Hands the trimmed credentials back through the activity result, then finishes
				// the hosting activity.
				data.putExtra("email", mEmailEditText.getText().toString().trim());
				data.putExtra("password", mPasswordEditText.getText().toString().trim());
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
				break;
			default:
				break;
		}
	}
	
	// Consume touches on the fragment's root view so they do not pass through
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return true;
	}

	/**
	 * Keeps mGender and the button images in step with the selection: the chosen button gets the
	 * checked drawable and the other two the check drawable. Buttons are looked up through the
	 * activity, so they must be in its view hierarchy when this fires.
	 */
	public class GenderChangedListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
				case R.id.female_radiobutton:
					mGender = "0";
					((RadioButton) (getActivity().findViewById(R.id.female_radiobutton)))
							.setButtonDrawable(R.drawable.checked);
					((RadioButton) (getActivity().findViewById(R.id.male_radiobutton)))
							.setButtonDrawable(R.drawable.check);
					((RadioButton) (getActivity().findViewById(R.id.privacy_radiobutton)))
							.setButtonDrawable(R.drawable.check);
					break;
				case R.id.male_radiobutton:
					mGender = "1";
					((RadioButton) (getActivity().findViewById(R.id.male_radiobutton)))
							.setButtonDrawable(R.drawable.checked);
					((RadioButton) (getActivity().findViewById(R.id.female_radiobutton)))
							.setButtonDrawable(R.drawable.check);
					((RadioButton) (getActivity().findViewById(R.id.privacy_radiobutton)))
							.setButtonDrawable(R.drawable.check);
					break;
				case R.id.privacy_radiobutton:
					mGender = "2";
					((RadioButton) (getActivity().findViewById(R.id.privacy_radiobutton)))
							.setButtonDrawable(R.drawable.checked);
					((RadioButton) (getActivity().findViewById(R.id.female_radiobutton)))
							.setButtonDrawable(R.drawable.check);
					((RadioButton) (getActivity().findViewById(R.id.male_radiobutton)))
							.setButtonDrawable(R.drawable.check);
					break;
				default:
					break;
			}
		}
	}
}
