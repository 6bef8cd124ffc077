/*
 * Shows shipment tracking for one package of an order. bindViews reads the currency prefs and the
 * fragment arguments. For position 0 it renders the JSON passed in first_package_info right away.
 * Otherwise it starts a background thread that calls getTracking, retrying after failures, and on
 * success posts showDetailTravelInfo to the handler's thread. showDetailTravelInfo fills the
 * carrier name, tracking number and carrier image, then the product rows (only two shown until
 * "show all" is tapped), then the tracking event timeline. The fields firstPackageInfo,
 * trackingFound and retryCount are shared between the fetch thread, the HTTP callback and the
 * posted UI work.
 */
package com.valvato.app.sammydress.view.fragment.cart;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.mode.GoodsPicture;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammyApi;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.valvato.app.sammydress.view.activity.product.DetailedImageActivity;
import com.valvato.app.sammydress.view.fragment.base.BaseFragment;
import com.valvato.library.model.http.SyncHttpCallback;
import com.valvato.library.util.log.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：物流跟进
 */
public class OrderTravalFragment extends BaseFragment {

    private static final String TAG = "OrderTravalFragment";

    /** 没有数据(物流)时显示 */
    View emptyView;
    /** 有数据(物流)时显示 */
    ScrollView scrollView;
    TextView shippingNameView;
    TextView trackingNoView;
    ImageView trackNoInfoImageView;
    LinearLayout productsLayout;
    LinearLayout travelLayout;
    LayoutInflater inflater;
    /** 物流单号 */
    String shippingNo;
    /** 订单号 */
    String orderSn;
    /**
     * Package JSON that showDetailTravelInfo parses: either taken from the arguments or replaced
     * by the body of a successful fetch.
     */
    String firstPackageInfo;
    String rateName;
    String rateValue;
    String currencyValue;

    // 默认背景色
    int bgColors[];

    /**
     * Counts failed fetch attempts. It is a field and is never reset, so the retry limit applies
     * across the fragment instance rather than per call.
     */
    int retryCount;
    /**
     * Used by the background fetch thread to post view updates back to the thread this handler was
     * created on, since views must not be touched from the worker.
     */
    Handler handler = new Handler();
    /**
     * Number of product rows built by the last render; the "show all" click handler reads it later
     * to know how many hidden rows to reveal.
     */
    int productCount = 0;

    /**
     * Written by the HTTP callback and then returned by getTracking as the result of one attempt.
     */
    boolean trackingFound = false;

    /** 如果获取出错了，最多重试次数 */
    int maxRetries = 2;
    /** 如果获取出错了，重试间隔，单位: 秒 */
    int retryDelaySeconds = 3;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    public void initView(View v, Bundle savedInstanceState) {
        super.initView(v, savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_travel;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here, after the layout has been inflated, because bindViews looks them
        // up on the created view.
        bindViews(view);
    }


//===================================绑定视图========================================================

    private void bindViews(View view) {
        // Kept for inflating product rows and timeline rows in showDetailTravelInfo.
        inflater = LayoutInflater.from(context);

        // Five placeholder colours; image loads pick one at random with nextInt(5), so this array
        // must keep at least five entries.
        bgColors = new int[] { R.color.goods_item_bg_one, R.color.goods_item_bg_two, R.color.goods_item_bg_three,
                R.color.goods_item_bg_four, R.color.goods_item_bg_five };

        // Currency prefs fall back to USD, rate "1" and "$"; rateValue and currencyValue are
        // passed to formatPrice for each product price.
        rateName = PrefsManager.getInstance().getString(context, "prefs_ratename", "USD");
        rateValue = PrefsManager.getInstance().getString(context, "prefs_ratevalue", "1");
        currencyValue = PrefsManager.getInstance().getString(context, "prefs_currencyvalue", "$");

        emptyView = view.findViewById(R.id.travel_empty_view);
        // Starts in the empty/loading state; the scroll view replaces it only once package data is
        // rendered.
        emptyView.setVisibility(View.VISIBLE);

        scrollView = (ScrollView) view.findViewById(R.id.travel_scrollview);
        scrollView.setVisibility(View.GONE);

        shippingNameView = (TextView) view.findViewById(R.id.travel_infor_textview1);
        trackingNoView = (TextView) view.findViewById(R.id.travel_infor_textview2);
        trackNoInfoImageView = (ImageView) view.findViewById(R.id.track_no_info_imageview);
        productsLayout = (LinearLayout) view.findViewById(R.id.products_layout);

        travelLayout = (LinearLayout) view.findViewById(R.id.travel_layout);

        // 显示订单详情(物流)
        Bundle bundle = getArguments();
        // getArguments() must be non-null here, or this line throws. A missing "position" reads as
        // 0, which takes the first-package path.
        int position = bundle.getInt("position");
        // 物流单号
        shippingNo = bundle.getString("shipping_no");
        orderSn = bundle.getString("order_sn");

        // A positive position means the package JSON was not supplied, so it is fetched over the
        // network on a background thread.
        if (position > 0) {
            // 根据shipping_no查询其它分包物流信息
            Logger.debug(TAG, "根据shipping_no查询其它分包信息");

            showTrackingInfo(shippingNo, orderSn);
        } else {
            // 第一个分包信息已获取
            Logger.debug(TAG, "第一个分包信息已获取，直接显示第一个分包的详细信息");

            // The data is already at hand, so the content view is shown synchronously instead of
            // the loading view.
            emptyView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);

            firstPackageInfo = bundle.getString("first_package_info");
            // 显示第一个分包详细信息
            showDetailTravelInfo(firstPackageInfo);
        }
    }


//====================显示订单物流信息=============================================

