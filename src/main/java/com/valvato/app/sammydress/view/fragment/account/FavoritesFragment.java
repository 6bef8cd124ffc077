/*
 * A fragment that lists the signed-in user's favorite products one server page at a time.
 * loadFavorites asks UserBusinessUtil for the current page, turns the returned goods_list object
 * into Favorite rows and analytics impressions, and hands them to GoodsFavoritesAdapter. The
 * fields page and isRequesting are shared by the swipe refresh, the bottom-of-list scroll
 * listener, the retry paths and the broadcast receiver, and they decide whether a response
 * replaces the list or is appended to it. Each row has a popup menu: one item deletes the favorite
 * on the server, the other adds the product to the local cart provider on a worker thread. Local
 * broadcasts registered in onActivityCreated change the currency, reload the list, refresh the
 * cart badge and remove deleted rows.
 */
package com.valvato.app.sammydress.view.fragment.account;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressApplication;
import com.valvato.app.sammydress.adapter.GoodsFavoritesAdapter;
import com.valvato.app.sammydress.db.CartUri;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.mode.Favorite;
import com.valvato.app.sammydress.object.HidingScrollListener;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.app.sammydress.object.RefreshListener;
import com.valvato.app.sammydress.utils.AppBroadcastSender;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.valvato.app.sammydress.utils.UserBusinessUtil;
import com.valvato.app.sammydress.view.activity.cart.CartActivity;
import com.valvato.app.sammydress.view.activity.product.GoodsDetailActivity;
import com.valvato.app.sammydress.view.activity.product.SearchActivity;
import com.valvato.app.sammydress.view.fragment.base.BaseFragment;
import com.valvato.library.util.DensityUtils;
import com.valvato.library.util.log.Logger;
import com.google.android.gms.analytics.ecommerce.Product;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the adapter's item callbacks (row click and row menu) and the retry listener, so both
 * the adapter and the views report back here.
 */
public class FavoritesFragment extends BaseFragment implements View.OnClickListener, GoodsFavoritesAdapter.ItemListener, RefreshListener {
    private static String TAG = "FavoritesFragment";
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView noDataMsg;
    private LinearLayout loadingContainer;
    private LinearLayout networkErrorContainer;
    private RecyclerView favoritesListView;
    private GoodsFavoritesAdapter adapter;
    private String userId;
    /**
     * 1-based page number for the next request. Swipe refresh, the reload broadcast and initData
     * reset it to 1, and a response that leaves items still to fetch moves it forward by one.
     */
    private int page;
    /**
     * Guards paging. It is true while a request is running and stays true once every item is
     * loaded, so onBottomReached and onTryAgain stop asking for more; a failure or a partial page
     * sets it back to false.
     */
    private boolean isRequesting;

