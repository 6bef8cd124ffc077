/*
 * Collects user feedback (a type from a spinner, an email and free text) and sends it through
 * UserBusinessUtil. onCreate runs initUserInfo first, which reads the stored first name, gender
 * and email from preferences. It then runs initViews, which fills the spinner from a string array,
 * prefills the email field and wires the submit button to submitFeedback. submitFeedback validates
 * the text, falls back to the stored email, checks the network and shows a loading indicator. The
 * asynchronous callback then shows a result toast and hides the indicator.
 */
package com.valvato.app.sammydress.view.activity.account;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.RequestParams;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.UserBusinessUtil;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.library.model.http.HandlerHttpCallback;
import com.valvato.library.util.NetworkChecker;
import com.valvato.library.util.log.Logger;

import org.json.JSONObject;

public class AboutFeedBackActivity extends BaseActivity {
    private String logTag = AboutFeedBackActivity.class.getSimpleName() ;
    /**
     * These three values are read from preferences once at startup and sent with every submission.
     * Each is "" when nothing is stored.
     */
    private String firstName ;
    private String gender ;
    private String email ;
    private Spinner typeSpinner;
    private EditText emailEditText ;
    private EditText contentEditText ;
    private Button submitButton ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initUserInfo() ;
        initViews() ;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    public void initUserInfo(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Because of the "" defaults, a user with no saved profile submits empty name and gender
        // strings rather than null.
        firstName = PrefsManager.getInstance().getString(context, "prefs_firstname", "");
        gender = PrefsManager.getInstance().getString(context, "prefs_sex", "");
        email = PrefsManager.getInstance().getString(context,"prefs_email","");
        AnalyticsHelper.getInstance().sendScreenView(context,getResources().getString(R.string.screen_name_feed_back),null);
    }
    public void initViews() {
        typeSpinner = (Spinner)findViewById(R.id.feedBacks_spinner);
        submitButton = (Button)findViewById(R.id.feedBacks_submit_button);
        contentEditText = (EditText)findViewById(R.id.feedBacks_content_et) ;
        emailEditText = (EditText)findViewById(R.id.feedBacks_email_et) ;
        // The spinner's entries come from the feedBacks_titles array resource. The selected
        // entry's text becomes the feedback "type".
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.feedBacks_titles,android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);

        // Prefilled with the stored email, which the user may edit or clear.
        emailEditText.setText(email);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(logTag,"select item:"+typeSpinner.getSelectedItem());
                submitFeedback();
            }
        });
    }
    public void submitFeedback() {
        // This assumes the array resource has at least one entry, because getSelectedItem returns
        // null when the spinner has none.
        String type = typeSpinner.getSelectedItem().toString();
        String tempEmail = emailEditText.getText().toString().trim() ;
        String content = contentEditText.getText().toString().trim();
        // Content is trimmed, so whitespace-only input counts as empty. It stops with a toast
        // before any network work.
        if("".equals(content)){
            showToast(R.string.tip_input_content, Toast.LENGTH_SHORT);
            return;
        }
        // A cleared or blank email field falls back to the stored email. For example, "  " trims
        // to "" and the preference value is sent instead.
        if("".equals(tempEmail)){
            tempEmail = email ;
        }
        // Returning here happens before showLoading, so no loading indicator is left on screen.
        if (!NetworkChecker.checkNetwork(context)) {
            return;
        }
        // From this point every path hides the indicator again: the finally block on success, the
        // onError handler and the outer catch.
        showLoading();
        try {
            RequestParams params = new RequestParams();
            params.put("app", "1");
            params.put("m_action", "app_users_feedback");
            JSONObject mParam = new JSONObject();
            mParam.put("email", tempEmail);
            mParam.put("type", type);
            mParam.put("content", content);
            mParam.put("name", firstName);
            mParam.put("gender", gender);
            mParam.put("country", "");
            params.put("m_param",mParam.toString());

            // The country argument is an empty string. All UI feedback is decided in the callback
            // below.
            UserBusinessUtil.getInstance().submitFeedback(tempEmail,type,content,firstName,gender
                    ,"", new HandlerHttpCallback<String>() {
                @Override
                public void onSuccess(String tag, String url, int errno, String result) {
                    Logger.debug(logTag,"result:"+result);

                    try {
                        // The result is compared as a string: "1" shows the success toast and "0"
                        // the failure toast. Any other value shows no toast, but loading is still
                        // hidden in finally.
                        if ("1".equals(result)) {
                            showToast(R.string.tip_submit_success, Toast.LENGTH_SHORT);

                        } else if("0".equals(result)) {
                            showToast(R.string.tip_submit_failed, Toast.LENGTH_SHORT);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception while handling the response is reported to the user as a
                        // failed submission.
                        showToast(R.string.tip_submit_failed, Toast.LENGTH_SHORT);
                    } finally {
                        hideLoading();
                    }
                }

                @Override
                public void onError(String tag, String url, int errno, String errMsg, String result) {
                    // A transport or server error shows the failure toast and hides loading,
                    // mirroring the success path.
                    showToast(R.string.tip_submit_failed, Toast.LENGTH_SHORT);
                    hideLoading();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // An exception thrown while building or dispatching the request would otherwise leave
            // the loading indicator showing.
            hideLoading();
        }

    }

}
