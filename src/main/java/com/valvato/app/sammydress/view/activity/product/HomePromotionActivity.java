/*
 * Shows one promotion feed, chosen by the intent's "action" extra, as a paged staggered grid of
 * goods, with a right-hand drawer for sort order, flag filters, a category and attribute keywords.
 * onCreate reads the extras and builds the adapters, binds the views, then requests page 1 through
 * loadPromotionData. Each reply fills the grid through parseGoods and, on page 1, rebuilds the
 * drawer through parseFilters. Every filter or sort change resets page to 1 and reloads. The
 * shared fields page, loading and requestCount keep one current request and discard replies that
 * come back late. A local broadcast and the toolbar menu keep the cart badge up to date.
 */
package com.valvato.app.sammydress.view.activity.product;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressApplication;
import com.valvato.app.sammydress.adapter.StaggeredGridAdapter;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.mode.Goods;
import com.valvato.app.sammydress.mode.GoodsChildFilter;
import com.valvato.app.sammydress.mode.StringHolder;
import com.valvato.app.sammydress.object.HidingScrollListener;
import com.valvato.app.sammydress.object.ItemClickListener;
import com.valvato.app.sammydress.object.ItemOffsetDecoration;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.app.sammydress.object.RefreshListener;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammyApi;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.app.sammydress.view.activity.cart.CartActivity;
import com.valvato.library.util.ScreenUtils;
import com.valvato.library.util.log.Logger;
import com.google.android.gms.analytics.ecommerce.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists one promotion feed, picked by the "action" extra, as a paged staggered grid. A right-hand
 * drawer holds the sort spinner and filter check boxes, and a toolbar badge shows the cart count.
 * At most one page request is meant to be in flight: the "loading" flag guards onBottomReached and
 * onTryAgain.
 */
public class HomePromotionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, ItemClickListener, RefreshListener {
    /**
     * The "action" extra. It selects the feed and is sent with every request; the value
     * "clearance" also switches the sort arrays and the default sort position.
     */
    private String action;
    private Button filterClearButton;
    private FloatingActionButton filterDataButton;
    private Button filterDoneButton;
    private DrawerLayout filterDrawerLayout;
    private View filterHeadView;
    /**
     * Set to the group of the last clicked drawer child; 0 is the category group and higher values
     * are attribute groups.
     */
    private int filterGroupIndex;
    /**
     * Edited in place by single-character replace at offsets 0, 2, 4 and 6, so it must keep the
     * exact seven-character form it is given in setupData.
     */
    private StringBuffer filterFlags;
    /**
     * Copy of filterFlags that is sent with the request; it stays null until a flag check box or
     * the clear button is first clicked.
     */
    private String filterCode;
    private ExpandableListView filterRightDrawer;
    private int itemWidth;
    private LinearLayout loadingContainer;
    private TextView noDataMsg;
    private LinearLayout networkErrorContainer;
    private int screenWidth;
    private RelativeLayout promotionContainer;
    private CheckBox mobileExclusiveCheck;
    private CheckBox freeShippingCheck;
    private CheckBox priorityDispatchCheck;
    private LinearLayout filterByLayout;
    private CheckBox onSaleCheck;
    private StaggeredGridAdapter gridAdapter;
    private int columns;
    /**
     * True from the start of a request until its reply or failure is handled; onBottomReached and
     * onTryAgain start no request while it is set.
     */
    private boolean loading;
    private RecyclerView promotionListView;
    /**
     * Registered in setupData and unregistered in onDestroy; the two calls must stay paired.
     */
    LocalBroadcastManager localBroadcastManager;
    private StaggeredGridLayoutManager gridLayoutManager;
    /**
     * The current sort value, always one entry of orderByValues; onItemSelected reloads only when
     * the spinner maps to a different entry.
     */
    private String orderBy;
    private String userId;
    /**
     * cat_id of the chosen category, or "" after it is deselected. getChildView checks a category
     * child when its cat_id equals this value.
     */
    private String selectedCategory;
    /**
     * Total match count from the last reply. parseGoods compares it with the adapter's size to
     * decide whether more pages remain.
     */
    private int resultNum;
    /**
     * 1-based page to request next. It is reset to 1 on every filter or sort change and
     * incremented only after a successful reply, so a failed page is asked for again.
     */
    private int page;
    /**
     * Sort values sent to the server, indexed like the display strings given to the spinner, so a
     * spinner position picks its value directly.
     */
    private String[] orderByValues;
    private int totalPage;
    /**
     * Increments once per request; a reply whose captured id no longer matches it is dropped.
     */
    private int requestCount;
    private TextView cartCountView;
    private TextView resultTotal;
    private Spinner sortSpinner;
    private PromotionFilterAdapter filterAdapter;
    private String title;
    /**
     * Attribute filters joined by "~", each token in the form brief_keyword, for example
     * "color_Red~size_M"; getChildView's click handler adds or removes tokens.
     */
    private StringBuffer categoryFilters;
    private String tag = HomePromotionActivity.class.getSimpleName();
    /**
     * onShow and onHide slide the filter button back in and out. onBottomReached asks for the next page
     * unless one is already loading.
     */
    HidingScrollListener scrollListener = new HidingScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onShow() {
            HomePromotionActivity.this.showFilterButton();
        }

