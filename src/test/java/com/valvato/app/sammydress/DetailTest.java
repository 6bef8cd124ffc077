package com.valvato.app.sammydress;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.valvato.app.sammydress.mode.Goods;
import com.valvato.app.sammydress.db.CartUri;
import com.valvato.app.sammydress.db.RecentViewGoodsUri;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.UserBusinessUtil;
import com.valvato.app.sammydress.view.activity.account.LoginActivity;
import com.valvato.app.sammydress.view.activity.product.DetailedImageActivity;
import com.valvato.app.sammydress.view.activity.product.GoodsDetailActivity;
import com.valvato.app.sammydress.view.activity.product.GoodsReviewsDetailActivity;
import com.valvato.app.sammydress.view.activity.product.TypicalSizeDetailActivity;
import com.valvato.app.sammydress.view.activity.system.MainActivity;
import com.valvato.app.sammydress.view.dialog.AppShareDialog;
import com.valvato.library.model.http.HandlerHttpCallback;
import com.valvato.library.model.http.OkHttpModel;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /** Opens a goods by its sammydress://product link, as MainActivity routes it. */
    static GoodsDetailActivity byLink(String goodsId) {
        // The link goes to MainActivity rather than straight to the detail screen, so every byLink
        // test also covers MainActivity's routing of product links.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sammydress://product?goods_id=" + goodsId));
        // setup() runs create, start and resume, which is where MainActivity reads the link and
        // asks for the detail screen that next() then checks and builds.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        return loaded(next(main, GoodsDetailActivity.class));
    }

    /** Opens a goods by GOODS_ID, as the cart, favourites and order screens do. */
    static GoodsDetailActivity byId(String goodsId) {
        // The key "GOODS_ID" is upper case here, while the reviews screen reads a lower-case
        // "goods_id" (see reviews()).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("GOODS_ID", goodsId);
        return loaded(Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get());
    }

    /** Opens the reviews of a goods by goods_id, as the goods detail does. */
    static GoodsReviewsDetailActivity reviews(String goodsId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsReviewsDetailActivity.class).putExtra("goods_id", goodsId);
        // Unlike byId, this does not wait for loading; callers wait on the list's adapter count
        // themselves.
        return Robolectric.buildActivity(GoodsReviewsDetailActivity.class, intent).setup().get();
    }

    /**
     * Waits for both signals, a non-empty name and a GONE progress view, so it returns only after
     * the loading indicator has also been hidden, not as soon as a name appears.
     */
    static GoodsDetailActivity loaded(GoodsDetailActivity detail) {
        TestServer.waitFor(() -> text(detail, R.id.goods_name_textview).length() > 0
                && detail.findViewById(R.id.goods_detail_progress).getVisibility() == View.GONE);
        return detail;
    }

    /** Starts the activity the last tap asked for, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric hands back the oldest pending start request and removes it from the queue;
        // with none pending it returns null and the next line fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String toast() {
        // Works only after at least one toast has been shown, and only for toasts whose view is a
        // TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    static String text(Activity a, int id) {
        // The view must be a TextView, otherwise the cast throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the colour or size at position in its grid, and waits for that goods to load. */
    static void choose(GoodsDetailActivity detail, int gridId, int position) {
        GridView grid = (GridView) detail.findViewById(gridId);
        // The row is built fresh and never attached to the grid, so the click reaches only the
        // listener the adapter set on the row view itself.
        View row = grid.getAdapter().getView(position, null, grid);
        row.performClick();
        // Per the comments in the tests, choosing a colour or size switches to another goods id,
        // so the wait also covers that goods loading.
        TestServer.waitFor(() -> grid.isItemChecked(position)
                && detail.findViewById(R.id.goods_detail_progress).getVisibility() == View.GONE);
    }

    /** Registers a new user and signs in on the login screen the program opened. */
    static void signIn(LoginActivity login) throws Exception {
        // The nanoTime suffix makes each call register a new address, so it does not clash with
        // accounts made by earlier runs on the same server.
        String email = "shopper" + System.nanoTime() + "@mail.example";
        // A one-element array lets the anonymous callback set a flag that the lambda below can
        // read, because captured locals must be effectively final.
        final boolean[] registered = {false};
        // Registers through UserBusinessUtil directly instead of the UI; onError leaves the flag
        // false, so the wait that follows never sees a success.
        UserBusinessUtil.getInstance().register(email, "secret1", "secret1", "Shopper", "1", null, false, null, null, new HandlerHttpCallback<String>() {
            @Override public void onSuccess(String url, String params, int statusCode, String response) { registered[0] = true; }
            @Override public void onError(String url, String params, int statusCode, String message, String response) { }
        });
        TestServer.waitFor(() -> registered[0]);
        ((EditText) login.findViewById(R.id.email_edittext)).setText(email);
        ((EditText) login.findViewById(R.id.password_edittext)).setText("secret1");
        login.findViewById(R.id.sign_in_button).performClick();
        // Signing in is asynchronous, so the test waits until PrefsManager reports the user as
        // logged in.
        TestServer.waitFor(() -> PrefsManager.getInstance().isLoggedIn(login));
    }

    @Test
    public void fromGoodsListShowsPicturesPriceAndDetails() {
        // a goods list opens the detail with the goods it shows
        String picture = System.getProperty("sammydress.server") + "images/goods/D1001.jpg";
        // The picture URL points at the test server named by the sammydress.server system
        // property, and 19.99 is the price that is later shown as "$19.99".
        Goods goods = new Goods("D1001", "40", "Floral Print Midi Dress", picture, picture, "Dresses", "11", "38", "19.99", "32.50",
                "{}", "", "101", "12.51");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("GOODS_BEAN", goods);
        GoodsDetailActivity detail = loaded(Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get());
        assertEquals("Floral Print Midi Dress", text(detail, R.id.goods_name_textview));
        assertEquals("$19.99", text(detail, R.id.shop_price_textview));
        ViewPager pictures = (ViewPager) detail.findViewById(R.id.goods_detail_img_imageview);
        // A count above one shows that the gallery was filled beyond a single picture.
        TestServer.waitFor(() -> pictures.getAdapter().getCount() > 1);
        assertTrue(((android.widget.ListView) detail.findViewById(R.id.goods_info_listview)).getAdapter().getCount() > 0);

        // the picture viewer opens on the tapped picture
        ((View) pictures.getAdapter().instantiateItem(pictures, 0)).findViewById(R.id.goods_picture_iv).performClick();
        DetailedImageActivity viewer = next(detail, DetailedImageActivity.class);
        // The viewer gets the same pictures as the detail pager, so both counts must match.
        assertEquals(pictures.getAdapter().getCount(),
                ((ViewPager) viewer.findViewById(R.id.detail_picture_pager)).getAdapter().getCount());
    }

    @Test
    public void byLinkShowsColoursAndSizesAndIsRecordedAsViewed() {
        GoodsDetailActivity detail = byLink("101");
        assertEquals(1, ((GridView) detail.findViewById(R.id.color_spinner)).getAdapter().getCount()); // Red in S
        assertEquals(2, ((GridView) detail.findViewById(R.id.size_spinner)).getAdapter().getCount()); // S and M in Red
        // Exactly one row for goods 101 shows that opening the goods once records it once as
        // recently viewed.
        Cursor viewed = detail.getContentResolver().query(RecentViewGoodsUri.CONTENT_URI, null, "goodsId=?", new String[]{"101"}, null);
        assertEquals(1, viewed.getCount());
        viewed.close();
    }

    @Test
    public void addToCartNeedsColourAndSize() {
        GoodsDetailActivity detail = byLink("101");
        detail.findViewById(R.id.add_to_cart_button).performClick();
        // With no colour or size chosen, tapping add only shows the prompt toast.
        assertEquals(detail.getString(R.string.goods_detail_choose_color_size), toast());

        choose(detail, R.id.size_spinner, 1); // M in Red: goods 102
        choose(detail, R.id.color_spinner, 1); // Blue in M: goods 103, which is out of stock
        // The add button's own text changes to announce the out-of-stock goods.
        assertEquals("Out of stock", ((TextView) detail.findViewById(R.id.add_to_cart_button)).getText().toString());
        choose(detail, R.id.color_spinner, 0); // Red in M: goods 102
        detail.findViewById(R.id.add_to_cart_button).performClick();
        // The unread cart badge reading "1" marks the add as finished.
        TestServer.waitFor(() -> "1".equals(text(detail, R.id.unread_cart_count_textview)));
        // A guest's local cart rows carry user_id "0"; the chosen colour and size are stored with
        // the row.
        Cursor cart = detail.getContentResolver().query(CartUri.CONTENT_URI, null, "user_id=? and goods_id=?", new String[]{"0", "102"}, null);
        assertTrue(cart.moveToFirst());
        assertEquals("Red", cart.getString(cart.getColumnIndex("color")));
        assertEquals("M", cart.getString(cart.getColumnIndex("size")));
        cart.close();
    }

    @Test
    public void favouriteAsksAGuestToSignInThenTogglesIt() throws Exception {
        TestServer.resetBroadcasts();
        GoodsDetailActivity detail = byId("104");
        View favourite = detail.findViewById(R.id.favorite_imageView);
        favourite.performClick();
        // The favourite tap opens sign-in for a result, so the intent is read from the for-result
        // queue instead of through next().
        Intent login = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        signIn(Robolectric.buildActivity(LoginActivity.class, login).setup().get());

        favourite.performClick();
        // Each later tap toggles the favourite, and the view's tag switches between "yes" and
        // "no"; each toggle is awaited before the next tap.
        TestServer.waitFor(() -> "yes".equals(favourite.getTag()));
        favourite.performClick();
        TestServer.waitFor(() -> "no".equals(favourite.getTag()));
    }

    @Test
    public void shareOnFacebookAnswersCancelledAndCopyHoldsTheGoodsLink() {
        GoodsDetailActivity detail = byId("104");
        // Each pair holds a share option's view id and the string its toast must show.
        for (int[] option : new int[][]{{R.id.tv_facebook, R.string.share_to_third_part_app_cancel}, {R.id.tv_clipboard, R.string.copyed_text}}) {
            detail.findViewById(R.id.goods_share_imageview).performClick();
            // Idling the main looper commits the dialog fragment, so it can be found by its tag.
            shadowOf(Looper.getMainLooper()).idle();
            AppShareDialog share = (AppShareDialog) detail.getSupportFragmentManager().findFragmentByTag("simple_dialog");
            share.getDialog().findViewById(option[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(detail.getString(option[1]), toast());
            // Either option must close the dialog, whether it is still being removed or has
            // already been detached.
            assertTrue(share.isRemoving() || !share.isAdded());
        }
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy option puts the goods link on the clipboard as a URI rather than as plain text.
        assertEquals("http://m.shop.example/product104.html", clipboard.getPrimaryClip().getItemAt(0).getUri().toString());
    }

    @Test
    public void reviewsAndSizeChartOpen() {
        GoodsDetailActivity detail = byLink("101");
        View reviews = detail.findViewById(R.id.goods_review_imageview);
        // The reviews icon becomes visible only after the reviews have loaded.
        TestServer.waitFor(() -> reviews.getVisibility() == View.VISIBLE);
        reviews.performClick();
        GoodsReviewsDetailActivity list = next(detail, GoodsReviewsDetailActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.goods_reviews_detail_listView);
        TestServer.waitFor(() -> rows.getAdapter().getItemCount() > 2); // header, 2 reviews, footer

        View chart = detail.findViewById(R.id.goods_info_webview);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at (1,1) is enough for the chart view's touch handling to start the size
        // chart screen.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        TypicalSizeDetailActivity size = next(detail, TypicalSizeDetailActivity.class);
        // The chart reaches the size screen as HTML in the typical_html extra.
        assertTrue(size.getIntent().getStringExtra("typical_html").startsWith("<table>"));
    }

    @Test
    public void shoeSizeTabShowsTheChartPageWithTheServersChart() throws Exception {
        GoodsDetailActivity detail = byLink("131"); // sandals: foot length and an EU, US and UK conversion
        // Tapping the size tab loads the bundled sizeChart.html asset into the info WebView.
        detail.findViewById(R.id.goods_info_size_tv).performClick();
        WebView page = (WebView) detail.findViewById(R.id.goods_info_webview);
        assertEquals(View.VISIBLE, page.getVisibility());
        ShadowWebView web = shadowOf(page);
        assertEquals("file:///android_asset/sizeChart.html", web.getLastLoadedUrl());
        String html = new String(detail.getAssets().open("sizeChart.html").readAllBytes(), "UTF-8");
        assertTrue(html.contains("act://note?info=loadingfinished") && html.contains("function applyContent(json)"));

        // the page's ready signal: the app hands it the chart
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page, "act://note?info=loadingfinished"));
        String call = web.getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:applyContent('") && call.endsWith("')"));
        // the argument, escaped as a JSON string would be
        JSONObject chart = new JSONObject((String) new JSONTokener("\"" + call.substring(25, call.length() - 2) + "\"").nextValue());
        // Both sides are compared as serialized JSONArray, so the single quotes in the expected
        // literal do not matter.
        assertEquals(new JSONArray("[['Size','Foot length'],['37','23.5cm'],['38','24cm'],['39','24.5cm'],['40','25cm']]").toString(),
                chart.getJSONArray("newChart").toString());
        assertEquals(new JSONArray("[['EU','US','UK'],['37','6.5','4'],['38','7.5','5'],['39','8.5','6'],['40','9','6.5']]").toString(),
                chart.getJSONArray("sizeConvert").toString());
    }

    @Test
    public void guestAddsGoodsThatAnotherUserLeftInTheLocalCart() {
        android.content.ContentValues left = new android.content.ContentValues();
        // A cart row left by user 7 for goods 102, which the guest is about to add.
        left.put("user_id", "7");
        left.put("goods_id", "102");
        left.put("qty", "2");
        RuntimeEnvironment.getApplication().getContentResolver().insert(CartUri.CONTENT_URI, left);
        GoodsDetailActivity detail = byLink("101");
        choose(detail, R.id.size_spinner, 1); // M in Red: goods 102
        choose(detail, R.id.color_spinner, 0);
        View add = detail.findViewById(R.id.add_to_cart_button);
        add.performClick();
        // The test treats the add as finished once the button is clickable again.
        TestServer.waitFor(add::isClickable);
        Cursor cart = detail.getContentResolver().query(CartUri.CONTENT_URI, null, "user_id=? and goods_id=?", new String[]{"0", "102"}, null);
        // Exactly one guest row for 102 shows that user 7's row was neither reused nor merged into
        // the guest's.
        assertEquals(1, cart.getCount());
        cart.close();
    }

    @Test
    public void offlineGoodsByIdDoesNotStayLoading() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the device offline for this test.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, GoodsDetailActivity.class).putExtra("GOODS_ID", "104");
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Offline, the loading dialog must not remain once the main looper is idle.
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("loading_dialog") == null);
    }

    @Test
    public void reviewsHeaderShowsTheAverageWithItsFraction() {
        GoodsReviewsDetailActivity list = reviews("101"); // rated 5 and 4
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.goods_reviews_detail_listView);
        TestServer.waitFor(() -> rows.getAdapter().getItemCount() > 2);
        TextView header = (TextView) CatalogTest.row(rows, 0).findViewById(R.id.goods_review_header_number);
        TestServer.waitFor(() -> header.getText().toString().endsWith("(2 reviews)"));
        // The average of 5 and 4 is 4.5, shown with one decimal place and followed by the review
        // count.
        assertEquals("4.5 of 5 (2 reviews)", header.getText().toString());
    }

    @Test
    public void reviewWithoutPictureVideoOrAuthorIsStillListed() throws Exception {
        GoodsReviewsDetailActivity list = reviews("101");
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.goods_reviews_detail_listView);
        TestServer.waitFor(() -> rows.getAdapter().getItemCount() > 2);
        int shown = rows.getAdapter().getItemCount();
        // a page as the server sends it, but its review has no pic, video or user
        list.parseReviews(new JSONObject("{\"review_count\":\"3\",\"avg_rate\":4.3,\"reviews\":[{\"subject\":\"Fine\",\"content\":\"Fits well.\","
                + "\"date\":\"1500000000\",\"goods_id\":\"101\",\"review_id\":\"99\",\"rate_overall\":4,\"is_like\":\"0\",\"review_reply_num\":\"0\",\"review_like_num\":\"0\"}]}"));
        assertEquals(shown + 1, rows.getAdapter().getItemCount());
        // The footer stays last, so the new review takes its old position: with 4 rows (header, 2
        // reviews, footer), the review lands at index 3 and the footer moves to 4.
        assertEquals("Fits well.", ((TextView) CatalogTest.row(rows, shown - 1).findViewById(R.id.review_content_textview)).getText().toString());
    }

    @Test
    public void failedLaterReviewsPageKeepsTheLoadedReviews() {
        // the server fails page 2, which the list asks for once page 1 shows its bottom
        OkHttpModel http = OkHttpModel.getInstance();
        // The private httpClient field of the singleton is read by reflection, so it can be
        // wrapped and then restored.
        OkHttpClient client = ReflectionHelpers.getField(http, "httpClient");
        AtomicBoolean failed = new AtomicBoolean();
        ReflectionHelpers.setField(http, "httpClient", client.newBuilder().addInterceptor(chain -> {
            Buffer body = new Buffer();
            if (chain.request().body() != null) chain.request().body().writeTo(body);
            // The request body is copied into a buffer, so it can be searched; requests without a
            // body give an empty buffer and pass through, and only requests for page 2 fail.
            if (!body.readUtf8().contains("\"cur_page\":2")) return chain.proceed(chain.request());
            failed.set(true);
            throw new IOException("server down");
        }).build());
        try {
            GoodsReviewsDetailActivity list = reviews("101");
            RecyclerView rows = (RecyclerView) list.findViewById(R.id.goods_reviews_detail_listView);
            TestServer.waitFor(failed::get);
            long settled = System.currentTimeMillis() + 1000;
            // A further second gives the failure callbacks time to run before the list is checked.
            TestServer.waitFor(() -> System.currentTimeMillis() > settled);
            assertEquals(View.VISIBLE, list.findViewById(R.id.goods_reviews_detail_container).getVisibility());
            assertEquals(4, rows.getAdapter().getItemCount()); // header, 2 reviews, footer
        } finally {
            // Restores the original client, so later requests through the singleton do not pass
            // through the failing interceptor.
            ReflectionHelpers.setField(http, "httpClient", client);
        }
    }

    @Test
    public void offlineReviewsShowTheErrorNotLoading() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GoodsReviewsDetailActivity list = reviews("101");
        shadowOf(Looper.getMainLooper()).idle();
        // Offline, the loading view is hidden and the network error view is shown instead.
        assertEquals(View.GONE, list.findViewById(R.id.loading_container).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.network_error_container).getVisibility());
    }
}
