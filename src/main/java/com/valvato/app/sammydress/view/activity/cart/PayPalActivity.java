/*
 * Runs a PayPal payment for an order inside a WebView and reports the outcome to the caller
 * through the activity result. onCreate turns on JavaScript in the WebView, then loadPaymentPage
 * installs a WebViewClient and loads a self-submitting HTML form that posts the user and order ids
 * to UrlConstants.usersApiUrl. The client watches navigated URLs. The success page starts
 * ChangeOrderStatuIntentService and shows a completion dialog, the cart or failure page ends the
 * activity with RESULT_CANCELED, and a PayPal webscr page marks the payment as pending. Back and
 * Up either step back through the web history or ask the user to confirm cancelling.
 */
package com.valvato.app.sammydress.view.activity.cart;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.config.UrlConstants;
import com.valvato.app.sammydress.service.ChangeOrderStatuIntentService;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.TimeUtils;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.library.util.log.Logger;

public class PayPalActivity extends BaseActivity {

	WebView webView;
	String htmlContent,orderSn,orderAmount;
	/**
	 * paymentPending becomes true once a webscr?cmd= URL is requested and is never reset; it gates
	 * dismissLoading in onPageFinished.
	 */
	boolean pageLoaded = false,paymentPending;
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.debug("PayPalActivity","onCreate()");
		setContentView(R.layout.activity_pay_with_paypal);
		initViews();
		loadPaymentPage();
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if(id ==  android.R.id.home) {
			showCancelDialog();
		}

		// Returning true for every item, not just Up, keeps the base class from handling any menu
		// item.
		return true;
	}

	@Override public boolean onKeyDown(int keyCode,KeyEvent event)
	{

		// Back first walks back through the WebView history and asks to cancel only when there is
		// no earlier page; returning true consumes the key, so the activity is never closed
		// directly.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			Logger.debug("PayPalActivity","PayPal支付当前页面是否可后退-->" + webView.canGoBack());
			if(webView.canGoBack())
			{
				webView.goBack();
			}else
			{
				showCancelDialog();
			}
			return true;

		}
		return super.onKeyDown(keyCode,event);
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
		pageLoaded = false;
	}

	private void initViews()
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		setToolbarTitle(getString(R.string.order_payment));
		webView = (WebView)findViewById(R.id.webView1);
		// JavaScript must be on for the inline script in loadPaymentPage to submit the form.
		webView.getSettings().setJavaScriptEnabled(true);

	}

	/**
	 * 加载PayPal的支付页面
	 * 此处需要重写shouldOverrideUrlLoading方法,判断是否支付成功,若支付成功则更改订单状态
	 */
	private void loadPaymentPage(){
		pageLoaded = true;

		hideLoading();

		WebViewClient webViewClient = new WebViewClient() {

			@Override public void onPageStarted(WebView view,String url,Bitmap favicon)
			{
				super.onPageStarted(view,url,favicon);
				Logger.debug("PayPalActivity","PayPal支付,webview_onPageStarted,URL:" + url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.debug("PayPalActivity","PayPal支付,webview_shouldOverrideUrlLoading,URL:" + url);
				// The checks run in order, so a URL containing both a success and a failure marker
				// counts as success. The matching cases return true, so the WebView does not load
				// those pages and the activity closes instead.
				if (url.contains("m-flow-a-payok1.htm")) {
					handlePaymentSuccess();
					return true;
				}else if (url.contains("m-flow-a-cart.htm") || url.contains("m-flow-a-fails.htm")) {
					setResult(RESULT_CANCELED);
					finish();
					return true;
				}else if(url.contains("webscr?cmd="))
				{
					// Marks that the flow reached PayPal; returning the superclass result lets the
					// WebView load the page itself.
					paymentPending = true;
					return super.shouldOverrideUrlLoading(view, url);
				}else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}

			@Override public void onPageFinished(WebView view,String url)
			{
				Logger.debug("PayPalActivity","PayPal支付,webview_onPageFinished,URL:" + url);

				if(paymentPending)
				{
					// Loading is dismissed only after the pending flag is set and a PayPal page or
					// a blank page finishes.
					if(url.contains("webscr?cmd") || url.contains("about:blank"))
					{
						dismissLoading();
					}
				}

				super.onPageFinished(view,url);

			}

		};
		webView.setWebViewClient(webViewClient);

		Intent intent = getIntent();
		String orderId = intent.getStringExtra("order_id");
		orderSn = intent.getStringExtra("order_sn");
		orderAmount = intent.getStringExtra("order_amount");
		// The form posts here with mobile=1, m_action=get_order_pay and is_android=1 alongside the
		// user and order ids.
		String target_url = UrlConstants.usersApiUrl;
		// If no user id is stored, the form is still built and sent with an empty user_id.
		String userId = PrefsManager.getInstance().getString(context, "prefs_user_id","");
		// 0 is fully transparent, so the layout shows through while the blank form page loads.
		webView.setBackgroundColor(0);
		// 写入表单的值需转义,避免破坏HTML
		htmlContent = "<html><head></head><body><form METHOD=\"POST\" ACTION=\"" + target_url + "\" name=\"formsub\">"
				+ "<input type=\"hidden\" name=\"mobile\" id=\"mobile\" value=\"1\" />"
				+ "<input type=\"hidden\" name=\"m_action\" id=\"m_action\" value=\"get_order_pay\" />"
				+ "<input type=\"hidden\" name=\"user_id\" id=\"user_id\" value=\"" + TextUtils.htmlEncode(String.valueOf(userId))
				+ "\" />" + "<input type=\"hidden\" name=\"order_id\" id=\"order_id\" value=\"" + TextUtils.htmlEncode(String.valueOf(orderId)) + "\" />"
				+ "<input type=\"hidden\" name=\"is_android\" id=\"is_android\" value=\"1\" />"
				+ "</form></body>"
				+ "<script>var f=document.getElementsByTagName('form')[0];f.submit();</script></html>";
		Logger.debug("PayPalActivity","paypal支付,html content:" + htmlContent);
		// With no base URL, the page has no origin of its own; the form's absolute ACTION carries
		// the navigation to the server.
		webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
	}



	//PayPal支付成功
	private void handlePaymentSuccess(){
		Logger.debug("PayPalActivity","订单支付成功");

		Intent intent = new Intent(context, ChangeOrderStatuIntentService.class);

		intent.putExtra("orderSn", orderSn);
		intent.putExtra("orderAmount", orderAmount);
		// Integer division by 1000 drops the remainder; for example, a time of 123456789 is sent
		// as "123456".
		String newTime = String.valueOf(TimeUtils.getCurrentTime() / 1000L);
		intent.putExtra("timeStamps", newTime);
		// The order-status update runs in the service apart from this activity, which stays open
		// until the dialog is confirmed.
		startService(intent);
		showPaymentDoneDialog();
	}


	private void showPaymentDoneDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(resources.getString(R.string.pay_done));
		builder.setPositiveButton(R.string.dialog_finish, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(RESULT_OK);
				finish();
			}
		});
		// The dialog can't be cancelled, so its only exit is the button that sets RESULT_OK and
		// finishes.
		builder.setCancelable(false);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 点击返回,取消支付时,弹出提示对话框
	 */
	private void showCancelDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(resources.getString(R.string.cancel_pay_order));
		builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// The No listener is empty; the button just dismisses the dialog and the payment page
		// stays open.
		builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setCancelable(false);

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
