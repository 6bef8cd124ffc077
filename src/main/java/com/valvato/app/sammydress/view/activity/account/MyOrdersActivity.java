/*
 * Lists the user's orders page by page in a RecyclerView and switches between the loading,
 * content, empty and network error containers. resetAndLoad starts from page 1, and requestOrders
 * asks UserBusinessUtil for the current page. Its callback parses order_list into MyOrder objects,
 * then replaces or appends them in the adapter. It compares result_num with the adapter's count to
 * decide whether to advance the page or mark the list finished. hasRequested gates loading: it is
 * set while a request is in flight or once everything is loaded, and cleared when more pages
 * remain or a request fails. As a result, a bottom scroll and the adapter's retry start at most
 * one request at a time. A local refresh-orders broadcast restarts the list from page 1; its
 * receiver is registered in initViews and removed in onDestroy.
 */
package com.valvato.app.sammydress.view.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.adapter.MyOrdersAdapter;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.mode.MyOrder;
import com.valvato.app.sammydress.object.HidingScrollListener;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.app.sammydress.object.RefreshListener;
import com.valvato.app.sammydress.utils.UserBusinessUtil;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.app.sammydress.view.activity.cart.OrderDetailActivity;
import com.valvato.library.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the refresh button, for order rows through
 * OrderClickListener, and for the list footer's retry through RefreshListener.
 */
