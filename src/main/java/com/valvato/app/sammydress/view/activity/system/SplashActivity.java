/*
 * Shows the start screen while it checks connectivity and refreshes cached exchange-rate data,
 * then opens MainActivity. checkNetwork starts the flow: it either fetches rates through SammyApi
 * or, when the cache is still fresh, schedules proceedToMain after two seconds. Without a network
 * it offers exit or system settings, and returning from settings reruns checkNetwork. Each fetch
 * result in this class, success or failure, ends in proceedToMain. That method starts MainActivity
 * only when rateLoaded and ready are both true; otherwise it shows a retry dialog that loops back
 * to checkNetwork.
 */
package com.valvato.app.sammydress.view.activity.system;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.db.CountryUri;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammyApi;
import com.valvato.app.sammydress.utils.TimeUtils;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.library.util.NetworkChecker;
import com.valvato.library.util.log.Logger;

import org.json.JSONObject;

/**
 * 启动画面
 * 用于拉取基础数据，然后进入首页
 */
public class SplashActivity extends BaseActivity {

    private String tag = SplashActivity.class.getSimpleName();
    /**
     * Built on the first failure and reused afterwards, so repeated retries do not stack new
     * dialogs.
     */
    private AlertDialog errorDialog;
    /**
     * rateLoaded becomes true either when the cached rate is fresh or when a fetched response has
     * been parsed and stored; proceedToMain reads both flags to choose between navigation and the
     * error dialog.
     */
    private boolean rateLoaded = false, ready = true;

