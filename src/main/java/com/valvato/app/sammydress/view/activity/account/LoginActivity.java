/*
 * Runs the login screen: email and password sign-in against the server, plus Google and Facebook
 * sign-in, which are turned into a server registration or account lookup. onCreate loads saved
 * preferences, builds the views and callbacks, fetches an image verification code and prepares the
 * Google client. Every successful path ends in saveUserInfo, which writes the profile to
 * PrefsManager, moves guest cart rows to the user, broadcasts the login and finishes with
 * RESULT_OK. Shared fields such as email, password, gender, facebookId, userId and the
 * verifyId/verifyCode pair carry state between asynchronous callbacks, so each path sets them
 * before its network call. Answers from the password-reset and Facebook-email dialogs arrive
 * through onSuccess.
 */
package com.valvato.app.sammydress.view.activity.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressApplication;
import com.valvato.app.sammydress.db.CartUri;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.mode.SignPointBean;
import com.valvato.app.sammydress.object.ActionCallback;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.app.sammydress.utils.AppBroadcastSender;
import com.valvato.app.sammydress.utils.AvosCloudUtil;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.UserBusinessUtil;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.app.sammydress.view.dialog.FBInputEmailDialogFragment;
import com.valvato.app.sammydress.view.dialog.InputDialogFragment;
import com.valvato.library.model.http.HandlerHttpCallback;
import com.valvato.library.util.DensityUtils;
import com.valvato.library.util.NetworkChecker;
import com.valvato.library.util.RandomUtil;
import com.valvato.library.util.log.Logger;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
                                                           ActionCallback, GoogleApiClient.OnConnectionFailedListener {
  private String             logTag          = LoginActivity.class.getSimpleName();

  /**
   * Credentials of the attempt in progress. They are set from the input fields, from a Google or
   * Facebook profile, or from the email dialog, and are read later by callbacks; saveUserInfo
   * stores password when the server response does not supply one.
   */
  private String             email;
  private String             password;
  /**
   * Email loaded from preferences in initData; initViews puts it in the email field only when
   * rememberEmail is true.
   */
  private String             savedEmail;
  /**
   * Starts from the stored preference, defaulting to true. login sets it to true, while the Google
   * and Facebook paths set it to false. saveUserInfo writes the final value back to preferences.
   */
  private boolean            rememberEmail;

  private EditText           emailEditText;
  private EditText           passwordEditText;

  /**
   * Profile values from a social login; gender holds the server code "0", "1" or "2" by the time
   * registerUser sends it.
   */
  private String             nickName;
  private String             gender;
  
  /**
   * Server user id found by the Facebook, registration or email lookups. saveUserInfo reads it
   * from this field, not from the response, when called with isLoginApp true, so it must be set
   * before that call.
   */
  private String             userId;
  private String             firstName;
  private String             lastName;
  /**
   * Facebook id from the Graph response, used by checkFacebookUser and registerFacebookUser when
   * Facebook returns no email.
   */
  private String             facebookId;
  
  /**
   * True only when Play services report SUCCESS. When false, googleApiClient is never built and
   * the Google button only shows a toast.
   */
  private boolean googlePlayAvailable;
  // 谷歌登录类
  protected GoogleApiClient  googleApiClient;

  private Button             googlePlusButton;
  private LoginButton        facebookLoginButton;
  private TextView           signUpTextView, forgotPasswordTextView;
  private Button             signInButton;
  /**
   * Pixel sizes computed from dp in initData and applied to the social buttons in initViews.
   */
  private int                facebookPaddingTop, facebookPaddingBottom;
  private int                sidePaddingLeft, sidePaddingRight;
  private int                googleIconWidth, googleIconHeight;
  private int                facebookIconWidth, facebookIconHeight;
  private Drawable           googleIcon, facebookIcon;

  /**
   * Facebook callback manager; onActivityResult hands it every result so that the Facebook
   * button's registered callback fires.
   */
  private CallbackManager    callbackManager;

  /**
   * Verification-code widgets. Only the refresh image has a click listener, and the surrounding
   * layout starts hidden.
   */
  private EditText           accessCodeEditText;
  private ImageView          codeRefreshImageView, accessCodeImageView;
  private FrameLayout		   accessCodeLayout;
  /**
   * Image-code pair from refreshAccessCode, sent with sign-in and both registration calls.
   * verifyCode is emptied whenever a new code is requested, by the refresh tap or by login
   * returnCode 3.
   */
  private String             verifyId = "", verifyCode = "";
  /**
   * Flags and lifetime in seconds from the image-code response. A value of 1 in isOpenLogin or
   * isOpenRegister is passed as true to the sign-in or register call, and a positive expireCode
   * schedules the next refresh.
   */
  private int                isOpenLogin = 0, isOpenRegister = 0, expireCode = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.debug(logTag, "onCreate()");
    setContentView(R.layout.activity_login);

    // initData must run before initViews, because initViews applies the paddings, icons and
    // callbackManager that initData creates.
    initData();
    initViews();

    // This loading indicator is hidden by refreshAccessCode on every outcome: no network, success,
    // error or exception.
    showLoading();
    refreshAccessCode();
    initGoogleSignIn();
  }

  /**
   * 初始化google登录参数，判断机器上的google play服务是否可正常使用
   */
  private void initGoogleSignIn() {
    // Any status other than SUCCESS disables Google sign-in for the life of this activity.
    int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
    googlePlayAvailable = result == ConnectionResult.SUCCESS;
    if (googlePlayAvailable) {
      GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
          .requestIdToken(getString(R.string.default_web_client_id))
          .requestId()//获取google plus id
          .requestEmail()//获取google plus email
          .requestProfile()//获取google plus 个人资料
          .build();
      // enableAutoManage ties the client to this activity's lifecycle and reports connection
      // failures to onConnectionFailed on this object.
      googleApiClient = new GoogleApiClient.Builder(context)
          .enableAutoManage(this, this)
          .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
          .build();
    }
  }
  /**
   * google 登录逻辑，弹出授权页面
   */
  protected final void getReferrerFromIntent() {
      // Runs when the Google button is tapped. Without a network it returns before any loading is
      // shown. The sign-in intent reports back to onActivityResult under request code 274, where
      // the loading shown here is hidden or handed on to the registration callbacks.
      if (!NetworkChecker.checkNetworkWithTip(true)) {
          return;
      }
      if (googlePlayAvailable) {
          // 登录的时候才显示
          showLoading();
          Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
          startActivityForResult(signInIntent, 274);
      } else {
          showToast(R.string.not_support_google_plus_login);
      }
  }

  /**
   * 处理google登录及注册页返回的结果
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	  // Handles results from the Google sign-in intent (274), from a Google connection resolution,
	  // which also uses 274, and from the register screen (273).
	  Logger.debug(logTag, "requestCode:"+requestCode+",resultCode:"+resultCode);
      super.onActivityResult(requestCode, resultCode, intent);
      // Every result goes to the Facebook callback manager first, because the Facebook button
      // starts its own activity and reports back only through that manager. The switch then
      // handles only the codes this class uses.
      callbackManager.onActivityResult(requestCode, resultCode, intent);
      switch (requestCode) {
          case 274:// google登录结果回调
              Logger.info("处理google登录返回结果");
              GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
              // A null result means there is nothing to register, so the loading started in
              // getReferrerFromIntent is hidden here.
              if (null == signInResult) {
                  hideLoading();
                  break;
              }
              Logger.info("处理google登录返回结果>>>GoogleSignInAccount>>>isSuccess:"+signInResult.isSuccess());
              Logger.info("处理google登录返回结果>>>GoogleSignInAccount>>>statusMessage:"+signInResult.getStatus().getStatusMessage());
              Logger.info("处理google登录返回结果>>>GoogleSignInAccount>>>status:"+signInResult.getStatus().toString());
              
              if (null != signInResult && signInResult.isSuccess()) {
            	  GoogleSignInAccount account = signInResult.getSignInAccount();
                  Logger.info("处理google登录返回结果>>>GoogleSignInAccount>>>idToken:"+(account.getIdToken() != null));
                  // 不保存账号到本地
                  rememberEmail = false;
                  this.email = account.getEmail();
                  this.gender ="2";
                  this.password = RandomUtil.randomString();
                  this.nickName = account.getDisplayName();

                  Logger.debug(logTag,"userNameString-->" + email + ",nickNameString-->"
                          + nickName + ",genderString-->" + gender);
                  //clear_account(准备退出google账号)
                  Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                          new ResultCallback() {
                              @Override
                              public void onResult(Result result) {
                        	      Status status = (Status)result;
                                  handleSignOutResult(status);
                              }
                              public void handleSignOutResult(Status status){
                                  Logger.info("处理google退出登录返回结果>>>status:"+status);
                              }
                          });
                  // 将获取得到的用户名和密码注册到sammy
                  try {
                      showLoading();
                      // registerUser covers both outcomes. A new account is saved directly, and an
                      // existing email (returnCode 2) is resolved by looking the user up by email,
                      // so a Google user always ends up logged in through saveUserInfo.
                      registerUser(email, password, password, nickName, gender,
                              "2");// userType（1Facebook、2Google）
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              } 
              break;
          case 273:// 注册页返回邮箱和密码
              // Only RESULT_OK carries the extras. The returned email and password are shown in
              // the fields and used for an immediate login, which runs the usual validation.
              if (resultCode == Activity.RESULT_OK) {
                  String inputEmail = intent.getStringExtra("email");
                  emailEditText.setText(inputEmail);
                  String inputPassword = intent.getStringExtra("password");
                  passwordEditText.setText(inputPassword);
                  login(inputEmail, inputPassword);
              }
              break;
      }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Facebook app-event activation here is paired with deactivation in onPause.
    AppEventsLogger.activateApp(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    AppEventsLogger.deactivateApp(this);
  }

  @Override
  protected void onStop() {
	  super.onStop();
  }

  @Override
  protected void onDestroy() {
      super.onDestroy();
  }

  public void initData() {
    // Reads the remembered email and the remember flag, which defaults to true when it has never
    // been saved.
    savedEmail = PrefsManager.getInstance().getString(context, "special_prefs_email", "");
    rememberEmail = PrefsManager.getInstance().getBoolean(context, "special_save_email",
        true);
    // The callback manager must exist before initViews registers the Facebook callback and before
    // any onActivityResult call uses it.
    callbackManager = CallbackManager.Factory.create();
    facebookPaddingTop = facebookPaddingBottom = DensityUtils.dpToPx(8);
    sidePaddingLeft = DensityUtils.dpToPx(50);
    sidePaddingRight = DensityUtils.dpToPx(50);

    googleIconWidth = googleIconHeight = DensityUtils.dpToPx(30);
    facebookIconWidth = facebookIconHeight = DensityUtils.dpToPx(30);
    facebookIcon = ContextCompat.getDrawable(context, R.drawable.btn_facebook);
    // Bounds are set explicitly because setCompoundDrawables, unlike the intrinsic-bounds variant,
    // draws a drawable only at the bounds it already has.
    facebookIcon.setBounds(0, 0, facebookIconWidth, facebookIconHeight);
    googleIcon = ContextCompat.getDrawable(context, R.drawable.btn_google_plus);
    googleIcon.setBounds(0, 0, googleIconWidth, googleIconHeight);

    /* 谷歌统计 */
    AnalyticsHelper.getInstance().sendScreenView(context,
        getResources().getString(R.string.screen_name_login), null);
  }

  public void initViews() {
	  // Needs the values created in initData. Besides finding views, it registers the Facebook
	  // flow and fills the email field from preferences.
	  emailEditText = (EditText) findViewById(R.id.email_edittext);
	  passwordEditText = (EditText) findViewById(R.id.password_edittext);
	  forgotPasswordTextView = (TextView) findViewById(R.id.forgot_password_textview);
	  signUpTextView = (TextView) findViewById(R.id.sign_up_textview);
	  signInButton = (Button) findViewById(R.id.sign_in_button);
	  
	  googlePlusButton = (Button) findViewById(R.id.login_by_googleplus_button);
	  
	  facebookLoginButton = (LoginButton) findViewById(R.id.login_by_facebook_button);
	  // These read permissions decide which fields the Graph request below can return; email may
	  // still be missing if the user withholds it.
	  facebookLoginButton.setReadPermissions(Arrays.asList("email", "user_photos", "public_profile"));
	  
	  accessCodeEditText = (EditText) findViewById(R.id.input_access_code);
	  codeRefreshImageView = (ImageView) findViewById(R.id.code_refresh);
	  accessCodeImageView = (ImageView) findViewById(R.id.access_code_iv);
	  accessCodeLayout = (FrameLayout) findViewById(R.id.access_code_layout);
	  // The verification-code area starts hidden.
	  accessCodeLayout.setVisibility(View.GONE);

	  facebookLoginButton.setPadding(sidePaddingLeft, facebookPaddingTop, sidePaddingRight, facebookPaddingBottom);
	  facebookLoginButton.setCompoundDrawables(facebookIcon, null, null, null);

	  googlePlusButton.setPadding(sidePaddingLeft, 0, sidePaddingRight, 0);
	  googlePlusButton.setCompoundDrawables(googleIcon, null, null, null);

	  // Callback registration
	  facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
		@Override
		public void onSuccess(LoginResult loginResult) {
	        handleLoginResult(loginResult);
	    }
		public void handleLoginResult(LoginResult loginResult){
		    Logger.debug(logTag, "Facebook登录成功，并获取到新的AccessToken");
		    // Loading is shown only once Facebook reports success; cancel and error never showed
		    // it, so they do not hide it.
		    showLoading();
		
		    Bundle fbParameters = new Bundle();
		    // The requested fields match the optString keys read in the Graph callback.
		    fbParameters.putString("fields", "id,name,gender,email,picture,first_name,last_name");
		    GraphRequest request = GraphRequest.newMeRequest(
		            loginResult.getAccessToken(),
		            new GraphRequest.GraphJSONObjectCallback() {
		                @Override
		                public void onCompleted(JSONObject json, GraphResponse response) {
		                    // A Graph error ends the attempt with a toast; no server call is made.
		                    if (response.getError() != null) {
		                    	Logger.debug("Facebook Login Error");
		                    	hideLoading();
		                    	showToast(resources.getString(R.string.facebook_login_fail), Toast.LENGTH_SHORT);
		                    } else {
		                    	Logger.debug("Facebook Login Success,json-->" + json);
		                    	Logger.debug("Facebook Login Success,response-->" + response);
		                        try {
		                            // optString returns an empty string for a missing key and the
		                            // text "null" for a JSON null, which is why the email check
		                            // below tests both values.
		                            email = json.optString("email");
		                            facebookId = json.optString("id");
		                            nickName = json.optString("name");
		                            firstName = json.optString("first_name");
		                            lastName = json.optString("last_name");
		                            gender = json.optString("gender");
		
		                            // 不记住邮箱
		                            rememberEmail = false;
		                            // Maps the Facebook gender text to the server code. For
		                            // example, "Female" gives "0", "MALE" gives "1", and anything
		                            // else, including an empty value, gives "2".
		                            if (gender != null) {
		                                if (gender.equalsIgnoreCase("female")) {
		                                    gender = "0";
		                                } else if (gender.equalsIgnoreCase("male")) {
		                                    gender = "1";
		                                } else {
		                                    gender = "2";
		                                }
		                            }
		
		                            // The random password is sent as both password and
		                            // confirmation. The Facebook session is ended at once because
		                            // every value needed later is already in the fields.
		                            password = RandomUtil.randomString();
		                            logOutFacebook();
		                            // 检测用户是否注册使用过APP
		                            if (null == email || email.equals("") || email.equals("null")) {
		                                // 获取不到邮箱
		                            	Logger.debug(logTag, "此facebook账号获取不了邮箱，使用facebook返回的id查询服务器接口");
		                                // No usable email, so the server is asked by Facebook id
		                                // whether this account already exists.
		                                checkFacebookUser();
		                            }else{
		                            	try{
		                            		Logger.debug(logTag, "此facebook账号获取邮箱成功");
		                                    // userType "1" marks a Facebook registration; the
		                                    // sign-in button path never calls registerUser.
		                                    registerUser(email, password, password, nickName, gender, "1");
		                                }catch (Exception e) {
		                                    e.printStackTrace();
		                                }
		                            }
		
		                        } catch (Exception e) {
		                            e.printStackTrace();
		                        }
		                    }
		                }
		            });
		    request.setParameters(fbParameters);
		    request.executeAsync();
		}
		@Override
		public void onCancel() {
		    Logger.debug(logTag,"facebook onCancel");
		}
		@Override
		public void onError(FacebookException exception) {
		    Logger.debug(logTag,"facebook onError");
		    showToast(resources.getString(R.string.facebook_login_fail), Toast.LENGTH_SHORT);
		}
	  });
	  // The saved email appears only when remembering is on; otherwise the field is cleared.
	  if (rememberEmail) {
		  emailEditText.setText(savedEmail);
	  } else {
		  emailEditText.setText("");
	  }
	  // When the email is already filled in, focus moves to the password field.
	  if (emailEditText.getText().toString().length() > 0) {
		  passwordEditText.requestFocus();
	  }
	  // setFlags replaces every paint flag, including anti-aliasing, so anti-aliasing is switched
	  // back on after the underline is set.
	  forgotPasswordTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	  forgotPasswordTextView.getPaint().setAntiAlias(true);
	  signUpTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	  signUpTextView.getPaint().setAntiAlias(true);
	  
	  // The Facebook button handles its own clicks through the registered callback, so it is not
	  // given this listener.
	  codeRefreshImageView.setOnClickListener(this);
	  forgotPasswordTextView.setOnClickListener(this);
	  signUpTextView.setOnClickListener(this);
	  signInButton.setOnClickListener(this);
	  googlePlusButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
      switch (v.getId()) {
          case R.id.sign_up_textview:// 跳转到注册页面。
              // The register screen's result returns to onActivityResult under code 273 with the
              // new email and password.
              Intent registerIntent = new Intent(this, RegisterActivity.class);
              registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivityForResult(registerIntent, 273);
              break;

          case R.id.forgot_password_textview:// 跳转到忘记密码页面
              // The email typed into this dialog comes back through onSuccess with code 0.
              InputDialogFragment.newInstance(getString(R.string.input_email_title)).show(
                      getSupportFragmentManager(), "ResetPwd");
              break;

          case R.id.sign_in_button:// 登录
              // Both values are trimmed, so input made only of spaces counts as empty. They go
              // into the shared fields because saveUserInfo later stores password.
              email = emailEditText.getText().toString().trim();
              password = passwordEditText.getText().toString().trim();
              login(email, password);
              break;
          case R.id.login_by_googleplus_button:
              getReferrerFromIntent();
              break;
          case R.id.code_refresh:
        	  // The old code is cleared before the new one arrives.
        	  verifyCode = "";
        	  refreshAccessCode();
        	  break;
      }
  }
  
  /**
   * Fetches a new image-code descriptor: verifyId, the code itself, the login and register
   * switches and the expiry. It hides the loading on every outcome. While a switch is 1 and
   * expirecode is positive, each success schedules the next fetch 20 seconds before expiry, which
   * keeps the code current while the screen is open.
   */
  public void refreshAccessCode(){
	    try{
	    	if (!NetworkChecker.checkNetworkWithTip(true)) {
		    	hideLoading();
		        return;
		    }
		    UserBusinessUtil.getInstance().getImageCode(new HandlerHttpCallback<String>(){
		    	@Override
		    	public void onSuccess(String url, String params, int statusCode,
		    			String responseString) {
		            try{
		            	JSONObject jsonObj = new JSONObject(responseString);
		    			Logger.debug(logTag, "app_login jsonObj:" + jsonObj);
		    			if(jsonObj != null){
		    				verifyId = jsonObj.optString("verifyId");
		    				isOpenLogin = jsonObj.optInt("is_open_login");
		    				isOpenRegister = jsonObj.optInt("is_open_register");
		    				expireCode = jsonObj.optInt("expirecode");
		    				verifyCode = jsonObj.optString("imagecode");
		    			}
		            	
		    			// Worked example: expirecode 120 gives a delay of 120 * 1000 - 20000 =
		    			// 100000 ms, so the refresh runs 100 seconds later.
		    			if((isOpenLogin == 1 || isOpenRegister == 1) && expireCode > 0){
		    				handler.postDelayed(new Runnable() {
		    			          @Override
		    			          public void run() {
		    			        	  refreshAccessCode();
		    				      }
		    			    }, expireCode * 1000-20000);
		    			}
		            }catch (Exception e) {
		                e.printStackTrace();
		            }finally{
		            	hideLoading();
		            }
		    	}
			    @Override
			    public void onError(String url, String params, int statusCode,
			    		String responseString, String errorResponse) {
			    	hideLoading();
			    }
		    });
	    }catch (Exception e) {
	        e.printStackTrace();
	        hideLoading();
	    }
  }

  /**
   * 登陆成功后返回后检查facebook账号是否注册过app
   * */
  public void checkFacebookUser() {
      // Asks the server about facebookId. Status "0" means a new user, so a dialog asks for an
      // email; the answer returns through onSuccess code 1 and goes to registerFacebookUser.
      // Status "1" means an existing user, so the profile for user_id is fetched and saved with
      // isLoginApp true. Any other status, or a body that is not JSON, only hides the loading.
      try {
    	  Logger.debug(logTag, "根据fbuid查询用户是否曾注册使用过APP，如曾注册使用，则设置为登录状态(获取个人资料并保存相应信息),如未注册使用则输入邮箱并继续执行注册操作");
    	  UserBusinessUtil.getInstance().checkFacebookSign(facebookId, new HandlerHttpCallback<String>(){
	    		@Override
	    		public void onSuccess(String url, String params, int statusCode,
	    				String responseString) {
	    	        Logger.debug(logTag, "chk_fb_sign responseString:" + responseString);
	                try {
	                    // A logout failure is caught separately so that the response is still
	                    // parsed.
	                    LoginManager.getInstance().logOut();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	
	                try {
	                    JSONObject obj = new JSONObject(responseString);
	
	                    if (obj != null && obj.has("status")) {
	                        String status = obj.getString("status");
	
	                        // 新用户未曾注册使用
	                        if (status.equals("0")) {
		                    	Logger.debug(logTag, "根据fbuid查询用户为新用户未曾注册使用，则输入邮箱并继续执行注册操作");
		                    	Logger.debug(logTag, "Please Input the Email");
		                        FBInputEmailDialogFragment.newInstance(
		                                getString(R.string.fb_input_email_title)).show(
		                                getSupportFragmentManager(), "FBEmailFragment");
	                        } else if (status.equals("1")) {// 已注册用户
	                        	Logger.debug(logTag, "根据fbuid查询用户已曾注册使用，并设置为已登录状态(获取个人资料并保存相应信息)");
		                        // userId must be set before getUserInfo returns, because
		                        // saveUserInfo with isLoginApp true stores this field as the user
		                        // id.
		                        userId = obj.optString("user_id");
		                        UserBusinessUtil.getInstance().getUserInfo(context, userId, new PageCallback(){
		                            @Override
		                            public void loadUrl(String url) {
		                                try {
		                                    hideLoading();
		                                    JSONObject jsonObject = new JSONObject(url);
		                                    saveUserInfo(jsonObject, true);
		                                } catch (Exception e) {
		                                    e.printStackTrace();
		                                }
		                            }
			                    	@Override
			                        public void loadPage(int errorCode, String url) {
			                            hideLoading();
			                            showToast(resources.getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
			                        }
		                        });
	                        }
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	                // This runs after the branch, so for status "1" the loading is hidden while
	                // the profile request is still pending.
	                hideLoading();
	    		}
			    @Override
			    public void onError(String url, String params, int statusCode,
			    		String responseString, String errorResponse) {
			    	hideLoading();
			    }
		    });
      } catch (Exception e) {
          e.printStackTrace();
      }
  }

  /**
   * A failed validation returns before loading is shown. rememberEmail is forced to true so that
   * saveUserInfo stores the email preference for password logins. The verification pair is sent
   * with the isOpenLogin == 1 flag.
   */
  private void login(String emailString, String passwordString) {
	  Logger.debug(logTag, "Login--------->:");
      if (!validateLoginInput(emailString, passwordString)) {
          return;
      }
      rememberEmail = true;
      try {
    	  showLoading();
        	  UserBusinessUtil.getInstance().signIn(emailString, passwordString,
                      isOpenLogin == 1, verifyId, verifyCode,
                      new HandlerHttpCallback<String>(){
	            		@Override
	            		public void onSuccess(String url, String params, int statusCode,
	            				String responseString) {
	            	        try {
	            	        	Logger.debug(logTag, "app_sign onSuccess,responseString-->" + responseString);

	            	        	hideLoading();
	                            if (null != responseString) {
	                            	JSONObject obj = new JSONObject(responseString);
	                                // returnCode "3" shows the server message and fetches a fresh
	                                // code, "2" shows the message, and "1" saves the user. Any
	                                // other code, or a body without returnCode, ends with only the
	                                // loading hidden.
	                                if (obj.has("returnCode")) {
	                                    String returnCode = obj.optString("returnCode");
	                                    if ("3".equals(returnCode)) {// 提示信息并刷新验证码
	                                        verifyCode = "";
	                                        refreshAccessCode();
	                                        showLoginError(responseString);
	                                    } else if ("2".equals(returnCode)) {
	                                        showLoginError(responseString);
	                                    } else if ("1".equals(returnCode)) {// 登录成功
	                                        handleLoginResponse(responseString);
	                                    }
	                                }
	                            } else {
	                                // A null body is treated as a failed login and shown with this
	                                // fixed text.
	                                showLoginError("login failed,try it again.");
	                            }
	            	        } catch (Exception e) {
	            	        	showLoginError("login failed,try it again.");
                        } 
	            	    }
						@Override
						public void onError(String url, String params,
							int statusCode, String responseString,
							String errorResponse) {
			        	  	Logger.debug(logTag, "app_sign onFailure,responseString-->" + errorResponse);

			        	  	hideLoading();
			        	  	
			        	  	// null makes showLoginError show the timeout string instead of a
			        	  	// server message.
			        	  	showLoginError(null);
						}
	                });
      } catch (Exception e) {
    	  e.printStackTrace();
          hideLoading();
      }
  }

  /**
   * The full response goes to saveUserInfo with isLoginApp false, so the user id and the full
   * profile come from its returnInfo object.
   */
  public void handleLoginResponse(String responseString){
		try{
			JSONObject jsonObj = new JSONObject(responseString);
			saveUserInfo(jsonObj, false);
		}catch (Exception e) {
	        e.printStackTrace();
	    }
  }
  /**
   * null shows the timeout string. Otherwise the body's returnInfo text is shown; a body that is
   * not JSON shows "Unknown". For example, {"returnCode":"2","returnInfo":"Wrong password"} shows
   * "Wrong password".
   */
  public void showLoginError(String responseString){
	    if(null == responseString){
	    	showToast(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT );
	    }else{
	    	String infoStr = "Unknown";
	    	try{
				JSONObject jsonObj = new JSONObject(responseString);
				infoStr = jsonObj.optString("returnInfo");
		    }catch(Exception e){
            	e.printStackTrace();
            }
	    	showToast(infoStr, Toast.LENGTH_SHORT);
	    }
  }

  /**
   * 验证用户输入是否合法
   */
  private boolean validateLoginInput(String emailString, String passwordString) {
      // Checks run in order: email not empty, password not empty, password at least 6 characters,
      // then network. A 5-character password such as "abc12" stops at the length check. The first
      // two failures also move focus to the offending field.
      if ("".equals(emailString)) {
          showToast("Email can not be empty.", Toast.LENGTH_SHORT);
          emailEditText.requestFocus();
          return false;
      }

      if ("".equals(passwordString)) {
          showToast("Password can not be empty.", Toast.LENGTH_SHORT);
          passwordEditText.requestFocus();
          return false;
      }

      if (passwordString.length() < 6) {
          showToast("The password must be at least 6 characters long. Please try again.", Toast.LENGTH_SHORT);
          return false;
      }
      
      // The network check shows its own tip when it fails, so this method needs no message for
      // that case.
      return NetworkChecker.checkNetworkWithTip(true);
  }

  /**
   * Reads the nested returnInfo object from obj. isLoginApp true follows a registration or a
   * profile lookup, and takes the user id and password from the fields. false follows a password
   * login and copies the full profile. A missing returnInfo makes the first optString throw, and
   * the outer catch then skips everything below, including finish().
   */
  private void saveUserInfo(JSONObject obj, boolean isLoginApp) {
	  Logger.debug(logTag, "用户登录成功，保存相应资料并退出登录页");
      try {
          JSONObject returnInfoJson = obj.optJSONObject("returnInfo");
          PrefsManager prefsManager = PrefsManager.getInstance();
          if (isLoginApp) {
        	  // This branch takes userId from the field, so callers set it first from the
        	  // registration or lookup response.
        	  prefsManager.setUserId(userId);
              prefsManager.setRankName(returnInfoJson.optString("rank_name"));
              prefsManager.setEmail(returnInfoJson.optString("email"));
              prefsManager.setEncryptEmail(returnInfoJson.optString("encrypt_email"));
              prefsManager.setPassword(password);
              prefsManager.setSex(returnInfoJson.optString("sex"));
        	  prefsManager.setValidated(returnInfoJson.optString("is_validated"));
        	  prefsManager.setFirstName(returnInfoJson.optString("firstname"));
              prefsManager.setPhone(returnInfoJson.optString("phone"));
              prefsManager.setAvatar(returnInfoJson.optString("avatar"));
              prefsManager.setAvaidPoint(returnInfoJson.optString("avaid_point"));
              prefsManager.setUserOtherInfo(returnInfoJson.optString("user_other_info"));
          } else {
              prefsManager.setUserId(returnInfoJson.optString("user_id"));
              prefsManager.setFirstName(returnInfoJson.optString("firstname"));
              prefsManager.setLastName(returnInfoJson.optString("lastname"));
              prefsManager.setEmail(returnInfoJson.optString("email"));
              prefsManager.setEncryptEmail(returnInfoJson.optString("encrypt_email"));
              // The server's password is preferred when present; otherwise the one used for this
              // attempt is kept.
              if(returnInfoJson.has("password")){
            	  prefsManager.setPassword(returnInfoJson.optString("password"));
              }else{
            	  prefsManager.setPassword(password);
              }
              prefsManager.setSex(returnInfoJson.optString("sex"));
              prefsManager.setAddressId(returnInfoJson.optString("address_id"));
              prefsManager.setRegTime(returnInfoJson.optString("reg_time"));
              prefsManager.setLastLogin(returnInfoJson.optString("last_login"));
              prefsManager.setLastTime(returnInfoJson.optString("last_time"));
              prefsManager.setLastIp(returnInfoJson.optString("last_ip"));
              prefsManager.setLastOrderTime(returnInfoJson.optString("last_order_time"));
              prefsManager.setVisitCount(returnInfoJson.optString("visit_count"));
              prefsManager.setUserRank(returnInfoJson.optString("user_rank"));
              prefsManager.setMsn(returnInfoJson.optString("msn"));
        	  prefsManager.setPhone(returnInfoJson.optString("phone"));
              prefsManager.setValidated(returnInfoJson.optString("is_validated"));
              prefsManager.setUnsub(returnInfoJson.optString("is_unsub"));
              prefsManager.setNeedChkNum(returnInfoJson.optString("is_need_chknum"));
              prefsManager.setComRate(returnInfoJson.optString("com_rate"));
              prefsManager.setUserType(returnInfoJson.optString("user_type"));
              prefsManager.setIntroduction(returnInfoJson.optString("introduction"));
              prefsManager.setPaypalAccount(returnInfoJson.optString("paypal_account"));
              prefsManager.setWjLinkId(returnInfoJson.optString("wj_linkid"));
              prefsManager.setIsDao(returnInfoJson.optString("is_dao"));
              prefsManager.setAvaidPoint(returnInfoJson.optString("avaid_point"));
              prefsManager.setDingyueSuccess(returnInfoJson.optString("is_dingyue_success"));
              prefsManager.setDingyueTime(returnInfoJson.optString("dingyue_time"));
              prefsManager.setDingyueFrom(returnInfoJson.optString("dingyue_from"));
              prefsManager.setDingyueIp(returnInfoJson.optString("dingyue_ip"));
              prefsManager.setSendMail(returnInfoJson.optString("send_mail"));
              prefsManager.setLang(returnInfoJson.optString("lang"));
              prefsManager.setAvatar(returnInfoJson.optString("avatar"));
              prefsManager.setSyncToMailsys(returnInfoJson.optString("is_sync_to_mailsys"));
              prefsManager.setFacebook(returnInfoJson.optString("is_facebook"));
              prefsManager.setFacebookUserSrc(returnInfoJson.optString("facebook_user_src"));
              prefsManager.setPaypalUserSrc(returnInfoJson.optString("paypal_user_src"));
              prefsManager.setResetPasswordVerifyCode(returnInfoJson.optString("reset_password_verifycode"));
              //facebook用户识别信息
              prefsManager.setFbuid(returnInfoJson.optString("fbuid"));
              
              prefsManager.setPayPassword(returnInfoJson.optString("pay_password"));
              
              prefsManager.setResetPayPasswordVerifyCode(returnInfoJson.optString("reset_pay_password_verifycode"));
              
              //钱包数据
              prefsManager.setWalletEffectiveAmount(returnInfoJson.optString("wallet_effective_amount"));
              // Unlike the other fields this uses getString, which throws JSONException when the
              // key is absent; the outer catch then skips the remaining steps, including finish().
              prefsManager.setWalletInvalidAmount(returnInfoJson.getString("wallet_invalid_amount"));

              prefsManager.setStatus(returnInfoJson.optString("status"));
              prefsManager.setVerifyCode(returnInfoJson.optString("verify_code"));
          }

          // 是否执行过注册、登录操作
          boolean isSignedIn = ((SammydressApplication) getApplication()).isSignedIn();
          Logger.debug(logTag, "是否执行过注册、登录操作:"+isSignedIn);
          if (!isSignedIn) {
              SignPointBean signPointBean = SignPointBean.fromJsonWithMode(
                      obj.optJSONObject("sign_point"), true);
              ((SammydressApplication) getApplication()).setSignPoint(signPointBean);
              ((SammydressApplication) getApplication()).setSignedIn(true);
          }
          // These preference writes mark the session as logged in before the cart moves and the
          // activity finishes.
          prefsManager.setRememberEmail(rememberEmail);
          prefsManager.setLoggedIn(true);
          prefsManager.setLoginCallback(this);
          try {
        	  // 将未登录时(user_id=0)加入购物车的商品转给当前用户
              ContentValues values = new ContentValues();
              values.put("user_id",
                      PrefsManager.getInstance().getString(context, "prefs_user_id", ""));
              values.put("is_pending_local_goods", "1");
              context.getContentResolver().update(CartUri.CONTENT_URI, values,
                      "user_id=?",
                      new String[] { "0" });
              // A failure here is caught on its own, so a cart or sync error does not stop the
              // login from completing.
              AvosCloudUtil.syncInstallation(prefsManager.getUserId(),prefsManager.getString(context, "prefs_email", ""));
      	  } catch (Exception e) {
              e.printStackTrace();
          }
          
          showToast(resources.getString(R.string.login_success), Toast.LENGTH_SHORT);
          
          // 退出登陆页
          AppBroadcastSender.getInstance().sendLoginSucceeded(context);
          setResult(RESULT_OK);
          finish();
      } catch (Exception e) {
          e.printStackTrace();
      }
  }

    @Override
    public void onSuccess(Object... params) {
        // params[0] is the dialog code; any value that is not an Integer becomes -1, which matches
        // no case. params[1] is the typed text. String.valueOf turns a null into the text "null",
        // which then fails the email pattern.
        Object obj = params[0];
        int code = -1;
        if (obj instanceof Integer) {
            code = Integer.parseInt(obj.toString());
        }
        Logger.debug(logTag, "onDialogPositiveClick,code-->" + code);
        switch (code) {
            case 0: {// 忘记密码
                String email = String.valueOf(params[1]);
                Logger.debug(logTag, "find pwd email:" + email);
                if (email != null && !"".equals(email)) {
                    boolean emailValid = email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
                    Logger.debug(logTag, "email valid:" + emailValid);
                    if (emailValid) {
                        sendPasswordEmail(email);
                    } else {
                        showToast(getString(R.string.email_input_again), Toast.LENGTH_SHORT);
                    }
                } else {
                    showToast(getString(R.string.email_can_not_be_empty), Toast.LENGTH_SHORT);
                }
                break;
            }
            case 1: {// fb登录未获取邮箱
                String fbEmail = String.valueOf(params[1]);
                if (fbEmail != null && !"".equals(fbEmail)) {
                    boolean emailValid = fbEmail.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
                    Logger.debug(logTag, "email valid:" + emailValid);
                    if (emailValid) {
                        // The typed email replaces the shared field, because getUserIdByEmail and
                        // the success path rely on this value.
                        email = fbEmail;
                        try {
                        	// The current verification pair and register switch are passed because
                        	// this call creates the account on the server.
                        	registerFacebookUser(facebookId, email, firstName, lastName, verifyId, verifyCode, isOpenRegister);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast(getString(R.string.email_input_again), Toast.LENGTH_SHORT);
                    }
                } else {
                    showToast(getString(R.string.email_can_not_be_empty), Toast.LENGTH_SHORT);
                }
                break;
            }
        }
    }

  @Override
  public void onFailure(Object... params) {

  }

  /**
   * 发送找取密码的邮件
   */
  protected void sendPasswordEmail(final String emailString) {
      // Without a network it returns before showing loading. Success shows a dialog with the email
      // formatted into the sent message. Failure shows the msg field of the error body; if the
      // body is not JSON or lacks msg, only the loading is hidden.
      if (!NetworkChecker.checkNetworkWithTip(true)) {
          return;
      }
      showLoading();
      try {
    	  UserBusinessUtil.getInstance().resetPassword(context, emailString, new PageCallback() {
				@Override
				public void loadUrl(String url) {
	                hideLoading();
	                String mssage = String.format(getString(R.string.sent_pwd_succeed), emailString);
	                new AlertDialog.Builder(context).setTitle(R.string.check_your_email).setMessage(mssage)
	                        .setPositiveButton(R.string.dialog_ok, null).create().show();
				}
		    	@Override
		        public void loadPage(int errorCode, String errorResponse) {
		            try {
		                hideLoading();
		                String msg = (new JSONObject(errorResponse)).getString("msg");
		                showToast(msg, Toast.LENGTH_SHORT);
		            } catch (Exception e) {
		                e.printStackTrace();
		                hideLoading();
		            }
		        }
          });   
      } catch (Exception e) {
          e.printStackTrace();
          hideLoading();
      }
  }

  /**
   * A helper method to resolve the current ConnectionResult error.
   */
  private void resolveSignInError(ConnectionResult mConnectionResult) {
      // The resolution uses request code 274, the same as the sign-in intent, so its result is
      // handled by the Google branch of onActivityResult. Without a resolution, the loading is
      // hidden.
      Logger.debug(logTag, "resolveSignInError(),mConnectionResult:" + mConnectionResult);
      if (mConnectionResult != null && mConnectionResult.hasResolution()) {
          try {
              Logger.debug(logTag, "Start the resolution intent, flipping the intent-in-progress bit.");
          
	          mConnectionResult.startResolutionForResult(this, 274);
          
          } catch (IntentSender.SendIntentException e) {
              Logger.warn(logTag, "Error sending the resolution Intent, connect() again.");
          }
      } else {
            hideLoading();
      }
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
      // The loading is hidden after any resolution starts, so the screen is not left waiting while
      // the resolution runs.
      Logger.info(String.format(Locale.getDefault(), "GoogleApiClient onConnectionFailed, error code: %d, with resolution: %b", connectionResult.getErrorCode(), connectionResult.hasResolution()));
      resolveSignInError(connectionResult);
      hideLoading();
  }

  /**
   * facebook未从服务器获取邮箱，需手动获取用户输入的邮箱后注册接口
   * */
  private void registerFacebookUser(String facebookId, final String email,
		  String firstName, String lastName, String verifyId, String verifyCode, int isOpenRegister) {
	  // The parameters hide the fields of the same names, and email is final so the callback can
	  // use it. Status "0" means the email already belongs to an account, "1" means the account
	  // was linked and the user is fetched by email, and "3" shows the server's msg. Other
	  // statuses only hide the loading.
	  Logger.debug(logTag, "fb登录未获取邮箱，获取用户手动输入的邮箱后注册");
      try {
          showLoading();
          UserBusinessUtil.getInstance().saveFacebookEmail(context, facebookId, email, firstName, lastName, verifyId, verifyCode, isOpenRegister, new PageCallback() {
					@Override
					public void loadUrl(String url) {
						try {
							Logger.debug(logTag, "registerFacebookUser onGetDataSucceed,result-->" + url);
							hideLoading();
							JSONObject jsonObj = new JSONObject(url);
							String status = jsonObj.optString("status");
							String msg = jsonObj.optString("msg");
							if ("0".equals(status)) {
								String tip = email + " email exist";
	                            showToast(tip, Toast.LENGTH_SHORT);
							} else if ("1".equals(status)) {
								getUserIdByEmail(email);
							} else if ("3".equals(status)) {
								showToast(msg, Toast.LENGTH_SHORT);
							}
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
					}
	                @Override
	                public void loadPage(int errorCode, String url) {
	                	hideLoading();
	                	showToast(resources.getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
	                }
	            });
      } catch (Exception e) {
          e.printStackTrace();
      }
  }
  
  /**
   * 用第三方账号信息注册用户
   */
  private void registerUser(final String email, final String password,
		  String confirmPwd, final String lastName, String nameStatus, String userType) throws Exception {
	  // Without a network it hides the loading shown by its callers and returns. Callers pass the
	  // nickname as lastName. The register switch flag and the verification pair go with the
	  // request. returnCode "2" means the email is already registered, so the user is fetched by
	  // email. "1" means the account is new, and user_id is copied into userId before saveUserInfo
	  // reads it.
	  if (!NetworkChecker.checkNetworkWithTip(true)) {
            hideLoading();
            return;
      }
	  UserBusinessUtil.getInstance().register(email, password, confirmPwd, lastName, nameStatus, userType,
			  isOpenRegister == 1, verifyId, verifyCode, new HandlerHttpCallback<String>() {
	            	@Override
	        		public void onSuccess(String url, String params,
	        				int statusCode, String responseString) {
	                    Logger.debug(logTag, "app_register succeed,result:" + responseString);
	                    try {
	                        JSONObject obj = new JSONObject(responseString);
	                        String returnCode = obj.optString("returnCode");
	                        if ("2".equals(returnCode)) { // 用户已注册，登录用户
	                            if (obj.has("returnInfo")) {
	                                // Callers always pass the shared email field as the email
	                                // argument, so this lookup uses the address that was just
	                                // sent.
	                                getUserIdByEmail(LoginActivity.this.email);
	                            }
	                        } else if ("1".equals(returnCode)) { // 注册成功
	                            JSONObject returnInfo = obj.optJSONObject("returnInfo");
	                            userId = returnInfo.optString("user_id");
	                            saveUserInfo(obj, true);
	                            hideLoading();
	                        }
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                        Logger.debug(logTag, "jsonObj:error");
	                        hideLoading();
	                    }
	        		}
	            	@Override
	        		public void onError(String url, String params, int statusCode,
	        				String responseString, String errorResponse) {
	            		hideLoading();
	            		showToast(resources.getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
	        		}
	      });

  }

  /**
   * 根据email获取用户id
   */
  private void getUserIdByEmail(final String email) throws Exception {
      // The lookup response carries the user id directly as returnInfo. It is stored in userId and
      // used to fetch the profile, which is saved with isLoginApp true. Failure of either request
      // only hides the loading.
      Logger.debug(logTag, "entering getUserIdByEmail");
      UserBusinessUtil.getInstance().getUserIdByEmail(email, new HandlerHttpCallback<String>() {
	        @Override
	        public void onSuccess(String url, String params, int statusCode,
	        		String responseString) {
	            Logger.debug(logTag, "check_users_by_email succeed,result-->" + responseString);
	            try {
	                JSONObject obj = new JSONObject(responseString);
	                userId = obj.optString("returnInfo");
	                UserBusinessUtil.getInstance().getUserInfo(context, userId, new PageCallback(){
						@Override
						public void loadUrl(String url) {
							try {
								Logger.debug(logTag, "getUsersInfoByUserId onGetDataSucceed,result-->"+url);
								JSONObject jsonObj = new JSONObject(url);
								saveUserInfo(jsonObj, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						public void loadPage(int errorCode, String errorResponse) {
							Logger.debug(logTag, "getUsersInfoByUserId onGetDataFailed,result-->"+errorResponse);
							hideLoading();
						}
		            });
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	        @Override
	    	public void onError(String url, String params, int statusCode,
	    			String responseString, String errorResponse) {
	    		hideLoading();
	        }
      });
  }
  /**
   * 退出fb登录，为获取下一个fb账号做准备
   */
  private void logOutFacebook () {
	  // Exceptions are swallowed, so a failed logout never stops the registration that follows in
	  // the Graph callback.
	  try {
		  LoginManager.getInstance().logOut();
	  } catch (Exception e) {
          e.printStackTrace();
      }
  }
}
