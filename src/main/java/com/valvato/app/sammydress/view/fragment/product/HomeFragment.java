/*
 * Shows the shop's home screen as a staggered grid whose adapter holds a banner pager, category
 * and promotion headers and a paged goods list fetched with SammyApi.getHomePage. initData sizes
 * the grid and registers a local broadcast receiver, and onViewCreated then wires the views and
 * starts the first load. Further pages come from the scroll listener's bottom callback or the
 * adapter's retry, while pull to refresh and the login and logout broadcasts restart at page one.
 * pageNumber, isLoading and requestCount are shared by all these paths, and each parsed response
 * also feeds Google Analytics promotion, impression and click events.
 */
package com.valvato.app.sammydress.view.fragment.product;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressApplication;
import com.valvato.app.sammydress.adapter.BannerPagerAdapter;
import com.valvato.app.sammydress.adapter.HomeStaggeredGridAdapter;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.mode.BannerBean;
import com.valvato.app.sammydress.mode.Category;
import com.valvato.app.sammydress.mode.Goods;
import com.valvato.app.sammydress.mode.PromotionItem;
import com.valvato.app.sammydress.object.HidingScrollListener;
import com.valvato.app.sammydress.object.ItemClickListener;
import com.valvato.app.sammydress.object.ItemOffsetDecoration;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.app.sammydress.object.RefreshListener;
import com.valvato.app.sammydress.utils.ImageSizeUtils;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammyApi;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.valvato.app.sammydress.view.activity.cart.CartActivity;
import com.valvato.app.sammydress.view.activity.product.GoodsDetailActivity;
import com.valvato.app.sammydress.view.activity.product.SearchActivity;
import com.valvato.app.sammydress.view.fragment.base.BaseFragment;
import com.valvato.library.util.ScreenUtils;
import com.valvato.library.util.log.Logger;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.Promotion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the retry button and the cart icon, as the adapter's item
 * click listener, and as the adapter's load-more listener, whose onTryAgain retries a failed page.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, ItemClickListener,RefreshListener {
    public static final String TAG ="HomeFragment";
    private RecyclerView recyclerView;
    /**
     * Pixel width from ScreenUtils, used for the column width and for the header and promotion
     * image heights.
     */
    private int screenWidth;
    private HomeStaggeredGridAdapter goodsAdapter;
    /**
     * Next page to request, starting at 1; it goes up only after a response has been parsed, and
     * parseGoods stamps its current value into each goods item as that item's page.
     */
    private int pageNumber;
    private Button refreshButton;
    private LinearLayout loadingContainer,networkErrorContainer;
    private SwipeRefreshLayout refreshLayout;
    private TextView cartCountView;
    private BroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;
    private boolean isLoading;//防止多次上拉或者下拉刷新，出现多次获取同一页的现象
    /**
     * Computed once in initData and handed to the adapter for sizing cells and header images.
     */
    private int itemWidth,largeImageHeight,smallImageHeight;
    private BannerPagerAdapter bannerAdapter;
    private String userId;
    /**
     * Total goods count ("result_num") from the latest response; parseGoods compares it with the
     * adapter's list size to decide whether more pages remain.
     */
    private int resultCount;
    private int totalPages;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Column count, read from an integer resource chosen by the current orientation.
     */
    private int spanCount;
    /**
     * Incremented by every loadGoods call; each callback keeps its own number and ignores the
     * answer once a newer request has started.
     */
    private int requestCount;
    /**
     * Arguments are an empty Bundle; the fragment reads nothing from them.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Of these callbacks, only onBottomReached acts: reaching the end of the grid asks for the
     * next page.
     */
    HidingScrollListener scrollListener =new HidingScrollListener() {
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
            // Skips the request while any load is running, so repeated bottom callbacks during one
            // fetch cannot ask for the same page twice.
            if (!isLoading) {
                isLoading=true;
                //上拉刷新更多商品
                loadGoods();
            }
        }
    };

    /**
     * 创建时完成数据的初始化
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        Logger.debug(TAG, "onCreate");
        // The no-argument initData builds layoutManager and goodsAdapter, and initViews later
        // attaches both to the RecyclerView.
        initData();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.debug(TAG, "onViewCreated");
        initViews(view);
        // The loading panel is shown before the first request; the callbacks later switch to
        // content or to the error panel.
        showLoading();
        loadGoods();
        // Sets the toolbar to logo mode and reports the screen view for the first display.
        refreshData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the receiver registered in initData, so broadcasts stop reaching this fragment
        // once it is detached.
        broadcastManager.unregisterReceiver(receiver);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // Sent with every home page request; the login and logout branches of the receiver read it
        // again before reloading.
        userId=PrefsManager.getInstance().getString(context,"prefs_user_id", "");
        pageNumber=1;
        isLoading=false;
        bannerAdapter=new BannerPagerAdapter(context);
        goodsAdapter=new HomeStaggeredGridAdapter(context);
        setHasOptionsMenu(true);//需要显示toolbar
        float itemMarginHorizontal=resources.getDimension(R.dimen.goods_horizontal_padding);
        float verticalSpace=resources.getDimension(R.dimen.goods_horizontal_margin);

        // Same selection as onConfigurationChanged; both read the column counts from integer
        // resources.
        if(resources.getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            spanCount=resources.getInteger(R.integer.staggered_columns_landscape);
        }else if(resources.getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            spanCount =resources.getInteger(R.integer.staggered_columns_portrait);
        }
        layoutManager=new StaggeredGridLayoutManager(spanCount,StaggeredGridLayoutManager.VERTICAL);
        broadcastManager = LocalBroadcastManager.getInstance(context);
        screenWidth= ScreenUtils.getScreenWidth(context);
        // Adds a horizontal margin on both sides of each column, two gaps per inner boundary and
        // the two outer edges; e.g. spanCount 2, margin 8, space 4: 8*2*2 + 4*2*1 + 4*2 = 48, so a
        // 1080 px screen gives (1080-48)/2 = 516 px per item.
        float totalMarginHorizontal=itemMarginHorizontal*spanCount*2+verticalSpace*2*(spanCount-1)+verticalSpace*2;
        itemWidth=(screenWidth-(int)totalMarginHorizontal)/spanCount;
        // The header image height is scaled to the full screen width, and the promotion image
        // height to half of it.
        largeImageHeight=ImageSizeUtils.getScaledHeight(700,490,screenWidth);//大图
        smallImageHeight=ImageSizeUtils.getScaledHeight(510,285,screenWidth/2);//中图
        goodsAdapter.setItemWidth(itemWidth);
        goodsAdapter.setHeaderHeight(largeImageHeight);
        goodsAdapter.setPromotionHeight(smallImageHeight);
        goodsAdapter.setScreenWidth(screenWidth);
        //注册广播--刷新数据，更新购物车
        receiver=new BroadcastReceiver() {
                @Override public void onReceive(Context context, Intent intent) {
                    String action=intent.getAction();
                    Logger.debug(TAG, "action-->" + action);
                    // Rate and currency default to "1" and "$" when not stored; the adapter
                    // receives them and the goods list is not reloaded.
                    if ("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY".equals(action)) {
                        Logger.debug(TAG, "HomeFragment应用新的其它货币、汇率");
                        String rate = PrefsManager.getInstance().getString(context, "prefs_ratevalue", "1");
                        String currency = PrefsManager.getInstance().getString(context, "prefs_currencyvalue", "$");
                        if (goodsAdapter != null)  {
                            goodsAdapter.setRateAndCurrency(rate, currency);
                        }
                    }else if(action.equals("com.valvato.app.sammydress.action.ACTION_LOGIN_SUCCEED")){
                        userId=PrefsManager.getInstance().getString(context,"prefs_user_id", "");
                        isLoading=true;
                        pageNumber=1;
                        recyclerView.scrollToPosition(0);
                        goodsAdapter.clearGoods();
                        goodsAdapter.notifyDataSetChanged();
                        showLoading();
                        loadGoods();
                    }else if(action.equals("com.valvato.app.sammydress.action.ACTION_LOG_OUT")){
                        userId=PrefsManager.getInstance().getString(context,"prefs_user_id", "");
                        isLoading=true;
                        pageNumber=1;
                        recyclerView.scrollToPosition(0);
                        goodsAdapter.clearGoods();
                        goodsAdapter.notifyDataSetChanged();
                        showLoading();
                        loadGoods();
                    }else if(action.equals("com.valvato.app.sammydress.action.ACTION_SHOW_CART_COUNTS")){
                        // The count shown on the cart badge is the value returned by the
                        // application's getNetworkEnvironment, both here and in
                        // onCreateOptionsMenu.
                        int count = ((SammydressApplication) getActivity().getApplication()).getNetworkEnvironment();
                        showCartCount(count);
                    }else if(action.equals("com.valvato.app.sammydress.action.ACTION_HOME_REMARKETING")){
                        trackRemarketing();
                    }
                }
            };

        // Each action here has a matching branch in the receiver; an action added only to the
        // filter would reach onReceive and be ignored.
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY");
        intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_LOGIN_SUCCEED");
        intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_LOG_OUT");
        intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_SHOW_CART_COUNTS");
        intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_HOME_REMARKETING");
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    private void trackRemarketing() {
        try {
            // Any exception from the remarketing call is printed and swallowed, so a tracking
            // failure cannot escape the receiver.
            SammydressUtils.getInstance().sendRemarketing(context,"home","","",
                    null,"");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCartCount(int count) {
        // cartCountView exists only after onCreateOptionsMenu has built the cart action view, so a
        // broadcast arriving earlier is dropped here.
        if(cartCountView==null){
            return;
        }
        Logger.debug(TAG,"显示购物车商品数量");
        // A count of zero or below hides the badge and resets its text to "0"; e.g. 3 shows "3".
        if(count>0){
            cartCountView.setVisibility(View.VISIBLE);
            cartCountView.setText(String.valueOf(count));
        }else{
            cartCountView.setVisibility(View.GONE);
            cartCountView.setText(String.valueOf(0));
        }

    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug(TAG,"onHiddenChanged："+hidden);
        // Showing the fragment again restores its toolbar state and reports another screen view;
        // hiding it does nothing.
        if(!hidden){
            //refresh data when fragment is visible
            refreshData();
        }

    }

    @Override public void refreshData() {
        //控制toolbar显示logo 不显示标题
        if(toolbarListener !=null){
            toolbarListener.setLogoVisible(true);
            toolbarListener.setTitleVisible(false);
        }
        // Sends one screen view each time the fragment is shown or first created.
        AnalyticsHelper.getInstance().sendScreenView(context,getResources().getString(R.string.screen_name_main),null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column count is taken from the resources' current configuration, and the existing
        // layout manager is updated in place rather than replaced.
        if(resources.getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            spanCount=resources.getInteger(R.integer.staggered_columns_landscape);
        }else if(resources.getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            spanCount =resources.getInteger(R.integer.staggered_columns_portrait);
        }
        layoutManager.setSpanCount(spanCount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retry button on the full error panel shows the loading panel and asks again for
            // the current pageNumber.
            case R.id.click_to_refresh_button:
                showLoading();
                loadGoods();
                break;
            case R.id.goods_counts_in_cart_imageview://activity-->fragment-->activity
                Intent intent = new Intent(context, CartActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing CartActivity in the task is brought
                // forward and the activities above it are closed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId=item.getItemId();
        switch (itemId){
            // Search is handled here; any other item is logged and passed to the superclass.
            case R.id.action_search://activity-->fragment-->activity
                Logger.debug(TAG, "menu item:" + "action_search");
                startActivity(new Intent(context, SearchActivity.class));
                return true;
        }
        Logger.debug(TAG, "menu item:" + itemId);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Logger.debug(TAG, "onCreateOptionsMenu");
        inflater.inflate(R.menu.menu_main, menu);
        // The cart item gets a custom action view; its icon opens the cart through onClick, and
        // its text view becomes the badge that showCartCount fills.
        View v = LayoutInflater.from(context).inflate(R.layout.toolbar_custom_cart, null);
        ImageView goodsCountInCartImageView= (ImageView) v.findViewById(R.id.goods_counts_in_cart_imageview);
        goodsCountInCartImageView.setOnClickListener(this);
        cartCountView=(TextView) v.findViewById(R.id.goods_counts_in_cart_textview);
        MenuItem cartItem = menu.findItem(R.id.action_cart);
        cartItem.setActionView(v);
        int count=((SammydressApplication) getActivity().getApplication()).getNetworkEnvironment();
        showCartCount(count);
    }

    public void initViews(View view) {
        recyclerView=(RecyclerView)view.findViewById(R.id.home_goods_listView);
        loadingContainer=(LinearLayout)view.findViewById(R.id.loading_container);
        networkErrorContainer=(LinearLayout)view.findViewById(R.id.network_error_container);
        refreshLayout =(SwipeRefreshLayout)view.findViewById(R.id.home_goods_main);
        refreshButton=(Button)view.findViewById(R.id.click_to_refresh_button);
        // Uses the layout manager and adapter built in initData, so initData must have run before
        // this method.
        recyclerView.setLayoutManager(layoutManager);
        ItemOffsetDecoration decoration=new ItemOffsetDecoration(context, R.dimen.goods_horizontal_margin,true);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(goodsAdapter);

        refreshLayout.setColorSchemeResources(R.color.style_color_accent);
        goodsAdapter.setItemClickListener(this);
        // The adapter calls onTryAgain through this listener when the user retries a failed page.
        goodsAdapter.setLoadMoreListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        //刷新page
        refreshButton.setOnClickListener(this);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            private int offset=0;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                offset=offset-dy;
            }
        });
        //下拉刷新数据
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //设置为正在刷新
                refreshLayout.setRefreshing(true);
                // Setting pageNumber to 1 makes parseGoods replace the list instead of appending;
                // a next-page request still in flight is discarded by the requestCount check in
                // loadGoods.
                isLoading=true;
                pageNumber=1;//恢复为第一页，下拉时获取最新数据
                loadGoods();
            }
        });

    }

    /**
     * 用来显示主页面的内容
     */
    public void showContent() {
        // Each of these three methods leaves exactly one of the three panels visible.
        refreshLayout.setVisibility(View.VISIBLE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * 用来显示loading的进度
     */
    public void showLoading() {
        refreshLayout.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 用来显示请求超时或者网络连接失败
     */
    public void showError() {
        refreshLayout.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * 主页面请求网络获取banner和商品列表
     */
    public void loadGoods() {
        try {
            // Set here as well because the first load, the retry button and pull to refresh call
            // this method without going through the isLoading guard.
            isLoading = true;
            // Only the latest request's answer is used: a pull to refresh overtakes a next-page
            // request still in flight.
            final int request = ++requestCount;
            SammyApi.getInstance().getHomePage(context,userId,pageNumber, new PageCallback() {
                @Override
                public void loadUrl(String response) {
                    Logger.debug(TAG, "succeed,statusCode:" + response);
                    if (request != requestCount) {
                        return;
                    }
                    try
                    {
                        // Order matters: resultCount must be set before parseGoods compares it,
                        // and parseGoods must run before pageNumber++ so each goods item records
                        // the page that was just fetched.
                        JSONObject jsonObject= new JSONObject(response);
                        resultCount=jsonObject.optInt("result_num" );
                        totalPages=jsonObject.optInt("total_page");
                        parseBanners(jsonObject);
                        parseCategories(jsonObject);
                        parsePromoteBanners(jsonObject);
                        parseGoods(jsonObject);

                        long time = jsonObject.optLong("server_time");
                        Logger.debug(TAG,"app get server_time-->"+time);
                        SammydressUtils.getInstance().setServerTime(time);
                        //请求成功后，自动增加当前页码值
                        pageNumber++;
                        // Any successful parse switches from the loading or error panel to the
                        // content panel.
                        showContent();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        // A parse failure is handed to the failure path with status 0; it has the
                        // same request number, so the check there lets it through.
                        loadPage(0, e.toString());
                    }finally {
                        // Runs after success and after a parse failure alike, clearing the busy
                        // flag and stopping the pull-to-refresh spinner.
                        isLoading = false;
                        if(refreshLayout.isRefreshing()){
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }

                @Override
                public void loadPage(int statusCode, String errorMessage) {
                    Logger.debug(TAG, "Failed,statusCode:" + errorMessage);
                    if (request != requestCount) {
                        return;
                    }
                    // When goods are already on screen, only the list's footer shows the failure
                    // so the user can retry from there; with an empty list, a toast and the full
                    // error panel are shown instead.
                    if(goodsAdapter !=null&&  goodsAdapter.getGoods().size()>0){
                        goodsAdapter.setLoadState(HomeStaggeredGridAdapter.LOAD_STATE.LOAD_FAILED);
                        goodsAdapter.notifyDataSetChanged();
                    } else{
                        showToast(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
                        showError();
                    }

                    isLoading = false;
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown before the request is sent clears isLoading, so a later scroll,
            // retry or refresh can start a new load.
            e.printStackTrace();
            isLoading = false;
        }
    }

    public void parseBanners(JSONObject jsonObject) throws JSONException {
        Logger.debug(TAG, "home,parseBannerData=>start");
        // Banners are parsed only while the pager adapter is still empty, so later pages and
        // pull-to-refresh keep the first banners received.
        if(bannerAdapter !=null&&bannerAdapter.getCount()==0&&jsonObject.has("banner")){
            // The "banner" value is read back as JSON text and parsed again into an object holding
            // the "data" array.
            JSONObject bannerDataObject=new JSONObject(jsonObject.getString("banner"));
            Logger.debug(TAG, "home,parseBannerData=>" + bannerDataObject.toString());
            // 广告信息都放在data数组中
            ArrayList<BannerBean> beanList = new ArrayList<>();
            JSONArray bannerData=bannerDataObject.optJSONArray("data");
            if(bannerData !=null&&bannerData.length()>0){
                for(int i=0;i<bannerData.length();i++){
                    JSONObject eachObject=bannerData.getJSONObject(i);
                    final BannerBean eachBean=new BannerBean(eachObject);
                    // Only banners that point to goods or to a category are kept; all others are
                    // dropped before display and tracking.
                    if(eachBean.isGoodsBanner()||eachBean.isCategoryBanner()){
                        beanList.add(eachBean);
                    }
                }
            }
            if(beanList.size()>0){
                bannerAdapter.setBanners(beanList);
                //track impressions
                int index=0;
                List<Promotion> promotions=new ArrayList<>();
                for(BannerBean bannerBean:beanList){
                    // The index goes up before use, so positions are one-based: "banner_1",
                    // "banner_2", and so on.
                    index++;
                    String id=bannerBean.getUrl();
                    String name=bannerBean.getBannerName();
                    String creative=bannerBean.getImage();
                    String position="banner_"+index;
                    Promotion promotion = new Promotion()
                            .setId(id)
                            .setName(name)
                            .setCreative(creative)
                            .setPosition(position);
                    promotions.add(promotion);
                }
                AnalyticsHelper.getInstance().sendScreenViewWithPromotions(context, getResources().getString(R.string.screen_name_main),promotions);
            }

            // The adapter is attached whenever a "banner" key was parsed, even if no banner passed
            // the filter.
            goodsAdapter.setBannerAdapter(bannerAdapter);
        }
    }

    public void parseCategories(JSONObject jsonObject) throws JSONException {
        // 解析以下分类数据
        JSONArray rootCategory = jsonObject.optJSONArray("root_cat");
        ArrayList<Category> cateList = new ArrayList<>();
        // Categories are replaced on every response that has "root_cat", later pages included; a
        // response without it leaves the current ones.
        if(rootCategory!=null){
            for (int i = 0; i < rootCategory.length(); i++)
            {
                JSONObject cateObject = rootCategory.optJSONObject(i);
                int catId = cateObject.optInt("cat_id");
                String catName = cateObject.optString("cat_name");
                String pic = cateObject.optString("pic");
                // Only the id, picture and name come from the response; the other constructor
                // arguments are fixed.
                Category category = new Category(0, catId, pic, 0, 0, 0, catName);
                Logger.debug(TAG, "Category:" + category);
                cateList.add(category);
            }
            goodsAdapter.setCategories(cateList);
        }
    }

    public void parsePromoteBanners(JSONObject jsonObject) throws JSONException {
        // 解析以下活动图片数据
        JSONArray promoteBanner = jsonObject.optJSONArray("top_promote_banner");
        ArrayList<PromotionItem> promoteList = new ArrayList<>();
        // Like categories, promotions are replaced whenever "top_promote_banner" is present and
        // left as they are when it is missing.
        if(promoteBanner!=null){
            for (int i = 0; i < promoteBanner.length(); i++)
            {
                JSONObject promoObject = promoteBanner.optJSONObject(i);
                String name = promoObject.optString("name");
                String type=promoObject.optString("type");
                PromotionItem promotionItem = new PromotionItem(name, type);
                Logger.debug(TAG, "PromoteBanner:" + promotionItem);
                promoteList.add(promotionItem);
            }
            goodsAdapter.setPromotions(promoteList);
        }
    }
    public void parseGoods(JSONObject jsonObject) throws JSONException {
        // 解析商品数据
        JSONArray goodsList = jsonObject.optJSONArray("goods_list");
        Logger.debug("devtag", "首页商品列表:" + goodsList);
        ArrayList<Goods> goodslist = new ArrayList<>();
        List<Product> impressions = new ArrayList<Product>();
        if(goodsList!=null){
            for (int i = 0; i < goodsList.length(); i++)
            {
                JSONObject goodsObject = goodsList.optJSONObject(i);
                String goodsSn = goodsObject.optString("goods_sn");
                String goodsNumber = goodsObject.optString("goods_number");
                String goodsName = goodsObject.optString("goods_name");
                String originalImg = goodsObject.optString("original_img");
                String goodsImg = goodsObject.optString("goods_img");
                String catName = goodsObject.optString("cat_name");
                String catId = goodsObject.optString("cat_id");
                String savePerce = goodsObject.optString("saveperce");
                String shopPrice = goodsObject.optString("shop_price");
                String marketPrice = goodsObject.optString("market_price");
                String imageSize = goodsObject.optString("image_size");
                String goodsGrid = goodsObject.optString("goods_grid");
                String goodsId = goodsObject.optString("goods_id");
                String savePrice = goodsObject.optString("saveprice");
                String tag = goodsObject.optString("tag");
                // Holds the page being parsed, since pageNumber is increased only after this
                // method returns; e.g. every item of the second response gets 2.
                int which_page=pageNumber;//用来计算商品位于第几页
                String shopExtraPrice=goodsObject.optString("shop_extra_price");
                String promoteZhekou=goodsObject.optString("promote_zhekou");
                Goods goods = new Goods(goodsSn, goodsNumber, goodsName, originalImg,
                        goodsImg, catName, catId,
                        savePerce, shopPrice, marketPrice, imageSize, goodsGrid, goodsId, savePrice,tag,which_page);
                goods.setShopExtraPrice(shopExtraPrice);
                goods.setPromoteZhekou(promoteZhekou);
                Logger.debug(TAG, "Goods:" + goodsObject.toString());
                goodslist.add(goods);
                // google analytics impressions
                Product impressionGoods=new Product();
                impressionGoods.setId(goodsId);
                impressionGoods.setName(goodsName);
                impressionGoods.setCategory(catName);
                // The analytics position is the item's page number, not its index in the list.
                impressionGoods.setPosition(which_page);
                impressions.add(impressionGoods);
            }
            // Impressions are sent only when the page held at least one item.
            if(goodslist.size()>0){
                AnalyticsHelper.getInstance().sendProductImpressions(context,context.getString(R.string.screen_name_main),impressions);
            }
        }
        // 判断加载商品，如果是第一页则setGoods(),其余的则添加addGoods()
        if(goodslist.size()>0){
            // Page one replaces the list, covering first load, pull to refresh and login or
            // logout; later pages append. An empty page leaves the list as it is.
            if(pageNumber==1){
                goodsAdapter.setGoods(goodslist);
            }else{
                goodsAdapter.addGoods(goodslist);
            }
        }
        // 设置加载结束或继续加载的状态
        if(resultCount==goodsAdapter.getGoods().size()){
            goodsAdapter.setLoadState(HomeStaggeredGridAdapter.LOAD_STATE.LOAD_END);
        }else{
            goodsAdapter.setLoadState(HomeStaggeredGridAdapter.LOAD_STATE.LOADING);
        }
        goodsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Adapter positions include the header rows; e.g. with 3 headers, position 5 is goods
        // index 2.
        int headerCount=goodsAdapter.getHeaderCount();
        Goods goods =(Goods) goodsAdapter.getGoods().get(position-headerCount);
        Bundle bundle=new Bundle();
        bundle.putParcelable("GOODS_BEAN", goods);
        Logger.debug(TAG, "onGoodsClick:" + position);

        // The status and navigation bar backgrounds may be absent, so each is added to the
        // transition only when found.
        View statusBar=toolbarListener.findViewById(android.R.id.statusBarBackground);
        View navigationBar = toolbarListener.findViewById(android.R.id.navigationBarBackground);
        Toolbar toolbar=toolbarListener.getToolbar();

        List<Pair<View, String>> pairs=new ArrayList<>();
        pairs.add(Pair.create((View)toolbar,"GoodsDetailBar"));
        if(statusBar!=null){
            pairs.add(Pair.create(statusBar, "android:status:background"));
        }
        if(navigationBar!=null){
            pairs.add(Pair.create(navigationBar, "android:navigation:background"));
        }
        // The tapped cell is shared under "GoodsDetail" and the toolbar under "GoodsDetailBar" in
        // the scene transition to the detail screen.
        pairs.add(Pair.create(view,"GoodsDetail"));
        Pair[] pairsArray=pairs.toArray(new Pair[pairs.size()]);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, pairsArray);
        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
        intent.putExtras(bundle);
        ActivityCompat.startActivity(getActivity(), intent, options.toBundle());

        // goods detail
        Product product=new Product();
        product.setId(goods.getGoodsId());
        product.setName(goods.getGoodsName());
        product.setCategory(goods.getCatName());
        // The click is reported with the page the item came from, matching the position used for
        // its impression.
        product.setPosition(goods.getWhichPage());
        AnalyticsHelper.getInstance().sendProductClick(context,context.getString(R.string.screen_name_main),product);
    }

    @Override
    public void onTryAgain() {
        Logger.debug(TAG, "action:onTryAgain");
        // The adapter's retry goes through the same guard as the scroll callback, so a retry
        // during a running load is ignored.
        if (!isLoading) {
            isLoading=true;
            // 重试加载商品
            loadGoods();
        }
    }
    @Override
    public int getLayoutId() {
        int id=R.layout.fragment_home;
        return id;
    }
}
