package com.valvato.app.sammydress.home;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.valvato.app.sammydress.MainActivity;
import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressRestClient;
import com.valvato.app.sammydress.account.LoginActivity;
import com.valvato.app.sammydress.account.TypicalSizeDetailActivity;
import com.valvato.app.sammydress.account.UserInformation;
import com.valvato.app.sammydress.cart.CartFragment;
import com.valvato.app.sammydress.db.Cart;
import com.valvato.app.sammydress.util.BroadcastUtils;
import com.valvato.app.sammydress.util.CartBusinessUtil;
import com.valvato.app.sammydress.util.CommonBusinessUtil;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.SammydressUtil;
import com.valvato.app.sammydress.util.TimeUtils;
import com.valvato.app.sammydress.util.UserBusinessUtil;
import com.valvato.app.sammydress.view.CustomToast;
import com.valvato.app.sammydress.view.MyScrollView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pinterest.pinit.PinItButton;
import com.pinterest.pinit.PinItListener;
import com.viewpagerindicator.CirclePageIndicator;

import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one goods item. It shows prices converted with the saved currency rate, an
 * image pager, color and size variant spinners, and attribute and size chart tabs. It also handles
 * favorites, sharing, and adding the item to the local cart database. It must be hosted by
 * MainActivity.
 */
