/*
 * Shows one status group of the user's coupons as a paged list, with the group chosen by the int
 * argument. initData builds the adapter and reads the type. initView binds the views, shows the
 * loading state and fetches page 1. Each later time the page becomes visible, it clears the list
 * and reloads from page 1. Pages from UserBusinessUtil.getPromotionList are appended until the
 * adapter's size equals the server's result_num. Every loading path shares the fields requested,
 * page and loadGeneration.
 */
package com.valvato.app.sammydress.view.fragment.account;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.adapter.MyCouponAdapter;
import com.valvato.app.sammydress.mode.TemplateBean;
import com.valvato.app.sammydress.object.HidingScrollListener;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.app.sammydress.object.RefreshListener;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.UserBusinessUtil;
import com.valvato.app.sammydress.view.fragment.base.BaseFragment;
import com.valvato.library.util.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCouponFragment extends BaseFragment implements View.OnClickListener, MyCouponAdapter.CouponClickListener, RefreshListener {
    public String TAG = MyCouponFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private MyCouponAdapter adapter;
    private String userId;
    /**
     * True while a request is out, or once the last page has arrived. The scroll and footer
     * triggers load only when it is false. A failure or an incomplete page clears it.
     */
    private boolean requested;
    private LinearLayout couponContainer;
    private TextView noDataMessage;
    private LinearLayout loadingContainer;
    private LinearLayout networkErrorContainer;
    /**
     * The next page to request, starting at 1. It rises only after a successful page that leaves
     * the list incomplete, so a retry after a failure asks for the same page again.
     */
    private int page = 1;
    /**
     * Set at the end of initView. Visibility changes that come earlier do not reload, since
     * initView makes its own first request.
     */
    private boolean viewCreated = false;
    private int couponType;
    private int emptyMessageRes;
    /**
     * Raised by every reload. Each request captures the current value, and its callbacks return at
     * once if it has changed since. For example, a page 2 response captured at 3 is ignored once a
     * reload has made it 4, so the response is not appended to the emptied list.
     */
    private int loadGeneration;

    /**
     * @param couponType 优惠券状态 1待使用 2已使用 3已过期
     * @return 优惠券列表页面
     */
    public static MyCouponFragment newInstance(int couponType) {

        Bundle args = new Bundle();
        args.putInt("point_status", couponType);
        Logger.debug("point_status:" + couponType);
        MyCouponFragment fragment = new MyCouponFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        Logger.debug(TAG, "onCreate");
        // prepareData runs before initView so the adapter already exists when initViews attaches
        // it to the RecyclerView.
        prepareData();

    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        Logger.debug(TAG, "onViewCreated");
        initViews(view);

        showLoading();
        reloadCoupons();
        viewCreated = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug(TAG, "setUserVisibleHint:" + isVisibleToUser + ",mHasRequested-->" + requested);
        if (isVisibleToUser) {
            // The first call can come before the view exists. viewCreated filters that case out.
            if (viewCreated) {
                reloadCoupons();
            }
        }
    }

    private void reloadCoupons() {
        Logger.debug(TAG, "重新加载第" + couponType + "个couponType数据");
        // Paging is reset and the generation bumped before the adapter is cleared, so any pending
        // request is discarded. This path neither checks requested nor switches to the loading
        // screen.
        page = 1;
        loadGeneration++;
        if (adapter != null) {
            adapter.clearCoupons();
            adapter.notifyDataSetChanged();
        }
        loadCoupons();
    }

    public void prepareData() {
        PrefsManager prefsManager = PrefsManager.getInstance();
        userId = prefsManager.getString(context, "prefs_user_id", "");
        requested = false;
        adapter = new MyCouponAdapter(context);
        adapter.setClickListener(this);
        adapter.setLoadMoreListener(this);
        Bundle arguments = getArguments();
        // Without arguments, couponType stays 0. With arguments but no key, it reads as 1. Types
        // 1, 2 and 3 each pick their own empty-list message and tell the adapter their type. Any
        // other value skips all three branches.
        if (arguments != null) {
            couponType = arguments.getInt("point_status", 1);
        }
        if (couponType == 1) {
            emptyMessageRes = R.string.my_coupon_empty_valid_msg;
            adapter.setCouponType(1);
        } else if (couponType == 2) {
            emptyMessageRes = R.string.my_coupon_empty_used_msg;
            adapter.setCouponType(2);
        } else if (couponType == 3) {
            emptyMessageRes = R.string.my_coupon_empty_expired_msg;
            adapter.setCouponType(3);
        }
        Logger.debug("couponType:" + couponType);
    }

    public void initViews(View view) {
        Logger.debug(TAG, "setupView");

        couponContainer = (LinearLayout) view.findViewById(R.id.my_coupon_container);
        noDataMessage = (TextView) view.findViewById(R.id.no_data_msg);
        loadingContainer = (LinearLayout) view.findViewById(R.id.loading_container);
        networkErrorContainer = (LinearLayout) view.findViewById(R.id.network_error_container);
        view.findViewById(R.id.click_to_refresh_button).setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.my_coupon_listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
    }


    /**
     * Each of the four show methods makes exactly one of the list, empty message, loading and
     * network-error views visible and hides the other three.
     */
    public void showList() {
        couponContainer.setVisibility(View.VISIBLE);
        networkErrorContainer.setVisibility(View.GONE);
        noDataMessage.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);

    }

    public void showEmpty() {
        couponContainer.setVisibility(View.GONE);

        noDataMessage.setVisibility(View.VISIBLE);
        noDataMessage.setText(emptyMessageRes);
        loadingContainer.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.GONE);
    }

    public void showLoading() {
        couponContainer.setVisibility(View.GONE);

        noDataMessage.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);

    }

    public void showNetworkError() {
        couponContainer.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        noDataMessage.setVisibility(View.GONE);
    }


    public void loadCoupons() {
        try {
            // Set before the call so the scroll and footer triggers cannot start a second request
            // while this one is out.
            requested = true;
            final int generation = loadGeneration;
            Logger.debug(TAG, "before load data,couponType-->" + couponType);

            // The request uses the current page and couponType. loadUrl gets the response body and
            // loadPage gets failures. Parse errors in loadUrl are also routed to loadPage.
            UserBusinessUtil.getInstance().getPromotionList(context, page, couponType, new PageCallback() {
                @Override
                public void loadUrl(String responseString) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    try {
                        Log.d(TAG, "promotion_list onSuccess,responseString-->" + responseString);
                        JSONObject content = new JSONObject(responseString);
                        JSONArray items = content.optJSONArray("items");
                        final ArrayList<TemplateBean> coupons = new ArrayList<>();
                        // A response without "items" throws here. The catch below handles it as a
                        // failed load.
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject jsonObject = items.optJSONObject(i);
                            final TemplateBean templateBean = new TemplateBean();
                            // Caption holds the coupon code, which onCouponClick copies. optString
                            // turns missing keys into empty strings.
                            templateBean.setLabel(jsonObject.optString("id"));
                            templateBean.setCaption(jsonObject.optString("code"));
                            templateBean.setDescription(jsonObject.optString("exp_time"));
                            templateBean.setHint(jsonObject.optString("cishu"));
                            templateBean.setButtonText(jsonObject.optString("times"));
                            templateBean.setDetail(jsonObject.optString("fangshi"));
                            templateBean.setTip(jsonObject.optString("youhuilv"));
                            templateBean.setPrefix(jsonObject.optString("code_type"));
                            templateBean.setSuffix(jsonObject.optString("source"));
                            templateBean.setFooter(jsonObject.optString("goods"));
                            templateBean.setNote(jsonObject.optString("format_exp_time"));
                            templateBean.setTemplate(jsonObject.optString("tips"));
                            templateBean.setExtra(jsonObject.optString("format_use_time"));


                            coupons.add(templateBean);
                        }
                        adapter.addCoupons(coupons);
                        adapter.notifyDataSetChanged();
                        // result_num is the server's total, and a missing key reads as 0. Suppose
                        // there are 25 coupons and each page brings 10. After page 1 the adapter
                        // holds 10, so the footer stays LOADING, requested is cleared and page
                        // becomes 2. After page 3 it holds 25, so the footer shows LOAD_END and
                        // requested stays true, and no further page is fetched.
                        int resultNum = content.optInt("result_num");
                        Logger.debug(TAG, "用户的订单总数-->" + resultNum);
                        if (resultNum == adapter.getCoupons().size()) {
                            adapter.setLoadState(MyCouponAdapter.LOAD_STATE.LOAD_END);
                            // Only a zero total with an empty adapter shows the empty page, and
                            // the method returns before showList.
                            if (resultNum == 0) {
                                Logger.debug(TAG, "第一次加载如果无数据，显示空白页");
                                showEmpty();
                                return;
                            }
                        } else {
                            adapter.setLoadState(MyCouponAdapter.LOAD_STATE.LOADING);
                        }
                        if (resultNum != 0) {
                            if (resultNum == adapter.getCoupons().size()) {
                                requested = true;
                            } else {
                                requested = false;
                                page++;
                            }
                            showList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadPage(0, responseString);
                    }

                }

                @Override
                public void loadPage(int statusCode, String responseString) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    Log.d(TAG, "promotion_list onFailure,responseString-->" + responseString);
                    // If coupons are already shown, the failure appears only in the list footer.
                    // With none shown, the whole page switches to the network-error view. Either
                    // way requested is cleared, so scrolling, the footer retry or the refresh
                    // button can ask for the same page again.
                    if (adapter != null && adapter.getCoupons().size() > 0) {
                        showToast(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
                        adapter.setLoadState(MyCouponAdapter.LOAD_STATE.LOAD_FAILED);
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
                        showNetworkError();
                    }
                    requested = false;
                }
            });
        } catch (Exception e) {
            // Only an exception thrown while starting the request ends up here. It shows the empty
            // page, not the error view.
            e.printStackTrace();
            showEmpty();
        }
    }


    @Override
    public void onTryAgain() {
        Logger.debug(TAG, "action:onTryAgain,mHasRequested-->" + requested);
        // Reached through the adapter, which holds this fragment as its load-more listener. It
        // resets the footer to LOADING and fetches the current page, unless a request is out or
        // the list is complete.
        if (!requested) {
            requested = true;
            adapter.setLoadState(MyCouponAdapter.LOAD_STATE.LOADING);
            adapter.notifyDataSetChanged();
            loadCoupons();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.click_to_refresh_button) {
            retryLoad();
        }
    }

    private void retryLoad() {
        // Runs from the network-error screen's button. It keeps page and generation, so the same
        // page is requested again, and it does not check requested.
        showLoading();

        loadCoupons();
    }

    HidingScrollListener scrollListener = new HidingScrollListener() {
        @Override
        public void onHide() {

        }

        @Override
        public void onShow() {

        }

        @Override
        public void onBottomReached() {
            // The next page is fetched only when requested is false, which happens after an
            // incomplete page or a failure.
            if (!requested) {
                requested = true;
                loadCoupons();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };


    @Override
    public void onCouponClick(View view, final TemplateBean coupon) {
        // Each click builds a new popup. Its one handled item copies the coupon code to the
        // clipboard as plain text and confirms with a toast. Other items return false, so they are
        // not consumed.
        PopupMenu menu = new PopupMenu(context, view, Gravity.RIGHT);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_copy_coupon: {
                        String couponCaption = coupon.getCaption();
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("text label", couponCaption);
                        cmb.setPrimaryClip(clip);
                        showToast(resources.getString(R.string.copyed_coupon), Toast.LENGTH_SHORT);
                    }
                    return true;
                    default:
                        return false;
                }
            }
        });
        menu.inflate(R.menu.coupon_popup_menu);
        menu.show();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_coupon;
    }


}
