/*
 * Shows the shopping cart kept in a local content provider, keeps it in step with the server cart
 * for logged-in users, and leads the user to checkout. Loading starts in loadCartState,
 * reloadCart, refreshData, onRefresh or the broadcast receiver, and goes either to showLocalCart
 * (logged out) or to syncCart, which merges server rows into the local table on a worker thread
 * and then calls showLocalCart. showLocalCart hands the rows to the adapter and calls uploadCart
 * when any row still carries a non-empty status. Removals take effect on screen at once: a
 * snackbar offers UNDO, and the local or server delete runs only when that snackbar times out, is
 * swiped away or is replaced. The navigateToOrder flag, set before a sync, decides whether a
 * successful upload then opens the address screen or the order screen.
 */
package com.valvato.app.sammydress.view.fragment.cart;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressApplication;
import com.valvato.app.sammydress.adapter.CartAdapter;
import com.valvato.app.sammydress.db.CartUri;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.mode.CartItem;
import com.valvato.app.sammydress.object.ItemOffsetDecoration;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.app.sammydress.utils.AppBroadcastSender;
import com.valvato.app.sammydress.utils.CartOrderApi;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammyApi;
import com.valvato.app.sammydress.utils.UserBusinessUtil;
import com.valvato.app.sammydress.view.activity.account.AddressSelectionActivity;
import com.valvato.app.sammydress.view.activity.account.LoginActivity;
import com.valvato.app.sammydress.view.activity.cart.OrderDetailActivity;
import com.valvato.app.sammydress.view.activity.product.GoodsDetailActivity;
import com.valvato.app.sammydress.view.fragment.base.BaseFragment;
import com.valvato.library.util.NetworkChecker;
import com.valvato.library.util.log.Logger;
import com.valvato.library.view.interfaces.IToolbarListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fragment of cart page.
 */
public class CartFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        CartAdapter.CartListener {

    /**
     * Parent for every snackbar and for the first-use guide overlay, which showAddCartGuideView
     * adds to it and finds again by tag.
     */
    CoordinatorLayout coordinatorLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView goodsRecyclerView;
    /**
     * Built in bindViews. Its item list is the in-memory cart: removeItemAt and clearCart edit it
     * directly, and showLocalCart replaces it with the rows read from the provider.
     */
    CartAdapter cartAdapter;

    /**
     * Starts goToCheckout when clicked. It is hidden by every state method except showContent, and
     * the guide overlay dims and disables it until the last guide step is tapped.
     */
    FloatingActionButton checkoutButton;

    //商品列表基布局，加载中或购物车无商品时隐藏
    RelativeLayout goodsMainLayout;

    //占位布局，购物车同步失败
    LinearLayout synchronizeErrorContainer;
    //占位布局，获取网络购物车失败时显示网络异常
    LinearLayout networkErrorContainer;
    //占位布局，购物车加载时显示
    LinearLayout loadingContainer;
    //占位布局，购物车为空时显示
    LinearLayout emptyCartContainer;
    /**
     * Lives in the empty-cart layout; onClick either finishes the host activity with RESULT_OK or
     * calls onToolbarStateChanged(0) on the toolbar host.
     */
    Button shoppingNowButton;

    /**
     * Kept so that onDetach can unregister cartReceiver from the same instance that
     * onActivityCreated registered it with.
     */
    LocalBroadcastManager localBroadcastManager;

    /**
     * Three states: null means no swipe removal is waiting (the initial value, and the value after
     * UNDO), false means a swiped item is shown as removed while its snackbar is up, and true
     * means commitPendingRemoval has run. onDetach commits only in the false state.
     */
    Boolean pendingRemoval;
    /**
     * rec_id of the item whose removal is waiting. When it is null, commitPendingRemoval deletes
     * the row only from the local provider and makes no upload.
     */
    String recId;
    /**
     * Item behind the waiting swipe removal, set together with recId when the snackbar appears and
     * read by commitPendingRemoval.
     */
    CartItem removedItem;
    /**
     * Holds only the clear-all snackbar; the per-item snackbar in removeItemAt is a local
     * variable. While this is non-null, clearCart returns at once, so a second clear-all cannot
     * start before the first is settled.
     */
    Snackbar snackbar;

    //同步购物车后是否跳转到订单页
    boolean navigateToOrder = false;
    //fragment是否attach，避免 toast apptoolbar使用未被attach的fragment
    boolean attached = false;
    //是否需要显示添加购物车引导图
    boolean showAddCartGuide = true;

