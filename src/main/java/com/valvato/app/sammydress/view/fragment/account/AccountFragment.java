/*
 * Builds the account page: it shows the user's nickname, avatar, S points, favorite and message
 * counts and email-verification state, a horizontal paged list of goods awaiting review, and entry
 * rows that open other account screens. The no-argument initData seeds string fields from
 * PrefsManager and registers a local broadcast receiver. onViewCreated binds the views and calls
 * loadAccount, which starts the user-info, review-goods and unread-message requests. Network
 * callbacks and broadcasts write into shared fields such as sPoints, favoriteCount, messageCount,
 * firstName, avatarUrl and isValidated, and updateUserInfoViews copies them onto the views.
 * pageNumber and isLoadingMore together control paging of the review list.
 */
package com.valvato.app.sammydress.view.fragment.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.valvato.app.sammydress.adapter.ReviewGoodsAdapter;
import com.valvato.app.sammydress.mode.Goods;
import com.valvato.app.sammydress.mode.SignPointBean;
import com.valvato.app.sammydress.object.CircleTransform;
import com.valvato.app.sammydress.object.HidingScrollListener;
import com.valvato.app.sammydress.object.ItemClickListener;
import com.valvato.app.sammydress.object.ItemOffsetDecoration;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.app.sammydress.utils.AppBroadcastSender;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammyApi;
import com.valvato.app.sammydress.utils.TimeUtils;
import com.valvato.app.sammydress.utils.UserBusinessUtil;
import com.valvato.app.sammydress.view.activity.account.AddressSelectionActivity;
import com.valvato.app.sammydress.view.activity.account.ChangePasswordActivity;
import com.valvato.app.sammydress.view.activity.account.EditGoodsForPointsActivity;
import com.valvato.app.sammydress.view.activity.account.FavoritesActivity;
import com.valvato.app.sammydress.view.activity.account.MyCouponActivity;
import com.valvato.app.sammydress.view.activity.account.MyFreePointsActivity;
import com.valvato.app.sammydress.view.activity.account.MyOrdersActivity;
import com.valvato.app.sammydress.view.activity.account.MySPointsActivity;
import com.valvato.app.sammydress.view.activity.account.PersonalDataActivity;
import com.valvato.app.sammydress.view.activity.account.UserMessageActivity;
import com.valvato.app.sammydress.view.activity.cart.CartActivity;
import com.valvato.app.sammydress.view.activity.product.SearchActivity;
import com.valvato.app.sammydress.view.fragment.base.BaseFragment;
import com.valvato.library.model.http.HandlerHttpCallback;
import com.valvato.library.util.NetworkChecker;
import com.valvato.library.util.StringUtils;
import com.valvato.library.util.log.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag passed to every Logger call in this class; it is public and not final, so other code
     * can reassign it.
     */
    public String tag = AccountFragment.class.getSimpleName();

    protected TextView nicknameTextView;
    protected TextView sPointsTextView;
    protected TextView favoriteCountTextView;
    protected TextView messageCountTextView;

    private RecyclerView reviewGoodsList;
    private ReviewGoodsAdapter reviewGoodsAdapter;
    private LinearLayout myOrdersLayout;
    private LinearLayout myCouponLayout;
    private LinearLayout shippingAddressLayout;
    private LinearLayout changePasswordLayout;
    private LinearLayout markPointLayout;

    private ImageView accountHeadIcon;
    private ImageView myOrdersIcon, myCouponIcon, shippingAddressIcon, changePasswordIcon;
    private ImageView messageDot, myCouponDot;
    private TextView cartCountTextView;

    private int[] itemBackgroundColors;
    /**
     * Guard against overlapping review-goods requests: loadAccount and onBottomReached start a
     * load only while it is false and set it to true first. Both callbacks of loadReviewGoods set
     * it back to false, and so do refresh and the ACTION_REVIEW_GOODS broadcast.
     */
    private boolean isLoadingMore;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout getMorePointsLayout;
    
    //******************* Params
    private String firstName, avatarUrl, sex;
    private LocalBroadcastManager localBroadcastManager;
    private String phone, email, isValidated;
    private String userId;
    private LinearLayout sPointsLayout;
    
    /**
     * The counters start as "0" so the text views show a number before any response arrives.
     * updateUserInfoViews also turns an empty or literal "null" favorite or message count back
     * into "0".
     */
    private String sPoints = "0";
    private String favoriteCount = "0";
    private String messageCount = "0";
    private String lastMessageTime;

    /**
     * Next page to request from getUnreviewedGoods. A value of 1 makes the response replace the
     * adapter's goods, and any higher value appends to them. It only advances after a response is
     * parsed without an exception.
     */
    private int pageNumber;
    private ImageView verifyEmailIcon;

    /**
     * 接收广播
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action matched here also appears in the filter built in initData.
            // ACTION_NETWORK_ERROR is registered there but has no case, so that broadcast is
            // received and does nothing.
            String action = intent.getAction();
            Logger.debug(tag, "接收到广播,action:" + action);
            switch (action) {
                // 更新收藏商品数量
                case "com.valvato.app.sammydress.action.ACTION_GET_MY_FAVORITES":
                    loadFavoriteCount();
                    break;
                // 更新用户个人信息
                case "com.valvato.app.sammydress.action.ACTION_UPDATE_USER_INFO":
                    fetchUserInfo();
                    break;
                // 更新待评价商品列表
                case "com.valvato.app.sammydress.action.ACTION_REVIEW_GOODS":
                    // The reset comes before the reload for two reasons. pageNumber 1 makes the
                    // response replace the list, and the cleared adapter lets an empty response
                    // hide getMorePointsLayout, which is only hidden when the adapter has no
                    // goods.
                    pageNumber = 1;
                    isLoadingMore = false;
                    if (reviewGoodsAdapter != null)
                        reviewGoodsAdapter.clearGoods();
                    loadReviewGoods();
                    break;
                // 显示新S积分
                case "com.valvato.app.sammydress.action.ACTION_SHOW_NEW_S_POINTS":
                    // The extra is shown exactly as received. Unlike the two counters, sPoints
                    // gets no empty or "null" fallback in updateUserInfoViews.
                    sPoints = intent.getStringExtra("s_points");
                    updateUserInfoViews();
                    break;
                // 显示新收藏数量
                case "com.valvato.app.sammydress.action.ACTION_SHOW_NEW_FAVORITE_COUNT":
                    // If the extra is empty or the text "null", updateUserInfoViews replaces it
                    // with "0" before showing it.
                    favoriteCount = intent.getStringExtra("favorite_count");
                    updateUserInfoViews();
                    break;
                // 更新标记入口的显示
                case "com.valvato.app.sammydress.action.ACTION_SHOW_MARK":
                    updateMarkPointVisibility();
                    break;
                // 显示购物车数量
                case "com.valvato.app.sammydress.action.ACTION_SHOW_CART_COUNTS":
                    // showCartCount shows the badge with this value when it is above zero and
                    // hides the badge otherwise.
                    int env = ((SammydressApplication) getActivity().getApplication()).getNetworkEnvironment();
                    showCartCount(env);
                    break;
            }
        }
    };

    /**
     * Scroll listener attached to the review list in initViews. Only onBottomReached does work: it
     * requests the next page unless a review-goods load is already running.
     */
    HidingScrollListener scrollListener = new HidingScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onHide() {
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onBottomReached() {
            // Without this check, repeated bottom-reached events during one request would send the
            // same pageNumber several times.
            if (isLoadingMore == false) {
                isLoadingMore = true;
                loadReviewGoods();
            }
        }
    };

    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads arguments.
     */
    public static AccountFragment newInstance() {
        Bundle args = new Bundle();
        AccountFragment fragment = new AccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Enabling the options menu is what leads to onCreateOptionsMenu, which builds the cart
        // badge view that showCartCount writes to.
        setHasOptionsMenu(true);

        Logger.debug("devtag", "AccountFragment onCreate");
        initData();
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadAccount();
        updateUserInfoViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.debug(tag, "onDetach()");
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, only the toolbar and the analytics screen view are
        // refreshed; account data is not reloaded here.
        if (!hidden) {
            refreshData();
        }
    }

    @Override
    public void refreshData() {
        if (toolbarListener != null) {
            toolbarListener.setLogoVisible(false);
            toolbarListener.setToolbarTitle(getString(R.string.title_account));

        }
        //Google analytics
        com.valvato.app.sammydress.googleanalytics.AnalyticsHelper.getInstance().sendScreenView(context, getResources().getString(R.string.screen_name_account), null);
    }

    /**
     * Reloads the whole page, for example after the signed-in user changes. The guard lets it run
     * only after initViews has bound sPointsTextView and the adapter exists. It rereads userId
     * because the review and user-info requests use the field, not the preferences.
     */
    public void refresh() {
        if (sPointsTextView != null && reviewGoodsAdapter != null) {
            userId = PrefsManager.getInstance().getString(context, "prefs_user_id", "");
            pageNumber = 1;
            reviewGoodsAdapter.clearGoods();
            reviewGoodsAdapter.notifyDataSetChanged();
            getMorePointsLayout.setVisibility(View.GONE);
            // Clearing the flag here lets the isLoadingMore guard in loadAccount start a fresh
            // first-page request even if an earlier load had left the flag set.
            isLoadingMore = false;
            loadAccount();
            loadFavoriteCount();
            updateUserInfoViews();
        }
    }

    /**
     * Seeds the displayed fields from preferences so the first updateUserInfoViews can render
     * without waiting for the network. avatarUrl defaults to null, which makes updateUserInfoViews
     * show the grey placeholder icon.
     */
    public void initData() {
        firstName = PrefsManager.getInstance().getString(context, "prefs_firstname", "");
        userId = PrefsManager.getInstance().getString(context, "prefs_user_id", "");
        sPoints = PrefsManager.getInstance().getString(context, "prefs_avaid_point", "0");
        avatarUrl = PrefsManager.getInstance().getString(context, "prefs_avatar", null);

        itemBackgroundColors = new int[]{R.color.goods_item_bg_one, R.color.goods_item_bg_two, R.color.goods_item_bg_three, R.color.goods_item_bg_four, R.color.goods_item_bg_five};
        // The first review-goods response must replace the list, so paging starts at page 1.
        pageNumber = 1;

        //Google analytics
        refreshData();

        // The adapter is created here rather than in initViews, which attaches it to the
        // RecyclerView and sets its click listener, so this method has to run before initViews.
        reviewGoodsAdapter = new ReviewGoodsAdapter(context);

        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valvato.app.sammydress.action.ACTION_GET_MY_FAVORITES");
        filter.addAction("com.valvato.app.sammydress.action.ACTION_UPDATE_USER_INFO");
        filter.addAction("com.valvato.app.sammydress.action.ACTION_REVIEW_GOODS");
        filter.addAction("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR");
        filter.addAction("com.valvato.app.sammydress.action.ACTION_SHOW_NEW_S_POINTS");
        filter.addAction("com.valvato.app.sammydress.action.ACTION_SHOW_NEW_FAVORITE_COUNT");
        filter.addAction("com.valvato.app.sammydress.action.ACTION_SHOW_MARK");
        filter.addAction("com.valvato.app.sammydress.action.ACTION_SHOW_CART_COUNTS");
        // Registration happens once per call, and onDetach is where the receiver is unregistered.
        localBroadcastManager.registerReceiver(broadcastReceiver, filter);
    }

    private void initViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.account_root_layout);
        LinearLayout favoriteLayout = (LinearLayout) view.findViewById(R.id.favorite_linearlayout);
        LinearLayout message_linearlayout = (LinearLayout) view.findViewById(R.id.message_linearlayout);
        getMorePointsLayout = (LinearLayout) view.findViewById(R.id.get_more_points_layout);
        reviewGoodsList = (RecyclerView) view.findViewById(R.id.review_goods_list);
        sPointsLayout = (LinearLayout) view.findViewById(R.id.my_s_points_layout);
        myOrdersLayout = (LinearLayout) view.findViewById(R.id.my_orders_layout);
        myCouponLayout = (LinearLayout) view.findViewById(R.id.my_coupon_layout);
        shippingAddressLayout = (LinearLayout) view.findViewById(R.id.shipping_address_layout);
        changePasswordLayout = (LinearLayout) view.findViewById(R.id.change_password_layout);
        markPointLayout = (LinearLayout) view.findViewById(R.id.mark_point_layout);
        verifyEmailIcon = (ImageView) view.findViewById(R.id.verify_email_imageview);
        Button logoutButton = (Button) view.findViewById(R.id.logout_button);
        accountHeadIcon = (ImageView) view.findViewById(R.id.account_head_iv);
        myOrdersIcon = (ImageView) view.findViewById(R.id.my_orders_iv);
        myCouponIcon = (ImageView) view.findViewById(R.id.my_coupon_iv);
        myCouponDot = (ImageView) view.findViewById(R.id.my_coupon_dot);
        shippingAddressIcon = (ImageView) view.findViewById(R.id.shipping_address_iv);
        changePasswordIcon = (ImageView) view.findViewById(R.id.change_password_iv);
        messageDot = (ImageView) view.findViewById(R.id.message_dot);
        nicknameTextView = (TextView) view.findViewById(R.id.nickname_textview);
        sPointsTextView = (TextView) view.findViewById(R.id.my_s_points_textview);
        favoriteCountTextView = (TextView) view.findViewById(R.id.favorite_count_textview);
        messageCountTextView = (TextView) view.findViewById(R.id.activity_message_count_textview);

        // The review goods scroll sideways in a single row; the reverse-layout flag is false, so
        // the first goods item is at the left.
        reviewGoodsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(context, R.dimen.goods_horizontal_margin, false);
        reviewGoodsList.addItemDecoration(itemDecoration);

        swipeRefreshLayout.setColorSchemeResources(R.color.style_color_accent);
        reviewGoodsList.setAdapter(reviewGoodsAdapter);
        // The "get more points" section stays hidden until a review-goods response actually
        // contains goods.
        getMorePointsLayout.setVisibility(View.GONE);

        logoutButton.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        message_linearlayout.setOnClickListener(this);
        accountHeadIcon.setOnClickListener(this);
        verifyEmailIcon.setOnClickListener(this);
        sPointsLayout.setOnClickListener(this);
        myOrdersLayout.setOnClickListener(this);
        myCouponLayout.setOnClickListener(this);
        shippingAddressLayout.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        markPointLayout.setOnClickListener(this);
        // Sets the initial visibility of the mark entry from preferences. Later changes arrive
        // through the ACTION_SHOW_MARK broadcast.
        updateMarkPointVisibility();

        reviewGoodsList.addOnScrollListener(scrollListener);

        // Clicking a review item opens EditGoodsForPointsActivity with the goods at that adapter
        // position. It passes the image-size JSON string, the screen-sized image URL, the grid
        // value and the goods id as extras.
        reviewGoodsAdapter.setOnGoodsClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Goods goods = reviewGoodsAdapter.getGoods().get(position);
                //图片宽高
                String imageSizeJsonobject_str = goods.getImageSizeJsonobjectStr();
                String goodsImgUrl = goods.getImageForScreen(context);
                String goods_grid = goods.getGoodsGrid();
                String goods_id = goods.getGoodsId();
                Intent intent = new Intent(context, EditGoodsForPointsActivity.class);
                intent.putExtra("image_size_jsonobject_str", imageSizeJsonobject_str);
                intent.putExtra("goods_img", goodsImgUrl);
                intent.putExtra("goods_grid", goods_grid);
                intent.putExtra("goods_id", goods_id);
                startActivity(intent);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once rather than kept until a response. The
                // review-goods callbacks stop it only if it is still refreshing.
                swipeRefreshLayout.setRefreshing(false);
                // Resetting to 1 makes the next review-goods response replace the list.
                // loadAccount skips the goods request while isLoadingMore is true, so a pull
                // during an active page load reloads only user info and messages.
                pageNumber = 1;
                reviewGoodsList.smoothScrollToPosition(0);
                loadAccount();
            }
        });
    }

    /**
     * 根据签到开关显示或隐藏标记入口
     */
    private void updateMarkPointVisibility() {
        if (markPointLayout != null) {
            // The key defaults to false, so the mark entry is hidden until sign-in is enabled in
            // preferences.
            boolean signed = PrefsManager.getInstance().getBoolean(context, "prefs_enable_sign_in", false);
            if (!signed) {
                markPointLayout.setVisibility(View.GONE);
            } else {
                markPointLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requests page 1 of the user's favorites only to read the total count from result_num. It
     * uses a userId read fresh from preferences, not the field. The loadPage callback is empty, so
     * the previous count stays on screen when that path is taken.
     */
    public void loadFavoriteCount() {
        try {
            String userId = PrefsManager.getInstance().getString(context, "prefs_user_id", "");
            UserBusinessUtil.getInstance().getFavorites(context, userId, 1, new PageCallback() {

                @Override
                public void loadPage(int page, String obj) {

                }

                @Override
                public void loadUrl(String result) {
                    Logger.debug(tag,"getMyFavorites succeed,result====>:" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optInt yields 0 when result_num is missing, so the count shows "0" in
                        // that case.
                        int total = jsonObject.optInt("result_num");
                        Logger.debug(tag,"用户收藏的商品总数:"+total);
                        favoriteCount = total + "";
                        // Sets the text view directly instead of going through
                        // updateUserInfoViews, so other fields are not re-rendered.
                        favoriteCountTextView.setText(favoriteCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one page of goods awaiting review for the userId field at the current pageNumber.
     * Both callbacks clear isLoadingMore and stop the refresh spinner. Only the successful parse
     * in loadUrl advances pageNumber.
     */
    public void loadReviewGoods() {
        try {
            SammyApi.getInstance().getUnreviewedGoods(context, userId, pageNumber, new PageCallback() {
                @Override
                public void loadPage(int page, String obj) {
                    // This path leaves pageNumber unchanged, so the next bottom reach or refresh
                    // asks for the same page again.
                    isLoadingMore = false;
                    // When goods are already listed, the adapter's load state is set to LOAD_END
                    // and redrawn. When the list is empty, the points section is hidden.
                    if (reviewGoodsAdapter.getGoods().size() > 0) {
                        reviewGoodsAdapter.setLoadState(ReviewGoodsAdapter.LOAD_STATE.LOAD_END);
                        reviewGoodsAdapter.notifyDataSetChanged();
                    } else {
                        getMorePointsLayout.setVisibility(View.GONE);
                    }
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void loadUrl(String result) {
                    // The load state is set to LOAD_END before parsing, so it is already set even
                    // when parsing fails.
                    reviewGoodsAdapter.setLoadState(ReviewGoodsAdapter.LOAD_STATE.LOAD_END);
                    ArrayList<Goods> goodsList = new ArrayList<Goods>();
                    try {
                        Logger.json(result);
                        JSONObject returnObject = new JSONObject(result);
                        String cur_page = returnObject.optString("cur_page");
                        String total_page = returnObject.optString("total_page");
                        // If the response has no goods array, optJSONArray gives null and the
                        // loop's length call throws. The catch logs it, pageNumber is not
                        // advanced, and finally still clears the flag and the spinner.
                        JSONArray goodsObjectArray = returnObject.optJSONArray("goods");
                        for (int i = 0; i < goodsObjectArray.length(); i++) {
                            JSONObject goodsObj = goodsObjectArray.optJSONObject(i);
                            String goods_img = goodsObj.optString("goods_img");
                            String goods_grid = goodsObj.optString("goods_grid");
                            String goods_id = goodsObj.optString("goods_id");
                            // Only the image, grid and id are filled in; every other Goods
                            // constructor argument is null. The click listener reads these three
                            // values back.
                            goodsList.add(new Goods(null, null, null, null, goods_img, null, null, null, null, null, null,
                                    goods_grid, goods_id, null));
                        }

                        // Example: page 1 returns 3 goods, which replace the list, show the points
                        // section and move pageNumber to 2. Page 2 returns 0 goods, which leaves
                        // the 3 shown and still moves pageNumber to 3.
                        if (goodsList.size() > 0) {
                            getMorePointsLayout.setVisibility(View.VISIBLE);
                            if (pageNumber == 1) {
                                reviewGoodsAdapter.setGoods(goodsList);
                            } else {
                                reviewGoodsAdapter.appendGoods(goodsList);
                            }
                        } else {
                            if (reviewGoodsAdapter.getGoods().size() == 0) {
                                getMorePointsLayout.setVisibility(View.GONE);
                            }
                        }

                        reviewGoodsAdapter.notifyDataSetChanged();
                        pageNumber++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block runs after a parse error too, so a failed response
                        // never leaves isLoadingMore stuck at true.
                        isLoadingMore = false;
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Most entries first call checkNetworkWithTip and return when it reports no network. The
        // head icon, cart icon and logout button skip that check. Several rows also reset their
        // icon image before starting the target screen.
        switch (v.getId()) {
            case R.id.account_head_iv:
                startActivity(new Intent(getActivity(), PersonalDataActivity.class));
                break;
            case R.id.change_password_layout:
                if (!NetworkChecker.checkNetworkWithTip(true)) return;
                changePasswordIcon.setImageResource(R.drawable.user_change_password);
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                break;
            case R.id.favorite_linearlayout:
                if (!NetworkChecker.checkNetworkWithTip(true)) return;
                Intent i = new Intent(getActivity(), FavoritesActivity.class);
                startActivity(i);
                break;
            case R.id.message_linearlayout:
                if (!NetworkChecker.checkNetworkWithTip(true)) return;
                // Records the current time divided by 1000 through saveLastMessageTime and hides
                // the unread dot at once, instead of waiting for the next loadUnreadMessages
                // result.
                PrefsManager.getInstance().saveLastMessageTime(context, String.valueOf(TimeUtils.getCurrentTime() / 1000L));
                messageDot.setVisibility(View.GONE);
                Intent i4 = new Intent(getActivity(), UserMessageActivity.class);
                startActivity(i4);
                break;
            case R.id.logout_button:
                confirmLogout();
                break;
            case R.id.verify_email_imageview:
                if (!NetworkChecker.checkNetworkWithTip(true)) return;
                verifyEmail();
                break;
            case R.id.my_s_points_layout:
                if (!NetworkChecker.checkNetworkWithTip(true)) return;
                Intent intent = new Intent(getActivity(), MySPointsActivity.class);
                startActivity(intent);
                break;
            // This id belongs to the cart icon in the toolbar action view, which
            // onCreateOptionsMenu wires to this listener.
            case R.id.goods_counts_in_cart_imageview:
                Intent intent1 = new Intent(context, CartActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                break;
            case R.id.my_orders_layout:
                if (!NetworkChecker.checkNetworkWithTip(true)) return;
                myOrdersIcon.setImageResource(R.drawable.user_order);
                if (NetworkChecker.checkNetworkWithTip(true)) {
                    Intent intent2 = new Intent(context, MyOrdersActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent2);
                }
                break;
            case R.id.my_coupon_layout:
                if (!NetworkChecker.checkNetworkWithTip(true)) return;
                myCouponIcon.setImageResource(R.drawable.user_coupon);
                // Hides the coupon dot once the user opens the coupons screen.
                if (myCouponDot.getVisibility() == View.VISIBLE)
                    myCouponDot.setVisibility(View.GONE);
                startActivity(new Intent(getActivity(), MyCouponActivity.class));
                break;
            case R.id.shipping_address_layout:
                if (!NetworkChecker.checkNetworkWithTip(true)) return;
                shippingAddressIcon.setImageResource(R.drawable.user_address);
                Intent intent3 = new Intent(context, AddressSelectionActivity.class);
                // Passes an empty address id with isViewAddressBook set to true when opening
                // AddressSelectionActivity.
                intent3.putExtra("address_id", "");
                intent3.putExtra("isViewAddressBook", true);
                startActivity(intent3);
                break;
            case R.id.mark_point_layout:
                if (!NetworkChecker.checkNetworkWithTip(true)) return;
                Intent intent2 = new Intent(context, MyFreePointsActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                break;
        }
    }

    /**
     * 网络获取用户/账户相关信息
     */
    private void fetchUserInfo() {
        // 如果没登录,直接返回
        if (!PrefsManager.getInstance().isLoggedIn(context)) {
            // When nobody is logged in, no request is sent and the cached field values stay as
            // they are.
            return;
        }
        Logger.debug(tag, "获取用户信息");
        try {
            // Uses the userId field set by initData or refresh. Only a returnCode of "1" is
            // processed. Each returned field is copied into its member field, and most are also
            // saved to preferences, so the next initData starts from them.
            UserBusinessUtil.getInstance().getUserInfo(context, userId, new PageCallback() {

                @Override
                public void loadPage(int page, String obj) {
                    Logger.debug(tag, "获取用户信息 onGetDataFailed,result:" + obj);
                }

                @Override
                public void loadUrl(String result) {
                    Logger.debug(tag, "用户中心获取用户信息 onGetDataSucceed,result:" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String returnCode = jsonObject.optString("returnCode");
                        if ("1".equals(returnCode)) {
                            JSONObject returnInfo = jsonObject.optJSONObject("returnInfo");
                            email = returnInfo.optString("email");

                            // 去掉加密email的"##"前缀后保存
                            String encryptEmail = returnInfo.optString("encrypt_email");
                            // Example: "##abc" is stored as "abc", and a value without the prefix
                            // is stored unchanged.
                            if (encryptEmail != null && encryptEmail.startsWith("##")) {
                                encryptEmail = encryptEmail.substring(2);
                            }
                            PrefsManager.getInstance().setEncryptEmail(encryptEmail);

                            firstName = returnInfo.optString("firstname");
                            PrefsManager.getInstance().putString(context, "prefs_firstname", firstName);

                            avatarUrl = returnInfo.optString("avatar");
                            PrefsManager.getInstance().putString(context, "prefs_avatar", avatarUrl);

                            sex = returnInfo.optString("sex");
                            PrefsManager.getInstance().putString(context, "prefs_sex", sex);

                            phone = returnInfo.optString("phone");

                            sPoints = returnInfo.optString("avaid_point");
                            PrefsManager.getInstance().putString(context, "prefs_avaid_point", sPoints);

                            isValidated = returnInfo.optString("is_validated");

                            // The message and favorite counts come only from user_other_info. If
                            // that object is missing, the previous counts stay on screen.
                            JSONObject otherObj = returnInfo.optJSONObject("user_other_info");
                            if (otherObj != null) {
                                String cartCounts = otherObj.optString("cart_goods_num");
                                otherObj.optString("spoint");
                                messageCount = otherObj.optString("msg_num");
                                favoriteCount = otherObj.optString("fav_goods_num");
                            }
                            updateUserInfoViews();
                            // After the views are updated, other screens are told to refresh the
                            // menu header from the newly saved preferences.
                            AppBroadcastSender.getInstance().sendUpdateMenuViewHead(context);
                            boolean executedSignUpLogin = ((SammydressApplication) getActivity().getApplication()).isSignedIn();
                            Logger.debug(tag, "是否执行过注册、登录操作:" + executedSignUpLogin);
                            // The sign_point data is parsed and stored on the application only
                            // while its signed-in flag is false. The flag is then set to true, so
                            // later fetches in the same process skip this step.
                            if (!executedSignUpLogin) {
                                JSONObject jsonSignPoint = jsonObject.optJSONObject("sign_point");
                                SignPointBean signPointBean = SignPointBean.fromJsonWithMode(jsonSignPoint, true);
                                ((SammydressApplication) getActivity().getApplication()).setSignPoint(signPointBean);
                                ((SammydressApplication) getActivity().getApplication()).setSignedIn(true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before signing out. On OK, the application's signOut result decides
     * whether the toolbar is told to switch to state 0; Cancel does nothing.
     */
    private void confirmLogout() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context);
        AlertDialog dialog = dialogBuilder
                .setTitle(R.string.sign_out_title)
                .setMessage(R.string.sign_out_msg)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (((SammydressApplication) getActivity().getApplication()).signOut(context)) {
                            if (toolbarListener != null)
                                toolbarListener.onToolbarStateChanged(0);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();

        dialog.show();
    }

    /**
     * email验证相关
     */
    private void verifyEmail() {
        // Shows a dialog with the email from preferences. Send shows the loading indicator and
        // asks the server for a verification mail. loadUrl hides the indicator and shows
        // showVerifyEmailSent; loadPage hides it and shows the server's msg when status is false.
        Logger.debug(tag, "verify_email()");

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = dialogBuilder
                .setTitle(R.string.email_validation)
                .setMessage(String.format(getString(R.string.verify_email_message1),
                        PrefsManager.getInstance().getString(context, "prefs_email", "")))
                .setPositiveButton(R.string.dialog_send, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            showLoading();
                            UserBusinessUtil.getInstance().verifyEmail(context, PrefsManager.getInstance().getString(context, "prefs_email", ""), new PageCallback() {

                                @Override
                                public void loadPage(int page, String obj) {
                                    try {
                                        // The indicator is hidden before the JSON is parsed, so a
                                        // malformed body still clears it. getBoolean throws when
                                        // status is missing, and the catch only logs that.
                                        hideLoading();
                                        JSONObject jsonObject = new JSONObject(obj);
                                        boolean status = jsonObject.getBoolean("status");
                                        if (status == false) {
                                            String msg = jsonObject.optString("msg");
                                            showMessageDialog(msg);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void loadUrl(String result) {
                                    hideLoading();
                                    showVerifyEmailSent();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();

        dialog.show();
    }

    /**
     * Confirms that the mail was sent, showing the same preference email that verifyEmail used.
     */
    public void showVerifyEmailSent() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = dialogBuilder
                .setTitle(R.string.email_validation)
                .setMessage(String.format(getString(R.string.verify_email_message2), PrefsManager.getInstance().getString(context, "prefs_email", "")))
                .setPositiveButton(R.string.dialog_ok, null)
                .create();

        dialog.show();
    }

    /**
     * Shows a plain message box with a single OK button that only closes it; verifyEmail uses it
     * for the server's message.
     */
    public void showMessageDialog(String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = dialogBuilder
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok, null)
                .create();

        dialog.show();
    }

    /**
     * Sends the userId field and the stored last-read time to checkMessageTip. A result of "1"
     * shows the unread dot and any other result hides it. When no time is stored, "1" is sent;
     * onError leaves the dot unchanged.
     */
    public void loadUnreadMessages() {
        if (!PrefsManager.getInstance().isLoggedIn(context))
            return;
        lastMessageTime = PrefsManager.getInstance().getString(context, "prefs_last_message_time", "1");
        try {
            UserBusinessUtil.getInstance().checkMessageTip(
                    userId, lastMessageTime, new HandlerHttpCallback<String>() {
                        @Override
                        public void onSuccess(String s, String s1, int i, String result) {
                            if (result != null && result.equals("1")) {
                                messageDot.setVisibility(View.VISIBLE);
                            } else {
                                messageDot.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(String errcode, String errDesc, int flag, String s2, String result) {
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Starts three independent requests with no ordering between their callbacks: user info, the
     * review-goods page and the unread-message check. The goods request is skipped while another
     * page load is running.
     */
    public void loadAccount() {
        Logger.debug(tag, "loadAccount");
        fetchUserInfo();
        if (isLoadingMore == false) {
            isLoadingMore = true;
            loadReviewGoods();
        }
        loadUnreadMessages();
    }

    public void updateUserInfoViews() {
        // The method returns early until initViews has bound the views, so broadcasts or callbacks
        // that arrive earlier only update the fields.
        if (sPointsTextView == null) return;
        // -- S点
        Logger.debug(tag, "显示个人信息或其它相关信息");
        Logger.debug(tag, "显示个人信息或其它相关信息，用户积分：" + sPoints);
        sPointsTextView.setText(sPoints);
        Logger.debug(tag, "显示个人信息或其它相关信息，此用户是否已经验证：" + isValidated);
        //是否验证
        if ("0".equals(isValidated)) {
            Logger.debug(tag, "显示个人信息或其它相关信息，此用户未验证");
            verifyEmailIcon.setImageResource(R.drawable.ic_email_unautherized);
            verifyEmailIcon.setEnabled(true);
        } else if ("1".equals(isValidated)) {
            Logger.debug(tag, "显示个人信息或其它相关信息，此用户已验证");
            verifyEmailIcon.setImageResource(R.drawable.ic_email_authentication);
            verifyEmailIcon.setEnabled(false);
        }
        Logger.debug(tag, "显示个人信息或其它相关信息，用户头像：" + avatarUrl);
        // The grey icon is shown when there is no avatar URL or the user is logged out. Otherwise
        // Picasso loads the URL, crops it into a circle and shows the grey icon while loading.
        if ((avatarUrl == null) || ("".equals(avatarUrl)) || !PrefsManager.getInstance().isLoggedIn(context)) {
            accountHeadIcon.setImageResource(R.drawable.ic_account_grey);
        } else {
            Picasso.with(context).load(avatarUrl).transform(new CircleTransform()).placeholder(R.drawable.ic_account_grey).into(accountHeadIcon);
        }
        Logger.debug(tag, "显示个人信息或其它相关信息，用户收藏夹商品总数：" + favoriteCount);
        if (StringUtils.isEmpty(favoriteCount) || "null".equalsIgnoreCase(favoriteCount)) {
            favoriteCount = "0";
        }
        favoriteCountTextView.setText(favoriteCount);
        Logger.debug(tag, "显示个人信息或其它相关信息，用户消息总数：" + messageCount);
        if (StringUtils.isEmpty(messageCount) || "null".equalsIgnoreCase(messageCount)) {
            messageCount = "0";
        }
        messageCountTextView.setText(messageCount);
        Logger.debug(tag, "显示个人信息或其它相关信息，用户昵称：" + firstName);
        // When there is no usable first name, the email is shown instead. The email field is set
        // only by fetchUserInfo, so it is empty until that succeeds.
        if (StringUtils.isEmpty(firstName) || "null".equalsIgnoreCase(firstName)) {
            nicknameTextView.setText(email);
        } else {
            nicknameTextView.setText(firstName);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);

        LayoutInflater inflater2 = LayoutInflater.from(context);
        View cartCountView = inflater2.inflate(R.layout.toolbar_custom_cart, null);
        ImageView imageView = (ImageView) cartCountView.findViewById(R.id.goods_counts_in_cart_imageview);
        imageView.setOnClickListener(this);
        cartCountTextView = (TextView) cartCountView.findViewById(R.id.goods_counts_in_cart_textview);
        MenuItem itemCart = menu.findItem(R.id.action_cart);
        itemCart.setActionView(cartCountView);
        int env = ((SammydressApplication) getActivity().getApplication()).getNetworkEnvironment();
        showCartCount(env);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the search item is handled here; the ids of other items are just logged before the
        // call is passed to the superclass.
        if (id == R.id.action_search) {
            Logger.debug(tag, "menu item:action_search");
            Intent i = new Intent(context, SearchActivity.class);
            startActivity(i);
        } else {
            Logger.debug(tag, "menu item:" + id);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 显示购物车商品数量
     *
     * @param count 购物车商品数量
     */
    private void showCartCount(int count) {
        // Returns until onCreateOptionsMenu has bound the badge. Example: 3 makes the badge
        // visible with "3", while 0 or a negative value hides it and resets the text to "0".
        if (cartCountTextView == null) return;
        Logger.debug(tag, "显示购物车商品数量");
        if (count > 0) {
            cartCountTextView.setVisibility(View.VISIBLE);
            cartCountTextView.setText(String.valueOf(count));
        } else {
            cartCountTextView.setVisibility(View.GONE);
            cartCountTextView.setText("0");
        }
    }

    @Override
    public int getLayoutId() {
        // Layout the base fragment inflates; it must contain every view id that initViews looks
        // up.
        return R.layout.fragment_account;
    }
}
