/*
 * Runs the sign-up screen: it builds the consent texts with tappable terms and privacy links,
 * fetches a verify id and image code from the server once the views are set up, and re-fetches
 * them on a timer while the server reports either open flag as 1. Tapping sign-up validates the
 * fields locally, checks the network and the second consent box, then posts the registration with
 * the current sex code, verify id and image code. The server's returnCode decides the outcome: a
 * message, a message plus a fresh verify code, or saving the session and returning email and
 * password to the caller. The shared handler holds the scheduled re-fetches and is emptied in
 * onDestroy.
 */
package com.valvato.app.sammydress.view.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressApplication;
import com.valvato.app.sammydress.config.UrlConstants;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.mode.SignPointBean;
import com.valvato.app.sammydress.utils.UserBusinessUtil;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.app.sammydress.view.activity.system.BrowserActivity;
import com.valvato.library.model.http.HandlerHttpCallback;
import com.valvato.library.util.NetworkChecker;
import com.valvato.library.util.ResourceUtils;
import com.valvato.library.util.ToastUtil;
import com.valvato.library.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private String tag = RegisterActivity.class.getSimpleName();
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private EditText nicknameEditText;
    private RadioGroup sexRadioGroup;
    private Button signUpButton;
    private RadioButton femaleRadioButton;
    private RadioButton maleRadioButton;
    /**
     * Sex value sent with registration; onCheckedChanged rewrites it from the radio group. It
     * starts at "2", the same value the privacy button sets, so a user who never touches the group
     * still sends "2".
     */
    private String sexCode = "2";
    private RadioButton privacyRadioButton;
    private CheckBox privacyCheckBox;
    private TextView agreeTextView;
    private CheckBox secondCheckBox;
    private TextView secondPrivacyTextView;
    private EditText accessCodeEditText;
    private ImageView codeRefreshView;
    private ImageView accessCodeImageView;
    /**
     * verifyId and imageCode hold the values from the last verify-code response and go unchanged
     * into register. imageCode is also cleared before a manual refresh and after a returnCode of
     * "3".
     */
    private String verifyId = "";
    private String imageCode = "";
    /**
     * Flags and lifetime from the verify-code response; optInt leaves 0 when a key is absent.
     * Either flag equal to 1 schedules a re-fetch, and isOpenRegister == 1 is passed to register
     * as a boolean. expireCode is treated as seconds, since it is multiplied by 1000 to get the
     * delay in milliseconds.
     */
    private int isOpen = 0;
    private int isOpenRegister = 0;
    private int expireCode = 0;
    private FrameLayout accessCodeLayout;
    /**
     * Created in onCreate before setupViews, because setupViews ends in loadVerifyCode, and its
     * success path posts delayed re-fetches on this handler.
     */
    private Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        handler = new Handler();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Drops every pending delayed re-fetch, so loadVerifyCode cannot run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 初始化UI组件
     */
    public void setupViews(){
        emailEditText = (EditText)findViewById(R.id.email_edittext);
        passwordEditText = (EditText)findViewById(R.id.password_edittext);
        confirmPasswordEditText = (EditText)findViewById(R.id.confirm_password_edittext);
        nicknameEditText = (EditText)findViewById(R.id.nickname_edittext);
        accessCodeEditText = (EditText)findViewById(R.id.input_access_code);
        sexRadioGroup = (RadioGroup)findViewById(R.id.sex_radiogroup);
        femaleRadioButton = (RadioButton)findViewById(R.id.female_radiobutton);
        maleRadioButton = (RadioButton)findViewById(R.id.male_radiobutton);
        privacyRadioButton = (RadioButton)findViewById(R.id.privacy_radiobutton);
        privacyCheckBox = (CheckBox)findViewById(R.id.register_privacy_check_box);
        agreeTextView = (TextView)findViewById(R.id.register_agree_textview);
        signUpButton = (Button) findViewById(R.id.sign_up_button);
        codeRefreshView = (ImageView) findViewById(R.id.code_refresh);
        accessCodeImageView = (ImageView) findViewById(R.id.access_code_iv);
        accessCodeLayout = (FrameLayout) findViewById(R.id.access_code_layout);
        secondCheckBox = (CheckBox) findViewById(R.id.checkBox_second);
        secondPrivacyTextView = (TextView) findViewById(R.id.text_second_privacy);
        secondCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        // create two clickable text styles for the terms of use and the privacy policy
        String textPrefix1 = ResourceUtils.getString(R.string.agree_to_privacy_policy_1);
        String textPrefix2 = ResourceUtils.getString(R.string.agree_to_privacy_policy_2);
        String textPrefix3 = ResourceUtils.getString(R.string.agree_to_privacy_policy_3);
        String textPrefix4 = ResourceUtils.getString(R.string.agree_to_privacy_policy_4);

        // Four strings are joined, and only the second and fourth segments get click spans; the
        // third stays plain text. Example: with segment lengths 10, 5, 3 and 6 the text is 24
        // characters long, the terms span covers [10, 15) and the privacy span covers [18, 24).
        SpannableString content = new SpannableString(textPrefix1 + textPrefix2 + textPrefix3 + textPrefix4);
        content.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openBrowser(ResourceUtils.getString(R.string.agree_to_privacy_policy_2), UrlConstants.termsUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                applyLinkStyle(ds);
            }
        }, textPrefix1.length(), textPrefix1.length() + textPrefix2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The range is measured back from the end of the whole string, so it covers exactly the
        // last segment whatever the lengths of the first three.
        content.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openBrowser(ResourceUtils.getString(R.string.agree_to_privacy_policy_4), UrlConstants.privacyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                applyLinkStyle(ds);
            }
        }, content.length() - textPrefix4.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeTextView.setText(content);
        // A ClickableSpan only receives taps when its TextView uses LinkMovementMethod; without
        // this the links are drawn but do nothing.
        agreeTextView.setMovementMethod(LinkMovementMethod.getInstance());

        String textPrefix5 = ResourceUtils.getString(R.string.by_submitting_agrress_1);
        String textPrefix6 = ResourceUtils.getString(R.string.by_submitting_agrress_2);
        String textPrefix7 = ResourceUtils.getString(R.string.by_submitting_agrress_3);

        // Same pattern for the second consent text: of three segments, only the middle one is
        // clickable. It opens privacyArticleUrl under the agree_to_privacy_policy_4 title.
        SpannableString content1 = new SpannableString(textPrefix5 + textPrefix6 + textPrefix7);
        content1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openBrowser(ResourceUtils.getString(R.string.agree_to_privacy_policy_4), UrlConstants.privacyArticleUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                applyLinkStyle(ds);
            }
        }, textPrefix5.length(), textPrefix5.length() + textPrefix6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondPrivacyTextView.setText(content1);
        secondPrivacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        codeRefreshView.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        sexRadioGroup.setOnCheckedChangeListener(this);
        AnalyticsHelper.getInstance().sendScreenView(context,getResources().getString(R.string.screen_name_register_user), null);

        accessCodeLayout.setVisibility(View.GONE);
        // Every exit path of loadVerifyCode calls hideLoading: no network, success, error and
        // exception.
        showLoading();
        loadVerifyCode();
    }

    /**
     * Replaces the span's default link drawing, so all three links are painted in the color_666666
     * resource and underlined.
     */
    private void applyLinkStyle(TextPaint ds) {
        ds.setColor(ResourceUtils.getColor(R.color.color_666666));
        ds.setUnderlineText(true);
    }

    private void openBrowser(String title, String url) {
        Intent intent = new Intent(RegisterActivity.this, BrowserActivity.class);
        intent.putExtra("WEB_VIEW_TITLE", title);
        intent.putExtra("WEB_VIEW_URL", url);
        startActivity(intent);
    }

    /**
     * Fetches a verify id and image code and, while is_open or is_open_register is 1, reschedules
     * itself on the handler. Each successful call with a flag set posts one more delayed call.
     * Earlier posts are removed only in onDestroy.
     */
    public void loadVerifyCode(){
        try {
            // Without a network no callback will arrive, so loading is hidden here before
            // returning.
            if(!NetworkChecker.checkNetworkWithTip(true)){
                hideLoading();
                return;
            }

            UserBusinessUtil.getInstance().getImageCode(new HandlerHttpCallback<String>() {
                @Override
                public void onSuccess(String requestUrl, String params, int statusCode, String responseJSONObject) {
                    try {
                        JSONObject jsonObj = new JSONObject(responseJSONObject);
                        Logger.debug(tag, "app_register jsonObj:" + jsonObj);
                        if (jsonObj != null) {
                            // optString and optInt do not throw on a missing key; they give "" or
                            // 0, so a partial response clears the old values.
                            verifyId = jsonObj.optString("verifyId");
                            imageCode = jsonObj.optString("imagecode");
                            isOpen = jsonObj.optInt("is_open");
                            isOpenRegister = jsonObj.optInt("is_open_register");
                            expireCode = jsonObj.optInt("expirecode");
                        }

                        // The re-fetch runs 20 seconds before the code's lifetime ends: an
                        // expirecode of 120 gives 120 * 1000 - 20000 = 100000 ms.
                        if (isOpen == 1 || isOpenRegister == 1) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadVerifyCode();
                                }
                            }, (expireCode * 1000 - 20000));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Placed in finally so loading closes even when the response is not valid
                        // JSON.
                        hideLoading();
                    }
                    
                }

                @Override
                public void onError(String errorUrl, String params, int statusCode, String responseString, String message) {
                    hideLoading();
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            hideLoading();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sign_up_button:
                submitRegistration();
                break;
            case R.id.code_refresh:
                Logger.debug(tag, "app_register refresh:");
                // Cleared first, so that if the reload fails, registration sends an empty image
                // code instead of the previous one.
                imageCode = "";
                loadVerifyCode();
                break;
        }
    }

    /**
     * Runs the local field checks first, then the network check, then the second consent box. Only
     * when all pass does it read the trimmed fields again and call registerUser.
     */
    private void submitRegistration(){
        try{
            if(!validateInput()){
                return;
            }
            if(!NetworkChecker.checkNetworkWithTip(true)){
                return;
            }
            if (!secondCheckBox.isChecked()){
                ToastUtil.showLong(getString(R.string.complete_consent_above));
                return;
            }
            registerUser(emailEditText.getText().toString().trim(), passwordEditText.getText().toString().trim(),
                    confirmPasswordEditText.getText().toString().trim(), nicknameEditText.getText().toString().trim(), sexCode);
        }catch (Exception e){
            e.printStackTrace();
            hideLoading();
        }
    }

    /**
     * Posts the registration, sending confirmPassword as well. The loading opened here is closed
     * in onSuccess after parsing, in its catch when parsing fails, or in onError.
     */
    private void registerUser(final String email, final String password, String confirmPassword,String nickName, String sex){
        showLoading();
        try {
            UserBusinessUtil.getInstance().register(email, password, confirmPassword, nickName, sex, null, isOpenRegister == 1, verifyId, imageCode, new HandlerHttpCallback<String>() {
                @Override
                public void onSuccess(String requestUrl, String params, int statusCode, String responseJSONObject) {
                    try {
                        JSONObject jsonObj = new JSONObject(responseJSONObject);
                        Logger.debug(tag, "app_register jsonObj:" + jsonObj);
                        hideLoading();
                        // Three codes are handled. "3" shows returnInfo (or register_failed when
                        // the key is absent) and fetches a new verify code. "2" shows the message
                        // only. "1" completes sign-up. Any other code, or a response without
                        // returnCode, leaves the form on screen with loading hidden.
                        if (jsonObj != null && jsonObj.has("returnCode")) {
                            String code = jsonObj.optString("returnCode");
                            if ("3".equals(code)) {
                                String information = jsonObj.optString("returnInfo", null);
                                if (information != null) {
                                    showToast(information, Toast.LENGTH_SHORT);
                                } else {
                                    showToast(R.string.register_failed, Toast.LENGTH_SHORT);
                                }
                                imageCode = "";
                                loadVerifyCode();
                            } else if ("2".equals(code)) {
                                String information = jsonObj.optString("returnInfo", null);
                                if (information != null) {
                                    showToast(information, Toast.LENGTH_SHORT);
                                } else {
                                    showToast(R.string.register_failed, Toast.LENGTH_SHORT);
                                }
                            } else if ("1".equals(code)) {
                                // The session goes to the application object before the activity
                                // finishes: the sign point first, then the signed-in flag.
                                SignPointBean signPointBean = SignPointBean.fromJsonWithMode(jsonObj.optJSONObject("sign_point"), true);
                                Logger.debug(tag, "app_register signPointBean:" + signPointBean);
                                ((SammydressApplication) getApplication()).setSignPoint(signPointBean);
                                ((SammydressApplication) getApplication()).setSignedIn(true);
                                // The trimmed email and password go back to the caller through
                                // setResult with RESULT_OK.
                                Intent intent = new Intent();
                                intent.putExtra("email", email);
                                intent.putExtra("password", password);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        hideLoading();
                    }
                }

                @Override
                public void onError(String errorUrl, String params, int statusCode, String responseString, String message) {
                    hideLoading();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked radio id to the sex code: female "0", male "1", privacy "2". Any other
        // id leaves sexCode unchanged.
        switch (checkedId){
            case R.id.female_radiobutton:
                sexCode = "0";
                break;
            case R.id.male_radiobutton:
                sexCode = "1";
                break;
            case R.id.privacy_radiobutton:
                sexCode = "2";
                break;
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing a toast and, for
     * text fields, moving focus there. All values are trimmed first, so whitespace-only input
     * counts as empty, and "abc12 " (5 characters after trimming) fails the 6-character minimum.
     */
    private boolean validateInput(){
        String email = emailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        String confirmPassword = confirmPasswordEditText.getText().toString().trim();
        String nickName = nicknameEditText.getText().toString().trim();

        if("".equals(email)){
            showToast("Email can not be empty.",Toast.LENGTH_SHORT);
            emailEditText.requestFocus();
            return false;
        }

        if("".equals(password)){
            showToast("Password can not be empty.",Toast.LENGTH_SHORT);
            passwordEditText.requestFocus();
            return false;
        }else if(password.length() < 6){
            showToast("The password must be at least 6 characters long. Please try again.", Toast.LENGTH_SHORT);
            passwordEditText.requestFocus();
            return false;
        }

        if("".equals(confirmPassword)){
            showToast("Confirm password can not be empty.",Toast.LENGTH_SHORT);
            confirmPasswordEditText.requestFocus();
            return false;
        }else if(confirmPassword.length() < 6){
            showToast("The confirm password must be at least 6 characters long. Please try again.", Toast.LENGTH_SHORT);
            confirmPasswordEditText.requestFocus();
            return false;
        }

        // Compared after trimming, so "secret1" and " secret1 " count as equal.
        if(!password.equals(confirmPassword)){
            showToast("The two passwords you enter is inconsistent.",Toast.LENGTH_SHORT);
            confirmPasswordEditText.requestFocus();
            return false;
        }

        if("".equals(nickName)){
            showToast("Nickname can not be empty.",Toast.LENGTH_SHORT);
            nicknameEditText.requestFocus();
            return false;
        }

        // This is the first consent box; submitRegistration checks the second one only after this
        // method passes.
        if(!privacyCheckBox.isChecked()){
            showToast("To complete the registration, you must agree to Examplemart's website Terms and Conditions.", Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }
}
