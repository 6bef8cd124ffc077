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

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1-5, 8, 53-60: start, drawer, update check, settings, web pages, deep links. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Opens the launcher activity with the given link and follows it to MainActivity's home screen. */
    public static MainActivity start(Uri data) {
        return launch(data).get();
    }

    public static ActivityController<MainActivity> launch(Uri data) {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).setData(data);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        TestServer.waitFor(() -> visible(main.get()) instanceof HomeFragment);
        return main;
    }

    static Fragment visible(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && !(f instanceof DialogFragment)) return f;
        }
        return null;
    }

    static String toastText() {
        View v = ShadowToast.getLatestToast().getView();
        return v instanceof TextView ? ((TextView) v).getText().toString()
                : ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString();
    }

    static View settingRow(MainActivity main, int position) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        shadowOf(main.getMainLooper()).idle();
        RecyclerView list = visible(main).getView().findViewById(R.id.setting_list);
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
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
        assertEquals(app.getString(R.string.sign_in), ((TextView) nav.getHeaderView(0).findViewById(R.id.tv_main_nickname)).getText().toString());
    }

    @Test
    public void noNetworkShowsItsDialog() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.text_network_require), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MainActivity main = start(null);
        NavigationView nav = main.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_category, R.id.nav_cart, R.id.nav_favorite, R.id.nav_community, R.id.nav_recently, R.id.nav_setting, R.id.nav_home};
        Class<?>[] screens = {CategoryFragment.class, CartFragment.class, FavoritesFragment.class, CommunityFragment.class, RecentlyViewedFragment.class, SettingFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            shadowOf(main.getMainLooper()).idle();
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
        TestServer.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("NewVersionDialog") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("NewVersionDialog")).getDialog();
        String text = ((TextView) dialog.findViewById(R.id.version_decription_textview)).getText().toString();
        assertTrue(text, text.startsWith("What's New in V"));
        // "Remind me later" records the time, so the check waits a day
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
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
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().startsWith("EUR")) eur = i;
        }
        shadowOf(items).performItemClick(eur);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("EUR", PrefsManager.getInstance().getString(app, "prefs_ratename", ""));
        assertEquals("0.92", PrefsManager.getInstance().getString(app, "prefs_ratevalue", ""));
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
        assertEquals(UrlConstants.aboutUrl, shadowOf(page).getLastLoadedUrl());
        // the page's bridge: asked whether it runs in the app, it calls back
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "webaction://isApp?callback=inApp");
        assertEquals("javascript:inApp('true')", shadowOf(page).getLastLoadedUrl());

        settingRow(main, 5).performClick();
        Activity feedback = Robolectric.buildActivity(AboutFeedBackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) feedback.findViewById(R.id.feedBacks_email_et)).setText("reader@example.com");
        ((EditText) feedback.findViewById(R.id.feedBacks_content_et)).setText("Please add more sizes");
        feedback.findViewById(R.id.feedBacks_submit_button).performClick();
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(feedback.getString(R.string.tip_submit_success), toastText());
    }

    @Test
    public void sammydressLinkOpensItsTarget() {
        MainActivity main = start(Uri.parse("sammydress://search?keyword=dress"));
        Intent target = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("dress", target.getStringExtra("SEARCH_KEYWORD"));
    }
}
