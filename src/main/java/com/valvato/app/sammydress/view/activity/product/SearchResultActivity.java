/*
 * Displays a paged, staggered grid of goods matching a search keyword, with a right-hand drawer of
 * filters rebuilt from every server response. onCreate reads preferences and the intent and sizes
 * the grid columns, then calls requestGoods; its callback parses the goods, appends them to
 * StaggeredGridAdapter, rebuilds the filter groups through parseFilterData and shows one of four
 * containers: content, loading, no-data or error. The query is formed from shared fields: pageNum,
 * sortValue, filterParam, attrKeywords and selectedFilter. Each filter or sort change sets pageNum
 * back to 1 and requests again, while reaching the bottom or retrying fetches the next page.
 * hasRequested gates the scroll and retry triggers, and requestSerial makes callbacks from
 * superseded requests return early.
 */
package com.valvato.app.sammydress.view.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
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
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.app.sammydress.view.activity.cart.CartActivity;
import com.valvato.library.util.ScreenUtils;
import com.valvato.library.util.log.Logger;
import com.google.android.gms.analytics.ecommerce.Product;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, ItemClickListener, RefreshListener {

    private RelativeLayout resultContainer;
    private LinearLayout loadingContainer, noDataContainer, errorContainer;
    private Button refreshButton;
    private RecyclerView goodsList;
    private FloatingActionButton filterFab;
    private DrawerLayout filterDrawer;
    private ExpandableListView filterList;
    private FilterAdapter filterAdapter;
    private LinearLayout filterByLayout;
    private CheckBox onSaleBox, priorityBox, freeShippingBox, exclusiveBox;
    private Spinner sortSpinner;
    private String[] sortValues;
    private Button doneButton, clearButton;
    /**
     * Price key of the chosen price range, or "" or null when no range is chosen; it is sent with
     * the search and compared against each price row in parseFilterData and getChildView.
     */
    private String selectedFilter;
    /**
     * Comma-separated on/off flags for the four header checkboxes; each checkbox case writes one
     * character at index 0, 2, 4 or 6, the slots of the "0,0,0,0" layout the clear button writes.
     */
    private StringBuilder filterFlags;
    /**
     * '~'-separated list of "brief_keyword" entries toggled in the filter drawer; empty means no
     * attribute filter is applied.
     */
    private StringBuilder attrKeywords;
    /**
     * Snapshot of filterFlags sent with the search; it stays null until a flag checkbox or the
     * clear button is used.
     */
    private String filterParam;
    /**
     * Server sort value taken from sortValues at the spinner's position; it starts as the first
     * entry.
     */
    private String sortValue;
    private String searchKeyword;
    private RadioGroup radioGroup;
    /**
     * Index of the filter group last tapped, so parseFilterData can expand it again after the
     * drawer is rebuilt.
     */
    private int selectedGroup;
    private View filterHeader;
    private TextView totalText, noResultText;
    private String userId;
    private StaggeredGridAdapter goodsAdapter;

    private int pageSize;

    /**
     * One-based page sent with the next request; a response raises it only while some results are
     * still missing from the grid.
     */
    private int pageNum;
    private int nextPage;
    private StaggeredGridLayoutManager layoutManager;
    private String rateName;
    private String currencySymbol;
    private String rateValue;

    private String tag = SearchResultActivity.class.getSimpleName();
    /**
     * True while a page request is pending, and left true once every result is loaded;
     * onBottomReached and onTryAgain start a request only when it is false.
     */
    private boolean hasRequested;
    /**
     * Raised by each requestGoods call; every callback captures its own value and drops its
     * response if a newer request has started since.
     */
    private int requestSerial;

    private String apiVersion, apiFile, apiAction;
    private int screenWidth;
    /**
     * Pixel width handed to the adapter for goods images, derived in initData from the screen
     * width and the column count.
     */
    private int itemWidth;
    private int columnCount;

    /**
     * initData must run before initViews, because initViews attaches filterHeader, filterAdapter,
     * layoutManager and goodsAdapter, all of which initData creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        initData();
        initViews();
        showLoadingContainer();
        requestGoods();

    }

    /**
     * Prepares the query state, the currency settings, the adapters and the grid geometry, and
     * sends the analytics screen view; no view lookups happen here apart from the header
     * inflation.
     */
    public void initData() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        filterFlags = new StringBuilder();
        attrKeywords = new StringBuilder();
        // sortValues runs parallel to the display array the spinner shows, so a spinner position
        // indexes both; the first entry is the default sort.
        sortValues = resources.getStringArray(R.array.search_activity_filter_orderBy_value);
        sortValue = sortValues[0];
        apiVersion = "1";
        apiFile = "common.php";
        apiAction = "get_goods_by_search";
        pageNum = 1;
        nextPage = pageNum + 1;
        pageSize = 20;
        goodsAdapter = new StaggeredGridAdapter(context);


        userId = PrefsManager.getInstance().getString(context, "prefs_user_id", "");

        // Currency defaults apply when no preference is stored: rate name "USD", rate "1" and
        // symbol "$", so prices then show unconverted.
        rateName = PrefsManager.getInstance().getString(context, "prefs_ratename", "USD");
        rateValue = PrefsManager.getInstance().getString(context, "prefs_ratevalue", "1");
        currencySymbol = PrefsManager.getInstance().getString(context, "prefs_currencyvalue", "$");
        Intent intent = getIntent();
        if (intent != null) {
            // The keyword serves as the search query, the toolbar title and the argument of the
            // no-result message.
            searchKeyword = intent.getExtras().getString("SEARCH_KEYWORD");
        }


        filterAdapter = new FilterAdapter();
        // Inflated with no parent so that initViews can look up its checkboxes and spinner and add
        // it as the drawer list's header.
        filterHeader = getLayoutInflater().inflate(R.layout.filter_expandableview_head, null);
        radioGroup = new RadioGroup(context);
        setToolbarTitle(searchKeyword);

        // The column count comes from separate integer resources for landscape and portrait, so
        // rotating the device picks a different grid width.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount = resources.getInteger(R.integer.staggered_columns_landscape);
        } else if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columnCount = resources.getInteger(R.integer.staggered_columns_portrait);
        }

        layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);

        float f = resources.getDimension(R.dimen.goods_horizontal_padding);
        float f1 = resources.getDimension(R.dimen.goods_horizontal_margin);
        screenWidth = ScreenUtils.getScreenWidth(context);
        // Total horizontal space taken by margins (one on each side of every gap, columnCount + 1
        // gaps) and by padding (both sides of every column). With a margin of 4, a padding of 2
        // and 2 columns: 4*2*3 + 2*2*2 = 32.
        float common = f1 * 2f * (columnCount + 1) + f * 2f * columnCount;
        // Continuing the example on a 720-pixel screen: (720 - 32) / 2 = 344. The cast truncates
        // common before the subtraction, and the integer division rounds down.
        itemWidth = (screenWidth - (int) common) / columnCount;
        goodsAdapter.setGoodsImageWidth(itemWidth);

        AnalyticsHelper.getInstance().sendScreenView(context, getResources().getString(R.string.screen_name_show_search_result), null);

    }

    /**
     * Looks up the views, wires both adapters and registers the activity as the listener for
     * clicks, spinner selection, goods taps and footer taps.
     */
    public void initViews() {
        resultContainer = (RelativeLayout) findViewById(R.id.search_result_container);
        noDataContainer = (LinearLayout) findViewById(R.id.search_no_data_container);
        loadingContainer = (LinearLayout) findViewById(R.id.loading_container);
        errorContainer = (LinearLayout) findViewById(R.id.network_error_container);
        refreshButton = (Button) findViewById(R.id.click_to_refresh_button);
        goodsList = (RecyclerView) findViewById(R.id.search_goods_listView);
        filterFab = (FloatingActionButton) findViewById(R.id.filter_data_bt);
        filterDrawer = (DrawerLayout) findViewById(R.id.filter_drawer_layout);
        filterList = (ExpandableListView) findViewById(R.id.filter_right_drawer);

        totalText = (TextView) findViewById(R.id.show_result_total);
        doneButton = (Button) findViewById(R.id.filter_done_btn);
        clearButton = (Button) findViewById(R.id.filter_clear_btn);
        noResultText = (TextView) findViewById(R.id.no_searched_result_tv);

        // These controls live in filterHeader and not in the activity layout, so they are looked
        // up on the header itself.
        filterByLayout = (LinearLayout) filterHeader.findViewById(R.id.filter_by_layout);
        onSaleBox = (CheckBox) filterHeader.findViewById(R.id.filter_on_sale);
        priorityBox = (CheckBox) filterHeader.findViewById(R.id.filter_priority_dispatch);
        freeShippingBox = (CheckBox) filterHeader.findViewById(R.id.filter_free_shipping);
        exclusiveBox = (CheckBox) filterHeader.findViewById(R.id.filter_mobile_exclusive);
        sortSpinner = (Spinner) filterHeader.findViewById(R.id.filter_sort_by);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.search_activity_filter_orderBy));
        sortSpinner.setAdapter(adapter);
        filterByLayout.setVisibility(View.GONE);

        // The header is added before setAdapter, which older platform versions of ListView
        // require.
        filterList.addHeaderView(filterHeader);
        filterList.setAdapter(filterAdapter);

        goodsList.setLayoutManager(layoutManager);
        goodsList.setAdapter(goodsAdapter);

        ItemOffsetDecoration decoration = new ItemOffsetDecoration(context, R.dimen.goods_horizontal_margin, false);
        goodsList.addItemDecoration(decoration);

        refreshButton.setOnClickListener(this);
        // Setting the adapter makes the spinner report position 0 once; onItemSelected ignores
        // that report because sortValue already equals sortValues[0].
        sortSpinner.setOnItemSelectedListener(this);
        clearButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        goodsAdapter.setGoodsClickListener(this);
        goodsAdapter.setFooterClickListener(this);
        filterFab.setOnClickListener(this);
        // The scroll listener drives both the filter button's hide and show animation and the
        // next-page loading.
        goodsList.addOnScrollListener(scrollListener);

    }

    /**
     * Each of the four show methods makes exactly one of the result, error, loading and no-data
     * containers visible and hides the other three.
     */
    public void showContent() {
        resultContainer.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        noDataContainer.setVisibility(View.GONE);
    }

    /**
     * Used on first load, on a full reload and when the sort changes, so the grid is hidden until
     * a response arrives.
     */
    public void showLoadingContainer() {
        resultContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        noDataContainer.setVisibility(View.GONE);
    }

    /**
     * Shown only when a request fails and the grid holds no goods.
     */
    public void showNetworkError() {
        resultContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        noDataContainer.setVisibility(View.GONE);
    }

    /**
     * Shown when the server reports zero results, or when parsing fails before any goods are
     * listed.
     */
    public void showNoData() {
        resultContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        noDataContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Scroll callbacks: onShow and onHide slide the filter button in and out, and onBottomReached
     * requests the next page.
     */
    HidingScrollListener scrollListener = new HidingScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onShow() {
            showFilterButton();
        }

        @Override
        public void onHide() {
            hideFilterButton();
        }

        @Override
        public void onBottomReached() {
            // Bottom-reached events keep firing while the list sits at its end, so the flag blocks
            // a second request until the callback resets it or the last page has arrived.
            if (!hasRequested) {
                Logger.debug(tag, "执行翻页操作");
                hasRequested = true;
                requestGoods();
            }
        }

    };

    /**
     * Slides the button down by its own height plus its bottom margin so it leaves the screen
     * completely; a 56-pixel button with a 16-pixel margin moves 72 pixels.
     */
    private void hideFilterButton() {
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) filterFab.getLayoutParams();
        int fabMargin = lps.bottomMargin;
        filterFab.animate()
                .translationY(filterFab.getHeight() + fabMargin)
                .setInterpolator(new AccelerateInterpolator(2))
                .start();
    }

    /**
     * Returns the button to its laid-out position; the decelerating curve mirrors the accelerating
     * exit.
     */
    private void showFilterButton() {
        filterFab.animate()
                .translationY(0f)
                .setInterpolator(new DecelerateInterpolator(2))
                .start();
    }

    /**
     * Sends the current query (pageNum, keyword, sort, flags, attribute list and price key) and
     * handles the single response through the PageCallback below.
     */
    public void requestGoods() {
        try {
            hasRequested = true;
            // The serial is captured before the call so both callbacks can tell whether a later
            // request has replaced this one.
            final int serial = ++requestSerial;
            SammyApi.getInstance().searchGoods(context, pageNum, searchKeyword, sortValue, filterParam, attrKeywords.toString(), selectedFilter, new PageCallback() {
                @Override
                public void loadUrl(String response) {
                    if (serial != requestSerial) return;
                    Logger.json(response);
                    try {
                        // The loading indicator is cleared before parsing, so it is gone even when
                        // parsing throws.
                        hideLoading();
                        JSONObject parseObject = new JSONObject(response);
                        // optString returns "" for a missing key, and parseInt then throws,
                        // sending the whole response to the catch block below.
                        int resultNum = Integer.parseInt(parseObject.optString("result_num"));
                        // the value is unused, but a malformed page number still fails the parse
                        Integer.parseInt(parseObject.optString("cur_page"));
                        int totalPage = Integer.parseInt(parseObject.optString("total_page"));
                        // The filter drawer is rebuilt from every response, next pages included,
                        // so its groups always reflect the latest reply.
                        parseFilterData(parseObject);

                        JSONArray jsonArray = parseObject.optJSONArray("goods_list");
                        Logger.debug("longxl", "商品搜索结果:" + jsonArray);
                        // This local list shadows the RecyclerView field of the same name; inside
                        // the callback it holds only this page's goods.
                        ArrayList<Goods> goodsList = new ArrayList<>();
                        List<Product> googleProductList = new ArrayList<>();//for google analytics
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject goodJsonObject = jsonArray.optJSONObject(i);
                            Goods goodBean = new Goods();

                            String goodsId = goodJsonObject.optString("goods_id");
                            goodBean.setGoodsId(goodsId);

                            String goodsName = goodJsonObject.optString("goods_name");
                            goodBean.setGoodsName(goodsName);

                            String goodsBrief = goodJsonObject.optString("goods_brief");
                            goodBean.setGoodsBrief(goodsBrief);

                            String catName = goodJsonObject.optString("cat_name");
                            goodBean.setCatName(catName);

                            String catId = goodJsonObject.optString("cat_id");
                            goodBean.setCatId(catId);


                            goodBean.setGoodsSn(goodJsonObject.optString("goods_sn"));
                            goodBean.setGoodsNumber(goodJsonObject.optString("goods_number"));

                            goodBean.setMarketPrice(goodJsonObject.optString("market_price"));
                            goodBean.setShopPrice(goodJsonObject.optString("shop_price"));
                            goodBean.setGoodsImg(goodJsonObject.optString("goods_img"));
                            goodBean.setGoodsGrid(goodJsonObject.optString("goods_grid"));
                            goodBean.setOriginalImg(goodJsonObject.optString("original_img"));
                            goodBean.setSavePerce(goodJsonObject.optString("saveperce"));
                            goodBean.setSavePrice(goodJsonObject.optString("saveprice"));
                            goodBean.setTag(goodJsonObject.optString("tag"));
                            goodBean.setIsCollect(goodJsonObject.optString("is_collect"));
                            goodBean.setImageSizeJsonobjectStr(goodJsonObject.optString("image_size"));
                            // The page number at parse time is kept on each item and reused as its
                            // analytics position, so every item on a page shares one position.
                            final int whichPage = pageNum;//用于判断数据来自哪一页
                            goodBean.setWhichPage(whichPage);
                            goodBean.setShopExtraPrice(goodJsonObject.optString("shop_extra_price"));
                            goodBean.setPromoteZhekou(goodJsonObject.optString("promote_zhekou"));

                            goodsList.add(goodBean);

                            Product product = new Product();
                            product.setId(goodsId);
                            product.setName(goodsName);
                            product.setCategory(catName);
                            product.setPosition(whichPage);
                            googleProductList.add(product);

                        }

                        // Goods are appended, not replaced; callers that start a new query clear
                        // the adapter beforehand.
                        goodsAdapter.addGoodsList(goodsList);
                        goodsAdapter.notifyDataSetChanged();


                        Logger.debug(tag, "get_goods_by_search,total_page-->" + totalPage + ",result_num-->" + resultNum);

                        // Loading is complete once the adapter holds result_num items. With
                        // result_num 45 and pages of 20, the first two pages leave 20 and 40 items
                        // and set LOADING; the third brings 45 and sets LOAD_END.
                        if (resultNum == goodsAdapter.getGoodsList().size()) {
                            goodsAdapter.setLoadState(StaggeredGridAdapter.LOAD_STATE.LOAD_END);
                            // A total of zero shows the no-data page and returns early, which also
                            // skips the impressions.
                            if (resultNum == 0) {
                                Logger.debug(tag, "第一次加载如果无数据，显示空白页");
                                noResultText.setText(getString(R.string.no_search_result_format, searchKeyword));
                                showNoData();
                                return;
                            }

                        } else {
                            goodsAdapter.setLoadState(StaggeredGridAdapter.LOAD_STATE.LOADING);
                        }
                        // When all results are loaded the flag stays true, so further
                        // bottom-reached events request nothing; otherwise it is released and the
                        // page advances.
                        if (resultNum != 0) {
                            if (resultNum == goodsAdapter.getGoodsList().size()) {
                                hasRequested = true;
                            } else {
                                hasRequested = false;
                                pageNum++;
                            }
                            showContent();
                        }

                        // Impressions are sent only for pages that actually contained goods.
                        if (goodsList.size() > 0) {
                            String categoryName = context.getString(R.string.screen_name_show_search_result);
                            AnalyticsHelper.getInstance().sendProductImpressions(context, categoryName, googleProductList);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while parsing or binding the response lands here, including
                        // a malformed number or filter entry, and replaces the screen with the
                        // no-data view unless goods are already shown.
                        if (goodsAdapter.getGoodsList().size() != 0) {
                            showContent();
                        } else {
                            noResultText.setText(getString(R.string.no_search_result_format, searchKeyword));
                            showNoData();
                        }
                    }

                }

                @Override
                public void loadPage(int reason, String msg) {
                    if (serial != requestSerial) return;
                    Logger.debug(tag, "getGoodsByKeyWord onFailure,result-->" + msg);
                    hideLoading();
                    if (goodsAdapter != null && goodsAdapter.getGoodsList().size() > 0) {
                        showToast(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
                        goodsAdapter.setLoadState(StaggeredGridAdapter.LOAD_STATE.LOAD_FAILED);
                        goodsAdapter.notifyDataSetChanged();
                    } else {
                        showToast(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
                        showNetworkError();
                    }
                    // Releasing the flag lets the retry button, the footer or further scrolling
                    // start the request again.
                    hasRequested = false;

                }
            });

        } catch (Exception e1) {
            // An exception thrown while starting the request is only logged; no container changes.
            e1.printStackTrace();
        }
    }


    /**
     * Opens the detail screen for the tapped goods with a shared-element transition; the position
     * indexes the adapter's goods list.
     */
    @Override
    public void onItemClick(View view, int position) {
        Goods goodSelected = (Goods) goodsAdapter.getGoodsList().get(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("GOODS_BEAN", goodSelected);
        Logger.debug(tag, "onGoodsClick:" + position);


        // Either bar view can be absent, and then it is left out of the transition pairs.
        View statusBar = findViewById(android.R.id.statusBarBackground);
        View navigationBar = findViewById(android.R.id.navigationBarBackground);

        Toolbar toolbar = getToolbar();
        List<Pair<View, String>> pairs = new ArrayList<>();
        // The transition names given here are the ones the detail screen's views must carry for
        // the shared-element animation to match them; the system bar entries use the platform's
        // own bar transition names.
        pairs.add(Pair.create((View) toolbar, "GoodsDetailBar"));
        if (statusBar != null) {
            pairs.add(Pair.create(statusBar, "android:status:background"));
        }
        if (navigationBar != null) {
            pairs.add(Pair.create(navigationBar, "android:navigation:background"));
        }
        pairs.add(Pair.create(view, "GoodsDetail"));
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, pairs.toArray(new Pair[pairs.size()]));

        Intent intent = new Intent(this, GoodsDetailActivity.class);
        intent.putExtras(bundle);
        ActivityCompat.startActivity(this, intent, options.toBundle());

        {
            // The click is reported with the page the item came from as its position, matching the
            // impression sent when the page loaded.
            Product product = new Product();
            product.setId(goodSelected.getGoodsId());
            product.setName(goodSelected.getGoodsName());
            product.setCategory(goodSelected.getCatName());
            product.setPosition(goodSelected.getWhichPage());

            AnalyticsHelper.getInstance().sendProductClick(context, context.getString(R.string.screen_name_show_search_result), product);

        }
    }

    /**
     * Dispatches the cart, refresh, filter-drawer, clear, done and flag-checkbox clicks by view
     * id.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.goods_counts_in_cart_imageview:
                Intent intent = new Intent(context, CartActivity.class);
                // CLEAR_TOP reuses a cart activity already in the back stack and finishes any
                // activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.click_to_refresh_button:
                reload();
                break;
            case R.id.filter_data_bt:
                // The filter drawer sits on the end edge of the screen.
                filterDrawer.openDrawer(Gravity.END);
                break;
            // Clears every filter: the flags, the price key and the attribute list, then empties
            // the drawer groups until the next response rebuilds them.
            case R.id.filter_clear_btn:
                onSaleBox.setChecked(false);
                priorityBox.setChecked(false);
                freeShippingBox.setChecked(false);
                exclusiveBox.setChecked(false);
                selectedFilter = "";
                attrKeywords.setLength(0);
                // four comma-separated flags: on sale, priority dispatch, free shipping, mobile exclusive
                filterFlags.replace(0, 7, "0,0,0,0");
                filterParam = filterFlags.toString();
                filterAdapter.clear();
                filterAdapter.notifyDataSetChanged();
                filterDrawer.closeDrawers();
                // If the sort is not at its default, resetting the spinner makes onItemSelected
                // clear the grid and request again with the reset filters; otherwise the request
                // is made here, and the final setSelection(0) leaves the spinner where it already
                // is.
                if (sortSpinner.getSelectedItemPosition() != 0) {
                    sortSpinner.setSelection(0);
                } else {
                    filterParam = filterFlags.toString();
                    goodsAdapter.clearGoodsList();
                    goodsAdapter.notifyDataSetChanged();
                    showLoading();
                    pageNum = 1;
                    requestGoods();
                    sortSpinner.setSelection(0);
                }
                break;
            case R.id.filter_done_btn:
                // Only closes the drawer and scrolls the grid to the top; every filter change has
                // already sent its own request.
                filterDrawer.closeDrawers();
                goodsList.scrollToPosition(0);
                break;
            // Each flag case writes its slot of filterFlags, copies the flags to filterParam and
            // requests page 1 again.
            case R.id.filter_on_sale:
                if (onSaleBox.isChecked()) {
                    // Index 0 holds the on-sale flag.
                    filterFlags.replace(0, 1, "1");

                } else {
                    filterFlags.replace(0, 1, "0");
                }
                filterParam = filterFlags.toString();
                showLoading();
                pageNum = 1;
                requestGoods();
                break;
            case R.id.filter_priority_dispatch:
                if (priorityBox.isChecked()) {
                    // Index 2 holds the priority-dispatch flag.
                    filterFlags.replace(2, 3, "1");
                } else {
                    filterFlags.replace(2, 3, "0");
                }
                filterParam = filterFlags.toString();
                showLoading();
                pageNum = 1;
                requestGoods();
                break;
            case R.id.filter_free_shipping:
                if (freeShippingBox.isChecked()) {
                    // Index 4 holds the free-shipping flag.
                    filterFlags.replace(4, 5, "1");
                } else {
                    filterFlags.replace(4, 5, "0");
                }
                filterParam = filterFlags.toString();
                showLoading();
                pageNum = 1;
                requestGoods();
                break;
            case R.id.filter_mobile_exclusive:
                if (exclusiveBox.isChecked()) {
                    // Index 6 holds the mobile-exclusive flag.
                    filterFlags.replace(6, 7, "1");
                } else {
                    filterFlags.replace(6, 7, "0");
                }
                filterParam = filterFlags.toString();
                showLoading();
                pageNum = 1;
                requestGoods();
                break;
            default:
                break;
        }

    }

    /**
     * Retries with the query state unchanged, behind the full-screen loading container; pageNum is
     * not reset, so the page that failed is requested again.
     */
    private void reload() {
        showLoadingContainer();
        requestGoods();
    }


    /**
     * Rebuilds the drawer from a response: first an optional Price group, then one group for each
     * attribute with at least one usable keyword. Each group's StringHolder holds the title as
     * first, a summary of the current selection as second (null when nothing is selected) and, for
     * attributes only, the brief used in attrKeywords as third.
     */
    public void parseFilterData(JSONObject body) throws JSONException {
        Logger.debug(tag, "parserFilterData");
        // The old lists are emptied first and then replaced by new ones through setGroups and
        // setChildren.
        filterAdapter.clear();
        filterAdapter.notifyDataSetChanged();
        List<StringHolder> groups = new ArrayList<>();
        List<List<GoodsChildFilter>> children = new ArrayList<>();

        if (body.has("price_list")) {
            JSONObject priceObject = body.getJSONObject("price_list");
            Logger.debug(tag, "parserFilterData:" + priceObject.toString());
            Iterator<String> keys = priceObject.keys();
            List<GoodsChildFilter> priceFilter = new ArrayList<>();
            String priceTitle = null;
            // Each price key maps to an object holding "0" (low bound), "1" (high bound) and
            // "goods_num"; getString throws if any of them is missing, and the whole response then
            // goes to the catch block.
            while (keys.hasNext()) {
                GoodsChildFilter filter = new GoodsChildFilter();
                String key = keys.next();
                filter.setPriceKey(key);
                filter.setPriceItem(true);
                JSONObject economy = priceObject.getJSONObject(key);
                String lowPrice = economy.getString("0");
                String highPrice = economy.getString("1");
                String goodsNum = economy.getString("goods_num");
                String price = "";
                // Yen amounts are rounded to whole numbers with the symbol after them. Other
                // currencies show the symbol first and two decimals. The label is the low bound
                // followed by the high bound, both multiplied by rateValue. For a high bound
                // of "20" and a rate of "110.5" this gives " 2210円". With "$" and a rate of "1" it
                // gives " $ 20.00".
                if ("円".equals(currencySymbol)) {
                    Double convertHigh = Double.valueOf(highPrice) * Double.valueOf(rateValue);
                    int i = Integer.parseInt(new DecimalFormat("0").format(convertHigh));
                    price = " " + i + "円";
                    lowPrice = new DecimalFormat("0").format(Double.valueOf(lowPrice) * Double.valueOf(rateValue));

                } else {
                    Double convert = Double.valueOf(highPrice) * Double.valueOf(rateValue);
                    price = " " + currencySymbol + " " + String.format("%.2f", convert);
                    lowPrice = String.format("%.2f", Double.valueOf(lowPrice) * Double.valueOf(rateValue));
                }
                // The label of the selected range becomes the Price group's summary.
                if (selectedFilter != null && selectedFilter.equals(key)) {
                    priceTitle = lowPrice + price;
                }
                filter.setGoodsNum(goodsNum);

                filter.setKeyword(lowPrice + price);
                // While a range is selected, only that range is listed; with none selected, every
                // range is listed.
                if (selectedFilter == null || selectedFilter.equals("") || selectedFilter.equals(key)) {
                    priceFilter.add(filter);
                }
            }
            Collections.sort(priceFilter, new IdComparator());
            StringHolder priceHolder = new StringHolder();
            // The Price group has no third value, because price rows toggle selectedFilter and not
            // attrKeywords.
            priceHolder.setFirst("Price");
            if (priceTitle != null) {
                priceHolder.setSecond(priceTitle);
            }
            groups.add(priceHolder);
            children.add(priceFilter);
        }

        JSONArray attrsArray = body.optJSONArray("attr_list");
        if (attrsArray != null) {
            Logger.debug(tag, "parserFilterData:" + attrsArray.toString());

            for (int i = 0; i < attrsArray.length(); i++) {
                JSONObject attrObject = attrsArray.getJSONObject(i);
                // search_key is required for every attribute; getJSONArray throws if it is
                // missing.
                JSONArray searchKeys = attrObject.getJSONArray("search_key");
                List<GoodsChildFilter> filterList = new ArrayList<>();
                StringBuilder attrTileBuilder = new StringBuilder();
                for (int j = 0; j < searchKeys.length(); j++) {
                    JSONObject keyObject = searchKeys.getJSONObject(j);

                    // Rows without goods_num or keyword are skipped, and so are rows whose count
                    // is "0"; style is read only after both keys are known to exist.
                    if (!keyObject.has("goods_num") || !keyObject.has("keyword")) {
                        continue;
                    }
                    String goodsNum = keyObject.getString("goods_num");
                    String keyword = keyObject.getString("keyword");
                    String style = keyObject.getString("style");
                    if (goodsNum.equals("0")) {
                        continue;
                    }
                    // Any style other than "0" marks the keyword as selected and adds it to the
                    // group summary. For Red (style 1), Blue (style 0) and Green (style 1) the
                    // summary is "Red, Green".
                    boolean check = !style.equals("0");
                    if (check) {
                        if (attrTileBuilder.length() == 0) {
                            attrTileBuilder.append(keyword);
                        } else {
                            attrTileBuilder.append(", ").append(keyword);
                        }
                    }
                    GoodsChildFilter filter = new GoodsChildFilter();
                    filter.setKeyword(keyword);
                    filter.setGoodsNum(goodsNum);
                    filter.setChecked(check);
                    filterList.add(filter);
                }
                // An attribute whose rows were all skipped adds no group, so group indexes cover
                // only the groups that are shown.
                if (filterList.size() > 0) {
                    String first = attrObject.getString("search_attr_name");
                    String key = attrObject.getString("search_attr_brief");

                    StringHolder stringHolder = new StringHolder();
                    stringHolder.setFirst(first);
                    stringHolder.setThird(key);
                    if (attrTileBuilder.length() > 0) {
                        stringHolder.setSecond(attrTileBuilder.toString());
                    }
                    groups.add(stringHolder);
                    children.add(filterList);
                }
            }
        }

        filterAdapter.setGroups(groups);
        filterAdapter.setChildren(children);
        filterAdapter.notifyDataSetChanged();
        // Expands the last tapped group again only if that index still exists and the group has a
        // selection summary; no other group is expanded.
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getSecond() != null && i == selectedGroup) {
                filterList.expandGroup(selectedGroup);
                break;
            }
        }
    }

    /**
     * Applies a new sort: the grid is cleared and page 1 is requested. Picking the sort already in
     * use does nothing.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Logger.debug(tag, "position:" + position);
        if (parent.getId() == R.id.filter_sort_by) {
            String sortValuesNews = sortValues[position];
            if (!sortValue.equals(sortValuesNews)) {
                sortValue = sortValuesNews;
                Logger.debug(tag, "应用新排序条件:" + sortValue);
                goodsAdapter.clearGoodsList();
                goodsAdapter.notifyDataSetChanged();
                // The full-screen loading container hides the emptied grid while the base class's
                // loading indicator is shown.
                showLoadingContainer();
                showLoading();
                pageNum = 1;
                hasRequested = true;
                requestGoods();
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Retry entry after a failed page load: the footer switches back to loading and the same
     * pageNum is requested, but only when no request is already pending.
     */
    @Override
    public void onTryAgain() {
        Logger.debug(tag, "action:onTryAgain,mHasRequested-->" + hasRequested);
        if (!hasRequested) {
            hasRequested = true;
            goodsAdapter.setLoadState(StaggeredGridAdapter.LOAD_STATE.LOADING);
            goodsAdapter.notifyDataSetChanged();
            requestGoods();
        }
    }

    /**
     * Expandable adapter for the filter drawer; groups.get(i) is the header for children.get(i),
     * so both lists must stay the same length and in the same order.
     */
    public class FilterAdapter extends BaseExpandableListAdapter {
        List<StringHolder> groups;
        List<List<GoodsChildFilter>> children;

        public FilterAdapter() {
            groups = new ArrayList<>();
            children = new ArrayList<>();
        }

        public void setGroups(List<StringHolder> groups) {
            this.groups = groups;
        }

        public void setChildren(List<List<GoodsChildFilter>> children) {
            this.children = children;
        }

        /**
         * Empties the lists currently held in place; callers call notifyDataSetChanged afterwards.
         */
        public void clear() {
            groups.clear();
            children.clear();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return children.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return children.get(groupPosition).size();
        }

        /**
         * Inflates a new row on every call and ignores convertView. The checkbox shows the keyword
         * with its goods count; price rows are checked only when their key equals selectedFilter,
         * and the other rows use the server's selected flag.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.filter_expandable_item, null);
            final CheckBox checkbox = (CheckBox) layout
                    .findViewById(R.id.expandable_item_title);
            final StringHolder group = groups.get(groupPosition);
            final GoodsChildFilter child = (GoodsChildFilter) getChild(groupPosition, childPosition);
            checkbox.setText(child.getKeyword() + " (" + child.getGoodsNum() + ")");
            if (child.isChecked()) {
                Logger.debug(tag, "ChildFilter keyword: check" + child.getKeyword());
                checkbox.setChecked(true);
            } else {
                Logger.debug(tag, "ChildFilter keyword: uncheck" + child.getKeyword());
                checkbox.setChecked(false);
            }
            if (child.getPriceKey() != null) {
                if (child.getPriceKey().equals(selectedFilter)) {
                    checkbox.setChecked(true);
                } else {
                    checkbox.setChecked(false);
                }
            }
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording the group lets parseFilterData expand it again once the new
                    // response rebuilds the drawer.
                    selectedGroup = groupPosition;
                    // Price rows carry a price key, which parseFilterData sets only for the
                    // price group. Every other row belongs to an attribute group.
                    if (child.getPriceKey() == null) {
                        // toggles "brief_keyword" in the '~'-separated attribute list
                        StringBuilder attr = new StringBuilder();
                        // The entry is the group's brief and the keyword joined by '_', so the
                        // brief "color" and the keyword "Red" give "color_Red".
                        attr.append(group.getThird()).append("_").append(child.getKeyword());
                        if (!attrKeywords.toString().equals("")) {
                            // Matched with a '~' on each side, so "color_Blue" is not found
                            // inside "color_Blue Grey".
                            int indexOf = ("~" + attrKeywords + "~").indexOf("~" + attr + "~");
                            // The index found in the wrapped string equals the entry's start in
                            // attrKeywords. In "color_Red~size_M", removing "color_Red" gives
                            // index 0 and deletes 0 to 10, trailing '~' included; removing
                            // "size_M" gives index 10 and deletes 9 to 16, leading '~' included.
                            if (indexOf >= 0) {
                                if (indexOf == 0) {
                                    attrKeywords.delete(indexOf, indexOf + attr.length() + 1);
                                } else {
                                    attrKeywords.delete(indexOf - 1, indexOf + attr.length());
                                }
                            } else {
                                // An entry that is not yet present is appended after a '~'
                                // separator; the first entry goes in without one.
                                attrKeywords.append("~").append(attr);
                            }
                        } else {
                            attrKeywords.append(attr);
                        }
                    } else {
                        // Tapping the selected range clears the price filter; tapping any other
                        // range selects it in place of the current one.
                        String priceKey = child.getPriceKey();
                        if (priceKey != null && priceKey.equals(selectedFilter)) {//由选中变为未选中
                            selectedFilter = "";
                        } else {
                            selectedFilter = priceKey;
                        }
                    }
                    // Every row tap starts the search again from page 1 with the grid emptied.
                    goodsAdapter.clearGoodsList();
                    goodsAdapter.notifyDataSetChanged();
                    pageNum = 1;
                    showLoading();
                    requestGoods();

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

        /**
         * Shows the group title, the selection summary when one is set, and an icon that reflects
         * whether the group is expanded.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.filter_expandable_group, null);
            TextView title = (TextView) layout.findViewById(R.id.expandable_group_title);
            StringHolder group = (StringHolder) getGroup(groupPosition);
            title.setText(group.getFirst());
            ImageView iv = (ImageView) layout.findViewById(R.id.expandable_group_icon);
            if (isExpanded) {
                iv.setImageResource(R.drawable.ic_item_narrow);
            } else {
                iv.setImageResource(R.drawable.ic_item_expand);
            }
            String second = group.getSecond();
            if (second != null) {
                TextView summary = (TextView) layout.findViewById(R.id.expandable_group_summary);
                summary.setText(second);
            }
            radioGroup = new RadioGroup(context);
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

}
