/*
 * Downloads exchange-rate and related storefront data from the server and caches it locally,
 * retrying a failed request up to five times. onHandleIntent resets the retry counter and calls
 * fetchExchangeRates. That method's onError callback decrements the counter and calls it again,
 * while onSuccess sets it to -1 to end the chain. A successful response replaces the whole country
 * table with a single row. It also writes the raw response, the fetch time, the discount and the
 * hot-search data to preferences.
 */
package com.valvato.app.sammydress.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.valvato.app.sammydress.RequestParams;
import com.valvato.app.sammydress.db.CountryUri;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammyApi;
import com.valvato.app.sammydress.utils.TimeUtils;
import com.valvato.library.model.http.SyncHttpCallback;
import com.valvato.library.util.log.Logger;

import org.json.JSONObject;

/**
 * 拉取服务器端的汇率转换数据。
 * <ul>
 * <li>更新本地數據庫</li>
 * <li>更新个人偏好文件</li>
 * </ul>
 * */
public class GetHuilvIntentService extends IntentService {
	Context context = this;
	/**
	 * Remaining attempts: 5 allows requests at 5, 4, 3, 2 and 1, and -1 marks success.
	 */
	int repeatCount = 5;

	public GetHuilvIntentService() {
		super("GetHuilvIntentService");
	}

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("onBind");
		return super.onBind(intent);
	}

	@Override
	public void onCreate() {
		System.out.println("onCreate");
		super.onCreate();
		repeatCount = 5;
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
		// Reset per intent because the same service instance may handle several queued intents,
		// and the counter would otherwise stay at -1 or 0 from the previous run.
		repeatCount = 5;
		fetchExchangeRates();
	}

	/**
	 * 获取汇率信息，失败时重试
	 */
	private void fetchExchangeRates() {

		Logger.d(GetHuilvIntentService.class.getSimpleName(),
				"before login,repeat_time-->" + repeatCount);
		// Example: five failures drive the counter from 5 to 0, and the sixth call returns here
		// without a request.
		if (repeatCount <= 0) {
			return;
		}
		try {
			RequestParams huilvParams = new RequestParams();
			huilvParams.put("app", "1");
			huilvParams.put("m_action", "get_huilv");

			SammyApi.getInstance().getExchangeRateAsync(
					new SyncHttpCallback<String>() {

						@Override
						public void onSuccess(String url, String params_debug,
								int statusCode, String responseString) {
							try {
								// This is set before parsing, so a response that is not valid JSON
								// ends the retries instead of triggering another request.
								repeatCount = -1;
								Logger.d(GetHuilvIntentService.class
										.getSimpleName(),
										"getHuilv onSuccess-->" + responseString);
								JSONObject jsonObject = new JSONObject(
										responseString);
								// optString yields an empty string for a missing key and the JSON
								// text for a nested object or array, which is how the list, rate
								// and currency values reach the table as strings.
								String GC = jsonObject.optString("GC");
								String PIN = jsonObject.optString("PIN");
								String PAYPAL = jsonObject.optString("PAYPAL");
								String discount = jsonObject
										.optString("discount");
								String hotSearch = jsonObject
										.optString("hot_search");
								String rates = jsonObject.optString("Rate");
								String currency = jsonObject
										.optString("currency");
								String country_list = jsonObject
										.optString("country_list");
								// A null selection deletes every row, so after the insert below
								// the table holds only this latest snapshot.
								int count = getContentResolver().delete(
										CountryUri.CONTENT_URI, null, null);
								Logger.d(GetHuilvIntentService.class
										.getSimpleName(), "删除旧的汇率数据，受影响行数:"
										+ count);
								ContentValues values = new ContentValues();
								values.put("GC", GC);
								values.put("pin", PIN);
								values.put("paypal", PAYPAL);
								values.put("discount", discount);
								values.put("country_list_jsonobject",
										country_list);
								values.put("hot_search_jsonoarray", hotSearch);
								values.put("rate_jsonobject", rates);
								values.put("currency_jsonobject", currency);
								Uri countryUri = getContentResolver().insert(
										CountryUri.CONTENT_URI, values);
								Logger.d(GetHuilvIntentService.class
										.getSimpleName(), "保存汇率数据，受影响记录:"
										+ countryUri);
								// The fetch time is stored as text, made from
								// TimeUtils.getCurrentTime by string concatenation.
								PrefsManager.getInstance().putString(
										context,
										"prefs_get_huilv_date",
										TimeUtils.getCurrentTime() + "");
								// The full, unparsed response is stored in addition to the
								// separate discount and hot-search entries below.
								PrefsManager.getInstance().putString(context,
										"prefs_huilv",
										responseString);
								PrefsManager.getInstance().putString(context,
										"prefs_huilv_discount",
										discount);
								PrefsManager.getInstance().putString(context,
										PrefsManager.PREFS_HOT_SEARCH,
										hotSearch);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(String url, String params_debug,
								int statusCode, String defaultErrMsg,
								String responseString) {
							// Each failure uses up one attempt before the recursive retry, and the
							// guard at the top stops the chain at 0.
							repeatCount--;
							fetchExchangeRates();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		System.out.println("onDestroy");
		super.onDestroy();
	}
}