    private LinearLayoutManager layoutManager;
    private ImageView cartIcon;// 查看购物车
    private TextView cartCountText;// 购物车商品数量
    private TextView cartCountPlus;
    /**
     * Assigned in onActivityCreated and used again in onDetach to unregister the same receiver.
     */
    LocalBroadcastManager localBroadcastManager;
    public static FavoritesFragment newInstance() {
        Bundle args = new Bundle();
        FavoritesFragment fragment = new FavoritesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        initData();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY");
        intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_GET_MY_FAVORITES");
        intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_SHOW_CART_COUNTS");
        intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_DELETE_FAVORITE");
        localBroadcastManager=LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(actionReceiver, intentFilter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        showLoading();
        loadFavorites();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.debug(TAG,"onDetach");
        localBroadcastManager.unregisterReceiver(actionReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Builds the cart badge as a custom action view. The cart views exist only from this point
        // on, which is why updateCartCount returns early while cartCountText is still null.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
        View layout = LayoutInflater.from(context).inflate(R.layout.toolbar_custom_cart, null);
        cartIcon = (ImageView) layout.findViewById(R.id.goods_counts_in_cart_imageview);
        cartCountText = (TextView) layout.findViewById(R.id.goods_counts_in_cart_textview);
        cartCountPlus = (TextView) layout.findViewById(R.id.goods_count_in_cart_plus);
        MenuItem menuItem = menu.findItem(R.id.action_cart);
        menuItem.setActionView(layout);
        cartIcon.setOnClickListener(this);
        updateCartCount();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_search:
                Logger.debug(TAG, "menu item:action_search");
                startActivity(new Intent(context, SearchActivity.class));
                break;
            default:
                Logger.debug(TAG, "menu item:" + id);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 成功添加购物车，商品车的加号动画
     */
    public void animateCartAdd() {
        float y = DensityUtils.dpToPixels(24);
        // Animates the absolute y property from 0 to -24 dp. The end listener puts y back to 0, so
        // the next run starts from the same place.
        ObjectAnimator animatorPlus = ObjectAnimator.ofFloat(cartCountPlus, "y", 0, -y);
        animatorPlus.setDuration(500);
        animatorPlus.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator animatorPlusAlpha = ObjectAnimator.ofFloat(cartCountPlus, "alpha", 1, 0.3f);
        ObjectAnimator animatorPlusAddUp = ObjectAnimator.ofFloat(cartIcon, "scaleX", 1, 1.2f);
        ObjectAnimator animatorPlusAddUp2 = ObjectAnimator.ofFloat(cartIcon, "scaleY", 1, 1.2f);
        ObjectAnimator animatorPlusAddDown = ObjectAnimator.ofFloat(cartIcon, "scaleX", 1.2f, 1);
        ObjectAnimator animatorPlusAddDown2 = ObjectAnimator.ofFloat(cartIcon, "scaleY", 1.2f, 1);
        animatorPlusAddUp.setDuration(400);
        animatorPlusAddUp2.setDuration(400);
        animatorPlus.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The label is hidden between runs, so it is only shown while the rise plays.
                cartCountPlus.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets the position and hides the label once the rise ends, ready for the next
                // add.
                cartCountPlus.setY(0);
                cartCountPlus.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        AnimatorSet set = new AnimatorSet();
        // The plus sign and the 400 ms scale-up pair start together. The scale-down pair has no
        // duration set, so it uses the animator default of 300 ms, and starts after the scale-up.
        set.play(animatorPlus)
                .with(animatorPlusAlpha)
                .with(animatorPlusAddUp)
                .with(animatorPlusAddUp2);
        set.play(animatorPlusAddDown)
                .with(animatorPlusAddDown2)
                .after(animatorPlusAddUp);
        set.start();
    }

    /**
     * Counts the current user's rows in the local cart provider. When no user id is stored it uses
     * "0". It can run on the worker thread started by addToCart, so the badge text is changed
     * through handler. Example: 3 rows show "3", and 0 rows hide the badge and set its text to
     * "0".
     */
    private void updateCartCount() {
        if (cartCountText == null) {
            return;
        }
        Logger.debug(TAG, "查询并显示购物车商品数量");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CartUri.CONTENT_URI, null, "user_id=?", new String[]{PrefsManager.getInstance().getString(context, "prefs_user_id", "0")}, null);
            if (cursor != null) {
                final int count = cursor.getCount();
                Logger.debug(TAG, "购物车商品数量-->" + count);
                SammydressApplication app = (SammydressApplication) getActivity().getApplication();
                // The row count is passed to the application object here, before the badge is
                // updated.
                app.setNetworkEnvironment(count);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (count > 0) {
                            cartCountText.setVisibility(View.VISIBLE);
                            cartCountText.setText(String.valueOf(count));
                        } else {
                            cartCountText.setVisibility(View.GONE);
                            cartCountText.setText("0");
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed whether or not the count was read or an exception was caught.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug(TAG, "onHiddenChanged" + hidden);
        if (!hidden) {
            refreshData();
        }
    }

    @Override
    public void refreshData() {
        if (toolbarListener!=null) {
            toolbarListener.showBackButton(false);
            toolbarListener.setTitle(getString(R.string.drawer_menu_favorites));
        }
        //如果没数据，显示加载菊花，自动加载
        if (adapter!=null&&adapter.getProducts()!=null&&adapter.getProducts().size()==0){
            retryLoad();
        }
        AnalyticsHelper.getInstance().sendScreenView(context, getResources().getString(R.string.screen_name_all_favorite), null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_favorites;
    }

    public void initData() {
        // Runs before the adapter is created, so refreshData skips its empty-list reload here.
        refreshData();
        setHasOptionsMenu(true);
        // With no stored user id, an empty string is sent to the favorites request.
        userId = PrefsManager.getInstance().getString(context, "prefs_user_id", "");
        adapter = new GoodsFavoritesAdapter(context);
        adapter.setItemListener(this);
        adapter.setRetryListener(this);
        page = 1;
    }

    /**
     * Attaches the adapter that initData built, together with the paging scroll listener, to the
     * RecyclerView.
     */
    public void bindViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.show_favorite_goods_container);
        noDataMsg = (TextView) view.findViewById(R.id.no_data_msg);
        loadingContainer = (LinearLayout) view.findViewById(R.id.loading_container);
        networkErrorContainer = (LinearLayout) view.findViewById(R.id.network_error_container);
        view.findViewById(R.id.click_to_refresh_button).setOnClickListener(this);
        favoritesListView = (RecyclerView) view.findViewById(R.id.show_favorites_listView);
        swipeRefreshLayout.setColorSchemeResources(R.color.style_color_accent);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        favoritesListView.setLayoutManager(layoutManager);
        favoritesListView.setAdapter(adapter);
        favoritesListView.addOnScrollListener(scrollListener);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // Resetting to page 1 makes the response replace the list through setProducts
                // instead of appending to it.
                page = 1;
                loadFavorites();
            }
        });
    }

