/*
 * Shows a paged, filterable staggered grid of goods for one category, loaded through SammyApi and
 * reloaded whenever the sort order, a flag checkbox, a price range or an attribute entry changes.
 * onCreate fills state in initData, binds views in initViews, then requests page 1. Each
 * successful reply goes to parseGoods for the grid and to parseFilters for the drawer, which is
 * built on the inner FilterAdapter. Every filter change resets pageNo to 1 and calls loadGoods,
 * while reaching the list bottom or tapping the footer retry asks for the next page under the
 * shared loading flag. A request serial drops replies to superseded requests, and a local
 * broadcast keeps the toolbar cart badge current.
 */
package com.valvato.app.sammydress.view.activity.product;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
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
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
import com.valvato.app.sammydress.object.IdComparator;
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
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles the drawer and toolbar clicks, the sort spinner, taps on grid items and the
 * footer retry, so every user action ends up changing the shared paging and filter fields below.
 */
public class GoodsByCategoryIdActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, ItemClickListener, RefreshListener {
    private RecyclerView goodsRecyclerView;
    private DrawerLayout drawerLayout;
    private ExpandableListView filterListView;
    private View filterHeaderView;
    private Spinner sortSpinner;
    private CheckBox onSaleCheckBox;
    private CheckBox priorityDispatchCheckBox;
    private CheckBox freeShippingCheckBox;
    private CheckBox mobileExclusiveCheckBox;
    private Button filterDoneButton;
    private Button filterClearButton;

    private RelativeLayout contentContainer;
    private TextView noDataView;
    private LinearLayout loadingContainer;
    private LinearLayout networkErrorContainer;
    private FloatingActionButton filterButton;

    private TextView resultTotalView;

    private StaggeredGridLayoutManager layoutManager;
    private StaggeredGridAdapter goodsAdapter;
    private FilterAdapter filterAdapter;
    /**
     * Number of grid columns, read from the landscape or portrait integer resource; it also
     * divides the screen width when itemWidth is computed.
     */
    private int spanCount;
    private RadioGroup filterRadioGroup;

    /**
     * Screen and per-item pixel widths; itemWidth is handed to the adapter so images are sized to
     * fit one column.
     */
    private int screenWidth;
    private int itemWidth;

    private String userId;
    private String currencySymbol;
    private String rateName;
    private String rateValue;
    /**
     * Server sort value in use, taken from orderByValues. It is compared with the spinner choice
     * so that picking the current order again does not reload.
     */
    private String sortOrder;
    private String[] orderByValues;
    private int categoryId;
    private String categoryName;
    /**
     * Next page to request. Every filter or sort change resets it to 1 and each reply advances it,
     * so page 1 replaces the grid and later pages append to it.
     */
    private int pageNo;
    /**
     * True while a request is in flight; the bottom-reached and retry-footer paths check it so
     * they never start a second page request.
     */
    private boolean loading;
    /**
     * Incremented by each loadGoods call; a callback acts only if its captured serial still equals
     * this value, so a slow reply to an older filter cannot overwrite newer results.
     */
    private int requestSerial;
    /**
     * Drawer group the user last tapped inside, or -1 for none; parseFilters expands it again
     * after the groups are rebuilt.
     */
    private int expandedGroup;
    /**
     * Four comma-separated 0/1 flags at character positions 0, 2, 4 and 6 for on sale, priority
     * dispatch, free shipping and mobile exclusive; checking only free shipping gives "0,0,1,0".
     */
    private StringBuffer filterFlags;
    /**
     * Selected attribute entries as "brief_keyword" items joined by "~", for example
     * "color_Red~size_M", sent with every request.
     */
    private StringBuffer filterAttrs;
    /**
     * Copy of filterFlags sent to the server; it stays null until a flag checkbox or the clear
     * button sets it.
     */
    private String filterParam;
    /**
     * Price range key from price_list that is currently selected; null at start and "" after
     * clearing or deselecting, both meaning no price filter.
     */
    private String selectedFilter;
    private String campaignParams;
    /**
     * Total match count from the latest reply; parseGoods compares it with the loaded item count
     * to decide whether more pages remain.
     */
    private int resultNum;
    private String logTag = "GoodsByCategoryIdActivity";
    private GoogleApiClient apiClient;

