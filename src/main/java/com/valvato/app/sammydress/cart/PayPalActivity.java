/*
 * Runs a PayPal checkout inside a WebView. onCreate builds a hidden HTML form from the launching
 * intent's extras, and its script submits the form to the payment server on load. The
 * WebViewClient then watches each navigation URL: a success page triggers change_order_status, a
 * cart or failure page ends the activity with RESULT_CANCELED, and once a webscr?cmd= URL has been
 * seen, a matching finished page dismisses the progress dialog. change_order_status reports Tapjoy
 * actions once and updates the order on the server, retrying on failure. Success or exhausted
 * retries end at a non-cancelable dialog that returns RESULT_OK.
 */
package com.valvato.app.sammydress.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.util.CartBusinessUtil;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.TimeUtils;
import com.tapjoy.TapjoyConnect;

import eu.inmite.android.lib.dialogs.IDialogClickListener;
import eu.inmite.android.lib.dialogs.ProgressDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import org.json.JSONArray;

/**
 * 使用PayPal支付。
 */
public class PayPalActivity extends Activity implements OnClickListener {
    public static final String TAG = "PayPalActivity";
	private WebView mWebView;
	private String payContent = "";
	private Context context;

    /**
     * Filled from the intent in onCreate and sent again by change_order_status. They stay empty if
     * onCreate skipped setup, and become null if the extras are absent.
     */
    private String order_sn = "";
    private String order_amount = "";


    /**
     * Set once a URL containing webscr?cmd= passes through shouldOverrideUrlLoading; until then
     * onPageFinished leaves the progress dialog up.
     */
    private boolean loaded_page = false;