    /**
     * Each of the four show methods makes exactly one of the list, network error, loading and
     * empty views visible and hides the other three.
     */
    public void showContent() {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        noDataMsg.setVisibility(View.GONE);
    }

    public void showLoading() {
        swipeRefreshLayout.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        noDataMsg.setVisibility(View.GONE);
    }

    public void showNetworkError() {
        swipeRefreshLayout.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        noDataMsg.setVisibility(View.GONE);
    }

    public void showEmpty() {
        swipeRefreshLayout.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        noDataMsg.setVisibility(View.VISIBLE);
    }

    /**
     * 重置分页并清空列表
     */
    public void reloadData() {
        if (adapter == null) {
            return;
        }
        userId = PrefsManager.getInstance().getString(context, "prefs_user_id", "");
        page = 1;
        adapter.clearProducts();
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取收藏商品数据
     */
    public void loadFavorites() {
        try {
            isRequesting = true;
            UserBusinessUtil.getInstance().getFavorites(context, userId, page, new PageCallback() {
                @Override
                public void loadUrl(String result) {
                    Logger.debug(TAG, "getMyFavorites succeed,result====>:" + result);
                    try {
                        JSONObject obj = new JSONObject(result);
                        // goods_list is a JSON object keyed by an id, not an array. When it is
                        // missing, no rows are built, but result_num is still read below.
                        JSONObject goodsList = obj.optJSONObject("goods_list");
                        Logger.debug("longxl", "收藏夹商品列表:" + goodsList);

                        final List<Favorite> products = new ArrayList<>();
                        if (goodsList != null) {
                            JSONObject product;
                            List<Product> impressions = new ArrayList<>();
                            // Rows are added in the order keys() returns them.
                            Iterator<String> iterator = goodsList.keys();
                            while (iterator.hasNext()) {
                                String id = iterator.next();
                                // A value that is not an object makes product null. The next call
                                // then throws, the outer catch handles it, and the empty view is
                                // shown.
                                product = goodsList.optJSONObject(id);
                                Favorite favorite = new Favorite();
                                // The map key becomes the Favorite id, which is separate from
                                // goods_id.
                                favorite.setId(id);
                                favorite.setShopPrice(product.optString("shop_price"));
                                favorite.setUrlTitle(product.optString("url_title"));
                                favorite.setMarketPrice(product.optString("market_price"));
                                favorite.setImageSizeJsonStr(product.optString("image_size"));
                                favorite.setGoodsNumber(product.optString("goods_number"));

                                String goodsTitle=product.optString("goods_title");
                                favorite.setGoodsTitle(goodsTitle);

                                String goodsId=product.optString("goods_id");
                                favorite.setGoodsId(goodsId);

                                String goodsGrid=product.optString("original_img");//原图
                                // optString returns "" for a missing key, so goods_grid is used
                                // when original_img is absent or empty.
                                if (goodsGrid == null || "".equals(goodsGrid)) {
                                    goodsGrid = product.optString("goods_grid");
                                }
                                favorite.setGoodsGrid(goodsGrid);

                                favorite.setIsAttention(product.optString("is_attention"));

                                favorite.setPromotePrice(product.optString("promote_price"));
                                favorite.setRecId(product.optString("rec_id"));
                                String catName=product.optString("cat_name");
                                // cat_name is stored as the promote label, and both the impression
                                // and the cart analytics later send it as the category.
                                favorite.setPromoteLabel(catName);

                                favorite.setGoodsSize(product.optString("goods_attr"));
                                // The quantity field stores the row's 1-based position in the
                                // whole list. onItemClick later reports that value as the
                                // product position.
                                int index=(page == 1 ? 0 : adapter.getProducts().size()) + products.size() + 1;
                                // Example: on page 2 with 20 rows already loaded, the third item
                                // of this batch gets 20 + 2 + 1 = 23. On page 1 the earlier rows
                                // are ignored, because they are about to be replaced.
                                favorite.setQuantity(index);
                                favorite.setNote(product.optString("shop_extra_price"));
                                products.add(favorite);

                                Product ga=new Product();
                                ga.setId(goodsId);
                                ga.setName(goodsTitle);
                                ga.setCategory(catName);
                                // The impression uses the same position as the stored quantity, so
                                // impression and click report the same number.
                                ga.setPosition(index);
                                impressions.add(ga);
                            }
                            // Impressions are sent only when this batch produced at least one row.
                            if (products.size()>0){
                                AnalyticsHelper.getInstance().sendProductImpressions(context,context.getString(R.string.screen_name_all_favorite),impressions);
                            }
                        }
                        // result_num is the server's total favorite count; a missing value reads
                        // as 0.
                        int resultNum = obj.optInt("result_num");
                        // Only the first page replaces the list and broadcasts the total count.
                        // Later pages are appended.
                        if (page == 1) {//第一次加载
                            adapter.setProducts(products);
                            AppBroadcastSender.getInstance().sendShowNewFavoriteCount(context, "" + resultNum);
                        } else {
                            adapter.addProducts(products);
                        }
                        adapter.notifyDataSetChanged();
                        Logger.debug(TAG, "用户的收藏夹总数-->" + resultNum + ", mAdapter.getData().size()-->" + adapter.getProducts().size());
                        // Example: with a total of 45 and 45 rows held, the footer shows the end
                        // state; with 20 held, it keeps the loading footer.
                        if (resultNum == adapter.getProducts().size()) {//如果已全部加载
                            adapter.setLoadState(GoodsFavoritesAdapter.LOAD_STATE.LOAD_END);
                            if (resultNum == 0) {//如果第一次都无数据，显示空白页
                                Logger.debug(TAG, "第一次加载如果无数据，显示空白页");
                                showEmpty();
                                // Returning inside the try still runs the finally block, so the
                                // refresh spinner stops.
                                return;
                            }
                        } else {
                            adapter.setLoadState(GoodsFavoritesAdapter.LOAD_STATE.LOADING);
                        }

                        // Example: result_num 45 with 20 rows loaded moves page from 1 to 2 and
                        // clears isRequesting. With 45 loaded, isRequesting stays true, which
                        // stops more paging.
                        if (resultNum != 0) {//如果有数据才显示content
                            if (resultNum == adapter.getProducts().size()) {//如果已经全部加载了
                                isRequesting = true;
                            } else {
                                isRequesting = false;
                                page += 1;
                            }
                            showContent();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure shows the empty view even when earlier pages are already
                        // on screen.
                        showEmpty();
                    } finally {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }

                @Override
                public void loadPage(int statusCode, String result) {
                    // When rows are already shown, they stay visible and only the footer changes
                    // to failed. With no rows, the whole network error view replaces the list.
                    if (adapter != null && adapter.getProducts().size() > 0) {
                        showToast(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
                        adapter.setLoadState(GoodsFavoritesAdapter.LOAD_STATE.LOAD_FAILED);
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
                        showNetworkError();
                    }
                    // Cleared so the scroll listener or onTryAgain can ask for the same page
                    // again.
                    isRequesting = false;
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showEmpty();
        }
    }

    /**
     * Only onBottomReached does anything; it loads the next page unless a request is running or
     * every item is already loaded.
     */
    HidingScrollListener scrollListener = new HidingScrollListener() {
        @Override
        public void onHide() {

        }

        @Override
        public void onShow() {

        }

        @Override
        public void onBottomReached() {
            if (!isRequesting) {
                isRequesting = true;
                loadFavorites();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.click_to_refresh_button:
                retryLoad();
                break;
            case R.id.goods_counts_in_cart_imageview:
                Intent intent = new Intent(context, CartActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing CartActivity to the front and removes
                // the activities above it, instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the current page, so a retry asks again for the page that failed.
     */
    private void retryLoad() {
        showLoading();
        loadFavorites();
    }

    @Override
    public void onMenuClick(android.view.View view, final int position, final Favorite item) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.item_delete:
                        deleteFavorite(position, item);
                        return true;
                    case R.id.item_buy:
                        addToCart(item);
                        return true;
                }
                // Other menu items are not handled here and are reported as not consumed.
                return false;
            }
        });
        popupMenu.inflate(R.menu.favorite_popup_menu);
        popupMenu.show();
    }

    /**
     * Deletes on the server and broadcasts the count and position. The row itself is removed by
     * actionReceiver when the delete broadcast arrives, not here.
     */
    private void deleteFavorite(final int position, final Favorite item) {
        Logger.debug(TAG, "删除已收藏商品");
        try {
            // Calls the base class loading indicator, not this class's container switch; both
            // callbacks hide it again.
            super.showLoading();
            String goodsId = item.getGoodsId();
            UserBusinessUtil.getInstance().deleteFavorites(context, goodsId, new PageCallback() {
                @Override
                public void loadUrl(String result) {
                    try {
                        Logger.debug(TAG, "deleteFavorite onGetDataSucceed,result-->" + result);
                        Logger.debug(TAG, "deleteFavorite position-->" + position);
                        hideLoading();
                        showToast(resources.getString(R.string.success), Toast.LENGTH_SHORT);
                        // The row is still in the adapter at this point, so one is subtracted to
                        // get the new total.
                        int totalFavorite = adapter.getProducts().size() - 1;
                        AppBroadcastSender.getInstance().sendShowNewFavoriteCount(context, "" + totalFavorite);
                        AppBroadcastSender.getInstance().sendDeleteFavorite(context, position);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void loadPage(int statusCode, String result) {
                    Logger.debug(TAG, "deleteFavorite onGetDataFailed,result-->" + result);
                    hideLoading();
                    showToast(resources.getString(R.string.fail), Toast.LENGTH_SHORT);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加购物车
     */
    public void addToCart(final Favorite product) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "添加收藏夹中的商品至购物车");
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(CartUri.CONTENT_URI, new String[]{"qty"}, "user_id=? and goods_id=?", new String[]{PrefsManager.getInstance().getString(context, "prefs_user_id", ""), product.getGoodsId()}, null);
                    if (cursor != null) {
                        int count = cursor.getCount();
                        // Called before the count check. On an empty cursor it only returns false,
                        // and that branch never reads a column.
                        cursor.moveToFirst();
                        if (count <= 0) {//如果此商品不存在则新增此商品
                            ContentValues values = new ContentValues();
                            values.put("user_id", PrefsManager.getInstance().getString(context, "prefs_user_id", ""));
                            values.put("goods_id", product.getGoodsId());
                            values.put("goods_img", product.getGoodsGrid());
                            values.put("goods_name", product.getGoodsTitle());
                            values.put("shop_price", product.getShopPrice());
                            // The cart provider receives every value here as a string, qty
                            // included.
                            values.put("qty", "1");
                            values.put("last_modified_time", SammydressUtils.getInstance().getTimeInSeconds2());
                            values.put("status", "0");
                            values.put("if_sent_remarketing_info", "0");
                            Uri uri = context.getContentResolver().insert(CartUri.CONTENT_URI, values);
                            Logger.debug(TAG, "用户已登录，此商品不存在则新增此商品,受影响行数:" + uri);
                            // This showToast overload posts through handler, so it can be called
                            // from this worker thread.
                            showToast(context.getString(R.string.cart_add_a_goods_success));
                            SammydressApplication app = (SammydressApplication) getActivity().getApplication();
                            app.setNotificationsEnabled(true);
                            // The animation touches views, so it is posted to handler instead of
                            // running on the worker thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    animateCartAdd();
                                }
                            });
                            sendAddToCartToGa(product.getGoodsId(), product.getGoodsTitle(), product.getPromoteLabel(), product.getShopPrice(), 1);
                        } else {
                            // A qty that is not a number throws here. The catch handles it, and
                            // the finally block still refreshes the badge.
                            String quantity = cursor.getString(cursor.getColumnIndex("qty"));
                            int quan = Integer.valueOf(quantity);
                            // Example: a stored qty of 99 becomes 100, while a qty of 100 is
                            // refused with the limit toast.
                            if (quan >= 100) {
                                Logger.debug(TAG, "用户已登录，APP控制单一商品购买数量为最大100件");
                                showToast(context.getString(R.string.add_limit_100_qty));
                            } else {
                                ContentValues values = new ContentValues();
                                quan = quan + 1;
                                String quanStr = String.valueOf(quan);
                                values.put("qty", quanStr);
                                values.put("last_modified_time", SammydressUtils.getInstance().getTimeInSeconds2());
                                values.put("shop_price", product.getShopPrice());
                                // Updates with the same user and goods id filter as the query, and
                                // also refreshes the time and the price.
                                int affectedLines = context.getContentResolver().update(CartUri.CONTENT_URI, values, "user_id=? and goods_id=?", new String[]{PrefsManager.getInstance().getString(context, "prefs_user_id", ""), product.getGoodsId()});
                                Logger.debug(TAG, "用户已登录，此商品存在则更新数量及时间、价格等参数，受影响行数:" + affectedLines);
                                showToast("Has been added:" + quanStr);
                                SammydressApplication app = (SammydressApplication) getActivity().getApplication();
                                app.setNotificationsEnabled(true);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        animateCartAdd();
                                    }
                                });
                                sendAddToCartToGa(product.getGoodsId(), product.getGoodsTitle(), product.getPromoteLabel(), product.getShopPrice(), 1);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Runs on the worker thread; updateCartCount posts its badge change through
                    // handler.
                    updateCartCount();
                }
            }
        }).start();
    }

    /**
     * shop_price is parsed as a double. A value that is not a number throws, the catch handles it,
     * and no add-to-cart event is sent. brandName receives the promote label and is sent as the
     * category.
     */
    private void sendAddToCartToGa(String productId, String producName, String brandName, String shopPrice, int quantity) {
        try {
            Product product = new Product();
            product.setId(productId);
            product.setName(producName);
            product.setCategory(brandName);
            double price = Double.parseDouble(shopPrice);
            Logger.debug(TAG, "sendAddToCartDataToGA,shopPrice-->" + price);
            product.setPrice(price);
            product.setQuantity(quantity);
            AnalyticsHelper.getInstance().sendAddToCart(context, "favorite", product);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(Favorite item) {
        String goodsId;
        Logger.debug(TAG, "查看产品详情");
        goodsId = item.getGoodsId();
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("GOODS_ID", goodsId);

        Product product=new Product();
        product.setId(goodsId);
        product.setName(item.getGoodsTitle());
        product.setCategory(item.getPromoteLabel());
        // The quantity field holds the list position stored while parsing, and it is reported
        // here as the position.
        product.setPosition(item.getQuantity());
        AnalyticsHelper.getInstance().sendProductClick(
                context,
                context.getString(R.string.screen_name_all_favorite),product);

        startActivity(intent);
    }

    @Override
    public void showToast(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showToast(msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Built without a looper argument, so it posts to the looper of the thread that creates the
     * fragment.
     */
    Handler handler = new Handler();

    /**
     * The receiver is registered through LocalBroadcastManager, which delivers on the main thread,
     * so each branch can touch views directly.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.debug(TAG, "action-->" + action);
            if ("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY".equals(action)) {
                Logger.debug(TAG, "RecentlyViewedFragment应用新的其它货币、汇率");
                // Without stored values, the rate is "1" and the symbol is "$".
                String rate = PrefsManager.getInstance().getString(context, "prefs_ratevalue", "1");
                String symbol = PrefsManager.getInstance().getString(context, "prefs_currencyvalue", "$");
                if (adapter != null) {
                    adapter.setCurrency(rate, symbol);
                }
            } else if ("com.valvato.app.sammydress.action.ACTION_GET_MY_FAVORITES".equals(action)) {
                // Resets to page 1 so the response replaces the current list.
                page = 1;
                showLoading();
                loadFavorites();
            } else if ("com.valvato.app.sammydress.action.ACTION_SHOW_CART_COUNTS".equals(action)) {
                updateCartCount();
            } else if ("com.valvato.app.sammydress.action.ACTION_DELETE_FAVORITE".equals(action)) {
                // The position comes from deleteFavorite's broadcast. A missing extra gives -1,
                // and that case is ignored.
                int position = intent.getIntExtra("delete_position", -1);
                if (position != -1) {
                    adapter.removeProduct(position);
                    adapter.notifyItemRemoved(position);
                    int count=adapter.getProducts().size();
                    // Rebinds the rows from the removed position onward, passing the remaining
                    // list size as the item count.
                    adapter.notifyItemRangeChanged(position, count);
                    // Deleting the last row switches to the empty view.
                    if (count<=0){
                        showEmpty();
                    }
                }
            }
        }
    };

    @Override
    public void onTryAgain() {//重试
        Logger.debug(TAG, "action:onTryAgain,mHasRequested-->" + isRequesting);
        if (!isRequesting) {
            isRequesting = true;
            adapter.setLoadState(GoodsFavoritesAdapter.LOAD_STATE.LOADING);
            adapter.notifyDataSetChanged();
            loadFavorites();
        }
    }
}
