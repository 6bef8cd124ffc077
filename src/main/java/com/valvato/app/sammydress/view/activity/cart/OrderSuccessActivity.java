/*
 * Shows the order confirmation after checkout. onCreate builds the toolbar and a list header
 * holding the tip, order number, total and payment method, then loadIntentData fills them from
 * intent extras, turns the JSON product list into adapter rows, registers the Facebook share
 * callback and sends purchase tracking to AppsFlyer and remarketing. A product's share click
 * stores its image, id, name and URL in fields and opens a dialog whose four rows onClick handles:
 * Pinterest, Facebook, Twitter or copying the URL. Twitter sharing downloads the image on a
 * background task before opening a share chooser, and tapping a product opens its detail screen
 * and closes this one.
 */
package com.valvato.app.sammydress.view.activity.cart;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.adapter.CheckoutGoodsAdapter;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.mode.CheckoutGoods;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.app.sammydress.view.activity.product.GoodsDetailActivity;
import com.valvato.library.util.log.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单成功完成
 */
public class OrderSuccessActivity extends BaseActivity implements View.OnClickListener, CheckoutGoodsAdapter.OnItemActionListener,
        CheckoutGoodsAdapter.OnShareClickListener {
    /** 商品信息列表 */
    ListView productListView;
    /** 头部View */
    View headerView;
    /** 提示信息 */
    TextView tipsTextView;
    /** 顾客订单号 */
    TextView orderSnTextView;
    /** 总金额 */
    TextView totalAmountTextView;
    /** 支付方式 */
    TextView paymentMethodTextView;
    /**
     * Holds the dialog most recently created by onShareClick so onClick can dismiss it before
     * acting; null until the first share click.
     */
    AlertDialog shareWayDialog;
    /** 订单金额 */
    String amount;
    /**
     * These four fields are set together by onShareClick and read by the share methods through
     * onClick, so they describe the product most recently passed to onShareClick.
     */
    String goodsImageUrl;
    String goodsId;
    String goodsName;
    String productUrl;
    /**
     * Created in loadIntentData; it only delivers Facebook share results because onActivityResult
     * forwards to it.
     */
    CallbackManager callbackManager;
    ShareDialog facebookShareDialog;
    /**
     * Filled from preferences in loadIntentData, falling back to USD, 1 and $; rateValue and
     * currencySymbol shape the displayed total.
     */
    String rateName = "";
    String rateValue = "";
    String currencySymbol = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("OrderSuccessActivity", "onCreate()");
        // The layout must be set before initViews, which looks up the product list view in it.
        setContentView(R.layout.activity_order_success);

        initViews();

        // Runs after initViews because it writes into the header text views that initViews finds.
        loadIntentData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts like back; there is no early return, so super still handles the item
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setToolbarTitle(getString(R.string.order_success));

        // The header is inflated without a parent and attached as a list header, so it scrolls
        // with the products; it is added here, before loadProducts sets the adapter.
        headerView = layoutInflater.inflate(R.layout.activity_order_success_headerview, null);
        tipsTextView = (TextView) headerView.findViewById(R.id.order_success_tips_textview);
        orderSnTextView = (TextView) headerView.findViewById(R.id.order_sn_textview);
        totalAmountTextView = (TextView) headerView.findViewById(R.id.total_amount_textview);
        paymentMethodTextView = (TextView) headerView.findViewById(R.id.payment_method_textview);

        productListView = (ListView) findViewById(R.id.product_list_listview);
        productListView.addHeaderView(headerView);
    }

    private void loadIntentData() {
        // Currency settings are read first because the total below is formatted with them.
        rateName = PrefsManager.getInstance().getString(context, "prefs_ratename", "USD");
        rateValue = PrefsManager.getInstance().getString(context, "prefs_ratevalue", "1");
        currencySymbol = PrefsManager.getInstance().getString(context, "prefs_currencyvalue", "$");

        Intent intent = getIntent();
        String orderSn = intent.getStringExtra("order_sn");
        Logger.debug("OrderSuccessActivity", "order_sn-->" + orderSn);
        // The leading space separates the order number from its label in the header.
        orderSnTextView.setText(" " + orderSn);

        amount = intent.getStringExtra("amount");
        Logger.debug("OrderSuccessActivity", "amount-->" + amount);
        // The amount picks the tip: 150 or more, for example "200.00", shows tips2, anything lower
        // such as "99.5" shows tips1; a missing or non-numeric amount throws inside the try and
        // the tip keeps its laid-out text.
        if (intent != null) {
            try {
                double amountValue = Double.valueOf(amount);

                Logger.debug("OrderSuccessActivity", "amount-->" + amount + "," + "formatted amout-->" + amountValue);
                if (amountValue >= 150) {
                    tipsTextView.setText(context.getString(R.string.order_success_tips2));
                } else {
                    tipsTextView.setText(context.getString(R.string.order_success_tips1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The raw amount string goes to formatPrice together with the stored symbol and rate, so
        // the conversion is decided there.
        totalAmountTextView.setText(SammydressUtils.getInstance().formatPrice(amount, currencySymbol, rateValue));

        String payWay = intent.getStringExtra("pay_way");
        Logger.debug("OrderSuccessActivity", "payWay-->" + payWay);
        paymentMethodTextView.setText(payWay);

        // The product list arrives as a JSON array string; if loadProducts fails to parse it, the
        // list gets no adapter.
        String allGoods = intent.getStringExtra("product_list");
        Logger.debug("OrderSuccessActivity", "allGoods-->" + allGoods);
        loadProducts(allGoods);

        // onActivityResult forwards to this callbackManager, which is how the handlers registered
        // below get the result of the Facebook dialog.
        callbackManager = CallbackManager.Factory.create();
        facebookShareDialog = new ShareDialog(this);
        facebookShareDialog.registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                // The untyped callback passes an Object, cast here to Sharer.Result for the
                // handler below.
                onFacebookShareSuccess((Sharer.Result) o);
            }

            public void onFacebookShareSuccess(Sharer.Result result) {
                Logger.debug("OrderSuccessActivity", "使用Facebook分享商品onSuccess(),result-->" + result);

                // The label is built from the goods id and name stored by the last onShareClick.
                String label = "goodsID: " + goodsId + ";goodsName: " + goodsName;
                Logger.debug("OrderSuccessActivity", "分享商品至Pinterest成功,label-->" + label);

                // The toast only appears when the Facebook app is not installed; the analytics
                // event is sent either way.
                if (!SammydressUtils.getInstance().isPackageInstalled(context, "com.facebook.katana")) {
                    showToast(resources.getString(R.string.share_to_third_part_app_success), Toast.LENGTH_SHORT);
                }

                AnalyticsHelper.getInstance().sendEvent(context, context.getString(R.string.action_share_category),
                        context.getString(R.string.action_share_action_facebook), label);
            }

            @Override
            public void onCancel() {
                Logger.debug("OrderSuccessActivity", "使用Facebook分享商品onCancel()");
                showToast(resources.getString(R.string.share_to_third_part_app_cancel), Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(FacebookException e) {
                Logger.debug("OrderSuccessActivity", "使用Facebook分享商品onError()");
                showToast(resources.getString(R.string.share_to_third_part_app_fail), Toast.LENGTH_SHORT);
            }
        });

        // Tracking errors are caught so that loading finishes and the remarketing event below is
        // still sent.
        try {
            AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "purchase", amount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendPurchaseEvent();
    }

    /**
     * 发送购买商品数据到remarketing
     */
    private void sendPurchaseEvent() {
        try {
            Logger.debug("OrderSuccessActivity", ">>>>>>>>>>send server to server data begin(purchase)<<<<<<<<<<<<");
            // Locale.US keeps a dot as the decimal separator whatever the device locale, so
            // "149.5" becomes "149.50"; a null or non-numeric amount throws and is caught, and
            // then no remarketing event is sent.
            String value = String.format(Locale.US, "%.2f", Double.valueOf(amount));
            Logger.debug("OrderSuccessActivity", "purchase" + "," + "value-->" + value);
            SammydressUtils.getInstance().sendRemarketing(context, "purchase", "", value, null, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each element of the JSON array to a CheckoutGoods, copying every field as a string with
     * optString, which gives an empty string for an absent key, then installs the adapter with
     * this activity as item and share listener. An element that is not an object makes
     * optJSONObject return null, and the exception that follows, like an invalid JSON string,
     * abandons the whole list.
     */
    private void loadProducts(String allGoods) {
        try {
            JSONArray jsonArray = new JSONArray(allGoods);
            int goodsCount = jsonArray.length();

            Logger.debug("OrderSuccessActivity", "执行Checkout操作时包含有" + goodsCount + "个商品");

            List<CheckoutGoods> list = new ArrayList<>();
            JSONObject jsonObject;
            for (int i = 0; i < goodsCount; ++i) {
                jsonObject = jsonArray.optJSONObject(i);
                CheckoutGoods checkoutGoods = new CheckoutGoods();

                checkoutGoods.setShelfDownType(jsonObject.optString("shelf_down_type"));
                checkoutGoods.setRecId(jsonObject.optString("rec_id"));
                checkoutGoods.setUserId(jsonObject.optString("user_id"));
                checkoutGoods.setSessionId(jsonObject.optString("session_id"));
                checkoutGoods.setGoodsId(jsonObject.optString("goods_id"));
                checkoutGoods.setGoodsSn(jsonObject.optString("goods_sn"));
                checkoutGoods.setGoodsName(jsonObject.optString("goods_name"));
                checkoutGoods.setMarketPrice(jsonObject.optString("market_price"));
                checkoutGoods.setGoodsPrice(jsonObject.optString("goods_price"));
                checkoutGoods.setGoodsNumber(jsonObject.optString("goods_number"));
                checkoutGoods.setGoodsAttr(jsonObject.optString("goods_attr"));
                checkoutGoods.setCustomSize(jsonObject.optString("custom_size"));
                checkoutGoods.setCanHandsel(jsonObject.optString("can_handsel"));
                checkoutGoods.setGoodsAttrId(jsonObject.optString("goods_attr_id"));
                checkoutGoods.setGoodsOff(jsonObject.optString("goods_off"));
                checkoutGoods.setLmtNum(jsonObject.optString("lmt_num"));
                checkoutGoods.setAddtime(jsonObject.optString("addtime"));
                checkoutGoods.setAttrGoodsSn(jsonObject.optString("attr_goods_sn"));
                checkoutGoods.setShippingMethod(jsonObject.optString("shipping_method"));
                checkoutGoods.setGoodsType(jsonObject.optString("goods_type"));
                checkoutGoods.setLastModified(jsonObject.optString("last_modified"));
                checkoutGoods.setWjLinkid(jsonObject.optString("wj_linkid"));
                checkoutGoods.setWjLinkidSource(jsonObject.optString("wj_linkid_source"));
                checkoutGoods.setSaveOneMonth(jsonObject.optString("save_one_month"));
                checkoutGoods.setMobileExclusive(jsonObject.optString("mobile_exclusive"));
                checkoutGoods.setGoodsWeight(jsonObject.optString("goods_weight"));
                checkoutGoods.setIsFreeShipping(jsonObject.optString("is_free_shipping"));
                checkoutGoods.setIs24hShip(jsonObject.optString("is_24h_ship"));
                checkoutGoods.setCatId(jsonObject.optString("cat_id"));
                checkoutGoods.setCatName(jsonObject.optString("cat_name"));
                checkoutGoods.setCouponAmount(jsonObject.optString("coupon_amount"));
                checkoutGoods.setSubtotalYuan(jsonObject.optString("subtotal_yuan"));
                checkoutGoods.setSubtotal(jsonObject.optString("subtotal"));
                checkoutGoods.setGoodsImg(jsonObject.optString("goods_img"));
                checkoutGoods.setUrlTitle(jsonObject.optString("url_title"));
                checkoutGoods.setImageSize(jsonObject.optString("image_size"));
                checkoutGoods.setGoodsThumb(jsonObject.optString("goods_thumb"));
                checkoutGoods.setGoodsTitle(jsonObject.optString("goods_title"));

                list.add(checkoutGoods);
            }

            CheckoutGoodsAdapter goodsAdapter = new CheckoutGoodsAdapter(context, list, "2");
            goodsAdapter.setOnItemClickListener(this);
            productListView.setAdapter(goodsAdapter);
            goodsAdapter.notifyDataSetChanged();

            goodsAdapter.setOnShareClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShareClick(CheckoutGoods checkoutGoods) {
        // Falls back to the thumbnail when the full image URL is null or empty.
        goodsImageUrl = checkoutGoods.getGoodsImg();
        if (goodsImageUrl == null || "".equals(goodsImageUrl)) {
            goodsImageUrl = checkoutGoods.getGoodsThumb();
        }
        goodsId = checkoutGoods.getGoodsId();
        goodsName = checkoutGoods.getGoodsName();
        // The goods id is appended straight after "product" with no separator, so id 123 gives
        // .../product123.html.
        productUrl = "http://m.shop.example/product" + goodsId + ".html";

        Logger.debug("OrderSuccessActivity", "待分享的商品:" + checkoutGoods.toString());

        // A new dialog is built on every click and replaces the previous reference in
        // shareWayDialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.dialog_title_share_to);
        View contentView = layoutInflater.inflate(R.layout.support_share_way, null);

        // All four rows send clicks to this activity's onClick, which dispatches on the view id.
        LinearLayout prinerestLayout = (LinearLayout) contentView.findViewById(R.id.printerest_root);
        prinerestLayout.setOnClickListener(this);

        prinerestLayout.setVisibility(View.VISIBLE);

        LinearLayout facebookLayout = (LinearLayout) contentView.findViewById(R.id.facebook_root);
        facebookLayout.setOnClickListener(this);

        LinearLayout twitterLayout = (LinearLayout) contentView.findViewById(R.id.twitter_root);
        twitterLayout.setOnClickListener(this);

        LinearLayout copyLayout = (LinearLayout) contentView.findViewById(R.id.clipboard_root);
        copyLayout.setOnClickListener(this);

        dialog.setView(contentView);
        shareWayDialog = dialog.create();
        shareWayDialog.show();
    }

    /**
     * 使用Pinterest分享商品
     *
     * @param imageUrl
     * @param productUrl
     * @param goodsId
     * @param goodsName
     */
    private void shareToPinterest(String imageUrl, String productUrl, String goodsId, String goodsName) {
        Logger.debug("OrderSuccessActivity", "使用Pinterest分享商品");
        SammydressUtils.getInstance().shareToPinterest(context, imageUrl, productUrl, goodsId, goodsName);
    }

    /**
     * 使用Facebook分享商品
     *
     * @param imageUrl
     * @param productUrl
     * @param goodsId
     * @param goodsName
     */
    private void shareToFacebook(String imageUrl, String productUrl, String goodsId, String goodsName) {
        Logger.debug("OrderSuccessActivity", "使用Facebook分享商品");

    /* create the content */
        ShareLinkContent build = new ShareLinkContent.Builder().setContentTitle(goodsName)
                .setContentUrl(Uri.parse(productUrl))
                .setImageUrl(Uri.parse(imageUrl))
                .setContentDescription(resources.getString(R.string.source_from_app)).build();

        // If the SDK reports that it cannot show a link share, nothing is shown and no callback
        // fires.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            facebookShareDialog.show(build);
        }
    }

    /**
     * 使用Twitter分享商品
     *
     * @param imageUrl
     */
    private void shareToTwitter(String imageUrl, String productUrl, String goodsId, String goodsName) {
        // With the Twitter app installed, the analytics event is sent before the image download
        // starts, so it is recorded even if the download later fails; otherwise the app's store
        // page is opened.
        boolean packageInstalled = SammydressUtils.getInstance().isPackageInstalled(context, "com.twitter.android");
        if (packageInstalled) {
            Logger.debug("OrderSuccessActivity", "Twitter is install!!");

            String label = "goodsID: " + goodsId + ";" + "goodsName: " + goodsName;
            Logger.debug("OrderSuccessActivity", "分享商品至Pinterest成功,label-->" + label);

            AnalyticsHelper.getInstance().sendEvent(context, context.getString(R.string.action_share_category),
                    context.getString(R.string.action_share_action_twitter), label);

            ShareImageTask shareImageTask = new ShareImageTask(imageUrl);
            // execute runs downloadImage on a background thread and then shareImage on the main
            // thread with its result.
            shareImageTask.execute(new Void[0]);
        } else {
            Logger.debug("OrderSuccessActivity", "Twitter is not install!!");

            String url = SammydressUtils.getInstance().getMarketUrl(context, "com.twitter.android");
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * 将图片分享至Twitter应用
     */
    class ShareImageTask extends AsyncTask {
        /**
         * imageUrl is fixed per task; imageFile is set by downloadImage and read by shareImage to
         * build the stream URI.
         */
        String imageUrl;
        File imageFile;

        public ShareImageTask(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute is called with a Void array, so this cast holds; downloadImage returns 1 on
            // success and 0 on failure.
            return downloadImage((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The Integer cast holds because doInBackground only returns the 1 or 0 from
            // downloadImage.
            shareImage((Integer) result);
        }

        protected Integer downloadImage(Void... arg0) {
            // Every download writes the same tmp.jpg in the disk cache directory, overwriting the
            // image from the previous share.
            imageFile = new File(SammydressUtils.getInstance().getDiskCacheDir(context, true), "/tmp.jpg");
            HttpURLConnection connection = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(imageUrl);
                connection = (HttpURLConnection) url.openConnection();
                // Thirty-second connect and read timeouts limit how long the background task can
                // block on the network.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setInstanceFollowRedirects(true);

                input = connection.getInputStream();
                output = new FileOutputStream(imageFile);
                copyStream(input, output);
                // Closing here flushes the file before success is reported; the second close in
                // the finally block goes through closeQuietly, which ignores errors.
                output.close();

                return 1;
            } catch (Exception e) {
                Logger.debug("ImageManager ", " Error: " + e);
                return 0;
            } finally {
                // The streams and the connection are released on both paths, and close errors are
                // swallowed so they cannot replace the returned result.
                closeQuietly(input);
                closeQuietly(output);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void closeQuietly(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                }
            }
        }

        public void copyStream(InputStream input, OutputStream output) {
            byte[] buffer = new byte[1024];
            try {
                int bytesRead;
                // Copies in 1 KB chunks until read returns -1; I/O errors are rethrown unchecked
                // so that the catch in downloadImage turns them into a 0.
                while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        protected void shareImage(Integer result) {
            super.onPostExecute(result);
            if (result == 1) {
                // Builds one ACTION_SEND intent for each activity that accepts image/jpeg whose
                // package or class name contains the Twitter package, each carrying the downloaded
                // file's URI and pinned to that package.
                List<Intent> targetedShareIntents = new ArrayList<Intent>();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                List<ResolveInfo> resInfo = context.getPackageManager()
                        .queryIntentActivities(intent, 0);
                if (!resInfo.isEmpty()) {
                    for (ResolveInfo resolveInfo : resInfo) {
                        Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                        targetedShareIntent.setType("image/jpeg");
                        Logger.debug("OrderSuccessActivity", "===================" + imageFile.getPath());
                        if (resolveInfo.activityInfo.packageName.toLowerCase()
                                .contains("com.twitter.android")
                                || resolveInfo.activityInfo.name.toLowerCase().contains(
                                "com.twitter.android")) {
                            targetedShareIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.fromFile(imageFile));
                            targetedShareIntent.setPackage(resolveInfo.activityInfo.packageName);
                            targetedShareIntents.add(targetedShareIntent);
                        }
                    }
                    // The first Twitter intent becomes the chooser's main target and any others
                    // become extra initial options; remove(0) needs at least one Twitter match in
                    // the list.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
                            "Select app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                            targetedShareIntents.toArray(new Parcelable[]{}));
                    context.startActivity(chooserIntent);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here lets the Facebook SDK deliver the share result to the callback
        // registered in loadIntentData.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Each share branch dismisses the open dialog first, then acts on the product stored by
        // the last onShareClick.
        switch (v.getId()) {
            case R.id.printerest_root:
                if (shareWayDialog != null) {
                    shareWayDialog.dismiss();
                }
                shareToPinterest(goodsImageUrl, productUrl, goodsId, goodsName);
                break;
            case R.id.facebook_root:
                if (shareWayDialog != null) {
                    shareWayDialog.dismiss();
                }

                shareToFacebook(goodsImageUrl, productUrl, goodsId, goodsName);
                break;
            case R.id.twitter_root:
                if (shareWayDialog != null) {
                    shareWayDialog.dismiss();
                }

                shareToTwitter(goodsImageUrl, productUrl, goodsId, goodsName);
                break;
            case R.id.clipboard_root:
                if (shareWayDialog != null) {
                    shareWayDialog.dismiss();
                }

                ClipboardManager myClipboard;
                // Only productUrl is copied, as plain text.
                myClipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                ClipData myClip;
                myClip = ClipData.newPlainText("text label", productUrl);
                myClipboard.setPrimaryClip(myClip);

                showToast(resources.getString(R.string.copyed_text), Toast.LENGTH_SHORT);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemAction(CheckoutGoods checkoutGoods) {
        Logger.debug("OrderSuccessActivity", "查看产品详情");

        String goodsId = checkoutGoods.getGoodsId();
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("GOODS_ID", goodsId);
        startActivity(intent);
        finish();
    }
}
