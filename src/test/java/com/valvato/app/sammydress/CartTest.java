/*
 * Robolectric tests that drive the cart, checkout, payment, order history, coupon, points and
 * tracking screens through their views against TestServer. The helpers chain: add104 puts goods
 * 104 in the cart from its detail page, openCart or addAndOpenCart shows the cart, checkout signs
 * the guest in, saves and picks an address and reaches the order page, and pay completes a payment
 * page and returns the success page. Most steps hand a condition to TestServer.waitFor before
 * reading results, and main-looper idling runs queued work.
 */
package com.valvato.app.sammydress;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvato.app.sammydress.adapter.CartAdapter;
import com.valvato.app.sammydress.db.CartUri;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.app.sammydress.service.ChangeOrderStatuIntentService;
import com.valvato.app.sammydress.utils.CartOrderApi;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.valvato.app.sammydress.utils.UserBusinessUtil;
import com.valvato.app.sammydress.view.activity.account.AddressSelectionActivity;
import com.valvato.app.sammydress.view.activity.account.LoginActivity;
import com.valvato.app.sammydress.view.activity.account.MyCouponActivity;
import com.valvato.app.sammydress.view.activity.account.MySPointsActivity;
import com.valvato.app.sammydress.view.activity.account.MyOrdersActivity;
import com.valvato.app.sammydress.view.activity.cart.CartActivity;
import com.valvato.app.sammydress.view.activity.cart.OrderDetailActivity;
import com.valvato.app.sammydress.view.activity.cart.OrderSuccessActivity;
import com.valvato.app.sammydress.view.activity.cart.OrderTravelActivity;
import com.valvato.app.sammydress.view.activity.cart.PayPalActivity;
import com.valvato.app.sammydress.view.activity.cart.WebCollectActivity;
import com.valvato.app.sammydress.view.activity.product.GoodsDetailActivity;
import com.valvato.app.sammydress.view.activity.system.MainActivity;
import com.valvato.app.sammydress.view.dialog.PayWithGiftCardDialogFragment;
import com.valvato.app.sammydress.view.fragment.cart.CartFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * RobolectricTestRunner supplies Android classes and their shadows, which shadowOf uses to read
 * started activities, results, toasts and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * JUnit runs this before every test, so each test starts after TestServer.resetBroadcasts.
     */
    @Before
    public void forgetOldReceivers() throws Exception {
        TestServer.resetBroadcasts();
    }

    /** Adds goods 104 (one colour, one size) from its detail. */
    public static GoodsDetailActivity add104() {
        // byId opens the detail page of goods 104; index 0 in both spinners picks its only colour
        // and size.
        GoodsDetailActivity detail = DetailTest.byId("104");
        DetailTest.choose(detail, R.id.color_spinner, 0);
        DetailTest.choose(detail, R.id.size_spinner, 0);
        detail.findViewById(R.id.add_to_cart_button).performClick();
        // The badge reading "1" marks that the add went through, which holds only if the cart was
        // empty before.
        TestServer.waitFor(() -> "1".equals(DetailTest.text(detail, R.id.unread_cart_count_textview)));
        return detail;
    }

    /** Adds goods 104 and opens the cart from its detail. */
    public static CartActivity addAndOpenCart() {
        return openCart(add104());
    }

    static CartActivity openCart(GoodsDetailActivity detail) {
        // show_buttom is the cart entry on the detail page; next then yields the CartActivity it
        // started.
        detail.findViewById(R.id.show_buttom).performClick();
        CartActivity cart = DetailTest.next(detail, CartActivity.class);
        // The condition needs an adapter with two items for the one goods line added, so a cart
        // still loading does not pass.
        TestServer.waitFor(() -> rows(cart).getAdapter() != null && rows(cart).getAdapter().getItemCount() == 2);
        return cart;
    }

    static RecyclerView rows(Activity cart) {
        return (RecyclerView) cart.findViewById(R.id.cart_goods_listView);
    }

    static String qtyOf(Activity a, String userId, String goodsId) {
        // Reads the local cart row through the CartUri content provider; the tests pass "0" as the
        // user id of a guest.
        Cursor c = a.getContentResolver().query(CartUri.CONTENT_URI, new String[]{"qty"}, "user_id=? and goods_id=?", new String[]{userId, goodsId}, null);
        // null when no row matches, which is how the delete test sees a removed line; the cursor
        // is closed before returning.
        String qty = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return qty;
    }

    /** Picks a quantity in the first row's spinner as a finger would. */
    static void pickQuantity(Activity cart, int position) {
        Spinner spinner = (Spinner) CatalogTest.row(rows(cart), 0).findViewById(R.id.qty_spinner);
        long now = SystemClock.uptimeMillis();
        // The ACTION_DOWN reaches the spinner before setSelection, so the selection arrives as if
        // touched; idle then runs the queued selection callback. Position p means quantity p + 1:
        // position 2 leads to a server quantity of 3.
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Deletes the first row as its menu's Delete does, and lets the undo bar time out. */
    static void deleteFirstRow(CartActivity cart) {
        ((CartAdapter.CartListener) cart.getSupportFragmentManager().getFragments().get(0)).onItemDeleted(0);
        // Moving the main looper clock on by five seconds lets the undo bar expire, so the delete
        // is carried out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** The server's copy of the signed-in user's cart. */
    static JSONArray serverCart(Activity a) throws Exception {
        // A one-slot array lets the inner callback hand back the body; loadUrl receives the cart
        // JSON and loadPage is ignored.
        final String[] body = {null};
        CartOrderApi.getInstance().fetchCartInfo(a, new PageCallback() {
            @Override public void loadUrl(String data) { body[0] = data; }
            @Override public void loadPage(int code, String data) { }
        });
        TestServer.waitFor(() -> body[0] != null);
        // Parsed as a JSON array of cart lines with fields such as goods_number and last_modified.
        return new JSONArray(body[0]);
    }

    /** Checkout as a guest: sign in when asked, save an address, choose it, and reach the order page with it. */
    public static OrderDetailActivity checkout(Activity cart) throws Exception {
        cart.findViewById(R.id.checkout_iv).performClick();
        // A guest pressing checkout is sent to LoginActivity first.
        Intent login = shadowOf(cart).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The LoginActivity is built from that same Intent and signed in through
        // DetailTest.signIn.
        DetailTest.signIn(Robolectric.buildActivity(LoginActivity.class, login).setup().get());
        final boolean[] saved = {false};
        // Saves one address for the now signed-in user straight through UserBusinessUtil; callback
        // data "1" marks success.
        UserBusinessUtil.getInstance().editAddress(cart, "Ann", "Buyer", "2 Shop Road", "", "41", "California", "San Jose", "95112", "4085550111", "", new PageCallback() {
            @Override public void loadUrl(String data) { saved[0] = "1".equals(data); }
            @Override public void loadPage(int code, String data) { }
        });
        TestServer.waitFor(() -> saved[0]);
        // Returning RESULT_OK for the login Intent resumes the checkout, which next starts address
        // selection.
        shadowOf(cart).receiveResult(login, Activity.RESULT_OK, null);
        Intent[] address = {null};
        // The assignment inside the condition keeps the first started activity that appears.
        TestServer.waitFor(() -> (address[0] = shadowOf(cart).getNextStartedActivity()) != null);
        assertEquals(AddressSelectionActivity.class.getName(), address[0].getComponent().getClassName());
        AddressSelectionActivity selection = Robolectric.buildActivity(AddressSelectionActivity.class, address[0]).setup().get();
        ListView addresses = (ListView) selection.findViewById(R.id.all_exists_addressed_listview);
        // The single address saved above must be listed before it can be picked.
        TestServer.waitFor(() -> addresses.getAdapter().getCount() == 1);
        // getView builds row 0 directly and clicking its layout selects it; the topbar right
        // button then confirms.
        addresses.getAdapter().getView(0, null, addresses).findViewById(R.id.selected_address_layout).performClick();
        selection.findViewById(R.id.topbar_right_button).performClick();
        // The selection's own result code and Intent are handed back to the cart, as the system
        // would when it finishes.
        shadowOf(cart).receiveResult(address[0], shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        OrderDetailActivity order = DetailTest.next(cart, OrderDetailActivity.class);
        // A total starting with "$" shows the order page has loaded its prices.
        TestServer.waitFor(() -> DetailTest.text(order, R.id.order_total_textview).startsWith("$"));
        assertTrue(DetailTest.text(order, R.id.order_address_textview).startsWith("Ann Buyer\n2 Shop Road, San Jose"));
        return order;
    }

    /** Pays on the order page; the payment page reaches its success marker and is closed with OK. */
    public static OrderSuccessActivity pay(OrderDetailActivity order, Class<? extends Activity> page, String successUrl) {
        order.findViewById(R.id.order_pay_button).performClick();
        Intent[] started = {null};
        // payIntent runs inside the condition, draining started activities until the wanted
        // payment page shows up.
        TestServer.waitFor(() -> payIntent(order, page, started));
        assertEquals(page.getName(), started[0].getComponent().getClassName());
        Activity payment = Robolectric.buildActivity(page, started[0]).setup().get();
        WebView web = (WebView) payment.findViewById(R.id.webView1);
        // Calling the page's WebViewClient with the success URL acts as if the payment page had
        // navigated there.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, successUrl);
        Intent service = shadowOf(payment).getNextStartedService();
        // The order-status service the page started is run on the spot with handleIntent.
        Robolectric.buildIntentService(ChangeOrderStatuIntentService.class, service).create().handleIntent();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the dialog's positive button, idling runs queued main-thread work before the
        // payment result reaches the order page.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(order).receiveResult(started[0], shadowOf(payment).getResultCode(), null);
        return DetailTest.next(order, OrderSuccessActivity.class);
    }

    /** Takes the started screens in turn until the payment page. */
    private static boolean payIntent(Activity order, Class<? extends Activity> page, Intent[] started) {
        Intent next;
        // Every queued start is consumed and other screens are skipped, keeping the last one for
        // page, so later calls do not see them again.
        while ((next = shadowOf(order).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(page.getName())) started[0] = next;
        }
        // false until the page has been started, so the caller's condition keeps failing.
        return started[0] != null;
    }

    @Test
    public void guestCartAddChangeAndDelete() {
        CartActivity cart = addAndOpenCart();
        // The guest's line is stored under user "0" with quantity 1.
        assertEquals("1", qtyOf(cart, "0", "104"));
        // a guest who changes the quantity is asked to sign in first
        pickQuantity(cart, 2);
        assertEquals(LoginActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        // The quantity stays 1 because the change waited on a sign-in.
        assertEquals("1", qtyOf(cart, "0", "104"));
        deleteFirstRow(cart);
        // After the delete no row is left.
        assertEquals(null, qtyOf(cart, "0", "104"));
    }

    @Test
    public void signedInCartChangeAndDeleteReachTheServer() throws Exception {
        CartActivity cart = addAndOpenCart();
        // checkout signs in, so from here the cart belongs to the signed-in user and changes go to
        // the server; the order page is closed to get back to the cart.
        OrderDetailActivity order = checkout(cart);
        order.finish();
        org.json.JSONObject line = serverCart(cart).getJSONObject(0);
        // The single server line starts at quantity 1.
        assertEquals("1", line.getString("goods_number"));
        // the cart keeps the server's quantity unless the change is stamped in a later second
        TestServer.waitFor(() -> SammydressUtils.getInstance().getTimeInSeconds2() > line.optLong("last_modified"));
        // Position 2 picks quantity 3, which the condition below waits to see on the server.
        pickQuantity(cart, 2);
        TestServer.waitFor(() -> {
            try {
                return "3".equals(serverCart(cart).getJSONObject(0).getString("goods_number"));
            } catch (Exception e) {
                return false;
            }
        });
        // more than the 30 or fewer in stock: the server refuses the upload, the row shows the limit and a dialog says so
        long changed = SammydressUtils.getInstance().getTimeInSeconds2();
        // Waiting for the next second stamps the coming change later than the last one.
        TestServer.waitFor(() -> SammydressUtils.getInstance().getTimeInSeconds2() > changed);
        // Position 40 asks for 41, above the stock limit named in the comment above.
        pickQuantity(cart, 40);
        // The row's error text is the stock-limit message followed by a number.
        TestServer.waitFor(() -> ((TextView) CatalogTest.row(rows(cart), 0).findViewById(R.id.synchronize_error_decription_textviewt)).getText().toString()
                .matches(cart.getString(R.string.synch_error_stock_limit) + " [0-9]+"));
        // The latest dialog shows the synch_fail_msg string.
        assertEquals(cart.getString(R.string.synch_fail_msg), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        deleteFirstRow(cart);
        TestServer.waitFor(() -> {
            try {
                // Once the delete reaches the server, its cart is empty.
                return serverCart(cart).length() == 0;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void drawerCartChecksOutAndAddsAnItemToFavourites() throws Exception {
        // The goods are added from the detail page, but the cart is then opened from the drawer of
        // MainActivity.
        add104();
        MainActivity main = CatalogTest.main();
        CatalogTest.drawer(main, R.id.nav_cart);
        // Two adapter items stand for the one goods line, as in openCart.
        TestServer.waitFor(() -> rows(main).getAdapter() != null && rows(main).getAdapter().getItemCount() == 2);
        // The order page is closed at once; only the sign-in that checkout performs is needed
        // here.
        checkout(main).finish();
        // The count shown on the favourites item of the navigation drawer, held in its action
        // view.
        TextView favourites = (TextView) ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_favorite).getActionView().findViewById(R.id.tv_favorites_total_number);
        // The cart fragment is found by type among the activity's fragments.
        CartFragment cart = (CartFragment) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CartFragment).findFirst().get();
        // Favouriting the first cart item through the fragment's callback should raise the drawer
        // count to 1.
        cart.onItemFavorited(((CartAdapter) rows(main).getAdapter()).getItems().get(0));
        TestServer.waitFor(() -> "1".equals(favourites.getText().toString()));
    }

    @Test
    public void drawerCartShownAgainKeepsOneGuide() {
        add104();
        MainActivity main = CatalogTest.main();
        CatalogTest.drawer(main, R.id.nav_cart);
        TestServer.waitFor(() -> rows(main).getAdapter() != null && rows(main).getAdapter().getItemCount() == 2);
        // back to the cart before the guide is finished: the reload must not lay a second guide over the first
        CatalogTest.drawer(main, R.id.nav_home);
        CatalogTest.drawer(main, R.id.nav_cart);
        // Counts the coordinator's children that hold the guide image; after the second visit
        // exactly one may exist.
        ViewGroup coordinator = (ViewGroup) main.findViewById(R.id.coordinatorLayout);
        int guides = 0;
        for (int i = 0; i < coordinator.getChildCount(); i++) {
            if (coordinator.getChildAt(i).findViewById(R.id.cart_first_guide_iv) != null) guides++;
        }
        assertEquals(1, guides);
    }

    @Test
    public void payPalPaysTheOrderWhichMyOrdersListsWithItsTracking() throws Exception {
        OrderDetailActivity order = checkout(addAndOpenCart());
        // pay goes through PayPalActivity with its success URL and ends on the success page.
        OrderSuccessActivity success = pay(order, PayPalActivity.class, "http://shop/m-flow-a-payok1.htm");
        assertEquals("PayPal", ((TextView) success.findViewById(R.id.payment_method_textview)).getText().toString());
        // an item shared from the thank-you page: Facebook answers cancelled, the copy holds the goods link
        ListView goods = (ListView) success.findViewById(R.id.product_list_listview);
        // Each pair holds a share option's view id and the string its toast must show: a cancelled
        // message for the first option, a copied message for the clipboard.
        for (int[] option : new int[][]{{R.id.facebook_root, R.string.share_to_third_part_app_cancel}, {R.id.clipboard_root, R.string.copyed_text}}) {
            // Row 1 of the goods list holds the share button used here.
            goods.getAdapter().getView(1, null, goods).findViewById(R.id.shared_goods_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(option[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // DetailTest.toast gives the latest toast's text.
            assertEquals(success.getString(option[1]), DetailTest.toast());
        }
        ClipboardManager clipboard = (ClipboardManager) success.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard now holds the link of goods 104.
        assertEquals("http://m.shop.example/product104.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // MyOrdersActivity is built fresh, so it lists the orders known at that moment.
        MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.my_orders_listview);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        View row = CatalogTest.row(list, 0);
        // The first order shows order_status_1 as its payment status.
        assertEquals(orders.getString(R.string.order_status_1), ((TextView) row.findViewById(R.id.payment_statu_textview)).getText().toString());
        row.findViewById(R.id.my_orders_layout).performClick();
        OrderDetailActivity detail = DetailTest.next(orders, OrderDetailActivity.class);
        View track = detail.findViewById(R.id.order_track_button);
        // The track button appears only after the order detail has loaded.
        TestServer.waitFor(() -> track.getVisibility() == View.VISIBLE);
        track.performClick();
        Intent[] travel = {null};
        // The tracking screen's Intent is captured inside the condition, as in checkout.
        TestServer.waitFor(() -> (travel[0] = shadowOf(detail).getNextStartedActivity()) != null);
        OrderTravelActivity tracking = Robolectric.buildActivity(OrderTravelActivity.class, travel[0]).setup().get();
        TestServer.waitFor(() -> tracking.findViewById(R.id.travel_scrollview) != null
                && tracking.findViewById(R.id.travel_scrollview).getVisibility() == View.VISIBLE);
        // The tracking text holds a tracking number containing "TRK".
        assertTrue(((TextView) tracking.findViewById(R.id.travel_infor_textview2)).getText().toString().contains("TRK"));
    }

    @Test
    public void myOrdersShowsThePaidOrdersStatusIcon() throws Exception {
        pay(checkout(addAndOpenCart()), PayPalActivity.class, "http://shop/m-flow-a-payok1.htm");
        MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.my_orders_listview);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The paid order's status icon is visible in its row.
        assertEquals(View.VISIBLE, CatalogTest.row(list, 0).findViewById(R.id.payment_statu_imageview1).getVisibility());
    }

    @Test
    public void cardPageAndGiftCard() throws Exception {
        OrderDetailActivity order = checkout(addAndOpenCart());
        // The total before the gift card, kept to compare with afterwards.
        String total = DetailTest.text(order, R.id.order_total_textview);
        ((EditText) order.findViewById(R.id.gift_card_no_edittext)).setText("GC10000001");
        // A wrong password first, then a right one, both through the same dialog.
        for (String password : new String[]{"000000", "123456"}) {
            order.findViewById(R.id.gift_card_use_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The dialog fragment is found by its TAG once the click has been idled through.
            PayWithGiftCardDialogFragment dialog = (PayWithGiftCardDialogFragment) order.getSupportFragmentManager().findFragmentByTag(PayWithGiftCardDialogFragment.TAG);
            ((EditText) dialog.getDialog().findViewById(R.id.account_password_edittext)).setText(password);
            ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (password.equals("000000")) {
                // Only the wrong password is expected to bring a failure toast.
                TestServer.waitFor(() -> "The card number or password is wrong".equals(DetailTest.toast()));
            }
        }
        // Once the right password is accepted, the total differs from the one saved above.
        TestServer.waitFor(() -> !DetailTest.text(order, R.id.order_total_textview).equals(total));
        // The card takes $20.00 off the order.
        assertEquals("-$20.00", DetailTest.text(order, R.id.order_gift_card_amount_textview));

        ((android.widget.RadioButton) order.findViewById(R.id.pay_card_radiobutton)).setChecked(true);
        // With the card option checked, pay goes to WebCollectActivity with its own success URL.
        OrderSuccessActivity success = pay(order, WebCollectActivity.class,
                "https://msg/?content=%7B%22state%22%3A1%2C%22msg%22%3A%22Payment%20successful%22%7D");
        assertEquals("Credit Card", ((TextView) success.findViewById(R.id.payment_method_textview)).getText().toString());
    }

    /** Adds goods 104 twice ($49.00, so standard shipping is free and the welcome coupons apply) and checks out. */
    static OrderDetailActivity checkoutTwo104() throws Exception {
        // add104 puts in the first piece and the second click adds another, so the guest's line
        // reaches 2.
        GoodsDetailActivity goods = add104();
        goods.findViewById(R.id.add_to_cart_button).performClick();
        TestServer.waitFor(() -> "2".equals(qtyOf(goods, "0", "104")));
        OrderDetailActivity order = checkout(openCart(goods));
        // Two pieces at $24.50 each give the $49.00 total.
        assertEquals("$49.00", DetailTest.text(order, R.id.order_total_textview));
        return order;
    }

    static void applyCoupon(OrderDetailActivity order, String code) {
        ((EditText) order.findViewById(R.id.order_coupon_edittext)).setText(code);
        // The code is typed first and then applied with the button.
        order.findViewById(R.id.order_coupon_apply_button).performClick();
    }

    @Test
    public void shippingCouponAndPointsGoOnThePaidOrder() throws Exception {
        OrderDetailActivity order = checkoutTwo104();
        // expedited: $12.99 + $1.00 for the second item
        ((RadioGroup) order.findViewById(R.id.order_shipping_radiogroup)).getChildAt(1).performClick();
        // $49.00 of goods plus $13.99 shipping gives $62.99.
        TestServer.waitFor(() -> "$62.99".equals(DetailTest.text(order, R.id.order_total_textview)));
        // the welcome coupon takes 10% off; tracking number $1.99; 55 S points (registration and sign-in) pay $0.55
        applyCoupon(order, "WELCOME10");
        // 10% of the $49.00 goods is $4.90, so $62.99 - $4.90 = $58.09.
        TestServer.waitFor(() -> "$58.09".equals(DetailTest.text(order, R.id.order_total_textview)));
        order.findViewById(R.id.order_tracking_switch).performClick();
        order.findViewById(R.id.order_point_switch).performClick();
        // Tracking adds $1.99 (58.09 + 1.99 = 60.08) and the points take $0.55, giving $59.53.
        assertEquals("$59.53", DetailTest.text(order, R.id.order_total_textview));
        pay(order, PayPalActivity.class, "http://shop/m-flow-a-payok1.htm");

        MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.my_orders_listview);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Opens the first order in the list, the one just paid.
        CatalogTest.row(list, 0).findViewById(R.id.my_orders_layout).performClick();
        OrderDetailActivity paid = DetailTest.next(orders, OrderDetailActivity.class);
        TestServer.waitFor(() -> "$59.53".equals(DetailTest.text(paid, R.id.order_total_textview)));
        StringBuilder lines = new StringBuilder();
        // Goods, shipping, tracking, coupon, points and gift card, in that order.
        for (int id : new int[]{R.id.order_goods_amount_textview, R.id.order_shipping_fee_textview, R.id.order_tracking_fee_textview,
                R.id.order_coupon_amount_textview, R.id.order_point_money_textview, R.id.order_gift_card_amount_textview}) {
            lines.append(DetailTest.text(paid, id)).append(' ');
        }
        // 49.00 + 13.99 + 1.99 - 4.90 - 0.55 - 0.00 = 59.53, the paid total.
        assertEquals("$49.00 $13.99 $1.99 -$4.90 -$0.55 -$0.00 ", lines.toString());

        MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        ((ViewPager) coupons.findViewById(R.id.my_coupon_viewpager)).setCurrentItem(1);
        // After switching the pager to page 1, idling lets it create that page's fragment.
        shadowOf(Looper.getMainLooper()).idle();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so this fetches page 1's fragment.
        RecyclerView used = (RecyclerView) coupons.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.my_coupon_viewpager + ":1").getView().findViewById(R.id.my_coupon_listView);
        TestServer.waitFor(() -> used.getAdapter() != null && used.getAdapter().getItemCount() >= 3);
        // WELCOME10 is the used coupon at row 1.
        assertEquals("WELCOME10", ((TextView) CatalogTest.row(used, 1).findViewById(R.id.coupon_code)).getText().toString());
        RecyclerView points = (RecyclerView) Robolectric.buildActivity(MySPointsActivity.class).setup().get().findViewById(R.id.my_s_points_listView);
        TestServer.waitFor(() -> points.getAdapter() != null && points.getAdapter().getItemCount() > 3);
        View spent = CatalogTest.row(points, 2);
        // Row 2 joins its note and outgo text; the 55 is the points spent on this order, as the
        // comment above states.
        assertEquals("Used for order 55", ((TextView) spent.findViewById(R.id.note_textview)).getText() + " "
                + ((TextView) spent.findViewById(R.id.outgo_textview)).getText());
    }

    @Test
    public void wrongCouponLeavesTheTotals() throws Exception {
        OrderDetailActivity order = checkoutTwo104();
        applyCoupon(order, "SAVE5");
        // SAVE5 takes $5.00 off: $49.00 - $5.00 = $44.00.
        TestServer.waitFor(() -> "$44.00".equals(DetailTest.text(order, R.id.order_total_textview)));
        applyCoupon(order, "NOSUCHCODE");
        // An unknown code brings only a toast.
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null && "This coupon is not valid".equals(DetailTest.toast()));
        // Total and coupon amount still reflect SAVE5.
        assertEquals("$44.00 -$5.00", DetailTest.text(order, R.id.order_total_textview) + " " + DetailTest.text(order, R.id.order_coupon_amount_textview));
    }

    @Test
    public void couponAppliedBeforeTheCheckoutLoadedAsksAgain() {
        // Opens the order page directly, with no sign-in or checkout before it.
        OrderDetailActivity order = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("IsNewOrder", true)).setup().get();
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The first toast from loading is cleared so the condition below sees only the coupon's
        // toast.
        ShadowToast.reset();
        applyCoupon(order, "SAVE5");
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null && "Please sign in first".equals(DetailTest.toast()));
    }

    @Test
    public void onePackageTrackingClosesOnTheFirstBack() {
        // Tracking data for a single package, passed as Intent extras.
        Intent intent = new Intent().putExtra("ship_info", "[{\"shipping_no\":\"TRK1\"}]").putExtra("order_sn", "1")
                .putExtra("first_package_info", "{\"shipping_name\":\"Post\",\"goods_list\":[],\"list\":[]}");
        OrderTravelActivity tracking = Robolectric.buildActivity(OrderTravelActivity.class, intent).setup().get();
        tracking.onBackPressed();
        // With one package the first back finishes the screen.
        assertTrue(tracking.isFinishing());
    }
}