    private void showDetailTravelInfo(String firstPackageInfo) {
        Logger.debug(TAG, "showDetailTravelInfo()");

        try {
            Logger.debug(TAG, "first_package_info-->" + firstPackageInfo);
            // A malformed or null string makes this constructor throw, and the catch at the end
            // skips all of the rendering below.
            JSONObject jsonobject = new JSONObject(firstPackageInfo);
            String shipping_name = jsonobject.optString("shipping_name");
            shippingNameView.setText(shipping_name);
            // Shows the shippingNo from the arguments, not a value from the JSON.
            trackingNoView.setText("Tracking No: " + shippingNo);

            // 显示物流图标
            // image: img_url
            final String imageUrl = jsonobject.optString("img_url");
            // optString never returns null, so in practice this skips images only when the text is
            // empty or the literal "null".
            if (imageUrl != null && (!"null".equalsIgnoreCase(imageUrl)) && (!"".equals(imageUrl))) {
                trackNoInfoImageView.setVisibility(View.VISIBLE);
                // Random index 0–4 into bgColors, used as the placeholder colour while the image
                // loads.
                int colorIndex = new Random().nextInt(5);
                Picasso.with(context).load(imageUrl)
                                     .placeholder(bgColors[colorIndex])
                                     .into(trackNoInfoImageView);

                // 点击图片放大
                trackNoInfoImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, DetailedImageActivity.class);
                        Bundle bundle = new Bundle();
                        ArrayList<GoodsPicture> img_list = new ArrayList<GoodsPicture>();
                        // The viewer gets a one-item list with the same URL in all three URL
                        // slots, opened at position 0.
                        img_list.add(new GoodsPicture("", imageUrl, imageUrl, imageUrl, ""));
                        bundle.putSerializable("img_list", img_list);
                        bundle.putInt("position", 0);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            } else {
                trackNoInfoImageView.setVisibility(View.GONE);
            }

            // 显示产品列表:goods_list
            JSONArray goods_list = jsonobject.optJSONArray("goods_list");
            Logger.debug(TAG, "goods_list_jsonarray-->" + goods_list);
            // 清空无数据和已加载的物品列表
            productsLayout.removeAllViews();

            // Reset before rebuilding so the "show all" handler sees the count for this render
            // only.
            productCount = 0;

            // A missing goods_list yields zero rows instead of a NullPointerException.
            final int totalProductCount = goods_list == null ? 0 : goods_list.length();
            // Makes sure only one "show all" row is inserted, right before the first hidden
            // product.
            boolean hibbenToBeContinued = false;
            for (int i = 0; i < totalProductCount; i++) {
                productCount++;
                JSONObject object = goods_list.optJSONObject(i);
                String goods_img = object.optString("original_img");// 图片
                String goods_name = object.optString("goods_name");// 产品名称
                String goods_price = object.optString("shop_price");// 产品价格

                // 展示: 实现动态布局显示
                View view = inflater.inflate(R.layout.travel_product_list_item, null);
                ImageView goods_imageview = (ImageView) view.findViewById(R.id.goods_imageview);

                int colorIndex = new Random().nextInt(5);
                Picasso.with(context).load(goods_img)
                                     .placeholder(bgColors[colorIndex])
                                     .into(goods_imageview);

                TextView goods_name_textview = (TextView) view.findViewById(R.id.goods_name_textview);
                goods_name_textview.setText(goods_name);
                TextView goods_price_textview = (TextView) view.findViewById(R.id.goods_price_textview);
                // The price is formatted with the currency symbol and rate, but the next line
                // hides the price view, so it is never visible.
                goods_price = SammydressUtils.getInstance().formatPrice(goods_price, currencyValue, rateValue);
                goods_price_textview.setText(goods_price);

                goods_price_textview.setVisibility(View.GONE);

                // Rows 0 and 1 are added visible; from the third product on, rows are added as
                // GONE.
                if (i <= 1) {
                    // 默认只显示两个
                    productsLayout.addView(view);
                } else {
                    // With 5 products the child order becomes 0,1 = products, 2 = "show all" row,
                    // 3,4,5 = hidden products. The reveal loop below depends on this layout.
                    if ((!hibbenToBeContinued)) {
                        View show_all_products_layout = inflater.inflate(R.layout.show_all_products_layout, null);
                        // Final copy so the click listener can hide the "show all" row itself.
                        final View show_all_products_layout3 = show_all_products_layout;

                        show_all_products_layout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Logger.debug(TAG, "共有" + productCount + "个商品");

                                show_all_products_layout3.setVisibility(View.GONE);
                                // Child indices 3..productCount are exactly the hidden products in
                                // the order built above; with 5 products this reveals children 3,
                                // 4 and 5.
                                for (int i = 3; i <= productCount; i++) {
                                    final int index = i;
                                    productsLayout.getChildAt(index).setVisibility(View.VISIBLE);

                                }
                            }
                        });
                        hibbenToBeContinued = true;
                        productsLayout.addView(show_all_products_layout);
                    }

