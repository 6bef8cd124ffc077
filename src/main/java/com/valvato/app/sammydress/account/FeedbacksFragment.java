/*
 * Feedback form screen. The user picks a type from a list dialog, writes a message, checks an
 * email prefilled from preferences, and submits. submitFeedbacks collects the fields plus the
 * stored first name and sex. When the message is non-empty and the device is online, it posts
 * MSG_DOING_APP_USERS_FEEDBACK to mHandler to show a blocking progress dialog. It then calls
 * UserBusinessUtil.app_users_feedback with a FeedbacksCallback. The dialog is closed through
 * dismissProgressDialog by either callback, by a network-error broadcast, or by an exception. A
 * type chosen in the dialog comes back through onFeedbackListItemSelected.
 */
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
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.UserBusinessUtil;
import com.valvato.app.sammydress.view.CustomToast;

import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

public class FeedbacksFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,IFeedbackDialogListener{
	public static final String TAG = "FeedbacksFragment";
	Context context;
	CustomToast mToast;
	
	EditText mFeedbacksContentEditText;
	Button selectButton;
	EditText mEmailEditText;
	Button mSubmitButton;
	/**
	 * The selected feedback type. setupControlers sets it to the first entry of feedbacks_titles,
	 * so a submit without choosing still sends a type.
	 */
	String mFeedbacksType = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.feedbacks_fragment, null, false);
		setupControlers(view);
		
		//注册广播
		IntentFilter filter = new IntentFilter();
		// The receiver is registered in onCreateView and unregistered in onDetach. Its only job is
		// to close the progress dialog when a network-error broadcast arrives.
		filter.addAction("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR");
		getActivity().registerReceiver(mReceiver, filter);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Hides the keyboard when the screen stops, so it does not stay up over the next screen.
		hideInputMethod();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		getActivity().unregisterReceiver(mReceiver);
	}
	
	private void setupControlers(View view) {
		context = getActivity();
		mToast = new CustomToast(context);
		
		view.findViewById(R.id.topbar_left_layout).setOnClickListener(this);
		view.findViewById(R.id.topbar_left_imageview).setOnClickListener(this);
		TextView topbar_module_name_textview = (TextView)view.findViewById(R.id.topbar_module_name_textview);
		
		topbar_module_name_textview.setText("Feedback");
		LinearLayout topbar_right_layout = (LinearLayout)view.findViewById(R.id.topbar_right_layout);
		topbar_right_layout.setVisibility(View.INVISIBLE);	
		
		mFeedbacksContentEditText = (EditText) view.findViewById(R.id.feedbacks_content_edittext);
		selectButton = (Button) view.findViewById(R.id.feedback_button);
		selectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String[] tips = getResources().getStringArray(R.array.feedbacks_titles);
				String title = getResources().getString(R.string.prompt_feedbacks_title);
				// Passes this fragment, which implements IFeedbackDialogListener, as the receiver
				// of the chosen type.
				FeedbackDialogFragment.show(getActivity(), title, tips, FeedbacksFragment.this);			
			}
		});
		// The feedbacks_titles array needs at least one entry, because index 0 is read as the
		// default type.
		mFeedbacksType = getResources().getStringArray(R.array.feedbacks_titles)[0];
		selectButton.setText(mFeedbacksType);
		
		mEmailEditText = (EditText)view.findViewById(R.id.feedbacks_email_edittext);
		// Prefills the email stored under "prefs_email", or an empty string when none is stored.
		mEmailEditText.setText(UserInformation.getInstance().getStringByPrefsKey(context, "prefs_email", ""));
		
		mSubmitButton = (Button)view.findViewById(R.id.feedbacks_submit_button);
		mSubmitButton.setOnClickListener(this);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR")) {
				dismissProgressDialog(-1);
			}			
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.topbar_left_layout:
		case R.id.topbar_left_imageview:
			getFragmentManager().popBackStack();
			break;
		case R.id.feedbacks_submit_button:
			submitFeedbacks();
			break;
		}
	}
	
	private void submitFeedbacks() {
		String type = mFeedbacksType;
		String email = "";
		String message = "";
		String nick = "";
		String sex = "";
		// This screen always sends an empty product id.
		String product_id = "";
		
		email = mEmailEditText.getText().toString().trim();
		message = mFeedbacksContentEditText.getText().toString().trim();
		nick = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_firstname", "");
		sex = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_sex", "");
		
		// The message is trimmed first, so input of only spaces counts as empty. Only the message
		// is required; the email may be blank.
		if ("".equals(message)) {
			mToast.show("Please enter your contents.",Toast.LENGTH_SHORT);
		}else if (HttpUtils.isConnected(context)) {
			try {
				// The show request goes through the handler, so the dialog appears on a later pass
				// of the message loop, after this call has queued its request.
				sendMessage(MSG_DOING_APP_USERS_FEEDBACK);
				UserBusinessUtil.getInstance().app_users_feedback(context, email, type, message, nick, sex, product_id, new FeedbacksCallback() {
					
					@Override
					public void onSubmitFeedbacksSucceed(String result) {
						dismissProgressDialog(MSG_DOING_APP_USERS_FEEDBACK_SUCCEED);
						
						try {
							// "1" shows a thank-you and leaves the screen, and "0" shows a
							// failure. Any other value only closes the dialog.
							if ("1".equals(result)) {
								mToast.show("Submit success.thank you!", Toast.LENGTH_LONG);
								getFragmentManager().popBackStack();
							}
							else if("0".equals(result)) {
								mToast.show("Submit failed.", Toast.LENGTH_LONG);
							}	
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onSubmitFeedbacksFailed(String error) {
						dismissProgressDialog(MSG_DOING_APP_USERS_FEEDBACK_FAILED);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				dismissProgressDialog(MSG_DOING_APP_USERS_FEEDBACK_FAILED);
			}
			
		}
	}
	
	ProgressDialogFragment mProgressDialog;
	public static final int MSG_DOING_APP_USERS_FEEDBACK = 0;
	public static final int MSG_DOING_APP_USERS_FEEDBACK_SUCCEED = 1;
	public static final int MSG_DOING_APP_USERS_FEEDBACK_FAILED = 2;
	private void showProgressDialog(int which) {
		// The dialog is not cancelable, so only dismissProgressDialog can close it while a
		// submission is running.
		mProgressDialog = (ProgressDialogFragment) ProgressDialogFragment.createBuilder(context, getFragmentManager()).setMessage(R.string.loading).setCancelable(false).show();
	}
	
	private void dismissProgressDialog(int which) {
		// Removing a still-queued show message covers a reply that arrives before the handler has
		// run. Without this, the dialog would open after the reply and never close.
		mHandler.removeMessages(MSG_DOING_APP_USERS_FEEDBACK);
		if (mProgressDialog!=null) {
			mProgressDialog.dismissAllowingStateLoss();
		}
	}
	
	/**
	 * Built with no Looper argument, this handler runs on the thread that created the fragment.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(final android.os.Message msg) {
			switch (msg.what) {
			case MSG_DOING_APP_USERS_FEEDBACK:
				showProgressDialog(msg.what);
				break;
			case MSG_DOING_APP_USERS_FEEDBACK_SUCCEED:
				dismissProgressDialog(msg.what);
				break;
			case MSG_DOING_APP_USERS_FEEDBACK_FAILED:
				dismissProgressDialog(msg.what);
				break;
			}
		};
	};
	
	private void sendMessage(int what) {
		Message msg = mHandler.obtainMessage(what);
		// Any pending message with the same code is dropped first, so repeated taps queue at most
		// one show.
		mHandler.removeMessages(what);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onFeedbackListItemSelected(String tipName) {
		mFeedbacksType = tipName;
		// The button label always mirrors the type that will be sent.
		selectButton.setText(mFeedbacksType);
	}
	
	private void hideInputMethod() {
		if (mFeedbacksContentEditText!=null) {
			// Each edit text is handled separately. The call hides the keyboard for that field's
			// window, whichever field holds focus.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mFeedbacksContentEditText.getWindowToken(), 0);
		}
		
		if (mEmailEditText!=null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEmailEditText.getWindowToken(), 0);
		}
	}
	
}
