/*
 * Exercises app start-up and the main screen in Robolectric against the test server. It covers the
 * splash-to-main hand-off, the no-network dialog, the drawer, the update dialog and download,
 * settings rows, in-app web pages and their webaction bridge, deep links, the daily sign-in popup
 * and the rate refresh at sign-in. launch builds SplashActivity from the launcher intent, waits
 * until it starts MainActivity, then builds that until HomeFragment is visible; start and most
 * tests go through it. Since the app finishes its work asynchronously, the helpers and tests poll
 * with TestServer.waitFor and idle the main looper before checking results.
 */
package com.valvato.app.sammydress.view.activity.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.TestServer;
import com.valvato.app.sammydress.config.UrlConstants;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.view.activity.account.AboutFeedBackActivity;
import com.valvato.app.sammydress.view.activity.account.LoginActivity;
import com.valvato.app.sammydress.view.activity.product.SearchResultActivity;
import com.valvato.app.sammydress.view.fragment.account.FavoritesFragment;
import com.valvato.app.sammydress.view.fragment.cart.CartFragment;
import com.valvato.app.sammydress.view.fragment.community.CommunityFragment;
import com.valvato.app.sammydress.view.fragment.product.CategoryFragment;
import com.valvato.app.sammydress.view.fragment.product.HomeFragment;
import com.valvato.app.sammydress.view.fragment.product.RecentlyViewedFragment;
import com.valvato.app.sammydress.view.fragment.system.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManagerGlobal;

