/*
 * Shows recently viewed goods from a local content provider in a staggered grid, loading 20 rows
 * per page ordered by viewTimes descending. setupFragment builds the adapter and the item width;
 * initViews then wires the RecyclerView, pull-to-refresh and the bottom-reached pager to
 * loadRecentlyViewed. pageIndex and hasRequested are shared by the pager, the refresh paths and
 * the broadcast receiver. A load advances pageIndex and clears hasRequested only while fewer rows
 * are shown than are stored, so the next scroll to the bottom fetches the next page. Local
 * broadcasts reload or clear the list on login and logout, update prices and the cart badge, and
 * item clicks report analytics and open the detail screen.
 */
package com.valvato.app.sammydress.view.fragment.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressApplication;
import com.valvato.app.sammydress.adapter.StaggeredGridAdapter;
import com.valvato.app.sammydress.db.RecentViewGoodsUri;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.mode.Goods;
import com.valvato.app.sammydress.object.HidingScrollListener;
import com.valvato.app.sammydress.object.ItemClickListener;
import com.valvato.app.sammydress.object.ItemOffsetDecoration;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.view.activity.cart.CartActivity;
import com.valvato.app.sammydress.view.activity.product.GoodsDetailActivity;
import com.valvato.app.sammydress.view.activity.product.SearchActivity;
import com.valvato.app.sammydress.view.fragment.base.BaseFragment;
import com.valvato.library.util.ScreenUtils;
import com.valvato.library.util.log.Logger;
import com.google.android.gms.analytics.ecommerce.Product;

import java.util.ArrayList;
import java.util.List;

/**展示商品最近浏览记录：浏览记录存储在本地数据库中，分页查询，每页20条
 * */
public class RecentlyViewedFragment extends BaseFragment implements View.OnClickListener ,ItemClickListener {

    public String tag = RecentlyViewedFragment.class.getSimpleName();
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private StaggeredGridAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;

    /**
     * Number of grid spans, chosen from resources by orientation in setupFragment and used both
     * for the layout manager and for dividing the screen width.
     */
    private int columnCount;
    private int itemWidth;
    private int screenWidth;

    /**
     * Zero-based page of the next query; queryGoods turns it into an offset, and
     * loadRecentlyViewed advances it only after a page that leaves more stored rows unshown.
     */
    private int pageIndex;
    /**
     * Guards onBottomReached against starting a second load; it stays true once every stored row
     * is shown, which stops further paging.
     */
    private boolean hasRequested;
    LocalBroadcastManager localBroadcastManager;

    //隐藏的View包括：网络异常、进度条、无数据的提示
    private TextView noDataMsg;
    private LinearLayout loadingContainer;
    private LinearLayout networkErrorContainer;

    private Button refreshButton;

    //购物车商品数量(同于menu中的textview)
    private TextView cartCountTextView;

    public static RecentlyViewedFragment newInstance() {
        
        Bundle args = new Bundle();
        RecentlyViewedFragment fragment = new RecentlyViewedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        // setupFragment must run before initViews, because initViews reads columnCount and hands
        // the adapter created here to the RecyclerView.
        setupFragment();
    }

    @Override
    public void initView(View view, Bundle bundle) {
        super.initView(view, bundle);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY");
        filter.addAction("com.valvato.app.sammydress.action.ACTION_LOGIN_SUCCEED");
        filter.addAction("com.valvato.app.sammydress.action.ACTION_LOG_OUT");
        filter.addAction("com.valvato.app.sammydress.action.ACTION_SHOW_CART_COUNTS");
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        // Registered here and unregistered in onDetach, so the receiver lives as long as the
        // fragment stays attached.
        localBroadcastManager.registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        initViews(rootView);
        // The loading view stays up until loadRecentlyViewed switches to either the content or the
        // empty view.
        showLoadingContainer();
        loadRecentlyViewed();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug(tag,"onHiddenChanged"+hidden);
        if (!hidden){
            // Reloading from page 0 whenever the fragment is shown again picks up goods viewed
            // while it was hidden.
            refreshData();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recently;
    }

    @Override
    public void refreshData() {
        if (toolbarListener != null) {
            toolbarListener.setTitleVisible(false);
            toolbarListener.setToolbarTitle(getString(R.string.drawer_menu_recently));
        }
        Logger.debug(tag,"mHasRequested-->"+ hasRequested);
        // Reset together with pageIndex and the cleared adapter so the next load starts a fresh
        // first page instead of appending.
        hasRequested=false;
        pageIndex=0;
        adapter.clearGoodsList();
        adapter.notifyDataSetChanged();
        showLoadingContainer();
        loadRecentlyViewed();

        //统计Recently View Page的页面
        AnalyticsHelper.getInstance().sendScreenView(context,getResources().getString(R.string.screen_name_recently_view),null);
    }
    
    public void setupFragment() {
        if (toolbarListener != null) {
            toolbarListener.setTitleVisible(false);
            toolbarListener.setToolbarTitle(getString(R.string.drawer_menu_recently));
        }
        setHasOptionsMenu(true);

        float paddingValue = resources.getDimension(R.dimen.goods_horizontal_padding);
        float marginValue = resources.getDimension(R.dimen.goods_horizontal_margin);

        //根据横竖屏设置列数
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount = resources.getInteger(R.integer.staggered_columns_landscape);
        } else if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columnCount = resources.getInteger(R.integer.staggered_columns_portrait);
        }