    private ProgressDialogFragment mProgressDialog;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paypal);		
		context = this;
        activity_running = true;
		// Without a connection none of the setup below runs, so mWebView stays null and the screen
		// shows only the bare layout; onKeyDown's null check covers that case.
		if (HttpUtils.isConnected(context)) {
			{
				ImageView mBackwardImageView = (ImageView) findViewById(R.id.topbar_left_imageview);
				mBackwardImageView.setOnClickListener(this);
			}
			{
				TextView mTitleTextView = (TextView) findViewById(R.id.topbar_module_name_textview);
				mTitleTextView.setText("Order Payment");
			}
            final LinearLayout mRightLinearLayout =  (LinearLayout)findViewById(R.id.topbar_right_layout);
            mRightLinearLayout.setVisibility(View.INVISIBLE);

			mWebView = (WebView) findViewById(R.id.webView1);
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
            // The dialog is cancelable, and only onPageFinished dismisses it.
            showProgressDialog();
			mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    LogUtils.d(TAG, "PayPal支付,webview_onPageStarted,URL:" + url);

                }

                @Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtils.d(TAG, "PayPal支付,webview_shouldOverrideUrlLoading,URL:" + url);
					boolean result;
					// Returning true keeps the WebView from loading the success page; the order is
					// updated on the server instead. The cart and fails pages likewise end the
					// activity as cancelled without being shown.
					if (url.contains("m-flow-a-payok1.htm")) {// 支付完成
                        change_order_status();
						result = true;

					} else if (url.contains("m-flow-a-cart.htm") || url.contains("m-flow-a-fails.htm")) {
				    	setResult(RESULT_CANCELED) ;
			    		finish();
						result = true;

                    } else {
                        // Both branches use the default handling; the only difference is that a
                        // webscr?cmd= URL marks the payment page as reached.
                        if (url.contains("webscr?cmd=")) {
                            loaded_page = true;
                            result = super.shouldOverrideUrlLoading(view, url);
                        } else {
                            result = super.shouldOverrideUrlLoading(view, url);
                        }

					}
					return result;
				}

                @Override
                public void onPageFinished(WebView view, String url) {
                    LogUtils.d(TAG, "PayPal支付,webview_onPageFinished,URL:" + url);

                    // Dismissal needs both the flag and a matching URL, so pages that finish
                    // before the payment page keep the dialog visible.
                    if (loaded_page == true) {
                        if (url.contains("webscr?cmd") || url.contains("about:blank")) {
                            mRightLinearLayout.setVisibility(View.INVISIBLE);
                            dismissProgressDialog();
                        }
                    }
                    super.onPageFinished(view, url);
                }
            });

			// getStringExtra returns null for a missing extra, and String.valueOf below turns that
			// into the text "null" in the form field rather than throwing.
			Intent data = getIntent();
			String m_action = data.getStringExtra("m_action");
			String mobile = data.getStringExtra("mobile");
			
			String order_id = data.getStringExtra("order_id");
			String user_id = data.getStringExtra("user_id");
            order_sn = data.getStringExtra("order_sn");
            order_amount = data.getStringExtra("order_amount");
            LogUtils.d(TAG, "paypal,order_sn-->" + order_sn + ",order_amount--->" + order_amount);
			String is_android = "1";
			String url = "http://m.shop.example/api_2.1/controller_users.php";
			mWebView.setBackgroundColor(0); // 设置背景色
			StringBuilder sb = new StringBuilder();
			sb.append("<html>");
            sb.append("<head>");
            sb.append("</head>");
            sb.append("<body>");
			
			// The form posts the order and user fields to the server. The script appended after
			// the body submits it as soon as the page loads, so the form itself never needs user
			// input.
			sb.append("<form METHOD=\"POST\" ACTION=\"" + url + "\" name=\"formsub\">");

			// field values are HTML-escaped before being placed in the attributes
			sb.append("<input type=\"hidden\" name=\"mobile\" id=\"mobile\" value=\"" + TextUtils.htmlEncode(String.valueOf(mobile)) + "\" />");
			sb.append("<input type=\"hidden\" name=\"m_action\" id=\"m_action\" value=\"" + TextUtils.htmlEncode(String.valueOf(m_action)) + "\" />");
			sb.append("<input type=\"hidden\" name=\"user_id\" id=\"user_id\" value=\"" + TextUtils.htmlEncode(String.valueOf(user_id)) + "\" />");
			sb.append("<input type=\"hidden\" name=\"order_id\" id=\"order_id\" value=\"" + TextUtils.htmlEncode(String.valueOf(order_id)) + "\" />");
			sb.append("<input type=\"hidden\" name=\"is_android\" id=\"is_android\" value=\"" + is_android + "\" />");

			
			sb.append("</form>");
			sb.append("</body>");
			sb.append("<script>var f=document.getElementsByTagName('form')[0];" + "f.submit();</script>"); // 加入JS代码
			sb.append("</html>");

			payContent = sb.toString();

			// With a null base URL the HTML loads as data; the form's absolute ACTION URL is what
			// takes the WebView to the server.
			mWebView.loadDataWithBaseURL(null, payContent, "text/html", "utf-8", null);
			
		}
	}

    /**
     * Cleared in onDestroy so dismissProgressDialog does not touch the dialog after the activity
     * is gone.
     */
    boolean activity_running = false;
	@Override
	protected void onDestroy() {
        activity_running = false;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.topbar_left_imageview:
			// The top-bar back arrow asks for confirmation the same way the Back key does when
			// there is no web history.
			showSimpleDialog(DIALOG_CANCEL_PAYPAL);
			break;

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.d(TAG, "PayPal支付,mWebView.canGoBack()" + (mWebView != null && mWebView.canGoBack()));
			// Back steps through web history first and only asks to leave at the first page. The
			// key is consumed in both cases, so Back never closes the activity directly.
			if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
			} else {
                showSimpleDialog(DIALOG_CANCEL_PAYPAL);
			}
			result = true;

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

    /**
     * Dialog ids for showSimpleDialog; any other value shows nothing.
     */
    static final int DIALOG_CANCEL_PAYPAL = 0;
    static final int DIALOG_PAYPAL_DONE = 1;

    public void showSimpleDialog(int dialog_id) {
        switch (dialog_id) {
            case DIALOG_CANCEL_PAYPAL:
                // Confirming with YES returns RESULT_CANCELED to the caller; NO only closes the
                // dialog.
                SimpleDialogFragment.createBuilder(context, getFragmentManager(), new IDialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked(int requestCode) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onNegativeButtonClicked(int requestCode) {
                    }
                }).setMessage("Payment not finished, are you sure you want to go back?").setPositiveButtonText("YES")
                        .setNegativeButtonText("NO").show();
                break;
            case DIALOG_PAYPAL_DONE:
                // Not cancelable, so this dialog ends the activity only through Finish, with
                // RESULT_OK, whether or not the server update succeeded.
                SimpleDialogFragment.createBuilder(context, getFragmentManager(), new IDialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked(int requestCode) {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onNegativeButtonClicked(int requestCode) {
                    }
                }).setMessage("Payment Done. Tap Finish to continue.")
                        .setPositiveButtonText("Finish").setCancelable(false).show();
                break;
            default:
                break;
        }
    }

    protected void change_order_status() {
        LogUtils.d(TAG, "change_order_status()");
        try {
            // The flag is set before reporting, so the two Tapjoy actions are sent at most once
            // per activity. This holds across retries, a repeat of the success page, or a report
            // that throws.
            if (!tapjoy_actions_reported) {
                tapjoy_actions_reported = true;
                TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_ACTION_ID_1");
                TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_ACTION_ID_2");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns early once the retry budget is used up or an earlier call has succeeded, so a
        // second visit to the success page does not update the order again.
        if(change_order_status_repeat_times<1 ||changed_order_status_result){
            return;
        }
        try {
            String active = "1";//固定
            // The current time in whole seconds; for example, 12345678 ms becomes "12345".
            String api_key = String.valueOf(TimeUtils.getCurrentTimeInLong() / 1000);
            String system_version = "YOUR_APP_ID";
            String api_url = "cart.php";
            String version = "1";
            String m_action = "change_order_status";
            CartBusinessUtil.getInstance().change_order_status(
                    context,
                    api_url, version, m_action,
                    order_sn, active, api_key, order_amount, system_version, new ChangeOrderStatusCallback() {

                        @Override
                        public void onChangedOrderStatusSucceed(String result) {
                            LogUtils.d(TAG, "change_order_status succeed,result:" + result);
                            try{
                                // The flag and the done dialog come before parsing, so a result
                                // that is not a JSON array still completes the flow; the parse
                                // only feeds the log.
                                changed_order_status_result =true;
                                showSimpleDialog(DIALOG_PAYPAL_DONE);

                                JSONArray result_jsonarray = new JSONArray(result);
                                LogUtils.d(TAG, "change_order_status,result:" + result_jsonarray.toString(4));

                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onChangeOrderStatusFailed(String result) {
                            // Each failure uses up one try and calls this method again. Starting
                            // from 5, the fifth failure brings the count to 0 and shows the done
                            // dialog instead, so at most five requests are made.
                            change_order_status_repeat_times--;
                            LogUtils.d(TAG, "change_order_status_repeat_times:" + change_order_status_repeat_times);
                            if(change_order_status_repeat_times<=0){
                                showSimpleDialog(DIALOG_PAYPAL_DONE);
                            }else {
                                LogUtils.d(TAG, "change_order_status failed,try it again.");
                                change_order_status();
                            }
                        }

                    });
        } catch (Exception e) {
            // An exception while starting the request is only logged; no dialog appears and no
            // retry follows.
            Log.e("CartBusinessUtil", "an extremely unlikely failure occurred: ", e);
        }

    }

    private void showProgressDialog() {
        // Keeps the shown fragment so dismissProgressDialog can close it later.
        mProgressDialog = (ProgressDialogFragment) ProgressDialogFragment.createBuilder(
                context,
                getFragmentManager()).setMessage(R.string.loading).setCancelable(true).show();

    }

    private void dismissProgressDialog() {
        // Skips dismissal after onDestroy or if no dialog was created. dismissAllowingStateLoss
        // lets the dismissal go through even after state has been saved.
        if (activity_running && mProgressDialog != null)
            mProgressDialog.dismissAllowingStateLoss();
    }

    /**
     * Retry budget for change_order_status, decremented on each failed request.
     */
    int change_order_status_repeat_times = 5;
    /**
     * Set on the first successful update; after that, change_order_status returns early.
     */
    boolean changed_order_status_result = false;
    boolean tapjoy_actions_reported = false;
}