import com.facebook.AccessToken;
import com.valvato.app.sammydress.db.CountryUri;
import com.valvato.app.sammydress.service.GetHuilvIntentService;
import com.valvato.app.sammydress.view.activity.account.AboutDetailActivity;
import com.valvato.app.sammydress.view.activity.account.AccountTest;
import com.valvato.app.sammydress.view.activity.account.MyFreePointsActivity;
import com.valvato.app.sammydress.view.activity.account.MySPointsActivity;
import com.valvato.app.sammydress.view.activity.product.GoodsByCategoryIdActivity;
import com.valvato.app.sammydress.view.activity.product.GoodsDetailActivity;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/** Jobs 1-5, 8, 53-60: start, drawer, update check, settings, web pages, deep links. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Opens the launcher activity with the given link and follows it to MainActivity's home screen. */
    public static MainActivity start(Uri data) {
        // get() returns the activity and drops the controller. Tests that need lifecycle calls,
        // recreate or newIntent call launch instead.
        return launch(data).get();
    }

    public static ActivityController<MainActivity> launch(Uri data) {
        Context app = RuntimeEnvironment.getApplication();
        // Takes the app's own launcher intent and sets the link on it as data, or null for a plain
        // start. The splash therefore sees either a home-screen launch or a deep link.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).setData(data);
        // setup() takes the splash through create, start and resume, and makes it visible, so its
        // start-up work begins here.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from Robolectric's queue, so the first
        // non-null one is kept in the one-element array that the lambda can write to.
        TestServer.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // MainActivity is built from the intent the splash started, so any link data the splash
        // passed on reaches it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        // A caller only gets MainActivity once HomeFragment is showing.
        TestServer.waitFor(() -> visible(main.get()) instanceof HomeFragment);
        return main;
    }

    static Fragment visible(FragmentActivity activity) {
        // Returns the first visible fragment that is not a dialog, in the fragment manager's
        // order. It returns null when none is visible, so an instanceof check on the result is
        // simply false.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && !(f instanceof DialogFragment)) return f;
        }
        return null;
    }

    static String toastText() {
        View v = ShadowToast.getLatestToast().getView();
        // Handles a toast whose view is the TextView itself, or a group whose first child is that
        // TextView. Any other layout throws a ClassCastException.
        return v instanceof TextView ? ((TextView) v).getText().toString()
                : ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString();
    }

    static View settingRow(MainActivity main, int position) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        // Idling lets the drawer's fragment transaction commit, so visible() returns the settings
        // fragment.
        shadowOf(main.getMainLooper()).idle();
        RecyclerView list = visible(main).getView().findViewById(R.id.setting_list);
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        // Positions used by the tests: 0 is currency, 1 is the version check, 3 is the about page
        // and 5 is feedback.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void startsAtTheLauncherAndShowsHome() {
        MainActivity main = start(null);
        Context app = RuntimeEnvironment.getApplication();
        // the splash stored the server's rates and base data
        assertTrue(PrefsManager.getInstance().getString(app, "prefs_huilv", "").contains("\"EUR\""));
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_home).isChecked());
        // When signed out, the header shows the sign-in label where a nickname would be.
        assertEquals(app.getString(R.string.sign_in), ((TextView) nav.getHeaderView(0).findViewById(R.id.tv_main_nickname)).getText().toString());
    }

    @Test
    public void homeClosesWithoutAThrow() {
        // MainActivity's fragments never showed their loading dialogs
        launch(null).pause().stop().destroy();
    }

    @Test
    public void noNetworkShowsItsDialog() {
        Context app = RuntimeEnvironment.getApplication();
        // Removing the active network makes the splash's connectivity check fail when it is built.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // android.R.id.message is the AlertDialog's own message view.
        assertEquals(app.getString(R.string.text_network_require), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MainActivity main = start(null);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // items and screens are parallel arrays, so entry i of one belongs to entry i of the
        // other. Home is last, so the loop also checks the return to the start screen.
        int[] items = {R.id.nav_category, R.id.nav_cart, R.id.nav_favorite, R.id.nav_community, R.id.nav_recently, R.id.nav_setting, R.id.nav_home};
        Class<?>[] screens = {CategoryFragment.class, CartFragment.class, FavoritesFragment.class, CommunityFragment.class, RecentlyViewedFragment.class, SettingFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            // Idling runs the pending fragment transaction before visible() is asked.
            shadowOf(main.getMainLooper()).idle();
            // The class name is the failure message, which names the drawer entry that went wrong.
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(visible(main)));
            assertTrue(nav.getMenu().findItem(items[i]).isChecked());
        }
        // the header, signed out, leads to sign-in
        nav.getHeaderView(0).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionOnTheServerShowsTheUpdateDialog() {
        MainActivity main = start(null);
        // The update check answers asynchronously. Once the server reports a newer version, the
        // dialog fragment appears under the tag NewVersionDialog.
        TestServer.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("NewVersionDialog") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("NewVersionDialog")).getDialog();
        String text = ((TextView) dialog.findViewById(R.id.version_decription_textview)).getText().toString();
        assertTrue(text, text.startsWith("What's New in V"));
        // "Remind me later" records the time, so the check waits a day
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        // Any positive stored time passes; the exact value is not checked.
        assertTrue(main.getSharedPreferences("SammydressPrefsFile", 0).getLong("update_time", 0) > 0);
    }

    @Test
    public void currencyChoiceIsStoredAndShown() {
        MainActivity main = start(null);
        View row = settingRow(main, 0);
        row.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        int eur = -1;
        // Scans every currency item for one whose text starts with "EUR". If several match, the
        // last one wins.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().startsWith("EUR")) eur = i;
        }
        shadowOf(items).performItemClick(eur);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("EUR", PrefsManager.getInstance().getString(app, "prefs_ratename", ""));
        assertEquals("0.92", PrefsManager.getInstance().getString(app, "prefs_ratevalue", ""));
        // The stored name and the rate the test server sends for that currency are checked, and
        // the row must show the name followed by its symbol.
        assertEquals("EUR €", ((TextView) row.findViewById(R.id.setting_item_version)).getText().toString());
    }

    @Test
    public void articlePageAndFeedback() {
        MainActivity main = start(null);
        settingRow(main, 3).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(UrlConstants.aboutUrl, about.getStringExtra("WEB_VIEW_URL"));
        Activity browser = Robolectric.buildActivity(BrowserActivity.class, about).setup().get();
        WebView page = browser.findViewById(R.id.progress_web_view);
        // The about row starts BrowserActivity with the URL in WEB_VIEW_URL, and the page loads
        // exactly that URL.
        assertEquals(UrlConstants.aboutUrl, shadowOf(page).getLastLoadedUrl());
        // the page's bridge: asked whether it runs in the app, it calls back
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "webaction://isApp?callback=inApp");
        // The app answers by loading a javascript: URL that calls the named callback with the
        // string 'true'.
        assertEquals("javascript:inApp('true')", shadowOf(page).getLastLoadedUrl());

        settingRow(main, 5).performClick();
        Activity feedback = Robolectric.buildActivity(AboutFeedBackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) feedback.findViewById(R.id.feedBacks_email_et)).setText("reader@example.com");
        ((EditText) feedback.findViewById(R.id.feedBacks_content_et)).setText("Please add more sizes");
        feedback.findViewById(R.id.feedBacks_submit_button).performClick();
        // The success toast appears only after the test server's reply, so the wait comes before
        // the toast is read.
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(feedback.getString(R.string.tip_submit_success), toastText());
    }

    @Test
    public void sammydressLinkOpensItsTarget() {
        // The search link passes through the splash to MainActivity, which then starts the search
        // screen with the keyword as an extra.
        MainActivity main = start(Uri.parse("sammydress://search?keyword=dress"));
        Intent target = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("dress", target.getStringExtra("SEARCH_KEYWORD"));
    }

    @Test
    public void otherLinksOpenTheirTargets() {
        // launch keeps the controller, so each link can be delivered as a new intent to the
        // MainActivity that is already running.
        ActivityController<MainActivity> main = launch(null);
        String[] links = {"sammydress://product?goods_id=1001", "sammydress://category?category_id=12&category_name=Women",
                "sammydress://article?article_url=http://m.shop.example/size.html&article_title=Sizes", "sammydress://link?url=m.shop.example/blog",
                "sammydress://action?actiontype=4&url=bag"};
        String[][] expected = {{GoodsDetailActivity.class.getName(), "GOODS_ID", "1001"}, {GoodsByCategoryIdActivity.class.getName(), "CATEGORY_ID", "12"},
                {BrowserActivity.class.getName(), "WEB_VIEW_URL", "http://m.shop.example/size.html"}, {null, null, "http://m.shop.example/blog"},
                {SearchResultActivity.class.getName(), "SEARCH_KEYWORD", "bag"}};
        for (int i = 0; i < links.length; i++) {
            main.newIntent(new Intent().setData(Uri.parse(links[i])));
            Intent target = shadowOf(main.get()).getNextStartedActivity();
            if (expected[i][0] == null) {
                assertEquals(Intent.ACTION_VIEW, target.getAction());
                assertEquals(expected[i][2], target.getDataString());
            } else {
                assertEquals(expected[i][0], target.getComponent().getClassName());
                // String.valueOf compares the extra as text, so ids pass whether the app puts them
                // in as strings or numbers.
                assertEquals(expected[i][2], String.valueOf(target.getExtras().get(expected[i][1])));
            }
        }
    }

    @Test
    public void pageSharesThroughTheShareSheet() throws Exception {
        // An embedPage link goes through MainActivity to BrowserActivity, which loads the given
        // pageUrl.
        MainActivity main = start(Uri.parse("sammydress://embedPage?pageUrl=http://m.shop.example/invite.html&title=Invite"));
        Activity browser = Robolectric.buildActivity(BrowserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView page = browser.findViewById(R.id.progress_web_view);
        assertEquals("http://m.shop.example/invite.html", shadowOf(page).getLastLoadedUrl());
        // The share sheet is looked up in this fragment's child fragment manager under the tag
        // simple_dialog.
        Fragment web = ((FragmentActivity) browser).getSupportFragmentManager().getFragments().get(0);
        // callback=shared names the page function the app must call after a completed share.
        String share = "webaction://sharing?shareUrl=http://m.shop.example/invite&shareTitle=Invite&shareContent=Join&callback=shared";
        // four rows with their words, each 48dp high; a tap on "Copy link" puts the link on the clipboard
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, share);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ((DialogFragment) web.getChildFragmentManager().findFragmentByTag("simple_dialog")).getDialog();
        String[] words = {"Pinterest", "Facebook", "Twitter", "Copy link"};
        int[] rows = {R.id.tv_printerest, R.id.tv_facebook, R.id.tv_twitter, R.id.tv_clipboard};
        for (int i = 0; i < rows.length; i++) {
            TextView row = sheet.findViewById(rows[i]);
            assertEquals(words[i], row.getText().toString());
            // Each row must be wider than it is tall and at least 48dp high, converted to pixels
            // by the display density. For example, at density 2.0 the row must be at least 96px
            // high.
            assertTrue(row.getWidth() > row.getHeight() && row.getHeight() >= 48 * browser.getResources().getDisplayMetrics().density);
        }
        int[] at = new int[2];
        sheet.findViewById(R.id.tv_clipboard).getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The copy row is tapped with real down and up events on the sheet's window, 50px
            // right of and 24px below its top-left corner. This checks that the row takes touches
            // where it is drawn, not only through performClick.
            sheet.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 50, at[1] + 24, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link is put on the clipboard as a URI item, which is why it is read back with
        // getUri.
        assertEquals("http://m.shop.example/invite", clipboard.getPrimaryClip().getItemAt(0).getUri().toString());
        // Facebook: a share that went through calls the page back
        AccessToken.setTestAccount(new JSONObject().put("id", "fb1"));
        try {
            // A second share request shows a new sheet, so the sheet is looked up again before its
            // share row is clicked.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, share);
            shadowOf(Looper.getMainLooper()).idle();
            ((DialogFragment) web.getChildFragmentManager().findFragmentByTag("simple_dialog")).getDialog().findViewById(R.id.tv_facebook).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            AccessToken.setTestAccount(null);
        }
        assertEquals(browser.getString(R.string.share_to_third_part_app_success), toastText());
        // A completed share shows the success toast and calls the page's "shared" callback by
        // loading a javascript: URL.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("javascript:shared('"));
    }

    @Test
    public void aboutPageFromThePointsMenu() {
        Activity points = Robolectric.buildActivity(MySPointsActivity.class).setup().get();
        // The about menu item of the points screen starts AboutDetailActivity, which the test then
        // builds from that intent.
        shadowOf(points).clickMenuItem(R.id.action_about_s_point);
        Activity about = Robolectric.buildActivity(AboutDetailActivity.class, shadowOf(points).getNextStartedActivity()).setup().get();
        assertEquals(points.getString(R.string.title_about_my_coupon), about.getTitle().toString());
        WebView page = about.findViewById(R.id.about_detail_webView);
        assertEquals(UrlConstants.ABOUT_URL, shadowOf(page).getLastLoadedUrl());
        // a mail link is not loaded in the page; with no mail app, a tip
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:help@shop.example"));
        // A true return means the WebView does not load the mail link itself. With no mail app to
        // take it, the app shows this tip instead.
        assertEquals(about.getString(R.string.tip_email_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateNowDownloadsAndInstallsTheNewVersion() {
        Application app = RuntimeEnvironment.getApplication();
        // today's automatic check has run: the check is asked for from the Settings version row
        app.getSharedPreferences("SammydressPrefsFile", 0).edit().putLong("update_time", System.currentTimeMillis()).commit();
        // commit() writes synchronously, so update_time is in place before start() runs. The
        // dialog below then comes from the version row alone.
        MainActivity main = start(null);
        settingRow(main, 1).performClick();
        TestServer.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("NewVersionDialog") != null);
        shadowOf(main.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("NewVersionDialog")).getDialog();
        // Opened from the version row, the dialog's negative button reads Cancel.
        assertEquals(app.getString(R.string.dialog_cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        // Update now asks for storage; once allowed, DownloadManager fetches the file
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        // Robolectric records the permission request without answering it, so the test grants the
        // permission and calls onRequestPermissionsResult itself.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The download enqueued once the permission is granted is the first request, with id 0;
        // the completion broadcast below names that id.
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertTrue(shadowOf(request).getUri().toString().endsWith("apk/shop-3.9.0.apk"));
        // the download completes: the installer opens the saved file (Downloads lies in the external storage, as on a device)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Marks the request successful and broadcasts ACTION_DOWNLOAD_COMPLETE with id 0, limited
        // to the app's package, as the system would when a download ends.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        // The install intent must carry the APK MIME type and a content URI from the app's file
        // provider, not a file path.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the device (target 28) refuses file:// links to other apps
        assertEquals("content://com.valvato.app.sammydress.fileprovider/download/SammyDress_3.9.0.apk", install.getDataString());
    }

    /** The view of the given id in the popup window that shows, once it shows (the app's delays run). */
    static View popup(int id) {
        View[] found = new View[1];
        TestServer.waitFor(() -> {
            // Each poll moves the main looper on by 200ms, so popups that the app posts with a
            // delay get their turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Every window is searched, not only the activity's, because a popup window has its
            // own window. If several show the view, the last one found is returned.
            for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                View v = window.findViewById(id);
                if (v != null && v.isShown()) found[0] = v;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void dailySignInPointsPopup() throws Exception {
        AccountTest.fresh();
        // After fresh() and with no sign-in, the popup shown is the guest version.
        MainActivity main = start(null);
        // a guest is asked to sign in
        popup(R.id.popup_window_content_no_login_image_view).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // a new user gets the first day's points, which lead to the points page
        AccountTest.signUp();
        View points = popup(R.id.popup_window_content_login_layout);
        // The test server gives a new user 5 points on the first day.
        assertEquals("5", ((TextView) points.findViewById(R.id.popup_window_content_login_normal_points_text_view)).getText().toString());
        points.performClick();
        assertEquals(MyFreePointsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInRefreshesTheExchangeRates() throws Exception {
        AccountTest.fresh();
        start(null);
        Application app = RuntimeEnvironment.getApplication();
        PrefsManager.getInstance().putString(app, "prefs_huilv", "");
        // Both the stored rates and the country table are cleared first, so anything found
        // afterwards comes from the service started at sign-up.
        app.getContentResolver().delete(CountryUri.CONTENT_URI, null, null);
        AccountTest.signUp();
        // Sign-up starts GetHuilvIntentService. Robolectric only records started services, so the
        // test creates the service and runs its command itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GetHuilvIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GetHuilvIntentService.class, service).create().startCommand(0, 1);
        TestServer.waitFor(() -> PrefsManager.getInstance().getString(app, "prefs_huilv", "").contains("\"EUR\""));
        try (Cursor country = app.getContentResolver().query(CountryUri.CONTENT_URI, null, null, null, null)) {
            assertTrue(country.moveToFirst());
            // The refreshed rates must also be written to the country table's rate_jsonobject
            // column.
            assertTrue(country.getString(country.getColumnIndex("rate_jsonobject")).contains("\"EUR\""));
        }
    }

    @Test
    public void mainScreenSurvivesARotation() {
        ActivityController<MainActivity> main = launch(null);
        // recreate() destroys the activity and builds it again with its saved state, as a rotation
        // does.
        main.recreate();
        // the screen is made anew in the same process
        org.junit.Assert.assertFalse(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
        // HomeFragment must show again on the rebuilt activity.
        TestServer.waitFor(() -> visible(main.get()) instanceof HomeFragment);
    }

    @Test
    public void pageIsNotToldOfACancelledSignIn() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("WEB_VIEW_URL", UrlConstants.aboutUrl);
        Activity browser = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
        WebView page = browser.findViewById(R.id.progress_web_view);
        // A login request from the page starts LoginActivity and names signedIn as the callback.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "webaction://login?callback=signedIn&isAlert=1");
        Intent login = shadowOf(browser).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // the user backs out of the sign-in screen: the page hears nothing
        shadowOf(browser).receiveResult(login, Activity.RESULT_CANCELED, null);
        // After a cancelled sign-in, the last loaded URL must still be the page itself, with no
        // javascript: callback loaded.
        assertEquals(UrlConstants.aboutUrl, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void onlyAShopPageIsToldWhoIsSignedIn() throws Exception {
        AccountTest.fresh();
        AccountTest.signUp();
        // Only the shop's own page gets the signedIn callback. The assertion compares two
        // booleans, so for the other host the last loaded URL must not start with the callback.
        for (String url : new String[] {"http://pages.other.example/offer.html", UrlConstants.aboutUrl}) {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("WEB_VIEW_URL", url);
            WebView page = Robolectric.buildActivity(BrowserActivity.class, open).setup().get().findViewById(R.id.progress_web_view);
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "webaction://login?callback=signedIn");
            assertEquals(url.equals(UrlConstants.aboutUrl), shadowOf(page).getLastLoadedUrl().startsWith("javascript:signedIn('"));
        }
    }
}
