/*
 * Marks a paid order as completed on the backend and reports the purchase to remarketing, Tapjoy
 * and AdWords, handling one intent at a time on the IntentService worker thread. onHandleIntent
 * copies the order fields from the intent extras into instance fields and resets both retry
 * counters. It then runs the four reporting steps in a fixed sequence. The two backend calls retry
 * by recursion: each onError callback decrements its counter and calls the same method again,
 * while onSuccess sets the counter to -1 so the guard ends the chain. The order fields and
 * counters are shared by the request builders and their callbacks, so they hold the values of the
 * intent currently being handled.
 */
package com.valvato.app.sammydress.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.valvato.app.sammydress.RequestParams;
import com.valvato.app.sammydress.utils.CartOrderApi;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammyApi;
import com.valvato.library.model.http.SyncHttpCallback;
import com.valvato.library.util.NetworkChecker;
import com.valvato.library.util.log.Logger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tapjoy.TapjoyConnect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <ul>
 * <li>1.向后台服务器请求更改订单状态，失败时重试，最多5次。</li>
 * <li>2.Google Play服务可用时上传remarketing order数据，失败时重试，最多5次。</li>
 * </ul>
 * */
public class ChangeOrderStatuIntentService extends IntentService {
	/**
	 * Kept as a field so the anonymous callbacks and helper calls below can pass this service as
	 * the Context.
	 */
	Context context = this;

	/**
	 * Order fields for the intent being handled; each intent overwrites them before any request is
	 * made, and they stay null when an extra is absent.
	 */
	String orderSn;
	String orderAmount;
	String timeStamp;
	/**
	 * Remaining attempts for each backend call. A start value of 5 allows calls at 5, 4, 3, 2 and
	 * 1, so five requests at most; -1 marks success and also stops the chain.
	 */
	int changeStatusRetries = 5;
	int remarketingRetries = 5;

	public ChangeOrderStatuIntentService() {
		super("ChangeOrderStatuIntentService");
	}