        //根据横竖屏计算每张图片的宽度
        screenWidth = ScreenUtils.getScreenWidth(context);
        // Horizontal space not used by images: padding on both sides of every column, a double
        // margin between neighbouring columns and a double outer margin. For example, 2 columns,
        // 4px padding and 6px margin give 16 + 12 + 12 = 40, so a 1080px screen yields (1080 - 40)
        // / 2 = 520px per item.
        float totalWidth = paddingValue*2 * columnCount + marginValue * 2 * (columnCount - 1) + marginValue * 2;
        itemWidth = (screenWidth - (int) totalWidth) / columnCount;
        adapter = new StaggeredGridAdapter(context);
        //设置商品图片宽度
        adapter.setGoodsImageWidth(itemWidth);

        pageIndex = 0;
    }

    public void initViews(View rootView) {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.show_recently_view_container);
        noDataMsg = (TextView) rootView.findViewById(R.id.no_data_msg);
        loadingContainer = (LinearLayout) rootView.findViewById(R.id.loading_container);
        networkErrorContainer = (LinearLayout) rootView.findViewById(R.id.network_error_container);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.show_recently_view_listView);
        refreshButton= (Button) rootView.findViewById(R.id.click_to_refresh_button);

        // Uses the columnCount set in setupFragment, so the grid matches the width calculation.
        layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        //添加item之间的间距
        ItemOffsetDecoration decoration = new ItemOffsetDecoration(context, R.dimen.goods_horizontal_margin);
        recyclerView.addItemDecoration(decoration);
        //设置刷新动画的主题色
        swipeRefreshLayout.setColorSchemeResources(R.color.style_color_accent);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        //添加异步下拉刷新监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //此处用setRefreshing会触发上述的下拉动画显示
                swipeRefreshLayout.setRefreshing(true);
                // Pull-to-refresh restarts at page 0, so loadRecentlyViewed replaces the list
                // instead of appending to it.
                pageIndex = 0;
                loadRecentlyViewed();
            }
        });

        refreshButton.setOnClickListener(this);
        adapter.setGoodsClickListener(this);
        //添加分页监听,scrollListener实现了RecyclerView.OnScrollListener
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * showContent, showLoadingContainer and showEmpty each make exactly one of the four containers
     * visible and hide the other three.
     */
    public void showContent() {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        noDataMsg.setVisibility(View.GONE);
    }
    public void showLoadingContainer() {
        swipeRefreshLayout.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        noDataMsg.setVisibility(View.GONE);
    }
    public void showEmpty() {
        swipeRefreshLayout.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        noDataMsg.setVisibility(View.VISIBLE);
    }

    /**
     * Rows per page; the query offset is pageIndex * pageSize.
     */
    int pageSize=20;//每页获取的浏览商品数量

     HidingScrollListener scrollListener=new HidingScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onShow() {
            initListeners();
        }

        @Override
        public void onHide() {
            initViews();
        }

        @Override
        public void onBottomReached() {
            // Skips the call while a load is pending or after the last page, because
            // loadRecentlyViewed sets hasRequested to true and clears it only when more rows
            // remain.
            if (!hasRequested) {
                Logger.debug(tag, "执行翻页操作");
                //此处不需要初始化Adapter，因为在最初加载一次后，Adapter已经存在
                hasRequested = true;
                loadRecentlyViewed();
            }
        }
    };

    BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug(tag,"action-->"+action);
            if ("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY".equals(action)) {
                Logger.debug(tag, "RecentlyViewedFragment应用新的其它货币、汇率");
                // The defaults "1" and "$" apply when no currency has been stored; the adapter
                // receives them as strings.
                String mRateValue = PrefsManager.getInstance().getString(context, "prefs_ratevalue", "1");
                String mCurrencyValue= PrefsManager.getInstance().getString(context, "prefs_currencyvalue", "$");
                if (adapter!=null){
                    adapter.setRateAndCurrency(mRateValue,mCurrencyValue);
                }

            }else if(action.equals("com.valvato.app.sammydress.action.ACTION_LOGIN_SUCCEED")){
                // On login the list is emptied and reloaded from page 0.
                pageIndex=0;
                adapter.clearGoodsList();
                adapter.notifyDataSetChanged();
                //显示进度条
                showLoadingContainer();
                //登陆成功，重新加载用户的浏览记录
                loadRecentlyViewed();
            }else if(action.equals("com.valvato.app.sammydress.action.ACTION_LOG_OUT")){
                //清空浏览记录
                adapter.clearGoodsList();
                adapter.notifyDataSetChanged();
                showEmpty();
            }else if ("com.valvato.app.sammydress.action.ACTION_SHOW_CART_COUNTS".equals(action)) {
                // Whatever getNetworkEnvironment returns is used as the cart count for the badge.
                int counts = ((SammydressApplication)getActivity().getApplication()).getNetworkEnvironment();
                updateCartCount(counts);
            }

        }
    };

    /**
     * Counts every stored record, fetches the page at pageIndex, reports the page to analytics,
     * then compares the total with the number of rows shown to choose between LOAD_END and
     * LOADING. For example, with 45 records: page 0 shows 20 and pageIndex becomes 1, page 1 shows
     * 40 and pageIndex becomes 2, and page 2 adds 5 so 45 == 45 sets LOAD_END and leaves
     * hasRequested true.
     */
    public void loadRecentlyViewed() {
        try {
            Logger.debug(tag, "showRecentlyHistory()");
            //查询数据库中浏览记录的总数
            Cursor cursor= context.getContentResolver().query(RecentViewGoodsUri.CONTENT_URI,null,null,null,null);
            int allRecords=cursor.getCount();
            if (cursor!=null){
                cursor.close();
            }

                // Marks a load as in progress before querying; the code below clears it again only
                // if more rows remain.
                this.hasRequested=true;
                ArrayList<Goods> goodsList = queryGoods();

                //上报商品浏览的数据
                List<Product> impressions = new ArrayList<>();
                for (Goods goods : goodsList){
                    String goodsId = goods.getGoodsId();
                    String goodsName = goods.getGoodsName();
                    String catName = goods.getCatName();
                    // The position is the one-based page number, so every goods item in the same
                    // page reports the same value.
                    int position = pageIndex + 1;

                    Product p = new Product();
                    p.setId(goodsId);
                    p.setName(goodsName);
                    p.setCategory(catName);
                    p.setPosition(position);
                    impressions.add(p);
                }
                // Nothing is sent when the page came back empty.
                if(goodsList.size()>0){
                    AnalyticsHelper.getInstance().sendProductImpressions(context,context.getString(R.string.screen_name_recently_view),impressions);
                }

                //更新显示
                if (pageIndex == 0) {
                    adapter.setGoodsList(goodsList);
                } else {
                    adapter.addGoodsList(goodsList);
                }
            adapter.notifyDataSetChanged();
            Logger.debug(tag, "allRecords-->" + allRecords + ",adapter data count-->" + adapter.getGoodsList().size());

            // Comparing the stored total with the rows shown is what detects the last page.
            if(allRecords==adapter.getGoodsList().size()){
                adapter.setLoadState(StaggeredGridAdapter.LOAD_STATE.LOAD_END);
                //第一次加载时 无数据
                if (allRecords==0){
                    Logger.debug(tag, "第一次加载如果无数据，显示空白页");
                    showEmpty();
                    return;
                }
            }else {
                adapter.setLoadState(StaggeredGridAdapter.LOAD_STATE.LOADING);
            }

            if (allRecords!=0){
                if (allRecords==adapter.getGoodsList().size()){
                    this.hasRequested=true;
                }else{
                    this.hasRequested=false;
                    // Advances the page only while stored records remain unshown, so the next
                    // onBottomReached queries the following offset.
                    pageIndex ++;
                }
                showContent();
            }

        } catch (Exception e) {
            // Any failure while querying or binding falls back to the empty view.
            e.printStackTrace();
            showEmpty();
        } finally {
            //停止加载动画
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private ArrayList<Goods> queryGoods() {
        ArrayList<Goods> goodsList = new ArrayList<>();
        //根据查询的字符串，从数据库中查看满足条件的商品
        String limit = "viewTimes desc limit " + pageSize + " offset " + pageIndex * pageSize;
        Logger.debug(tag,"limit---->"+limit);
        Cursor cursor = context.getContentResolver().query(RecentViewGoodsUri.CONTENT_URI, null, null, null, limit);
        int count = cursor.getCount();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Goods goods = new Goods();
            goods.setGoodsId(cursor.getString(cursor.getColumnIndex("goodsId")));
            goods.setGoodsName(cursor.getString(cursor.getColumnIndex("goodsName")));
            goods.setShopPrice(cursor.getString(cursor.getColumnIndex("shopPrice")));
            goods.setMarketPrice(cursor.getString(cursor.getColumnIndex("marketPrice")));
            goods.setOriginalImg(cursor.getString(cursor.getColumnIndex("originalImg")));
            goods.setViewTimes(cursor.getString(cursor.getColumnIndex("viewTimes")));
            goods.setSavePerce(cursor.getString(cursor.getColumnIndex("savePerce")));
            goods.setImageSizeJsonobjectStr(cursor.getString(cursor.getColumnIndex("image_size_jsonobject_str")));
            // Stores the one-based page number, which onItemClick later reports as the analytics
            // position.
            goods.setWhichPage(pageIndex+1);
            goods.setShopExtraPrice(cursor.getString(cursor.getColumnIndex("shop_extra_price")));
            goods.setPromoteZhekou(cursor.getString(cursor.getColumnIndex("promote_zhekou")));
            goodsList.add(goods);
            cursor.moveToNext();
        }
        cursor.close();
        return goodsList;
    }
    @Override
    public void onItemClick(View view, int position) {
        // The position indexes the adapter's current list, which holds all pages loaded so far.
        Goods goods=adapter.getGoodsList().get(position);
        Product p = new Product();
        p.setId(goods.getGoodsId());
        p.setName(goods.getGoodsName());
        p.setCategory(goods.getCatName());
        // The reported position is the page the goods item was loaded on, set by queryGoods.
        p.setPosition(goods.getWhichPage());
        //统计用户点击的商品
        AnalyticsHelper.getInstance().sendProductClick(context,context.getString(R.string.screen_name_recently_view),p);

        String goodsId = goods.getGoodsId();
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("GOODS_ID", goodsId);
        startActivity(intent);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Logger.debug(tag,"onCreateOptionsMenu");
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_main, menu);

            // A custom action view replaces the cart menu item so that it can show a count badge;
            // its image opens the cart through onClick.
            View myActionBarView = LayoutInflater.from(context).inflate(R.layout.toolbar_custom_cart, null);
            ImageView imageView= (ImageView) myActionBarView.findViewById(R.id.goods_counts_in_cart_imageview);
            imageView.setOnClickListener(this);

            cartCountTextView = (TextView) myActionBarView.findViewById(R.id.goods_counts_in_cart_textview);

            menu.findItem(R.id.action_cart).setActionView(myActionBarView);
        // The badge is filled right after cartCountTextView is created, because updateCartCount
        // does nothing before the menu exists.
        int counts=((SammydressApplication)getActivity().getApplication()).getNetworkEnvironment();
            updateCartCount(counts);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            Logger.debug(tag,"menu item:action_search");
            Intent intent=new Intent(context, SearchActivity.class);
            startActivity(intent);
        } else {
            Logger.debug(tag,"menu item:"+id);
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateCartCount(int counts) {

            // Broadcasts can arrive before onCreateOptionsMenu has created the badge, so the call
            // is ignored until then.
            if (cartCountTextView == null) return;
            Logger.debug(tag,"显示购物车商品数量");

            // Counts of zero or below hide the badge and reset its text to 0.
            if (counts > 0) {
                cartCountTextView.setVisibility(View.VISIBLE);
                cartCountTextView.setText(String.valueOf(counts));
            } else {
                cartCountTextView.setVisibility(View.GONE);
                cartCountTextView.setText(String.valueOf(0));
            }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.click_to_refresh_button:
                // Reloads at the current pageIndex without resetting it.
                loadRecentlyViewed();
                break;
            case R.id.goods_counts_in_cart_imageview:
                Intent intent = new Intent(context, CartActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing CartActivity in the task to the front
                // and clears the activities above it, instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }
}