        @Override
        public void onHide() {
            HomePromotionActivity.this.hideFilterButton();
        }

        @Override
        public void onBottomReached() {
            // Without this guard, repeated bottom-reached callbacks during one fetch would each
            // start a request for the same page.
            if (!HomePromotionActivity.this.loading) {
                Logger.debug(HomePromotionActivity.this.tag, "执行翻页操作");
                HomePromotionActivity.this.loading = true;
                HomePromotionActivity.this.loadPromotionData();
            }
        }
    };
    /**
     * Refreshes the toolbar badge when a cart-count broadcast arrives; the count is read from the
     * application object.
     */
    BroadcastReceiver cartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug(HomePromotionActivity.this.tag, "action-->" + action);
            if ("com.valvato.app.sammydress.action.ACTION_SHOW_CART_COUNTS".equals(action)) {
                SammydressApplication app = (SammydressApplication) HomePromotionActivity.this.getApplication();
                // The count comes from getNetworkEnvironment on the application, the same call
                // onCreateOptionsMenu uses, so the badge shows one value whether updated from the
                // menu or the broadcast.
                int totalCarts = app.getNetworkEnvironment();
                HomePromotionActivity.this.updateCartCount(totalCarts);
            }
        }
    };

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_promotion);
        // The order matters: bindViews needs filterHeadView, the adapters, action and
        // orderByValues from setupData, and loadPromotionData's callbacks touch the views bound by
        // bindViews.
        setupData();
        bindViews();
        sendCategoryData();
        showLoadingContainer();
        loadPromotionData();
    }

    /**
     * Sends a remarketing hit for this page under its title. Any exception is printed and
     * swallowed so that a failed hit doesn't stop onCreate.
     */
    private void sendCategoryData() {
        try {
            Logger.debug(this.tag, ">>>>>>>>>>send server to server data begin(category)<<<<<<<<<<<<");
            String pageName = this.title;
            SammydressUtils.getInstance().sendRemarketing(this.context, "category", pageName, "", null, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the receiver registered in setupData so that broadcasts no longer reach this
        // finished activity.
        this.localBroadcastManager.unregisterReceiver(this.cartReceiver);
    }

    /**
     * Reads the extras, sets the default filter and sort state, creates both adapters, sizes grid
     * items for the screen and registers the cart receiver. It must run before bindViews.
     */
    public void setupData() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Bundle bundle = getIntent().getExtras();
        // With no extras, title and action stay null, so the non-clearance arrays are used and a
        // null action is sent.
        if (bundle != null) {
            this.title = bundle.getString("title");
            this.action = bundle.getString("action");
        }
        // Flags "onSale,priorityDispatch,freeShipping,mobileExclusive", each "0" or "1"
        this.filterFlags = new StringBuffer("0,0,0,0");
        this.categoryFilters = new StringBuffer();
        this.filterAdapter = new PromotionFilterAdapter();
        this.filterAdapter.activity = this;
        this.filterAdapter.groups = new ArrayList<>();
        this.filterAdapter.children = new ArrayList<>();
        this.userId = PrefsManager.getInstance().getString(this.context, "prefs_user_id", "");
        this.filterHeadView = getLayoutInflater().inflate(R.layout.filter_expandableview_head, null);
        // Orientation values 2 and 1 are Configuration's landscape and portrait constants; each
        // reads its own column count resource.
        if (this.resources.getConfiguration().orientation == 2) {
            this.columns = this.resources.getInteger(R.integer.staggered_columns_landscape);
        } else if (this.resources.getConfiguration().orientation == 1) {
            this.columns = this.resources.getInteger(R.integer.staggered_columns_portrait);
        }
        // Clearance feeds default to the last sort value and others to the first; bindViews
        // selects the matching spinner position so both agree.
        if ("clearance".equals(this.action)) {
            this.orderByValues = this.resources.getStringArray(R.array.clearance_filter_orderBy_value);
            this.orderBy = this.orderByValues[this.orderByValues.length - 1];
        } else {
            this.orderByValues = this.resources.getStringArray(R.array.filter_orderBy_value);
            this.orderBy = this.orderByValues[0];
        }
        // The second argument 1 is StaggeredGridLayoutManager.VERTICAL, so columns are laid side
        // by side and the grid scrolls down.
        this.gridLayoutManager = new StaggeredGridLayoutManager(this.columns, 1);
        float goodsH_pad = this.resources.getDimension(R.dimen.goods_horizontal_padding);
        float goodsH_mar = this.resources.getDimension(R.dimen.goods_horizontal_margin);
        this.screenWidth = ScreenUtils.getScreenWidth(this.context);
        // Space taken by margins and padding across one row: inner gaps, padding on both sides of
        // each item and the two outer margins. For example, with 2 columns, margin 4 and padding
        // 2: 1*4*2 + 2*2*2 + 4*2 = 24.
        float padding = ((this.columns - 1) * goodsH_mar * 2.0f) + (goodsH_pad * 2.0f * this.columns) + (goodsH_mar * 2.0f);
        this.itemWidth = this.screenWidth - ((int) padding);
        // Continuing the example on a 1080-pixel screen: (1080 - 24) / 2 = 528 pixels per image,
        // which is passed to the grid adapter.
        this.itemWidth /= this.columns;
        this.page = 1;
        this.gridAdapter = new StaggeredGridAdapter(this.context);
        this.gridAdapter.setGoodsImageWidth(this.itemWidth);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setToolbarTitle(this.title);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valvato.app.sammydress.action.ACTION_SHOW_CART_COUNTS");
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this.context);
        // The receiver is active from here until onDestroy, so a broadcast may arrive before the
        // menu exists; updateCartCount handles that case.
        this.localBroadcastManager.registerReceiver(this.cartReceiver, filter);
        AnalyticsHelper.getInstance().sendScreenView(this.context, getResources().getString(R.string.screen_name_promotion), null);
    }

    /**
     * Finds the views, fills the sort spinner and wires all listeners. The check boxes and spinner
     * live in filterHeadView, which is added as the header of the drawer's expandable list.
     */
    public void bindViews() {
        this.promotionContainer = (RelativeLayout) findViewById(R.id.show_promotion_container);
        this.noDataMsg = (TextView) findViewById(R.id.no_data_msg);
        this.loadingContainer = (LinearLayout) findViewById(R.id.loading_container);
        this.networkErrorContainer = (LinearLayout) findViewById(R.id.network_error_container);
        this.promotionListView = (RecyclerView) findViewById(R.id.show_promotion_listView);
        this.filterDataButton = (FloatingActionButton) findViewById(R.id.filter_data_bt);
        this.resultTotal = (TextView) findViewById(R.id.show_result_total);
        this.filterDoneButton = (Button) findViewById(R.id.filter_done_btn);
        this.filterClearButton = (Button) findViewById(R.id.filter_clear_btn);
        this.filterDrawerLayout = (DrawerLayout) findViewById(R.id.filter_drawer_layout);
        this.filterRightDrawer = (ExpandableListView) findViewById(R.id.filter_right_drawer);
        this.filterByLayout = (LinearLayout) this.filterHeadView.findViewById(R.id.filter_by_layout);
        // The filter-by section of the drawer header stays hidden.
        this.filterByLayout.setVisibility(View.GONE);
        this.sortSpinner = (Spinner) this.filterHeadView.findViewById(R.id.filter_sort_by);
        // The display arrays are chosen by the same action test as orderByValues in setupData, so
        // a spinner position and a value index match.
        String[] orderBy = "clearance".equals(this.action)
                ? this.resources.getStringArray(R.array.clearance_filter_orderBy)
                : this.resources.getStringArray(R.array.filter_orderBy);
        ArrayAdapter<String> orderByAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, orderBy);
        orderByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.sortSpinner.setAdapter(orderByAdapter);
        this.onSaleCheck = (CheckBox) this.filterHeadView.findViewById(R.id.filter_on_sale);
        this.priorityDispatchCheck = (CheckBox) this.filterHeadView.findViewById(R.id.filter_priority_dispatch);
        this.freeShippingCheck = (CheckBox) this.filterHeadView.findViewById(R.id.filter_free_shipping);
        this.mobileExclusiveCheck = (CheckBox) this.filterHeadView.findViewById(R.id.filter_mobile_exclusive);
        // Selecting the position that already matches orderBy means that the spinner's initial
        // selection callback finds no change and starts no second load.
        if ("clearance".equals(this.action)) {
            this.sortSpinner.setSelection(this.orderByValues.length - 1);
        } else {
            this.sortSpinner.setSelection(0);
        }
        ItemOffsetDecoration goodsListItemDecoration = new ItemOffsetDecoration(this.context, R.dimen.goods_horizontal_margin);
        this.promotionListView.addItemDecoration(goodsListItemDecoration);
        // The header is added before setAdapter, the order ExpandableListView needs for a header
        // view.
        this.filterRightDrawer.addHeaderView(this.filterHeadView);
        this.filterRightDrawer.setAdapter(this.filterAdapter);
        this.promotionListView.setLayoutManager(this.gridLayoutManager);
        this.promotionListView.setAdapter(this.gridAdapter);
        // Gives the grid the show/hide behaviour for the filter button and the next-page trigger.
        this.promotionListView.addOnScrollListener(this.scrollListener);
        this.gridAdapter.setGoodsClickListener(this);
        this.gridAdapter.setFooterClickListener(this);
        this.sortSpinner.setOnItemSelectedListener(this);
        this.filterDataButton.setOnClickListener(this);
        this.filterDoneButton.setOnClickListener(this);
        this.filterClearButton.setOnClickListener(this);
        this.onSaleCheck.setOnClickListener(this);
        this.priorityDispatchCheck.setOnClickListener(this);
        this.freeShippingCheck.setOnClickListener(this);
        this.mobileExclusiveCheck.setOnClickListener(this);
    }

    /**
     * The next four methods each show exactly one of the four states: content, loading, network
     * error, empty.
     */
    public void showContent() {
        this.promotionContainer.setVisibility(View.VISIBLE);
        this.networkErrorContainer.setVisibility(View.GONE);
        this.loadingContainer.setVisibility(View.GONE);
        this.noDataMsg.setVisibility(View.GONE);
    }

    public void showLoadingContainer() {
        Logger.debug(this.tag, "showLoading");
        this.promotionContainer.setVisibility(View.GONE);
        this.networkErrorContainer.setVisibility(View.GONE);
        this.loadingContainer.setVisibility(View.VISIBLE);
        this.noDataMsg.setVisibility(View.GONE);
    }

    public void showNetworkError() {
        this.promotionContainer.setVisibility(View.GONE);
        this.networkErrorContainer.setVisibility(View.VISIBLE);
        this.loadingContainer.setVisibility(View.GONE);
        this.noDataMsg.setVisibility(View.GONE);
    }

    public void showEmpty() {
        this.promotionContainer.setVisibility(View.GONE);
        this.networkErrorContainer.setVisibility(View.GONE);
        this.loadingContainer.setVisibility(View.GONE);
        this.noDataMsg.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the current page with all filter and sort state and handles the reply in a
     * callback. The caller sets page beforehand: 1 for a fresh list, or the value left by the last
     * success for the next page.
     */
    public void loadPromotionData() {
        try {
            this.loading = true;
            // The captured id lets each callback tell whether a newer request has been made since
            // this one started.
            final int requestId = ++this.requestCount;
            SammyApi.getInstance().getReviewListByAction(this.context, this.userId, this.page, this.orderBy, this.filterCode, this.categoryFilters.toString(), this.selectedCategory, this.action, new PageCallback() {
                @Override
                public void loadUrl(String result) {
                    // A stale reply, for example from before a filter change, would otherwise
                    // append goods from old criteria or advance page.
                    if (requestId != HomePromotionActivity.this.requestCount) {
                        return;
                    }
                    Logger.debug(HomePromotionActivity.this.tag, "getHomePromotionData succeed,result:" + result);
                    Logger.debug("devuser", "免邮或清仓商品列表:" + result);
                    try {
                        HomePromotionActivity.this.hideLoading();
                        JSONObject resp = new JSONObject(result);
                        HomePromotionActivity.this.resultNum = resp.optInt("result_num");
                        HomePromotionActivity.this.totalPage = resp.optInt("total_page");
                        HomePromotionActivity.this.parseGoods(resp);
                        // The drawer is rebuilt only from the first page, so paging further keeps
                        // the user's open groups and checks as they are.
                        if (HomePromotionActivity.this.page == 1) {
                            HomePromotionActivity.this.parseFilters(resp);
                        }
                        // An empty grid after a reply means no matches at all, so the empty
                        // message replaces the grid.
                        if (HomePromotionActivity.this.gridAdapter.getGoodsList().size() != 0) {
                            HomePromotionActivity.this.showContent();
                            return;
                        }
                        Logger.debug(HomePromotionActivity.this.tag, "第一次加载如果无数据，显示空白页");
                        HomePromotionActivity.this.showEmpty();
                    } catch (Exception e) {
                        e.printStackTrace();
                        HomePromotionActivity.this.loading = false;
                        if (HomePromotionActivity.this.gridAdapter.getGoodsList().size() != 0) {
                            HomePromotionActivity.this.showContent();
                        } else {
                            HomePromotionActivity.this.showEmpty();
                        }
                    } finally {
                        // Runs on both success and parse failure, so loading is always cleared and
                        // page always advances past the page just handled.
                        HomePromotionActivity.this.loading = false;
                        HomePromotionActivity.this.page++;
                    }
                }

                @Override
                public void loadPage(int status, String result) {
                    // Same staleness check as in loadUrl; a failure from an old request must not
                    // overwrite the current view.
                    if (requestId != HomePromotionActivity.this.requestCount) {
                        return;
                    }
                    Logger.debug(HomePromotionActivity.this.tag, "getHomePromotionData fail,result:" + result);
                    HomePromotionActivity.this.hideLoading();
                    // With nothing shown yet, the whole screen switches to the network error
                    // state; otherwise the goods stay and only the footer reports the failure.
                    if (HomePromotionActivity.this.gridAdapter == null || HomePromotionActivity.this.gridAdapter.getGoodsList().size() <= 0) {
                        HomePromotionActivity.this.showToast(HomePromotionActivity.this.context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
                        HomePromotionActivity.this.showNetworkError();
                    } else {
                        HomePromotionActivity.this.showToast(HomePromotionActivity.this.context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
                        // page is not incremented on failure, so the next onBottomReached or
                        // onTryAgain asks for the same page again.
                        HomePromotionActivity.this.gridAdapter.setLoadState(StaggeredGridAdapter.LOAD_STATE.LOAD_FAILED);
                        HomePromotionActivity.this.gridAdapter.notifyDataSetChanged();
                    }
                    HomePromotionActivity.this.loading = false;
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            showEmpty();
        }
    }

    /**
     * Appends one page of goods to the adapter (page 1 replaces them) and sets the footer state. It
     * runs before page is incremented, so each good records the page it came from.
     */
    public void parseGoods(JSONObject resp) throws JSONException {
        // A missing goods_list gives no new goods, but page 1 still clears the list and the footer
        // state is still updated below.
        JSONArray goodsList = resp.optJSONArray("goods_list");
        ArrayList<Goods> goodsArray = new ArrayList<>();
        if (goodsList != null) {
            List<Product> promotionImps = new ArrayList<>();
            for (int i = 0; i < goodsList.length(); i++) {
                JSONObject goodsInfo = goodsList.optJSONObject(i);
                String goods_sn = goodsInfo.optString("goods_sn");
                String goods_number = goodsInfo.optString("goods_number");
                String goods_name = goodsInfo.optString("goods_name");
                String original_img = goodsInfo.optString("original_img");
                String goods_img = goodsInfo.optString("goods_img");
                String cat_name = goodsInfo.optString("cat_name");
                String cat_id = goodsInfo.optString("cat_id");
                String saveperce = goodsInfo.optString("saveperce");
                String shop_price = goodsInfo.optString("shop_price");
                String market_price = goodsInfo.optString("market_price");
                String image_size = goodsInfo.optString("image_size");
                String goods_grid = goodsInfo.optString("goods_grid");
                String goods_id = goodsInfo.optString("goods_id");
                String saveprice = goodsInfo.optString("saveprice");
                String tag = goodsInfo.optString("tag");
                // page has not yet been incremented here, so this is the page the good came from;
                // it is later used as the analytics position.
                int whichPage = this.page;
                String shop_extra_price = goodsInfo.optString("shop_extra_price");
                String promote_zhekou = goodsInfo.optString("promote_zhekou");
                Goods bean = new Goods(goods_sn, goods_number, goods_name, original_img, goods_img, cat_name, cat_id, saveperce, shop_price, market_price, image_size, goods_grid, goods_id, saveprice, tag, whichPage);
                bean.setShopExtraPrice(shop_extra_price);
                bean.setPromoteZhekou(promote_zhekou);
                Logger.debug(this.tag, "Goods:" + goodsInfo.toString());
                goodsArray.add(bean);
                Product product = new Product();
                product.setId(goods_id);
                product.setName(goods_name);
                product.setCategory(cat_name);
                // The analytics position is the page number, not the index in the grid, so all
                // goods from one page share a position.
                product.setPosition(whichPage);
                promotionImps.add(product);
            }
            // Impressions are sent only when the page held goods.
            if (goodsArray.size() > 0) {
                AnalyticsHelper.getInstance().sendProductImpressions(this.context, this.context.getString(R.string.screen_name_promotion), promotionImps);
            }
        }
        // Page 1 replaces whatever is shown, which is how every filter or sort change starts a
        // fresh list.
        if (this.page == 1) {
            this.gridAdapter.clearGoodsList();
        }
        if (goodsArray.size() > 0) {
            this.gridAdapter.addGoodsList(goodsArray);
        }
        // For example, with result_num 45 and pages of 20, the sizes 20 and 40 leave the footer
        // LOADING, and 45 switches it to LOAD_END. The test is exact equality.
        if (this.resultNum == this.gridAdapter.getGoodsList().size()) {
            this.gridAdapter.setLoadState(StaggeredGridAdapter.LOAD_STATE.LOAD_END);
        } else {
            this.gridAdapter.setLoadState(StaggeredGridAdapter.LOAD_STATE.LOADING);
        }
        this.gridAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the drawer from a page-1 reply: group 0 the categories of the goods (keyed by cat_id),
     * then one group per attribute (keyed by its brief), each child with its count.
     */
    public void parseFilters(JSONObject resp) throws JSONException {
        // Groups and children are built in new lists and swapped in at the end, so the adapter
        // never sees half-built data.
        List<StringHolder> groups = new ArrayList<>();
        List<List<GoodsChildFilter>> children = new ArrayList<>();
        StringHolder categoryGroup = new StringHolder();
        categoryGroup.setFirst("Category");
        groups.add(categoryGroup);
        children.add(parseFilterChildren(resp.optJSONArray("cat_list")));
        JSONArray attrList = resp.optJSONArray("attr_list");
        // A missing attr_list leaves only the category group; a malformed entry throws
        // JSONException to the caller in loadUrl.
        for (int i = 0; attrList != null && i < attrList.length(); i++) {
            JSONObject attr = attrList.getJSONObject(i);
            StringHolder attrGroup = new StringHolder();
            attrGroup.setFirst(attr.getString("search_attr_name"));
            attrGroup.setThird(attr.getString("search_attr_brief"));
            groups.add(attrGroup);
            children.add(parseFilterChildren(attr.getJSONArray("search_key")));
        }
        // Group index 0 is always the category group; getChildView's click handler relies on this
        // to tell categories from attributes.
        this.filterAdapter.groups = groups;
        this.filterAdapter.children = children;
        this.filterAdapter.notifyDataSetChanged();
    }

    /** A style other than "0" marks a chosen attribute; a category child carries its cat_id. */
    private List<GoodsChildFilter> parseFilterChildren(JSONArray keys) throws JSONException {
        // A null array gives an empty list, so a group with no keys still appears with no
        // children.
        List<GoodsChildFilter> children = new ArrayList<>();
        for (int i = 0; keys != null && i < keys.length(); i++) {
            JSONObject key = keys.getJSONObject(i);
            GoodsChildFilter child = new GoodsChildFilter();
            child.setKeyword(key.getString("keyword"));
            child.setGoodsNum(key.getString("goods_num"));
            // A missing style counts as "0", so such a child starts unchecked.
            child.setChecked(!"0".equals(key.optString("style", "0")));
            // Attribute keys have no cat_id and get null here; getChildView uses that null to
            // leave their check state to the style flag.
            child.setPriceKey(key.optString("cat_id", null));
            children.add(child);
        }
        return children;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.filter_clear_btn:
                this.onSaleCheck.setChecked(false);
                this.priorityDispatchCheck.setChecked(false);
                this.freeShippingCheck.setChecked(false);
                this.mobileExclusiveCheck.setChecked(false);
                StringBuffer stringBuffer = this.filterFlags;
                // Resets all four flags at once; the range 0 to 7 covers the whole flag string.
                stringBuffer.replace(0, 7, "0,0,0,0");
                this.filterCode = this.filterFlags.toString();
                this.filterDrawerLayout.closeDrawers();
                // Spinner sends no selection callback when it is set to its current position, so
                // the reload is started here; otherwise setSelection(0) below causes
                // onItemSelected to reload.
                if (this.sortSpinner.getSelectedItemPosition() == 0) {
                    this.filterCode = this.filterFlags.toString();
                    showLoading();
                    this.page = 1;
                    this.loading = true;
                    loadPromotionData();
                }
                // For a clearance feed, whose default is the last position, this moves the sort to
                // the first value, and onItemSelected reloads with it.
                this.sortSpinner.setSelection(0);
                return;
            case R.id.filter_data_bt:
                this.filterDrawerLayout.openDrawer(Gravity.END);
                return;
            case R.id.filter_done_btn:
                this.filterDrawerLayout.closeDrawers();
                this.promotionListView.scrollToPosition(0);
                return;
            case R.id.filter_free_shipping:
                if (this.freeShippingCheck.isChecked()) {
                    // Offset 4 is the freeShipping flag; each flag case sets its own offset from
                    // the new checked state and then reloads page 1.
                    this.filterFlags.replace(4, 5, "1");
                } else {
                    this.filterFlags.replace(4, 5, "0");
                }
                this.filterCode = this.filterFlags.toString();
                showLoading();
                this.page = 1;
                this.loading = true;
                loadPromotionData();
                return;
            case R.id.filter_mobile_exclusive:
                if (this.mobileExclusiveCheck.isChecked()) {
                    this.filterFlags.replace(6, 7, "1");
                } else {
                    this.filterFlags.replace(6, 7, "0");
                }
                this.filterCode = this.filterFlags.toString();
                showLoading();
                this.page = 1;
                this.loading = true;
                loadPromotionData();
                return;
            case R.id.filter_on_sale:
                if (this.onSaleCheck.isChecked()) {
                    this.filterFlags.replace(0, 1, "1");
                } else {
                    this.filterFlags.replace(0, 1, "0");
                }
                this.filterCode = this.filterFlags.toString();
                showLoading();
                this.page = 1;
                this.loading = true;
                loadPromotionData();
                return;
            case R.id.filter_priority_dispatch:
                if (this.priorityDispatchCheck.isChecked()) {
                    this.filterFlags.replace(2, 3, "1");
                } else {
                    this.filterFlags.replace(2, 3, "0");
                }
                this.filterCode = this.filterFlags.toString();
                showLoading();
                this.page = 1;
                this.loading = true;
                loadPromotionData();
                return;
            case R.id.goods_counts_in_cart_imageview:
                Intent intent = new Intent(this.context, CartActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses a cart screen that is already in the task and
                // closes the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return;
            default:
                return;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Logger.debug(this.tag, "position:" + position);
        switch (parent.getId()) {
            case R.id.filter_sort_by:
                String oldOrderBy = this.orderBy;
                String newOrderBy = this.orderByValues[position];
                // Only a real change of sort value reloads, which also covers the initial
                // selection callback from the spinner.
                if (!oldOrderBy.equals(newOrderBy)) {
                    this.orderBy = newOrderBy;
                    Logger.debug(this.tag, "应用新排序条件:" + this.orderBy);
                    // The old goods are cleared at once so that they aren't shown under the new
                    // sort while page 1 loads.
                    this.gridAdapter.clearGoodsList();
                    this.gridAdapter.notifyDataSetChanged();
                    showLoadingContainer();
                    showLoading();
                    this.page = 1;
                    this.loading = true;
                    loadPromotionData();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The clicked position is used directly as an index into the adapter's goods list.
        Goods goodsBean = this.gridAdapter.getGoodsList().get(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("GOODS_BEAN", goodsBean);
        Logger.debug(this.tag, "onGoodsClick:" + position);
        View statusBar = findViewById(android.R.id.statusBarBackground);
        View navigationBar = findViewById(android.R.id.navigationBarBackground);
        Toolbar toolbar = getToolbar();
        List<Pair<View, String>> pairs = new ArrayList<>();
        pairs.add(Pair.create(toolbar, "GoodsDetailBar"));
        // The status and navigation bar backgrounds may be absent, so they join the shared-element
        // transition only when found.
        if (statusBar != null) {
            pairs.add(Pair.create(statusBar, "android:status:background"));
        }
        if (navigationBar != null) {
            pairs.add(Pair.create(navigationBar, "android:navigation:background"));
        }
        pairs.add(Pair.create(view, "GoodsDetail"));
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) this.context, pairs.toArray(new Pair[pairs.size()]));
        Intent intent = new Intent(this, GoodsDetailActivity.class);
        intent.putExtras(bundle);
        ActivityCompat.startActivity(this, intent, options.toBundle());
        Product details = new Product();
        details.setId(goodsBean.getGoodsId());
        details.setName(goodsBean.getGoodsName());
        details.setCategory(goodsBean.getCatName());
        // whichPage matches the position sent with the impression in parseGoods, so click and
        // impression report the same value.
        details.setPosition(goodsBean.getWhichPage());
        AnalyticsHelper.getInstance().sendProductClick(this.context, this.context.getString(R.string.screen_name_promotion), details);
    }

    @Override
    public void onTryAgain() {
        Logger.debug(this.tag, "action:onTryAgain");
        // The retry asks for the page left in the page field, which a failure doesn't advance.
        if (!this.loading) {
            this.loading = true;
            loadPromotionData();
        }
    }

    /**
     * Expandable list for the drawer. groups and children are parallel lists indexed by group
     * position, and they are replaced together by parseFilters. A click on a child changes the
     * activity's filter fields and reloads page 1.
     */
    public class PromotionFilterAdapter extends BaseExpandableListAdapter {
        List<List<GoodsChildFilter>> children;
        HomePromotionActivity activity;
        List<StringHolder> groups;

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return this.children.get(groupPosition).get(childPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return this.children.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this.groups.size();
        }

        /**
         * The group title comes from the holder's first field; a summary is shown only when the
         * second field is set.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            LinearLayout groupView = (LinearLayout) LayoutInflater.from(this.activity.context).inflate(R.layout.filter_expandable_group, null);
            TextView titleView = (TextView) groupView.findViewById(R.id.expandable_group_title);
            final StringHolder group = (StringHolder) getGroup(groupPosition);
            titleView.setText(group.getFirst());
            ImageView indicator = (ImageView) groupView.findViewById(R.id.expandable_group_icon);
            if (isExpanded) {
                indicator.setImageResource(R.drawable.ic_item_narrow);
            } else {
                indicator.setImageResource(R.drawable.ic_item_expand);
            }
            String summary = group.getSecond();
            if (summary != null) {
                ((TextView) groupView.findViewById(R.id.expandable_group_summary)).setText(summary);
            }
            return groupView;
        }

        /**
         * Shows the keyword with its goods count, for example "Red (12)". A category child is
         * checked when its cat_id equals selectedCategory, and an attribute child uses the style
         * flag from the last page-1 reply.
         */
        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            LinearLayout childView = (LinearLayout) LayoutInflater.from(this.activity.context).inflate(R.layout.filter_expandable_item, null);
            CheckBox titleView = (CheckBox) childView.findViewById(R.id.expandable_item_title);
            final StringHolder group = this.groups.get(groupPosition);
            final GoodsChildFilter child = (GoodsChildFilter) getChild(groupPosition, childPosition);
            titleView.setText(child.getKeyword() + " (" + child.getGoodsNum() + ")");
            if (child.isChecked()) {
                titleView.setChecked(true);
            } else {
                titleView.setChecked(false);
            }
            // A category child's check state depends only on selectedCategory, so the style value
            // set for it is overridden here.
            if (child.getPriceKey() != null) {
                if (child.getPriceKey().equals(this.activity.selectedCategory)) {
                    titleView.setChecked(true);
                } else {
                    titleView.setChecked(false);
                }
            }
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // groupPosition and child are captured at bind time, so the handler acts on
                    // the item it was drawn for.
                    PromotionFilterAdapter.this.activity.filterGroupIndex = groupPosition;
                    // Groups after 0 are attributes and toggle a brief_keyword token in
                    // categoryFilters; group 0 toggles selectedCategory.
                    if (groupPosition > 0) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(group.getThird());
                        sb.append("_");
                        sb.append(child.getKeyword());
                        if (!PromotionFilterAdapter.this.activity.categoryFilters.toString().equals("")) {
                            // Padding both strings with "~" matches whole tokens only, so "size_M"
                            // doesn't match inside "size_ML". In the padded string, the match
                            // index equals the token's start in the unpadded buffer.
                            int index = ("~" + PromotionFilterAdapter.this.activity.categoryFilters + "~").indexOf("~" + sb + "~");
                            if (index >= 0) {
                                if (index == 0) {
                                    // The first token is removed with the "~" after it. For
                                    // "color_Red~size_M", removing "color_Red" deletes 0 to 10 and
                                    // leaves "size_M". If it is the only token,
                                    // StringBuffer.delete clamps the end to the length and leaves
                                    // "".
                                    PromotionFilterAdapter.this.activity.categoryFilters.delete(index, index + sb.length() + 1);
                                } else {
                                    // A later token is removed with the "~" before it. For
                                    // "color_Red~size_M" and "size_M" the index is 10, and
                                    // delete(9, 16) leaves "color_Red".
                                    PromotionFilterAdapter.this.activity.categoryFilters.delete(index - 1, index + sb.length());
                                }
                            } else {
                                // Tokens not present are added at the end after a separator.
                                PromotionFilterAdapter.this.activity.categoryFilters.append("~").append(sb);
                            }
                        } else {
                            // The first token goes in without a separator, so the buffer never
                            // starts with "~".
                            PromotionFilterAdapter.this.activity.categoryFilters.append(sb);
                        }
                    } else {
                        String categoryId = child.getPriceKey();
                        // Clicking the selected category again clears it to "", and clicking
                        // another category replaces it; only one category is active at a time.
                        if (categoryId != null && categoryId.equals(PromotionFilterAdapter.this.activity.selectedCategory)) {
                            PromotionFilterAdapter.this.activity.selectedCategory = "";
                        } else {
                            PromotionFilterAdapter.this.activity.selectedCategory = categoryId;
                        }
                    }
                    // The list is cleared and page set to 1 before the request, and
                    // loadPromotionData sets loading itself. The page-1 reply then rebuilds the
                    // drawer, which refreshes the attribute checks.
                    PromotionFilterAdapter.this.activity.gridAdapter.clearGoodsList();
                    PromotionFilterAdapter.this.activity.gridAdapter.notifyDataSetChanged();
                    PromotionFilterAdapter.this.activity.page = 1;
                    PromotionFilterAdapter.this.activity.showLoading();
                    PromotionFilterAdapter.this.activity.loadPromotionData();
                }
            });
            return childView;
        }
    }

    /**
     * Moves the button down by its height plus its bottom margin so that it leaves the screen
     * completely, for example 56 + 16 = 72 pixels.
     */
    private void hideFilterButton() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.filterDataButton.getLayoutParams();
        int bottomMargin = lp.bottomMargin;
        this.filterDataButton.animate().translationY(this.filterDataButton.getHeight() + bottomMargin).setInterpolator(new AccelerateInterpolator(2.0f)).start();
    }

    /**
     * Returning to translation 0 puts the button back at its layout position.
     */
    private void showFilterButton() {
        this.filterDataButton.animate().translationY(0.0f).setInterpolator(new DecelerateInterpolator(2.0f)).start();
    }

    /**
     * Builds the cart action view and stores its badge in cartCountView, then shows the current
     * count.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View actionCartView = inflater.inflate(R.layout.toolbar_custom_cart, null);
        ImageView iconIv = (ImageView) actionCartView.findViewById(R.id.goods_counts_in_cart_imageview);
        iconIv.setOnClickListener(this);
        // cartCountView stays null until this point; updateCartCount ignores calls made before it.
        this.cartCountView = (TextView) actionCartView.findViewById(R.id.goods_counts_in_cart_textview);
        MenuItem cartItem = menu.findItem(R.id.action_cart);
        cartItem.setActionView(actionCartView);
        SammydressApplication app = (SammydressApplication) getApplication();
        int totalCarts = app.getNetworkEnvironment();
        updateCartCount(totalCarts);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A broadcast can arrive before the menu is built; with no badge view, the count is dropped
     * and shown later from onCreateOptionsMenu.
     */
    private void updateCartCount(int cartCount) {
        if (this.cartCountView == null) {
            return;
        }
        Logger.debug(this.tag, "显示购物车商品数量");
        // A zero or negative count hides the badge rather than showing "0".
        if (cartCount > 0) {
            this.cartCountView.setVisibility(View.VISIBLE);
            this.cartCountView.setText(String.valueOf(cartCount));
            return;
        }
        this.cartCountView.setVisibility(View.GONE);
        this.cartCountView.setText("0");
    }
}
