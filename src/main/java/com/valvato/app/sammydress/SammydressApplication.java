package com.valvato.app.sammydress;

import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.facebook.login.LoginManager;
import com.tapjoy.TapjoyConnect;
import com.valvato.app.sammydress.db.CartUri;
import com.valvato.app.sammydress.db.RecentViewGoodsUri;
import com.valvato.app.sammydress.googleanalytics.AnalyticsTrackers;
import com.valvato.app.sammydress.googleanalytics.GaHttpErrorReporter;
import com.valvato.app.sammydress.mode.SignPointBean;
import com.valvato.app.sammydress.natives.SecurityImpl;
import com.valvato.app.sammydress.utils.AppBroadcastSender;
import com.valvato.app.sammydress.utils.AvosCloudUtil;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.library.BaseApplication;
import com.valvato.library.model.http.OkHttpModel;
import com.valvato.library.util.log.Logger;

/**
 * Sets up the http client (encryption, cookies, error reports), analytics, push and the SDKs, and
 * keeps the state the screens share while the app runs.
 */
public class SammydressApplication extends BaseApplication {
    private static SammydressApplication instance;

    /** whether login or register already ran in this process */
    private boolean signedIn;
    private SignPointBean signPoint;
    /** the callers keep the cart's item count here */
    private int networkEnvironment;
    /** set when the cart changed and the cart screen must reload */
    private boolean notificationsEnabled;

    public static SammydressApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new OkHttpModel.Builder()
                .setSecurityHandler(new SecurityImpl())
                .setCommonParams(new GaHttpErrorReporter())
                .build();
        // once per process (a test harness may create the Application again in the same process)
        if (instance == null) {
            AnalyticsTrackers.initialize(this);
        }
        instance = this;
        AvosCloudUtil.initAVOSCloud(this);
        TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
        AppsFlyerLib.sendTracking(this);
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public SignPointBean getSignPoint() {
        return signPoint;
    }

    public void setSignPoint(SignPointBean signPoint) {
        this.signPoint = signPoint;
    }

    public int getNetworkEnvironment() {
        return networkEnvironment;
    }

    public void setNetworkEnvironment(int networkEnvironment) {
        this.networkEnvironment = networkEnvironment;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    /** keeps the server environment chosen in the switch dialog (kept over a logout) */
    public void persistNetworkEnvironment(int environment) {
        PrefsManager.getInstance().putString(this, "special_net_environment", String.valueOf(environment));
    }

    /** signs the user out (account page, password change); true if the login info was cleared */
    public boolean signOut(Context context) {
        //Facebook登出
        LoginManager.getInstance().logOut();
        String userID = PrefsManager.getInstance().getString(context, "prefs_user_id", "");
        if (PrefsManager.getInstance().clearLoginInfo(context)) {
            int deleteCount = context.getContentResolver().delete(CartUri.CONTENT_URI, "user_id=?", new String[]{userID});
            Logger.debug("用户注销后，本地购物车商品全部清空，受影响行数:" + deleteCount);
            int deleteCount2 = context.getContentResolver().delete(RecentViewGoodsUri.CONTENT_URI, null, null);
            Logger.debug("用户注销后，最近浏览产品全部清空，受影响行数:" + deleteCount2);
            AppBroadcastSender.getInstance().sendLogOut(context);
            setSignPoint((SignPointBean) null);
            setSignedIn(false);
            AvosCloudUtil.logout();
            return true;
        }
        return false;
    }

    /** starts the app again from its launcher activity (the splash screen), as a new task */
    public void openSplashActivity() {
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