	/**
	 * The lifecycle overrides down to setIntentRedelivery only print a trace line and defer to
	 * IntentService.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("onBind");
		return super.onBind(intent);
	}

	@Override
	public void onCreate() {
		System.out.println("onCreate");
		super.onCreate();
		// This runs only once per service instance; the per-intent reset in onHandleIntent is what
		// restores both counters between queued intents.
		changeStatusRetries = 5;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		System.out.println("onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void setIntentRedelivery(boolean enabled) {
		super.setIntentRedelivery(enabled);
		System.out.println("setIntentRedelivery");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		// An intent with no extras is ignored, and no request or report is sent.
		if (bundle != null) {
			orderSn = bundle.getString("orderSn");
			orderAmount = bundle.getString("orderAmount");
			// The timestamp is read from the key "timeStamps", so senders must use that plural
			// key.
			timeStamp = bundle.getString("timeStamps");
			// Reset here because one service instance can handle several queued intents, and a
			// counter left at -1 or 0 by the previous order would skip every request for this one.
			changeStatusRetries = 5;
			remarketingRetries = 5;
			changeOrderStatus();
			uploadRemarketingOrder();
			// tapjoy orderComplete action
			reportTapjoyActions();
			reportAdWordsConversion();
		}

	}

	/**
	 * Each report sits in a catch-all, so an SDK failure only prints a trace and does not abort
	 * the rest of onHandleIntent.
	 */
	private void reportTapjoyActions() {
		try {
			TapjoyConnect.getTapjoyConnectInstance().actionComplete(
					"YOUR_TAPJOY_ORDER_COMPLETE_ACTION_ID");
			TapjoyConnect.getTapjoyConnectInstance().actionComplete(
					"YOUR_TAPJOY_PURCHASE_PRODUCT_ACTION_ID");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * orderAmount is passed as the conversion value, and the final true marks the conversion as
	 * repeatable so every order is counted.
	 */
	private void reportAdWordsConversion() {
		try {
			AdWordsConversionReporter.reportWithConversionId(
					getApplicationContext(),
					"YOUR_ADWORDS_CONVERSION_ID",
					"YOUR_ADWORDS_CONVERSION_LABEL", orderAmount, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当Google Play服务可用时，上传remarketing order。
	 */
	private void uploadRemarketingOrder() {
		Logger.d(ChangeOrderStatuIntentService.class.getSimpleName(),
				"上传app remarketing order数据");
		if (remarketingRetries > 0) {
			try {
				// check network
				if (!NetworkChecker.checkNetwork(context)) {
					return;
				}
				// Google Play服务不可用。
				if (GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
					return;
				}

				RequestParams requestParams = new RequestParams();
				requestParams.put("app", "1");
				requestParams.put("m_action", "app_remarketing_order");
				JSONObject jsonObject = new JSONObject();
				// The advertising id comes from a separate preferences file and falls back to an
				// empty string when none has been stored.
				jsonObject.put("advertisingid", context.getSharedPreferences(
						"SpecialSammydressPrefsFile", 0).getString(
						"special_prefs_rdid", ""));
				jsonObject.put("order_sn", orderSn);
				jsonObject.put("email", PrefsManager.getInstance().getString(context,
						"prefs_email", ""));
				requestParams.put("m_param", jsonObject
						.toString());
				SammyApi.getInstance().getRemarketingOrder(context, orderSn,
						new SyncHttpCallback<String>() {

							@Override
							public void onSuccess(String url,
									String params_debug, int statusCode,
									String responseString) {
								Logger.log("app_remarketing_order succeed,responseString-->"
										+ responseString);
								// -1 rather than 0, so any later call sees a non-positive counter
								// and does nothing.
								remarketingRetries = -1;
							}

							@Override
							public void onError(String url,
									String params_debug, int statusCode,
									String defaultErrMsg, String responseString) {
								Logger.log("app_remarketing_order failed,responseString-->"
										+ responseString);
								// Example: failures at counters 5, 4, 3, 2 and 1 give five
								// requests; the sixth call sees 0 and returns.
								remarketingRetries--;
								uploadRemarketingOrder();
							}
						});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 手动修改订单状态
	 */
	private void changeOrderStatus() {
		if (changeStatusRetries > 0) {
			try {
				Logger.d(ChangeOrderStatuIntentService.class.getSimpleName(),
						"手动执行更改订单状态操作");
				RequestParams paramsPay = new RequestParams();
				paramsPay.put("app", "1");
				paramsPay.put("m_action", "change_order_status");
				JSONObject jb = new JSONObject();
				jb.put("order_sn", orderSn);
				jb.put("status", "1");
				jb.put("time", timeStamp);
				jb.put("realpay", orderAmount);// 支付金额
				jb.put("transaction_id_app", "123654");
				JSONArray ja = new JSONArray();
				ja.put(jb);
				paramsPay.put("m_param", ja.toString());

				CartOrderApi.getInstance().changeOrderStatus(orderSn,
						timeStamp, orderAmount,
						new SyncHttpCallback<String>() {
							@Override
							public void onSuccess(String url,
									String params_debug, int statusCode,
									String responseString) {
								try {
									// This is set before parsing, so a malformed response still
									// counts as success and is not retried.
									changeStatusRetries = -1;
									Logger.log("changeOrderStatu onSuccess,responseString-->"
											+ responseString);
									JSONArray result = new JSONArray(
											responseString);
									// optJSONObject returns null for an empty array; the next line
									// then throws, and the catch below only prints the trace.
									JSONObject jo = result.optJSONObject(0);
									String status = jo.optString("status");
									// This local shadows the field and holds the order number
									// echoed by the server, which is used only in the log line.
									String orderSn = jo.optString("order_sn");
									if ("1".equals(status)) {
										Logger.d(
												ChangeOrderStatuIntentService.class
														.getSimpleName(),
												"手动更改订单状态已经完成，order_sn-->"
														+ orderSn);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onError(String url,
									String params_debug, int statusCode,
									String defaultErrMsg, String responseString) {
								Logger.log("changeOrderStatu onFailure,responseString-->"
										+ responseString);
								changeStatusRetries--;
								changeOrderStatus();
							}
						});
			} catch (Exception e) {
				// This catches failures while building the JSON or starting the request, and no
				// retry happens in that case.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		System.out.println("onDestroy");
		super.onDestroy();
	}
}