    /**
     * Both App Indexing calls pass emptyUri as the web URL and appUri as the app deep link; onStop
     * reuses the appUri built in onStart so both calls describe the same action.
     */
    Uri emptyUri= Uri.parse("");
    Uri appUri;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initData creates the adapters, header view and column count that
        // initViews binds, and loadGoods runs last so its callbacks find the views ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_show_goods);
        initData();
        initViews();
        reportCategory();
        showLoadingView();
        loadGoods();
    }

    private void reportCategory() {
        // Sends the category name as a remarketing event. Any exception is only printed, so a
        // failure here never stops the list from loading.
        try {
            Logger.debug(logTag, ">>>>>>>>>>send server to server data begin(category)<<<<<<<<<<<<");
            String name = categoryName;
            SammydressUtils.getInstance().sendRemarketing(context, "category", name, "", null, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Connects the indexing client and starts a view action whose deep link carries categoryId
        // and categoryName as query parameters. Exceptions, including a null apiClient when
        // building it failed in initData, are printed and the screen carries on.
        try{
            apiClient.connect();
            String title = categoryName;
            appUri = Uri.parse("android-app://com.valvato.app.sammydress/sammydress/category?category_id=" + categoryId+"&category_name="+title);
            Logger.debug(logTag, "indexing api,category_name-->" + title + ",APP_URI-->" + appUri);
            Action viewAction = Action.newAction(
                    Action.TYPE_VIEW,
                    title,
                    emptyUri,
                    appUri);
            AppIndex.AppIndexApi.start(apiClient, viewAction);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Ends the view action started in onStart, rebuilt from the same title and appUri, before
        // disconnecting the client; super.onStop runs only after this.
        try{
            String title = categoryName;
            Action viewAction = Action.newAction(
                    Action.TYPE_VIEW,
                    title,
                    emptyUri,
                    appUri);
            AppIndex.AppIndexApi.end(apiClient, viewAction);
            apiClient.disconnect();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes columns and item width in the same way as initData. If the orientation is
        // neither landscape nor portrait, spanCount keeps its previous value.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = resources.getInteger(R.integer.staggered_columns_landscape);
        } else if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = resources.getInteger(R.integer.staggered_columns_portrait);
        }
        layoutManager.setSpanCount(spanCount);
        float itemPadding = resources.getDimension(R.dimen.goods_horizontal_padding);
        float itemMargin = resources.getDimension(R.dimen.goods_horizontal_margin);
        screenWidth = ScreenUtils.getScreenWidth(context);
        // Each column has padding on both sides, each gap between columns has two margins, and the
        // outer edges have one margin each. With 2 columns, 8px padding, 4px margin and a 1080px
        // screen: 32 + 8 + 8 = 48, so itemWidth = (1080 - 48) / 2 = 516.
        int totalPadding = (int) (itemPadding * 2 * spanCount + itemMargin * (spanCount - 1) * 2 + itemMargin * 2);
        itemWidth = (screenWidth - totalPadding) / spanCount;
        goodsAdapter.setGoodsImageWidth(itemWidth);
        // Full rebind so every visible card picks up the new image width.
        goodsAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Swaps the cart menu item for a custom view so it can show a count badge and take clicks;
        // cartCountView exists only from here on, which is why updateCartCount checks it for null.
        View view = LayoutInflater.from(context).inflate(R.layout.toolbar_custom_cart, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.goods_counts_in_cart_imageview);
        imageView.setOnClickListener(this);
        cartCountView = (TextView) view.findViewById(R.id.goods_counts_in_cart_textview);
        MenuItem menuItem = menu.findItem(R.id.action_cart);
        menuItem.setActionView(view);
        // Shows the badge at once, using the application's current value, instead of waiting for
        // the next broadcast.
        updateCartCount(((SammydressApplication) getApplication()).getNetworkEnvironment());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only search is handled here; every other item, including home/up, is passed on to the
        // base class.
        if (id == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initData; the receiver is a field, so the same object is
        // removed.
        super.onDestroy();
        //清理无用资源
        localBroadcastManager.unregisterReceiver(cartCountReceiver);
    }

    LocalBroadcastManager localBroadcastManager;

    private TextView cartCountView;

    public void initData() {

        Bundle extras = getIntent().getExtras();

        // Without extras, categoryId stays 0 and categoryName stays null, and both are still sent
        // to the API and the indexing calls.
        if (extras != null) {
            categoryName = extras.getString("CATEGORY_NAME");
            categoryId = extras.getInt("CATEGORY_ID");
            campaignParams = extras.getString("campaignParamsFromUrl", null);
        }
        AnalyticsHelper.getInstance().sendScreenView(context, getResources().getString(R.string.screen_name_show_product_list_by_category),campaignParams);
        // All four flags start off; onClick overwrites single characters of this buffer in place,
        // so its length must stay 7.
        filterFlags = new StringBuffer("0,0,0,0");
        filterAttrs = new StringBuffer();
        // Preference defaults used when a value was never saved: no user id, USD at rate 1 with
        // "$" as symbol.
        userId = PrefsManager.getInstance().getString(context, "prefs_user_id", "");
        rateName = PrefsManager.getInstance().getString(context, "prefs_ratename", "USD");
        rateValue = PrefsManager.getInstance().getString(context, "prefs_ratevalue", "1");
        currencySymbol = PrefsManager.getInstance().getString(context, "prefs_currencyvalue", "$");
        // Index order matches the sort spinner entries, so a spinner position maps straight to its
        // server value.
        orderByValues = resources.getStringArray(R.array.filter_orderBy_value);

        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = resources.getInteger(R.integer.staggered_columns_landscape);
        } else if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = resources.getInteger(R.integer.staggered_columns_portrait);
        }
        float itemPadding = resources.getDimension(R.dimen.goods_horizontal_padding);
        float itemMargin = resources.getDimension(R.dimen.goods_horizontal_margin);
        screenWidth = ScreenUtils.getScreenWidth(context);
        // Same width formula as onConfigurationChanged; the values must stay in step so items keep
        // one size across rotation.
        int totalPadding = (int) (itemPadding * 2 * spanCount + itemMargin * (spanCount - 1) * 2 + itemMargin * 2);

        itemWidth = (screenWidth - totalPadding) / spanCount;
        // 按默认排序上拉加载
        sortOrder = orderByValues[0];
        pageNo = 1;
        // -1 means no drawer group is expanded again after the filters reload.
        expandedGroup = -1;
        goodsAdapter = new StaggeredGridAdapter(context);
        goodsAdapter.setGoodsImageWidth(itemWidth);
        goodsAdapter.setGoodsClickListener(this);
        filterAdapter = new FilterAdapter();
        // Inflated here rather than in initViews because initViews looks up the sort spinner and
        // checkboxes inside this header.
        filterHeaderView = getLayoutInflater().inflate(R.layout.filter_expandableview_head, null);
        filterRadioGroup = new RadioGroup(context);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Any component sending this action on the local broadcast manager makes the cart badge
        // refresh; it is unregistered in onDestroy.
        IntentFilter cartCountChange = new IntentFilter();
        cartCountChange.addAction("com.valvato.app.sammydress.action.ACTION_SHOW_CART_COUNTS");
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(cartCountReceiver, cartCountChange);
        try{
            // If building the client throws, apiClient stays null and the indexing calls in
            // onStart and onStop fail inside their own try blocks.
            apiClient = new GoogleApiClient.Builder(context).addApi(AppIndex.APP_INDEX_API).build();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initViews() {
        contentContainer =  (RelativeLayout) findViewById(R.id.category_show_goods_container);
        noDataView = (TextView) findViewById(R.id.no_data_msg);
        loadingContainer = (LinearLayout) findViewById(R.id.loading_container);
        networkErrorContainer = (LinearLayout) findViewById(R.id.network_error_container);
        findViewById(R.id.click_to_refresh_button).setOnClickListener(this);
        goodsRecyclerView = (RecyclerView) findViewById(R.id.category_show_goods_ListView);
        drawerLayout = (DrawerLayout) findViewById(R.id.filter_drawer_layout);
        filterListView = (ExpandableListView) findViewById(R.id.filter_right_drawer);
        filterButton = (FloatingActionButton) findViewById(R.id.filter_data_bt);
        resultTotalView = (TextView) findViewById(R.id.show_result_total);
        filterDoneButton = (Button) findViewById(R.id.filter_done_btn);
        filterClearButton = (Button) findViewById(R.id.filter_clear_btn);

        // The second argument 1 is StaggeredGridLayoutManager.VERTICAL, so columns scroll
        // vertically.
        layoutManager = new StaggeredGridLayoutManager(spanCount, 1);

        ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(context, R.dimen.goods_horizontal_margin, false);
        sortSpinner = (Spinner) filterHeaderView.findViewById(R.id.filter_sort_by);
        onSaleCheckBox = (CheckBox) filterHeaderView.findViewById(R.id.filter_on_sale);
        priorityDispatchCheckBox = (CheckBox) filterHeaderView.findViewById(R.id.filter_priority_dispatch);
        freeShippingCheckBox = (CheckBox) filterHeaderView.findViewById(R.id.filter_free_shipping);
        mobileExclusiveCheckBox = (CheckBox) filterHeaderView.findViewById(R.id.filter_mobile_exclusive);

        // The header goes in before setAdapter, which older ListView versions require for header
        // views.
        filterListView.addHeaderView(filterHeaderView);
        filterListView.setAdapter(filterAdapter);

        goodsRecyclerView.setLayoutManager(layoutManager);
        goodsRecyclerView.addItemDecoration(itemOffsetDecoration);
        goodsRecyclerView.setAdapter(goodsAdapter);
        // The grid footer's retry button calls back into onTryAgain.
        goodsAdapter.setFooterClickListener(this);
        // Drives both the floating filter button slide and next-page loading; see scrollListener.
        goodsRecyclerView.addOnScrollListener(scrollListener);

        // The spinner reports its first selection at position 0 once laid out; sortOrder already
        // equals orderByValues[0], so this causes no extra load.
        sortSpinner.setOnItemSelectedListener(this);
        filterButton.setOnClickListener(this);
        filterDoneButton.setOnClickListener(this);
        filterClearButton.setOnClickListener(this);
        onSaleCheckBox.setOnClickListener(this);
        priorityDispatchCheckBox.setOnClickListener(this);
        freeShippingCheckBox.setOnClickListener(this);
        mobileExclusiveCheckBox.setOnClickListener(this);
    }

    public void showContent() {
        // The four show methods keep exactly one of content, loading, network error and no data
        // visible.
        contentContainer.setVisibility(View.VISIBLE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
    }

    public void showLoadingView() {
        contentContainer.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
    }

    public void showNetworkError() {
        contentContainer.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
    }

    public void showNoData() {
        contentContainer.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
    }

    private void hideFilterButton() {
        // Slides the button down by its own height plus its bottom margin, which moves it fully
        // past the bottom edge.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) filterButton.getLayoutParams();
        int bottomMargin = layoutParams.bottomMargin;
        filterButton.animate().translationY(filterButton.getHeight() + bottomMargin).setInterpolator(new AccelerateInterpolator(2)).start();
    }

    private void showFilterButton() {
        // Returns the button to its laid-out position.
        filterButton.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
    }

    public void loadGoods() {
        try {
            // Set here as well as by callers, so calls from filter changes also block
            // bottom-of-list loads until the reply arrives.
            loading = true;
            final int serial = ++requestSerial;
            // Sends the current page, sort, flag string, attribute string and price key together,
            // so each request reflects all active filters at once.
            SammyApi.getInstance().getGoodsByCategory(context, userId, categoryId, pageNo, sortOrder, filterParam, filterAttrs.toString(), selectedFilter, new PageCallback() {
                @Override
                public void loadUrl(String result) {
                    // Replies to an older request are ignored completely, including the loading
                    // flag and pageNo updates.
                    if (serial != requestSerial) return;
                    Logger.debug(logTag, "succeed:" + result);
                    try {
                        JSONObject json = new JSONObject(result);
                        int resultNum = json.optInt("result_num");
                        int totalPage = json.optInt("total_page");
                        // resultNum must be stored before parseGoods, which compares it with the
                        // loaded item count.
                        GoodsByCategoryIdActivity.this.resultNum = resultNum;
                        Logger.debug(logTag, "resultNum:" + resultNum + ";totalPage" + totalPage);
                        parseGoods(json);
                        parseFilters(json);
                        // Only the first page updates the total text, since later pages report the
                        // same search.
                        if (pageNo == 1) {
                            // 显示搜索结果总数
                            resultTotalView.setText(getString(R.string.result_total, GoodsByCategoryIdActivity.this.resultNum));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even when parsing throws, so pageNo still advances and the loading
                        // state is cleared after a bad reply.
                        pageNo++;
                        loading = false;
                        showContent();
                        hideLoading();
                    }
                }

                @Override
                public void loadPage(int errorCode, String errorMsg) {
                    if (serial != requestSerial) return;
                    Logger.debug(logTag, "failed");
                    // If the grid already shows items, only the footer switches to a failed state
                    // and onTryAgain can request the same page again; otherwise the whole screen
                    // shows the network error with its refresh button.
                    if (goodsAdapter != null && goodsAdapter.getGoodsList().size() > 0) {
                        goodsAdapter.setLoadState(StaggeredGridAdapter.LOAD_STATE.LOAD_FAILED);
                        goodsAdapter.notifyDataSetChanged();
                    } else {
                        showToast(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
                        showNetworkError();
                    }
                    loading = false;
                    hideLoading();
                }
            });
        } catch (JSONException e) {
            // Reached if the API call throws while building the request; the screen shows the
            // no-data state instead of the error page.
            e.printStackTrace();
            loading = false;
            showNoData();
            hideLoading();
        }
    }

    BroadcastReceiver cartCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the cart count action is handled; the count is read from the application object
            // rather than from the intent.
            String action = intent.getAction();
            Logger.debug(logTag, "action-->" + action);
            if ("com.valvato.app.sammydress.action.ACTION_SHOW_CART_COUNTS".equals(action)) {
                int networkEnvironment = ((SammydressApplication) getApplication()).getNetworkEnvironment();
                updateCartCount(networkEnvironment);
            }
        }
    };

    private void updateCartCount(int networkEnvironment) {
        // Called before the menu exists, it does nothing; onCreateOptionsMenu then shows the value
        // itself.
        if (cartCountView == null)
            return;
        Logger.debug(logTag, "显示购物车商品数量");
        // A positive value is shown as the badge text; zero or negative hides the badge.
        if (networkEnvironment > 0) {
            cartCountView.setVisibility(View.VISIBLE);
            cartCountView.setText(String.valueOf(networkEnvironment));
        } else {
            cartCountView.setVisibility(View.GONE);
            cartCountView.setText("0");
        }
    }

    public void parseGoods(JSONObject json) throws JSONException {
        // A missing goods_list leaves the new list empty, so page 1 clears the grid and later
        // pages add nothing.
        JSONArray jsonArray = json.optJSONArray("goods_list");
        Logger.debug("sample_dev", "分类列表商品:" + jsonArray);
        ArrayList<Goods> goodses = new ArrayList<>();
        // 谷歌统计 分类列表商品
        List<Product> cartProducts = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObj = (JSONObject) jsonArray.optJSONObject(i);
                String goodsSn = itemObj.optString("goods_sn");
                String goodsNumber = itemObj.optString("goods_number");
                String goodsName = itemObj.optString("goods_name");
                String originalImg = itemObj.optString("original_img");
                String goodsImg = itemObj.optString("goods_img");
                String catName = itemObj.optString("cat_name");
                // cat_id is read with getString, so an item without it throws JSONException and
                // the rest of the page is not parsed; loadUrl then only prints the error.
                String catId = itemObj.getString("cat_id");
                String saveperce = itemObj.optString("saveperce");
                String shopPrice = itemObj.optString("shop_price");
                String marketPrice = itemObj.optString("market_price");
                String imageSize = itemObj.optString("image_size");
                String goodsGrid = itemObj.optString("goods_grid");
                String goodsId = itemObj.optString("goods_id");
                String savePrice = itemObj.optString("saveprice");
                Goods goods = new Goods(goodsSn, goodsNumber, goodsName, originalImg, goodsImg, catName, catId, saveperce, shopPrice, marketPrice, imageSize, goodsGrid, goodsId, savePrice);
                // The page number is kept on each item and sent later as the analytics position
                // when it is clicked.
                goods.setWhichPage(pageNo);
                goods.setShopExtraPrice(itemObj.optString("shop_extra_price"));
                goods.setPromoteZhekou(itemObj.optString("promote_zhekou"));
                goodses.add(goods);
                Logger.debug(logTag, "getGoodsByCategoryId:" + itemObj.toString());
                Product goodsProduct = new Product();
                goodsProduct.setId(goodsId);
                goodsProduct.setName(goodsName);
                goodsProduct.setCategory(catName);
                // Impressions use the page number, not the item index, as position.
                goodsProduct.setPosition(pageNo);
                cartProducts.add(goodsProduct);
            }
        }
        // Page 1 replaces the list, so a new filter never mixes old and new results; later pages
        // append.
        if (pageNo == 1) {
            goodsAdapter.setGoodsList(goodses);
        } else {
            goodsAdapter.addGoodsList(goodses);
        }

        // For example, with resultNum 45 and 40 items loaded the footer stays LOADING; after a
        // page brings the list to 45 it switches to LOAD_END.
        if (resultNum <= goodsAdapter.getGoodsList().size()) {
            goodsAdapter.setLoadState(StaggeredGridAdapter.LOAD_STATE.LOAD_END);
        } else {
            goodsAdapter.setLoadState(StaggeredGridAdapter.LOAD_STATE.LOADING);
        }
        goodsAdapter.notifyDataSetChanged();
        // 谷歌统计 分类列表商品
        if (goodses.size() > 0) {
            AnalyticsHelper.getInstance().sendProductImpressions(context, context.getString(R.string.screen_name_show_product_list_by_category), cartProducts);
        }

        // Shown when the whole list is empty, which can happen after any page 1 reload with a
        // narrow filter.
        if(goodsAdapter.getGoodsList().size()==0){
            Snackbar.make(goodsRecyclerView, R.string.no_item, Snackbar.LENGTH_LONG).show();
        }
    }

    public void parseFilters(JSONObject json) throws JSONException {
        Logger.debug(logTag, "parserFilterData");
        // Empties the drawer and refreshes it before rebuilding, so the list never draws stale
        // group and child sizes while the new ones are parsed.
        filterAdapter.clearAll();
        filterAdapter.notifyDataSetChanged();
        List<StringHolder> groups = new ArrayList<>();
        List<List<GoodsChildFilter>> children = new ArrayList<>();
        // Each key of price_list is a range id whose object holds the start under "0", the end
        // under "1" and an optional goods_num.
        if (json.has("price_list")) {
            JSONObject priceObj = json.optJSONObject("price_list");
            Logger.debug(logTag, "parserFilterData:" + priceObj.toString());

            Iterator<String> iterator = priceObj.keys();
            List<GoodsChildFilter> priceList = new ArrayList<>();
            String btnText = null;
            while (iterator.hasNext()) {
                GoodsChildFilter goodsFilter = new GoodsChildFilter();
                String key = iterator.next();
                goodsFilter.setPriceKey(key);
                goodsFilter.setPriceItem(true);
                JSONObject childObj = priceObj.getJSONObject(key);
                String start = childObj.getString("0");
                String end = childObj.getString("1");
                String goodsNum = childObj.optString("goods_num");
                String priceUnit;
                // For the yen symbol, the range end is multiplied by the rate and rounded to a
                // whole number by the "0" pattern; for example, end "10" with rate "105.3" gives "
                // 1053円". Other currencies get two decimals; for example, end "10", rate "1" and
                // "$" give " $ 10.00". The start of the range is converted the same way.
                if ("円".equals(currencySymbol)) {
                    Double shopPriceDouble =Double.valueOf(end);
                    Double rateDouble =Double.valueOf(rateValue);
                    Double aountside = shopPriceDouble * rateDouble;

                    String str = "0";
                    DecimalFormat df = new DecimalFormat(str);
                    String fstr = df.format(aountside);
                    priceUnit = " " + (Integer.parseInt(fstr)) + "円";
                    start = df.format(Double.valueOf(start) * rateDouble);
                } else {
                    priceUnit = " " + currencySymbol + " " + String.format("%.2f", Double.valueOf(end)*Double.valueOf(rateValue));
                    start = String.format("%.2f", Double.valueOf(start)*Double.valueOf(rateValue));
                }
                // The selected range's label becomes the Price group summary shown under its
                // title.
                if (selectedFilter != null && selectedFilter.equals(key)) {
                    btnText = start + priceUnit;
                }
                goodsFilter.setGoodsNum(goodsNum);
                goodsFilter.setKeyword(start + priceUnit);

                // While a price range is selected, only that range is listed, so the group shows
                // just the active choice until it is cleared.
                if (selectedFilter == null || selectedFilter.equals("") || selectedFilter.equals(key)) {
                    priceList.add(goodsFilter);
                }
            }
            // Key iteration order of a JSONObject is not defined, so the list is sorted before
            // display.
            Collections.sort(priceList, new IdComparator());

            StringHolder priceHolder = new StringHolder();
            // Price is always the first group when present, so position 0 of the drawer list is
            // the price group in that case.
            priceHolder.setFirst("Price");
            if (btnText != null) {
                priceHolder.setSecond(btnText);
            }
            groups.add(priceHolder);
            children.add(priceList);
        }

        // Each attr_list entry becomes a group; its search_key array holds the selectable entries.
        JSONArray jsonArray = json.optJSONArray("attr_list");
        if (jsonArray != null) {
            Logger.debug(logTag, "parserFilterData:" + jsonArray.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObj = jsonArray.getJSONObject(i);
                JSONArray childs = itemObj.getJSONArray("search_key");
                List<GoodsChildFilter> childFilters = new ArrayList<>();
                StringBuilder attrs = new StringBuilder();
                for (int j = 0; j < childs.length(); j++) {
                    JSONObject childObj = childs.getJSONObject(j);
                    // Entries missing goods_num or keyword are skipped; an entry that has both
                    // must also have style, or getString throws and the rest of the filters are
                    // not built.
                    if (childObj.has("goods_num") && childObj.has("keyword")) {
                        GoodsChildFilter childFilter;
                        String goodsNum = childObj.getString("goods_num");
                        String keyWord = childObj.getString("keyword");
                        String style = childObj.getString("style");
                        boolean isCheck;
                        if (goodsNum.equals("0")) {
                            // 控制过滤项商品数量为0时，不显示该过滤项
                        } else {
                            // A style other than "0" marks an entry the server reports as active,
                            // and it is shown checked.
                            isCheck = !style.equals("0");
                            if (isCheck) {
                                // Checked keywords form the group summary, for example "Red,
                                // Blue".
                                if (attrs.length() == 0) {
                                    attrs.append(keyWord);
                                } else {
                                    attrs.append(", ").append(keyWord);
                                }
                            }
                            childFilter = new GoodsChildFilter();
                            childFilter.setKeyword(keyWord);
                            childFilter.setGoodsNum(goodsNum);
                            childFilter.setChecked(isCheck);
                            childFilters.add(childFilter);
                        }
                    }
                }

                // A group is added only if at least one entry survived, so groups and children
                // stay the same length and in step.
                if (childFilters.size() > 0) {
                    StringHolder sttringHolder = new StringHolder();
                    String searchAttrName = itemObj.getString("search_attr_name");
                    String searchAttrBrief = itemObj.getString("search_attr_brief");
                    sttringHolder.setFirst(searchAttrName);
                    // The brief is the prefix used when an entry of this group is toggled into
                    // filterAttrs.
                    sttringHolder.setThird(searchAttrBrief);
                    if (attrs.length() > 0) {
                        sttringHolder.setSecond(attrs.toString());
                    }
                    groups.add(sttringHolder);
                    children.add(childFilters);
                }
            }
        }
        filterAdapter.setGroups(groups);
        filterAdapter.setChildren(children);
        filterAdapter.notifyDataSetChanged();
        // Re-expands the group the user last tapped, but only if it has a summary; a group with
        // nothing selected stays collapsed.
        for (int group = 0; group < groups.size(); group++) {
            String attrs = groups.get(group).getSecond();
            if (attrs != null) {
                if (group == expandedGroup) {
                    filterListView.expandGroup(expandedGroup);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each flag checkbox writes one character of filterFlags and then reloads from page 1.
        switch (view.getId()) {
            case R.id.filter_data_bt:
                drawerLayout.openDrawer(Gravity.END);
                break;
            case R.id.filter_free_shipping:
                if (freeShippingCheckBox.isChecked()) {
                    // Free shipping owns position 4 of the flag string.
                    filterFlags.replace(4, 5, "1");
                } else {
                    filterFlags.replace(4, 5, "0");
                }
                filterParam = filterFlags.toString();
                showLoading();
                pageNo = 1;
                loadGoods();
                break;
            case R.id.filter_mobile_exclusive:
                if (mobileExclusiveCheckBox.isChecked()) {
                    // Mobile exclusive owns position 6.
                    filterFlags.replace(6, 7, "1");
                } else {
                    filterFlags.replace(6, 7, "0");
                }
                filterParam = filterFlags.toString();
                showLoading();
                pageNo = 1;
                loadGoods();
                break;
            case R.id.filter_on_sale:
                if (onSaleCheckBox.isChecked()) {
                    // On sale owns position 0.
                    filterFlags.replace(0, 1, "1");
                } else {
                    filterFlags.replace(0, 1, "0");
                }
                filterParam = filterFlags.toString();
                showLoading();
                pageNo = 1;
                loadGoods();
                break;
            case R.id.filter_priority_dispatch:
                if (priorityDispatchCheckBox.isChecked()) {
                    // Priority dispatch owns position 2.
                    filterFlags.replace(2, 3, "1");
                } else {
                    filterFlags.replace(2, 3, "0");
                }
                filterParam = filterFlags.toString();
                showLoading();
                pageNo = 1;
                loadGoods();
                break;
            case R.id.filter_clear_btn:
                // Clears every filter kind: the flag checkboxes, attribute string, price key and
                // the drawer contents, which the reload then rebuilds.
                onSaleCheckBox.setChecked(false);
                priorityDispatchCheckBox.setChecked(false);
                freeShippingCheckBox.setChecked(false);
                mobileExclusiveCheckBox.setChecked(false);
                filterAttrs = new StringBuffer();
                selectedFilter = "";
                // Replacing the whole 7-character range resets all four flags in one call.
                filterFlags.replace(0, 7, "0,0,0,0");
                filterParam = filterFlags.toString();
                filterAdapter.clearAll();
                filterAdapter.notifyDataSetChanged();
                drawerLayout.closeDrawers();
                // If the spinner is already at position 0, setSelection(0) brings no sort change,
                // so the reload is started here. Otherwise the selection change reaches
                // onItemSelected, which reloads because sortOrder differs from the first entry.
                if (sortSpinner.getSelectedItemPosition() == 0) {
                    filterParam = filterFlags.toString();
                    showLoading();
                    pageNo = 1;
                    loadGoods();
                }
                sortSpinner.setSelection(0);
                break;
            case R.id.filter_done_btn:
                // Filters have already been applied as they were tapped; Done only closes the
                // drawer and scrolls back to the first item.
                drawerLayout.closeDrawers();
                goodsRecyclerView.scrollToPosition(0);
                break;
            case R.id.click_to_refresh_button:
                retryLoad();
                break;
            case R.id.goods_counts_in_cart_imageview:
                Intent intent = new Intent(context, CartActivity.class);
                // CLEAR_TOP brings an existing cart screen to the front and closes any activities
                // above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onTryAgain() {
        Logger.debug(logTag, "action:onTryAgain");
        if (!loading) {
            loading = true;
            loadGoods();
        }
    }

    /**
     * Full-screen retry from the network error view, shown only when no items were loaded.
     */
    private void retryLoad() {
        showLoadingView();
        loadGoods();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Logger.debug(logTag, "position:" + position);
        // Only the sort spinner is wired to this listener; a new order restarts from page 1.
        if (parent.getId() == R.id.filter_sort_by) {
            String newOrder = orderByValues[position];
            if (!sortOrder.equals(newOrder)) {
                sortOrder = newOrder;
                showLoading();
                pageNo = 1;
                loadGoods();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes the adapter's goods list directly.
        Goods goods = (Goods) goodsAdapter.getGoodsList().get(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("GOODS_BEAN", goods);
        Logger.debug(logTag, "onGoodsClick:"+position);

        // Status and navigation bar backgrounds are added as shared elements only when found, so
        // devices without them still get the toolbar and card transition.
        View statuBar = findViewById(android. R.id. statusBarBackground);
        View navigationBar= findViewById(android.R.id.navigationBarBackground);
        Toolbar toolbar = getToolbar();
        List<Pair<View, String>> pairList = new ArrayList<>();
        pairList.add(Pair.create((View) toolbar, "GoodsDetailBar"));
        if(statuBar!=null){
            pairList.add(Pair.create(statuBar, "android:status:background"));
        }
        if(navigationBar!=null) {
            pairList.add(Pair.create(navigationBar, "android:navigation:background"));
        }
        pairList.add(Pair.create(view, "GoodsDetail"));
        // Transition names must match those set on the detail screen for the shared elements to
        // animate.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, pairList.toArray(new Pair[pairList.size()]));
        Intent intent = new Intent(this, GoodsDetailActivity.class);
        intent.putExtras(bundle);
        ActivityCompat.startActivity(this, intent, options.toBundle());

        // 谷歌统计 分类列表商品
        Product goodsProduct = new Product();
        goodsProduct.setId(goods.getGoodsId());
        goodsProduct.setName(goods.getGoodsName());
        goodsProduct.setCategory(goods.getCatName());
        // whichPage was set in parseGoods, so the click reports the same position as the
        // impression.
        goodsProduct.setPosition(goods.getWhichPage());
        AnalyticsHelper.getInstance().sendProductClick(context, context.getString(R.string.screen_name_show_product_list_by_category), goodsProduct);
    }

    /**
     * groups and children are parallel lists: children at index n holds the entries of groups at
     * index n. The inner class reads and writes the activity's filter state directly.
     */
    public class FilterAdapter extends BaseExpandableListAdapter {

        List<StringHolder> groups = new ArrayList<>();
        List<List<GoodsChildFilter>> children = new ArrayList<>();

        public void setGroups(List<StringHolder> groups) {
            // Keeps the caller's list itself, so a later clearAll empties that same list.
            this.groups = groups;
        }

        public void setChildren(List<List<GoodsChildFilter>> children) {
            this.children = children;
        }

        public void clearAll() {
            groups.clear();
            children.clear();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return children.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are positions within a group, so they are unique only inside one group.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return children.get(groupPosition).size();
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Each child row is a checkbox labelled with keyword and count, for example "Red
            // (12)".
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.filter_expandable_item, null);
            CheckBox filterItem = (CheckBox) layout.findViewById(R.id.expandable_item_title);
            final StringHolder groupHolder = groups.get(groupPosition);
            final GoodsChildFilter child = (GoodsChildFilter) getChild(groupPosition, childPosition);
            filterItem.setText(child.getKeyword() + " (" + child.getGoodsNum() + ")");
            if (child.isChecked()) {
                filterItem.setChecked(true);
            } else {
                filterItem.setChecked(false);
            }
            // For price entries the check state comes from selectedFilter, not from the parsed
            // checked flag, so the one selected range is always drawn checked.
            if (child.getPriceKey() != null) {
                if (child.getPriceKey().equals(selectedFilter)) {
                    filterItem.setChecked(true);
                } else {
                    filterItem.setChecked(false);
                }
            }

            filterItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembered so parseFilters re-expands this group once the reload rebuilds
                    // the drawer.
                    expandedGroup = groupPosition;

                    // A price entry toggles the single selectedFilter key. Any other entry toggles
                    // an attribute entry.
                    if (child.getPriceKey() == null) {
                        // The key is group brief plus keyword, for example "color_Red".
                        StringBuffer attr = new StringBuffer();
                        attr.append(groupHolder.getThird()).append("_").append(child.getKeyword());
                        if (!filterAttrs.toString().equals("")) {
                            // Wrapping in "~" finds only whole entries; the match index equals the
                            // entry's offset in filterAttrs. With "color_Red~size_M", removing
                            // size_M finds offset 10 and deletes the "~" before it, leaving
                            // "color_Red"; removing color_Red finds 0 and deletes it with the "~"
                            // after it, leaving "size_M".
                            int start = ("~" + filterAttrs + "~").indexOf("~" + attr + "~");
                            if (start >= 0) {
                                if (start == 0) {
                                    filterAttrs.delete(start, start + attr.length() + 1);
                                } else {
                                    filterAttrs.delete(start - 1, start + attr.length());
                                }
                            } else {
                                // Not present yet, so it is appended after a "~" separator; an
                                // empty string takes the first entry with no separator.
                                filterAttrs.append("~").append(attr);
                            }
                        } else {
                            filterAttrs.append(attr);
                        }
                    } else {
                        String childKeyword = child.getPriceKey();
                        // Tapping the selected range again clears the price filter; tapping
                        // another range replaces it, so at most one range is active.
                        if (childKeyword != null && childKeyword.equals(selectedFilter)) {
                            selectedFilter = "";
                        } else {
                            selectedFilter = childKeyword;
                        }
                    }
                    // The grid is emptied at once so old results are not shown while page 1 of the
                    // new filter loads.
                    goodsAdapter.clearGoodsList();
                    goodsAdapter.notifyDataSetChanged();
                    pageNo = 1;
                    showLoading();
                    loadGoods();
                }
            });
            return layout;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // The arrow icon reflects the expanded state, and the summary line is filled only for
            // groups with selections.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.filter_expandable_group, null);
            TextView title = (TextView) layout.findViewById(R.id.expandable_group_title);
            StringHolder groupText = (StringHolder) getGroup(groupPosition);
            title.setText(groupText.getFirst());
            ImageView imageView = (ImageView) layout.findViewById(R.id.expandable_group_icon);
            if (isExpanded) {
                imageView.setImageResource(R.drawable.ic_item_narrow);
            } else {
                imageView.setImageResource(R.drawable.ic_item_expand);
            }
            String attrs = groupText.getSecond();
            if (attrs != null) {
                TextView childAttrs = (TextView) layout.findViewById(R.id.expandable_group_summary);
                childAttrs.setText(attrs);
            }
            filterRadioGroup = new RadioGroup(context);
            return layout;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * HidingScrollListener reports when to hide or show the floating filter button and when the
     * list bottom is reached.
     */
    HidingScrollListener scrollListener = new HidingScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onHide() {
            hideFilterButton();
        }

        @Override
        public void onShow() {
            showFilterButton();
        }

        @Override
        public void onBottomReached() {
            // The loading guard keeps repeated bottom events during a fast fling from requesting
            // the same page twice.
            if (!loading) {
                loading = true;
                loadGoods();
            }
        }
    };
}