    /**
     * Counts proceedToMain calls since the last checkNetwork.
     */
    private int callbackCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(tag, "Splash onCreate");
        AnalyticsHelper.getInstance().sendScreenView(context, getResources().getString(R.string.screeb_name_splash), null);
        checkNetwork();
    }

    void checkNetwork() {
        // Reset first so calls counted during an earlier failed attempt don't carry into this
        // retry.
        callbackCount = 0;
        if (NetworkChecker.checkNetwork(context)) {
            loadInitialData();
            // Once rates are loaded, a repeated check does not fetch or schedule them again.
            if (!rateLoaded) {
                fetchRateIfNeeded();
            }
        } else {
            new AlertDialog.Builder(context).setMessage(R.string.text_network_require)
                    // Negative listener
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancel finishes the splash and then kills the app's own process, so
                            // the app exits rather than waiting without a network.
                            finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }) // Positive listener
                    .setPositiveButton(R.string.text_setting_network, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // If the connection came back while the dialog was open, restart the
                            // flow directly; otherwise open system settings and wait for
                            // onActivityResult with request code 1111.
                            if (NetworkChecker.checkNetworkWithTip(false)) {
                                checkNetwork();
                            } else {
                                // system setting
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivityForResult(intent, 1111);
                                dialog.dismiss();
                            }
                        }
                    }).create().show();
        }
    }

    private void fetchRateIfNeeded() {
        // SammyApi decides staleness from stored state; a stale cache triggers a network fetch
        // whose callbacks call proceedToMain.
        if (SammyApi.isExchangeRateStale(context)) {
            Logger.debug(tag, "需要重新获取汇率");
            fetchExchangeRate();
        } else {
            rateLoaded = true;
            Logger.debug(tag, "无需获取汇率");
            // With fresh data nothing needs fetching, so the splash stays on screen for 2000 ms
            // before moving on; handler comes from BaseActivity.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    proceedToMain();
                }
            }, 2000);
        }
    }

    public void proceedToMain() {
        // Guards against delayed or late network callbacks arriving after the activity is
        // finishing, which would otherwise start MainActivity a second time or show a dialog on a
        // closing window.
        if (isFinishing()) {
            return;
        }
        loadInitialDataDone();

        callbackCount++;

        // This listener may be called multi times.
        // After loaded, move on to main page
        if (callbackCount >= 1) { //数据加载
            // Example: a failed fetch leaves rateLoaded false, so this call shows the error
            // dialog; after Retry, checkNetwork fetches again and a successful parse sets
            // rateLoaded before proceedToMain runs.
            if (ready && rateLoaded) {
                Intent intent = new Intent(context, MainActivity.class);
                // CLEAR_TOP removes activities above an existing MainActivity in the task instead
                // of stacking another instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Forwards the launching intent's data URI, when there is one, so MainActivity
                // receives the same link.
                if (getIntent() != null && getIntent().getData() != null) {
                    Logger.debug("toMainActivity>>>getIntent().getData()(1):" + getIntent().getData());
                    intent.setData(getIntent().getData());

                }
                startActivity(intent);
                finish();
            } else {
                showErrorDialog();
            }
        }
    }

    public void showErrorDialog() {
        if (!isFinishing()) {
            if (errorDialog == null) {
                errorDialog = new AlertDialog.Builder(context).setTitle(R.string.app_name)
                        .setMessage(R.string.get_exchange_rate_error)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .setPositiveButton(R.string.dialog_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                checkNetwork();
                            }
                        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        }).create();
            }
            errorDialog.show();
        }
    }

    public void fetchExchangeRate() {
        try {
            SammyApi.getInstance().getExchangeRate(new PageCallback() {
                @Override
                public void loadPage(int statusCode, String htmlResponse) {
                    proceedToMain();
                }

                @Override
                public void loadUrl(final String result) {
                    try {

                        Logger.debug(tag, "getHuilv onSuccess-->" + result);

                        // The response is one JSON object; optString yields an empty string for a
                        // missing key, so absent fields are stored empty instead of aborting the
                        // parse.
                        JSONObject jsonObject = new JSONObject(result);

                        String GCRate = jsonObject.optString("GC");
                        String pinRate = jsonObject.optString("PIN");
                        String paypalRate = jsonObject.optString("PAYPAL");
                        String discount = jsonObject.optString("discount");
                        String serachJsonArray = jsonObject.optString("hot_search");
                        String rateJsonObject = jsonObject.optString("Rate");
                        String currencyJsonObject = jsonObject.optString("currency");
                        String countryListJsonObject = jsonObject.optString("country_list");

                        // 删除以前保存的汇率数据
                        int deleteNum = getContentResolver().delete(CountryUri.CONTENT_URI, null, null);
                        Logger.debug(tag, "删除旧的汇率数据，受影响行数:" + deleteNum);

                        ContentValues values = new ContentValues();
                        values.put("GC", GCRate);
                        values.put("pin", pinRate);
                        values.put("paypal", paypalRate);
                        values.put("discount", discount);
                        values.put("country_list_jsonobject", countryListJsonObject);
                        values.put("hot_search_jsonoarray", serachJsonArray);
                        values.put("rate_jsonobject", rateJsonObject);
                        values.put("currency_jsonobject", currencyJsonObject);

                        Uri url = getContentResolver().insert(CountryUri.CONTENT_URI, values);

                        Logger.debug(tag, "保存汇率数据，受影响记录:" + url);
                        // Records the fetch time alongside the raw response, the discount and the
                        // hot-search list.
                        PrefsManager.getInstance().putString(context, "prefs_get_huilv_date", String.valueOf(TimeUtils.getCurrentTime()));
                        PrefsManager.getInstance().putString(context, "prefs_huilv", result);
                        PrefsManager.getInstance().putString(context, "prefs_huilv_discount", discount);
                        PrefsManager.getInstance().putString(context, PrefsManager.PREFS_HOT_SEARCH, serachJsonArray);
                        // Set only after the delete, insert and preference writes all succeed; any
                        // exception above skips it, and the finally block then routes to the error
                        // dialog.
                        rateLoaded = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs whether parsing succeeded or threw, so the splash does not stall
                        // waiting on this response.
                        proceedToMain();
                    }

                }
            });
        } catch (Exception e) {
            // Catches failures raised while starting the request itself and still calls
            // proceedToMain so the flow advances.
            e.printStackTrace();
            proceedToMain();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1111 is the request code used when opening system settings from the no-network dialog;
        // returning from there re-checks connectivity whatever the result code.
        if (requestCode == 1111) {
            checkNetwork();
        }
    }
}
