/*
 * Hosts the community screen, a tabbed pager over an AllPostFragment and a MyPostFragment, and a
 * toolbar with search and a cart badge. initData builds the pager adapter, reads the tab titles
 * and registers a cart-count receiver. initViews then attaches that adapter to the ViewPager and
 * TabLayout, so initData must run first. Picking the second tab while logged out opens
 * LoginActivity, and its result returns the pager to the first tab. Each time the fragment is
 * shown again, refreshData resets the toolbar and reloads both tab pages.
 */
package com.valvato.app.sammydress.view.fragment.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressApplication;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.view.activity.account.LoginActivity;
import com.valvato.app.sammydress.view.activity.cart.CartActivity;
import com.valvato.app.sammydress.view.activity.product.SearchActivity;
import com.valvato.app.sammydress.view.fragment.account.MyPostFragment;
import com.valvato.app.sammydress.view.fragment.base.BaseFragment;
import com.valvato.library.util.log.Logger;

public class CommunityFragment extends BaseFragment implements View.OnClickListener {

    private String logTag = CommunityFragment.class.getSimpleName();
    private LinearLayout container;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private String[] titles;
    /**
     * Matched in onActivityResult to recognise the return from the login screen.
     */
    private int requestCodeLogin = 1001;
    private TabPagerAdapter pagerAdapter;
    private TextView cartCountView;

    LocalBroadcastManager broadcastManager;
    /**
     * True when the arguments say the fragment is hosted inside an activity; initViews then drops
     * the container's top margin.
     */
    boolean isInActivity = false;

    /**
     * The arguments start empty, so isFragmentInActivity reads false unless a caller adds it.
     * initViews calls getArguments(), which is non-null for instances made here.
     */
    public static CommunityFragment newInstance() {
        Bundle bundle = new Bundle();
        CommunityFragment fragment = new CommunityFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_community;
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.debug(logTag, "onDetach");
        // Pairs with the registerReceiver call in initData.
        broadcastManager.unregisterReceiver(cartReceiver);
    }

    /**
     * Keeps one instance of each tab fragment so refreshPages can reach them. getItem creates them
     * lazily, and FragmentPagerAdapter calls it only for a page it has not yet added.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        AllPostFragment allPostFragment;
        MyPostFragment myPostFragment;

        @Override
        public CharSequence getPageTitle(int position) {
            return getTitle(position);
        }

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Pages not yet created are skipped; they load fresh when they are first built.
         */
        public void refreshPages() {
            if (allPostFragment != null) {
                allPostFragment.refresh();
            }
            if (myPostFragment != null) {
                myPostFragment.reload();
            }
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return super.isViewFromObject(view, o);
        }

        @Override
        public Fragment getItem(int position) {
            Logger.debug(logTag, "PagerAdapter:position=>" + position);
            // Position 0 is the all-posts list. Position 1 and any higher position share the
            // single MyPostFragment.
            if (position == 0) {
                if (allPostFragment == null) {
                    allPostFragment = new AllPostFragment();
                }
                return allPostFragment;

            } else if (position == 1) {
                if (myPostFragment == null) {
                    myPostFragment = new MyPostFragment();
                }
                return myPostFragment;
            } else {
                if (myPostFragment == null) {
                    myPostFragment = new MyPostFragment();
                }
                return myPostFragment;
            }

        }

        @Override
        public int getCount() {
            // The tab count equals the length of the title array, so titles must be set before the
            // adapter is attached to the pager.
            return titles.length;
        }


        public String getTitle(int position) {
            return titles[position];
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
        // The cart item gets a custom action view. cartCountView exists only after this runs,
        // which is why updateCartCount checks it for null.
        View view = LayoutInflater.from(context).inflate(R.layout.toolbar_custom_cart, null);
        ImageView cartImageView = (ImageView) view.findViewById(R.id.goods_counts_in_cart_imageview);
        cartImageView.setOnClickListener(this);
        cartCountView = (TextView) view.findViewById(R.id.goods_counts_in_cart_textview);
        MenuItem cart = menu.findItem(R.id.action_cart);
        cart.setActionView(view);
        // The initial badge uses the same application value that the cart receiver reads.
        updateCartCount(((SammydressApplication) getActivity().getApplication()).getNetworkEnvironment());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_search:
                Logger.debug(logTag, "menu item:action_search");
                startActivity(new Intent(context, SearchActivity.class));
                break;
            default:
                Logger.debug(logTag, "menu item:" + id);
        }

        // The search item also falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void updateCartCount(int counts) {
        // A broadcast can arrive before the menu is built; it is then ignored until
        // onCreateOptionsMenu reads the count again.
        if (cartCountView == null) {
            return;
        }
        Logger.debug(logTag, "显示购物车商品数量");
        // Example: 3 shows a visible "3", while 0 or a negative count hides the badge and resets
        // its text to "0".
        if (counts > 0) {
            cartCountView.setVisibility(View.VISIBLE);
            cartCountView.setText(String.valueOf(counts));
        } else {
            cartCountView.setVisibility(View.GONE);
            cartCountView.setText("0");
        }
    }

    BroadcastReceiver cartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug(logTag, "action-->" + action);
            // Other actions are only logged; just the cart-count action updates the badge.
            if ("com.valvato.app.sammydress.action.ACTION_SHOW_CART_COUNTS".equals(action)) {
                int counts = ((SammydressApplication) getActivity().getApplication()).getNetworkEnvironment();
                updateCartCount(counts);
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug(logTag, "onHiddenChanged" + hidden);
        // Only runs when the fragment becomes visible again, not when it is hidden.
        if (!hidden) {
            refreshData();
        }
    }

    @Override
    public void refreshData() {
        if (toolbarListener != null) {
            toolbarListener.showBackButton(false);
            toolbarListener.setTitle(getString(R.string.drawer_menu_community));

        }
        // Reloads both tab pages each time refreshData runs.
        pagerAdapter.refreshPages();
        AnalyticsHelper.getInstance().sendScreenView(context, getResources().getString(R.string.screen_name_community_home), null);
    }

    public void initData() {
        // Without this, onCreateOptionsMenu would not be called for this fragment and the cart
        // badge would never be built.
        setHasOptionsMenu(true);
        // Using the child fragment manager makes the tab fragments children of this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        titles = resources.getStringArray(R.array.viewpager_title_community);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_SHOW_CART_COUNTS");
        broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.registerReceiver(cartReceiver, intentFilter);
    }

    public void initViews(View view) {
        container = (LinearLayout) view.findViewById(R.id.community_main);
        viewPager = (ViewPager) view.findViewById(R.id.community_viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Logger.debug(logTag, "onPageSelected,position-->" + position);
                // Tab 1 needs a logged-in user. Calling startActivityForResult on the fragment
                // routes the result to this fragment's onActivityResult.
                if (position == 1) {
                    if (!(PrefsManager.getInstance().isLoggedIn(context))) {
                        //未登录，跳转至登录页
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, requestCodeLogin);
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout = (TabLayout) view.findViewById(R.id.community_sliding_tabs);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        isInActivity = getArguments().getBoolean("isFragmentInActivity", false);
        Logger.debug(logTag, isInActivity ? "在Activity中嵌套fragment" : "直接打开fragment");
        if (isInActivity) {
            // The margin is changed only when the container's layout params support margins.
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = 0;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.goods_counts_in_cart_imageview) {
            Intent intent = new Intent(context, CartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, including a successful login, returns to the first tab without animation.
        if (requestCode == requestCodeLogin) {
            viewPager.setCurrentItem(0, false);
        }
    }

}