public class MyOrdersActivity extends BaseActivity implements View.OnClickListener,
        MyOrdersAdapter.OrderClickListener, RefreshListener {
    /***
     * 主界面容器
     **/
    LinearLayout mainContainer;
    /***
     * 加载失败的容器
     **/
    LinearLayout networkErrorContainer;
    /***
     * 第一次加载等待中的容器
     **/
    LinearLayout loadingContainer;
    /***
     * 暂无信息容器
     **/
    TextView emptyView;

    /**
     * Holds the loaded orders; getOrders().size() is the count checked against the server's
     * result_num.
     */
    MyOrdersAdapter adapter;

    RecyclerView recyclerView;
    /***
     * 从第几页开始加载
     **/
    int page;
    /***
     * 是否正在请求或已加载全部数据
     **/
    private boolean hasRequested;
    private LocalBroadcastManager broadcastManager;

    /**
     * Only onBottomReached has any effect; it is what drives paging as the user scrolls.
     */
    HidingScrollListener scrollListener = new HidingScrollListener() {
        @Override
        public void onHide() {

        }

        @Override
        public void onShow() {

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onBottomReached() {
            // Checking and setting the flag before requesting means repeated bottom events while
            // scrolling start only one request.
            if (!hasRequested) {
                hasRequested = true;
                requestOrders();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("MyOrdersActivity", "onCreate()");
        setContentView(R.layout.activity_my_orders);
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initViews, so refresh broadcasts from other screens reach
        // this list for as long as the activity exists, including while it is in the background.
        super.onDestroy();
        //注销刷新订单的广播接收器
        broadcastManager.unregisterReceiver(refreshReceiver);
    }

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setToolbarTitle(getString(R.string.my_orders));
        mainContainer = (LinearLayout) findViewById(R.id.my_orders_main);
        networkErrorContainer = (LinearLayout) findViewById(R.id.network_error_container);
        findViewById(R.id.click_to_refresh_button).setOnClickListener(this);

        loadingContainer = (LinearLayout) findViewById(R.id.loading_container);
        emptyView = (TextView) findViewById(R.id.tv_empty);

        recyclerView = (RecyclerView) findViewById(R.id.my_orders_listview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MyOrdersAdapter(context);
        adapter.setOrderClickListener(this);
        // The adapter reports retry taps on its footer through onTryAgain.
        adapter.setLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        broadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valvato.app.sammydress.action.ACTION_REFRESH_MY_ORDERS");
        broadcastManager.registerReceiver(refreshReceiver, filter);
    }

    private void loadData() {
        resetAndLoad();
        AnalyticsHelper.getInstance().sendScreenView(context,
                getResources().getString(R.string.screen_name_my_orders), null);
    }

    private void resetAndLoad() {
        // Resetting to page 1 makes the callback replace the adapter contents instead of
        // appending. It also makes any response still outstanding for a later page fail the
        // requestedPage check.
        page = 1;
        showLoadingView();
        requestOrders();
    }

    private void requestOrders() {
        try {
            hasRequested = true;
            // Captures the page this request is for. Both callbacks drop a response once page has
            // changed since, for example a page 3 result arriving after a refresh reset page to 1.
            final int requestedPage = page;
            UserBusinessUtil.getInstance().getOldOrders(context, page, new PageCallback() {
                @Override
                public void loadUrl(String result) {
                    Logger.debug(result);
                    if (requestedPage != page) {
                        return;
                    }
                    try {
                        JSONObject obj = new JSONObject(result);
                        // optJSONArray gives null when order_list is missing; the length call then
                        // throws and the catch below treats it as a failed load.
                        JSONArray orders = obj.optJSONArray("order_list");
                        List<MyOrder> list = new ArrayList<>();
                        int len = orders.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject orderObj = orders.optJSONObject(i);
                            MyOrder myOrder = new MyOrder();
                            myOrder.setOrderId(orderObj.optString("order_id"));
                            myOrder.setOrderSn(orderObj.optString("order_sn"));
                            myOrder.setOrderTime(orderObj.optString("order_time"));
                            myOrder.setOrderTimeInt(orderObj.optString("order_time_int"));
                            myOrder.setOrderStatus(orderObj.optString("order_status"));
                            myOrder.setOrderStatusStr(orderObj.optString("order_status_str"));
                            myOrder.setTotalFee(orderObj.optString("total_fee"));
                            myOrder.setIsReviewed(orderObj.optString("is_reviewed"));
                            myOrder.setIsDelete(orderObj.optString("is_delete"));
                            list.add(myOrder);
                        }
                        // Page 1 replaces any previous rows, which keeps a refresh from
                        // duplicating orders; later pages are appended.
                        if (page == 1) {
                            adapter.setOrders(list);
                        } else {
                            adapter.addOrders(list);
                        }
                        adapter.notifyDataSetChanged();

                        int resultNum = obj.optInt("result_num");
                        Logger.debug("MyOrdersActivity", "用户的订单总数-->" + resultNum);
                        // Example: result_num 25 with 20 rows loaded sets LOADING, clears
                        // hasRequested and moves page to 2; when page 2 adds 5 rows, 25 equals 25,
                        // so the footer shows LOAD_END and hasRequested stays true, stopping
                        // further loads.
                        if (resultNum == adapter.getOrders().size()) {
                            adapter.setLoadState(MyOrdersAdapter.LOAD_STATE.LOAD_END);
                            // Returning here leaves hasRequested true, so scrolling on an empty
                            // list triggers no further requests.
                            if (resultNum == 0) {
                                /*第一次加载如果无数据，显示空白页*/
                                Logger.debug("MyOrdersActivity", "第一次加载如果无数据，显示空白页");
                                showEmpty();
                                return;
                            }
                        } else {
                            adapter.setLoadState(MyOrdersAdapter.LOAD_STATE.LOADING);
                        }
                        if (resultNum != 0) {
                            if (resultNum == adapter.getOrders().size()) {
                                hasRequested = true;
                            } else {
                                hasRequested = false;
                                page++;
                            }
                            showContent();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Rows already shown are kept with a failed footer; with none, the
                        // full-screen error appears. Clearing hasRequested lets the retry or the
                        // next bottom scroll request the same page again.
                        if (adapter.getOrders().size() > 0) {
                            adapter.setLoadState(MyOrdersAdapter.LOAD_STATE.LOAD_FAILED);
                            adapter.notifyDataSetChanged();
                        } else {
                            showNetworkError();
                        }
                        hasRequested = false;
                    }
                }

                @Override
                public void loadPage(int nextPageNumber, String result) {
                    Logger.debug("MyOrdersActivity",
                            "getMyOrders onGetDataFailed,result-->" + result);
                    if (requestedPage != page) {
                        return;
                    }
                    if (adapter != null && adapter.getOrders().size() > 0) {
                        showToast(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
                        adapter.setLoadState(MyOrdersAdapter.LOAD_STATE.LOAD_FAILED);
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
                        showNetworkError();
                    }
                    hasRequested = false;
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes back, and the item is still passed to the base class afterwards.
        switch (item.getItemId()) {
            /**
             * toolbar的左上角返回键返回上一页
             */
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_to_refresh_button:
                reloadOrders();
                break;
            default:
                break;
        }
    }

    /**
     * Unlike resetAndLoad, this keeps the current page value, so the error screen's refresh button
     * retries the page that failed.
     */
    private void reloadOrders() {
        loadingContainer.setVisibility(View.VISIBLE);
        networkErrorContainer.setVisibility(View.GONE);
        mainContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        requestOrders();
    }

    private void showLoadingView() {
        mainContainer.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        mainContainer.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        mainContainer.setVisibility(View.VISIBLE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Public, unlike the other view switches, though the body has the same form.
     */
    public void showNetworkError() {
        mainContainer.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Calls resetAndLoad only for the refresh-orders action; other actions are ignored.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug("MyOrdersActivity", "接收到广播,action:" + action);
            switch (action) {
                case "com.valvato.app.sammydress.action.ACTION_REFRESH_MY_ORDERS":
                    resetAndLoad();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onOrderClick(MyOrder order) {
        Logger.debug("MyOrdersActivity", "用户进入订单详情页,order-->" + order.toString());
        Intent intent = new Intent(context, OrderDetailActivity.class);
        // With CLEAR_TOP, an OrderDetailActivity already in the task is brought forward and the
        // activities above it are closed, rather than stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The order travels in the intent, so MyOrder has to be Serializable or Parcelable for
        // this putExtra call to compile.
        intent.putExtra("detail_order", order);
        intent.putExtra("IsNewOrder", false);
        startActivity(intent);
    }

    @Override
    public void onTryAgain() {
        Logger.debug("MyOrdersActivity", "action:onTryAgain,mHasRequested-->" + hasRequested);
        // Uses the same hasRequested gate as scrolling, so a retry tap during an in-flight request
        // does nothing; the footer shows LOADING before the request goes out.
        if (!hasRequested) {
            hasRequested = true;
            adapter.setLoadState(MyOrdersAdapter.LOAD_STATE.LOADING);
            adapter.notifyDataSetChanged();
            requestOrders();
        }
    }
}