    /**
     * Reacts to three local broadcast actions: clear the stored cart and show it empty, start a
     * full server sync, or pass a new exchange rate and currency symbol to the adapter.
     */
    BroadcastReceiver cartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug("CartFragment", "action-->" + action);
            if ("com.valvato.app.sammydress.action.ACTION_CLEAR_CART_INFO".equals(action)) {
                // Deletes every provider row of the stored user id whatever its status; an empty
                // default id matches only rows saved with that same value.
                int res = context.getContentResolver().delete(CartUri.CONTENT_URI, "user_id=?",
                        new String[]{PrefsManager.getInstance().getString(context, "prefs_user_id", "")});
                Logger.debug("CartFragment", "创建订单后，APP购物车应该清空,受影响行数-->" + res);
                // Reloads from the provider, which now returns only rows of user id "0", or none
                // at all, so the list normally ends in the empty state.
                showLocalCart();
            } else if ("com.valvato.app.sammydress.action.ACTION_SYNC_CART".equals(action)) {
                try {
                    // The loading layout goes up first, because syncCart's success path ends in
                    // showLocalCart, which switches to the content or empty state, and its failure
                    // path switches to the network-error state.
                    showLoadingContainer();
                    syncCart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY".equals(action)) {
                Logger.debug("CartFragment", "CartFragment应用新的其它货币、汇率");
                // Defaults are a rate of "1" and the symbol "$" when no currency has been saved.
                String rate = PrefsManager.getInstance().getString(context, "prefs_ratevalue", "1");
                String onLineCurrency = PrefsManager.getInstance().getString(context, "prefs_currencyvalue", "$");
                // The adapter exists only once bindViews has run, so a broadcast that arrives
                // earlier changes nothing.
                if (cartAdapter != null) {
                    cartAdapter.setRateAndCurrency(rate, onLineCurrency);
                }
            }
        }
    };
    /**
     * Read from the fragment arguments in loadCartState; when true, the cart is embedded in its
     * own activity, and the empty-cart button finishes that activity instead of changing the
     * toolbar state.
     */
    boolean isFragmentInActivity = false;
    /**
     * Copied from toolbarListener in initData and may be null; each use below checks it first.
     */
    IToolbarListener toolbarHost;

    /**
     * Always sets an arguments Bundle, even an empty one, so getArguments() in loadCartState
     * returns non-null for fragments built here, and the isFragmentInActivity flag falls back to
     * false.
     */
    public static CartFragment newInstance() {
        Bundle args = new Bundle();
        CartFragment fragment = new CartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Marks the fragment attached, clears any waiting removal and turns on the options menu so
     * that onCreateOptionsMenu adds the more button.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        attached = true;
        toolbarHost = toolbarListener;
        pendingRemoval = null;
        this.setHasOptionsMenu(true);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
    }

    /**
     * Registers cartReceiver for the three cart actions; onDetach removes it, so it lives between
     * these two callbacks.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_CLEAR_CART_INFO");
        intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_SYNC_CART");
        intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY");

        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(cartReceiver, intentFilter);
    }

    /**
     * Replaces the action_more item with a custom view whose white-tinted icon sends clicks to
     * onClick, which opens showMoreMenu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_cart, menu);
        View cartActionView = LayoutInflater.from(context).inflate(R.layout.toolbar_custom_more, null);
        ImageView moreImageView = (ImageView) cartActionView.findViewById(R.id.actionbar_cart_more);
        moreImageView.setColorFilter(Color.WHITE);
        moreImageView.setOnClickListener(this);
        menu.findItem(R.id.action_more).setActionView(cartActionView);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug("CartFragment", "setUserVisibleHint-->" + isVisibleToUser);
    }

    /**
     * A fragment that becomes visible again after being hidden runs refreshData, which may reload
     * the cart.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug("CartFragment", "onHiddenChanged-->" + hidden);
        if (!hidden) {
            refreshData();
        }
    }

    /**
     * Resets the toolbar, reports a screen view, and reloads the cart only when the application
     * object's isNotificationsEnabled flag is set. The flag is cleared before the reload, so each
     * change is handled once.
     */
    @Override
    public void refreshData() {

        if (null != toolbarHost) {
            toolbarHost.setLogoVisible(false);
            toolbarHost.setToolbarTitle(getString(R.string.drawer_menu_bag));
        }
        // Title carries the item count when there are items; three items give the bag title
        // followed by "(3)". Zero items also switch to the empty layout.
        if (cartAdapter != null && cartAdapter.getItems() != null) {
            int size = cartAdapter.getItems().size();
            if (size <= 0) {
                showEmpty();
                if (toolbarHost != null)
                    toolbarHost.setToolbarTitle(getString(R.string.drawer_menu_bag));
            } else {
                if (toolbarHost != null)
                    toolbarHost.setToolbarTitle(resources.getString(R.string.drawer_menu_bag) + "(" + size + ")");
            }
        } else {
            if (toolbarHost != null)
                toolbarHost.setToolbarTitle(getString(R.string.drawer_menu_bag));
        }

        AnalyticsHelper.getInstance().sendScreenView(context, getResources().getString(R.string.screen_name_cart), null);

        // Logged-out users are shown the provider rows directly; logged-in users go through
        // syncCart so that server changes are merged in first.
        if (((SammydressApplication) getActivity().getApplication()).isNotificationsEnabled()) {//SammydressApplication,标识购物车信息是否发生变更
            ((SammydressApplication) getActivity().getApplication()).setNotificationsEnabled(false);

            Logger.debug("CartFragment", "购物车信息发生变更，重新加载购物车数据");

            showLoadingContainer();
            if (!PrefsManager.getInstance().isLoggedIn(context)) {
                Logger.debug("CartFragment", "未登录用户直接显示本地购物车信息");
                showLocalCart();
            } else {
                Logger.debug("CartFragment", "已登录用户，与网络整合购物车并显示");
                try {
                    syncCart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * bindViews must run before loadCartState, because loading uses the layouts, the button and
     * the adapter that bindViews looks up and creates.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.debug("CartFragment", "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        if (null != toolbarHost) {
            toolbarHost.setLogoVisible(false);
            toolbarHost.setToolbarTitle(getString(R.string.drawer_menu_bag));
        }
        loadCartState();
    }

    /**
     * Tears down in order: the clear-all snackbar is dismissed, a swipe removal still waiting is
     * committed, the fragment is marked detached, and the receiver is unregistered.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // dismiss() reports DISMISS_EVENT_MANUAL to the callback, which the clear-all callback
        // does not treat as a delete, so the callback only resets the field.
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
        // Only the false state commits: null means nothing is waiting or UNDO was pressed, and
        // true means the removal was already committed.
        if (pendingRemoval != null && !pendingRemoval) {
            commitPendingRemoval();
        }
        // Later callbacks check attached before touching the activity, the toolbar or snackbars.
        attached = false;
        localBroadcastManager.unregisterReceiver(cartReceiver);
    }

    /**
     * Adds the first-use guide over the cart unless the preference says it has been seen or the
     * overlay is already present. The preference is re-read each time, so finishing the guide
     * stops it from appearing on later loads.
     */
    public void showAddCartGuideView() {
        showAddCartGuide = PrefsManager.getInstance().getBoolean(context, "pres_add_card_guide", true);
        if (!showAddCartGuide) {
            return;
        }
        // The overlay is tagged with its layout id, so repeated calls from showLocalCart find the
        // existing overlay and do not stack a second copy.
        if (coordinatorLayout.findViewWithTag(R.layout.custom_add_cart_guide) != null) {
            return;
        }
        // Checkout is dimmed, made unclickable and disabled while the guide is up, so the user
        // cannot leave mid-guide.
        checkoutButton.setAlpha(0.5f);
        checkoutButton.setClickable(false);
        final View guideView = LayoutInflater.from(context).inflate(R.layout.custom_add_cart_guide, null);
        final ImageView firstGuideIV = (ImageView) guideView.findViewById(R.id.cart_first_guide_iv);
        final ImageView secondGuideIV = (ImageView) guideView.findViewById(R.id.cart_second_guide_iv);
        final ImageView thirdGuideIV = (ImageView) guideView.findViewById(R.id.cart_third_guide_iv);
        checkoutButton.setEnabled(false);
        // Tapping while the first image is visible hides the first and second images and the
        // checkout button and shows the third. Tapping while the third is visible saves the seen
        // flag, restores checkout and removes the overlay. A tap in any other state does nothing.
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstGuideIV.getVisibility() == View.VISIBLE) {
                    firstGuideIV.setVisibility(View.GONE);
                    secondGuideIV.setVisibility(View.GONE);
                    checkoutButton.setVisibility(View.GONE);
                    checkoutButton.setEnabled(false);
                    thirdGuideIV.setVisibility(View.VISIBLE);
                } else if (thirdGuideIV.getVisibility() == View.VISIBLE) {
                    PrefsManager.getInstance().putBoolean(CartFragment.this.context, "pres_add_card_guide", false);
                    checkoutButton.setAlpha(1);
                    checkoutButton.setClickable(true);
                    checkoutButton.setEnabled(true);
                    checkoutButton.setVisibility(View.VISIBLE);
                    coordinatorLayout.removeView(guideView);
                }
            }
        });
        guideView.setTag(R.layout.custom_add_cart_guide);
        coordinatorLayout.addView(guideView);
    }

    /**
     * Popup with two actions: add every cart item to favourites, or clear the whole cart through
     * clearCart's undoable flow.
     */
    private void showMoreMenu(View view) {
        PopupMenu popup = new PopupMenu(context, view);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_add_all_favorites:
                        //将所有商品都加入收藏夹
                        List<CartItem> items = cartAdapter.getItems();
                        String goodsIds = "";
                        // Joins goods ids with commas and no trailing comma; ids 11, 12 and 13
                        // become "11,12,13".
                        for (int i = 0; i < items.size(); i++) {
                            if (i == items.size() - 1) {
                                goodsIds += items.get(i).getGoodsId();
                            } else {
                                goodsIds += items.get(i).getGoodsId() + ",";
                            }
                        }
                        // An empty cart gives an empty string, and no favourite request is made.
                        if (goodsIds.length() > 0) {
                            addToFavorites(goodsIds);
                        }
                        return true;
                    case R.id.item_delete_all:
                        clearCart();
                        //删除服务器和本地所有的数据，通知服务器
                        return true;
                }
                return false;
            }
        });

        popup.inflate(R.menu.cart_actionbar_popup_menu);
        popup.show();
    }

    /**
     * Runs the real delete for the swiped item once its snackbar has closed without UNDO. An item
     * with no rec_id is deleted from the provider only; an item with one is sent to uploadCart
     * with status "2", and the server's "delete" list in the reply removes the local row.
     */
    private void commitPendingRemoval() {
        pendingRemoval = true;
        // The adapter list no longer holds the removed item, so this is the count of remaining
        // items.
        int size = cartAdapter.getItems().size();
        Logger.debug("recId:" + recId);
        Logger.debug("cart_cache:" + removedItem);
        // With both recId and removedItem null there is nothing to commit; this happens when the
        // snackbar closes before onShown has stored them.
        if (recId == null) {
            if (removedItem == null) {
                return;
            }
            // Deletes by the stored user id and goods id, with "0" as the default user id.
            Logger.debug("CartFragment", "此商品未同步至网络数据库，可直接在本地删除,受影响行数:" + context.getContentResolver().delete(CartUri.CONTENT_URI, "user_id=? and goods_id=?", new String[]{PrefsManager.getInstance().getString(getActivity(), "prefs_user_id", "0"), removedItem.getGoodsId()}));
            if (attached) {
                ((SammydressApplication) getActivity().getApplication()).setNetworkEnvironment(size);
                AppBroadcastSender.getInstance().sendShowCartCounts(context);
            }
        } else {
            try {
                if (attached) {
                    ((SammydressApplication) getActivity().getApplication()).setNetworkEnvironment(size);
                    AppBroadcastSender.getInstance().sendShowCartCounts(context);
                }
                // A one-item list keeps the upload to this item only, and clearing navigateToOrder
                // stops the upload's success from opening checkout.
                List<CartItem> currentList = new ArrayList<>();
                removedItem.setStatus("2");
                currentList.add(removedItem);
                setNavigateToOrder(false);
                uploadCart(currentList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Performs the clear-all after its snackbar closes without UNDO. Logged-out users lose every
     * provider row of the stored user id; logged-in users have every item marked "2" and uploaded,
     * and uploadCart removes rows named in the reply's "delete" list.
     */
    private void deleteItems(List<CartItem> deleteList) {
        // Read after clearCart has emptied the adapter, so this is normally zero.
        int size = cartAdapter.getItems().size();
        Logger.debug("deleteAll delete size:" + deleteList.size());
        Logger.debug("deleteAll left size:" + deleteList.size());
        if (!PrefsManager.getInstance().isLoggedIn(context)) {
            Logger.debug("CartFragment", "此商品未同步至网络数据库，可直接在本地删除,受影响行数:" + context.getContentResolver().delete(CartUri.CONTENT_URI, "user_id=?", new String[]{PrefsManager.getInstance().getString(getActivity(), "prefs_user_id", "0")}));
            if (attached) {
                ((SammydressApplication) getActivity().getApplication()).setNetworkEnvironment(size);
                AppBroadcastSender.getInstance().sendShowCartCounts(context);
            }
        } else {
            try {
                if (attached) {
                    ((SammydressApplication) getActivity().getApplication()).setNetworkEnvironment(size);
                    AppBroadcastSender.getInstance().sendShowCartCounts(context);
                }
                // Status "2" is set on the copies that clearCart made, so the items uploaded are
                // the ones shown before the clear.
                for (CartItem cartItem : deleteList) {
                    cartItem.setStatus("2");
                }
                setNavigateToOrder(false);
                uploadCart(deleteList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the views, attaches the swipe handler and creates the adapter. The adapter is only
     * placed on the RecyclerView later, in showLocalCart.
     */
    private void bindViews(View view) {
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.cart_swipe_container);
        //设置刷新指示器颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.style_color_accent);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Swipe left or right removes an item; dragging to reorder is turned off by the zero drag
        // flags and by onMove returning false.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                        try {
                            // Only holders of view type Integer.MIN_VALUE reach removeItemAt;
                            // swipes on any other type are only logged.
                            if (Integer.MIN_VALUE == viewHolder.getItemViewType()) {
                                int swipedPosition = viewHolder.getAdapterPosition();
                                removeItemAt(swipedPosition);
                            } else {
                                Logger.debug("CartFragment", "onSwiped itemviewtype is footer,position-->" + viewHolder.getAdapterPosition());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        return false;
                    }

                    /**
                     * 处理释放后的事情
                     * @param recyclerView
                     * @param viewHolder
                     */
                    @Override
                    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                        // Holders of view type Integer.MIN_VALUE + 1 skip the reset, so their
                        // alpha is left as it is.
                        if (viewHolder.getItemViewType() != Integer.MIN_VALUE + 1) {
                            super.clearView(recyclerView, viewHolder);
                            viewHolder.itemView.setAlpha(1.0f);
                        }
                    }

                    /**
                     * 处理滑动事件
                     * @param c
                     * @param recyclerView
                     * @param viewHolder
                     * @param dX
                     * @param dY
                     * @param actionState
                     * @param isCurrentlyActive
                     */
                    @Override
                    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
                        if (viewHolder.getItemViewType() != Integer.MIN_VALUE + 1) {
                            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                                // Fades the row as it moves: on a 1000 px wide row, dX of -250
                                // gives alpha 1 - 250/1000 = 0.75, and a full-width swipe reaches
                                // 0.
                                final float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
                                viewHolder.itemView.setAlpha(alpha);
                                viewHolder.itemView.setTranslationX(dX);
                            }
                        }
                    }
                };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        goodsRecyclerView = (RecyclerView) view.findViewById(R.id.cart_goods_listView);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter content
        // changes.
        goodsRecyclerView.setHasFixedSize(true);
        itemTouchHelper.attachToRecyclerView(goodsRecyclerView);
        // The fragment listens to the adapter, which reports item taps, quantity updates, delete
        // buttons and favourite buttons back through the CartListener methods.
        cartAdapter = new CartAdapter(context);
        cartAdapter.setListener(this);
        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        RecyclerView.ItemDecoration itemDecoration = new ItemOffsetDecoration(context, R.dimen.goods_horizontal_margin);
        goodsRecyclerView.addItemDecoration(itemDecoration);

        checkoutButton = (FloatingActionButton) view.findViewById(R.id.checkout_iv);
        checkoutButton.setOnClickListener(this);

        goodsMainLayout = (RelativeLayout) view.findViewById(R.id.cart_goods_main);

        synchronizeErrorContainer = (LinearLayout) view.findViewById(R.id.synchronize_error_container);

        networkErrorContainer = (LinearLayout) view.findViewById(R.id.network_error_container);
        view.findViewById(R.id.click_to_refresh_button).setOnClickListener(this);
        loadingContainer = (LinearLayout) view.findViewById(R.id.loading_container);

        emptyCartContainer = (LinearLayout) view.findViewById(R.id.empty_cart_container);
        shoppingNowButton = (Button) view.findViewById(R.id.shopping_now_button);
        shoppingNowButton.setOnClickListener(this);
    }

    /**
     * Empties the cart on screen at once and waits for the snackbar. UNDO reloads the unchanged
     * provider rows; timeout, swipe or a replacing snackbar hands the copied items to deleteItems.
     */
    private void clearCart() {

        if (snackbar != null) {
            return;
        }
        try {
            List<CartItem> currentList = cartAdapter.getItems();
            // A missing or empty list gives nothing to clear and no snackbar.
            if (currentList == null || currentList.size() == 0) {
                return;
            }

            // The items are copied first, so deleteList still holds them whatever
            // cartAdapter.clearItems() does to the list that getItems() returned.
            final List<CartItem> deleteList = new ArrayList<>();
            for (CartItem item : currentList) {
                deleteList.add(item);
            }

            cartAdapter.clearItems();
            cartAdapter.notifyDataSetChanged();
            showEmpty();
            if (toolbarHost != null)
                toolbarHost.setToolbarTitle(resources.getString(R.string.drawer_menu_bag));

            snackbar = Snackbar
                    .make(coordinatorLayout, getString(R.string.empty_cartlist), Snackbar.LENGTH_LONG)
                    .setAction("UNDO", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showLocalCart();
                        }
                    });

            // Changing action button text color
            snackbar.setActionTextColor(Color.GREEN);

            // Changing message text color
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.setCallback(new Snackbar.Callback() {

                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    Logger.debug("CartFragment", "snackbar callback event:" + event);
                    // Timeout, swipe and a replacing snackbar commit the delete; a tap on UNDO or
                    // a manual dismiss does not.
                    if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT || event == Snackbar.Callback.DISMISS_EVENT_SWIPE || event == Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE) {
                        deleteItems(deleteList);
                    }
                    // Clearing the field lets clearCart run again.
                    CartFragment.this.snackbar = null;
                }

                @Override
                public void onShown(Snackbar snackbar) {
                    super.onShown(snackbar);
                }
            });

            snackbar.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is an adapter position. The item leaves the adapter list and the title count at
     * once, and the provider or server delete is put off until commitPendingRemoval.
     */
    private void removeItemAt(int direction) {
        try {
            final CartItem item = cartAdapter.getItems().get(direction);
            Logger.debug("CartFragment", "滑动删除的cart-->" + item);
            // The item is removed from the adapter's own list, so the screen changes while the
            // provider row stays until the removal is committed.
            cartAdapter.getItems().remove(direction);
            int size = cartAdapter.getItems().size();
            Logger.debug("CartFragment", "当前页剩下商品总数:" + size);
            cartAdapter.notifyDataSetChanged();

            // The last item removed switches to the empty layout; otherwise the title shows the
            // new count, for example "(2)" after removing one of three.
            if (size <= 0) {
                showEmpty();
                if (toolbarHost != null)
                    toolbarHost.setToolbarTitle(resources.getString(R.string.drawer_menu_bag));
            } else {
                if (toolbarHost != null)
                    toolbarHost.setToolbarTitle(resources.getString(R.string.drawer_menu_bag) + "(" + size + ")");
            }

            // Captured now and stored in the fields only in onShown, the moment the removal
            // becomes the waiting one.
            final String itemRecId = item.getRecId();
            Logger.debug("recId:" + itemRecId);

            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, getString(R.string.delete_goods_tips) + " " + item.getGoodsName(), Snackbar.LENGTH_LONG)
                    .setAction("UNDO", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Resetting to null stops onDetach from committing; showLocalCart then
                            // restores the item from the provider row that was never deleted.
                            pendingRemoval = null;

                            showLocalCart();
                        }
                    });

            // Changing action button text color
            snackbar.setActionTextColor(Color.GREEN);

            // Changing message text color
            View snackBarView = snackbar.getView();
            TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.setCallback(new Snackbar.Callback() {

                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    Logger.debug("CartFragment", "snackbar callback event:" + event);
                    // Showing a newer snackbar dismisses this one with DISMISS_EVENT_CONSECUTIVE,
                    // which also commits, so swiping quickly through several items still deletes
                    // each one.
                    if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT || event == Snackbar.Callback.DISMISS_EVENT_SWIPE || event == Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE) {
                        commitPendingRemoval();
                    }

                }

                @Override
                public void onShown(Snackbar snackbar) {
                    super.onShown(snackbar);
                    // Marks the removal as waiting and records which item it covers, for
                    // commitPendingRemoval and onDetach.
                    pendingRemoval = false;
                    CartFragment.this.recId = itemRecId;
                    CartFragment.this.removedItem = item;
                }
            });

            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First load after the views exist: it adjusts the layout for the embedded case, shows the
     * loading state, then shows provider rows (logged out) or syncs with the server (logged in).
     */
    private void loadCartState() {
        isFragmentInActivity = getArguments().getBoolean("isFragmentInActivity", false);

        Logger.debug("CartFragment", isFragmentInActivity ? "在Activity中嵌套fragment" : "直接打开fragment");
        if (isFragmentInActivity) {
            // When embedded in an activity, the goods layout loses its top margin; layout params
            // of any other kind are left alone.
            ViewGroup.LayoutParams layoutParams = goodsMainLayout.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = 0;
            }
        }
        showLoadingContainer();
        // Caches the guide flag, although showAddCartGuideView reads the preference again before
        // using it.
        showAddCartGuide = PrefsManager.getInstance().getBoolean(context, "pres_add_card_guide", true);
        if (!PrefsManager.getInstance().isLoggedIn(context)) {
            Logger.debug("CartFragment", "未登录用户直接显示本地购物车信息");
            showLocalCart();
        } else {
            Logger.debug("CartFragment", "已登录用户，与网络整合购物车并显示");
            try {
                syncCart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从服务端同步购物车
     *
     * @throws Exception
     */
    private void syncCart() throws Exception {
        // Fetches the server cart and merges it into the provider table off the main thread. For
        // each server row it inserts a missing local row, or updates quantity, time and prices on
        // an existing one, then deletes synced local rows that the server no longer has, and ends
        // in showLocalCart.
        Logger.debug("CartFragment", "获取网络购物车数据");
        CartOrderApi.getInstance().fetchCartInfo(context, new PageCallback() {
            @Override
            public void loadUrl(final String result) {
                Logger.debug("CartFragment", "获取网络购物车数据onGetDataSucceed,result-->" + result);
                Logger.debug("cartdebug", "获取网络购物车数据onGetDataSucceed,result:" + result);

                // Parsing and provider queries run on a new thread, so this callback returns
                // quickly; showLocalCart later passes the view work to handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            JSONArray resultArray = new JSONArray(result);
                            int arrayLength = resultArray.length();
                            // Collects every server goods id, so that the orphan check after the
                            // loop can tell which local rows the server has dropped.
                            List<String> serverGoodsIds = new ArrayList<String>();
                            Logger.debug("CartFragment", "网络购物车存在" + arrayLength + "个商品");
                            for (int i = 0; i < arrayLength; i++) {
                                final JSONObject goodsObject = resultArray.optJSONObject(i);
                                final String recId = goodsObject.optString("rec_id");
                                final String goodsId = goodsObject.optString("goods_id");
                                serverGoodsIds.add(goodsId);
                                String qty = goodsObject.optString("goods_number");
                                String last_modified_time = goodsObject.optString("last_modified");
                                Logger.debug("CartFragment", "网络商品对应信息,last_modified serverTime:" + last_modified_time);
                                String userId = goodsObject.optString("user_id");
                                String shopPrice = goodsObject.optString("goods_price");
                                final String is_shop_extra_price = goodsObject.optString("is_shop_extra_price");
                                // Looks up the matching local row by the user_id from the server
                                // row and by goods id, reading only the three columns the merge
                                // needs.
                                Cursor localCart = context.getContentResolver().query(CartUri.CONTENT_URI, new String[]{"qty", "last_modified_time", "is_pending_local_goods"}, "user_id=? and goods_id=?", new String[]{userId, goodsId}, null);
                                try {
                                if (localCart != null) {
                                    Logger.debug("CartFragment", new Object[]{"商品" + goodsId + (localCart.getCount() == 0 ? "在本地购物车未存在" : "在本地购物车已存在")});
                                    //在网络购物车与本地一致性的情况下，1、网络存在而本地不存在，则从网络数据库添加至本地数据库
                                    if (localCart.getCount() <= 0) {
                                        Logger.debug("CartFragment", "本地未存在此商品则使用网络车商品信息添加至本地数据库");
                                        //请求商品详细信息
                                        SammyApi.getInstance().getMultipleGoodsInfoRaw(CartFragment.this.context, goodsId, new PageCallback() {
                                            @Override
                                            public void loadUrl(String result) {

                                                // A server row with no local copy needs name, image,
                                                // colour, size and category, which the server cart
                                                // row lacks, so the goods record is requested and
                                                // addToCart runs inside this callback.
                                                Logger.debug("CartFragment", "根据商品goods_id:" + goodsId + "获取购物车商品信息成功onGetDataSucceed,result:" + result);
                                                try {
                                                    JSONArray resultArray = new JSONArray(result);
                                                    // Only the first element is read, since a single
                                                    // goods id was requested.
                                                    JSONObject dataObject = resultArray.optJSONObject(0);
                                                    Logger.debug("cartdebug", "getGoodsInformationSyncByGoodsID,result:" + result);
                                                    String goodsId = dataObject.optString("goods_id");
                                                    String goodsImg = dataObject.optString("original_img");
                                                    // original_img is used when present; an empty value
                                                    // falls back to goods_img.
                                                    if (goodsImg == null || "".equals(goodsImg))
                                                        goodsImg = dataObject.optString("goods_img");
                                                    String goodsName = dataObject.optString("goods_name");
                                                    String color = null;
                                                    String size = null;
                                                    // Colour and size come from maps inside
                                                    // same_goods_list keyed by goods id; when the map or
                                                    // the key is missing, they stay null or become the
                                                    // optString default.
                                                    JSONObject sameGoodsList = dataObject.optJSONObject("same_goods_list");
                                                    if (null != sameGoodsList) {
                                                        JSONObject colorListObject = sameGoodsList.optJSONObject("Color");
                                                        if (colorListObject != null)
                                                            color = colorListObject.optString(goodsId);

                                                        JSONObject sizeListObject = sameGoodsList.optJSONObject("Size");
                                                        if (sizeListObject != null)
                                                            size = sizeListObject.optString(goodsId);
                                                    }

                                                    // Quantity, price and modified time come from the
                                                    // outer server cart row, not from the goods record.
                                                    String qty = goodsObject.optString("goods_number");
                                                    String shopPrice = goodsObject.optString("goods_price");
                                                    String last_modified_time = goodsObject.optString("last_modified");

                                                    String category = dataObject.optString("cat_id");
                                                    CartOrderApi.getInstance().addToCart(CartFragment.this.context, goodsId, goodsImg, goodsName, color, size, qty, shopPrice, last_modified_time, recId, null, category, "1", is_shop_extra_price);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void loadPage(int errorCode, String result) {
                                                Logger.debug("CartFragment", "根据商品goods_id:" + goodsId + "获取购物车商品信息失败onGetDataFailed,result:" + result);
                                            }
                                        });
                                        // Closed here before continuing with the next server
                                        // item.
                                        localCart.close();
                                        continue;
                                    }
                                    //2、本地购物车和网络购物车均存在此商品，则1）本地is_pending_local_goods=1（本地数量叠加至网络所返回的数据库数量）2）本地is_pending_local_goods!=1 （网络购物车数量不能改变）
                                    Logger.debug("CartFragment", "本地数据库网络数据库均存在此商品，更新部分信息");
                                    String syncGoodsId = goodsId;
                                    localCart.moveToFirst();

                                    ContentValues contentValues = new ContentValues();

                                    // A row added before login is added to the server amount:
                                    // server 2 plus local 3 gives 5, and status "1" makes
                                    // showLocalCart upload the new total.
                                    if ("1".equals(localCart.getString(localCart.getColumnIndex("is_pending_local_goods")))) {
                                        Logger.debug("CartFragment", "此商品在未登录前存在，将其与网络数据库数量叠加");
                                        int newQty = Integer.parseInt(qty) + Integer.parseInt(localCart.getString(localCart.getColumnIndex("qty")));
                                        Logger.debug("CartFragment", "此商品在未登录前存在，将其与网络数据库数量叠加，新数量:" + newQty);
                                        contentValues.put("qty", String.valueOf(newQty));
                                        contentValues.put("status", "1");
                                    } else {
                                        Logger.debug("CartFragment", "此商品在未登录前未存在，不将其与网络数据库数量叠加");
                                        // Both times are parsed as longs, and the log reads their
                                        // difference as seconds.
                                        long localTime = Long.valueOf(localCart.getString(localCart.getColumnIndex("last_modified_time")));
                                        long serverTime = Long.valueOf(last_modified_time);
                                        Logger.debug("CartFragment", "同时存在此商品，网络购物车时间serverTime:" + serverTime + ",本地购物车时间:" + localTime + ",本地与网络相差:" + (serverTime - localTime) + "秒");
                                        // A newer local time wins: server 100 and local 150 keep
                                        // the local quantity, and a quantity that differs gets
                                        // status "1" so it is uploaded. An equal or newer server
                                        // time copies the server time and quantity into the row.
                                        if (serverTime < (localTime)) {
                                            //以本地数据库为准
                                            String local_qty = localCart.getString(localCart.getColumnIndex("qty"));
                                            if (Integer.parseInt(qty) != Integer.parseInt(local_qty)) {
                                                Logger.debug("CartFragment", "同时存在此商品，以本地购物车数据为准（本地商品数量发生变更）");
                                                contentValues.put("status", "1");
                                            } else {
                                                Logger.debug("CartFragment", "同时存在此商品，网络购物车与本地购物车信息一致");
                                            }
                                        } else {
                                            Logger.debug("CartFragment", "同时存在此商品，以网络购物车数据(时间、数量)为准");
                                            contentValues.put("last_modified_time", last_modified_time);
                                            contentValues.put("qty", qty);
                                        }
                                    }
                                    // rec_id, shop price and the extra-price flag always come from
                                    // the server, whichever side won the quantity.
                                    contentValues.put("rec_id", recId);
                                    contentValues.put("shop_price", shopPrice);

                                    contentValues.put("is_shop_extra_price", is_shop_extra_price);
                                    // Matches on the server's user_id and goods id, the same keys
                                    // the lookup query used.
                                    int update = context.getContentResolver().update(CartUri.CONTENT_URI, contentValues, "user_id=? and goods_id=?", new String[]{userId, syncGoodsId});
                                    Logger.debug("CartFragment", "本地数据库网络数据库均存在此商品，更新部分信息，受影响行数:" + update);
                                }
                                } finally {
                                    if (localCart != null)
                                        localCart.close();
                                }
                            }

                            // An empty server cart removes only local rows with status "" (already
                            // synced); rows still marked for upload stay and are sent by
                            // showLocalCart.
                            if (arrayLength <= 0) {
                                Logger.debug("CartFragment", "网络购物车为空，本地购物车检查是否需要同时清空");
                                int res = context.getContentResolver().delete(CartUri.CONTENT_URI, "user_id=? and status=?", new String[]{PrefsManager.getInstance().getString(context, "prefs_user_id", ""), ""});
                                if (res > 0) {
                                    Logger.debug("CartFragment", "网络购物车已为空，本地购物车需要同时清空,删除了" + res + "个商品");
                                } else {
                                    Logger.debug("CartFragment", "网络购物车已为空，但是本地购物车未同步到网络购物车，无需清空");
                                }
                            } else {
                                //本地存在，网络数据不存在，删除本地，同步网络数据
                                Logger.debug("CartFragment", "检查网络购物车部分商品被删除，失效的本地购物车商品是否也应同步删除");
                                // Walks every local row of the stored user and deletes rows with
                                // status "" whose goods id was not in the server reply, so a
                                // server-side delete reaches the device without dropping rows
                                // still marked for upload.
                                Cursor localCartCursor = context.getContentResolver().query(CartUri.CONTENT_URI, new String[]{"goods_id"}, "user_id=? ", new String[]{PrefsManager.getInstance().getString(context, "prefs_user_id", "")}, null);
                                localCartCursor.moveToFirst();
                                int deleteProductCount = 0;
                                while (!localCartCursor.isAfterLast()) {
                                    String deletedProductId = localCartCursor.getString(localCartCursor.getColumnIndex("goods_id"));
                                    // List.contains makes this check linear in the number of
                                    // server rows for each local row.
                                    if (!serverGoodsIds.contains(deletedProductId)) {
                                        deleteProductCount++;
                                        int res = context.getContentResolver().delete(CartUri.CONTENT_URI, "user_id=? and goods_id=? and status=?", new String[]{PrefsManager.getInstance().getString(context, "prefs_user_id", ""), deletedProductId, ""});
                                        Logger.debug("CartFragment", "商品" + deletedProductId + "网络购物车曾被删除，本地购物车也应同步删除，受影响行数:" + res);
                                    }
                                    localCartCursor.moveToNext();
                                }
                                if (deleteProductCount > 0) {
                                    Logger.debug("CartFragment", "网络购物车曾被删除，本地购物车也应同步删除:" + deleteProductCount + "个商品");
                                } else {
                                    Logger.debug("CartFragment", "网络购物车曾被删除，本地购物车没有需要同步删除的商品");
                                }

                                if (localCartCursor != null) {
                                    localCartCursor.close();
                                }
                            }

                            // Runs after the insert and update steps; showLocalCart then reads the
                            // merged table and starts an upload when any row still has a status.
                            showLocalCart();//显示本地购物车数据
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse or provider error leaves the merge partly done and calls
                            // hideLoading; it does not switch to the network-error state.
                            hideLoading();
                        }
                    }
                }).start();


            }

            @Override
            public void loadPage(int errorCode, String result) {
                Logger.debug("CartFragment", "获取网络购物车数据onGetDataFailed,result-->" + result);
                swipeRefreshLayout.setRefreshing(false);
                hideLoading();
                showNetworkError();
            }
        });
    }

    /**
     * Reads the cart rows of the stored user id and of user id "0", builds CartItems, and hands
     * all view changes to handler, since this can run on syncCart's worker thread. For a logged-in
     * user it then either finishes, when every row is synced, or calls uploadCart.
     */
    private void showLocalCart() {
        Logger.debug("CartFragment", "显示本地购物车数据");
        Cursor query = null;

        try {
            // Rows of user id "0" are included alongside the current user's rows, so both appear
            // in one list.
            query = context.getContentResolver().query(CartUri.CONTENT_URI, null, "user_id=? or user_id=?", new String[]{PrefsManager.getInstance().getString(context, "prefs_user_id", ""), "0"}, null);

            if (query != null) {
                final int count = query.getCount();
                if (count <= 0) {
                    Logger.debug("CartFragment", "本地购物车为空");
                    // An empty table gives the empty layout, the plain title and a cart count of 0
                    // sent to the rest of the app.
                    handler.post(new Runnable() {
                        public void run() {
                            if (toolbarHost != null) {
                                toolbarHost.setToolbarTitle(resources.getString(R.string.drawer_menu_bag));
                            }
                            swipeRefreshLayout.setRefreshing(false);
                            showEmpty();
                            hideLoading();

                            if (attached) {
                                ((SammydressApplication) getActivity().getApplication()).setNetworkEnvironment(0);
                                AppBroadcastSender.getInstance().sendShowCartCounts(context);
                            }
                        }
                    });

                } else {
                    Logger.debug("CartFragment", "本地购物车有" + count + "个商品");
                    // Each row becomes a CartItem with the column values copied as strings, status
                    // included, which later decides whether the item is uploaded.
                    final List<CartItem> items = new ArrayList<CartItem>();
                    query.moveToFirst();
                    while (!query.isAfterLast()) {
                        CartItem cartItem = new CartItem();
                        cartItem.setId(query.getString(query.getColumnIndex("_id")));
                        cartItem.setColor(query.getString(query.getColumnIndex("color")));
                        cartItem.setSize(query.getString(query.getColumnIndex("size")));
                        cartItem.setShopPrice(query.getString(query.getColumnIndex("shop_price")));
                        cartItem.setGoodsName(query.getString(query.getColumnIndex("goods_name")));
                        cartItem.setGoodsImg(query.getString(query.getColumnIndex("goods_img")));
                        cartItem.setLastModifyTime(query.getString(query.getColumnIndex("last_modified_time")));
                        cartItem.setUserId(query.getString(query.getColumnIndex("user_id")));
                        cartItem.setQty(query.getString(query.getColumnIndex("qty")));
                        cartItem.setGoodsId(query.getString(query.getColumnIndex("goods_id")));
                        cartItem.setRecId(query.getString(query.getColumnIndex("rec_id")));
                        cartItem.setStatus(query.getString(query.getColumnIndex("status")));
                        cartItem.setIsShopExtraPrice(query.getString(query.getColumnIndex("is_shop_extra_price")));
                        items.add(cartItem);
                        Logger.debug("CartFragment", "购物车商品信息:" + cartItem.toString());
                        query.moveToNext();
                    }

                    handler.post(new Runnable() {
                        public void run() {

                            // The count is the number of rows read, which is also sent to
                            // listeners through sendShowCartCounts.
                            if (attached) {
                                ((SammydressApplication) getActivity().getApplication()).setNetworkEnvironment(count);
                                AppBroadcastSender.getInstance().sendShowCartCounts(context);
                            }

                            showContent();
                            cartAdapter.setItems(items);

                            if (toolbarHost != null) {
                                toolbarHost.setToolbarTitle(resources.getString(R.string.drawer_menu_bag) + "(" + count + ")");
                            }
                            // Setting the adapter here, not in bindViews, means the list stays
                            // empty until the first load succeeds.
                            goodsRecyclerView.setAdapter(cartAdapter);

                            cartAdapter.notifyDataSetChanged();

                            // Called on every load that has items; the tag check inside keeps it
                            // to one overlay.
                            showAddCartGuideView();

                            if (!PrefsManager.getInstance().isLoggedIn(context)) {
                                Logger.debug("CartFragment", "用户未登录或当前购物车无商品，不再往下执行");
                            } else {
                                // Items with status "" count as synced. When navigateToOrder is
                                // set, each synced item is first marked "1" in memory, so
                                // localCount ends at 0 and the whole list is uploaded; three
                                // synced items become three uploads, and uploadCart's success then
                                // opens checkout.
                                int localCount = 0;
                                for (CartItem item : items) {
                                    if (getNavigateToOrder()) {
                                        if ("".equals(item.getStatus())) {
                                            item.setStatus("1");
                                        }
                                    }
                                    if ("".equals(item.getStatus())) {
                                        localCount++;
                                    }
                                }
                                // Every row synced and no checkout pending means the provider
                                // already matches the server, so only the loading state is
                                // cleared.
                                if (localCount == count) {
                                    hideLoading();
                                    swipeRefreshLayout.setRefreshing(false);
                                    if (getNavigateToOrder()) {
                                        Logger.debug("CartFragment", "跳转至下一页面，并加载显示订单详情信息");
                                        String addressIdTo = PrefsManager.getInstance().getString(context, "prefs_goods_address_id", "");
                                        if ("".equals(addressIdTo)) {
                                            //用户未设置地址,需要编辑地址
                                            Logger.debug("CartFragment", "用户未设置地址，需要编辑地址");
                                            Intent addressEditIntent = new Intent(context, AddressSelectionActivity.class);
                                            addressEditIntent.putExtra("address_id", "");
                                            startActivityForResult(addressEditIntent, 1);

                                        } else {
                                            //用户设置地址，无需编辑，直接跳转
                                            Logger.debug("CartFragment", "上传操作成功后,准备跳转至订单页");
                                            Intent orderDetailIntent = new Intent(context, OrderDetailActivity.class);
                                            orderDetailIntent.putExtra("IsNewOrder", true);
                                            orderDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(orderDetailIntent);
                                            setNavigateToOrder(false);
                                        }
                                    } else {
                                        Logger.debug("CartFragment", "不再跳转至下一页面");
                                    }
                                } else {
                                    Logger.debug("CartFragment", "开始执行CartUpload操作，与网络购物车进行同步");
                                    // Some rows still carry status "1" or "2", so the whole
                                    // adapter list goes up and uploadCart decides from each status
                                    // what the server does.
                                    uploadCart(cartAdapter.getItems());
                                }
                            }

                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Sends the items to the server and applies the reply to the provider and to the in-memory
     * items. On success it stores the new rec_ids, marks uploaded rows synced, deletes rows the
     * server removed and may open checkout. On failure it flags items that are off sale or short
     * of stock.
     */
    private void uploadCart(final List<CartItem> currentList) {
        // An empty list makes no request, and so does not open checkout either.
        if (currentList.size() == 0) {
            return;
        }

        try {
            Logger.debug("CartFragment", "开始执行cartUpload操作");
            CartOrderApi.getInstance().uploadCart(context, currentList, new PageCallback() {
                @Override
                public void loadUrl(String result) {
                    Logger.debug("CartFragment", "执行CartUpload操作onGetDataSucceed,result-->" + result);
                    hideLoading();
                    swipeRefreshLayout.setRefreshing(false);
                    try {
                        JSONObject resultObject = new JSONObject(result);

                        // Each "add" entry pairs a productId with the server's uniqueId, which
                        // becomes the item's rec_id in memory and in the provider, making later
                        // removals go through the server.
                        JSONArray addArray = resultObject.optJSONArray("add");
                        if (addArray != null) {
                            for (int i = 0; i < addArray.length(); i++) {
                                JSONObject addObject = addArray.optJSONObject(i);
                                String productId = addObject.optString("productId");
                                String uniqueId = addObject.optString("uniqueId");
                                for (CartItem cartItem : currentList) {
                                    if (productId.equals(cartItem.getGoodsId())) {
                                        //本地车信息更新至相应rec_id
                                        cartItem.setRecId(uniqueId);
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("rec_id", uniqueId);
                                        // An empty status marks the row synced, and
                                        // is_pending_local_goods of "0" stops its quantity being
                                        // added to the server amount on the next sync.
                                        contentValues.put("status", "");
                                        //本地车中has_synchronized只有在未登录用户登录前才有意义(此值为1的商品需要与网络数据库数量进行叠加)
                                        contentValues.put("is_pending_local_goods", "0");
                                        int up = CartFragment.this.context.getContentResolver().update(CartUri.CONTENT_URI, contentValues, "user_id=? and goods_id=?", new String[]{PrefsManager.getInstance().getString(CartFragment.this.context, "prefs_user_id", ""), productId});
                                        Logger.debug("CartFragment", "本地商品同步至网络数据库后，本地数据库需要更新rec_id参数(用于删除商品)，受影响行数:" + up);
                                    }
                                }
                            }
                        }
                        // A "modify" value of "0" means the changes were accepted: every item
                        // still holding status "1" in memory is marked synced in the provider.
                        String modify = resultObject.optString("modify");
                        if ("0".equals(modify)) {
                            Logger.debug("CartFragment", "本地数据库商品成功更新至网络数据库，本地数据库商品更改为已同步状态");
                            JSONObject effectGoods = resultObject.optJSONObject("effect_goods");
                            for (int i = 0; i < currentList.size(); i++) {
                                CartItem cartItem = currentList.get(i);
                                if ("1".equals(cartItem.getStatus())) {
                                    String goodsId = cartItem.getGoodsId();
                                    String recId = cartItem.getRecId();

                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("status", "");
                                    //本地车中has_synchronized只有在未登录用户登录前才有意义(此值为1的商品需要与网络数据库数量进行叠加)
                                    contentValues.put("is_pending_local_goods", "0");

                                    // Price changes come in effect_goods keyed by rec_id; a
                                    // matching entry's new_shop_price replaces the price in the
                                    // row and in the item.
                                    JSONObject effectGoodsInfo = effectGoods.optJSONObject(recId);
                                    if (effectGoodsInfo != null) {
                                        String shopPrice = effectGoodsInfo.optString("new_shop_price");
                                        Logger.debug("APP-HTTP", "本地数据库商品成功更新至网络数据库，本地数据库商品更改为已同步状态,newShopPrice-->" + shopPrice);
                                        contentValues.put("shop_price", shopPrice);
                                        cartItem.setShopPrice(shopPrice);
                                    }

                                    int up = CartFragment.this.context.getContentResolver().update(CartUri.CONTENT_URI, contentValues, "user_id=? and goods_id=?", new String[]{PrefsManager.getInstance().getString(CartFragment.this.context, "prefs_user_id", ""), goodsId});
                                    Logger.debug("CartFragment", "本地数据库商品成功更新至网络数据库，本地数据库商品更改为已同步状态，受影响行数:" + up);
                                }
                            }
                        }

                        // "delete" holds comma-separated goods ids; "12,15" deletes the current
                        // user's rows for goods 12 and 15.
                        String deleteProductIds = resultObject.optString("delete");
                        if (deleteProductIds != null && !"".equals(deleteProductIds)) {
                            String[] items_removed = deleteProductIds.split(",");
                            int deleteCountSum = 0;
                            for (int i = 0; i < items_removed.length; i++) {
                                String deletedProductId = items_removed[i];
                                Logger.debug("CartFragment", "本地数据库商品(网络数据库也存在)成功删除,deletedProductId:" + deletedProductId);
                                int deleteCount = 0;
                                int tryCount = 0;
                                // Each delete is tried up to five times and stops at the first try
                                // that removes at least one row; after five misses it only logs
                                // the failure.
                                while (deleteCount <= 0 && tryCount < 5) {
                                    deleteCount = context.getContentResolver().delete(CartUri.CONTENT_URI, "user_id=? and goods_id=? ", new String[]{PrefsManager.getInstance().getString(getActivity(), "prefs_user_id", ""), deletedProductId});
                                    tryCount++;
                                    Logger.debug("本地数据库商品" + deletedProductId + "第" + tryCount + "次删除操作");
                                }
                                Logger.debug("本地数据库商品" + deletedProductId + "删除" + (deleteCount > 0 ? "成功" : "失败"));
                                deleteCountSum += deleteCount;
                            }
                            Logger.debug("CartFragment", "本地数据库商品(网络数据库也存在)成功删除,受影响总数:" + deleteCountSum);
                        }

                        // A pending checkout now opens the address screen (request code 1) when no
                        // address id is stored, or the order screen directly and clears the flag.
                        if (getNavigateToOrder()) {
                            Logger.debug("CartFragment", "跳转至下一页面，并加载显示订单详情信息");
                            String addressIdTo = PrefsManager.getInstance().getString(context, "prefs_goods_address_id", "");
                            if ("".equals(addressIdTo)) {
                                //用户未设置地址,需要编辑地址
                                Logger.debug("CartFragment", "用户未设置地址，需要编辑地址");
                                Intent addressEditIntent = new Intent(context, AddressSelectionActivity.class);
                                addressEditIntent.putExtra("address_id", "");
                                startActivityForResult(addressEditIntent, 1);

                            } else {
                                //用户设置地址，无需编辑，直接跳转
                                Logger.debug("CartFragment", "上传操作成功后,准备跳转至订单页");
                                Intent orderDetailIntent = new Intent(context, OrderDetailActivity.class);
                                orderDetailIntent.putExtra("IsNewOrder", true);
                                orderDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(orderDetailIntent);
                                setNavigateToOrder(false);
                            }
                        } else {
                            Logger.debug("CartFragment", "不再跳转至下一页面,mAdapter:" + cartAdapter);
                            if (cartAdapter != null) {


                                // The loop only logs prices; the following notifyDataSetChanged
                                // shows any prices changed above.
                                List<CartItem> backs = cartAdapter.getItems();
                                for (CartItem i : backs) {
                                    Logger.debug("CartFragment", "不再跳转至下一页面,shopPrice:" + i.getShopPrice());
                                }

                                cartAdapter.notifyDataSetChanged();


                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void loadPage(int errorCode, final String result) {
                    Logger.debug("CartFragment", "onGetDataFailed,result-->" + result);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                hideLoading();
                                swipeRefreshLayout.setRefreshing(false);
                                JSONObject resultObject = new JSONObject(result);
                                JSONArray msgArray = resultObject.optJSONArray("msg");
                                int msgSize = msgArray.length();
                                int notOnSaleCount = 0;
                                for (int i = 0; i < msgSize; i++) {
                                    JSONObject objectItem = msgArray.optJSONObject(i);
                                    // Only the first cart item whose goods id matches is flagged,
                                    // because of the break.
                                    if (objectItem.has("not_on_sale")) {//value:goods_id
                                        String notOnSaleProduct = objectItem.optString("not_on_sale");
                                        for (CartItem item_cart : cartAdapter.getItems()) {
                                            if (notOnSaleProduct.equals(item_cart.getGoodsId())) {
                                                item_cart.setErrorType("0");
                                                notOnSaleCount++;
                                                break;
                                            }
                                        }
                                    }
                                }
                                Logger.debug("CartFragment", "存在" + notOnSaleCount + "个断货商品");

                                int OutOfStockCount = 0;
                                for (int i = 0; i < msgSize; i++) {
                                    JSONObject objectItem = msgArray.optJSONObject(i);
                                    // The value holds a goods id and a stock count joined by "|";
                                    // "123|4" gives the product id "123".
                                    if (objectItem.has("out_of_stock")) {//value:goods_id|stock_qty
                                        String outOfStockProduct = objectItem.optString("out_of_stock");
                                        if (outOfStockProduct != null) {
                                            String product_id = outOfStockProduct.substring(0, outOfStockProduct.indexOf("|"));
                                            for (CartItem item_cart : cartAdapter.getItems()) {
                                                if (product_id.equals(item_cart.getGoodsId())) {
                                                    item_cart.setErrorType("1");
                                                    item_cart.setErrorDescription(outOfStockProduct);
                                                    OutOfStockCount++;
                                                    break;
                                                }
                                            }
                                        }


                                    }
                                }
                                Logger.debug("CartFragment", "存在" + OutOfStockCount + "个库存不足商品");
                                cartAdapter.notifyDataSetChanged();

                                // Called for its dialog; with at least one flagged item it shows
                                // the sync-failure message and clears navigateToOrder.
                                hasStockIssues();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the product screen for the tapped item, passing its goods id as GOODS_ID.
     */
    @Override
    public void onItemClicked(CartItem item) {
        Logger.debug("CartFragment", "查看产品详情");
        String goodsId = item.getGoodsId();
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("GOODS_ID", goodsId);
        startActivity(intent);
    }

    /**
     * After a quantity change in the adapter the cart is reloaded by a full server sync, with
     * checkout navigation turned off.
     */
    @Override
    public void onItemsUpdated(List<CartItem> updatedList) {
        try {
            showLoadingContainer();
            setNavigateToOrder(false);
            syncCart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete buttons in the adapter use the same deferred, undoable path as a swipe.
     */
    @Override
    public void onItemDeleted(int position) {
        removeItemAt(position);
    }

    @Override
    public void onItemFavorited(CartItem item) {
        addToFavorites(item.getGoodsId());
    }

    /**
     * Adds one goods id or a comma-joined list of them to favourites. Nothing happens without a
     * network; a logged-out user is sent to login instead.
     */
    private void addToFavorites(String goodsId) {
        if (NetworkChecker.checkNetworkWithTip(true)) {//check net work and show tips
            if (PrefsManager.getInstance().isLoggedIn(context)) {
                try {

                    String userId = PrefsManager.getInstance().getString(context, "prefs_user_id", "");
                    UserBusinessUtil.getInstance().toggleFavorite(context, userId, goodsId, "0", new PageCallback() {
                        @Override
                        public void loadUrl(String result) {
                            Logger.debug("CartFragment", "result:" + result);
                            if (CartFragment.this.attached) {
                                Snackbar.make(coordinatorLayout, getString(R.string.add_favorite_success), Snackbar.LENGTH_SHORT).show();
                            }
                            AppBroadcastSender.getInstance().sendGetMyFavorites(context);
                            Logger.debug("favorite succeed sendGetMyFavoritesBroadcast");
                        }

                        @Override
                        public void loadPage(int errorCode, String result) {
                            // The failure callback still treats error code 200 as success and
                            // shows the success snackbar and favourites broadcast.
                            if (errorCode == 200) {
                                if (CartFragment.this.attached) {
                                    Snackbar.make(coordinatorLayout, getString(R.string.add_favorite_success), Snackbar.LENGTH_SHORT).show();
                                }
                                AppBroadcastSender.getInstance().sendGetMyFavorites(context);
                            } else {
                                if (CartFragment.this.attached) {
                                    Snackbar.make(coordinatorLayout, getString(R.string.add_or_edit_address_fail), Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Single click handler for the toolbar more button, checkout, the network-error refresh button
     * and the empty-cart shopping button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_cart_more:
                showMoreMenu(v);
                break;
            case R.id.checkout_iv:
                goToCheckout();
                break;
            case R.id.click_to_refresh_button:
                reloadCart();
                break;
            case R.id.shopping_now_button:
                // Embedded in its own activity, the fragment ends that activity with RESULT_OK;
                // otherwise it asks the toolbar host to change state.
                if (isFragmentInActivity) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    if (toolbarHost != null)
                        toolbarHost.onToolbarStateChanged(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same branching as loadCartState without the layout and guide set-up; used by the
     * network-error refresh button.
     */
    private void reloadCart() {
        showLoadingContainer();
        if (!PrefsManager.getInstance().isLoggedIn(context)) {
            Logger.debug("CartFragment", "未登录用户直接显示本地购物车信息");
            showLocalCart();
        } else {
            Logger.debug("CartFragment", "已登录用户，与网络整合购物车并显示");
            try {
                syncCart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checkout needs a logged-in user, no sync in progress and no flagged items; it then syncs
     * with navigateToOrder set, so the upload or onActivityResult opens the next screen.
     */
    private void goToCheckout() {
        if (!PrefsManager.getInstance().isLoggedIn(context)) {
            Logger.debug("CartFragment", "未登录用户需要登录");
            // Request code 0 brings the result back to onActivityResult, which continues checkout
            // when login succeeds.
            startActivityForResult(new Intent(context, LoginActivity.class), 0);
        } else {
            // A running refresh means a sync is in progress, so the tap is ignored.
            if (swipeRefreshLayout.isRefreshing()) {
                Logger.debug("CartFragment", "正在同步购物车，暂不执行跳转到订单详情页操作");
                return;
            }
            if (!hasStockIssues()) {
                Logger.debug("CartFragment", "已登录用户，与网络整合购物车并跳转到订单详情页");
                try {
                    showLoadingContainer();
                    setNavigateToOrder(true);
                    syncCart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 判断商品中是否存在断货或库存不足商品
     *
     * @return boolean
     */
    private boolean hasStockIssues() {
        //本地商品检查断货与库存信息

        int outOfSaleCount = 0;
        // Counts items with any error type set by uploadCart's failure handler; one or more shows
        // the dialog and blocks checkout.
        if (cartAdapter != null && cartAdapter.getItems() != null) {

            for (CartItem cartItem : cartAdapter.getItems()) {
                if (cartItem.getErrorType() != null) {
                    outOfSaleCount++;
                }
            }
            if (outOfSaleCount > 0) {
                Logger.debug("CartFragment", "购物车中存在断货或库存不足商品，需对其商品进行处理");
                showSyncFailDialog();
                return true;
            }
            return false;
        }
        // A missing adapter or item list also counts as an issue, so checkout is refused without
        // showing the dialog.
        return true;
    }

    private void showSyncFailDialog() {
        setNavigateToOrder(false);
        // Dialog shows when there is no toolbar host, when the host reports content layout id 2,
        // or when the fragment is attached. navigateToOrder is cleared first in every case.
        final boolean shouldShow = (toolbarHost == null || toolbarHost.getContentLayoutId() == 2 || attached);
        if (shouldShow) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setMessage(resources.getString(R.string.synch_fail_msg));
            alertDialogBuilder.setPositiveButton(R.string.dialog_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
            alertDialogBuilder.setCancelable(false);

            AlertDialog dialog = alertDialogBuilder.create();
            dialog.show();
        }
    }

    /**
     * Continues flows started in this fragment: a successful login restarts checkout through a
     * sync, and a confirmed address opens the order screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 0 is login, 1 is address selection.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {//user logged in
                Logger.debug("CartFragment", "用户已经登录，同步购物车");
                try {
                    showLoadingContainer();
                    // navigateToOrder is set so that the sync's upload ends on the address or
                    // order screen.
                    setNavigateToOrder(true);
                    syncCart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {//user didn't login
                Logger.debug("CartFragment", "用户未登录");
            }
        } else if (requestCode == 1) {
            // The address has been confirmed, so the order screen opens directly without another
            // sync.
            if (resultCode == Activity.RESULT_OK) {
                Logger.debug("CartFragment", "已确定收货地址，跳转至订单详情页");
                //已确定收货地址，可直接跳转至订单页
                Intent orderDetailIntent = new Intent(context, OrderDetailActivity.class);
                orderDetailIntent.putExtra("IsNewOrder", true);
                orderDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(orderDetailIntent);
                setNavigateToOrder(false);
            } else {
                //navigateToOrder应该抑制，取值为false
                setNavigateToOrder(false);
                //如未确认收货地址，无需同步购物车
                Logger.debug("CartFragment", "未确定收货地址，不执行任何操作");
            }
        }
    }

    /**
     * Each of the four state methods shows exactly one of loading, empty, network error or goods
     * content, and hides the sync-error layout. Only showContent shows the checkout button.
     */
    private void showLoadingContainer() {
        goodsMainLayout.setVisibility(View.GONE);
        checkoutButton.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        emptyCartContainer.setVisibility(View.GONE);
        synchronizeErrorContainer.setVisibility(View.GONE);
    }

    /**
     * Empty state: goods layout and checkout hidden, empty-cart layout with its shopping button
     * shown.
     */
    private void showEmpty() {

        goodsMainLayout.setVisibility(View.GONE);
        checkoutButton.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        emptyCartContainer.setVisibility(View.VISIBLE);
        synchronizeErrorContainer.setVisibility(View.GONE);
    }

    /**
     * Goods list and checkout visible; every placeholder hidden.
     */
    private void showContent() {
        goodsMainLayout.setVisibility(View.VISIBLE);
        checkoutButton.setVisibility(View.VISIBLE);
        networkErrorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        emptyCartContainer.setVisibility(View.GONE);
        synchronizeErrorContainer.setVisibility(View.GONE);
    }

    /**
     * Network-error layout shown alone; its refresh button reruns reloadCart.
     */
    public void showNetworkError() {
        goodsMainLayout.setVisibility(View.GONE);
        checkoutButton.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        emptyCartContainer.setVisibility(View.GONE);
        synchronizeErrorContainer.setVisibility(View.GONE);
    }

    /**
     * Read by showLocalCart and uploadCart to decide whether a finished sync should open the
     * address or order screen.
     */
    public boolean getNavigateToOrder() {
        return navigateToOrder;
    }

    /**
     * Set true only by goToCheckout and a successful login result; set false by every other sync
     * start and after the order screen opens.
     */
    public void setNavigateToOrder(boolean navigateToOrder) {
        this.navigateToOrder = navigateToOrder;
    }

    /**
     * call-back from SwipeRefreshLayout.OnRefreshListener, onRefreshing
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh only syncs logged-in users; logged-out users just see the spinner stop,
        // because their cart lives only in the provider.
        Logger.debug("CartFragment", "onRefresh()");
        try {
            if (!PrefsManager.getInstance().isLoggedIn(context)) {
                Logger.debug("CartFragment", "未登录用户无需执行刷新操作");
                swipeRefreshLayout.setRefreshing(false);
                Logger.debug("CartFragment");
            } else {
                Logger.debug("CartFragment", "已登录用户，与网络整合购物车并显示");
                setNavigateToOrder(false);
                syncCart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout that bindViews searches for every view it uses.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_cart;
    }
}
