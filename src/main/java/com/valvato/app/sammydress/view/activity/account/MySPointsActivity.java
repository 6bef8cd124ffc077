/*
 * Shows the user's point records page by page in a RecyclerView, switching between loading,
 * content and network error containers. onCreate reads the stored user id, creates the adapter,
 * wires the list, shows the loading view and requests page 1. The callback parses items into
 * PointRecord objects and always appends them. On page 1 it broadcasts the balance of the first
 * record. It then compares result_num with the adapter's count to set the footer state and decide
 * whether to advance the page. isLoading keeps bottom-scroll loads to one at a time and stops them
 * once everything is loaded. A toolbar menu item opens AboutDetailActivity.
 */
package com.valvato.app.sammydress.view.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.adapter.MySPointAdapter;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.mode.PointRecord;
import com.valvato.app.sammydress.object.HidingScrollListener;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.app.sammydress.utils.AppBroadcastSender;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.UserBusinessUtil;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.library.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySPointsActivity extends BaseActivity {
    private String TAG = MySPointsActivity.class.getSimpleName();

    /**
     * Read once in initData; an empty string when no id is stored, and it is passed to the request
     * as is.
     */
    private String userId;
    private MySPointAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Starts at 1 in initData and only ever increases; nothing shown here resets it.
     */
    private int page;
    private LinearLayout contentContainer;
    private LinearLayout loadingContainer;
    private LinearLayout networkErrorContainer;
    /**
     * True while a request is in flight and also once every record is loaded, which stops further
     * bottom-scroll requests.
     */
    private boolean isLoading;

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
            // Setting the flag before the call keeps a burst of bottom events from starting
            // several requests.
            if (!isLoading) {
                isLoading = true;
                loadPointRecords();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_s_points);
        Logger.debug(TAG, "onCreate");
        // initData has to run before initViews, because initViews attaches the adapter that
        // initData creates.
        initData();
        initViews();
        showLoadingView();
        loadPointRecords();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the toolbar show the inflated menu.
        super.onCreateOptionsMenu(menu);
        //加载菜单文件到 menu
        getMenuInflater().inflate(R.menu.men_s_point, menu);
        return true;
    }

    @Override
    public boolean onToolbarMenuItemSelected(@IdRes int menuItemId, @NonNull MenuItem item) {
        // Only the about item opens a screen, titled through the detail_title extra; every item,
        // including this one, still goes to the base class.
        if (menuItemId == R.id.action_about_s_point) {
            Bundle bundle = new Bundle();
            bundle.putString("detail_title", context.getString(R.string.title_about_my_coupon));

            Intent intent = new Intent(context, AboutDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        return super.onToolbarMenuItemSelected(menuItemId, item);
    }

    public void initData() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        userId = PrefsManager.getInstance().getString(context, "prefs_user_id", "");
        adapter = new MySPointAdapter(context);
        page = 1;
        AnalyticsHelper.getInstance().sendScreenView(context, getResources().getString(R.string.screen_name_my_s_points), null);
    }

    public void initViews() {
        loadingContainer = (LinearLayout) findViewById(R.id.loading_container);
        networkErrorContainer = (LinearLayout) findViewById(R.id.network_error_container);
        contentContainer = (LinearLayout) findViewById(R.id.my_s_points_container);

        recyclerView = (RecyclerView) findViewById(R.id.my_s_points_listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
                false));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void showContent() {
        contentContainer.setVisibility(View.VISIBLE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
    }

    public void showLoadingView() {
        contentContainer.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
    }

    public void showNetworkError() {
        contentContainer.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
    }

    private void loadPointRecords() {
        try {
            // Set here too, so the first load, which does not come through the scroll listener,
            // also blocks bottom-scroll requests until it finishes.
            isLoading = true;
            UserBusinessUtil.getInstance().getPointUsedRecords(context, userId, page, new PageCallback() {
                @Override
                public void loadUrl(String result) {
                    try {
                        Logger.debug(TAG, "getPointUsedRecords onGetDataSucceed,result-->" + result);
                        JSONObject obj = new JSONObject(result);
                        // A missing items array yields null, and the length call below then throws
                        // into the catch, which shows the network error view.
                        JSONArray items = obj.optJSONArray("items");
                        List<PointRecord> list = new ArrayList<>();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject itemObj = items.optJSONObject(i);
                            String rid = itemObj.optString("rid");
                            String adddate = itemObj.optString("adddate");
                            String user_id = itemObj.optString("user_id");
                            String income = itemObj.optString("income");
                            String outgo = itemObj.optString("outgo");
                            String balance = itemObj.optString("balance");
                            String note = itemObj.optString("note");
                            String note_id = itemObj.optString("note_id");
                            String note_parameter_values = itemObj.optString("note_parameter_values");
                            String order_sn = itemObj.optString("order_sn");
                            String adddate_int = itemObj.optString("adddate_int");
                            Logger.debug(TAG, "spoint item: note" + note);
                            list.add(new PointRecord(rid, adddate, user_id, income,
                                    outgo, balance, note, note_id, note_parameter_values, order_sn, adddate_int));

                            // Fires at most once per page 1 response, and sends nothing if page 1
                            // has no items.
                            if (page == 1 && i == 0) {
                                /*用第一页第一条记录的余额刷新我的S点*/
                                AppBroadcastSender.getInstance().sendShowNewSPoints(context, balance);
                            }
                        }
                        // Rows are always appended, since page stays above 1 after the first load
                        // and nothing here clears the adapter.
                        adapter.addPoints(list);
                        adapter.notifyDataSetChanged();
                        int resultNum = obj.optInt("result_num");
                        Logger.debug(TAG, "用户的积分记录总数-->" + resultNum + ", adapter.getData().size()-->" + adapter.getPoints().size());
                        // Example: result_num 12 with 10 rows loaded sets LOADING, clears
                        // isLoading and moves page to 2; the next 2 rows make 12, so the footer
                        // shows LOAD_END and loading stops.
                        if (resultNum == adapter.getPoints().size()) {
                            /*代表全部数据已加载完成，不需要继续加载数据*/
                            adapter.setLoadState(MySPointAdapter.LOAD_STATE.LOAD_END);
                        } else {
                            adapter.setLoadState(MySPointAdapter.LOAD_STATE.LOADING);
                        }
                        // When result_num is 0, isLoading keeps the true value set before the
                        // request, so no further pages are asked for; the empty list is still
                        // shown as content.
                        if (resultNum != 0) {
                            if (resultNum == adapter.getPoints().size()) {
                                isLoading = true;
                            } else {
                                isLoading = false;
                                page++;
                            }
                        }
                        showContent();

                    } catch (Exception e) {
                        // A parse failure switches to the full-screen error view even when rows
                        // from earlier pages are on screen.
                        e.printStackTrace();
                        showNetworkError();
                    }
                }

                @Override
                public void loadPage(int nextPageNumber, String result) {
                    // Handles the failed-request callback. Rows already shown are kept with a
                    // failed footer; with none, the full-screen error appears. Clearing isLoading
                    // lets the next bottom scroll retry the same page.
                    if (adapter != null && adapter.getPoints().size() > 0) {
                        showToast(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
                        adapter.setLoadState(MySPointAdapter.LOAD_STATE.LOAD_FAILED);
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
                        showNetworkError();
                    }
                    isLoading = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