                    // 默认隐藏
                    view.setVisibility(View.GONE);
                    productsLayout.addView(view);
                }
            }

            // 显示物流跟踪信息
            JSONArray list_jsonarray = jsonobject.optJSONArray("list");
            Logger.debug(TAG, "list_jsonarray-->" + list_jsonarray);
            // Without a "list" array the timeline keeps whatever it last showed.
            if (list_jsonarray != null) {
                travelLayout.removeAllViews();

                final int totalTrackingCount = list_jsonarray.length();

                for (int i = 0; i < totalTrackingCount; i++) {
                    JSONObject object = list_jsonarray.optJSONObject(i);
                    String area = object.optString("area");// 位置
                    String time = object.optString("ondate");
                    String status = object.optString("status");

                    // 展示: 实现动态布局显示
                    View view = inflater.inflate(R.layout.traval_detail_item, null);
                    LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.travel_left_icon_layout);
                    TextView textview1 = (TextView) view.findViewById(R.id.travel_location_textview);

                    // 如果为空则显示为"..."
                    if (area == null || "null".equalsIgnoreCase(area)) {
                        area = "...";
                    }

                    String content = "[" + area + "], " + status;
                    textview1.setText(content);

                    TextView textview2 = (TextView) view.findViewById(R.id.travel_time_textview);
                    textview2.setText(time);
                    // The first entry, the latest event, gets the checked icon, larger size, bold
                    // text and the highlight colours. Every other entry gets the smaller unchecked
                    // style.
                    if (i == 0) {
                        // 第一条物流信息
                        // 默认checked
                        linearLayout.setBackgroundResource(0);
                        linearLayout.setBackgroundResource(R.drawable.shipping_method_left_icon_checked);
                        linearLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.travel_imageview_width);
                        linearLayout.getLayoutParams().width = (int) getResources().getDimension(R.dimen.travel_imageview_height);
                        textview1.setTypeface(null, Typeface.BOLD);
                        textview1.setTextColor(ContextCompat.getColor(context, R.color.textcolor_travel_location1));
                        textview2.setTextColor(ContextCompat.getColor(context, R.color.textcolor_travel_time1));
                    } else {
                        linearLayout.setBackgroundResource(0);
                        linearLayout.setBackgroundResource(R.drawable.shipping_method_left_icon_not_checked);
                        linearLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.travel_imageview_width_min);
                        linearLayout.getLayoutParams().width = (int) getResources().getDimension(R.dimen.travel_imageview_height_min);
                        textview1.setTextColor(ContextCompat.getColor(context, R.color.textcolor_travel_location2));
                        //设置字体样式
                        textview1.setTypeface(null, Typeface.NORMAL);
                        textview2.setTextColor(ContextCompat.getColor(context, R.color.textcolor_travel_time2));
                    }
                    travelLayout.addView(view);
                }

                // With a single event, both connector lines of that row are hidden so no line
                // dangles above or below it.
                if (totalTrackingCount == 1) {
                    // 顶部和底部的竖条都隐藏
                    travelLayout.getChildAt(0).findViewById(R.id.travel_line1_view).setVisibility(View.INVISIBLE);
                    travelLayout.getChildAt(0).findViewById(R.id.travel_line2_view).setVisibility(View.INVISIBLE);
                }
                // The top connector of the first row is always hidden, because nothing sits above
                // the newest event.
                travelLayout.getChildAt(0).findViewById(R.id.travel_line1_view).setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            // Parse and view errors are only printed; the screen keeps whatever was rendered
            // before the failure.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread, so it is only called from the background fetch thread.
     */
    private void waitMillis(int millis) throws InterruptedException {
        Logger.debug(TAG, String.format("Sleeping for [%d] ms ...", millis));

        Thread.sleep(millis);

        Logger.debug(TAG, String.format("Sleeping for [%d] ms ... done", millis));
    }

    /**
     * 获取物流信息并显示
     *
     * @param shippingNo
     * @param orderSn
     */
    private void showTrackingInfo(final String shippingNo, final String orderSn) {
        Logger.debug(TAG, "show_tracking_info()" + ",shipping_no:" + shippingNo + ",order_sn:" + orderSn);

        // 后台开线程获取数据
        // 获取物流信息
        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean succeed = false;

                // With maxRetries 2 the loop makes at most three attempts: failure 1 moves
                // retryCount 0→1 and retries, failure 2 moves it 1→2 and retries, failure 3 finds
                // 2 < 2 false and gives up with retryCount 3.
                while (true) {
                    succeed = getTracking(shippingNo, orderSn);
                    Logger.debug(TAG, succeed ? "成功获取物流跟踪信息并显示" : "未能成功获取物流跟踪信息");
                    if (succeed) {
                        Logger.debug(TAG, "成功获取物流跟踪信息并显示");
                        break;
                    } else {
                        // 重试
                        if (retryCount++ < maxRetries) {
                            // 重试次数未超限，略微再试
                            Logger.info(TAG, String.format("第 ([%d] 次重试，程序中设置的最大重试次数为 [%d] 次)", retryCount, maxRetries));
                            try {
                                // Waits retryDelaySeconds × 1000 = 3000 ms between attempts. If
                                // the sleep is interrupted, the exception is printed and the retry
                                // still goes ahead.
                                waitMillis(retryDelaySeconds * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        } else {
                            // 重试次数已超限，不再次试
                            Logger.error(TAG, String.format("放弃重试 ,因为已经重试了 %d 次并未成功", retryCount));
                            break;
                        }
                    }
                }

                // Only after all attempts fail: the loading layout inside the empty view is
                // swapped for the no-tracking-detail layout on the handler's thread.
                if (!succeed) {
                    Logger.debug(TAG, "未能成功获取物流跟踪信息,提示用户是否需要重试");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.findViewById(R.id.loading_data_layout).setVisibility(View.GONE);
                            emptyView.findViewById(R.id.no_tracking_detail_layout).setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Runs on the background thread and returns the trackingFound value left by the callback. This
     * only reports this attempt's outcome if the callback has run before the request call returns.
     */
    private boolean getTracking(final String shippingNo, final String orderSn) {

        Logger.debug(TAG, "get_tracking()" + ",shipping_no:" + shippingNo + ",order_sn:" + orderSn);

        try {

            // 重试标记
            trackingFound = false;

            // The catch below is needed because this API call is declared to throw JSONException.
            // If it does throw, trackingFound stays false and the attempt counts as a failure.
            SammyApi.getInstance().getTracking(shippingNo, orderSn, new SyncHttpCallback<String>() {
                @Override
                public void onSuccess(String orderCode, String requestUrl, int statusCode, String json) {
                    Logger.debug(TAG, "get_tracking succeed:" + json);
                    try {
                        final JSONObject jsonObject = new JSONObject(json);

                        JSONArray array = jsonObject.optJSONArray("list");
                        // A response counts as success only when it contains a "list" array; any
                        // other JSON leaves trackingFound false and triggers a retry.
                        if (array != null) {

                            // 标记成功获取到物流信息，成功
                            trackingFound = true;

                            // The whole response body becomes the package JSON, so
                            // showDetailTravelInfo reads shipping_name, img_url, goods_list and
                            // list from it.
                            firstPackageInfo = json;

                            // Rendering is posted because this callback runs on the fetch thread,
                            // and the views must be updated on the handler's thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    emptyView.setVisibility(View.GONE);
                                    scrollView.setVisibility(View.VISIBLE);
                                    // 显示成功获取到的物流信息列表
                                    showDetailTravelInfo(firstPackageInfo);
                                }
                            });
                        } else {
                            // 物流信息为空，失败
                            trackingFound = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String orderCode, String requestUrl, int statusCode, String errorCode, String message) {
                    // Marks this attempt as failed so the fetch loop retries or gives up.
                    trackingFound = false;
                    Logger.debug(TAG, "get_tracking failed:" + message);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reports the value that the callback set during this attempt. It was reset to false at
        // the start of the method, so a callback that never runs counts as failure.
        return trackingFound;
    }

}
