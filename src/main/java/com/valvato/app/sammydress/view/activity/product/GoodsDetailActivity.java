/*
 * Shows one goods item, taken either from a parcelled Goods or fetched by GOODS_ID, and fills in
 * prices, a picture pager, colour and size grids and an attribute or size chart tab. The data
 * flows from init, or from get_multiple_goods_info, into updateGoodsUI and getPictureInfoFromHtml.
 * The per-user info response then runs getGoodsTableSize, getGoodsInfo, getGoodsSameList,
 * getGoodsPictures and getGoodsCollect in that order, and updateGoodsInfo lays out the tabs.
 * Tapping a colour or size repeats this for that variant and replaces the shared goods_* fields.
 * Worker threads such as addLocalCart post MSG_* codes to a Handler that shows and hides the
 * loading view, and a local broadcast receiver redraws prices, updates the cart badge and sends
 * remarketing events.
 */
package com.valvato.app.sammydress.view.activity.product;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.ecommerce.Product;
import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressApplication;
import com.valvato.app.sammydress.adapter.ColorAdapter;
import com.valvato.app.sammydress.adapter.GoodsDetailPagerAdapter;
import com.valvato.app.sammydress.adapter.GoodsInfoAdapter;
import com.valvato.app.sammydress.adapter.GoodsSizeAdapter;
import com.valvato.app.sammydress.db.CartUri;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.mode.Goods;
import com.valvato.app.sammydress.mode.GoodsColor;
import com.valvato.app.sammydress.mode.GoodsPicture;
import com.valvato.app.sammydress.mode.GoodsSize;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.app.sammydress.utils.AppBroadcastSender;
import com.valvato.app.sammydress.utils.CartOrderApi;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammyApi;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.valvato.app.sammydress.utils.TimeUtils;
import com.valvato.app.sammydress.utils.UserBusinessUtil;
import com.valvato.app.sammydress.view.activity.account.LoginActivity;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.app.sammydress.view.activity.cart.CartActivity;
import com.valvato.app.sammydress.view.dialog.AppShareDialog;
import com.valvato.library.util.NetworkChecker;
import com.valvato.library.util.log.Logger;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one goods item. It shows prices converted with the saved currency rate, an
 * image pager, color and size variant lists, and attribute and size chart tabs. It also handles
 * favorites, sharing, and adding the item to the local cart database. It is opened with
 * GOODS_BEAN (mode.Goods) or GOODS_ID, and campaignParamsFromUrl.
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "GoodsDetailActivity";
    /**
     * Rebuilt by getGoodsSameList for each goods shown. ColorItemSelectedListener reads the tapped
     * GoodsColor from it by grid position, so it must exist before a colour can be tapped.
     */
    private ColorAdapter colorAdapter;
    private TextView shopPriceTextView, markPriceTextView, goodsNameTextView,
            deliveryTextView;
    /**
     * pictureArrayListFromInfo holds images parsed from the goods info page when the info response
     * has no pictures array. pictureArrayListFromHome holds up to eight entries from that array.
     * Either list is appended to pictureArrayList, whose first entry is the main image, and
     * pictureArrayList is what the pager adapter shows.
     */
    private List<GoodsPicture> pictureArrayListFromInfo;
    private List<GoodsPicture> pictureArrayListFromHome;
    private ArrayList<GoodsPicture> pictureArrayList;
    private ViewPager picImageViewPager;
    private CirclePageIndicator mPointViewGroupLayout;
    private GridView mColorSpinner, mSizeSpinner;
    private GoodsDetailPagerAdapter pagerAdapter;
    private Button addToCartButton;
    /**
     * Raw strings from the info response: image_size as JSON text, the same_goods_list object as
     * text, and the size chart JSON that getGoodsTableSize builds for the asset page. goods_sn and
     * the category name and id feed the analytics calls and the cart row.
     */
    private String image_size_jsonobject_str,
            same_goods_list_jsonobject_str, phoneResultString, goods_sn,
            cat_name, cat_id;
    private String goods_id, market_price;
    /**
     * Fields of the goods now shown, all replaced each time another variant loads. Prices are
     * decimal strings that updateGoodsUI and the analytics calls parse with Double.valueOf.
     * selectedQty is never reassigned, so each add to cart adds one. The selected* values stay
     * null until a colour or size is tapped, and addLocalCart checks for that.
     */
    private String shop_price, goods_number, goods_name, goods_img,
            original_img, is_collect, selectedQty = "1", selectedSizeId,
            selectedSizeName, selectedColorId, selectedColorName, saveperce,
            saveprice, phoneSizeTableString, phoneAttrTableString,
            currentDeliveryLevel;
    private ImageView mDeliveryImageView, mShowButtom, mReviewImageView,
            mFavoriteImageView, mShareImageView, mOutOfStock;
    private ScrollView mScrollView;
    private WebView mGoodsInfoWebView;
    private ListView mGoodsInfoListView;
    private RadioButton mDetailRadioButton, mSizeRadioButton;
    private TextView mTextNoneLayout;
    private LinearLayout mGoodsDetailLoading;
    private GoodsSizeAdapter sizeAdapter;
    /**
     * Set to this activity in onCreate. Worker threads and callbacks use it for preferences, the
     * content resolver and intents.
     */
    private Context mContext;
    /**
     * deliveryLevelString holds the numeric delivery level, 1–3, and defaults to 2. The two
     * positions hold the list indexes found for the current goods id.
     */
    private int position, deliveryLevelString = 2, colorPosition = 0,
            sizePosition = 0;

    /**
     * Message codes for mHandler: 0 and 3 show the loading view and the rest hide it.
     * dismissProgressDialog does extra work for 4 and 5. The favorite codes are also passed
     * straight to dismissProgressDialog.
     */
    public static final int MSG_GET_MULTIPLE_GOODS = 0;
    public static final int MSG_GET_MULTIPLE_GOODS_SUCCEED = 1;
    public static final int MSG_GET_MULTIPLE_GOODS_FAILED = 2;
    public static final int MSG_ADD_TO_CART = 3;
    public static final int MSG_ADD_TO_CART_SUCCEED = 4;
    public static final int MSG_ADD_TO_CART_FAILED = 5;
    public static final int MSG_FAVORITE_SUCCEED = 7;
    public static final int MSG_FAVORITE_FAILED = 8;
    /**
     * Request codes for startActivityForResult. Only REQUEST_CODE_LOGIN is passed in this class,
     * and onActivityResult takes no action for either code.
     */
    public static final int REQUEST_CODE_ADD_TO_FAVORITE = 0;
    public static final int REQUEST_CODE_LOGIN = 1;
    /**
     * Campaign parameters read from the intent in init and passed on to the screen view hit; null
     * when the extra is absent.
     */
    private String campaignParams;

    /**
     * fragmentRunning is true only between setupControlers and onDestroy. It keeps a dialog from
     * being shown on a screen that has closed. The what argument is not used.
     */
    private void showProgressDialog(int what) {
        if (fragmentRunning) {
            showLoading();
        }
    }

    /**
     * Hides the loading view for every code, then does work for some codes. The -1 sent from the
     * network error broadcast and the goods request codes only hide it.
     */
    private void dismissProgressDialog(int what) {
        hideLoading();
        switch (what) {
        case MSG_ADD_TO_CART_SUCCEED:

            // On success the notice view animates in, and a Handler created on the calling thread
            // hides it again after 1000 ms. When the call comes through mHandler, that thread is
            // the main thread.
            add_to_cart_notice_textview.setVisibility(View.VISIBLE);
            add_to_cart_notice_textview
                    .startAnimation(add_to_cart_notice_animation);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    add_to_cart_notice_textview.setVisibility(View.GONE);
                }
            }, 1000);
            // addLocalCart made the button unclickable before starting its worker. Both outcome
            // codes must turn it back on, or later taps are ignored.
            addToCartButton.setClickable(true);

            AppBroadcastSender.getInstance().sendAddCartRemarketing(
                    mContext);
            // The analytics hit always reports a quantity of 1. This matches selectedQty, which
            // stays "1".
            Product product = new Product().setId(goods_id).setName(goods_name)
                    .setCategory(cat_name).setQuantity(1);
            AnalyticsHelper.getInstance().sendAddToCart(mContext, goods_name, product);
            break;
        case MSG_ADD_TO_CART_FAILED:
            addToCartButton.setClickable(true);
            break;
        case MSG_FAVORITE_SUCCEED:
            break;
        case MSG_FAVORITE_FAILED:
            break;
        }
    }

    /**
     * This Handler binds to the looper of the thread that constructs the activity. Worker threads,
     * such as the one in addLocalCart, route dialog changes through it instead of touching views
     * themselves.
     */
    private Handler mHandler = new Handler() {
        // The cases fall through, so both start codes share showProgressDialog and all outcome
        // codes share dismissProgressDialog. Unknown codes are dropped.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case MSG_GET_MULTIPLE_GOODS:
            case MSG_ADD_TO_CART:
                showProgressDialog(msg.what);
                break;
            case MSG_GET_MULTIPLE_GOODS_SUCCEED:
            case MSG_GET_MULTIPLE_GOODS_FAILED:
            case MSG_ADD_TO_CART_SUCCEED:
            case MSG_ADD_TO_CART_FAILED:
            case MSG_FAVORITE_SUCCEED:
            case MSG_FAVORITE_FAILED:
                dismissProgressDialog(msg.what);
                break;
            default:
                break;
            }
        };
    };

    /**
     * Posts what to mHandler after removing any copy still queued, so repeated calls made before
     * the main thread runs collapse into one. For example, two quick MSG_ADD_TO_CART sends leave
     * one pending message. addLocalCart calls this from its worker thread.
     */
    public void sendMessage(int what) {
        Message msg = mHandler.obtainMessage(what);
        mHandler.removeMessages(what);
        mHandler.sendMessage(msg);
    }

    /**
     * Currency symbol and rate read once in onCreate and used by updateGoodsUI. The currency
     * broadcast reads its own local copies, so these fields keep the values from onCreate.
     */
    private String new_currencyValue, new_ratevalue;
    /**
     * True when the intent had no GOODS_BEAN, so the goods must be fetched by GOODS_ID.
     * get_multiple_goods_info checks it again as a guard.
     */
    private boolean need_get_multiple_goods_info = false;
    /**
     * Set to true in updateGoodsInfo when the size table or the attribute map is empty; nothing in
     * this class sets them back to false. The tab handlers and updateGoodsInfo read them to choose
     * between the content and the "none" text.
     */
    private boolean isSizeNull = false;
    private boolean isGoodsInfoNull = false;
    /**
     * When true, the size chart asset page is used instead of the HTML table. getGoodsTableSize
     * sets it from the length of phoneResultString.
     */
    private boolean isNewSizeTable = false;
    /**
     * Attribute name to value for the detail tab. getGoodsInfo fills it, and it is cleared before
     * a variant loads. It is created in onCreate so that getGoodsInfo can add to it.
     */
    private HashMap<String, String> phoneAttrTableMap;
    /**
     * Delivery level texts from resources. updateGoodsInfo reads entries 0 to 2, so the array
     * needs at least three entries.
     */
    private String[] deliveryLevelArray;
    private GoodsInfoAdapter detailAdapter;
    private Animation add_to_cart_notice_animation;
    private TextView add_to_cart_notice_textview;
    /**
     * The main image entry placed first in pictureArrayList when the goods comes from GOODS_BEAN
     * or from the id fetch.
     */
    private GoodsPicture mFirstGoodsPicture;
    private String goodsDetailString;
    /**
     * Screen width in pixels, read in onCreate. getPictureHeight scales picture heights against
     * it.
     */
    private int mScreenWidth = 0;
    private boolean fragmentRunning = false;
    /**
     * Cart badge, set both by getCartCount and by the cart count broadcast. It is null only until
     * setupControlers runs, which the receiver checks.
     */
    private TextView mCartCountTextView;

    /**
     * Handles the four local actions registered in onCreate. The onReceive parameter is named
     * mContext and hides the field inside this method, so preference and resolver calls here use
     * the context passed to onReceive.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY")) {
                String new_currencyValue = PrefsManager.getInstance()
                        .getString(mContext,
                                "prefs_currencyvalue", "$");
                String new_ratevalue = PrefsManager.getInstance()
                        .getString(mContext, "prefs_ratevalue", "1");
                // Uses the same price format as updateGoodsUI, but with a symbol and rate read
                // from preferences now, defaulting to "$" and "1". For yen the price is rounded to
                // a whole number: shop_price "12.34" at rate "100" gives 1234.0 and "1234円". Any
                // other symbol keeps two decimals, so "$" at rate "1" gives "$12.34". A price or
                // rate that is not numeric throws NumberFormatException here.
                int new_price;
                Double temp_shop_price, temp_market_price;
                if ("円".equals(new_currencyValue)) {
                    temp_shop_price = Double.valueOf(shop_price)
                            * Double.valueOf(new_ratevalue);
                    // DecimalFormat("0") rounds half to even and adds no grouping, so its output
                    // parses as an int. For example, 1234.5 becomes 1234 and 1235.5 becomes 1236.
                    new_price = Integer.parseInt(new DecimalFormat("0")
                            .format(temp_shop_price));
                    shopPriceTextView.setText(new_price + "円");
                } else {
                    shopPriceTextView
                            .setText(new_currencyValue
                                    + String.format(
                                            "%.2f",
                                            Double.valueOf(shop_price)
                                                    * Double.valueOf(new_ratevalue)));
                }

                if ("円".equals(new_currencyValue)) {
                    temp_market_price = Double.valueOf(market_price)
                            * Double.valueOf(new_ratevalue);
                    new_price = Integer.parseInt(new DecimalFormat("0")
                            .format(temp_market_price));
                    markPriceTextView.setText(new_price + "円");
                } else {
                    markPriceTextView
                            .setText(new_currencyValue
                                    + String.format(
                                            "%.2f",
                                            Double.valueOf(market_price)
                                                    * Double.valueOf(new_ratevalue)));
                }
                // Draws the market price struck through. setFlags replaces all other paint flags
                // with this single one.
                markPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            } else if (action.equals("com.valvato.app.sammydress.action.ACTION_SHOW_CART_COUNTS")) {
                Logger.d(TAG, "执行购物车数量变更操作");
                // The count is the one stored in the application just before this broadcast.
                int unread = ((SammydressApplication) getApplication()).getNetworkEnvironment();
                Logger.d(TAG, "执行购物车数量变更操作,unread:" + unread);
                if (mCartCountTextView != null) {
                    if (unread <= 0) {
                        mCartCountTextView.setVisibility(View.GONE);
                    } else {
                        mCartCountTextView.setVisibility(View.VISIBLE);
                        mCartCountTextView.setText(String.valueOf(unread));
                    }
                }
            } else if (action.equals("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR")) {
                // Only hides the loading view. -1 matches no case in dismissProgressDialog, so the
                // add-to-cart button is not made clickable again here.
                dismissProgressDialog(-1);
            } else if (action.equals("com.valvato.app.sammydress.action.ACTION_ADD_CART_REMARKETING")) {
                Logger.d("Remarketing", ">>>>>>>>>>>>>ACTION_ADD_CART_REMARKETING<<<<<<<<<<<<<");
                // Sends one remarketing hit and one app event for each cart row of the current
                // user that is still flagged as not sent.
                Cursor mCursor = null;
                try {
                    String[] projections = { "shop_price",
                            "goods_name", "goods_id" };
                    // Picks the current user's cart rows whose if_sent_remarketing_info is "0".
                    // The user id defaults to "0" (a guest) when none is saved, as addToCart stores it.
                    mCursor = mContext.getContentResolver().query(
                            CartUri.CONTENT_URI,
                            projections,
                            "user_id=? and if_sent_remarketing_info=?",
                            new String[] {
                                    PrefsManager
                                            .getInstance()
                                            .getString(
                                                    mContext,
                                                    "prefs_user_id", "0"),
                                    "0" }, null);
                    // A null cursor fails at getCount and lands in the outer catch, so no rows are
                    // processed.
                    Logger.d("Remarketing", "need remarketing cart goods count-->"+mCursor.getCount());
                    String price, goods_name, goods_id;
                    mCursor.moveToFirst();
                    // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop
                    // runs zero times.
                    while (!mCursor.isAfterLast()) {
                        price = mCursor.getString(mCursor
                                .getColumnIndex("shop_price"));
                        goods_name = mCursor.getString(mCursor
                                .getColumnIndex("goods_name"));
                        goods_id = mCursor.getString(mCursor
                                .getColumnIndex("goods_id"));

                        String action_name = "cart";

                        String item_category = "";

                        String value = price + "";

                        String[] extraValue = { goods_id };

                        String item_id = goods_id;
                        SammydressUtils
                                .getInstance()
                                .sendRemarketing(mContext, action_name,
                                        item_category, value,
                                        extraValue,
                                        item_id);

                        // The inner catch stops one failed event, such as a price that
                        // Double.valueOf cannot parse, from ending the loop. The category comes
                        // from the goods shown on screen, not from the cart row.
                        try {
                            AppEventsLogger logger = AppEventsLogger
                                    .newLogger(mContext);
                            Bundle parameters = new Bundle();
                            parameters
                                    .putString("fb_currency", "USD");
                            parameters
                                    .putString("fb_content_type",
                                            GoodsDetailActivity.this.cat_name);
                            parameters.putString("fb_description",
                                    goods_name);
                            Logger.d("FB-Event", "parameters-->"
                                    + parameters.toString());
                            logger.logEvent(
                                    "fb_mobile_add_to_cart",
                                    Double.valueOf(price), parameters);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mCursor.moveToNext();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed on every path, including after an exception.
                    if (mCursor != null) {
                        mCursor.close();
                    }
                }
            }
        }
    };

    /**
     * Shows the name and both prices of the current goods fields, using the currency captured in
     * onCreate. It then sets the cart button state and records the item as recently viewed.
     * Double.valueOf throws for a null or "" shop_price or market_price, so callers must set both
     * first. The variant listeners rely on their catch blocks for that case.
     */
    private void updateGoodsUI() {
        goodsNameTextView.setText(goods_name);
        int new_price;
        Double temp_shop_price, temp_market_price;
        if ("円".equals(new_currencyValue)) {
            temp_shop_price = Double.valueOf(shop_price)
                    * Double.valueOf(new_ratevalue);
            new_price = Integer.parseInt(new DecimalFormat("0")
                    .format(temp_shop_price));
            shopPriceTextView.setText(new_price + "円");
        } else {
            shopPriceTextView
                    .setText(new_currencyValue
                            + String.format(
                                    "%.2f",
                                    Double.valueOf(shop_price)
                                            * Double.valueOf(new_ratevalue)));
        }
        if ("円".equals(new_currencyValue)) {
            temp_market_price = Double.valueOf(market_price)
                    * Double.valueOf(new_ratevalue);
            new_price = Integer.parseInt(new DecimalFormat("0")
                    .format(temp_market_price));
            markPriceTextView.setText(new_price + "円");
        } else {
            markPriceTextView
                    .setText(new_currencyValue
                            + String.format(
                                    "%.2f",
                                    Double.valueOf(market_price)
                                            * Double.valueOf(new_ratevalue)));
        }
        markPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // This runs after the prices, so an exception in the price steps also skips the stock
        // state and the recently viewed record.
        setAddToCartButtonEnabled();
        // The goods shown is recorded for Recently viewed.
        SammydressUtils.getInstance().saveRecentlyViewed(mContext, new Goods(goods_sn,
                goods_number, goods_name, original_img, goods_img, cat_name, cat_id, saveperce,
                shop_price, market_price, image_size_jsonobject_str, goods_img, goods_id, saveprice));

    }

    private static String escapeJavaScriptString(String value) {
        if (value == null) {
            return String.valueOf(value);
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == ' ' || c == ','
                    || c == ':' || c == '.' || c == '-' || c == '_'
                    || c == '{' || c == '}' || c == '[' || c == ']') {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * Lays out the lower info area once goods data has arrived: the delivery text, the size chart
     * and the attribute list. The chart is either the asset page with injected JSON or a cleaned
     * HTML table. It also decides which of the two views is visible for the checked tab. Both
     * outcomes of getPictureInfoFromHtml call it.
     */
    private void updateGoodsInfo() {
        mGoodsDetailLoading.setVisibility(View.GONE);
        // delivery_level 1, 2 or 3 picks entry 0, 1 or 2 of the array. Any other value, including
        // 0, shows the middle entry. For example, 3 selects deliveryLevelArray[2].
        switch (deliveryLevelString) {
        case 1:
            currentDeliveryLevel = deliveryLevelArray[0];
            break;
        case 2:
            currentDeliveryLevel = deliveryLevelArray[1];
            break;
        case 3:
            currentDeliveryLevel = deliveryLevelArray[2];
            break;
        default:
            currentDeliveryLevel = deliveryLevelArray[1];
            break;
        }
        mDeliveryImageView.setVisibility(View.VISIBLE);
        deliveryTextView.setText(currentDeliveryLevel);
        // The asset page and the loading-finished handshake below are used only when
        // getGoodsTableSize found chart JSON. Otherwise the phone_size_table HTML is embedded
        // directly.
        if (isNewSizeTable) {
            mGoodsInfoWebView.loadUrl("file:///android_asset/sizeChart.html");
            mGoodsInfoWebView.getSettings().setJavaScriptEnabled(true);
            mGoodsInfoWebView.setVisibility(View.VISIBLE);
            // A new client replaces any client set earlier on this WebView, so calling this again
            // for another variant still leaves exactly one handler.
            mGoodsInfoWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url,
                        Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The size chart page signals readiness; then the chart data is injected
                    if (url.contains("act://note?info=loadingfinished")) {
                        view.loadUrl("javascript:applyContent('"
                                + escapeJavaScriptString(phoneResultString) + "')");
                        return true;
                    } else if (url.contains("act://reportPageSize")) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });
        } else {
            // The HTML path keeps only the first <table>...</table> block from phone_size_table.
            // If either tag is missing the page shows "None", and tapping it does nothing.
            String changeHtmlString;
            if (phoneSizeTableString == null
                    || phoneSizeTableString.equals("")) {
                isSizeNull = true;
            } else {
                // end + 8 keeps the closing tag, which is eight characters long. Example:
                // "<p>a</p><table>x</table>" gives start 8 and end 16, so substring(8, 24) is
                // "<table>x</table>".
                int start = phoneSizeTableString.indexOf("<table", 0);
                int end = phoneSizeTableString.indexOf("</table>", start);
                if (start == -1 || end == -1)
                    changeHtmlString = "None";
                else
                    changeHtmlString = phoneSizeTableString
                            .substring(start, end + 8);

                // Inline styles fit the table and images to the view width and center them. The
                // caption under the chart is fixed text.
                String htmlString = "<html>"
                        + "<head><style>"
                        + "body{-webkit-user-select:none;-webkit-text-size-adjust:none;-webkit-user-drag:auto;"
                        + "font:300 12px/18px Verdana, Arial, Helvetica, sans-serif;"
                        + "text-align:center;background:#F5F5F5;}"
                        + "#pFullDescription{overflow-y:auto;overflow-x:hidden;zoom:1;clear:both;margin:0 auto;text-align:left;max-width:100%;}"
                        + "#pFullDescription *{max-width:100%;margin:0 !important;float:none !important;padding:0 !important;border:0 !important;}"
                        + ".imgPlaceHolder{display:none;width:80%; margin-left:10% !important;}"
                        + "img{width:80%;margin:0 auto;margin-left:10%;}"
                        + "table{border-spacing:1px;border-collapse:separate;background:rgb(221, 221, 221)}"
                        + "th,td{font-size:12px !important;font:300 9px/12px Verdana, Arial, Helvetica, sans-serif !important; background:#f9f9f9 !important;}"
                        + "</style><script type=\"text/javascript\"></script></head><body>"
                        + "<div id=\"pFullDescription\">" + changeHtmlString
                        + "</div>"
                        + "<p style=\"text-align='center'\"> Tap the chart to enlarge </p>"
                        + "</body></html>";
                // Repeats until no double break is left, so a run of three or more breaks also
                // collapses to one.
                while (htmlString.contains("<br /><br />")) {
                    htmlString = htmlString.replace("<br /><br />", "<br />");
                }

                mGoodsInfoWebView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
                mGoodsInfoWebView.setVisibility(View.VISIBLE);

                // The touch handler opens TypicalSizeDetailActivity with the extracted table, on
                // ACTION_UP only. Returning false leaves scrolling and other touch handling to the
                // WebView.
                final String s = changeHtmlString;
                mGoodsInfoWebView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() != MotionEvent.ACTION_UP
                                || s.equals("None"))
                            return false;
                        Intent type_size_detail_intent = new Intent(mContext,
                                TypicalSizeDetailActivity.class);
                        type_size_detail_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        type_size_detail_intent.putExtra("typical_html", s);
                        startActivity(type_size_detail_intent);
                        return false;
                    }
                });
            }
        }
        // An empty or missing map marks the detail tab as having no content.
        if (phoneAttrTableMap != null && phoneAttrTableMap.size() > 0) {
            detailAdapter = new GoodsInfoAdapter(phoneAttrTableMap);
            mGoodsInfoListView.setAdapter(detailAdapter);
            SammydressUtils.getInstance().fitListViewHeight(mGoodsInfoListView);
        } else {
            isGoodsInfoNull = true;
        }

        // Visibility follows the checked tab. Tapping a tab during loading only changes its
        // checked state, and this block applies it once the data is in.
        if (mDetailRadioButton.isChecked()) {
            if (isGoodsInfoNull) {
                mGoodsInfoListView.setVisibility(View.INVISIBLE);
                mGoodsInfoWebView.setVisibility(View.INVISIBLE);
                mTextNoneLayout.setVisibility(View.VISIBLE);
                mTextNoneLayout.setText(R.string.good_detail_detail_none);
            } else {
                mTextNoneLayout.setVisibility(View.GONE);
                mGoodsInfoWebView.setVisibility(View.INVISIBLE);
                mGoodsInfoListView.setVisibility(View.VISIBLE);
            }
        } else {
            if (isSizeNull) {
                mGoodsInfoListView.setVisibility(View.INVISIBLE);
                mGoodsInfoWebView.setVisibility(View.INVISIBLE);
                mTextNoneLayout.setVisibility(View.VISIBLE);
                mTextNoneLayout.setText(R.string.good_detail_size_none);
            } else {
                mTextNoneLayout.setVisibility(View.GONE);
                mGoodsInfoListView.setVisibility(View.INVISIBLE);
                mGoodsInfoWebView.setVisibility(View.VISIBLE);
            }
        }
        // Scrolls back to the top after the layout changes.
        mScrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");
        // The currency symbol and rate default to "$" and "1" when none are saved.
        mContext = this;
        new_currencyValue = PrefsManager.getInstance().getString(
                mContext, "prefs_currencyvalue", "$");
        new_ratevalue = PrefsManager.getInstance().getString(
                mContext, "prefs_ratevalue", "1");
        deliveryLevelArray = mContext.getResources().getStringArray(
                R.array.delivery_level);
        // These collections are created before the views are set up, because init and the response
        // handlers add to them.
        phoneAttrTableMap = new HashMap<String, String>();
        pictureArrayList = new ArrayList<GoodsPicture>();
        pictureArrayListFromInfo = new ArrayList<GoodsPicture>();
        pictureArrayListFromHome = new ArrayList<GoodsPicture>();
        DisplayMetrics outMetrics = mContext.getResources()
                .getDisplayMetrics();
        mScreenWidth = outMetrics.widthPixels;
        // The receiver is registered here and unregistered in onDestroy; keep the two calls
        // paired. The app sends these actions through LocalBroadcastManager.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY");
        mFilter.addAction("com.valvato.app.sammydress.action.ACTION_SHOW_CART_COUNTS");
        mFilter.addAction("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR");
        mFilter.addAction("com.valvato.app.sammydress.action.ACTION_ADD_CART_REMARKETING");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, mFilter);

        // setupControlers must run before init, because init and its callbacks write into the
        // views it looks up.
        setContentView(R.layout.activity_goods_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        View view = getWindow().getDecorView();
        setupControlers(view);
        // The info area starts hidden behind the loading view. updateGoodsInfo sets the loading
        // view to GONE, which is also the state the tab handlers wait for.
        mGoodsDetailLoading.setVisibility(View.VISIBLE);
        mGoodsInfoListView.setVisibility(View.INVISIBLE);
        mGoodsInfoWebView.setVisibility(View.INVISIBLE);
        mTextNoneLayout.setVisibility(View.INVISIBLE);
        init();
    }

    /**
     * Two entry paths. Either GOODS_BEAN carries the full goods data, or only GOODS_ID is passed
     * and the data is fetched first. The intent must carry one of them.
     */
    private void init() {
        Bundle mBundle = getIntent().getExtras();
        Goods goods = mBundle.getParcelable("GOODS_BEAN");
        campaignParams = mBundle.getString("campaignParamsFromUrl", null);
        AnalyticsHelper.getInstance().sendScreenView(mContext,
                getString(R.string.screen_name_goods_detail), campaignParams);

        need_get_multiple_goods_info = goods == null;
        // The loading view is shown on both paths; the info response or a failure hides it.
        sendMessage(MSG_GET_MULTIPLE_GOODS);
        if (!need_get_multiple_goods_info) {
            goods_sn = goods.getGoodsSn();
            goods_number = goods.getGoodsNumber();
            goods_name = goods.getGoodsName();
            original_img = goods.getOriginalImg();
            goods_img = goods.getImageForScreen(mContext);
            cat_name = goods.getCatName();
            cat_id = goods.getCatId();
            saveperce = goods.getSavePerce();
            shop_price = goods.getShopPrice();
            market_price = goods.getMarketPrice();
            image_size_jsonobject_str = goods
                    .getImageSizeJsonobjectStr();
            goods_id = goods.getGoodsId();
            saveprice = goods.getSavePrice();
            position = goods.getWhichPage();

            // The main image from GOODS_BEAN goes first in the pager; server pictures are
            // appended after it.
            mFirstGoodsPicture = new GoodsPicture(null, goods_img,
                    original_img, null, null);
            pictureArrayList.add(0, mFirstGoodsPicture);
            // initPictureArrayList creates the pager adapter that getGoodsPictures fills later, so
            // it must run before getPictureInfoFromHtml.
            initPictureArrayList();

            try {
                getPictureInfoFromHtml(mContext, goods_id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Requires shop_price and market_price in GOODS_BEAN to parse as numbers.
            updateGoodsUI();

            // A product view goes to remarketing with "category > name" as the item category and
            // shop_price as the value. It is then logged as a Facebook app event whose value is
            // shop_price parsed with Double.valueOf. A failure in the event call is only logged.
            String action_name = "product";

            String item_category = cat_name + " > " + goods_name;

            String value = shop_price + "";

            String[] extraValue = null;

            String item_id = goods_id;

            SammydressUtils.getInstance().sendRemarketing(mContext, action_name,
                    item_category, value, extraValue, item_id);

            try {

                AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
                Bundle parameters = new Bundle();
                parameters.putString("fb_currency", "USD");
                parameters.putString("fb_content_type", cat_name);
                parameters.putString("fb_description", goods_name);
                parameters.putString("fb_content_id", goods_sn);
                Logger.d("FB-Event", "parameters-->" + parameters.toString());
                logger.logEvent("product",
                        Double.valueOf(shop_price), parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The fetch path repeats these steps once the goods JSON arrives.
            get_multiple_goods_info();
        }

    }

    /**
     * Only the exact string "0" counts as out of stock; null, "" or any other count leaves the
     * button enabled. The share and favorite icons are hidden or shown together with this state.
     */
    private void setAddToCartButtonEnabled() {
        if ("0".equals(goods_number)) {
            addToCartButton.setText("Out of stock");
            addToCartButton.setBackgroundResource(R.drawable.ad_cart_disable);
            addToCartButton.setPadding(0, 0, 0, 0);
            addToCartButton.setEnabled(false);
            mShareImageView.setVisibility(View.GONE);
            mFavoriteImageView.setVisibility(View.GONE);
        } else {
            addToCartButton.setEnabled(true);
            addToCartButton.setText("Add to cart");
            addToCartButton.setBackgroundResource(R.drawable.red_button_selector);
            addToCartButton.setPadding(0, 0, 0, 0);
            mShareImageView.setVisibility(View.VISIBLE);
            mFavoriteImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scales the original picture height to the screen width, using an image_size JSON such as
     * {"original_img":"600x800"}. At a width of 1080 that gives 1080 * 800 / 600 = 1440, with
     * integer division truncating. Bad JSON, a missing key, a malformed size or a zero width all
     * return the screen width instead, which makes a square.
     */
    private int getPictureHeight(String jsonString) {
        int originalPicHeight = 0;
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            String[] picSizes = jsonObj.getString("original_img").split("x");
            int picWidth = Integer.valueOf(picSizes[0]);
            int picHeight = Integer.valueOf(picSizes[1]);
            originalPicHeight = mScreenWidth * picHeight / picWidth;
        } catch (Exception e) {
            originalPicHeight = mScreenWidth;
        }

        return originalPicHeight;
    }

    /**
     * Fallback picture source, used by getGoodsPictures when the info response has no pictures.
     * Images parsed from the goods info page are appended after the entries already in
     * pictureArrayList, and the pager and indicator are refreshed on page 0. A failed request
     * leaves the pager as it is.
     */
    public void getPictureArrayListFromHtml() throws JSONException {
        SammyApi.getInstance().getGoodsInfo(mContext, goods_id,
                new PageCallback() {

                    @Override
                    public void loadUrl(String result) {
                        pictureArrayListFromInfo = SammydressUtils.getInstance()
                                .parseHtmlImages(result);
                        if (pictureArrayListFromInfo != null
                                && pictureArrayListFromInfo.size() > 0) {
                            pictureArrayList.addAll(pictureArrayListFromInfo);
                        }
                        pagerAdapter.setPictures(pictureArrayList);
                        pagerAdapter.notifyDataSetChanged();
                        mPointViewGroupLayout.notifyDataSetChanged();
                        picImageViewPager.setCurrentItem(0);
                        showGoodsOutOfStock();
                    }

                    @Override
                    public void loadPage(int statusCode, String errorBundle) {

                    }
                });
    }

    /**
     * Asks get_goods_info_to_app for user_id and goods_id. user_id is "" when no user is saved.
     */
    public void getPictureInfoFromHtml(Context mContext, String goods_id)
            throws Exception {
        // The response drives the whole lower section, and both outcomes end in updateGoodsInfo,
        // which hides the loading view. On failure the chart strings are cleared and the cart
        // button is hidden. On success the button is shown, even if parsing threw part way
        // through.
        String user_id = PrefsManager.getInstance().getString(
                mContext, "prefs_user_id", "");
        SammyApi.getInstance().getGoodsInfoForUser(mContext, user_id, goods_id,
                new PageCallback() {

                    @Override
                    public void loadPage(int statusCode, String response) {
                        phoneSizeTableString = null;
                        phoneAttrTableString = null;
                        phoneResultString = null;
                        dismissProgressDialog(MSG_GET_MULTIPLE_GOODS_SUCCEED);
                        updateGoodsInfo();
                        addToCartButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void loadUrl(String response) {
                        try {
                            Logger.d(TAG, "获取商品信息， response:"
                                    + response);
                            // The parse order matters. getGoodsTableSize sets
                            // phoneAttrTableString, which getGoodsInfo reads. getGoodsSameList
                            // compares variant ids with goods_id, and getGoodsPictures needs the
                            // adapter from initPictureArrayList. An exception skips the remaining
                            // steps, but the finally block still runs.
                            JSONObject picInfoObject = new JSONObject(response);
                            if (picInfoObject != null) {
                                getGoodsTableSize(picInfoObject);
                                getGoodsInfo(picInfoObject);
                                getGoodsSameList(picInfoObject);
                                getGoodsPictures(picInfoObject);
                                getGoodsCollect(picInfoObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            updateGoodsInfo();
                            addToCartButton.setVisibility(View.VISIBLE);
                            dismissProgressDialog(MSG_GET_MULTIPLE_GOODS_SUCCEED);
                        }
                    }
                });
    }

    /**
     * Creates a new, empty adapter and attaches the indicator to the pager; pictures arrive later
     * through setPictures. It is called once per entry path, while variant changes reuse the
     * adapter and call clearPictures.
     */
    private void initPictureArrayList() {
        pagerAdapter = new GoodsDetailPagerAdapter(mContext,
                LayoutInflater.from(mContext));
        picImageViewPager.setAdapter(pagerAdapter);
        mPointViewGroupLayout.setViewPager(picImageViewPager);
    }

    /**
     * Fetch path for an intent that carries only GOODS_ID. It fails at once, hiding the loading
     * view, when the flag is false, the id is null or empty, or there is no network. Otherwise it
     * clears the picture lists and requests the goods for the saved user id, or "" when none is
     * saved.
     */
    private void get_multiple_goods_info() {
        Bundle mBundle = getIntent().getExtras();
        goods_id = mBundle.getString("GOODS_ID");
        if (!need_get_multiple_goods_info || goods_id == null
                || "".equals(goods_id) || !NetworkChecker.checkNetwork(mContext)) {
            sendMessage(MSG_GET_MULTIPLE_GOODS_FAILED);
            return;
        }
        pictureArrayListFromInfo.clear();
        pictureArrayListFromHome.clear();
        pictureArrayList.clear();
        try {
            SammyApi.getInstance().getMultipleGoodsInfo(mContext, PrefsManager.getInstance()
                    .getString(mContext, "prefs_user_id", ""),
                    goods_id, new PageCallback() {

                        @Override
                        public void loadUrl(
                                String responseString) {
                            try {
                                JSONArray goods_id_jsonarray = new JSONArray(
                                        responseString);

                                // Only the first element is used. An empty array makes it null, so
                                // the has call below throws and the catch hides the loading view
                                // and the cart button.
                                JSONObject special_goods_jsonobject = goods_id_jsonarray
                                        .optJSONObject(0);// Get one goods

                                // Each field is copied only when its key is present, so a missing
                                // key leaves the field null. Values are turned into strings with
                                // String.valueOf, so JSON numbers also arrive as text.
                                if (special_goods_jsonobject.has("goods_sn")) {
                                    goods_sn = String
                                            .valueOf(special_goods_jsonobject
                                                    .get("goods_sn"));
                                }

                                if (special_goods_jsonobject
                                        .has("goods_number")) {
                                    goods_number = String
                                            .valueOf(special_goods_jsonobject
                                                    .get("goods_number"));
                                }

                                if (special_goods_jsonobject.has("goods_name")) {
                                    goods_name = String
                                            .valueOf(special_goods_jsonobject
                                                    .get("goods_name"));
                                }

                                if (special_goods_jsonobject
                                        .has("original_img")) {
                                    original_img = String
                                            .valueOf(special_goods_jsonobject
                                                    .get("original_img"));
                                }

                                if (special_goods_jsonobject.has("goods_img")) {
                                    goods_img = String
                                            .valueOf(special_goods_jsonobject
                                                    .get("goods_img"));
                                }

                                if (special_goods_jsonobject.has("cat_name")) {
                                    cat_name = String
                                            .valueOf(special_goods_jsonobject
                                                    .get("cat_name"));
                                }

                                if (special_goods_jsonobject.has("cat_id")) {
                                    cat_id = String
                                            .valueOf(special_goods_jsonobject
                                                    .get("cat_id"));
                                }

                                if (special_goods_jsonobject.has("saveperce")) {
                                    saveperce = String.valueOf(special_goods_jsonobject
                                            .get("saveperce"));
                                }

                                if (special_goods_jsonobject.has("shop_price")) {
                                    shop_price = String
                                            .valueOf(special_goods_jsonobject
                                                    .get("shop_price"));
                                }

                                if (special_goods_jsonobject.has("market_price")) {
                                    market_price = String
                                            .valueOf(special_goods_jsonobject
                                                    .get("market_price"));
                                }

                                // image_size must be a JSON object; any other type throws here and
                                // ends the whole parse.
                                if (special_goods_jsonobject.has("image_size")) {
                                    image_size_jsonobject_str = String
                                            .valueOf(special_goods_jsonobject
                                                    .getJSONObject("image_size"));
                                }

                                if (special_goods_jsonobject.has("goods_id")) {
                                    goods_id = String
                                            .valueOf(special_goods_jsonobject
                                                    .get("goods_id"));
                                }

                                if (special_goods_jsonobject.has("saveprice")) {
                                    saveprice = String
                                            .valueOf(special_goods_jsonobject
                                                    .get("saveprice"));
                                }

                                // From here the steps match the GOODS_BEAN path in init, except
                                // that exceptions from the analytics calls also reach the catch
                                // below.
                                mFirstGoodsPicture = new GoodsPicture(null,
                                        goods_img, original_img, null, null);
                                pictureArrayList.add(0, mFirstGoodsPicture);
                                initPictureArrayList();
                                getPictureInfoFromHtml(mContext, goods_id);
                                updateGoodsUI();
                                String action_name = "product";
                                String item_category = cat_name
                                        + " > " + goods_name;
                                String value = shop_price + "";
                                String[] extraValue = null;
                                String item_id = goods_id;
                                SammydressUtils
                                        .getInstance()
                                        .sendRemarketing(mContext, action_name,
                                                item_category, value,
                                                extraValue,
                                                item_id);
                                AppEventsLogger logger = AppEventsLogger
                                        .newLogger(mContext);
                                Bundle parameters = new Bundle();
                                parameters.putString("fb_currency", "USD");
                                parameters
                                        .putString("fb_content_type", cat_name);
                                parameters.putString("fb_description",
                                        goods_name);
                                parameters.putString("fb_content_id", goods_sn);
                                Logger.d("FB-Event", "parameters-->"
                                        + parameters.toString());
                                logger.logEvent(
                                        "product",
                                        Double.valueOf(shop_price), parameters);
                            } catch (Exception e) {
                                e.printStackTrace();
                                dismissProgressDialog(MSG_GET_MULTIPLE_GOODS_FAILED);
                                addToCartButton.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void loadPage(int statusCode,
                                String errorBundle) {
                            dismissProgressDialog(MSG_GET_MULTIPLE_GOODS_FAILED);
                            addToCartButton.setVisibility(View.GONE);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up and wires all the views. It sets fragmentRunning first, so showProgressDialog can
     * show the loading view from here until onDestroy. The detail tab starts checked, with the
     * list shown and the web view hidden.
     */
    private void setupControlers(View view) {
        fragmentRunning = true;
        mShowButtom = (ImageView) view.findViewById(R.id.show_buttom);
        mShowButtom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, CartActivity.class));
            }
        });
        mDeliveryImageView = (ImageView) view.findViewById(R.id.delivery_icon);
        deliveryTextView = (TextView) view.findViewById(R.id.delivery_level);
        mScrollView = (ScrollView) view.findViewById(R.id.goodsScrollView);
        goodsNameTextView = (TextView) view
                .findViewById(R.id.goods_name_textview);
        shopPriceTextView = (TextView) view
                .findViewById(R.id.shop_price_textview);
        markPriceTextView = (TextView) view
                .findViewById(R.id.market_price_textview);
        picImageViewPager = (ViewPager) view
                .findViewById(R.id.goods_detail_img_imageview);
        mPointViewGroupLayout = (CirclePageIndicator) view
                .findViewById(R.id.point_viewgoup);
        mColorSpinner = (GridView) view.findViewById(R.id.color_spinner);
        mSizeSpinner = (GridView) view.findViewById(R.id.size_spinner);
        mFavoriteImageView = (ImageView) view
                .findViewById(R.id.favorite_imageView);
        mFavoriteImageView.setOnClickListener(this);

        mReviewImageView = (ImageView) view
                .findViewById(R.id.goods_review_imageview);
        mReviewImageView.setOnClickListener(this);
        mReviewImageView.setVisibility(View.GONE);
        mShareImageView = (ImageView) view
                .findViewById(R.id.goods_share_imageview);
        mShareImageView.setOnClickListener(this);
        addToCartButton = (Button) view.findViewById(R.id.add_to_cart_button);
        addToCartButton.setOnClickListener(this);
        add_to_cart_notice_animation = AnimationUtils.loadAnimation(mContext,
                R.anim.add_to_cart_notice_animation);
        add_to_cart_notice_textview = (TextView) view
                .findViewById(R.id.add_to_cart_notice_textview);
        mOutOfStock = (ImageView) view.findViewById(R.id.goods_out_of_stock);
        mGoodsInfoWebView = (WebView) view.findViewById(R.id.goods_info_webview);
        mGoodsInfoListView = (ListView) view
                .findViewById(R.id.goods_info_listview);
        mGoodsInfoWebView.setFocusable(false);
        mGoodsInfoWebView.setClickable(false);
        mGoodsInfoListView.setEnabled(false);
        mGoodsInfoListView.setClickable(false);
        mDetailRadioButton = (RadioButton) view
                .findViewById(R.id.goods_info_detail_tv);
        mSizeRadioButton = (RadioButton) view
                .findViewById(R.id.goods_info_size_tv);
        mTextNoneLayout = (TextView) view.findViewById(R.id.goods_detail_none_tv);
        mGoodsDetailLoading = (LinearLayout) view
                .findViewById(R.id.goods_detail_progress);
        mDetailRadioButton.setChecked(true);
        mGoodsInfoWebView.setVisibility(View.INVISIBLE);
        mGoodsInfoListView.setVisibility(View.VISIBLE);
        // Each move event scrolls the list by one pixel. Returning false leaves the event to the
        // list's own handling.
        mGoodsInfoListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    mGoodsInfoListView.scrollBy(0, 1);
                }
                return false;
            }
        });

        mFavoriteImageView.setOnClickListener(this);

        // The tab handlers act only once the loading view is GONE. Before that, updateGoodsInfo
        // reads the checked tab when the data arrives.
        mDetailRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGoodsDetailLoading.getVisibility() == View.GONE) {
                    mGoodsInfoWebView.setVisibility(View.INVISIBLE);
                    if (!isGoodsInfoNull) {
                        mGoodsInfoListView.setVisibility(View.VISIBLE);
                        mTextNoneLayout.setVisibility(View.INVISIBLE);
                    } else {
                        mGoodsInfoListView.setVisibility(View.INVISIBLE);
                        mTextNoneLayout.setText(R.string.good_detail_detail_none);
                        mTextNoneLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Size tab: hides the list and shows the chart web view, or the size "none" text when
        // isSizeNull is set.
        mSizeRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGoodsDetailLoading.getVisibility() == View.GONE) {
                    mGoodsInfoListView.setVisibility(View.INVISIBLE);
                    if (!isSizeNull) {
                        mGoodsInfoWebView.setVisibility(View.VISIBLE);
                        mTextNoneLayout.setVisibility(View.INVISIBLE);
                    } else {
                        mGoodsInfoWebView.setVisibility(View.INVISIBLE);
                        mTextNoneLayout.setText(R.string.good_detail_size_none);
                        mTextNoneLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mCartCountTextView = (TextView) view
                .findViewById(R.id.unread_cart_count_textview);

    }

    /**
     * Asks for page 1 of the reviews and shows the review icon only when review_count is above 0.
     * A failed request or a missing key leaves the icon as it was, and setupControlers hides it at
     * first.
     */
    private void get_review_count() throws Exception {
        Logger.d(TAG, "get_review_count");
        SammyApi.getInstance().getGoodsReviews(mContext,
                PrefsManager.getInstance().getString(mContext,
                        "prefs_user_id", ""), goods_id, 1,
                new PageCallback() {
                    @Override
                    public void loadPage(int statusCode, String responseString) {
                    }

                    @Override
                    public void loadUrl(String responseString) {
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    responseString);
                            int total_page = jsonObject.getInt("review_count");
                            Logger.d(TAG, "get_review_count,total_page:"
                                    + total_page);
                            if (total_page <= 0) {
                                mReviewImageView.setVisibility(View.GONE);
                            } else {
                                mReviewImageView.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Counts the cart rows that belong to the saved user or to user_id "0", on a worker thread
     * because it queries the content resolver. The count is stored in the application object
     * first. A post to mHandler then runs on the main thread to broadcast it and set the badge. A
     * guest's id defaults to "0", so both conditions then match the same rows, and each row is
     * still counted once.
     */
    private void getCartCount() {
        Thread newThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor mCursor = null;
                try {
                    String user_id = PrefsManager.getInstance()
                            .getString(mContext, "prefs_user_id", "0");
                    mCursor = mContext.getContentResolver().query(
                            CartUri.CONTENT_URI,
                            null,
                            "user_id=? or user_id=?",
                            new String[] { user_id, "0" }, null);
                    if (mCursor != null) {
                        // Example: two guest rows plus one row of the logged-in user give a count
                        // of 3; a count of 0 hides the badge.
                        final int cartCount = mCursor.getCount();
                        Logger.d(TAG, "本地购物车现有" + cartCount
                                + "个商品.");
                        ((SammydressApplication) getApplication()).setNetworkEnvironment(cartCount);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppBroadcastSender.getInstance().sendShowCartCounts(mContext);
                                if (cartCount <= 0) {
                                    mCartCountTextView
                                            .setVisibility(View.GONE);
                                } else {
                                    mCartCountTextView
                                            .setVisibility(View.VISIBLE);
                                    mCartCountTextView.setText(String
                                            .valueOf(cartCount));
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (mCursor != null) {
                        mCursor.close();
                    }
                }
            }
        });
        newThread.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d(TAG, "onStart");
        // Cart count and review availability are refreshed each time the screen starts.
        getCartCount();
        try {
            get_review_count();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the receiver registered in onCreate and clears the flag, so late messages no
     * longer show the loading view.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        fragmentRunning = false;
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {

        // The favorite, review and share icons and the cart button share this listener; the cart
        // icon at the top has its own.
        switch (v.getId()) {
        case R.id.favorite_imageView:
            add_or_delete_my_favorite();
            break;
        case R.id.add_to_cart_button:
            addLocalCart();
            break;
        case R.id.goods_share_imageview:
            // The product page link is goods_id after a fixed prefix; it is shared and copied.
            String goodsDetailString = "http://m.shop.example/product" + goods_id + ".html";
            ((AppShareDialog.Builder) AppShareDialog.builder(mContext, getSupportFragmentManager())
                    .setTitle((CharSequence) getString(R.string.dialog_title_share_to)))
                    .setTitle3(goods_name).setContent(goods_name).setUrl(goodsDetailString)
                    .setImage(original_img).setCopyContent(goodsDetailString).show();
            break;
        // Review details open only with a network connection; otherwise the tap does nothing.
        case R.id.goods_review_imageview:
            if (NetworkChecker.checkNetwork(mContext)) {
                Intent reviewIntent = new Intent(mContext, GoodsReviewsDetailActivity.class);
                reviewIntent.putExtra("goods_id", goods_id);
                startActivity(reviewIntent);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Toggles the favorite on the server. Without a network it does nothing, and a guest is sent
     * to login with no follow-up when login returns. The icon tag holds the current state: "yes"
     * sends collect "1" and "no" sends "0". An unset tag becomes the string "null" and sends null.
     */
    private void add_or_delete_my_favorite() {
        if (!NetworkChecker.checkNetwork(mContext))
            return;
        if (!PrefsManager.getInstance().isLoggedIn(mContext)) {
            Intent loginIntent = new Intent(mContext, LoginActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);
        } else {
            String collect = null;
            String faviouteTag = String.valueOf(mFavoriteImageView.getTag());
            if ("yes".equals(faviouteTag)) {
                collect = "1";
            } else if ("no".equals(faviouteTag)) {
                collect = "0";
            }
            try {
                UserBusinessUtil.getInstance().toggleFavorite(mContext,
                        PrefsManager.getInstance().getString(mContext, "prefs_user_id", ""),
                        goods_id, collect, new PageCallback() {

                            @Override
                            public void loadUrl(
                                    String result) {
                                // The tag is read again, so the icon flips from its state at
                                // response time. "no" becomes the hover icon with tag "yes", and
                                // "yes" becomes the plain icon with tag "no". With no tag, nothing
                                // changes.
                                String collect = null;
                                String faviouteTag = String
                                        .valueOf(mFavoriteImageView.getTag());
                                if ("yes".equals(faviouteTag)) {
                                    collect = "1";
                                } else if ("no".equals(faviouteTag)) {
                                    collect = "0";
                                }
                                if ("0".equals(collect)) {
                                    mFavoriteImageView
                                            .setImageResource(R.drawable.goods_like_hover);
                                    mFavoriteImageView
                                            .setTag("yes");
                                } else if ("1".equals(collect)) {
                                    mFavoriteImageView
                                            .setImageResource(R.drawable.goods_like);
                                    mFavoriteImageView
                                            .setTag("no");
                                }
                                AppBroadcastSender.getInstance().sendGetMyFavorites(mContext);
                            }

                            // A failed toggle leaves the icon and tag unchanged and only shows a
                            // toast.
                            @Override
                            public void loadPage(int statusCode,
                                    String errorBundle) {
                                showToast("Failed", Toast.LENGTH_SHORT);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                // This hides the loading view only when starting the request threw.
                dismissProgressDialog(MSG_FAVORITE_FAILED);
            }
        }
    }

    /**
     * Adds the current goods to the local cart table. Validation and disabling the button happen
     * on the main thread, and the database work runs on a new thread, with mHandler carrying the
     * loading and result messages back. An existing row has its qty, time and price updated. A new
     * row is inserted with qty selectedQty and remarketing flag "0".
     */
    private void addLocalCart() {
        Logger.d(TAG, "读取本地数据库,如无此购物车商品时,插入一条新数据,如有则更新购物车数据,如它的数量和添加时间.");
        // Where the goods comes in colours or sizes, one of each must have been chosen.
        if ((mColorSpinner.getVisibility() == View.VISIBLE && selectedColorName == null)
                || (mSizeSpinner.getVisibility() == View.VISIBLE && selectedSizeName == null)) {
            showToast(R.string.goods_detail_choose_color_size);
            return;
        }
        // Stops a second tap from starting another worker. dismissProgressDialog makes the button
        // clickable again on success or failure.
        addToCartButton.setClickable(false);
        Thread newThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loading message is posted first, and the thread then waits 200 ms before it
                // queries.
                sendMessage(MSG_ADD_TO_CART);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                Cursor mCursor = null;
                // Login state is read on the worker, once per add, and picks one of the two
                // branches below.
                boolean isLogin = PrefsManager.getInstance().isLoggedIn(
                        mContext);
                Logger
                        .d(TAG, isLogin ? "当前为已登录用户,开始执行增加此商品至购物车或修改此商品数量操作"
                                : "当前为未登录用户,本地数据库开始执行增加此商品至购物车或修改此商品数量操作");
                try {
                    int qty;
                    // Guest path: the existing row is looked up among the "0" rows by goods_id,
                    // the new row is written with user_id "0", and updates target the "0" rows.
                    if (!isLogin) {
                        String[] projection = { "qty" };
                        mCursor = mContext
                                .getContentResolver()
                                .query(CartUri.CONTENT_URI,
                                        projection,
                                        "user_id=? and goods_id=?",
                                        new String[] { "0", goods_id },
                                        null);
                        if (mCursor != null) {
                            // count decides between insert and update. moveToFirst places the
                            // cursor on the row whose qty is read below.
                            int count = mCursor.getCount();
                            mCursor.moveToFirst();
                            if (count <= 0) {// 插入新数据
                                Logger.d(TAG,
                                        "本地数据库无此购物车商品信息,插入此商品信息至数据库");
                                String db_param_goods_id = goods_id;
                                String db_param_goods_img = goods_img;
                                String db_param_goods_name = goods_name;
                                String db_param_color = selectedColorName;
                                String db_param_size = selectedSizeName;
                                String db_param_buy_qty = selectedQty;
                                String db_param_shop_price = shop_price;
                                // The stored timestamp is the current time divided by 1000.
                                String db_param_last_modified = String
                                        .valueOf(TimeUtils
                                                .getCurrentTime() / 1000);
                                String db_param_rec_id = null;
                                // addToCart writes the saved user id, "0" for a guest; getCartCount
                                // counts these rows together with the logged-in user's rows.
                                String db_if_sent_remarketing = "0";
                                String db_param_cat_id = cat_id;
                                CartOrderApi.getInstance().addToCart(
                                        mContext, db_param_goods_id,
                                        db_param_goods_img, db_param_goods_name,
                                        db_param_color, db_param_size,
                                        db_param_buy_qty, db_param_shop_price,
                                        db_param_last_modified,
                                        db_param_rec_id, "0", db_param_cat_id,
                                        db_if_sent_remarketing, null);

                            } else {// 有则编辑其数量和时间字段
                                Logger.d(TAG,
                                        "本地数据库有此购物车商品信息,编辑数量和时间字段");
                                ContentValues values = new ContentValues();
                                String existQTY = mCursor.getString(mCursor
                                        .getColumnIndex("qty"));
                                Logger.d(TAG, "当前数量:" + existQTY);
                                // Only a stored qty under 100 is increased. Example: an existing
                                // "3" plus selectedQty "1" stores 4, and "99" becomes 100. At
                                // "100" no update is made, and the success message is still sent
                                // below.
                                if (Integer.valueOf(existQTY).intValue() < 100) {
                                    qty = Integer.valueOf(existQTY).intValue()
                                            + Integer.valueOf(selectedQty)
                                                    .intValue();
                                    Logger.d(TAG, "购物车已有此商品,更新其此商品的数量从旧数量\""
                                            + existQTY + "\"至新数量\"" + qty
                                            + "\"");

                                    values.put("qty", qty);
                                    String modify_time = String
                                            .valueOf(TimeUtils
                                                    .getCurrentTime() / 1000);
                                    values.put("last_modified_time", modify_time);
                                    values.put("shop_price", shop_price);
                                    mContext.getContentResolver().update(
                                            CartUri.CONTENT_URI,
                                            values,
                                            "user_id=? and goods_id=?",
                                            new String[] { "0",
                                                    goods_id });
                                }
                            }
                            // Success is posted whenever the cursor was non-null, whether a row
                            // was inserted, updated or left as it was.
                            sendMessage(MSG_ADD_TO_CART_SUCCEED);
                        }
                    } else {
                        // Logged-in path: the lookup and the update use the saved user id, or ""
                        // when none is saved, instead of "0". The insert call is the same as on
                        // the guest path.
                        String[] projection = { "qty" };
                        mCursor = mContext
                                .getContentResolver()
                                .query(CartUri.CONTENT_URI,
                                        projection,
                                        "user_id=? and goods_id=?",
                                        new String[] {
                                                PrefsManager
                                                        .getInstance()
                                                        .getString(
                                                                mContext,
                                                                "prefs_user_id",
                                                                ""),
                                                goods_id }, null);
                        if (mCursor != null) {
                            int count = mCursor.getCount();
                            mCursor.moveToFirst();
                            if (count <= 0) {// 插入新数据
                                Logger.d(TAG,
                                        "本地数据库无此购物车商品信息,插入此商品信息至数据库");
                                String db_param_goods_id = goods_id;
                                String db_param_goods_img = goods_img;
                                String db_param_goods_name = goods_name;
                                String db_param_color = selectedColorName;
                                String db_param_size = selectedSizeName;
                                String db_param_buy_qty = selectedQty;
                                String db_param_shop_price = shop_price;
                                String db_param_last_modified = String
                                        .valueOf(TimeUtils
                                                .getCurrentTime() / 1000);
                                String db_param_rec_id = null;
                                String db_if_sent_remarketing = "0";
                                String db_param_cat_id = cat_id;
                                CartOrderApi.getInstance().addToCart(
                                        mContext, db_param_goods_id,
                                        db_param_goods_img, db_param_goods_name,
                                        db_param_color, db_param_size,
                                        db_param_buy_qty, db_param_shop_price,
                                        db_param_last_modified,
                                        db_param_rec_id, "0", db_param_cat_id,
                                        db_if_sent_remarketing, null);

                            } else {// 有则编辑其数量和时间字段
                                Logger.d(TAG,
                                        "本地数据库有此购物车商品信息,编辑数量和时间字段");
                                ContentValues values = new ContentValues();
                                String existQTY = mCursor.getString(mCursor
                                        .getColumnIndex("qty"));
                                Logger.d(TAG, "当前数量:" + existQTY);
                                if (Integer.valueOf(existQTY).intValue() < 100) {
                                    qty = Integer.valueOf(existQTY).intValue()
                                            + Integer.valueOf(selectedQty)
                                                    .intValue();
                                    Logger.d(TAG, "购物车已有此商品,更新其此商品的数量从旧数量\""
                                            + existQTY + "\"至新数量\"" + qty
                                            + "\"");
                                    values.put("qty", qty);
                                    String modify_time = String
                                            .valueOf(TimeUtils
                                                    .getCurrentTime() / 1000);
                                    values.put("last_modified_time", modify_time);
                                    values.put("shop_price", shop_price);
                                    mContext.getContentResolver().update(
                                            CartUri.CONTENT_URI,
                                            values,
                                            "user_id=? and goods_id=?",
                                            new String[] {
                                                    PrefsManager
                                                            .getInstance()
                                                            .getString(
                                                                    mContext,
                                                                    "prefs_user_id",
                                                                    ""),
                                                    goods_id });
                                }
                            }
                            sendMessage(MSG_ADD_TO_CART_SUCCEED);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a qty that does not parse, reports failure, which
                    // makes the button clickable again.
                    e.printStackTrace();
                    sendMessage(MSG_ADD_TO_CART_FAILED);
                } finally {
                    if (mCursor != null) {
                        mCursor.close();
                    }
                    // The cart screen reloads its rows the next time it is shown, and the badges
                    // get the new count.
                    ((SammydressApplication) getApplication()).setNotificationsEnabled(true);
                    // getCartCount starts a further thread, so the badge is refreshed after the
                    // write whatever the outcome.
                    getCartCount();
                }
            }
        });
        newThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CODE_ADD_TO_FAVORITE:
            break;
        default:
            break;
        }
    }

    /**
     * Reads the attribute and size table strings and the delivery level, then builds the JSON
     * passed to the chart asset page. Only chart strings longer than 15 characters are used; with
     * both present the result is {"newChart":...,"sizeConvert":...}. Example: with both absent the
     * result is "[]", length 2, which is under 35. isNewSizeTable is then false and the HTML table
     * is used.
     */
    private void getGoodsTableSize(JSONObject goodsObject)
            throws JSONException {
        if (goodsObject.has("phone_attr_table")) {
            phoneAttrTableString = goodsObject.getString("phone_attr_table");
        }
        if (goodsObject.has("phone_size_table")) {
            phoneSizeTableString = goodsObject.getString("phone_size_table");
        }
        // getInt throws when delivery_level is not a number, which stops the caller's parse before
        // its other steps.
        if (goodsObject.has("delivery_level")) {
            deliveryLevelString = goodsObject.getInt("delivery_level");
        }

        String relateSizeChart = "[]", sizeSize = "[]";

        if (goodsObject.has("relate_size_chart"))
            relateSizeChart = goodsObject.getString("relate_size_chart");

        if (goodsObject.has("size_chart"))
            sizeSize = goodsObject.getString("size_chart");

        if (sizeSize.length() > 15 && relateSizeChart.length() > 15)
            phoneResultString = "{\"newChart\":" + sizeSize
                    + ",\"sizeConvert\":" + relateSizeChart + "}";
        else if (sizeSize.length() > 15)
            phoneResultString = "{\"newChart\":" + sizeSize + "}";
        else if (relateSizeChart.length() > 15)
            phoneResultString = "{\"sizeConvert\":" + relateSizeChart + "}";
        else
            phoneResultString = "[]";

        if (phoneResultString.length() < 35)
            isNewSizeTable = false;
        else
            isNewSizeTable = true;
    }

    /**
     * Each entry of phone_attr_table holds an "attr" string that is itself a JSON object; its keys
     * and values go into phoneAttrTableMap. A later key replaces an earlier one with the same
     * name, and the map keeps no order. An empty string and the literal text "null" both count as
     * no table.
     */
    public void getGoodsInfo(JSONObject goodsObject) throws JSONException {
        String attr = null;
        if (phoneAttrTableString != null
                && !phoneAttrTableString.equals("")
                && !phoneAttrTableString.equals("null")) {
            JSONArray picInfoArray = new JSONArray(phoneAttrTableString);
            for (int i = 0; i < picInfoArray.length(); i++) {
                // getString throws if an entry has no "attr". An entry that is not an object makes
                // optJSONObject return null, and this line fails.
                attr = picInfoArray.optJSONObject(i).getString("attr");
                if (attr == null || attr.equals("")) {
                    continue;
                }
                JSONObject object = new JSONObject(attr);
                Iterator<String> mIterator = object.keys();
                while (mIterator.hasNext()) {
                    String key = mIterator.next();
                    String valueString = object.getString(key);
                    phoneAttrTableMap.put(key, valueString);
                }
            }
        }
    }

    /**
     * Handles a tap on a colour. The tapped colour's key is passed to getMultipleGoodsInfo where a
     * goods id goes in the fetch path, and the goods it returns replaces the screen's goods
     * fields.
     */
    public class ColorItemSelectedListener implements
            ColorAdapter.OnColorClickListener {
        @Override
        public void onColorClick(final int position) {
            // The old goods state is cleared first, so nothing from the previous variant shows
            // while the request runs. The loading view goes on, the favorite resets to "no", and
            // the pictures, tables and attribute map are emptied.
            sendMessage(MSG_GET_MULTIPLE_GOODS);
            final String colorId = ((GoodsColor) colorAdapter
                    .getItem(position)).getColorId();
            final String colorName = ((GoodsColor) colorAdapter
                    .getItem(position)).getName();
            mGoodsDetailLoading.setVisibility(View.VISIBLE);
            mGoodsInfoListView.setVisibility(View.INVISIBLE);
            mGoodsInfoWebView.setVisibility(View.INVISIBLE);
            mTextNoneLayout.setVisibility(View.INVISIBLE);
            mFavoriteImageView.setImageResource(R.drawable.goods_like);
            mFavoriteImageView.setTag("no");
            pictureArrayList.clear();
            pictureArrayListFromHome.clear();
            pictureArrayListFromInfo.clear();
            pagerAdapter.clearPictures();
            pagerAdapter.notifyDataSetChanged();
            mPointViewGroupLayout.notifyDataSetChanged();
            phoneSizeTableString = null;
            phoneAttrTableString = null;
            phoneAttrTableMap.clear();
            if (detailAdapter != null) {
                detailAdapter.notifyDataSetChanged();
            }

            try {
                SammyApi.getInstance()
                        .getMultipleGoodsInfo(mContext, PrefsManager.getInstance()
                                .getString(mContext, "prefs_user_id", ""), colorId,
                                new PageCallback() {

                                    @Override
                                    public void loadUrl(
                                            String responseString) {
                                        try {
                                            // The selection is recorded only after the response
                                            // arrives, so a failed request keeps the previous
                                            // choice and check mark.
                                            selectedColorId = colorId;
                                            selectedColorName = colorName;
                                            mColorSpinner.setItemChecked(position, true);
                                            JSONArray goods_id_jsonarray = new JSONArray(
                                                    responseString);
                                            JSONObject goods_id_jsonobject = goods_id_jsonarray
                                                    .optJSONObject(0);
                                            // Unlike get_multiple_goods_info, missing keys become
                                            // "" here. An empty shop_price or market_price then
                                            // makes updateGoodsUI throw, and the catch hides the
                                            // loading view without a message.
                                            goods_sn = goods_id_jsonobject
                                                    .has("goods_sn") ? goods_id_jsonobject
                                                    .getString("goods_sn") : "";
                                            goods_number = goods_id_jsonobject
                                                    .has("goods_number") ? goods_id_jsonobject
                                                    .getString("goods_number")
                                                    : "";
                                            goods_name = goods_id_jsonobject
                                                    .has("goods_name") ? goods_id_jsonobject
                                                    .getString("goods_name")
                                                    : "";
                                            original_img = goods_id_jsonobject
                                                    .has("original_img") ? goods_id_jsonobject
                                                    .getString("original_img")
                                                    : "";
                                            goods_img = goods_id_jsonobject
                                                    .has("goods_img") ? goods_id_jsonobject
                                                    .getString("goods_img")
                                                    : "";
                                            cat_name = goods_id_jsonobject
                                                    .has("cat_name") ? goods_id_jsonobject
                                                    .getString("cat_name") : "";
                                            cat_id = goods_id_jsonobject
                                                    .has("cat_id") ? (goods_id_jsonobject
                                                    .getString("cat_id"))
                                                    : "";
                                            is_collect = goods_id_jsonobject
                                                    .has("is_collect") ? goods_id_jsonobject
                                                    .getString("is_collect")
                                                    : "";
                                            saveperce = goods_id_jsonobject
                                                    .has("saveperce") ? goods_id_jsonobject
                                                    .getString("saveperce")
                                                    : "";
                                            shop_price = goods_id_jsonobject
                                                    .has("shop_price") ? goods_id_jsonobject
                                                    .getString("shop_price")
                                                    : "";
                                            market_price = goods_id_jsonobject
                                                    .has("market_price") ? goods_id_jsonobject
                                                    .getString("market_price")
                                                    : "";
                                            markPriceTextView
                                                    .getPaint()
                                                    .setFlags(
                                                            Paint.STRIKE_THRU_TEXT_FLAG);
                                            image_size_jsonobject_str = goods_id_jsonobject
                                                    .has("image_size") ? goods_id_jsonobject
                                                    .getJSONObject("image_size")
                                                    .toString()
                                                    : "";
                                            goods_id = goods_id_jsonobject
                                                    .has("goods_id") ? goods_id_jsonobject
                                                    .getString("goods_id") : "";
                                            saveprice = goods_id_jsonobject
                                                    .has("saveprice") ? goods_id_jsonobject
                                                    .getString("saveprice")
                                                    : "";
                                            updateGoodsUI();
                                            // The new main image uses goods_id as its id and has
                                            // no screen-size image. The pager adapter is not
                                            // rebuilt; getPictureInfoFromHtml appends the other
                                            // pictures and hands the list to it.
                                            GoodsPicture mPicture = new GoodsPicture(
                                                    goods_id, null,
                                                    original_img, null, null);
                                            pictureArrayList.add(0, mPicture);
                                            getPictureInfoFromHtml(mContext,
                                                    goods_id);

                                            String action_name = "product";
                                            String item_category = cat_name
                                                    + ">" + goods_name;
                                            String value = shop_price + "";
                                            String[] extraValue = null;
                                            // Variant loads report an empty item id and use ">"
                                            // without spaces in the category.
                                            String item_id = "";
                                            SammydressUtils
                                                    .getInstance()
                                                    .sendRemarketing(
                                                            mContext,
                                                            action_name,
                                                            item_category,
                                                            value, extraValue,
                                                            item_id);
                                            AppEventsLogger logger = AppEventsLogger
                                                    .newLogger(mContext);
                                            Bundle parameters = new Bundle();
                                            parameters.putString("fb_currency",
                                                    "USD");
                                            parameters.putString(
                                                    "fb_content_type", cat_name);
                                            parameters.putString(
                                                    "fb_description", goods_name);
                                            parameters.putString(
                                                    "fb_content_id", goods_sn);
                                            Logger.d("FB-Event",
                                                    "parameters-->"
                                                            + parameters
                                                                    .toString());
                                            logger.logEvent(
                                                    "product",
                                                    Double.valueOf(shop_price),
                                                    parameters);
                                        } catch (Exception e) {
                                            dismissProgressDialog(MSG_GET_MULTIPLE_GOODS_FAILED);
                                        }
                                    }

                                    @Override
                                    public void loadPage(int statusCode,
                                            String errorBundle) {
                                        // A failed request hides the loading view and shows the
                                        // request timeout text.
                                        dismissProgressDialog(MSG_GET_MULTIPLE_GOODS_FAILED);
                                        showToast(mContext.getResources()
                                                .getString(
                                                        R.string.request_timeout_str),
                                                Toast.LENGTH_SHORT);
                                    }
                                });
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog(MSG_GET_MULTIPLE_GOODS_FAILED);
            }
        }
    }

    /**
     * 在商品发生改变后，获取说有同属性商品列表信息
     * 
     * @param goodsObject
     *            服务器返回的商品json
     * @throws JSONException
     */
    public void getGoodsSameList(JSONObject goodsObject)
            throws JSONException {
        // The adapters are rebuilt for the goods now shown. Each click listener starts a new
        // goods request when a colour or size is chosen.
        List<GoodsColor> tempGoodsColorList = new ArrayList<GoodsColor>();
        // Rebuilds the colour and size grids from same_goods_list. That value is an object with
        // optional "Color" and "Size" maps, each from a variant id to its display name. Only an
        // object value is handled; any other type, or a missing key, leaves both grids as they
        // were.
        List<GoodsSize> tempGoodsSizeList = new ArrayList<GoodsSize>();
        if (goodsObject.has("same_goods_list")) {
            Object tempObj = goodsObject.get("same_goods_list");
            if (tempObj instanceof JSONObject) {
                same_goods_list_jsonobject_str = goodsObject.getJSONObject(
                        "same_goods_list").toString();
                if ("[]".equals(same_goods_list_jsonobject_str)
                        || "".equals(same_goods_list_jsonobject_str)) {
                    mSizeSpinner.setVisibility(View.GONE);
                    mColorSpinner.setVisibility(View.GONE);
                    return;
                }
                // Both grids are shown again before their keys are checked; a missing map hides
                // its grid below.
                if (mColorSpinner.getVisibility() == View.GONE) {
                    mColorSpinner.setVisibility(View.VISIBLE);
                }
                if (mSizeSpinner.getVisibility() == View.GONE) {
                    mSizeSpinner.setVisibility(View.VISIBLE);
                }
                JSONObject same_goods_list_jsonobject = new JSONObject(
                        same_goods_list_jsonobject_str);
                if (same_goods_list_jsonobject.has("Color")) {
                    JSONObject color_jsonObject = same_goods_list_jsonobject
                            .getJSONObject("Color");
                    Iterator<String> color_iterator = color_jsonObject.keys();
                    int tmp = 0;
                    while (color_iterator.hasNext()) {
                        String colorId = color_iterator.next();
                        String colorName = color_jsonObject
                                .getString(colorId);
                        tempGoodsColorList
                                .add(new GoodsColor(colorId, colorName));
                        // The index of the entry whose id equals goods_id becomes the checked
                        // position. Example: for ids A, B, C with goods_id B, A raises tmp to 1, B
                        // sets colorPosition to 1, and C raises tmp to 2. With no match, the
                        // previous colorPosition is kept.
                        if (colorId.equals(goods_id))
                            colorPosition = tmp;
                        else
                            tmp++;
                    }
                    colorAdapter = new ColorAdapter(mContext,
                            tempGoodsColorList);
                    mColorSpinner.setAdapter(colorAdapter);
                    // A colour already chosen stays marked; it is the goods now shown.
                    if (selectedColorName != null) {
                        mColorSpinner.setItemChecked(colorPosition, true);
                    }
                    colorAdapter
                            .setOnColorClickListener(new ColorItemSelectedListener());
                } else {
                    mColorSpinner.setVisibility(View.GONE);
                }

                if (same_goods_list_jsonobject.has("Size")) {
                    JSONObject size_jsonObject = same_goods_list_jsonobject
                            .getJSONObject("Size");
                    Iterator<String> size_iterator = size_jsonObject.keys();
                    int tmpSizePosition = 0;
                    while (size_iterator.hasNext()) {
                        String sizeId = size_iterator.next();
                        String sizeName = size_jsonObject.getString(sizeId);
                        tempGoodsSizeList.add(new GoodsSize(sizeId, sizeName));
                        // Size positions are found the same way as colour positions.
                        if (goods_id.equals(sizeId))
                            sizePosition = tmpSizePosition;
                        else
                            tmpSizePosition++;
                    }
                    sizeAdapter = new GoodsSizeAdapter(mContext, tempGoodsSizeList);
                    mSizeSpinner.setAdapter(sizeAdapter);
                    if (selectedSizeName != null) {
                        mSizeSpinner.setItemChecked(sizePosition, true);
                    }
                    sizeAdapter
                            .setOnSizeClickListener(new SizeItemSelectedListener());
                } else {
                    mSizeSpinner.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Same flow as ColorItemSelectedListener, for a size tap. The error handling differs in two
     * ways: a parse failure posts the failed message and shows the timeout text, and a failed
     * request only posts the failed message.
     */
    public class SizeItemSelectedListener implements
            GoodsSizeAdapter.OnSizeClickListener {
        @Override
        public void onSizeClick(final int position) {
            sendMessage(MSG_GET_MULTIPLE_GOODS);
            final String sizeId = ((GoodsSize) sizeAdapter
                    .getItem(position)).getSizeId();
            final String sizeName = ((GoodsSize) sizeAdapter
                    .getItem(position)).getSizeName();
            mGoodsDetailLoading.setVisibility(View.VISIBLE);
            mGoodsInfoListView.setVisibility(View.INVISIBLE);
            mGoodsInfoWebView.setVisibility(View.INVISIBLE);
            mTextNoneLayout.setVisibility(View.INVISIBLE);
            mFavoriteImageView.setImageResource(R.drawable.goods_like);
            mFavoriteImageView.setTag("no");
            pictureArrayList.clear();
            pictureArrayListFromHome.clear();
            pictureArrayListFromInfo.clear();
            pagerAdapter.clearPictures();
            pagerAdapter.notifyDataSetChanged();
            mPointViewGroupLayout.notifyDataSetChanged();
            phoneSizeTableString = null;
            phoneAttrTableString = null;
            phoneAttrTableMap.clear();
            if (detailAdapter != null) {
                detailAdapter.notifyDataSetChanged();
            }
            try {
                SammyApi.getInstance().getMultipleGoodsInfo(
                        mContext, PrefsManager.getInstance().getString(mContext, "prefs_user_id", ""),
                        sizeId, new PageCallback() {

                            @Override
                            public void loadUrl(
                                    String responseString) {
                                try {
                                    selectedSizeId = sizeId;
                                    selectedSizeName = sizeName;
                                    mSizeSpinner.setItemChecked(position, true);
                                    JSONArray goods_id_jsonarray = new JSONArray(
                                            responseString);
                                    JSONObject goods_id_jsonobject = goods_id_jsonarray
                                            .optJSONObject(0);
                                    goods_sn = goods_id_jsonobject
                                            .has("goods_sn") ? goods_id_jsonobject
                                            .getString("goods_sn")
                                            : "";
                                    goods_number = goods_id_jsonobject
                                            .has("goods_number") ? goods_id_jsonobject
                                            .getString("goods_number") : "";
                                    goods_name = goods_id_jsonobject
                                            .has("goods_name") ? goods_id_jsonobject
                                            .getString("goods_name") : "";
                                    original_img = goods_id_jsonobject
                                            .has("original_img") ? goods_id_jsonobject
                                            .getString("original_img") : "";
                                    goods_img = goods_id_jsonobject
                                            .has("goods_img") ? goods_id_jsonobject
                                            .getString("goods_img") : "";
                                    cat_name = goods_id_jsonobject
                                            .has("cat_name") ? goods_id_jsonobject
                                            .getString("cat_name") : "";
                                    cat_id = goods_id_jsonobject.has("cat_id") ? (goods_id_jsonobject
                                            .getString("cat_id")) : "";
                                    is_collect = goods_id_jsonobject
                                            .has("is_collect") ? goods_id_jsonobject
                                            .getString("is_collect") : "";
                                    saveperce = goods_id_jsonobject
                                            .has("saveperce") ? goods_id_jsonobject
                                            .getString("saveperce") : "";
                                    shop_price = goods_id_jsonobject
                                            .has("shop_price") ? goods_id_jsonobject
                                            .getString("shop_price") : "";
                                    market_price = goods_id_jsonobject
                                            .has("market_price") ? goods_id_jsonobject
                                            .getString("market_price") : "";
                                    markPriceTextView
                                            .getPaint()
                                            .setFlags(
                                                    Paint.STRIKE_THRU_TEXT_FLAG);
                                    image_size_jsonobject_str = goods_id_jsonobject
                                            .has("image_size") ? goods_id_jsonobject
                                            .getJSONObject("image_size")
                                            .toString() : "";
                                    goods_id = goods_id_jsonobject
                                            .has("goods_id") ? goods_id_jsonobject
                                            .getString("goods_id") : "";
                                    saveprice = goods_id_jsonobject
                                            .has("saveprice") ? goods_id_jsonobject
                                            .getString("saveprice") : "";
                                    updateGoodsUI();
                                    GoodsPicture mPicture = new GoodsPicture(
                                            goods_id, null, original_img, null,
                                            null);
                                    pictureArrayList.add(0, mPicture);
                                    getPictureInfoFromHtml(mContext,
                                            goods_id);

                                    String action_name = "product";
                                    String item_category = cat_name
                                            + ">" + goods_name;
                                    String value = shop_price + "";
                                    String[] extraValue = null;
                                    String item_id = "";
                                    SammydressUtils.getInstance()
                                            .sendRemarketing(mContext,
                                                    action_name,
                                                    item_category, value,
                                                    extraValue, item_id);
                                    AppEventsLogger logger = AppEventsLogger
                                            .newLogger(mContext);
                                    Bundle parameters = new Bundle();
                                    parameters.putString("fb_currency", "USD");
                                    parameters.putString("fb_content_type",
                                            cat_name);
                                    parameters.putString("fb_description",
                                            goods_name);
                                    parameters.putString("fb_content_id",
                                            goods_sn);
                                    Logger.d("FB-Event",
                                            "parameters-->"
                                                    + parameters
                                                            .toString());
                                    logger.logEvent(
                                            "product",
                                            Double.valueOf(shop_price),
                                            parameters);
                                } catch (Exception e) {
                                    sendMessage(MSG_GET_MULTIPLE_GOODS_FAILED);
                                    showToast(mContext.getResources()
                                            .getString(
                                                    R.string.request_timeout_str),
                                            Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            public void loadPage(int statusCode,
                                    String errorBundle) {
                                sendMessage(MSG_GET_MULTIPLE_GOODS_FAILED);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                sendMessage(MSG_GET_MULTIPLE_GOODS_FAILED);
            }
        }
    }

    /**
     * Takes at most eight pictures from the pictures array. Each needs img_id, img_url, thumb_url,
     * img_original and img_desc, or getString throws. Example: 12 entries give 8, and 5 give 5.
     * They are added after the main image and the pager returns to page 0. With none, the goods
     * info page is parsed instead.
     */
    public void getGoodsPictures(JSONObject goodsObject)
            throws JSONException {
        if (goodsObject.has("pictures")) {
            Object tempObj = goodsObject.get("pictures");
            if (tempObj instanceof JSONArray) {
                JSONArray pictureJsonArray = goodsObject.getJSONArray("pictures");
                int length = 8;

                if (pictureJsonArray.length() <= 8) {
                    length = pictureJsonArray.length();
                }

                for (int i = 0; i < length; i++) {
                    JSONObject pictureObject = pictureJsonArray.optJSONObject(i);
                    String img_idString = pictureObject.getString("img_id");
                    String img_urlString = pictureObject.getString("img_url");
                    String thumb_urlString = pictureObject
                            .getString("thumb_url");
                    String img_originalString = pictureObject
                            .getString("img_original");
                    String img_descString = pictureObject.getString("img_desc");
                    GoodsPicture mGoodsPicture = new GoodsPicture(
                            img_idString, img_urlString, img_originalString,
                            thumb_urlString, img_descString);
                    Logger.d(TAG, mGoodsPicture.toString());
                    pictureArrayListFromHome.add(mGoodsPicture);
                }

            }
        }
        if (pictureArrayListFromHome.size() > 0) {
            pictureArrayList.addAll(pictureArrayListFromHome);
            pagerAdapter.setPictures(pictureArrayList);
            pagerAdapter.notifyDataSetChanged();
            mPointViewGroupLayout.notifyDataSetChanged();
            picImageViewPager.setCurrentItem(0);
            showGoodsOutOfStock();
        } else {
            // This makes its own network call, so the pager fills in later.
            getPictureArrayListFromHtml();
        }
    }

    /**
     * is_collect "1" shows the hover icon with tag "yes", and "0" shows the plain icon with tag
     * "no". Any other value leaves the icon and tag as they were, and a missing key keeps the
     * previous is_collect.
     */
    public void getGoodsCollect(JSONObject goodsObject) throws JSONException {
        if (goodsObject.has("is_collect")) {
            is_collect = goodsObject.getString("is_collect");
        }
        if ("0".equals(is_collect)) {
            mFavoriteImageView.setImageResource(R.drawable.goods_like);
            mFavoriteImageView.setTag("no");
        } else if ("1".equals(is_collect)) {
            mFavoriteImageView.setImageResource(R.drawable.goods_like_hover);
            mFavoriteImageView.setTag("yes");
        }
    }

    /**
     * Only "0" shows the out-of-stock mark. It is called each time the pager's pictures are set.
     */
    public void showGoodsOutOfStock() {
        if ("0".equals(goods_number)) {
            mOutOfStock.setVisibility(View.VISIBLE);
        } else {
            mOutOfStock.setVisibility(View.GONE);
        }
    }
}