public class GoodsDetailFragment extends Fragment implements View.OnClickListener,
        View.OnTouchListener, IShareGoodsDialogListener {
    public static final String TAG = "GoodsDetailFragment";
    private MainActivity main;
    private ColorAdapter colorAdapter;
    private TextView shopPriceTextView, markPriceTextView, goodsNameTextView,
            deliveryTextView;
    private List<GoodsPicture> pictureArrayListFromInfo;
    private List<GoodsPicture> pictureArrayListFromHome;
    private ArrayList<GoodsPicture> pictureArrayList;
    private ViewPager picImageViewPager;
    private CirclePageIndicator mPointViewGroupLayout;
    private Spinner mColorSpinner, mSizeSpinner;
    private GoodsDetailPagerAdapter pagerAdapter;
    private Button addToCartButton;
    private String image_size_jsonobject_str,
            same_goods_list_jsonobject_str, phoneResultString, goods_sn,
            cat_name, cat_id;
    private String goods_id, market_price;
    /**
     * selectedQty is always "1" here; it is the amount added to the cart on each tap.
     */
    private String shop_price, goods_number, goods_name, goods_img,
            original_img, is_collect, selectedQty = "1", selectedSizeId,
            selectedSizeName, selectedColorId, selectedColorName, saveperce,
            saveprice, phoneSizeTableString, phoneAttrTableString,
            currentDeliveryLevel;
    private ImageView mDeliveryImageView, mShowButtom, mReviewImageView,
            mFavoriteImageView, mShareImageView, mOutOfStock;
    private MyScrollView mScrollView;
    private WebView mGoodsInfoWebView;
    private ListView mGoodsInfoListView;
    private RadioButton mDetailRadioButton, mSizeRadioButton;
    private TextView mTextNoneLayout;
    private LinearLayout mGoodsDetailLoading;
    private SizeAdapter sizeAdapter;
    private Context mContext;
    /**
     * deliveryLevelString holds the numeric delivery level, 1–3, and defaults to 2. The two
     * positions hold the spinner indexes found for the current goods id.
     */
    private int position, deliveryLevelString = 2, colorPosition = 0,
            sizePosition = 0;

    public static final int MSG_GET_MULTIPLE_GOODS = 0;
    public static final int MSG_GET_MULTIPLE_GOODS_SUCCEED = 1;
    public static final int MSG_GET_MULTIPLE_GOODS_FAILED = 2;
    public static final int MSG_ADD_TO_CART = 3;
    public static final int MSG_ADD_TO_CART_SUCCEED = 4;
    public static final int MSG_ADD_TO_CART_FAILED = 5;
    public static final int MSG_FAVORITE_SUCCEED = 7;
    public static final int MSG_FAVORITE_FAILED = 8;
    public static final int REQUEST_CODE_ADD_TO_FAVORITE = 0;
    public static final int REQUEST_CODE_LOGIN = 1;
    private ProgressDialogFragment mProgressDialog;

    /**
     * fragmentRunning is true only between setupControlers and onDetach. It keeps a dialog from
     * being shown on a fragment manager the fragment has left. The what argument is not used.
     */
    private void showProgressDialog(int what) {
        if (fragmentRunning) {
            mProgressDialog = (ProgressDialogFragment) ProgressDialogFragment
                    .createBuilder(mContext, getFragmentManager())
                    .setMessage(R.string.loading).setCancelable(false).show();
        }
    }

    private void dismissProgressDialog(int what) {
        if (mProgressDialog != null) {
            // dismissAllowingStateLoss does not throw if the activity state has already been
            // saved, which can happen when a response arrives late.
            mProgressDialog.dismissAllowingStateLoss();
        }
        switch (what) {
        case MSG_ADD_TO_CART_SUCCEED:

            // The add-to-cart notice plays its animation and is hidden again after 1000 ms.
            add_to_cart_notice_textview.setVisibility(View.VISIBLE);
            add_to_cart_notice_textview
                    .startAnimation(add_to_cart_notice_animation);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    add_to_cart_notice_textview.setVisibility(View.GONE);
                }
            }, 1000);
            // The button was made unclickable when the add started; both the success and failure
            // outcomes must re-enable it.
            addToCartButton.setClickable(true);

            BroadcastUtils.getInstance().sendAddCartRemarketingBroadcast(
                    mContext);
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
     * This Handler binds to the looper of the thread that constructs the fragment. Worker threads,
     * such as the one in addLocalCart, route dialog changes through it instead of touching views
     * themselves.
     */
    private Handler mHandler = new Handler() {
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
     * Any message of the same kind that is still queued is removed first, so repeated requests
     * collapse into one show or dismiss. The new message was obtained but not yet queued, so the
     * remove step cannot drop it.
     */
    public void sendMessage(int what) {
        Message msg = mHandler.obtainMessage(what);
        mHandler.removeMessages(what);
        mHandler.sendMessage(msg);
    }

    private CustomToast mToast;
    private String new_currencyValue, new_ratevalue;
    private boolean need_get_multiple_goods_info = false;
    private boolean isSizeNull = false;
    private boolean isGoodsInfoNull = false;
    private boolean isNewSizeTable = false;
    private HashMap<String, String> phoneAttrTableMap;
    private String[] deliveryLevelArray;
    private GoodsInfoDetailAdapter detailAdapter;
    private Animation add_to_cart_notice_animation;
    private TextView add_to_cart_notice_textview;
    private GoodsPicture mFirstGoodsPicture;
    private String goodsDetailString;
    private int mScreenWidth = 0;
    private boolean fragmentRunning = false;
    private TextView mCartCountTextView;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            String action = intent.getAction();
            // Only the four actions registered in onCreate are delivered, so action is always set.
            if (action.equals("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY")) {
                String new_currencyValue = UserInformation.getInstance()
                        .getStringByPrefsKey(mContext,
                                "prefs_currencyvalue", "$");
                String new_ratevalue = UserInformation.getInstance()
                        .getStringByPrefsKey(mContext, "prefs_ratevalue", "1");
                int new_price;
                Double temp_shop_price, temp_market_price;
                // For the 円 symbol, prices are shown as whole units. DecimalFormat("0") rounds
                // half-even; for example, 9.99 × 110 = 1098.9 becomes 1099円, and 1098.5 becomes
                // 1098円. Other symbols get two decimals; for example, "$" with rate 1 and price
                // 12.5 gives "$12.50". A null or non-numeric price or rate throws here.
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

            } else if (action.equals("com.valvato.app.sammydress.action.ACTION_CART_COUNT_CHANGED")) {
                LogUtils.d(TAG, "执行购物车数量变更操作");
                // A missing count defaults to 0, which hides the badge.
                int unread = intent.getIntExtra("cart_count", 0);
                LogUtils.d(TAG, "执行购物车数量变更操作,unread:" + unread);
                if (mCartCountTextView != null) {
                    if (unread <= 0) {
                        mCartCountTextView.setVisibility(View.GONE);
                    } else {
                        mCartCountTextView.setVisibility(View.VISIBLE);
                        mCartCountTextView.setText(String.valueOf(unread));
                    }
                }
            } else if (action.equals("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR")) {
                dismissProgressDialog(-1);
            } else if (action.equals("com.valvato.app.sammydress.action.ACTION_ADD_CART_REMARKETING")) {
                LogUtils.d("Remarketing", ">>>>>>>>>>>>>ACTION_ADD_CART_REMARKETING<<<<<<<<<<<<<");
                Cursor mCursor = null;
                try {
                    String[] projections = { "cat_name", "price",
                            "goods_name", "goods_id", "cat_id" };
                    // Picks the current user's cart rows whose if_sent_remarketing_info is "0".
                    // The user id defaults to "" when none is saved.
                    mCursor = mContext.getContentResolver().query(
                            Cart.CONTENT_URI,
                            projections,
                            "user_id=? and if_sent_remarketing_info=?",
                            new String[] {
                                    UserInformation
                                            .getInstance()
                                            .getStringByPrefsKey(
                                                    mContext,
                                                    "prefs_user_id", ""),
                                    "0" }, null);
                    LogUtils.d("Remarketing", "need remarketing cart goods count-->"+mCursor.getCount());
                    String cat_name, price, goods_name, goods_id;
                    // On an empty cursor, moveToFirst fails and isAfterLast is already true, so
                    // the loop body never runs.
                    mCursor.moveToFirst();
                    while (!mCursor.isAfterLast()) {
                        cat_name = mCursor.getString(mCursor
                                .getColumnIndex("cat_name"));
                        price = mCursor.getString(mCursor
                                .getColumnIndex("price"));
                        goods_name = mCursor.getString(mCursor
                                .getColumnIndex("goods_name"));
                        goods_id = mCursor.getString(mCursor
                                .getColumnIndex("goods_id"));
                        mCursor.getString(mCursor
                                .getColumnIndex("cat_id"));

                        String action_name = "cart";

                        String item_category = "";

                        String value = price + "";

                        String[] extraValue = { goods_id };

                        String item_id = goods_id;
                        SammydressUtil
                                .getInstance()
                                .app_remarketing(mContext, action_name,
                                        item_category, value,
                                        extraValue,
                                        item_id);

                        // A failure while logging one row's event (for example, a price that is
                        // not a number) is caught here, so the remaining rows are still reported.
                        try {
                            AppEventsLogger logger = AppEventsLogger
                                    .newLogger(mContext);
                            Bundle parameters = new Bundle();
                            parameters
                                    .putString("fb_currency", "USD");
                            parameters
                                    .putString("fb_content_type",
                                            cat_name);
                            parameters.putString("fb_description",
                                    goods_name);
                            LogUtils.d("FB-Event", "parameters-->"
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
                    // The cursor is closed on every path, including when a row throws.
                    if (mCursor != null) {
                        mCursor.close();
                    }
                }
            }
        }
    };

    private void updateGoodsUI() {
        goodsNameTextView.setText(goods_name);
        int new_price;
        Double temp_shop_price, temp_market_price;
        // Same conversion as the currency receiver, using the symbol and rate read in onCreate. It
        // requires shop_price and market_price to parse as numbers.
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
        setAddToCartButtonEnabled();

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

    private void updateGoodsInfo() {
        // Hiding the loading indicator is what allows the Detail and Size tab clicks to take
        // effect.
        mGoodsDetailLoading.setVisibility(View.GONE);
        // delivery_level values 1–3 select array entries 0–2, and any other value selects entry 1.
        // The delivery_level resource array therefore needs at least 3 entries. The default, 2, is
        // used when the response has no delivery_level.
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
        if (isNewSizeTable) {
            // The size chart page comes from the app's assets. JavaScript must be enabled so that
            // applyContent can run when the page signals it is ready.
            mGoodsInfoWebView.loadUrl("file:///android_asset/sizeChart.html");
            mGoodsInfoWebView.getSettings().setJavaScriptEnabled(true);
            mGoodsInfoWebView.setVisibility(View.VISIBLE);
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
                        // The page calls back with this URL once its script is ready, and
                        // applyContent then receives the combined chart JSON. The escaping keeps a
                        // quote or line break in phoneResultString from ending the '...' literal
                        // early. Returning true keeps the WebView from navigating to the signal
                        // URL.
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
            String changeHtmlString;
            // A null or empty phone_size_table marks the size tab as empty, and the WebView is not
            // loaded in that case.
            if (phoneSizeTableString == null
                    || phoneSizeTableString.equals("")) {
                isSizeNull = true;
            } else {
                // Only the first <table>...</table> block is kept. The search for the end starts
                // at the table start, so an earlier closing tag is ignored.
                int start = phoneSizeTableString.indexOf("<table", 0);
                int end = phoneSizeTableString.indexOf("</table>", start);
                // With no complete table the content becomes "None". The touch listener below
                // checks for that marker and does not open the enlarged view.
                if (start == -1 || end == -1)
                    changeHtmlString = "None";
                else
                    changeHtmlString = phoneSizeTableString
                            .substring(start, end + 8);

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
                // replace() works in one non-overlapping pass, so it is repeated until no double
                // break is left. For example, three breaks in a row become two after the first
                // pass and one after the second.
                while (htmlString.contains("<br /><br />")) {
                    htmlString = htmlString.replace("<br /><br />", "<br />");
                }

                mGoodsInfoWebView.loadData(htmlString, "text/html", "utf-8");
                mGoodsInfoWebView.setVisibility(View.VISIBLE);

                final String s = changeHtmlString;
                mGoodsInfoWebView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only a finished tap (ACTION_UP) on a real table opens the enlarged
                        // chart. Returning false leaves the event to the WebView, so scrolling
                        // keeps working.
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
        // The detail tab shows the attribute list if any attributes were parsed, otherwise the
        // "none" text.
        if (phoneAttrTableMap != null && phoneAttrTableMap.size() > 0) {
            detailAdapter = new GoodsInfoDetailAdapter(phoneAttrTableMap);
            mGoodsInfoListView.setAdapter(detailAdapter);
            SammydressUtil.getInstance().getListViewSize(mGoodsInfoListView);
        } else {
            isGoodsInfoNull = true;
        }

        // Shows whichever tab is already checked, with the matching "none" text when its content
        // is missing.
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
        // Returns to the top after new content is loaded.
        mScrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "onCreate");
        SammydressUtil
                .googleAnalytics(getActivity(),
                        getString(R.string.screen_name_goods_detail));
        // The activity context is kept for use by worker threads and response handlers after this
        // method returns.
        mContext = getActivity();
        mToast = new CustomToast(mContext);
        new_currencyValue = UserInformation.getInstance().getStringByPrefsKey(
                mContext, "prefs_currencyvalue", "$");
        new_ratevalue = UserInformation.getInstance().getStringByPrefsKey(
                mContext, "prefs_ratevalue", "1");
        deliveryLevelArray = mContext.getResources().getStringArray(
                R.array.delivery_level);
        // These collections are created before onCreateView, because init and the response
        // handlers add to them.
        phoneAttrTableMap = new HashMap<String, String>();
        pictureArrayList = new ArrayList<GoodsPicture>();
        pictureArrayListFromInfo = new ArrayList<GoodsPicture>();
        pictureArrayListFromHome = new ArrayList<GoodsPicture>();
        DisplayMetrics outMetrics = mContext.getResources()
                .getDisplayMetrics();
        mScreenWidth = outMetrics.widthPixels;
        // The receiver is registered on the activity here and unregistered in onDetach; keep the
        // two calls paired.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY");
        mFilter.addAction("com.valvato.app.sammydress.action.ACTION_CART_COUNT_CHANGED");
        mFilter.addAction("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR");
        mFilter.addAction("com.valvato.app.sammydress.action.ACTION_ADD_CART_REMARKETING");
        getActivity().registerReceiver(mReceiver, mFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.goods_detail_fragment, container,
                false);
        setupControlers(view);
        // The screen starts in the loading state; updateGoodsInfo replaces it with the chosen
        // tab's content.
        mGoodsDetailLoading.setVisibility(View.VISIBLE);
        mGoodsInfoListView.setVisibility(View.INVISIBLE);
        mGoodsInfoWebView.setVisibility(View.INVISIBLE);
        mTextNoneLayout.setVisibility(View.INVISIBLE);
        init();
        return view;
    }

    /**
     * Two entry paths. Either the arguments carry the full goods data, or only goods_id is passed
     * with need_get_multiple_goods_info set and the data is fetched first. getArguments must not
     * return null.
     */
    private void init() {
        Bundle mBundle = getArguments();

        need_get_multiple_goods_info = mBundle.getBoolean(
                "need_get_multiple_goods_info", false);
        // The progress dialog is shown before either path starts. It is closed by the response
        // handlers of getPictureInfoFromHtml or get_multiple_goods_info.
        sendMessage(MSG_GET_MULTIPLE_GOODS);
        if (!need_get_multiple_goods_info) {
            goods_sn = mBundle.getString("goods_sn");
            goods_number = mBundle.getString("goods_number");
            goods_name = mBundle.getString("goods_name");
            original_img = mBundle.getString("original_img");
            goods_img = mBundle.getString("goods_img");
            cat_name = mBundle.getString("cat_name");
            cat_id = mBundle.getString("cat_id");
            saveperce = mBundle.getString("saveperce");
            shop_price = mBundle.getString("shop_price");
            market_price = mBundle.getString("market_price");
            image_size_jsonobject_str = mBundle
                    .getString("image_size_jsonobject_str");
            goods_id = mBundle.getString("goods_id");
            saveprice = mBundle.getString("saveprice");
            position = mBundle.getInt("position");

            // The main image from the arguments goes first in the pager; server pictures are
            // appended after it.
            mFirstGoodsPicture = new GoodsPicture(null, goods_img,
                    original_img, null, null);
            pictureArrayList.add(0, mFirstGoodsPicture);
            // The pager adapter must exist before the request starts, because the response
            // handlers use it.
            initPictureArrayList();

            try {
                getPictureInfoFromHtml(mContext, goods_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Requires shop_price and market_price in the arguments to parse as numbers.
            updateGoodsUI();

            String action_name = "product";

            String item_category = cat_name + " > " + goods_name;

            String value = shop_price + "";

            String[] extraValue = null;

            String item_id = goods_id;

            SammydressUtil.getInstance().app_remarketing(mContext, action_name,
                    item_category, value, extraValue, item_id);

            // Event logging errors are caught so they never stop the screen from loading.
            try {

                AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
                Bundle parameters = new Bundle();
                parameters.putString("fb_currency", "USD");
                parameters.putString("fb_content_type", cat_name);
                parameters.putString("fb_description", goods_name);
                parameters.putString("fb_content_id", goods_sn);
                LogUtils.d("FB-Event", "parameters-->" + parameters.toString());
                logger.logEvent("product",
                        Double.valueOf(shop_price), parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            get_multiple_goods_info();
        }

    }

    /**
     * Only a goods_number of exactly "0" counts as out of stock; any other value, including null
     * or "", enables the button. Sharing and favoriting are hidden together with the disabled
     * button.
     */
    private void setAddToCartButtonEnabled() {
        if ("0".equals(goods_number)) {
            addToCartButton.setText("Out of stock");
            addToCartButton.setBackgroundResource(R.drawable.ad_cart_disable);
            // Padding is reset after each background change because setting a background applies
            // the drawable's own padding to the view.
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
     * Scales the picture's "original_img" size ("WxH") to the screen width. For example, a screen
     * 1080 px wide and "800x1200" give 1080 × 1200 / 800 = 1620. Malformed JSON, a missing key, a
     * non-numeric part or a zero width all fall back to the screen width.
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
     * The gallery fallback request. Results are appended after the main image at index 0. A
     * failure leaves the pager showing only that image.
     */
    public void getPictureArrayListFromHtml() throws JSONException {
        CommonBusinessUtil.getInstance().getGoodsDetailInfo(mContext, goods_id,
                new GetGoodsInfoCallback() {

                    @Override
                    public void onGetGoodsInfoSucceed(String result) {
                        pictureArrayListFromInfo = SammydressUtil.getInstance()
                                .getImgStr(result);
                        if (pictureArrayListFromInfo != null
                                && pictureArrayListFromInfo.size() > 0) {
                            pictureArrayList.addAll(pictureArrayListFromInfo);
                        }
                        pagerAdapter.setArrayList(pictureArrayList);
                        pagerAdapter.notifyDataSetChanged();
                        mPointViewGroupLayout.notifyDataSetChanged();
                        picImageViewPager.setCurrentItem(0);
                        pagerAdapter.setCurrentGoodsNumber(goods_number);
                        showGoodsOutOfStock();
                    }

                    @Override
                    public void onGetGoodsInfoFailed(String errorBundle) {

                    }
                });
    }

    /**
     * Posts get_goods_info_to_app with m_param as a JSON string holding user_id and goods_id.
     * user_id is "" when no user is saved.
     */
    public void getPictureInfoFromHtml(Context mContext, String goods_id)
            throws JSONException {
        String user_id = UserInformation.getInstance().getStringByPrefsKey(
                getActivity(), "prefs_user_id", "");
        String url = "common.php";
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("m_action", "get_goods_info_to_app");
        JSONObject paramJsonObject = new JSONObject();
        paramJsonObject.accumulate("user_id", user_id);
        paramJsonObject.accumulate("goods_id", goods_id);
        params.put("m_param", paramJsonObject.toString());
        SammydressRestClient.post(mContext, url, params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String response, Throwable error) {
                        // On failure the tables are cleared so updateGoodsInfo shows the "none"
                        // texts. The cart button stays hidden because the goods data was not
                        // confirmed.
                        phoneSizeTableString = null;
                        phoneAttrTableString = null;
                        phoneResultString = null;
                        dismissProgressDialog(MSG_GET_MULTIPLE_GOODS_SUCCEED);
                        updateGoodsInfo();
                        addToCartButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String response) {
                        try {
                            LogUtils.d(TAG, "获取商品信息， response:"
                                    + response);
                            // The parse steps run in this order because getGoodsInfo reads the
                            // phone_attr_table string set by getGoodsTableSize. If any step
                            // throws, the steps after it are skipped.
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
                            // This runs whether or not parsing succeeded: the loading indicator is
                            // hidden, the tabs are filled from whatever was parsed, and the cart
                            // button is shown again.
                            updateGoodsInfo();
                            addToCartButton.setVisibility(View.VISIBLE);
                            dismissProgressDialog(MSG_GET_MULTIPLE_GOODS_SUCCEED);
                        }
                    }
                });
    }

    /**
     * A new pager adapter is created for each item, and the indicator is rebound to the pager.
     */
    private void initPictureArrayList() {
        pagerAdapter = new GoodsDetailPagerAdapter(mContext,
                LayoutInflater.from(mContext));
        picImageViewPager.setAdapter(pagerAdapter);
        mPointViewGroupLayout.setViewPager(picImageViewPager);
    }

    private void get_multiple_goods_info() {
        Bundle mBundle = getArguments();
        goods_id = mBundle.getString("goods_id");
        // Nothing is fetched without the flag, a non-empty goods_id and a connection.
        if (!need_get_multiple_goods_info || goods_id == null
                || "".equals(goods_id) || !HttpUtils.isConnected(mContext))
            return;
        pictureArrayListFromInfo.clear();
        pictureArrayListFromHome.clear();
        pictureArrayList.clear();
        try {
            CommonBusinessUtil.getInstance().get_multiple_goods_info(mContext,
                    goods_id, new GetMultipleGoodsInfoCallback() {

                        @Override
                        public void onGetMultipleGoodsInfoSucceed(
                                String responseString) {
                            try {
                                JSONArray goods_id_jsonarray = new JSONArray(
                                        responseString);

                                // Only the first goods object in the response array is used. Keys
                                // that are missing keep the values the fields already hold.
                                JSONObject special_goods_jsonobject = goods_id_jsonarray
                                        .optJSONObject(0);// Get one goods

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
                                    String.valueOf(special_goods_jsonobject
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

                                if (special_goods_jsonobject.has("image_size")) {
                                    // image_size must be a JSON object; anything else throws and
                                    // is handled by the catch below.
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
                                SammydressUtil
                                        .getInstance()
                                        .app_remarketing(mContext, action_name,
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
                                LogUtils.d("FB-Event", "parameters-->"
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
                        public void onGetMultipleGoodsInfoFailed(
                                String errorBundle) {
                            dismissProgressDialog(MSG_GET_MULTIPLE_GOODS_FAILED);
                            addToCartButton.setVisibility(View.GONE);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The root view consumes unhandled touches through onTouch below.
        view.setOnTouchListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    private void setupControlers(View view) {
        fragmentRunning = true;
        mShowButtom = (ImageView) view.findViewById(R.id.show_buttom);
        mShowButtom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main.performOnClickCart();
                getFragmentManager().popBackStack();
            }
        });
        mDeliveryImageView = (ImageView) view.findViewById(R.id.delivery_icon);
        deliveryTextView = (TextView) view.findViewById(R.id.delivery_level);
        mScrollView = (MyScrollView) view.findViewById(R.id.goodsScrollView);
        LinearLayout mBackwardLayout = (LinearLayout) view
                .findViewById(R.id.backward_rootview);
        mBackwardLayout.setOnClickListener(this);
        ImageView mBackwardImageView = (ImageView) view
                .findViewById(R.id.backward_bottom);
        mBackwardImageView.setOnClickListener(this);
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
        mColorSpinner = (Spinner) view.findViewById(R.id.color_spinner);
        mSizeSpinner = (Spinner) view.findViewById(R.id.size_spinner);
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
        // The Detail tab is selected at start.
        mDetailRadioButton.setChecked(true);
        mGoodsInfoWebView.setVisibility(View.INVISIBLE);
        mGoodsInfoListView.setVisibility(View.VISIBLE);
        mGoodsInfoListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    mGoodsInfoListView.scrollBy(0, 1);
                }
                return false;
            }
        });

        mFavoriteImageView.setOnClickListener(this);

        mDetailRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab switches are ignored while the loading indicator is visible. updateGoodsInfo
                // hides it once content is ready.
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
     * Only total_page from the first page (20 reviews) is used, to decide whether the review
     * button is shown. On failure the button stays hidden, as set in setupControlers.
     */
    private void get_review_count() throws Exception {
        LogUtils.d(TAG, "get_review_count");
        String url = "common.php";
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("m_action", "get_goods_review");
        JSONObject paramJsonObject = new JSONObject();
        paramJsonObject.put("goods_id", goods_id);
        paramJsonObject.put(
                "user_id",
                UserInformation.getInstance().getStringByPrefsKey(mContext,
                        "prefs_user_id", ""));
        paramJsonObject.put("page_size", "20");
        paramJsonObject.put("cur_page", "1");
        params.put("m_param", paramJsonObject.toString());
        SammydressRestClient.post(mContext, url, params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String responseString) {
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    responseString);
                            int total_page = jsonObject.getInt("total_page");
                            LogUtils.d(TAG, "get_review_count,total_page:"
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

    private void getCartCount() {
        Thread newThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor mCursor = null;
                try {
                    String user_id = UserInformation.getInstance()
                            .getStringByPrefsKey(GoodsDetailFragment.this
                                    .getActivity(), "prefs_user_id", "");
                    // Counts the current user's rows together with the guest rows (user_id "0").
                    // The query runs off the main thread, and the result is posted back through
                    // mHandler.
                    mCursor = mContext.getContentResolver().query(
                            Cart.CONTENT_URI,
                            null,
                            "user_id=? or user_id=?",
                            new String[] { user_id, "0" }, null);
                    if (mCursor != null) {
                        final int cartCount = mCursor.getCount();
                        LogUtils.d(TAG, "本地购物车现有" + cartCount
                                + "个商品.");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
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
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
     }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // The host must be MainActivity, otherwise this cast throws. The tab bar is hidden while
        // details are shown.
        main = (MainActivity) activity;
        main.setTabGroupVisiable(false, false);

     }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d(TAG, "onStart");
        // Cart count and review availability are refreshed each time the fragment starts.
        getCartCount();
        try {
            get_review_count();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        LogUtils.d(TAG, "onResume");
        // The tab bar is hidden again on resume, because another screen may have shown it in the
        // meantime.
        main.setTabGroupVisiable(false, false);
     }

    @Override
    public void onPause() {

        super.onPause();
        LogUtils.d(TAG, "onPause");

     }

    @Override
    public void onStop() {

        super.onStop();
        // Shows the tab bar again and restores the home top bar when the home fragment is still
        // added.
        main.setTabGroupVisiable(true, false);

        HomeFragment homeFragment = (HomeFragment) this.getFragmentManager()
                .findFragmentById(R.id.home_fragment);
        if (homeFragment != null && homeFragment.isAdded()) {
            homeFragment.home_fragment_top_bar_layout
                    .setVisibility(View.VISIBLE);
        }
        LogUtils.d(TAG, "onStop");
     }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        LogUtils.d(TAG, "onDestroyView");

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    public void onDetach() {

        super.onDetach();
        fragmentRunning = false;
        // Pairs with the registerReceiver call in onCreate. fragmentRunning is cleared first, so
        // no new progress dialog can be shown.
        getActivity().unregisterReceiver(mReceiver);
        CartFragment cartFragment = (CartFragment) this.getFragmentManager()
                .findFragmentById(R.id.cart_fragment);
        if (cartFragment != null) {
            cartFragment.setReplaced(false);
        }

        if (DisplayGoodsImgListener.displayedImages != null) {
            DisplayGoodsImgListener.displayedImages.clear();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.favorite_imageView:
            add_or_delete_my_favorite();
            break;
        case R.id.add_to_cart_button:
            addLocalCart();
            break;
        case R.id.backward_rootview:
        case R.id.backward_bottom:
            getFragmentManager().popBackStack();
            break;
        case R.id.goods_share_imageview:
            ShareGoodsDialogFragment.show(getActivity(), this);
            break;
        case R.id.goods_review_imageview:
            // The review screen opens only when a connection is available; otherwise the tap does
            // nothing.
            if (HttpUtils.isConnected(mContext)) {
                GoodsDetailReviewFragment reviewFragment = new GoodsDetailReviewFragment();
                Bundle mBundle = new Bundle();
                mBundle.putString("good_id", goods_id);
                reviewFragment.setArguments(mBundle);
                if (getFragmentManager() != null) {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.goods_detail_framelayout, reviewFragment,
                                    "GoodsDetailReviewFragment")
                            .addToBackStack(null).commit();
                }
            }
            break;
        default:
            break;
        }
    }

    private void add_or_delete_my_favorite() {
        // Without a connection the tap does nothing and gives no feedback.
        if (!HttpUtils.isConnected(mContext))
            return;
        if (!UserInformation.getInstance().isLogin(mContext)) {
            Intent loginIntent = new Intent(mContext, LoginActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // onActivityResult does nothing for REQUEST_CODE_LOGIN, so after logging in the user
            // has to tap the favorite icon again.
            startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);
        } else {
            // The tag holds the current favorite state: "yes" is sent as collect "1" and "no" as
            // "0". If the tag is unset, collect stays null.
            String collect = null;
            String faviouteTag = String.valueOf(mFavoriteImageView.getTag());
            if ("yes".equals(faviouteTag)) {
                collect = "1";
            } else if ("no".equals(faviouteTag)) {
                collect = "0";
            }
            try {
                UserBusinessUtil.getInstance().favorite(mContext, goods_id,
                        collect, position, new AddOrDeleteFavoriteCallback() {

                            @Override
                            public void onAddOrDeleteFavoriteSucceed(
                                    String result) {
                                // The state is read again from the tag when the response arrives,
                                // and the icon and tag are then flipped: "0" becomes favorited
                                // ("yes") and "1" becomes not favorited ("no").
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
                            }

                            @Override
                            public void onAddOrDeleteFavoriteFailed(
                                    String errorBundle) {
                                mToast.show("Failed", Toast.LENGTH_SHORT);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog(MSG_FAVORITE_FAILED);
            }
        }
    }

    /**
     * Adds the item to the local cart database on a worker thread. The button stays unclickable
     * until MSG_ADD_TO_CART_SUCCEED or MSG_ADD_TO_CART_FAILED is handled.
     */
    private void addLocalCart() {
        LogUtils.d(TAG, "读取本地数据库,如无此购物车商品时,插入一条新数据,如有则更新购物车数据,如它的数量和添加时间.");
        addToCartButton.setClickable(false);
        Thread newThread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendMessage(MSG_ADD_TO_CART);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                Cursor mCursor = null;
                boolean isLogin = UserInformation.getInstance().isLogin(
                        GoodsDetailFragment.this.getActivity());
                LogUtils
                        .d(TAG, isLogin ? "当前为已登录用户,开始执行增加此商品至购物车或修改此商品数量操作"
                                : "当前为未登录用户,本地数据库开始执行增加此商品至购物车或修改此商品数量操作");
                try {
                    int qty;
                    // Guest path: the existing row is looked up by goods_id alone, the new row is
                    // written with user_id "0", and updates target the "0" rows.
                    if (!isLogin) {
                        String[] projection = { "goods_number" };
                        mCursor = mContext
                                .getContentResolver()
                                .query(Cart.CONTENT_URI,
                                        projection,
                                        "goods_id=?",
                                        new String[] { goods_id },
                                        null);
                        if (mCursor != null) {
                            int count = mCursor.getCount();
                            mCursor.moveToFirst();
                            if (count <= 0) {// 插入新数据
                                LogUtils.d(TAG,
                                        "本地数据库无此购物车商品信息,插入此商品信息至数据库");
                                String db_param_goods_id = goods_id;
                                String db_param_goods_img = goods_img;
                                String db_param_goods_name = goods_name;
                                String db_param_color = selectedColorName;
                                String db_param_size = selectedSizeName;
                                String db_param_buy_qty = selectedQty;
                                String db_param_shop_price = shop_price;
                                // last_modified stores the current time divided by 1000, as a
                                // string.
                                String db_param_last_modified = String
                                        .valueOf(TimeUtils
                                                .getCurrentTimeInLong() / 1000);
                                String db_param_rec_id = null;
                                // "0" is the user id used for guest rows; getCartCount counts
                                // these rows together with the logged-in user's rows.
                                String db_user_id = "0";
                                String db_cat_name = cat_name;
                                String db_if_sent_remarketing = "0";
                                String db_param_from = "from local";
                                String db_param_cat_id = cat_id;
                                CartBusinessUtil.getInstance().addOneGoods(
                                        mContext, db_param_goods_id,
                                        db_param_goods_img, db_param_goods_name,
                                        db_param_color, db_param_size,
                                        db_param_buy_qty, db_param_shop_price,
                                        db_param_last_modified,
                                        db_param_rec_id, db_user_id,
                                        db_cat_name, db_if_sent_remarketing,
                                        db_param_from, db_param_cat_id);

                            } else {// 有则编辑其数量和时间字段
                                LogUtils.d(TAG,
                                        "本地数据库有此购物车商品信息,编辑数量和时间字段");
                                ContentValues values = new ContentValues();
                                String existQTY = mCursor.getString(mCursor
                                        .getColumnIndex("goods_number"));
                                LogUtils.d(TAG, "当前数量:" + existQTY);
                                // The quantity grows by selectedQty, which is only ever "1" in
                                // this class; for example, an existing 3 becomes 4. An existing
                                // quantity of 100 or more is left as it is.
                                if (Integer.valueOf(existQTY).intValue() < 100) {
                                    qty = Integer.valueOf(existQTY).intValue()
                                            + Integer.valueOf(selectedQty)
                                                    .intValue();
                                    LogUtils.d(TAG, "购物车已有此商品,更新其此商品的数量从旧数量\""
                                            + existQTY + "\"至新数量\"" + qty
                                            + "\"");

                                    values.put("goods_number", qty);
                                    String modify_time = String
                                            .valueOf(TimeUtils
                                                    .getCurrentTimeInLong() / 1000);
                                    values.put("last_modified", modify_time);
                                    // The update also refreshes the stored price with the current
                                    // shop_price.
                                    values.put("price", shop_price);
                                    mContext.getContentResolver().update(
                                            Cart.CONTENT_URI,
                                            values,
                                            "user_id=? and goods_id=?",
                                            new String[] { "0",
                                                    goods_id });
                                }
                            }
                            sendMessage(MSG_ADD_TO_CART_SUCCEED);
                        }
                    } else {
                        // Logged-in path: rows are matched on both the saved user id and goods_id.
                        String[] projection = { "goods_number" };
                        mCursor = mContext
                                .getContentResolver()
                                .query(Cart.CONTENT_URI,
                                        projection,
                                        "user_id=? and goods_id=?",
                                        new String[] {
                                                UserInformation
                                                        .getInstance()
                                                        .getStringByPrefsKey(
                                                                mContext,
                                                                "prefs_user_id",
                                                                ""),
                                                goods_id }, null);
                        if (mCursor != null) {
                            int count = mCursor.getCount();
                            mCursor.moveToFirst();
                            if (count <= 0) {// 插入新数据
                                LogUtils.d(TAG,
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
                                                .getCurrentTimeInLong() / 1000);
                                String db_param_rec_id = null;
                                String db_user_id = UserInformation
                                        .getInstance().getStringByPrefsKey(
                                                mContext, "prefs_user_id", "");
                                String db_cat_name = cat_name;
                                String db_if_sent_remarketing = "0";
                                String db_param_from = "from local";
                                String db_param_cat_id = cat_id;
                                CartBusinessUtil.getInstance().addOneGoods(
                                        mContext, db_param_goods_id,
                                        db_param_goods_img, db_param_goods_name,
                                        db_param_color, db_param_size,
                                        db_param_buy_qty, db_param_shop_price,
                                        db_param_last_modified,
                                        db_param_rec_id, db_user_id,
                                        db_cat_name, db_if_sent_remarketing,
                                        db_param_from, db_param_cat_id);

                            } else {// 有则编辑其数量和时间字段
                                LogUtils.d(TAG,
                                        "本地数据库有此购物车商品信息,编辑数量和时间字段");
                                ContentValues values = new ContentValues();
                                String existQTY = mCursor.getString(mCursor
                                        .getColumnIndex("goods_number"));
                                LogUtils.d(TAG, "当前数量:" + existQTY);
                                if (Integer.valueOf(existQTY).intValue() < 100) {
                                    qty = Integer.valueOf(existQTY).intValue()
                                            + Integer.valueOf(selectedQty)
                                                    .intValue();
                                    LogUtils.d(TAG, "购物车已有此商品,更新其此商品的数量从旧数量\""
                                            + existQTY + "\"至新数量\"" + qty
                                            + "\"");
                                    values.put("goods_number", qty);
                                    String modify_time = String
                                            .valueOf(TimeUtils
                                                    .getCurrentTimeInLong() / 1000);
                                    values.put("last_modified", modify_time);
                                    values.put("price", shop_price);
                                    mContext.getContentResolver().update(
                                            Cart.CONTENT_URI,
                                            values,
                                            "user_id=? and goods_id=?",
                                            new String[] {
                                                    UserInformation
                                                            .getInstance()
                                                            .getStringByPrefsKey(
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
                    e.printStackTrace();
                    sendMessage(MSG_ADD_TO_CART_FAILED);
                } finally {
                    if (mCursor != null) {
                        mCursor.close();
                    }
                    if (isLogin) {
                        BroadcastUtils.getInstance()
                                .sendGetLocalCartInfoBroadcast(mContext);
                    } else {
                        // For guests the cart fragment is also told to reload local cart info.
                        // This call runs on the worker thread.
                        CartFragment cartFragment = (CartFragment) GoodsDetailFragment.this
                                .getFragmentManager().findFragmentById(
                                        R.id.cart_fragment);
                        cartFragment.setCan_get_local_cart_info(true);
                        BroadcastUtils.getInstance()
                                .sendGetLocalCartInfoBroadcast(mContext);
                    }
                }
            }
        });
        newThread.start();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Opens the Facebook share screen, passing the image, the link to copy, the goods id and the
     * goods name.
     */
    private void facebookShare() {
        // The product page link is built by appending goods_id to a fixed prefix; the copy and
        // Pinterest actions use the same rule.
        goodsDetailString = "http://m.shop.example/product" + goods_id + ".html";

        Intent tmp = new Intent();
        tmp.setClass(mContext, ShareGoodsByFaceBookFragment.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("original_img", original_img);
        mBundle.putString("clipboard_text",
                goodsDetailString);
        mBundle.putString("goods_id", goods_id);
        mBundle.putString("goods_name", goods_name);
        tmp.putExtras(mBundle);
        startActivity(tmp);
    }

    private void twitterTVShare(String imageString) {
        new DownImageToFile(imageString).execute();
    }

    private void printerestShare(String original_img) {
        goodsDetailString = "http://m.shop.example/product" + goods_id + ".html";
        PinItButton.setDebugMode(true); // Set Debug mode to true to see debug
                                        // logs on Android's log console
                                        // (adb logcat).
        PinItButton.setPartnerId("YOUR_PINTEREST_PARTNER_ID");
        PinItButton pinIt = new PinItButton(mContext);
        pinIt.setImageUrl(original_img);
        pinIt.setUrl(goodsDetailString);
        // Set Pin listener to get notified onStart, onComplete, or onException
        pinIt.setListener(new PinItListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onComplete(boolean completed) {
                super.onComplete(completed);
                // The share event is logged only when the pin was actually completed.
                if (completed) {
                    String lable = "goodsID: " + goods_id + ";"
                            + "goodsName: " + goods_name;
                    SammydressUtil.googleAnalyticsEvent(
                            GoodsDetailFragment.this.getActivity(),
                            getString(R.string.action_share_category),
                            getString(R.string.action_share_action_printerest),
                            lable);
                }
            }

            @Override
            public void onException(Exception e) {
                super.onException(e);
            }
        });
        // The click is triggered in code, so the pin flow starts without the button being placed
        // in a layout.
        pinIt.performClick();
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CODE_ADD_TO_FAVORITE:
            break;
        default:
            break;
        }
    }

    @Override
    public void onShareGoodsListItemSelected(int position) {
        // Indexes 0–3 are dispatched as below; any other index is ignored.
        switch (position) {
        case 0:
            printerestShare(original_img);
            break;
        case 1:
            facebookShare();
            break;
        case 2:
            twitterShare();
            break;
        case 3:
            copyToClipboard();
            break;
        default:
            break;
        }
    }

    /**
     * Twitter installed: an analytics event is logged and the image is downloaded for sharing.
     * Otherwise the Play Store page for the Twitter app is opened.
     */
    private void twitterShare() {
        if (SammydressUtil.getInstance().isInstallApk(mContext,
                "com.twitter.android")) {
            LogUtils.d(TAG, "Twitter is install!!");
            String lable = "goodsID: " + goods_id + ";" + "goodsName: "
                    + goods_name;
            SammydressUtil.googleAnalyticsEvent(
                    GoodsDetailFragment.this.getActivity(),
                    getString(R.string.action_share_category),
                    getString(R.string.action_share_action_twitter), lable);
            twitterTVShare(original_img);
        } else {
            LogUtils.d(TAG, "Twitter is not install!!");
            Uri uri = Uri.parse(SammydressUtil.getInstance()
                    .getGooglePlayStoreUrl(mContext, "com.twitter.android"));
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        }
    }

    private void copyToClipboard() {
        goodsDetailString = "http://m.shop.example/product" + goods_id + ".html";
        // Copies the product page link to the clipboard and confirms with a toast.
        ClipboardManager c = (ClipboardManager) getActivity()
                .getSystemService(Activity.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text label",
                goodsDetailString);
        c.setPrimaryClip(clipData);
        mToast.show("It has copy the text to the clipboard",
                Toast.LENGTH_SHORT);
    }

    /**
     * Keys that are missing keep the values from the previous response, except for the chart
     * parts, which default to "[]". A delivery_level that is not an integer throws, and the parse
     * steps after this one are skipped.
     */
    private void getGoodsTableSize(JSONObject goodsObject)
            throws JSONException {
        if (goodsObject.has("phone_attr_table")) {
            phoneAttrTableString = goodsObject.getString("phone_attr_table");
        }
        if (goodsObject.has("phone_size_table")) {
            phoneSizeTableString = goodsObject.getString("phone_size_table");
        }
        if (goodsObject.has("delivery_level")) {
            deliveryLevelString = goodsObject.getInt("delivery_level");
        }

        String relateSizeChart = "[]", sizeSize = "[]";

        if (goodsObject.has("relate_size_chart"))
            relateSizeChart = goodsObject.getString("relate_size_chart");

        if (goodsObject.has("size_chart"))
            sizeSize = goodsObject.getString("size_chart");

        // The 15-character threshold decides whether each chart part has real content; absent keys
        // default to "[]", which is 2 characters. Parts that pass are wrapped into one JSON object
        // for the size chart page. With both parts present the result is
        // {"newChart":A,"sizeConvert":B}; with neither it is "[]".
        if (sizeSize.length() > 15 && relateSizeChart.length() > 15)
            phoneResultString = "{\"newChart\":" + sizeSize
                    + ",\"sizeConvert\":" + relateSizeChart + "}";
        else if (sizeSize.length() > 15)
            phoneResultString = "{\"newChart\":" + sizeSize + "}";
        else if (relateSizeChart.length() > 15)
            phoneResultString = "{\"sizeConvert\":" + relateSizeChart + "}";
        else
            phoneResultString = "[]";

        // Worked lengths: the wrapper adds 13 characters to newChart alone, 16 to sizeConvert
        // alone, and 28 when both are present. So newChart alone needs at least 22 characters and
        // sizeConvert alone at least 19 to select the HTML chart page. Two parts that each pass
        // the 15-character threshold total at least 60 characters, so they always select it. "[]"
        // always falls back to the phone_size_table HTML.
        if (phoneResultString.length() < 35)
            isNewSizeTable = false;
        else
            isNewSizeTable = true;
    }

    /**
     * Reads the "attr" value of the entries in phone_attr_table. That value is itself a JSON
     * object string whose keys and values fill phoneAttrTableMap for the detail list. A null, ""
     * or "null" table adds nothing.
     */
    public void getGoodsInfo(JSONObject goodsObject) throws JSONException {
        String attr = null;
        if (phoneAttrTableString != null
                && !phoneAttrTableString.equals("")
                && !phoneAttrTableString.equals("null")) {
            JSONArray picInfoArray = new JSONArray(phoneAttrTableString);
            for (int i = 0; i < picInfoArray.length(); i++) {
                attr = picInfoArray.optJSONObject(i).getString("attr");
            }
        }
        if (attr == null || attr.equals("")) {
            return;
        }
        JSONObject object = new JSONObject(attr);
        Iterator<String> mIterator = object.keys();
        while (mIterator.hasNext()) {
            String key = mIterator.next();
            String valueString = object.getString(key);
            phoneAttrTableMap.put(key, valueString);
        }
    }

    public class ColorItemSelectedListener implements
            AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
            sendMessage(MSG_GET_MULTIPLE_GOODS);
            // Keys of the Color map are goods ids of the sibling items. The chosen id is therefore
            // used directly as the goods id for get_multiple_goods_info below.
            final String colorId = ((GoodsColor) parent
                    .getItemAtPosition(position)).getColorId();
            final String colorName = ((GoodsColor) parent
                    .getItemAtPosition(position)).getColorName();
            mGoodsDetailLoading.setVisibility(View.VISIBLE);
            mGoodsInfoListView.setVisibility(View.INVISIBLE);
            mGoodsInfoWebView.setVisibility(View.INVISIBLE);
            mTextNoneLayout.setVisibility(View.INVISIBLE);
            mFavoriteImageView.setImageResource(R.drawable.goods_like);
            mFavoriteImageView.setTag("no");
            // The old goods data is cleared before the request. If the request fails, the pager,
            // attribute list and size table stay empty rather than showing the previous item.
            pictureArrayList.clear();
            pictureArrayListFromHome.clear();
            pictureArrayListFromInfo.clear();
            pagerAdapter.clearAllData();
            pagerAdapter.notifyDataSetChanged();
            mPointViewGroupLayout.notifyDataSetChanged();
            phoneSizeTableString = null;
            phoneAttrTableString = null;
            phoneAttrTableMap.clear();
            if (detailAdapter != null) {
                detailAdapter.notifyDataSetChanged();
            }

            try {
                CommonBusinessUtil.getInstance()
                        .get_multiple_goods_info(mContext, colorId,
                                new GetMultipleGoodsInfoCallback() {

                                    @Override
                                    public void onGetMultipleGoodsInfoSucceed(
                                            String responseString) {
                                        try {
                                            // The selection is recorded only after a successful
                                            // response, so a failed switch leaves selectedColorId
                                            // and selectedColorName unchanged.
                                            selectedColorId = colorId;
                                            selectedColorName = colorName;
                                            JSONArray goods_id_jsonarray = new JSONArray(
                                                    responseString);
                                            JSONObject goods_id_jsonobject = goods_id_jsonarray
                                                    .optJSONObject(0);
                                            // Missing keys become "". An empty shop_price or
                                            // market_price makes updateGoodsUI throw, and the
                                            // catch below then dismisses the dialog.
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
                                            GoodsPicture mPicture = new GoodsPicture(
                                                    goods_id, null,
                                                    original_img, null, null);
                                            // Index 0 holds the main image of the new item;
                                            // getPictureInfoFromHtml appends the gallery after it.
                                            pictureArrayList.add(0, mPicture);
                                            getPictureInfoFromHtml(mContext,
                                                    goods_id);

                                            String action_name = "product";
                                            String item_category = cat_name
                                                    + ">" + goods_name;
                                            String value = shop_price + "";
                                            String[] extraValue = null;
                                            String item_id = "";
                                            SammydressUtil
                                                    .getInstance()
                                                    .app_remarketing(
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
                                            LogUtils.d("FB-Event",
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
                                    public void onGetMultipleGoodsInfoFailed(
                                            String errorBundle) {
                                        dismissProgressDialog(MSG_GET_MULTIPLE_GOODS_FAILED);
                                        mToast.show(mContext.getResources()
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

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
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
        // Both selection listeners are detached while the adapters and selections are rebuilt.
        // Each listener starts a new goods request when a selection is made.
        mSizeSpinner.setOnItemSelectedListener(null);
        mColorSpinner.setOnItemSelectedListener(null);
        List<GoodsColor> tempGoodsColorList = new ArrayList<GoodsColor>();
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
                    // tmp counts the entries seen before the current goods id. For example, with
                    // keys A, B, C and goods_id B, colorPosition becomes 1. When no key matches,
                    // colorPosition keeps its earlier value, which starts at 0.
                    int tmp = 0;
                    while (color_iterator.hasNext()) {
                        String colorId = color_iterator.next();
                        String colorName = color_jsonObject
                                .getString(colorId);
                        tempGoodsColorList
                                .add(new GoodsColor(colorId, colorName));
                        if (colorId.equals(goods_id))
                            colorPosition = tmp;
                        else
                            tmp++;
                    }
                    colorAdapter = new ColorAdapter(mContext,
                            tempGoodsColorList);
                    mColorSpinner.setAdapter(colorAdapter);
                    mColorSpinner.setSelection(colorPosition, true);
                    mColorSpinner
                            .setOnItemSelectedListener(new ColorItemSelectedListener());
                    // The selected color is read back from the spinner, so selectedColorId and
                    // selectedColorName always match what is displayed after a rebuild.
                    selectedColorId = ((GoodsColor) mColorSpinner
                            .getSelectedItem()).getColorId();
                    selectedColorName = ((GoodsColor) mColorSpinner
                            .getSelectedItem()).getColorName();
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
                        // Same position rule as for colors: the index of the key equal to
                        // goods_id, or the previous sizePosition when none matches.
                        if (goods_id.equals(sizeId))
                            sizePosition = tmpSizePosition;
                        else
                            tmpSizePosition++;
                    }
                    sizeAdapter = new SizeAdapter(mContext, tempGoodsSizeList);
                    mSizeSpinner.setAdapter(sizeAdapter);
                    mSizeSpinner.setSelection(sizePosition, true);
                    mSizeSpinner
                            .setOnItemSelectedListener(new SizeItemSelectedListener());
                    selectedSizeId = ((GoodsSize) mSizeSpinner
                            .getSelectedItem()).getSizeId();
                    selectedSizeName = ((GoodsSize) mSizeSpinner
                            .getSelectedItem()).getSizeName();
                } else {
                    mSizeSpinner.setVisibility(View.GONE);
                }
            }
        }

    }

    public class SizeItemSelectedListener implements
            AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
            sendMessage(MSG_GET_MULTIPLE_GOODS);
            // Keys of the Size map are goods ids as well; the chosen id is fetched as a separate
            // goods item.
            final String sizeId = ((GoodsSize) parent
                    .getItemAtPosition(position)).getSizeId();
            final String sizeName = ((GoodsSize) parent
                    .getItemAtPosition(position)).getSizeName();
            mGoodsDetailLoading.setVisibility(View.VISIBLE);
            mGoodsInfoListView.setVisibility(View.INVISIBLE);
            mGoodsInfoWebView.setVisibility(View.INVISIBLE);
            mTextNoneLayout.setVisibility(View.INVISIBLE);
            mFavoriteImageView.setImageResource(R.drawable.goods_like);
            mFavoriteImageView.setTag("no");
            pictureArrayList.clear();
            pictureArrayListFromHome.clear();
            pictureArrayListFromInfo.clear();
            pagerAdapter.clearAllData();
            pagerAdapter.notifyDataSetChanged();
            mPointViewGroupLayout.notifyDataSetChanged();
            phoneSizeTableString = null;
            phoneAttrTableString = null;
            phoneAttrTableMap.clear();
            if (detailAdapter != null) {
                detailAdapter.notifyDataSetChanged();
            }
            try {
                CommonBusinessUtil.getInstance().get_multiple_goods_info(
                        mContext, sizeId, new GetMultipleGoodsInfoCallback() {

                            @Override
                            public void onGetMultipleGoodsInfoSucceed(
                                    String responseString) {
                                try {
                                    // As with colors, the size selection is stored only once the
                                    // response has arrived.
                                    selectedSizeId = sizeId;
                                    selectedSizeName = sizeName;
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
                                    SammydressUtil.getInstance()
                                            .app_remarketing(mContext,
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
                                    LogUtils.d("FB-Event",
                                            "parameters-->"
                                                    + parameters
                                                            .toString());
                                    logger.logEvent(
                                            "product",
                                            Double.valueOf(shop_price),
                                            parameters);
                                } catch (Exception e) {
                                    sendMessage(MSG_GET_MULTIPLE_GOODS_FAILED);
                                    mToast.show(mContext.getResources()
                                            .getString(
                                                    R.string.request_timeout_str),
                                            Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            public void onGetMultipleGoodsInfoFailed(
                                    String errorBundle) {
                                sendMessage(MSG_GET_MULTIPLE_GOODS_FAILED);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                sendMessage(MSG_GET_MULTIPLE_GOODS_FAILED);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    public void getGoodsPictures(JSONObject goodsObject)
            throws JSONException {
        if (goodsObject.has("pictures")) {
            Object tempObj = goodsObject.get("pictures");
            if (tempObj instanceof JSONArray) {
                JSONArray pictureJsonArray = goodsObject.getJSONArray("pictures");
                // At most 8 pictures are taken from the response; shorter arrays are taken whole.
                int length = 8;

                if (pictureJsonArray.length() <= 8) {
                    length = pictureJsonArray.length();
                }

                for (int i = 0; i < length; i++) {
                    JSONObject pictureObject = pictureJsonArray.optJSONObject(i);
                    // Every entry must contain all five keys. A missing key throws, which stops
                    // this method; entries read before the bad one are kept only in
                    // pictureArrayListFromHome.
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
                    LogUtils.d(TAG, mGoodsPicture.toString());
                    pictureArrayListFromHome.add(mGoodsPicture);
                }

            }
        }
        // When get_goods_info returns no pictures, a second request (getPictureArrayListFromHtml)
        // is made to fill the gallery.
        if (pictureArrayListFromHome.size() > 0) {
            pictureArrayList.addAll(pictureArrayListFromHome);
            pagerAdapter.setArrayList(pictureArrayList);
            pagerAdapter.notifyDataSetChanged();
            mPointViewGroupLayout.notifyDataSetChanged();
            picImageViewPager.setCurrentItem(0);
            pagerAdapter.setCurrentGoodsNumber(goods_number);
            showGoodsOutOfStock();
        } else {
            getPictureArrayListFromHtml();
        }
    }

    /**
     * A missing is_collect keeps the previous value. Values other than "0" or "1" leave the icon
     * and tag unchanged.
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
     * Downloads an image into a single cache file and then offers it to Twitter share targets.
     * Each share overwrites the previous file.
     */
    class DownImageToFile extends AsyncTask<Void, Void, Integer> {
        String urString;
        InputStream inputStream;
        File file;

        public DownImageToFile(String tmp) {
            urString = tmp;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The file lives in the image loader's cache directory under a fixed name.
            file = new File(StorageUtils.getCacheDirectory(mContext),
                    "/tmp.jpg");
            try {

                URL imageUrl = new URL(urString);
                HttpURLConnection conn = (HttpURLConnection) imageUrl
                        .openConnection();
                // Connecting and reading each time out after 30 seconds; redirects are followed.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
                InputStream is = conn.getInputStream();
                OutputStream os = new FileOutputStream(file);
                CopyStream(is, os);
                // Returns 1 on success and 0 on any error; only 1 leads to a share.
                return 1;
            } catch (Exception e) {
                LogUtils.d("ImageManager ", " Error: " + e);
                return 0;
            }

        }

        /**
         * Copies the stream in 1024-byte chunks until read returns -1. Errors end the copy
         * silently.
         */
        public void CopyStream(InputStream is, OutputStream os) {
            try {
                final int buffer_size = 1024;
                byte[] bytes = new byte[buffer_size];
                for (;;) {
                    int count = is.read(bytes, 0, buffer_size);
                    if (count == -1)
                        break;
                    os.write(bytes, 0, count);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (result == 1) {
                List<Intent> targetedShareIntents = new ArrayList<Intent>();
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("image/jpeg");
                List<ResolveInfo> resInfo = mContext.getPackageManager()
                        .queryIntentActivities(share, 0);
                // When no app can receive image/jpeg, nothing is started.
                if (!resInfo.isEmpty()) {
                    for (ResolveInfo info : resInfo) {
                        Intent targetedShare = new Intent(
                                android.content.Intent.ACTION_SEND);
                        targetedShare.setType("image/jpeg");
                        // Only Twitter activities get the downloaded image
                        if (info.activityInfo.packageName.toLowerCase()
                                .contains("com.twitter.android")
                                || info.activityInfo.name.toLowerCase()
                                        .contains("com.twitter.android")) {
                            targetedShare
                                    .putExtra(Intent.EXTRA_STREAM,
                                            Uri.fromFile(file));
                            targetedShare
                                    .setPackage(info.activityInfo.packageName);
                            targetedShareIntents.add(targetedShare);
                        }
                    }
                    // The first matching intent becomes the chooser's target, and the rest are
                    // added as extra choices.
                    Intent chooserIntent = Intent.createChooser(
                            targetedShareIntents.remove(0),
                            "Select app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                            targetedShareIntents
                                    .toArray(new Parcelable[] {}));
                    mContext.startActivity(chooserIntent);
                }
            }
        }
    }

    /**
     * Uses the same rule as the cart button: only "0" shows the out-of-stock mark.
     */
    public void showGoodsOutOfStock() {
        if ("0".equals(goods_number)) {
            mOutOfStock.setVisibility(View.VISIBLE);
        } else {
            mOutOfStock.setVisibility(View.GONE);
        }
    }

    /**
     * Spinner adapter over color variants; a fresh row view is inflated for every position.
     */
    class ColorAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater layoutInflater;
        List<GoodsColor> goodsColorList;

        public ColorAdapter(Context mContext,
                List<GoodsColor> goodsColorList) {
            this.mContext = mContext;
            layoutInflater = LayoutInflater.from(mContext);
            this.goodsColorList = goodsColorList;
        }

        public void setGoodsColorList(List<GoodsColor> goodsColorList) {
            this.goodsColorList = goodsColorList;
        }

        @Override
        public int getCount() {
            return goodsColorList.size();
        }

        @Override
        public Object getItem(int position) {
            return goodsColorList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = layoutInflater.inflate(R.layout.goods_color_item, null);
            TextView colorTextView = (TextView) v
                    .findViewById(R.id.color_name_textview);
            GoodsColor mGoodsColor = (GoodsColor) getItem(position);
            mGoodsColor.getColorId();
            String colorName = mGoodsColor.getColorName();
            colorTextView.setText(colorName);
            return v;
        }
    }

    /**
     * Spinner adapter over size variants; a fresh row view is inflated for every position.
     */
    class SizeAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater layoutInflater;
        List<GoodsSize> goodsSizeList;

        public SizeAdapter(Context mContext, List<GoodsSize> goodsSizeList) {
            this.mContext = mContext;
            layoutInflater = LayoutInflater.from(mContext);
            this.goodsSizeList = goodsSizeList;
        }

        public void setGoodsSizeList(List<GoodsSize> goodsColorList) {
            this.goodsSizeList = goodsColorList;
        }

        @Override
        public int getCount() {
            return goodsSizeList.size();
        }

        @Override
        public Object getItem(int position) {
            return goodsSizeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = layoutInflater.inflate(R.layout.goods_size_item, null);
            TextView colorTextView = (TextView) v
                    .findViewById(R.id.size_name_textview);
            GoodsSize mGoodsSize = (GoodsSize) getItem(position);
            mGoodsSize.getSizeId();
            String sizeName = mGoodsSize.getSizeName();
            colorTextView.setText(sizeName);
            return v;
        }
    }

    class QTYAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater layoutInflater;
        List<GoodsQTY> goodsQTYList;

        public QTYAdapter(Context mContext, List<GoodsQTY> goodsQTYList) {
            this.mContext = mContext;
            layoutInflater = LayoutInflater.from(mContext);
            this.goodsQTYList = goodsQTYList;
        }

        @Override
        public int getCount() {
            return goodsQTYList.size();
        }

        @Override
        public Object getItem(int position) {
            return goodsQTYList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = layoutInflater.inflate(R.layout.goods_qty_item, null);
            TextView colorTextView = (TextView) v
                    .findViewById(R.id.size_name_textview);
            GoodsQTY mGoodsQTY = (GoodsQTY) getItem(position);
            String qty = String.valueOf(mGoodsQTY.getQty());
            colorTextView.setText(qty);
            return v;
        }
    }

    /**
     * colorId holds the goods id of a color variant, taken from the keys of same_goods_list.Color.
     */
    class GoodsColor {
        String colorId, colorName;

        public GoodsColor(String colorId, String colorName) {
            this.colorId = colorId;
            this.colorName = colorName;
        }

        public String getColorId() {
            return colorId;
        }

        public void setColorId(String colorId) {
            this.colorId = colorId;
        }

        public String getColorName() {
            return colorName;
        }

        public void setColorName(String colorName) {
            this.colorName = colorName;
        }

        @Override
        public String toString() {
            return "GoodsColor [colorId=" + colorId + ", colorName="
                    + colorName + "]";
        }

    }

    /**
     * sizeId holds the goods id of a size variant, taken from the keys of same_goods_list.Size.
     */
    class GoodsSize {
        String sizeId, sizeName;

        public GoodsSize(String sizeId, String sizeName) {
            this.sizeId = sizeId;
            this.sizeName = sizeName;
        }

        public String getSizeId() {
            return sizeId;
        }

        public void setSizeId(String sizeId) {
            this.sizeId = sizeId;
        }

        public String getSizeName() {
            return sizeName;
        }

        public void setSizeName(String sizeName) {
            this.sizeName = sizeName;
        }

        @Override
        public String toString() {
            return "GoodsSize [sizeId=" + sizeId + ", sizeName=" + sizeName
                    + "]";
        }

    }

    class GoodsQTY {
        int qty;

        public GoodsQTY(int qty) {
            this.qty = qty;
        }

        public int getQty() {
            return qty;
        }

        public void setQty(int qty) {
            this.qty = qty;
        }

        @Override
        public String toString() {
            return "GoodsQTY [qty=" + qty + "]";
        }

    }
}
