/*
 * Drives the sign-in, registration and account screens end to end against the test server, whose
 * state persists across tests, so each new user gets a unique nanoTime-based email. Static helpers
 * build screens with Robolectric, fill fields, click, and poll with TestServer.waitFor until an
 * async reply shows up as a started activity, a toast, a dialog or adapter rows. The static app
 * field is set by fresh() before each test, and every helper reads it, so other test classes call
 * fresh() before using them. Small helper classes wrap the callback-based UserBusinessUtil calls
 * and find popup items.
 */
package com.valvato.app.sammydress.view.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.valvato.app.sammydress.PlayServices;
import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.TestServer;
import com.valvato.app.sammydress.config.UrlConstants;
import com.facebook.AccessToken;
import com.valvato.app.sammydress.db.CartUri;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.UserBusinessUtil;
import com.valvato.app.sammydress.view.activity.system.MainActivity;
import com.valvato.app.sammydress.view.activity.system.SplashActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.robolectric.RuntimeEnvironment;

/** Jobs 30-45: sign in, register, forgot password, the account page and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Shared by all the static helpers; fresh() must have run before any of them is used.
     */
    static Context app;

    /** The support library keeps one LocalBroadcastManager for the JVM: drop the one of an earlier test's screens. */
    @Before
    public void setUp() throws Exception {
        // Each test starts with a fresh application reference and broadcast manager.
        fresh();
    }

    /**
     * Public and static so other test classes can prepare the same state before using these
     * helpers.
     */
    public static void fresh() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServer.resetBroadcasts();
    }

    /** The launcher's splash (which stores the base data); returns the intent it opens MainActivity with. */
    static Intent start() {
        // Waits until the splash starts its next screen and returns that intent, so callers can
        // open MainActivity with it.
        return next(open(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume; a null intent becomes an
        // explicit one for the screen.
        return Robolectric.buildActivity(screen, intent == null ? new Intent(app, screen) : intent).setup().get();
    }

    static Intent next(Activity from) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the poll keeps it in a one-slot
        // array that the lambda can write to.
        TestServer.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String toast() {
        // With no toast shown yet, the empty string lets callers compare without a null check.
        if (ShadowToast.getLatestToast() == null) return "";
        View v = ShadowToast.getLatestToast().getView();
        // The toast's view is either the TextView itself or a group whose first child is the
        // TextView.
        return v instanceof TextView ? ((TextView) v).getText().toString() : ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString();
    }

    static LoginActivity signIn(String email, String password) {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.email_edittext, email);
        type(login, R.id.password_edittext, password);
        login.findViewById(R.id.sign_in_button).performClick();
        return login;
    }

    /** Registers a fresh user from the sign-in screen's link and signs in with it; returns its e-mail. */
    public static String signUp() {
        // nanoTime keeps each address new for the server, which keeps its users for the whole run.
        String email = "u" + System.nanoTime() + "@mail.example";
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.sign_up_textview).performClick();
        Intent intent = next(login);
        RegisterActivity register = open(RegisterActivity.class, intent);
        type(register, R.id.email_edittext, email);
        type(register, R.id.password_edittext, "secret1");
        type(register, R.id.confirm_password_edittext, "secret1");
        type(register, R.id.nickname_edittext, "Ann");
        // Both check boxes are ticked before sign-up is clicked.
        register.findViewById(R.id.register_privacy_check_box).performClick();
        register.findViewById(R.id.checkBox_second).performClick();
        register.findViewById(R.id.sign_up_button).performClick();
        // Registration finishes its screen once the server has replied.
        TestServer.waitFor(register::isFinishing);
        // The registration result is handed back to the sign-in screen under the same intent it
        // started, and the sign-in screen finishes in turn.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        TestServer.waitFor(login::isFinishing);
        assertTrue(PrefsManager.getInstance().isLoggedIn(app));
        return email;
    }

    static String userId() {
        return PrefsManager.getInstance().getString(app, "prefs_user_id", "");
    }

    /**
     * Turns a callback API into a blocking call: success stores the body, failure stores "error "
     * plus the code, and the main looper runs until either arrives.
     */
    static String call(Consumer call) throws Exception {
        String[] body = new String[1];
        call.with(new PageCallback() {
            public void loadUrl(String r) { body[0] = r; }
            public void loadPage(int code, String r) { body[0] = "error " + code; }
        });
        TestServer.waitFor(() -> body[0] != null);
        return body[0];
    }

    /**
     * Lets the lambdas passed to call throw checked exceptions.
     */
    interface Consumer {
        void with(PageCallback callback) throws Exception;
    }

    static int rows(RecyclerView list) {
        // The adapter is set only once the screen's data arrives.
        TestServer.waitFor(() -> list.getAdapter() != null);
        list.measure(0, 0);
        // A 480 by 4000 layout binds the rows on screen, which findViewHolderForAdapterPosition
        // needs before item views can be clicked.
        list.layout(0, 0, 480, 4000);
        return list.getAdapter().getItemCount();
    }

    /** Picks a title in the popup menu that is showing. */
    static void popupChoose(String title) {
        // Searches every window because the popup has its own window; only the first ListView
        // found in each window is checked.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            ListView list = find(window, ListView.class);
            if (list == null) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Items are matched by their string form, so the title must equal the text an item
                // gives.
                if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    return;
                }
            }
        }
        // Reached only when no window lists the title.
        throw new AssertionError("no popup item " + title);
    }

    static <V> V find(View v, Class<V> type) {
        // Depth-first, returning the first match, which may be the view itself; null when none
        // matches.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void signInRefusesAnEmptyFieldAndAWrongPassword() {
        LoginActivity login = signIn("", "123456");
        // The empty-email check answers at once, so no wait is needed.
        assertEquals("Email can not be empty.", toast());
        login = signIn("test@mail.example", "wrong-password");
        // The wrong password is refused by the server, so the toast comes later; the screen must
        // stay open.
        TestServer.waitFor(() -> toast().equals("E-mail or password is incorrect"));
        assertFalse(login.isFinishing());
        LoginActivity ok = signIn("test@mail.example", "123456");
        TestServer.waitFor(ok::isFinishing);
        // The first name comes from the server's record for this account once the sign-in is
        // accepted.
        assertEquals("Test", PrefsManager.getInstance().getString(app, "prefs_firstname", ""));
    }

    @Test
    public void registerSignsTheNewUserIn() {
        String email = signUp();
        assertEquals(email, PrefsManager.getInstance().getString(app, "prefs_email", ""));
    }

    @Test
    public void forgotPasswordSendsTheMail() {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.forgot_password_textview).performClick();
        // Running the looper commits the reset-password dialog fragment so its dialog can be read.
        shadowOf(login.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("ResetPwd")).getDialog();
        ((EditText) ask.findViewById(R.id.email_edittext)).setText("test@mail.example");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> {
            // The confirmation is a newer dialog whose message holds the address; while the
            // question is still the latest, nothing is checked.
            TextView sent = ShadowDialog.getLatestDialog() == ask ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return sent != null && sent.getText().toString().contains("test@mail.example");
        });
    }

    /** The drawer header of a signed-in user opens the account page. */
    static MainActivity accountPage() {
        // MainActivity is opened with the splash's intent so the base data stored by the splash is
        // present.
        MainActivity main = open(MainActivity.class, start());
        main.findViewById(R.id.ll_nav_header_main).performClick();
        shadowOf(main.getMainLooper()).idle();
        return main;
    }

    /** Signs in through a Facebook account without an email, gives this email when asked, and checks that it is kept. */
    static void facebookSignInGivingEmail(String email) throws Exception {
        // The test account has no email field, which is what makes the sign-in ask for one.
        AccessToken.setTestAccount(new JSONObject().put("id", "fb" + System.nanoTime()).put("name", "Fay Book").put("first_name", "Fay").put("last_name", "Book"));
        try {
            LoginActivity login = open(LoginActivity.class, null);
            login.findViewById(R.id.login_by_facebook_button).performClick();
            // The email dialog appears only after the profile arrives, so the test waits for its
            // fragment and then runs the looper to create its dialog.
            TestServer.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("FBEmailFragment") != null);
            shadowOf(login.getMainLooper()).idle();
            AlertDialog ask = (AlertDialog) ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("FBEmailFragment")).getDialog();
            ((EditText) ask.findViewById(R.id.email_edittext)).setText(email);
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestServer.waitFor(login::isFinishing);
            assertEquals(email, PrefsManager.getInstance().getString(app, "prefs_email", ""));
        } finally {
            // The test account is cleared even on failure so later tests do not sign in with it.
            AccessToken.setTestAccount(null);
        }
    }

    @Test
    public void facebookWithoutEmailAsksForIt() throws Exception {
        facebookSignInGivingEmail("fb" + System.nanoTime() + "@mail.example");
    }

    @Test
    public void googleSignInRegistersTheAccount() {
        PlayServices.present = true;
        try {
            LoginActivity login = open(LoginActivity.class, null);
            login.findViewById(R.id.login_by_googleplus_button).performClick();
            // The first attempt is cancelled, and the sign-in screen must stay open.
            shadowOf(login).receiveResult(next(login), Activity.RESULT_CANCELED, null);
            shadowOf(login.getMainLooper()).idle();
            assertFalse(login.isFinishing());
            String email = "g" + System.nanoTime() + "@mail.example";
            Auth.setTestAccount(email, "Gina", "id-token");
            login.findViewById(R.id.login_by_googleplus_button).performClick();
            // With a test account set, an OK result with an empty intent completes the sign-in and
            // registers that address.
            shadowOf(login).receiveResult(next(login), Activity.RESULT_OK, new Intent());
            TestServer.waitFor(login::isFinishing);
            assertEquals(email, PrefsManager.getInstance().getString(app, "prefs_email", ""));
        } finally {
            // Both the flag and the Google test account are reset for later tests.
            PlayServices.present = false;
            Auth.setTestAccount(null, null, null);
        }
    }

    @Test
    public void facebookSignInLosingTheNetworkEndsTheLoading() throws Exception {
        AccessToken.setTestAccount(new JSONObject().put("id", "fb" + System.nanoTime()).put("name", "Fay Book").put("email", "fb" + System.nanoTime() + "@mail.example"));
        try {
            LoginActivity login = open(LoginActivity.class, null);
            login.findViewById(R.id.login_by_facebook_button).performClick();
            // the network goes before the Facebook profile arrives
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            shadowOf(login.getMainLooper()).idle();
            // The loading dialog must be gone and a network-needed toast shown.
            assertEquals(app.getString(R.string.text_network_require), toast());
            assertTrue(login.getSupportFragmentManager().findFragmentByTag("loading_dialog") == null);
        } finally {
            AccessToken.setTestAccount(null);
        }
    }

    @Test
    public void facebookEmailNotSavedForLackOfNetworkSaysSo() {
        LoginActivity login = open(LoginActivity.class, null);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // the email the Facebook email dialog hands back
        login.onSuccess(1, "fb" + System.nanoTime() + "@mail.example");
        shadowOf(login.getMainLooper()).idle();
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("loading_dialog") == null);
        assertEquals(app.getString(R.string.request_timeout_str), toast());
    }

    @Test
    public void verifyEmailSendsTheMail() {
        String email = signUp();
        MainActivity main = accountPage();
        main.findViewById(R.id.verify_email_imageview).performClick();
        // Right after the click the latest dialog is the confirmation, whose positive button sends
        // the request.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the update offer may open over the page at any time: look at every dialog shown
        TestServer.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d != ask
                && d.findViewById(android.R.id.message) instanceof TextView
                && ((TextView) d.findViewById(android.R.id.message)).getText().toString().contains("was sent to " + email)));
    }

    @Test
    public void freePointsPageOpensWithTheLoginToken() {
        signUp();
        MyFreePointsActivity screen = open(MyFreePointsActivity.class, null);
        String url = shadowOf((android.webkit.WebView) screen.findViewById(R.id.progress_web_view)).getLastLoadedUrl();
        // The page loads signInUrl followed at once by the login token and then "&extra_param=".
        assertTrue(url, url.startsWith(UrlConstants.signInUrl + PrefsManager.getInstance().getLoginToken() + "&extra_param="));
    }

    @Test
    public void accountPageShowsTheUnreadDotAndSignsOut() {
        signUp();
        MainActivity main = accountPage();
        // the welcome message is unread
        TestServer.waitFor(() -> main.findViewById(R.id.message_dot).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.logout_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertFalse(PrefsManager.getInstance().isLoggedIn(app));
        assertEquals("", userId());
    }

    @Test
    public void profileIsSaved() throws Exception {
        signUp();
        PersonalDataActivity screen = open(PersonalDataActivity.class, null);
        type(screen, R.id.nickname_edittext, "Nina");
        // Female is stored as sex "2", and the server's record is read back through getUserInfo
        // after the screen finishes.
        screen.findViewById(R.id.female_rbt).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_save_person_data);
        TestServer.waitFor(screen::isFinishing);
        JSONObject user = new JSONObject(call(c -> UserBusinessUtil.getInstance().getUserInfo(app, userId(), c))).getJSONObject("returnInfo");
        assertEquals("Nina", user.getString("firstname"));
        assertEquals("2", user.getString("sex"));
    }

    @Test
    public void passwordIsChanged() {
        String email = signUp();
        ChangePasswordActivity screen = open(ChangePasswordActivity.class, null);
        type(screen, R.id.existing_password_edittext, "secret1");
        type(screen, R.id.new_password_edittext, "secret2");
        type(screen, R.id.reenter_password_edittext, "secret2");
        // The top bar's right button submits; the change signs the user out and opens
        // LoginActivity.
        screen.findViewById(R.id.topbar_right_button).performClick();
        assertEquals(LoginActivity.class.getName(), next(screen).getComponent().getClassName());
        assertFalse(PrefsManager.getInstance().isLoggedIn(app));
        assertEquals("", userId());
        signIn(email, "secret1");
        // The old password is refused by the server and the new one accepted.
        TestServer.waitFor(() -> toast().equals("E-mail or password is incorrect"));
        LoginActivity login = signIn(email, "secret2");
        TestServer.waitFor(login::isFinishing);
    }

    /** Signs up, favours the goods and moves the first listed one to the cart; returns the favourites screen. */
    static FavoritesActivity firstFavouriteMovedToCart(String goodsIds) throws Exception {
        signUp();
        call(c -> UserBusinessUtil.getInstance().toggleFavorite(app, userId(), goodsIds, "0", c));
        FavoritesActivity screen = open(FavoritesActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.show_favorites_listView);
        // For "101,105" two favourites are expected; rows may include header or footer items, so
        // the wait is for at least that many.
        int favourites = goodsIds.split(",").length;
        TestServer.waitFor(() -> rows(list) >= favourites);
        // Opens the first item's menu and picks the move-to-cart entry from its popup.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.show_menu_layout).performClick();
        popupChoose(app.getString(R.string.move_to_cart));
        return screen;
    }

    @Test
    public void favouritesAreListedRemovedAndMovedToTheCart() throws Exception {
        FavoritesActivity screen = firstFavouriteMovedToCart("101,105");
        RecyclerView list = screen.findViewById(R.id.show_favorites_listView);
        TestServer.waitFor(() -> {
            // Moving one favourite gives the signed-in user exactly one cart row.
            try (Cursor c = app.getContentResolver().query(CartUri.CONTENT_URI, null, "user_id=?", new String[]{userId()}, null)) {
                return c.getCount() == 1;
            }
        });
        int before = rows(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.show_menu_layout).performClick();
        popupChoose(app.getString(R.string.delete));
        // Deleting the first item shrinks the list by one, and the server's first page then
        // reports one favourite left.
        TestServer.waitFor(() -> rows(list) == before - 1);
        assertEquals(1, new JSONObject(call(c -> UserBusinessUtil.getInstance().getFavorites(app, userId(), 1, c))).getInt("result_num"));
    }

    @Test
    public void messagesListAndDetail() {
        signUp();
        UserMessageActivity screen = open(UserMessageActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.show_user_msg_listView);
        TestServer.waitFor(() -> rows(list) >= 1 && list.findViewHolderForAdapterPosition(0) != null);
        // Tapping the first message starts its detail screen, which is opened with that intent.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message_container).performClick();
        AccountMessagesDetailActivity detail = open(AccountMessagesDetailActivity.class, next(screen));
        assertEquals("Welcome", ((TextView) detail.findViewById(R.id.message_detail_title)).getText().toString());
    }

    @Test
    public void pointsShowTheRegistrationBonus() {
        signUp();
        MySPointsActivity screen = open(MySPointsActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.my_s_points_listView);
        // At least three rows so there is one between the first and last items; the loop skips
        // both and joins the notes with ';'.
        TestServer.waitFor(() -> rows(list) >= 3);
        StringBuilder notes = new StringBuilder();
        for (int i = 1; i < list.getAdapter().getItemCount() - 1; i++) {
            notes.append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.note_textview)).getText()).append(';');
        }
        assertTrue(notes.toString(), notes.toString().contains("Registration bonus;"));
    }

    @Test
    public void pointsWithoutRecordsLeaveTheLoadingView() {
        // Opened without signing up; the points container must show and the loading view go.
        MySPointsActivity screen = open(MySPointsActivity.class, null);
        TestServer.waitFor(() -> screen.findViewById(R.id.my_s_points_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.loading_container).getVisibility());
    }

    @Test
    public void couponsByStatus() {
        signUp();
        MyCouponActivity screen = open(MyCouponActivity.class, null);
        ViewPager pager = screen.findViewById(R.id.my_coupon_viewpager);
        RecyclerView valid = pager.getChildAt(0).findViewById(R.id.my_coupon_listView);
        // The used tab is page 1; the looper runs to load it, and its empty message must then
        // show.
        TestServer.waitFor(() -> rows(valid) == 4); // title, two welcome coupons, footer
        pager.setCurrentItem(1);
        shadowOf(screen.getMainLooper()).idle();
        TextView used = pager.getChildAt(1).findViewById(R.id.no_data_msg);
        TestServer.waitFor(() -> used.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.my_coupon_empty_used_msg), used.getText().toString());
    }

    @Test
    public void accountPageLinksOpenTheirScreens() {
        signUp();
        MainActivity main = accountPage();
        int[] links = {R.id.account_head_iv, R.id.change_password_layout, R.id.favorite_linearlayout, R.id.message_linearlayout,
                R.id.my_s_points_layout, R.id.my_coupon_layout, R.id.mark_point_layout, R.id.my_orders_layout, R.id.shipping_address_layout};
        Class<?>[] screens = {PersonalDataActivity.class, ChangePasswordActivity.class, FavoritesActivity.class, UserMessageActivity.class,
                MySPointsActivity.class, MyCouponActivity.class, MyFreePointsActivity.class, MyOrdersActivity.class, AddressSelectionActivity.class};
        // Links and screens are paired by index; each click's started intent is taken before the
        // next click.
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void couponTabShownAgainDuringALoadListsEachCouponOnce() {
        signUp();
        MyCouponActivity screen = open(MyCouponActivity.class, null);
        ViewPager pager = screen.findViewById(R.id.my_coupon_viewpager);
        RecyclerView valid = pager.getChildAt(0).findViewById(R.id.my_coupon_listView);
        TestServer.waitFor(() -> rows(valid) == 4);
        // back to the first tab twice before any reply is handled: two page-1 loads are in flight
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(0, false);
        // One second of real time while the main looper runs lets both loads reply before the rows
        // are counted.
        long settled = System.currentTimeMillis() + 1000;
        TestServer.waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(4, rows(valid)); // title, two welcome coupons, footer
    }

    @Test
    public void cartIconReturnsToItsSizeAfterTheAddAnimation() throws Exception {
        FavoritesActivity screen = firstFavouriteMovedToCart("101");
        // the badge is updated after the animation has started
        TextView badge = screen.findViewById(R.id.goods_counts_in_cart_textview);
        TestServer.waitFor(() -> badge.getText().toString().equals("1"));
        View cartIcon = screen.findViewById(R.id.goods_counts_in_cart_imageview);
        // Advancing the looper clock two seconds lets the add animation end, leaving the icon at
        // scale 1.
        shadowOf(screen.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(1f, cartIcon.getScaleX(), 0.001f);
        assertEquals(1f, cartIcon.getScaleY(), 0.001f);
    }

    @Test
    public void facebookEmailWithADotIsTaken() throws Exception {
        // An address with a dot in its local part must pass the same email dialog path.
        facebookSignInGivingEmail("fay.book" + System.nanoTime() + "@mail.co.example");
    }
}
