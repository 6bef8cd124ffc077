/*
 * Runs the sign-in screen with three ways in: email and password through
 * UserBusinessUtil.app_sign, Facebook through the LoginButton, and Google+ through a PlusClient.
 * The social paths register the account on the server with a random password through signUp. A
 * Facebook user with no email first has their Facebook id checked with the server and may be asked
 * for an email, which registerFacebookUser then binds. Fields such as userNameString,
 * passwordString and userIdString carry profile data between these asynchronous callbacks. Every
 * successful path ends in saveUserInformation or updateUserInfoFromFB, which fill the
 * UserInformation singleton, broadcast the login, set RESULT_OK and finish the activity.
 */
package com.valvato.app.sammydress.account;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressRestClient;
import com.valvato.app.sammydress.db.Cart;
import com.valvato.app.sammydress.util.BroadcastUtils;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.SammydressUtil;
import com.valvato.app.sammydress.util.UserBusinessUtil;
import com.valvato.app.sammydress.view.CustomToast;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import eu.inmite.android.lib.dialogs.IDialogClickListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.ProgressDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The activity is itself the PlusClient connection listener and the simple-dialog listener; in
 * onPositiveButtonClicked, request code 0 carries a forgot-password email and request code 1
 * carries an email for Facebook registration.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener,ISimpleDialogListener,GooglePlayServicesClient.ConnectionCallbacks,GooglePlayServicesClient.OnConnectionFailedListener{
	
	/**
	 * Passed to startResolutionForResult in onConnectionFailed; onActivityResult reconnects the
	 * PlusClient when this code comes back with RESULT_OK.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	private UiLifecycleHelper uiHelper;
	public static final String TAG="LoginActivity";
	/**
	 * Always this activity, assigned in onCreate before any request is made.
	 */
	private Context context;
	private EditText mEmailEditText,mPasswordEditText;
	private CustomToast mToast;
	/**
	 * Read from the launching intent's extra, so it is null when the extra is absent; onDestroy
	 * compares it with "444".
	 */
	String request_code_coupon_code=null;//判断是否点击优惠卷按钮请求
	/**
	 * True for a manual login and false for the Facebook and Google+ paths; it is persisted
	 * through setIsSaveEmail and decides whether onCreate prefills the email field next time.
	 */
	private boolean isSaveEmail=true;
	/**
	 * Profile fields below are written by the Facebook and Google+ callbacks and read later by
	 * signUp, registerFacebookUser, getUserIdByEmail and the two save methods, so they must be set
	 * before those requests start.
	 */
	private String userFBIDString;
	private String userIdString;
	/**
	 * Holds only the most recently shown dialog; showProgressDialog replaces it and
	 * dismissProgressDialog closes only that one.
	 */
	private ProgressDialogFragment mProgressDialog;
	private String nickNameString,genderString,passwordString;
	private String userFirstName,userLastName;
	private String userNameString;
	private LoginButton loginButton;
	private PlusClient mPlusClient;
	private ConnectionResult mConnectionResult;

	
	/**
	 * Request code for RegisterActivity; it shares the value 0 with MSG_LOGGING_IN, but the two
	 * are used in separate places and never compared.
	 */
	static final int REQUEST_CODE_SIGN_UP=0;
	/**
	 * Message codes read by mHandler, showProgressDialog and dismissProgressDialog; in mHandler,
	 * codes 0, 3 and 6 show a dialog and 1, 2, 4, 5, 7 and 8 dismiss it.
	 */
	static final int MSG_LOGGING_IN=0;
	static final int MSG_LOGIN_IN_SUCCEED=1;
	static final int MSG_LOG_IN_FAILED=2;
	static final int MSG_FORGOT_PASSWORD = 3;
	static final int MSG_FORGOT_PASSWORD_SUCCEED=4;
	static final int MSG_FORGOT_PASSWORD_FAILED=5;
	static final int MSG_LOGIN_BY_FACEBOOK = 6;
	static final int MSG_LOGIN_BY_FACEBOOK_SUCCESS = 7;
	static final int MSG_LOGIN_BY_FACEBOOK_FAIL = 8;
	static final int MSG_LOGIN_BY_FACEBOOK_LOGING = 9;
	static final int MSG_GOOGLEPLUS_LOGIN = 10;
	/**
	 * onCreate adds "email" so that the Facebook login asks to read the user's email address.
	 */
	private List<String> permissions = new ArrayList<String>();
	/**
	 * Required by UiLifecycleHelper; every Facebook session change is forwarded to
	 * onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	
	/**
	 * Sets up the Facebook helper, the form, the Google+ client and the network-error receiver;
	 * the Google+ client is built only when Play Services report success.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The helper must be created and given onCreate first, because every later lifecycle
	    // method forwards to it.
	    uiHelper = new UiLifecycleHelper(this, callback);
	    uiHelper.onCreate(savedInstanceState);
	    this.context = this;
	    permissions.add("email");
		setContentView(R.layout.login_fragment);
		mToast=new CustomToast(context);
		mToast.show(getString(R.string.login_in_first),Toast.LENGTH_SHORT);
		// request_code_coupon_code stays null when the launching intent has no such extra.
		request_code_coupon_code=getIntent().getStringExtra("request_code_coupon_code");
		LogUtils.d(TAG, "request_code_coupon_code-->"+request_code_coupon_code);

		//for Facebook
		loginButton = (LoginButton) findViewById(R.id.login_by_facebook_button);

		// Read permissions must be in place before the user taps the button.
		loginButton.setReadPermissions(permissions);
		// Fires once Facebook returns the user's profile; a null user is ignored.
		loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
			@Override
			public void onUserInfoFetched(GraphUser user) {
				LogUtils.d(TAG, "###onUserInfoFetched");
				if (user != null) {
					// Shows the loading dialog through mHandler; it is closed by the register or
					// lookup request that follows.
					sendMessage(MSG_LOGIN_BY_FACEBOOK, null);
					nickNameString=user.getName();
					userFBIDString = user.getId();
					userFirstName = user.getFirstName();
					userLastName = user.getLastName();
	            	// String.valueOf turns a missing property into the text "null", so tmpString
	            	// is never null; with no gender property, "null" matches neither word and
	            	// gender becomes "2".
	            	String tmpString = String.valueOf(user.getProperty("gender"));
	            	// A missing email likewise becomes the text "null", which is why the check
	            	// below rejects both "" and "null".
	            	userNameString= String.valueOf(user.getProperty("email"));
	            	// Social logins do not store the email for prefilling the form.
	            	isSaveEmail=false;
	            	if(tmpString!=null)
	            	{
	            		//"gender"="Female";=0
	            		//"gender"="Male";=1
	            		//other=2
	            		if (tmpString.equalsIgnoreCase("Female")) {
	            			genderString="0";
	            		}else if (tmpString.equalsIgnoreCase("Male")) {
						    genderString="1";
	            		}else {
	            			genderString="2";
	            		}
	            	}
	            	// The Facebook user has no password here, so a random one is made and sent as
	            	// both password and repassword.
	            	passwordString=LogUtils.getRandomPwd();
	            	// If there is a usable email, the account is registered directly with source
	            	// type "1"; otherwise the server is asked whether this Facebook id is already
	            	// known.
	            	if (userNameString!=null&&!userNameString.equals("")&&!userNameString.equals("null")) {
	            		try {
	            			String source_type="1";//user source type:1 means facebook user;2 means googleplus user
							signUp(userNameString,passwordString,passwordString,nickNameString,genderString,source_type);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else
					{
						isFaceBookUserRegister();
					}
	            	
				}
			}
		});
		

		mEmailEditText=(EditText)findViewById(R.id.email_edittext);
        // The stored email and the save flag come from special prefs; the flag defaults to true
        // when it has never been stored.
        String userEmail = UserInformation.getInstance().getSpecialStringByPrefsKey(context,"special_prefs_email", "");
        isSaveEmail = UserInformation.getInstance().getSpecialBooleanByPrefsKey(context, "special_save_email", true);
        if (isSaveEmail) {
			mEmailEditText.setText(userEmail);
		}else {
			mEmailEditText.setText("");
		}
        mPasswordEditText=(EditText)findViewById(R.id.password_edittext);
        // With an email already filled in, focus moves straight to the password field.
        if (mEmailEditText.getText().toString().length()>0) {
			mPasswordEditText.requestFocus();
		}  
        TextView forgotPwdTextView=(TextView)findViewById(R.id.forgot_password_textview);
        forgotPwdTextView.setOnClickListener(this);
        TextView signUpTextView=(TextView)findViewById(R.id.sign_up_textview);
        signUpTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线 
		signUpTextView.getPaint().setAntiAlias(true);//抗锯齿
        signUpTextView.setOnClickListener(this);
        Button signButton=(Button)findViewById(R.id.sign_in_button);
        signButton.setOnClickListener(this);

        Button login_by_googleplus_button=(Button)findViewById(R.id.login_by_googleplus_button);
        // Html.fromHtml renders the bold tag and turns each &#160; into a non-breaking space.
        String google_btn_text="Sign in with <b>Google+&#160;&#160;&#160;</b>";
        login_by_googleplus_button.setText(Html.fromHtml(google_btn_text));
        login_by_googleplus_button.setOnClickListener(this);
        // Without Play Services the Google+ button is hidden, so mPlusClient stays null and
        // loginByGoogleplus cannot be reached.
        int status_code=GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        LogUtils.d(TAG, "googleplay service status_code--->"+status_code);
        if (status_code==ConnectionResult.SUCCESS) {
        	init_google_config();
		}else
		{
			login_by_googleplus_button.setVisibility(View.GONE);
		}
		// The receiver closes any open progress dialog on a network error broadcast; it must be
		// registered here because onDestroy always unregisters it.
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR");
		registerReceiver(mReceiver, filter);
		SammydressUtil.googleAnalytics(this,getString(R.string.screen_name_logo));
	}
	
	private void init_google_config()
	{
		// Only builds the client; connect is called when the Google+ button is tapped, and onStop
		// disconnects it.
		mPlusClient = new PlusClient.Builder(this, this, this)
		.setActions("http://schemas.google.com/AddActivity", "http://schemas.google.com/BuyActivity").build();
	}

	/**
	 * Facebook's UiLifecycleHelper is fed each lifecycle event so that it can keep the login
	 * session in step with this activity.
	 */
	@Override
	public void onResume() {
	    super.onResume();
	    uiHelper.onResume();
	}

	@Override
	public void onPause() {
	    super.onPause();
	    uiHelper.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// mPlusClient is null when Play Services were unavailable in onCreate.
		if (mPlusClient!=null) {
			mPlusClient.disconnect();
		}
	}
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
	    // Pairs with the registerReceiver call in onCreate.
	    unregisterReceiver(mReceiver);
	    try{
	    	boolean isLogin = UserInformation.getInstance().isLogin(context);
	    	// Calling equals on the literal keeps this check working when the extra was never
	    	// given and the field is null.
	    	if (isLogin&&"444".equals(request_code_coupon_code)) {
				//用户已经登录,隐藏优惠券码输入布局
				BroadcastUtils.getInstance().sendHideCouponLayoutBroadcast(context);
			}
	    }catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    uiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	public void finish() {
		super.finish();
		// The slide-down animation runs on every finish, including the ones at the end of each
		// successful login.
		overridePendingTransition(R.anim.slide_down_enter, R.anim.slide_down_exit);
	}
	
	/**
	 * Asks the server, with chk_fb_sign, whether the current Facebook id has an account. Status
	 * "0" opens InputEmailDialogFragment, whose positive button reaches registerFacebookUser
	 * through request code 1. Status "1" fetches the profile by the returned user_id and saves it,
	 * which finishes the activity. The loading dialog is closed on every reply.
	 */
	public void isFaceBookUserRegister() {
		try {
			String url="user.php";
			RequestParams params=new RequestParams();
			params.put("app", "1");
			params.put("m_action", "chk_fb_sign");
			JSONObject paramJsonObject=new JSONObject();
			// On a new JSONObject, accumulate stores the value like put, because the key does not
			// exist yet.
			paramJsonObject.accumulate("fbuid", userFBIDString);
			params.put("m_param", paramJsonObject.toString());
			SammydressRestClient.post(context,url, params, new TextHttpResponseHandler() {				
				@Override
				public void onSuccess(int statusCode, Header[] headers,String responseString) {
					try {
						JSONObject jsonObj=new JSONObject(responseString);
						if (jsonObj!=null&&jsonObj.has("status")) {
							String status = jsonObj.getString("status");
							if (status.equals("0")) {
								//新用户注册
								InputEmailDialogFragment.show(LoginActivity.this);
							}else if (status.equals("1")) {
								//用户登录
								if (jsonObj.has("user_id")) {
									userIdString=jsonObj.getString("user_id");
									UserBusinessUtil.getInstance().get_users_info_by_userId(LoginActivity.this.context,userIdString,new MyUserInfoCallback() {										
										@Override
										public void onGetMyUserInfoSucceed(String result) {
											try {
												JSONObject newJsonObject=(new JSONObject(result)).getJSONObject("returnInfo");
												saveUserInformation(newJsonObject);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										
										@Override
										public void onGetMyUserInfoFailed(String result) {
										}
									});
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Placed after the try block so that the dialog shown when the Facebook
					// profile arrived is closed whatever the reply held, including unparsable
					// text.
					dismissProgressDialog(MSG_LOGGING_IN);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					dismissProgressDialog(MSG_LOGGING_IN);
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Registers a social-login user with app_register, sending the same random password as
	 * password and repassword. returnCode "2" means the email is already registered, so the id is
	 * looked up by email; returnCode "1" means the account was created, and the profile already
	 * held in fields is saved directly. Nothing is sent when the device is offline.
	 */
	private void signUp(String email,String password,String repassword,String nickName,String gender,String source_type) throws Exception
	{
		if (HttpUtils.isConnected(this)) {			
			String url="user.php";
			RequestParams params=new RequestParams();
			params.put("app", "1");
			params.put("m_action", "app_register");
			JSONObject paramJsonObject=new JSONObject();
			paramJsonObject.accumulate("email", email);
			paramJsonObject.accumulate("password", password);
			paramJsonObject.accumulate("repassword", repassword);
			paramJsonObject.accumulate("nickName", nickName);
			paramJsonObject.accumulate("gender", gender);
			paramJsonObject.accumulate("source_type", source_type);
			params.put("m_param", paramJsonObject.toString());
			SammydressRestClient.post(context,url, params, new TextHttpResponseHandler() {				
				@Override
				public void onSuccess(int statusCode, Header[] headers,String responseString) {
					LogUtils.d(TAG, "app_register succeed,result:"+responseString);
					try {
						JSONObject jsonObj=new JSONObject(responseString);
						LogUtils.d(TAG, "jsonObj:"+jsonObj);
						if (jsonObj!=null&&jsonObj.has("returnCode")) {
							if ("2".equals(jsonObj.getString("returnCode"))) {
								//已经注册过
								if (jsonObj.has("returnInfo")) {
									// Uses the field userNameString rather than the email
									// argument; both callers set that field to the same email
									// before calling signUp.
									getUserIdByEmail(userNameString);
								}
							}else if ("1".equals(jsonObj.getString("returnCode"))) {
								//注册成功
								JSONObject newJsonObject=jsonObj.getJSONObject("returnInfo");
								if (newJsonObject.has("user_id")) {
									userIdString=newJsonObject.getString("user_id");
								}else
								{
									// userIdString is left empty when the reply has no user_id,
									// and updateUserInfoFromFB still saves it.
									userIdString="";
								}
								// updateUserInfoFromFB saves, broadcasts and finishes the
								// activity, so the dismiss that follows only closes the dialog on
								// the way out.
								updateUserInfoFromFB();
								dismissProgressDialog(MSG_LOGIN_BY_FACEBOOK_SUCCESS);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtils.d(TAG, "jsonObj:error");
						// Any parse or save error here ends the attempt with the failure code.
						dismissProgressDialog(MSG_LOGIN_BY_FACEBOOK_FAIL);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					dismissProgressDialog(MSG_LOGIN_BY_FACEBOOK_FAIL);
					mToast.show(context.getResources().getString(R.string.request_timeout_str),Toast.LENGTH_SHORT);
				}
			});
		}
	}

	/**
	 * Binds an email typed by the user to the Facebook id with fb_save_email. Status "1" continues
	 * by looking up the user id for that email. Status "0" means the email is taken; the toast is
	 * shown and the Facebook session is cleared, so the next tap on the button starts a new login.
	 */
	private void registerFacebookUser(String fbId,String userName,String firstname,String lastname) throws Exception {
		if (HttpUtils.isConnected(this)) {
			// The input dialog is dismissed by this point, so the loading dialog is shown again
			// for the request.
			sendMessage(MSG_LOGIN_BY_FACEBOOK, null);
			String url="user.php";
			RequestParams params=new RequestParams();
			params.put("app", "1");
			params.put("m_action", "fb_save_email");
			JSONObject paramJsonObject=new JSONObject();
			paramJsonObject.accumulate("fbuid", fbId);
			paramJsonObject.accumulate("email", userName);
			paramJsonObject.accumulate("firstname", firstname);
			paramJsonObject.accumulate("lastname", lastname);
			params.put("m_param", paramJsonObject.toString());
			SammydressRestClient.post(context,url, params, new TextHttpResponseHandler() {				
				@Override
				public void onSuccess(int statusCode, Header[] headers,String responseString) {
					try {
						JSONObject jsonObj=new JSONObject(responseString);
						if (jsonObj!=null&&jsonObj.has("status")) {
							String returnCode = jsonObj.getString("status");
							if ("1".equals(returnCode)) 
							{
								//继续登录
								getUserIdByEmail(userName);
							}else if ("0".equals(returnCode)) 
							{
								//邮箱已经被占用
								mToast.show(getResources().getString(R.string.email_in_use), Toast.LENGTH_LONG);
								//清除已经存储的验证
								if (Session.getActiveSession() != null) {
									Session.getActiveSession().closeAndClearTokenInformation();					
								}
								// Closing the session and also unsetting the active one keeps a
								// cached token from being reused automatically.
								Session.setActiveSession(null);
								dismissProgressDialog(MSG_LOGIN_BY_FACEBOOK_SUCCESS);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						//清除已经存储的验证
						if (Session.getActiveSession() != null) {
							Session.getActiveSession().closeAndClearTokenInformation();					
						}
						Session.setActiveSession(null);
						dismissProgressDialog(MSG_LOGIN_BY_FACEBOOK_FAIL);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					//清除已经存储的验证
					if (Session.getActiveSession() != null) {
						Session.getActiveSession().closeAndClearTokenInformation();					
					}
					Session.setActiveSession(null);
					dismissProgressDialog(MSG_LOGIN_BY_FACEBOOK_FAIL);
					mToast.show(context.getResources().getString(R.string.request_timeout_str),Toast.LENGTH_SHORT);
				}
			});
		}
	}

	
	/**
	*
	*Description: 根据登录的email信息获取user_id
	*@param email
	*@throws Exception
	*/
	private void getUserIdByEmail(String email)throws Exception {
		// check_users_by_email returns the user id in returnInfo. That id is then used to fetch
		// the full profile, which saveUserInformation stores before finishing. The dialog is
		// dismissed only when one of the requests fails.
		LogUtils.d(TAG, "entering getUserIdByEmail");
		String url="user.php";
		RequestParams params=new RequestParams();
		params.put("app", "1");
		params.put("m_action", "check_users_by_email");
		JSONObject paramJsonObject=new JSONObject();
		paramJsonObject.accumulate("email", email);
		params.put("m_param", paramJsonObject.toString());
		SammydressRestClient.post(context,url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString) {
				LogUtils.d(TAG, "check_users_by_email succeed,result-->"+responseString);
				try {
					JSONObject check_users_by_email_jsonobject=new JSONObject(responseString);
					if (check_users_by_email_jsonobject!=null&&check_users_by_email_jsonobject.has("returnInfo")) {
						// returnInfo is read as a plain string and kept in userIdString, which
						// saveUserInformation uses if the profile lacks user_id.
						userIdString=check_users_by_email_jsonobject.getString("returnInfo");
						UserBusinessUtil.getInstance().get_users_info_by_userId(LoginActivity.this.context,userIdString,new MyUserInfoCallback() {										
							@Override
							public void onGetMyUserInfoSucceed(String result) {
								try {
									JSONObject newJsonObject=(new JSONObject(result)).getJSONObject("returnInfo");
									saveUserInformation(newJsonObject);									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onGetMyUserInfoFailed(String result) {
								dismissProgressDialog(MSG_LOGIN_BY_FACEBOOK_SUCCESS);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				dismissProgressDialog(MSG_LOGIN_BY_FACEBOOK_SUCCESS);
			}
		});
	}

	/**
	 * Removes queued messages with the same code before posting. The new message has only been
	 * obtained and is not queued yet, so it is not removed; repeated calls therefore leave a
	 * single pending message.
	 */
	private void sendMessage(int what,Object obj)
	{
		Message msg=mHandler.obtainMessage(what);
		msg.obj=obj;
		mHandler.removeMessages(what);
		mHandler.sendMessage(msg);
	}

	
	
	

	@Override
	public void onClick(View v) {
		int viewId=v.getId();
		switch (viewId) {
		case R.id.forgot_password_textview:
			ResetPwdDialogFragment.show(this);
			break;	
		case R.id.sign_in_button:
			// Both values are trimmed, so a password of only spaces counts as empty in validate.
			userNameString=mEmailEditText.getText().toString().trim();
			passwordString=mPasswordEditText.getText().toString().trim();
			login(userNameString,passwordString);			
			break;
		case R.id.sign_up_textview:
			Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
			// With CLEAR_TOP, an existing RegisterActivity above this one in the task is reused
			// rather than stacked again.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// On RESULT_OK, onActivityResult receives the new email and password and logs in with
			// them at once.
			startActivityForResult(intent, REQUEST_CODE_SIGN_UP);
			overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_out);
			break;
		case R.id.login_by_googleplus_button:
			loginByGoogleplus();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows a cancelable dialog and starts the connection; the outcome arrives in onConnected or
	 * onConnectionFailed, and each of them closes the dialog.
	 */
	private void loginByGoogleplus()
	{
		LogUtils.d(TAG, "loginByGoogleplus(),mPlusClient isConnected-->"+mPlusClient.isConnected());
		showProgressDialog(MSG_GOOGLEPLUS_LOGIN, true);
		mPlusClient.connect();
	}

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		
	}

	/**
	 * Requests a password reset email when the device is online. On success a dialog shows the
	 * address that was used; on failure the toast shows the server's "msg" field.
	 */
	protected void forgot_password(String userName) {
		if (HttpUtils.isConnected(context)) {
			try {
				showProgressDialog(MSG_FORGOT_PASSWORD, false);
				UserBusinessUtil.getInstance().reset_password(context, userName, new ResetPwdCallback() {					
					@Override
					public void onResetPwdSucceed(String result) {
						dismissProgressDialog(MSG_FORGOT_PASSWORD_SUCCEED);
	        			SimpleDialogFragment.createBuilder(context, LoginActivity.this.getFragmentManager(), null)
						.setTitle(LoginActivity.this.getString(R.string.check_your_email))   
						.setMessage(String.format(LoginActivity.this.getString(R.string.sent_pwd_succeed), userName))   
						.setPositiveButtonText(LoginActivity.this.getString(R.string.btn_done_email))   
						.show(); 
					}
					
					@Override
					public void onResetPwdFailed(String result) {
						try {
							// The dismiss runs before parsing, so the dialog closes even when the
							// reply is not JSON or has no "msg" and no toast appears.
							dismissProgressDialog(MSG_FORGOT_PASSWORD_FAILED);
							String msg = (new JSONObject(result)).getString("msg");
							mToast.show(msg, Toast.LENGTH_LONG);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Hides the keyboard, validates, then calls app_sign. On success the returnInfo profile is
	 * saved. On failure a null result means a timeout; otherwise the toast shows the JSON
	 * returnInfo, or the raw text when that cannot be read.
	 */
	private void login(String userString,String passwordString)
	{
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEmailEditText.getWindowToken(),0);
		if (validate(userString,passwordString)) {			
			// A manual login stores the email so that the form can be prefilled next time.
			isSaveEmail=true;
			try {
				// The dialog is shown through mHandler because the sendMessage variant without an
				// object posts MSG_LOGGING_IN there.
				sendMessage(MSG_LOGGING_IN);
				UserBusinessUtil.getInstance().app_sign(context, userString, passwordString, new AppSignCallback() {					
					@Override
					public void onAppSignSucceed(String result) {
						// Closing the dialog before parsing means it goes away even if the profile
						// cannot be read.
						dismissProgressDialog(MSG_LOGIN_IN_SUCCEED);
						try {
							JSONObject newJsonObject=(new JSONObject(result)).getJSONObject("returnInfo");						
							saveUserInformation(newJsonObject);									
						} catch (Exception e) {
							e.printStackTrace();
						}
					}					
					@Override
					public void onAppSignFailed(String result) {
						dismissProgressDialog(MSG_LOG_IN_FAILED);
						if (result==null) {
							mToast.show(context.getResources().getString(R.string.request_timeout_str),Toast.LENGTH_SHORT);
						}else {
							// Starts as the raw reply, so plain-text errors are still shown when
							// JSON parsing fails.
							String reason=result;
							try{
								reason = (new JSONObject(result)).getString("returnInfo");
							}catch (Exception e) {
								e.printStackTrace();
							}
							mToast.show(reason, Toast.LENGTH_SHORT);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				dismissProgressDialog(MSG_LOG_IN_FAILED);
			}
		}	
	}
	
	/**
	 * Checks run in order and only the first failure shows a toast; for example, "abc" as the
	 * password fails the length check with the six-character message. An offline device returns
	 * false without a toast from this method.
	 */
	private boolean validate(String userName,String pwssword)
	{
		boolean flag=false;
		if ("".equals(userName)) {
			mToast.show("Email can not be empty.", Toast.LENGTH_SHORT);
			mEmailEditText.requestFocus();
		}else if ("".equals(pwssword)) {
			mToast.show("Password can not be empty.", Toast.LENGTH_SHORT);
			mPasswordEditText.requestFocus();
		}else if (pwssword.length()<6) {
			mToast.show("The password must be at least 6 characters long. Please try again.", Toast.LENGTH_SHORT);
		}else if (HttpUtils.isConnected(context)){
			flag= true;
		}	
		return flag;
	}
	
	/**
	 * Created when the activity is constructed on the main thread, so the dialog work in
	 * handleMessage runs on that thread; start codes show a dialog and end codes dismiss it.
	 */
	private Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGGING_IN:
			case MSG_FORGOT_PASSWORD:
			case MSG_LOGIN_BY_FACEBOOK:
				showProgressDialog(msg.what,false);
				break;
			case MSG_LOGIN_IN_SUCCEED:
			case MSG_LOG_IN_FAILED:
			case MSG_FORGOT_PASSWORD_SUCCEED:
			case MSG_FORGOT_PASSWORD_FAILED:
			case MSG_LOGIN_BY_FACEBOOK_SUCCESS:
			case MSG_LOGIN_BY_FACEBOOK_FAIL:
				dismissProgressDialog(msg.what);
				break;
			default:
				break;
			}
		}
	};
	
	
	private void sendMessage(int what)
	{
		Message msg=mHandler.obtainMessage(what);
		mHandler.removeMessages(what);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Picks the message text by code, with an empty message for any other code. The flag decides
	 * whether the user can cancel the dialog, and only the Google+ path passes true.
	 */
	private void showProgressDialog(int what, boolean b) {
		String val = "";
		
		switch (what) {
		case MSG_LOGGING_IN:
		case MSG_GOOGLEPLUS_LOGIN:
			val = getString(R.string.sammy_logging_in);
			break;
		case MSG_FORGOT_PASSWORD:
		case MSG_LOGIN_BY_FACEBOOK:
		case MSG_LOGIN_BY_FACEBOOK_LOGING:
			val = getString(R.string.loading);
			break;
		default:
			break;
		}
		
		// The reference is replaced, so a dialog still open from an earlier call can no longer be
		// dismissed through this field.
		mProgressDialog = (ProgressDialogFragment) ProgressDialogFragment
				.createBuilder(context, getFragmentManager())
				.setMessage(val).setCancelable(b).show();
		
	}
	
	/**
	 * Closes the current dialog whatever the code is, as every case in the switch only breaks.
	 * dismissAllowingStateLoss lets this work even when a callback arrives after the activity has
	 * saved its state.
	 */
	private void dismissProgressDialog(int what)
	{
		LogUtils.d(TAG, "dismissProgressDialog");
		// mProgressDialog is null until the first dialog is shown.
		if(mProgressDialog != null)
			mProgressDialog.dismissAllowingStateLoss();
		
		switch (what) {
		case MSG_LOGGING_IN:
		case MSG_GOOGLEPLUS_LOGIN:
			break;
		case MSG_LOGIN_IN_SUCCEED:	
		case MSG_LOG_IN_FAILED:
		case MSG_LOGIN_BY_FACEBOOK_SUCCESS:
			break;
		default:
			break;
		}
	}
	
	/**
	 * Used after a new social sign-up: it saves the locally held profile fields rather than a
	 * server profile, skipping any that are null. It then marks the user as logged in, persists
	 * the data, broadcasts the login and finishes with RESULT_OK.
	 */
	private void updateUserInfoFromFB() throws Exception{
		UserInformation information = UserInformation.getInstance();
		
		if(userIdString != null)
			information.setUser_id(userIdString);
		if(nickNameString != null)
			information.setFirstname(nickNameString);
		if(genderString != null)
			information.setSex(genderString);
		if (userNameString != null){
			information.setEmail(userNameString);
		}
		if (passwordString != null){
			information.setPassword(passwordString);
		}
		information.setIsSaveEmail(isSaveEmail);
		information.setLogin(true);
		information.saveUserInformation(this);
		BroadcastUtils.getInstance().sendLoginSuccedBroadcast(context);
		setResult(RESULT_OK);
		finish();
	}
	
	
	
	/**
	 * Copies each known key from the server's returnInfo into the UserInformation singleton, using
	 * "" for missing keys. Two keys differ: password falls back to passwordString and user_id to
	 * userIdString. It then persists the data, moves anonymous cart rows to this user, broadcasts,
	 * toasts and finishes. An exception skips everything after it, including finish.
	 */
	private void saveUserInformation(JSONObject obj)
	{
		LogUtils.d(TAG, "LoginActivity##saveUserInformation(JSONObject obj)");
		try {
			UserInformation information = UserInformation.getInstance();
			
			if(obj.has("visit_count"))
				information.setVisit_count(obj.getString("visit_count"));
			else information.setVisit_count("");
			
			if(obj.has("phone"))
				information.setPhone(obj.getString("phone"));
			else information.setPhone("");
			
			if(obj.has("sex"))
				information.setSex(obj.getString("sex"));
			else information.setSex("");
			
			if(obj.has("is_facebook"))
				information.setIs_facebook(obj.getString("is_facebook"));
			else information.setIs_facebook("");
			
			if(obj.has("com_rate"))
				information.setCom_rate(obj.getString("com_rate"));
			else information.setCom_rate("");
			
			if(obj.has("lastname"))
				information.setLastname(obj.getString("lastname"));
			else information.setLastname("");
			
			if(obj.has("last_time"))
				information.setLast_time(obj.getString("last_time"));
			else information.setLast_time("");
			
			if(obj.has("lang"))
				information.setLang(obj.getString("lang"));
			else information.setLang("");
			
			// For a manual login whose reply has no password key, the typed password is kept.
			if(obj.has("password"))
				information.setPassword(obj.getString("password"));
			else information.setPassword(passwordString);
			
			if(obj.has("dingyue_ip"))
				information.setDingyue_ip(obj.getString("dingyue_ip"));
			else information.setDingyue_ip("");
			
			if(obj.has("avaid_point"))
				information.setAvaid_point(obj.getString("avaid_point"));
			else information.setAvaid_point("");
			
			if(obj.has("paypal_account"))
				information.setPaypal_account(obj.getString("paypal_account"));
			else information.setPaypal_account("");
			
			if(obj.has("address_id"))
				information.setAddress_id(obj.getString("address_id"));
			else information.setAddress_id("");
			
			if(obj.has("is_sync_to_mailsys"))
				information.setIs_sync_to_mailsys(obj.getString("is_sync_to_mailsys"));
			else information.setIs_sync_to_mailsys("");
			
			if(obj.has("dingyue_time"))
				information.setDingyue_time(obj.getString("dingyue_time"));
			else information.setDingyue_time("");
			
			// For the Facebook lookup paths, userIdString already holds the id that was used to
			// fetch this profile.
			if(obj.has("user_id"))
				information.setUser_id(obj.getString("user_id"));
			else 	information.setUser_id(userIdString);
			
			if(obj.has("last_ip"))
				information.setLast_ip(obj.getString("last_ip"));
			else information.setLast_ip("");
			
			if(obj.has("dingyue_from"))
				information.setDingyue_from(obj.getString("dingyue_from"));
			else information.setDingyue_from("");
			
			if(obj.has("msn"))
				information.setMsn(obj.getString("msn"));
			else information.setMsn("");
			
			if(obj.has("status"))
				information.setStatus(obj.getString("status"));
			else information.setStatus("");
			
			if(obj.has("user_type"))
				information.setUser_type(obj.getString("user_type"));
			else information.setUser_type("");
			
			if(obj.has("wj_linkid"))
				information.setWj_linkid(obj.getString("wj_linkid"));
			else information.setWj_linkid("");
			
			if(obj.has("reg_time"))
				information.setReg_time(obj.getString("reg_time"));
			else information.setReg_time("");
			
			if(obj.has("is_dao"))
				information.setIs_dao(obj.getString("is_dao"));
			else information.setIs_dao("");
			
			if(obj.has("is_unsub"))
				information.setIs_unsub(obj.getString("is_unsub"));
			else information.setIs_unsub("");
			
			if(obj.has("firstname")) {
				String firstName = obj.getString("firstname");
				LogUtils.d(TAG, "before saved,firstName:"+firstName);
				information.setFirstname(firstName);
			}else information.setFirstname("");
			
			if(obj.has("avatar"))
				information.setAvatar(obj.getString("avatar"));
			else information.setAvatar("");
			
			if(obj.has("verify_code"))
				information.setVerify_code(obj.getString("verify_code"));
			else information.setVerify_code("");
			
			if(obj.has("last_login"))
				information.setLast_login(obj.getString("last_login"));
			else information.setLast_login("");
			
			if(obj.has("email"))
				information.setEmail(obj.getString("email"));
			else 
				information.setEmail("");
			
			if(obj.has("user_rank"))
				information.setUser_rank(obj.getString("user_rank"));
			else information.setUser_rank("");
			
			if(obj.has("is_validated"))
				information.setIs_validated(obj.getString("is_validated"));
			else information.setIs_validated("");
			
			if(obj.has("is_need_chknum"))
				information.setIs_need_chknum(obj.getString("is_need_chknum"));
			else information.setIs_need_chknum("");
			
			if(obj.has("is_dingyue_success"))
				information.setIs_dingyue_success(obj.getString("is_dingyue_success"));
			else information.setIs_dingyue_success("");
			
			if(obj.has("facebook_user_src"))
				information.setFacebook_user_src(obj.getString("facebook_user_src"));
			else information.setFacebook_user_src("");
			
			if(obj.has("send_mail"))
				information.setSend_mail(obj.getString("send_mail"));
			else information.setSend_mail("");
			
			if(obj.has("introduction"))
				information.setIntroduction(obj.getString("introduction"));
			else information.setIntroduction("");
			// These two flags are set after the loop of fields, so they are always written
			// whatever the reply contained.
			information.setIsSaveEmail(isSaveEmail);
			information.setLogin(true);
			information.saveUserInformation(this);
			//assign the cart items saved without a user to the logged-in user
			try{
				ContentValues values = new ContentValues();
				// The id is read back from prefs, so this must run after
				// saveUserInformation(this); every cart row whose user_id is "0" gets that id.
				values.put("user_id", UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", ""));
				context.getContentResolver().update(Cart.CONTENT_URI, values, "user_id=?", new String[]{ "0"});
			}catch(Exception e){
				e.printStackTrace();
			}
			BroadcastUtils.getInstance().sendLoginSuccedBroadcast(context);
			// Tells other screens to reload the favorites list for the newly signed-in user.
			BroadcastUtils.getInstance().sendGetMyFavoritesBroadcast(context);
			mToast.show("Login successful.", Toast.LENGTH_SHORT);
			setResult(RESULT_OK);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every touch delivered to this listener.
		return true;
	}
	
	

	/**
	 * Handles results for registration and for Google+ error resolution, then always passes the
	 * result on to the Facebook helper.
	 */
	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		LogUtils.d(TAG, "requestCode:"+requestCode+",resultCode:"+resultCode);
		switch (requestCode) {
		case REQUEST_CODE_SIGN_UP:
			// data is read without a null check, so this relies on RegisterActivity returning the
			// email and password extras with RESULT_OK.
			if (resultCode==RESULT_OK) {
				String email=data.getStringExtra("email");
				mEmailEditText.setText(email);
				String password=data.getStringExtra("password");
				mPasswordEditText.setText(password);			
				login(email, password);
			}
			break;
		case REQUEST_CODE_RESOLVE_ERR:
			if (resultCode == RESULT_OK) {
				// The resolution finished, so the stored failure is cleared and the connection is
				// tried again.
				mConnectionResult = null;
				mPlusClient.connect();
			}
			break;
		default:
			break;
		}

		// Runs for every request code, because the Facebook login result arrives with the SDK's
		// own codes that the switch does not handle.
		uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
	}
	
	/**
	 * Only logs the outcome of Facebook dialogs passed through the helper.
	 */
	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			LogUtils.d("HelloFacebook", String.format("Error: %s", error.toString()));
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			LogUtils.d("HelloFacebook", "Success!");
		}
	};


	/**
	 * params[0] holds the entered email and params[1] holds the dialog's EditText; both branches
	 * hide the keyboard before acting.
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode, Object[] params) {
		if(requestCode == 0) {//忘记密码，发送邮件的对话框事件
			String email = String.valueOf(params[0]);
			if(email != null && !"".equals(email)) {
				if(params[1] != null) {
					EditText m_forgot_password_edittext = (EditText) params[1];
					if (m_forgot_password_edittext != null) {
						InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(m_forgot_password_edittext.getWindowToken(),0);
					}
				}
				//邮箱校验
				boolean valid = (email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"));
				LogUtils.d(TAG, "email valid:"+valid);
				if(valid) {//校验邮箱
					forgot_password(email);
				}else {//邮箱地址填写有误，请重新输入
					SimpleDialogFragment.createBuilder(context, getFragmentManager(), new IDialogClickListener(){
						@Override
						public void onPositiveButtonClicked(int requestCode) {
						}
						@Override
						public void onNegativeButtonClicked(int requestCode) {
						}
					}).setMessage(R.string.error_email_format)
					.setPositiveButtonText(R.string.ok)
					.setNegativeButtonText(R.string.cancel)
					.setRequestCode(42).setTag("custom-tag")
					.show();
				}
			}else {//邮箱不能为空
				mToast.show(getString(R.string.email_can_not_be_empty), Toast.LENGTH_SHORT);
			}
		}else if(requestCode ==1) {
			String email = String.valueOf(params[0]);
			if(email != null && !"".equals(email)) {
				if(params[1] != null) {
					EditText input_email_edittext = (EditText)params[1];
					if(input_email_edittext != null) {
						InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(input_email_edittext.getWindowToken(),0);
					}
					// The email is read again from the EditText rather than from params[0].
					userNameString=input_email_edittext.getText().toString();			
					try {
						registerFacebookUser(userFBIDString,userNameString,userFirstName,userLastName);
					} catch (Exception e) {
						e.printStackTrace();
					}		
				}
			}else {//邮箱不能为空
				mToast.show(getString(R.string.email_can_not_be_empty), Toast.LENGTH_SHORT);
			}
		}

	}
	/**
	 * Cancelling the email input for Facebook (request code 1) stops that login: the dialog closes
	 * and the Facebook session is cleared so that a later tap starts afresh.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode, Object[] params) {
		if(requestCode == 0) {//none

		}else if(requestCode == 1) {
			//清除已经存储的验证
			dismissProgressDialog(MSG_LOGIN_BY_FACEBOOK_FAIL);
			if (Session.getActiveSession() != null) {
				Session.getActiveSession().closeAndClearTokenInformation();					
			}
			Session.setActiveSession(null);
		}
	}
	
	/**
	 * Fills both fields with fixed sample values.
	 */
	public void test(){
		mEmailEditText.setText("user001@mail.example");
		mPasswordEditText.setText("123456");
	}

	
	
	//for Google API	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
	    LogUtils.d(TAG, "onConnectionFailed,result:"+result);
	    // -1 matches no case; dismissProgressDialog closes the current dialog whatever the code
	    // is.
	    dismissProgressDialog(-1);
	    if (result.hasResolution()) {
	        try {
	            result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
	        } catch (IntentSender.SendIntentException e) {
	            mPlusClient.connect();
	        }
	    }
	    mConnectionResult = result;
	}

	/**
	 * On connection, the Google account name becomes the email, a random password is created and
	 * the account is registered with source type "2", leading to the same save paths as Facebook.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		LogUtils.d(TAG, "google onConnected");
		dismissProgressDialog(-1);
		Person person=mPlusClient.getCurrentPerson();
		LogUtils.d(TAG, "person:"+person);
		try {
			if (person!=null) {				
				isSaveEmail=false;
				userNameString=mPlusClient.getAccountName();
				int google_gender=person.getGender();
				// The Facebook branch stores "0" for Female and "1" for Male; here Google's code 0
				// becomes "1", code 1 becomes "0", and any other code becomes "2".
				if (google_gender==0) {
					genderString="1";
				}else if (google_gender==1) {
					genderString="0";
				}else {
					genderString="2";
				}
				passwordString=LogUtils.getRandomPwd();
				nickNameString = person.getDisplayName();
				LogUtils.d(TAG, "userNameString-->"+userNameString+",nickNameString-->"+nickNameString+",genderString-->"+genderString);
				String source_type="2";//user source type:1 means facebook user;2 means googleplus user
				signUp(userNameString,passwordString,passwordString,nickNameString,genderString,source_type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDisconnected() {
		LogUtils.d(TAG, "google disconnected");
	}
	
	BroadcastReceiver mReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the network-error action was added to the filter, so this match closes the
			// dialog of whichever request is in progress.
			if (intent.getAction().equals("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR")) {
				dismissProgressDialog(-1);
			}
		}
	};

}
