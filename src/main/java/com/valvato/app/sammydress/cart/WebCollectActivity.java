/*
 * Runs a payment checkout inside a WebView. onCreate builds an HTML form from the launching
 * intent's extras and loads it, and an embedded script posts that form to the payment host at
 * once. A WebViewClient watches navigation; the payment page reports its outcome by navigating to
 * a pseudo URL whose JSON body carries a state. State 1 starts change_order_status, which reports
 * the payment to the server through CartBusinessUtil and retries on failure, while state 0 shows
 * an error dialog. The progress dialog is shown and hidden across the page callbacks, the
 * network-error broadcast and the status callbacks, and the result dialogs finish the activity
 * with RESULT_OK or RESULT_CANCELED.
 */
package com.valvato.app.sammydress.cart;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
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
import org.json.JSONException;
import org.json.JSONObject;

public class WebCollectActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "WebCollectActivity";
	private Context context = this;
	private WebView mWebView;
	private Button creditCardButton;
	private LinearLayout mRightLinearLayout;
	private LinearLayout mWebCollectBottomLayout;

	private ProgressDialogFragment mProgressDialog;
	/**
	 * Becomes true once a page from the payment host starts loading. Until then, the about:blank
	 * page produced by the initial data load does not hide the progress dialog or reveal the
	 * bottom bar in onPageFinished.
	 */
	private boolean loaded_page = false;
	// mReceiver is only registered when a connection was available in onCreate
	private boolean receiverRegistered = false;

	/**
	 * Filled by getBaseUrl from the item_number and amount extras and sent by change_order_status;
	 * both stay empty until getBaseUrl runs.
	 */
	private String order_sn = "";
	private String order_amount = "";
	/**
	 * Stays -1 until the payment page reports a state. After that it keeps the last parsed value,
	 * so a message without "state" is handled with the previous state.
	 */
	private int resultState = -1;
	private String resultMsg = "";
	TextView test1_textview;

	/**
	 * Ids passed to showSimpleDialog to pick which dialog to build.
	 */
	static final int DIALOG_CANCEL_PAY = 0;
	static final int DIALOG_PAYWEBCOLLECT_DONE = 1;
	static final int DIALOG_PAYWEBCOLLECT_FAIL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.webcollect_activity);
		// Without a connection only the layout is shown: mWebView stays null, no listeners are
		// set, nothing loads and the receiver is not registered.
		if (HttpUtils.isConnected(context)) {
			ImageView mBackwardImageView = (ImageView) findViewById(R.id.topbar_left_imageview);
			TextView mTitleNameTextView = (TextView) findViewById(R.id.topbar_module_name_textview);
			creditCardButton = (Button) findViewById(R.id.webcollect_continue);
			mRightLinearLayout = (LinearLayout) findViewById(R.id.topbar_right_layout);
			mWebCollectBottomLayout = (LinearLayout) findViewById(R.id.webcollect_bottom_root);

			mTitleNameTextView.setText("Order Payment");
			mRightLinearLayout.setVisibility(View.INVISIBLE);

			creditCardButton.setOnClickListener(this);
			mBackwardImageView.setOnClickListener(this);

			test1_textview = (TextView) findViewById(R.id.test1_textview);
			test1_textview.setVisibility(View.GONE);

			mWebView = (WebView) findViewById(R.id.webView1);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					LogUtils.d(TAG, "onPageStarted,URL:" + url);
					// Pages from the payment host show a cancelable progress dialog while they
					// load.
					if (url.startsWith("https://payment.shop.example/")) {
						loaded_page = true;
						showProgressDialog(true);
					}
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					boolean result = true;

					String resultUrl = "";

					// Decoding turns percent escapes back into literal braces and quotes, so the
					// JSON body can be cut out of the URL.
					resultUrl = Uri.decode(url);
					LogUtils.d(TAG, "shouldoveride,url:" + resultUrl);
					if (resultUrl.startsWith("https://msg/?content=")) {
						// the payment page reports its result as JSON inside this pseudo URL
						int bodyStartIndex = resultUrl.indexOf("{", 0);
						// The body runs from the first '{' to the last '}', so nested objects stay
						// whole; for example content={"state":1,"msg":"ok"} yields that whole
						// object.
						int bodyEndIndex = resultUrl.lastIndexOf("}");
						String parseUrl = resultUrl.substring(bodyStartIndex, bodyEndIndex + 1);
						Log.d(TAG, "webcollect:parse url=" + parseUrl);
						try {
							// Malformed JSON is only logged, and resultState and resultMsg keep
							// their earlier values for the switch below.
							JSONObject jObject = new JSONObject(parseUrl);
							if (jObject.has("state")) {
								resultState = jObject.getInt("state");
							}
							if (jObject.has("msg")) {
								resultMsg = jObject.getString("msg");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.d(TAG, "webcollect:parse state=" + resultState);
						// State 0 shows the failure message, 1 reports the order as paid and keeps
						// the progress dialog until the server answers, and 2 only hides the
						// progress dialog. Any other value, including the initial -1, does
						// nothing. Returning true keeps the WebView from navigating to the pseudo
						// URL.
						switch (resultState) {
						case 0:
							dismissProgressDialog();
							showSimpleDialog(DIALOG_PAYWEBCOLLECT_FAIL);
							break;

						case 1:
							change_order_status();
							break;

						case 2:
							dismissProgressDialog();
							break;

						default:
							break;
						}

					} else {
						// Any other URL goes to the default handling, so the WebView loads it
						// itself.
						result = super.shouldOverrideUrlLoading(view, url);
					}

					return result;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					LogUtils.d(TAG, "onPageFinished,URL:" + url + ",loaded_page:" + loaded_page);

					// about:blank is the URL the WebView reports for the form page loaded as data
					// with a null base.
					if ((loaded_page && (url.contains("about:blank") || url
							.startsWith("https://payment.shop.example/")))) {
						dismissProgressDialog();
						mWebCollectBottomLayout.setVisibility(View.VISIBLE);
					}
					super.onPageFinished(view, url);
				}

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// Cancelling stops the load on any certificate error, so such a page is never
					// shown.
					handler.cancel();
				}

			});

			String url = null;
			Intent data = getIntent();
			url = getBaseUrl(data);
			// The HTML is loaded as data, and its script posts the form, which leads to
			// onPageStarted for the payment host.
			mWebView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);

			// A network-error broadcast only hides the progress dialog; the WebView is left as it
			// is.
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR");
			registerReceiver(mReceiver, filter);
			receiverRegistered = true;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that was never registered throws IllegalArgumentException,
		// which happens here when onCreate found no connection.
		if (receiverRegistered) {
			unregisterReceiver(mReceiver);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.d(TAG, "接收到广播,action:" + action);
			if (action.equals("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR")) {
				dismissProgressDialog();
			}
		}
	};

	/**
	 * Number of server attempts left. Each failure decrements it, so there are at most three
	 * calls.
	 */
	int change_order_status_repeat_times = 3;
	/**
	 * Set to true on success so that no later call to change_order_status sends the request again.
	 */
	boolean changed_order_status_result = false;
	/**
	 * Makes the two actionComplete reports happen once per activity, even when change_order_status
	 * runs again on a retry.
	 */
	boolean tapjoy_actions_reported = false;

	protected void change_order_status() {
		LogUtils.d(TAG, "change_order_status()");
		// Reporting errors are only printed, so the order status request still goes out.
		try {
			if (!tapjoy_actions_reported) {
				tapjoy_actions_reported = true;
				TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_ACTION_ID_1");
				TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_ACTION_ID_2");
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		if ((change_order_status_repeat_times >= 1) && (changed_order_status_result == false)) {
			String order_id = this.order_sn;
			String translate = "1";
			// The server gets seconds: the millisecond time is divided by 1000, so 12345 ms
			// becomes "12".
			String pay_time = String.valueOf(TimeUtils.getCurrentTimeInLong() / 1000);
			String order_amount = this.order_amount;
			String appid = "YOUR_APP_ID";

			String file_address = "cart.php";
			String paramm = "1";
			String type = "change_order_status";

			try {
				CartBusinessUtil.getInstance().change_order_status(context, file_address, paramm, type, order_id,
						translate, pay_time, order_amount, appid, new ChangeOrderStatusCallback() {
							@Override
							public void onChangedOrderStatusSucceed(String data) {
								LogUtils.d(TAG, "change_order_status succeed,result:" + data);
								// On success the progress dialog is dismissed, the flag blocks
								// further attempts and the Done dialog offers Finish.
								dismissProgressDialog();
								changed_order_status_result = true;
								showSimpleDialog(DIALOG_PAYWEBCOLLECT_DONE);
								try {
									JSONArray result_jsonarray = new JSONArray(data);
									LogUtils.d(TAG, "change_order_status,result:" + result_jsonarray.toString(4));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onChangeOrderStatusFailed(String data) {
								// The count goes 3 to 2 (retry), 2 to 1 (retry), then 1 to 0, at
								// which point the Done dialog is shown without a further attempt.
								change_order_status_repeat_times--;
								LogUtils.d(TAG, "change_order_status_repeat_times:"
										+ change_order_status_repeat_times);
								if (change_order_status_repeat_times <= 0) {
									showSimpleDialog(DIALOG_PAYWEBCOLLECT_DONE);
								} else {
									LogUtils.d(TAG, "change_order_status failed,try it again.");
									// The retry calls the method again straight away; its guard
									// re-checks the count, and the Tapjoy flag prevents a second
									// report.
									change_order_status();
								}
							}
						});

			} catch (Exception e) {
				Log.e("CartBusinessUtil", "an extremely unlikely failure occurred: ", e);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back first steps through the WebView's history. With no history left, it asks whether to
		// cancel the payment. Returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.mWebView != null && this.mWebView.canGoBack()) {

				this.mWebView.goBack();
			} else {
				showSimpleDialog(DIALOG_CANCEL_PAY);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Escapes a form value for use inside an HTML attribute; null is written as "null".
	 */
	private static String escapeHtml(String value) {
		// For example, Tom & "Jr" is written as Tom &amp; &quot;Jr&quot;, so a value cannot close
		// the attribute it sits in.
		return value == null ? "null" : TextUtils.htmlEncode(value);
	}

	/**
	 * 获取用于嵌套到webview中显示的获取代码片段
	 */
	private String getBaseUrl(Intent data) {
		// Returns a whole HTML document rather than a URL. As a side effect it sets order_amount
		// and order_sn for change_order_status. A missing extra reaches the form as the text
		// "null" through escapeHtml.
		String address2 = data.getStringExtra("address2");
		String city = data.getStringExtra("city");
		String zip = data.getStringExtra("zip");
		String state = data.getStringExtra("state");
		String CURRENCYCODE = data.getStringExtra("CURRENCYCODE");
		String orderid = data.getStringExtra("orderid");
		String firstName = data.getStringExtra("firstName");
		String lastName = data.getStringExtra("lastName");
		String cancel_return = data.getStringExtra("cancel_return");
		String goods_amount = data.getStringExtra("goods_amount");
		String phone = data.getStringExtra("phone");
		String languagecode = data.getStringExtra("languagecode");
		String BackUrl = data.getStringExtra("BackUrl");
		String email = data.getStringExtra("email");
		String shipping_fee = data.getStringExtra("shipping_fee");
		String Need_Traking_number = data.getStringExtra("Need_Traking_number");
		String amount = data.getStringExtra("amount");
		this.order_amount = amount;
		String insure_fee = data.getStringExtra("insure_fee");
		String data_notify_url = data.getStringExtra("data_notify_url");
		String country = data.getStringExtra("country");
		String item_number = data.getStringExtra("item_number");
		this.order_sn = item_number;
		LogUtils.d(TAG, "paypal,order_sn-->" + this.order_sn + ",order_amount--->" + this.order_amount);
		String address1 = data.getStringExtra("address1");

		try {
			// Keeps the first 49 characters, so 60 characters become 49. A shorter or null
			// address1 throws, the exception is caught, and the value stays as it was: 20
			// characters stay 20.
			address1 = address1.substring(0, 49);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String point_money = data.getStringExtra("point_money");
		String countrycode = data.getStringExtra("countrycode");
		String md5sign = data.getStringExtra("md5sign");
		String site = data.getStringExtra("site");
		String yuan_goods_amount = data.getStringExtra("yuan_goods_amount");

		// A zero color is fully transparent, so the layout behind the WebView shows while the form
		// posts.
		mWebView.setBackgroundColor(0);
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append("<head></head>");
		sb.append("<body>");
		sb.append("<form METHOD=\"POST\" ACTION=\"");
		sb.append("https://payment.shop.example/");// 表单提交到的地址
		sb.append("\" name=\"formsub\">");

		sb.append("<input type=\"hidden\" name=\"source\" value=\"app\">");
		sb.append("<input type=\"hidden\" name=\"address2\" id=\"address2\" value=\"").append(escapeHtml(address2)).append("\" />");
		sb.append("<input type=\"hidden\" name=\"city\" id=\"city\" value=\"").append(escapeHtml(city)).append("\" />");
		sb.append("<input type=\"hidden\" name=\"zip\" id=\"zip\" value=\"").append(escapeHtml(zip)).append("\" />");
		sb.append("<input type=\"hidden\" name=\"state\" id=\"state\" value=\"").append(escapeHtml(state)).append("\" />");
		sb.append("<input type=\"hidden\" name=\"CURRENCYCODE\" id=\"CURRENCYCODE\" value=\"").append(escapeHtml(CURRENCYCODE))
				.append("\" />");
		sb.append("<input type=\"hidden\" name=\"orderid\" id=\"orderid\" value=\"").append(escapeHtml(orderid)).append("\" />");
		sb.append("<input type=\"hidden\" name=\"firstName\" id=\"firstName\" value=\"").append(escapeHtml(firstName))
				.append("\" />");
		sb.append("<input type=\"hidden\" name=\"lastName\" id=\"lastName\" value=\"").append(escapeHtml(lastName)).append("\" />");
		sb.append("<input type=\"hidden\" name=\"cancel_return\" id=\"cancel_return\" value=\"").append(escapeHtml(cancel_return))
				.append("\" />");
		sb.append("<input type=\"hidden\" name=\"goods_amount\" id=\"goods_amount\" value=\"").append(escapeHtml(goods_amount))
				.append("\" />");
		sb.append("<input type=\"hidden\" name=\"phone\" id=\"phone\" value=\"").append(escapeHtml(phone)).append("\" />");
		sb.append("<input type=\"hidden\" name=\"languagecode\" id=\"languagecode\" value=\"").append(escapeHtml(languagecode))
				.append("\" />");
		sb.append("<input type=\"hidden\" name=\"BackUrl\" id=\"BackUrl\" value=\"").append(escapeHtml(BackUrl)).append("\" />");
		sb.append("<input type=\"hidden\" name=\"email\" id=\"email\" value=\"").append(escapeHtml(email)).append("\" />");
		sb.append("<input type=\"hidden\" name=\"shipping_fee\" id=\"shipping_fee\" value=\"").append(escapeHtml(shipping_fee))
				.append("\" />");
		sb.append("<input type=\"hidden\" name=\"Need_Traking_number\" id=\"Need_Traking_number\" value=\"")
				.append(escapeHtml(Need_Traking_number)).append("\" />");
		sb.append("<input type=\"hidden\" name=\"amount\" id=\"amount\" value=\"").append(escapeHtml(amount)).append("\" />");
		sb.append("<input type=\"hidden\" name=\"insure_fee\" id=\"insure_fee\" value=\"").append(escapeHtml(insure_fee))
				.append("\" />");
		sb.append("<input type=\"hidden\" name=\"data_notify_url\" id=\"data_notify_url\" value=\"")
				.append(escapeHtml(data_notify_url)).append("\" />");
		sb.append("<input type=\"hidden\" name=\"country\" id=\"country\" value=\"").append(escapeHtml(country)).append("\" />");
		sb.append("<input type=\"hidden\" name=\"item_number\" id=\"item_number\" value=\"").append(escapeHtml(item_number))
				.append("\" />");
		sb.append("<input type=\"hidden\" name=\"address1\" id=\"address1\" value=\"").append(escapeHtml(address1)).append("\" />");
		sb.append("<input type=\"hidden\" name=\"point_money\" id=\"point_money\" value=\"").append(escapeHtml(point_money))
				.append("\" />");
		sb.append("<input type=\"hidden\" name=\"countrycode\" id=\"countrycode\" value=\"").append(escapeHtml(countrycode))
				.append("\" />");
		sb.append("<input type=\"hidden\" name=\"md5sign\" id=\"md5sign\" value=\"").append(escapeHtml(md5sign)).append("\" />");
		sb.append("<input type=\"hidden\" name=\"site\" id=\"site\" value=\"").append(escapeHtml(site)).append("\" />");
		// This input has no name attribute, so the browser leaves it out of the POST.
		sb.append("<input type=\"hidden\" value=\"Pay by Credit Card\" class =\"formsubbotton\">");
		sb.append("<input type=\"hidden\" name=\"yuan_goods_amount\" value=\"").append(escapeHtml(yuan_goods_amount)).append("\">");
		sb.append("</form>");
		sb.append("</body>");
		// The script comes after the body, so the form already exists when it runs and is
		// submitted at once, without any user action.
		sb.append("<script>var f=document.getElementsByTagName('form')[0];f.submit();</script>");
		sb.append("</html>");

		return new String(sb);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.topbar_left_imageview:
			showSimpleDialog(DIALOG_CANCEL_PAY);
			break;
		case R.id.webcollect_continue:
			// The button acts only when a connection exists and no progress dialog is visible,
			// which keeps repeated taps from submitting twice. It then calls a page-level upForm()
			// through a javascript: URL.
			if (HttpUtils.isConnected(context)) {
				if (mProgressDialog == null || !mProgressDialog.isVisible()) {
					showProgressDialog(false);
					mWebView.loadUrl("javascript:upForm()");
				}
			}
			break;
		default:
			break;
		}

	}

	public void showSimpleDialog(int dialog_id) {
		SimpleDialogFragment.SimpleDialogBuilder builder = null;

		switch (dialog_id) {
		case DIALOG_CANCEL_PAY:
			builder = SimpleDialogFragment.createBuilder(context, getFragmentManager(), new IDialogClickListener() {
				@Override
				public void onNegativeButtonClicked(int requestCode) {
				}

				@Override
				public void onPositiveButtonClicked(int requestCode) {
					// Confirming leaves the checkout with RESULT_CANCELED; NO does nothing and
					// keeps the user on the page.
					WebCollectActivity.this.setResult(RESULT_CANCELED);
					WebCollectActivity.this.finish();
				}
			}).setMessage("Payment not finished, are you sure you want to go back?").setPositiveButtonText("YES")
					.setNegativeButtonText("NO");
			builder.show();
			break;
		case DIALOG_PAYWEBCOLLECT_DONE:

			builder = SimpleDialogFragment.createBuilder(context, getFragmentManager(), new IDialogClickListener() {

				@Override
				public void onNegativeButtonClicked(int requestCode) {
				}

				@Override
				public void onPositiveButtonClicked(int requestCode) {
					WebCollectActivity.this.setResult(RESULT_OK);
					WebCollectActivity.this.finish();
				}

			}).setMessage("Payment Done. Tap Finish to continue.").setPositiveButtonText("Finish").setCancelable(false);
			builder.show();
			break;

		case DIALOG_PAYWEBCOLLECT_FAIL:
			// The fallback text is stored in resultMsg, so later failure dialogs reuse it unless a
			// new msg arrives.
			if (resultMsg.equals("")) {
				resultMsg = "Unknown reason!";
			}

			// No listener is given, so this dialog never finishes the activity and the user stays
			// on the payment page.
			builder = SimpleDialogFragment.createBuilder(context, getFragmentManager(), null).setMessage(resultMsg)
					.setPositiveButtonText("YES").setCancelable(true);
			builder.show();
			break;
		}
	}

	private void showProgressDialog(boolean cancelable) {

		// Only the latest dialog is kept; dismissProgressDialog and the check in onClick both act
		// on this reference.
		mProgressDialog = (ProgressDialogFragment) ProgressDialogFragment.createBuilder(context, getFragmentManager())
				.setMessage(R.string.loading).setCancelable(cancelable).show();

	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			// Dismissing while allowing state loss avoids the exception thrown when a callback
			// arrives after the activity has saved its state.
			mProgressDialog.dismissAllowingStateLoss();
		}
	}

}
