/*
 * Runs the app's main screen: a navigation drawer whose items switch between eight fragments,
 * keyed by the MenuId page index held in currentPage. onToolbarStateChanged is the single path for
 * page changes: it stores the index, syncs the checked drawer item and toolbar, shows the fragment
 * and closes the drawer. A local broadcast receiver registered in initialize reacts to login,
 * logout, cart, favorite and sign-in events from elsewhere in the app, and refreshes the header,
 * the badge counts and the sign-in points popup. At startup the activity also checks for an app
 * update at most once a day, fetches the advertising id, loads the sign-in popup settings and
 * handles any deep link. The update download and its install or re-download decision run through
 * the ActionCallback methods.
 */
package com.valvato.app.sammydress.view.activity.system;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressApplication;
import com.valvato.app.sammydress.db.CartUri;
import com.valvato.app.sammydress.db.RecentViewGoodsUri;
import com.valvato.app.sammydress.mode.SignPointBean;
import com.valvato.app.sammydress.object.ActionCallback;
import com.valvato.app.sammydress.object.CircleTransform;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.app.sammydress.service.GetHuilvIntentService;
import com.valvato.app.sammydress.utils.AppBroadcastSender;
import com.valvato.app.sammydress.utils.AvosCloudUtil;
import com.valvato.app.sammydress.utils.ClickGuard;
import com.valvato.app.sammydress.utils.DeepLinkHandler;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammyApi;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.valvato.app.sammydress.utils.UserBusinessUtil;
import com.valvato.app.sammydress.view.activity.account.LoginActivity;
import com.valvato.app.sammydress.view.activity.account.MyFreePointsActivity;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.app.sammydress.view.dialog.NewVersionDialogFragment;
import com.valvato.app.sammydress.view.dialog.SwitchNetEnvironmentDialog;
import com.valvato.app.sammydress.view.fragment.account.AccountFragment;
import com.valvato.app.sammydress.view.fragment.account.FavoritesFragment;
import com.valvato.app.sammydress.view.fragment.cart.CartFragment;
import com.valvato.app.sammydress.view.fragment.community.CommunityFragment;
import com.valvato.app.sammydress.view.fragment.product.CategoryFragment;
import com.valvato.app.sammydress.view.fragment.product.HomeFragment;
import com.valvato.app.sammydress.view.fragment.product.RecentlyViewedFragment;
import com.valvato.app.sammydress.view.fragment.system.SettingFragment;
import com.valvato.library.model.http.HandlerHttpCallback;
import com.valvato.library.permissions.ActionType;
import com.valvato.library.permissions.PermissionCallback;
import com.valvato.library.permissions.PermissionManager;
import com.valvato.library.util.DensityUtils;
import com.valvato.library.util.NumberFormatter;
import com.valvato.library.util.StringUtils;
import com.valvato.library.util.log.Logger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as drawer item listener, header click listener, update dialog callback
 * (onSuccess/onFailure) and network environment dialog listener.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, ActionCallback, SwitchNetEnvironmentDialog.NetEnvironmentListener {

    /**
     * Extra key read by the ACTION_SHOW_NEW_FAVORITE_COUNT branch of actionReceiver, where the
     * value is parsed as a decimal string.
     */
    private static final String NEW_FAVORITE_COUNT = "favorite_count";
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    private ImageView avatarImageView;
    private TextView nicknameTextView;
    private LocalBroadcastManager localBroadcastManager;
    private TextView cartCountTextView;
    private TextView favoritesCountTextView;
    /**
     * Time in milliseconds of the last back press on the home page; handleBackExit compares
     * against it to detect a second press within two seconds.
     */
    private long lastBackPressTime;
    /**
     * When true, the next onCreateOptionsMenu plays the toolbar slide-in once and clears the flag
     * so later menu rebuilds do not repeat it.
     */
    private boolean menuNeedsAnimation;
    /**
     * Created lazily by showSignPopup and reused for both the not-logged-in and the points
     * variant; the popup views below stay null until it is built.
     */
    private PopupWindow signPopupWindow;
    /**
     * Makes ACTION_USER_LOGIN_GET_POINTS show the points popup at most once until the next
     * ACTION_LOG_OUT resets it.
     */
    private boolean signPointsAwarded;
    /**
     * Ensures fetchSignPopupConfig posts the delayed notice only once per activity instance, even
     * if the config is fetched again.
     */
    private boolean delayedNoticeScheduled;
    /**
     * Popup child views filled by bindPopupViews; showSignPointsPopup and showNoLoginPopup toggle
     * and fill them, so they need showSignPopup to have run first.
     */
    private ImageView noLoginImageView, loginCancelImageView;
    private LinearLayout noLoginLayout;
    private RelativeLayout loginLayout;
    private RelativeLayout loginLayoutClickable;
    private TextView loginPointsTextView;
    private TextView loginDescriptionTextView;
    /**
     * Last drawer item id that was checked; used to uncheck it when the new page has no drawer
     * item, as for ACCOUNT.
     */
    private int selectedMenuItemId = R.id.nav_home;

    /**
     * Current page as a MenuId value, also the fragment index; it starts at HOME (0), and
     * setToolbarTitle ignores titles while it is 0.
     */
    @MenuId
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the drawer, toolbar toggle, header and badge views before initialize, because
        // initialize calls updateHeader and the badge methods that use these views.
        super.onCreate(savedInstanceState);
        // Installs a thread policy that permits every operation, so StrictMode raises nothing for
        // this thread on SDK levels above 9.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar field supplied by BaseActivity; syncState makes the
        // hamburger icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Index 0 is the first header view of the NavigationView; the avatar and nickname views
        // that updateHeader fills live in it.
        View headerView = navigationView.getHeaderView(0);
        avatarImageView = (ImageView) headerView.findViewById(R.id.iv_main_menu_header);
        nicknameTextView = (TextView) headerView.findViewById(R.id.tv_main_nickname);

        Menu menu = navigationView.getMenu();
        MenuItem cartItem = menu.findItem(R.id.nav_cart);
        // The cart and favorite badges sit inside the action views of their drawer items, so they
        // are looked up through the menu rather than the layout.
        cartCountTextView = (TextView) cartItem.getActionView().findViewById(R.id.tv_cart_total_number);
        MenuItem favoriteItem = menu.findItem(R.id.nav_favorite);
        favoritesCountTextView = (TextView) favoriteItem.getActionView().findViewById(R.id.tv_favorites_total_number);

        // Header taps go to onClick, which opens login when signed out or the ACCOUNT page when
        // signed in.
        headerView.setOnClickListener(this);

        setupHook();
        // Runs after every view reference above is set, because initialize registers the receiver
        // and refreshes the header and counts at once.
        initialize();
    }


    @Override
    public void onEnvironmentSelected(int netEnvironmentType, int notificationType) {
        Logger.debug("Lock>>>communityNetEnvironmentType>>which2:" + notificationType);
        Logger.debug("Lock>>>netEnvironmentType>>which1:" + netEnvironmentType);
        LoginManager.getInstance().logOut();
        // Read before clearLoginInfo so the cart delete below uses the id of the user being signed
        // out; with no stored user it is the empty string.
        String userId = PrefsManager.getInstance().getString(context, "prefs_user_id", "");
        PrefsManager.getInstance().clearLoginInfo(context);
        context.getContentResolver().delete(CartUri.CONTENT_URI, "user_id=?", new String[]{userId});
        context.getContentResolver().delete(RecentViewGoodsUri.CONTENT_URI, null, null);
        SammydressApplication.getInstance().persistNetworkEnvironment(netEnvironmentType);
        AvosCloudUtil.logout();
        SammydressApplication.getInstance().openSplashActivity();
    }

    @Override
    protected void onResume() {
        // Each resume re-applies the current page through onToolbarStateChanged, which also
        // re-checks the drawer item and closes an open drawer.
        super.onResume();
        AppEventsLogger.activateApp(this);
        onToolbarStateChanged(currentPage);
        try {
            // Passes the launch intent's data to AdWords referrer tracking; any exception,
            // including one from a null Uri, is only printed.
            AdWordsConversionReporter.registerReferrer(getApplicationContext(), this.getIntent().getData());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initialize so it does not outlive the activity.
        super.onDestroy();
        Logger.debug("MainActivity onDestroy");
        localBroadcastManager.unregisterReceiver(actionReceiver);
        // When finishing, return to the launcher, then kill the process
        if (isFinishing()) {
            // The HOME intent brings the launcher to the front before the process is ended, so the
            // user lands on the home screen.
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * A positive count is formatted into the favorites badge and shown; zero or a negative count
     * hides the badge. The null check guards calls made before onCreate has bound the view.
     */
    private void showFavoriteCount(int count) {
        if (favoritesCountTextView != null) {
            if (count > 0) {
                favoritesCountTextView.setText(NumberFormatter.format(count));
                favoritesCountTextView.setVisibility(View.VISIBLE);
            } else {
                favoritesCountTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same rule as the favorites badge: a count above 0 shows the formatted number, anything else
     * hides the cart badge.
     */
    private void showCartCount(int count) {
        if (cartCountTextView != null) {
            if (count > 0) {
                cartCountTextView.setText(NumberFormatter.format(count));
                cartCountTextView.setVisibility(View.VISIBLE);
            } else {
                cartCountTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setToolbarTitle(@NonNull CharSequence toolbarTitle) {
        if (currentPage != 0) {
            super.setToolbarTitle(toolbarTitle);
        }
    }

    /**
     * Handles the ten local actions registered in initialize; LocalBroadcastManager delivers them
     * on the main thread, so the branches may touch views directly.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug("action:" + action);
            switch (action) {
                case "com.valvato.app.sammydress.action.ACTION_LOGIN_SUCCEED":
                    onLoginSucceeded();
                    break;
                case "com.valvato.app.sammydress.action.ACTION_LOG_OUT":
                    // Cleared so that the points popup can be shown again after the next login.
                    signPointsAwarded = false;
                    onLogOut();
                    break;
                case "com.valvato.app.sammydress.action.ACTION_GET_MY_FAVORITES":
                    try {
                        // With no logged-in user the id is the empty string and the request is
                        // still sent; page 1 is requested only to read the total.
                        String userId = PrefsManager.getInstance().getString(context, "prefs_user_id", "");

                        UserBusinessUtil.getInstance().getFavorites(context, userId, 1, new PageCallback() {
                            @Override
                            public void loadUrl(String data) {
                                try {
                                    JSONObject object = new JSONObject(data);
                                    // optInt yields 0 when result_num is missing, which hides the
                                    // badge.
                                    int num = object.optInt("result_num");
                                    showFavoriteCount(num);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void loadPage(int errorCode, String msg) {
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "com.valvato.app.sammydress.action.ACTION_SHOW_CART_COUNTS":
                    // refreshCartCount stores the counted cart rows in the application through
                    // setNetworkEnvironment, and this branch reads that stored value back to draw
                    // the badge.
                    int count = ((SammydressApplication) getApplication()).getNetworkEnvironment();
                    showCartCount(count);
                    break;
                case "com.valvato.app.sammydress.action.ACTION_SHOW_NEW_FAVORITE_COUNT":
                    // The extra must hold a decimal string such as "12"; a missing or non-numeric
                    // value makes parseInt throw inside onReceive.
                    int newFavoriteCount = Integer.parseInt(intent.getStringExtra(NEW_FAVORITE_COUNT));
                    showFavoriteCount(newFavoriteCount);
                    break;
                case "com.valvato.app.sammydress.action.ACTION_UPDATE_MENUVIEW_HEAD":
                    updateHeader();
                    break;
                case "com.valvato.app.sammydress.action.ACTION_SIGN_IN_GET_POINTS":
                    // Broadcasts that arrive while the activity is finishing are ignored, so no
                    // popup is attached to a closing window.
                    if (isFinishing()) return;
                    boolean openSignIn = PrefsManager.getInstance().getBoolean(context, "prefs_open_sign_in", false);
                    boolean enableSignIn = PrefsManager.getInstance().getBoolean(context, "prefs_enable_sign_in", false);
                    // Both flags come from fetchSignPopupConfig; the popup shows only when the
                    // server sent popup 1 and status 1.
                    if (!openSignIn || !enableSignIn) return;
                    // Builds the window on first use, then dismisses any showing variant before
                    // switching it to the not-logged-in layout.
                    if (null == signPopupWindow) showSignPopup();
                    if (null != signPopupWindow) {
                        if (signPopupWindow.isShowing()) {
                            signPopupWindow.dismiss();
                        }
                        showNoLoginPopup();
                    }
                    break;
                case "com.valvato.app.sammydress.action.ACTION_USER_LOGIN_GET_POINTS":
                    if (isFinishing()) return;
                    boolean userSignIn = PrefsManager.getInstance().getBoolean(context, "prefs_open_sign_in", false);
                    boolean signEnabled = PrefsManager.getInstance().getBoolean(context, "prefs_enable_sign_in", false);
                    if (!userSignIn || !signEnabled) return;
                    // The flag is set before anything is shown, so a repeated broadcast in the
                    // same login session does nothing even if the popup could not be built.
                    if (!signPointsAwarded) {
                        signPointsAwarded = true;
                        if (null == signPopupWindow) showSignPopup();
                        if (null != signPopupWindow) {
                            if (signPopupWindow.isShowing()) {
                                signPopupWindow.dismiss();
                            }
                            // The user could have logged out between the broadcast and now, so the
                            // points popup is shown only for a logged-in user.
                            boolean isLogin = PrefsManager.getInstance().isLoggedIn(context);
                            if (isLogin) {
                                SignPointBean signPointBean = intent.getParcelableExtra("sign_point_bean");
                                // A missing bean or zero points means there is nothing to award,
                                // so no popup appears.
                                if (null != signPointBean && 0 != signPointBean.getPoint()) {
                                    Logger.debug("符合条件弹出签到窗口");
                                    showSignPointsPopup(signPointBean);
                                }
                            }
                        }
                    }
                    break;
                case "com.valvato.app.sammydress.action.ACTION_SHOW_COMMUNITY":
                    // Lets other screens switch this activity's page by broadcasting rather than
                    // holding a reference to it.
                    onToolbarStateChanged(MenuId.COMMUNITY);
                    break;
                case "com.valvato.app.sammydress.action.ACTION_SHOW_HOME":
                    onToolbarStateChanged(MenuId.HOME);
                    break;
            }
        }
    };

    private void initialize() {

        // Array positions line up with MenuId: HOME 0, CATEGORY 1, CART 2, FAVORITE 3, COMMUNITY
        // 4, Recently 5, SETTING 6, ACCOUNT 7; onToolbarStateChanged passes the MenuId value to
        // showFragment.
        setFragments(0, new Fragment[]{
                HomeFragment.newInstance(),
                CategoryFragment.newInstance(),
                CartFragment.newInstance(),
                FavoritesFragment.newInstance(),
                CommunityFragment.newInstance(),
                RecentlyViewedFragment.newInstance(),
                SettingFragment.newInstance(),
                AccountFragment.newInstance()

        });

        // Every action added here has a matching branch in actionReceiver; a new action needs both
        // an entry here and a case there.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valvato.app.sammydress.action.ACTION_LOGIN_SUCCEED");
        filter.addAction("com.valvato.app.sammydress.action.ACTION_GET_MY_FAVORITES");
        filter.addAction("com.valvato.app.sammydress.action.ACTION_LOG_OUT");
        filter.addAction("com.valvato.app.sammydress.action.ACTION_SHOW_CART_COUNTS");
        filter.addAction("com.valvato.app.sammydress.action.ACTION_SHOW_COMMUNITY");
        filter.addAction("com.valvato.app.sammydress.action.ACTION_SHOW_HOME");
        filter.addAction("com.valvato.app.sammydress.action.ACTION_SHOW_NEW_FAVORITE_COUNT");
        filter.addAction("com.valvato.app.sammydress.action.ACTION_UPDATE_MENUVIEW_HEAD");
        filter.addAction("com.valvato.app.sammydress.action.ACTION_SIGN_IN_GET_POINTS");
        filter.addAction("com.valvato.app.sammydress.action.ACTION_USER_LOGIN_GET_POINTS");
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // Registered once per activity instance; onDestroy unregisters it.
        localBroadcastManager.registerReceiver(actionReceiver, filter);

        // Startup work: update check (rate-limited to a day), cart and favorite badges,
        // advertising id, sign-in popup config, drawer header, and finally the launch intent's
        // deep link.
        checkAppVersion();
        refreshCartCount();
        refreshFavoriteCount();
        // The advertising id task runs only when Play services reports SUCCESS; any other result
        // code skips it without retry.
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        Logger.debug("google play check result--->" + result);
        if (result == com.google.android.gms.common.ConnectionResult.SUCCESS) {
            new RdidTask().execute();
        }

        fetchSignPopupConfig();

        updateHeader();

        // Handles a deep link in the launch intent; later intents to this same instance come
        // through onNewIntent.
        handleDeepLink(this.getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeepLink(intent);
    }

    /**
     * A null intent or an intent without data is ignored; otherwise the Uri and the referrer of
     * the launching app go to DeepLinkHandler.
     */
    private void handleDeepLink(Intent intent) {
        Logger.debug("onDeepLink>>>>intent:" + intent);
        if (null != intent) {
            Uri uri = intent.getData();
            Logger.debug("onDeepLink>>>>uri:" + uri);
            if (null != uri) {
                Logger.debug("dev", "deeplink>>>>>>>scheme:" + uri);
                DeepLinkHandler.handleDeepLink(this, uri, getReferrer());
            }
        }
    }

    /**
     * Asks the server whether the sign-in points popup is switched on and stores the answer as two
     * preferences that the broadcast branches check.
     */
    private void fetchSignPopupConfig() {
        try {
            SammyApi.getInstance().getSignPopup(new HandlerHttpCallback<String>() {
                @Override
                public void onSuccess(String actionId, String key, int requestCode, String data) {
                    try {
                        Logger.debug("get_sign_popup onSuccess-->" + data);
                        JSONObject object = new JSONObject(data);
                        // Only the exact value 1 turns a flag on; 0, any other number or a missing
                        // field turns it off. For {"popup":1,"status":0} openSign is true and
                        // enableSign false, so both sign-in branches of actionReceiver return
                        // early.
                        int popup = object.optInt("popup", 0);
                        int status = object.optInt("status", 0);
                        boolean openSign = popup == 1;
                        boolean enableSign = status == 1;
                        PrefsManager.getInstance().putBoolean(MainActivity.this, "prefs_open_sign_in", openSign);
                        PrefsManager.getInstance().putBoolean(MainActivity.this, "prefs_enable_sign_in", enableSign);
                        // Tells other screens to refresh their sign-in marker now that the flags
                        // have changed.
                        AppBroadcastSender.getInstance().sendShowMark(context);
                        // The notice is delayed 1200 ms after the config arrives, and only the
                        // first successful response schedules it.
                        if (!delayedNoticeScheduled) {
                            delayedNoticeScheduled = true;
                            int delay = 1_200;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showNoticeIfUnlogin();
                                }
                            }, delay);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // On error the flags keep whatever values were stored before, and no notice is
                // scheduled.
                @Override
                public void onError(String actionId, String key, int requestCode, String description, String data) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the sign-in prompt by login state: a logged-out user gets ACTION_SIGN_IN_GET_POINTS,
     * which shows the not-logged-in popup; a logged-in user goes through fetchUserInfo, which may
     * send ACTION_USER_LOGIN_GET_POINTS.
     */
    private void showNoticeIfUnlogin() {
        boolean isLogin = PrefsManager.getInstance().isLoggedIn(context);
        Logger.debug("noticeMarkIfUnlogin>>>>isLogin:" + isLogin);
        if (!isLogin) {
            AppBroadcastSender.getInstance().sendSignInGetPoints(context);
        } else {
            fetchUserInfo();
        }
    }

    /**
     * Fetches the user profile, stores the encrypted email, and picks the sign-in points data to
     * broadcast. Called after login succeeds and from the delayed notice.
     */
    private void fetchUserInfo() {
        boolean isLogin = PrefsManager.getInstance().isLoggedIn(context);
        if (!isLogin) return;
        Logger.debug("获取用户信息");
        String userId = PrefsManager.getInstance().getString(context, "prefs_user_id", "");
        try {
            UserBusinessUtil.getInstance().getUserInfo(context, userId, new PageCallback() {
                @Override
                public void loadUrl(String json) {
                    Logger.json(json);
                    try {
                        JSONObject object = new JSONObject(json);
                        String code = object.optString("returnCode");
                        // Only returnCode "1" is handled; other codes and a missing code end the
                        // callback without storing anything.
                        if ("1".equals(code)) {
                            JSONObject returnInfo = object.optJSONObject("returnInfo");
                            // If returnInfo is absent, optString on null throws and the catch
                            // below swallows it, so nothing is stored and no broadcast is sent.
                            String encryptedEmail = returnInfo.optString("encrypt_email");
                            // A leading "##" marker is removed before storing: "##abc" is stored
                            // as "abc", and "abc" is stored unchanged.
                            if (encryptedEmail != null && encryptedEmail.startsWith("##")) {
                                encryptedEmail = encryptedEmail.substring(2);
                            }
                            PrefsManager.getInstance().setEncryptEmail(encryptedEmail);
                            // If the application recorded a login or register call, the
                            // SignPointBean it kept from that call is used; otherwise one is
                            // parsed from this response's sign_point object.
                            boolean signIn = ((SammydressApplication) getApplication()).isSignedIn();
                            if (signIn) {
                                Logger.debug("已调用过登录或注册接口，判断是否符合条件弹出签到窗口");
                                SignPointBean signPointBean = ((SammydressApplication) getApplication()).getSignPoint();
                                Logger.debug("已调用过登录或注册接口，判断是否符合条件弹出签到窗口,signPointBean-->" + signPointBean);
                                if (null != signPointBean) {
                                    AppBroadcastSender.getInstance().sendUserLoginGetPoints(context, signPointBean);
                                }
                            } else {
                                Logger.debug("未调用过登录或注册接口,判断是否符合条件弹出签到窗口");
                                SignPointBean signPointBean = SignPointBean.fromJsonWithMode(object.optJSONObject("sign_point"), true);
                                if (null != signPointBean) {
                                    AppBroadcastSender.getInstance().sendUserLoginGetPoints(context, signPointBean);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void loadPage(int errorCode, String msg) {
                    Logger.debug("获取用户信息 onGetDataFailed,result:" + msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (currentPage == MenuId.HOME) {
            handleBackExit();
        } else {
            onToolbarStateChanged(MenuId.HOME);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Always returns true so the menu from BaseActivity is shown.
        super.onCreateOptionsMenu(menu);
        if (menuNeedsAnimation) {
            menuNeedsAnimation = false;
            animateHeaderIn();
        }
        return true;
    }

    /**
     * Starts the toolbar 56 dp above its place and slides it down over 300 ms after a 300 ms
     * delay; at density 2 the offset is 112 px.
     */
    private void animateHeaderIn() {
        int accumulator = DensityUtils.dpToPx(56);

        getToolbar().setTranslationY(-accumulator);
        getToolbar().animate().translationY(0).setDuration(300).setStartDelay(300);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        selectedMenuItemId = menuItemId;
        Logger.debug("onNavigationItemSelected>>>>>menuItemId:" + menuItemId + ",item:" + item.getTitle());
        if (menuItemId == R.id.nav_home) {
            onToolbarStateChanged(MenuId.HOME);
        } else if (menuItemId == R.id.nav_category) {
            onToolbarStateChanged(MenuId.CATEGORY);
        } else if (menuItemId == R.id.nav_community) {
            onToolbarStateChanged(MenuId.COMMUNITY);
        } else if (menuItemId == R.id.nav_cart) {
            onToolbarStateChanged(MenuId.CART);
        } else if (menuItemId == R.id.nav_favorite) {
            onToolbarStateChanged(MenuId.FAVORITE);
        } else if (menuItemId == R.id.nav_recently) {
            onToolbarStateChanged(MenuId.Recently);
        } else if (menuItemId == R.id.nav_setting) {
            onToolbarStateChanged(MenuId.SETTING);
        }

        return true;
    }

    @Override
    public int getContentLayoutId() {
        return currentPage;
    }

    @Override
    public void onToolbarStateChanged(@MenuId int position) {
        currentPage = position;
        // Stays -1 for an index without a drawer item; ACCOUNT (7) has no case, so it stays -1 for
        // that page.
        int menuItemId = -1;
        switch (position) {
            case MenuId.HOME:
                menuItemId = R.id.nav_home;
                break;
            case MenuId.CATEGORY:
                menuItemId = R.id.nav_category;
                break;
            case MenuId.CART:
                menuItemId = R.id.nav_cart;
                break;
            case MenuId.FAVORITE:
                menuItemId = R.id.nav_favorite;
                break;
            case MenuId.COMMUNITY:
                menuItemId = R.id.nav_community;
                break;
            case MenuId.Recently:
                menuItemId = R.id.nav_recently;
                break;
            case MenuId.SETTING:
                menuItemId = R.id.nav_setting;
                break;
        }
        // The logo shows only on HOME and the title only elsewhere, so exactly one of them is
        // visible.
        setLogoVisible(menuItemId == R.id.nav_home);
        setTitleVisible(menuItemId != R.id.nav_home);
        // Pages with a drawer item check it and remember it; for ACCOUNT the previously checked
        // item is unchecked so no drawer entry looks active.
        if (menuItemId > 0) {
            selectedMenuItemId = menuItemId;
            navigationView.getMenu().findItem(menuItemId).setChecked(true);
        } else {
            navigationView.getMenu().findItem(selectedMenuItemId).setChecked(false);
        }

        showFragment(currentPage);

        // Closes the drawer after a selection made from it; for page changes from elsewhere the
        // drawer is usually already closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Check for new version
     */
    private void checkAppVersion() {
        // update_time is written by onFailure; its default 0 means a first run always checks.
        SharedPreferences sp = context.getSharedPreferences("SammydressPrefsFile", Context.MODE_PRIVATE);
        Long preTime = sp.getLong("update_time", 0);
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, so after a stored time the check is skipped until
        // a full day has passed.
        if (System.currentTimeMillis() - preTime > 24 * 60 * 60 * 1000) {
            Logger.debug("执行检查版本更新操作");
            try {
                SammyApi.getInstance().checkAppVersion(context, new PageCallback() {
                    @Override
                    public void loadUrl(String result) {
                        Logger.debug("checkNewVersion result-->" + result);
                        // The server sends the quoted JSON string "is newest" when no update
                        // exists; any other body is passed to the update dialog in mode 1.
                        if ("\"is newest\"".equals(result.trim())) {
                            Logger.debug("当前版本为最新,无需更新");
                        } else {
                            Logger.debug("发现新版本，提示更新");
                            NewVersionDialogFragment.newInstance(1, result)
                                    .show(getSupportFragmentManager(), "NewVersionDialog");
                        }
                    }

                    @Override
                    public void loadPage(int errorCode, String msg) {
                        Logger.debug("检查版本更新失败,result-->" + msg);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.debug("前面已选择Remind me later,所以不执行检查版本更新操作");
        }
    }

    /**
     * get cart data
     */
    private void refreshCartCount() {
        // The content provider query runs on a worker thread; only the badge update and broadcast
        // are posted to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    Logger.debug("查询并显示购物车商品数量");
                    PrefsManager preferences = PrefsManager.getInstance();
                    // Falls back to "0" as the user id, so a logged-out user's query matches only
                    // rows stored under "0".
                    String userId = preferences.getString(context, "prefs_user_id", "0");

                    cursor = context.getContentResolver().query(CartUri.CONTENT_URI, null,
                            "user_id=?", new String[]{userId}, null);
                    if (null != cursor) {
                        // Each cursor row is one cart entry, so the row count is the badge number;
                        // it is also stored in the application for the ACTION_SHOW_CART_COUNTS
                        // branch.
                        final int count = cursor.getCount();
                        Logger.debug("购物车商品数量-->" + count);
                        ((SammydressApplication) getApplication()).setNetworkEnvironment(count);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showCartCount(count);
                                // The broadcast also reaches this activity's receiver, which shows
                                // the same stored count again.
                                AppBroadcastSender.getInstance().sendShowCartCounts(context);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed on success and on exception.
                    if (null != cursor) {
                        cursor.close();
                    }
                }
            }
        }).start();
    }

    /**
     * Skipped entirely when logged out, leaving the badge as it is; onLogOut clears it separately.
     */
    public void refreshFavoriteCount() {
        if (!PrefsManager.getInstance().isLoggedIn(context)) return;
        try {
            UserBusinessUtil userBusinessUtil = UserBusinessUtil.getInstance();
            PrefsManager preferences = PrefsManager.getInstance();
            String userId = preferences.getString(context, "prefs_user_id", "");
            userBusinessUtil.getFavorites(context, userId, 1, new PageCallback() {
                @Override
                public void loadUrl(String json) {
                    Logger.debug("getMyFavorites succeed,result====>:" + json);
                    try {
                        JSONObject object = new JSONObject(json);
                        // result_num is the total number of favorites, so asking for page 1 is
                        // enough to get the count; a missing field shows no badge.
                        int totalNum = object.optInt("result_num");
                        Logger.debug("用户收藏的商品总数:" + totalNum);
                        showFavoriteCount(totalNum);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void loadPage(int i, String s) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that the PermissionCallback registered in onSuccess receives the result.
        PermissionManager.getInstance().onRequestPermissionsResult(this, permissions, grantResults);
    }

    /**
     * Refreshes everything tied to the user after login: fragments, exchange rates through
     * GetHuilvIntentService, header, both badges, then the profile, which may lead to the points
     * popup.
     */
    private void onLoginSucceeded() {
        refreshFragmentsOnUserChange();

        startService(new Intent(context, GetHuilvIntentService.class));

        updateHeader();

        refreshCartCount();

        refreshFavoriteCount();

        fetchUserInfo();
    }


    private void bindPopupViews(View popupView) {
        // loginLayout and loginLayoutClickable are found by the same id and so refer to the same
        // view.
        noLoginImageView = (ImageView) popupView.findViewById(R.id.popup_window_content_no_login_image_view);
        loginCancelImageView = (ImageView) popupView.findViewById(R.id.popup_window_content_login_image_view_cancel);
        noLoginLayout = (LinearLayout) popupView.findViewById(R.id.popup_window_content_no_login_layout);
        loginLayout = (RelativeLayout) popupView.findViewById(R.id.popup_window_content_login_layout);
        loginLayoutClickable = (RelativeLayout) popupView.findViewById(R.id.popup_window_content_login_layout);
        loginPointsTextView = (TextView) popupView.findViewById(R.id.popup_window_content_login_normal_points_text_view);
        loginDescriptionTextView = (TextView) popupView.findViewById(R.id.popup_window_content_login_normal_description_text_view);
    }

    /**
     * Inflates the popup layout, wires its clicks and creates the window; it does not show it,
     * which showPopupWindow does.
     */
    private void showSignPopup() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.popup_wind_sign_in_send_points, null);
        bindPopupViews(popupView);

        if (null != loginLayoutClickable) {
            // Both the logged-in layout and the no-login image lead to openPointsPage, which sends
            // the user to the points page or to login.
            loginLayoutClickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPointsPage();
                }
            });
        }
        if (null != noLoginImageView) {
            noLoginImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPointsPage();
                }
            });
        }

        if (null != loginCancelImageView) {
            loginCancelImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != signPopupWindow && signPopupWindow.isShowing()) {
                        signPopupWindow.dismiss();
                    }
                }
            });
        }

        // Starts at WRAP_CONTENT in both directions; showPopupWindow narrows the width only for
        // the not-logged-in variant.
        signPopupWindow = new PopupWindow(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        signPopupWindow.setContentView(popupView);
        // Focusable, outside-touchable and a background drawable together let a tap outside or the
        // back key dismiss the popup.
        signPopupWindow.setOutsideTouchable(true);
        signPopupWindow.setFocusable(true);
        signPopupWindow.setTouchable(true);
        signPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        // showPopupWindow dims the activity window to alpha 0.5, so every dismissal path restores
        // it to 1.
        signPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Dismisses the popup first, then opens the points page for a logged-in user or the login
     * screen otherwise, both with CLEAR_TOP.
     */
    private void openPointsPage() {
        if (null != signPopupWindow && signPopupWindow.isShowing()) {
            signPopupWindow.dismiss();
        }
        boolean isLogin = PrefsManager.getInstance().isLoggedIn(context);
        if (isLogin) {
            // Rapid repeated taps are dropped so the points page is not opened twice; the popup is
            // already dismissed by then.
            if (ClickGuard.isRapidClick()) {
                return;
            }
            Intent intent = new Intent(context, MyFreePointsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Switches the popup to the logged-in layout, fills it with the awarded points and the server
     * message rendered from HTML, then shows it.
     */
    private void showSignPointsPopup(SignPointBean signPointBean) {
        noLoginLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);

        signPointBean.getStatus();
        String point = String.valueOf(signPointBean.getPoint());
        loginPointsTextView.setText(point);
        loginDescriptionTextView.setText(Html.fromHtml(signPointBean.getMsg()));
        showPopupWindow(true);
    }

    /**
     * Switches the popup to the not-logged-in layout and shows it at reduced width.
     */
    private void showNoLoginPopup() {
        noLoginLayout.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.GONE);
        showPopupWindow(false);
    }

    /**
     * The not-logged-in variant is screen width minus 80 dp wide: at density 3 on a 1080 px screen
     * that is 1080 - 240 = 840 px. The popup is centered over the drawer layout.
     */
    private void showPopupWindow(boolean signIn) {
        if (!signIn) {
            int parentWidth = SammydressUtils.getScreenWidth(this) - SammydressUtils.dpToPx(this, 80.0F);
            signPopupWindow.setWidth(parentWidth);
        }
        try {
            signPopupWindow.showAtLocation(drawerLayout,
                    Gravity.CENTER, 0, 0);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // The activity window is dimmed to half opacity while the popup shows; the dismiss
            // listener set in showSignPopup restores it.
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * After logout the page returns to HOME and the header and cart badge are rebuilt; the
     * favorite badge is set to 0, which hides it, without a network call.
     */
    private void onLogOut() {
        refreshFragmentsOnUserChange();
        onToolbarStateChanged(MenuId.HOME);
        updateHeader();
        refreshCartCount();
        showFavoriteCount(0);
    }

    /**
     * Tells fragments the user changed: Favorites and Account reload their data, and for the cart
     * the application's notifications flag is set to true. An empty or null list does nothing.
     */
    private void refreshFragmentsOnUserChange() {
        List<Fragment> fragmentList = getFragments();
        if (null != fragmentList) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof FavoritesFragment) {
                    FavoritesFragment favoritesActivity = (FavoritesFragment) fragment;
                    favoritesActivity.refreshData();
                } else if (fragment instanceof CartFragment) {
                    ((SammydressApplication) getApplication()).setNotificationsEnabled(true);
                } else if (fragment instanceof AccountFragment) {
                    AccountFragment userInfoActivity = (AccountFragment) fragment;
                    userInfoActivity.refreshData();
                }
            }
        }
    }

    @Override
    public void onSuccess(Object... args) {

        Object object = args[0];
        int code = -1;
        if (object instanceof Integer) {
            // A non-Integer first argument leaves code at -1, so no download is attempted.
            code = Integer.parseInt(object.toString());
        }
        Logger.debug("onDialogPositiveClick,code-->" + code);
        if (code == 0) {
            // The download target is public external storage, so write permission is requested
            // first and the work happens in onAllGranted.
            PermissionManager.getInstance().requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    new PermissionCallback() {
                        @Override
                        public void onAllGranted() {
                            try {
                                String newVersion = String.valueOf(args[1]);
                                String url = String.valueOf(args[2]);
                                String.valueOf(args[3]);
                                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                DownloadManager.Request request = new DownloadManager.Request(
                                        Uri.parse(url));
                                // The download may use either Wi-Fi or mobile data and shows a
                                // visible notification while it runs.
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                                request.setVisibleInDownloadsUi(true);
                                request.setDescription("Download in progress.please wait.");
                                // The file name embeds the version, so a version string v gives
                                // SammyDress_v.apk in the public Downloads folder; a file already
                                // there for that version is checked before downloading.
                                String fileName = "SammyDress_" + newVersion + ".apk";
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + fileName);
                                // An existing file is installed directly only when it parses as
                                // this package with the same signatures; any other file of that
                                // name is deleted and the download is queued again.
                                if (file.exists() && isSignedAsThisApp(file)) {
                                    SammydressUtils.getInstance().installApk(context, file);
                                } else {
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    downloadManager.enqueue(request);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onResult(ActionType actionType, String[] permissions) {
                            Logger.info("onDenied: Write Storage: " + permissions);
                            String message = String.format(Locale.getDefault(), getString(R.string.message_denied),
                                    permissions[0]);
                            showToast(message, Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onGranted(String[] permissions) {
                            //拒绝后弹出对话框引导打开
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(getString(R.string.rationale_ask_again));
                            builder.setPositiveButton(R.string.dialog_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Uri my_app_settings = Uri.parse("package:" + context.getPackageName());
                                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", my_app_settings);
                                            context.startActivity(intent);
                                        }
                                    }
                            );
                            builder.setNegativeButton(R.string.dialog_cancel, null);
                            builder.create().show();
                        }
                    }
            );
        }
    }

    /**
     * Reads the package name and signatures from the APK file and compares them with the installed
     * app; an unreadable file, missing signatures or another package name gives false.
     */
    private boolean isSignedAsThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature arrays element by element, so the same
            // signatures in a different order also give false.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onFailure(Object... args) {
        Long currentTime = System.currentTimeMillis();
        SharedPreferences sp = getSharedPreferences("SammydressPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("update_time", currentTime);
        editor.commit();
    }

    private void handleBackExit() {
        // A press more than 2000 ms after the last one only warns and restarts the window. With
        // the last press at 10,000 ms, a press at 11,500 (1,500 apart) finishes; a press at 12,500
        // (2,500 apart) warns again. finish then leads onDestroy to return to the launcher and end
        // the process.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showToast("Tap the back key twice to exit the app.");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            Logger.error("exit application");
            finish();
        }
    }

    private void setupHook() {
    }

    @Override
    public int getContainerId() {
        return R.id.content_main;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_nav_header_main:
                boolean isLogin = PrefsManager.getInstance().isLoggedIn(context);
                if (!isLogin) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    onToolbarStateChanged(MenuId.ACCOUNT);
                }
                break;
        }
    }

    /**
     * Fills the drawer header from stored preferences: logged in shows "Hi, " plus the first name
     * and the avatar cropped to a circle; logged out shows the default icon and the sign-in text.
     */
    public void updateHeader() {

        boolean login = PrefsManager.getInstance().isLoggedIn(context);
        if (login) {
            PrefsManager preferences = PrefsManager.getInstance();
            String firstName = preferences.getString(context, "prefs_firstname", "");
            Logger.debug("updateHeader，firstName：" + firstName);
            nicknameTextView.setText("Hi, " + firstName);
            String avatarUrl = preferences.getString(context, "prefs_avatar", null);
            Logger.debug("updateHeader，avatar:" + avatarUrl);
            // A blank or missing avatar URL sets the default icon directly; otherwise Picasso
            // shows the default as placeholder while loading.
            if (!StringUtils.isBlank(avatarUrl)) {
                Picasso.with(context).load(avatarUrl)
                        .placeholder(R.drawable.ic_account_default)
                        .transform(new CircleTransform())
                        .into(avatarImageView);
            } else {
                avatarImageView.setImageResource(R.drawable.ic_account_default);
            }
        } else {
            avatarImageView.setImageResource(R.drawable.ic_account_default);
            nicknameTextView.setText(R.string.sign_in);
        }
    }

    /**
     * Fetches the advertising id off the main thread, which the Play services client requires,
     * stores it in a separate preferences file and broadcasts a home remarketing event.
     */
    private class RdidTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            Logger.debug(">>>>>>>>>>>>ready to get rdid<<<<<<<<<<<<");
            String rdid = null;
            try {
                AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                rdid = idInfo.getId();
                SharedPreferences sp = context.getSharedPreferences("SpecialSammydressPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("special_prefs_rdid", rdid);
                editor.commit();
                AppBroadcastSender.getInstance().sendHomeRemarketing(context);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
            Logger.debug("rdid--->" + rdid);
            return rdid;
        }

        @Override
        protected void onPostExecute(String result) {
            onRdidFetched(result);
        }

        protected void onRdidFetched(String result) {
        }
    }

    @IntDef({MenuId.HOME, MenuId.CATEGORY, MenuId.CART, MenuId.FAVORITE, MenuId.COMMUNITY, MenuId.Recently, MenuId.SETTING})
    @Retention(RetentionPolicy.SOURCE)
    @interface MenuId {
        int HOME = 0x00;
        int CATEGORY = 0x01;
        int CART = 0x02;
        int FAVORITE = 0x03;
        int COMMUNITY = 0x04;
        int ACCOUNT = 0x07;
        int Recently = 0x05;
        int SETTING = 0x06;
    }

}
