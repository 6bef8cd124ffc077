/*
 * Shows the shopping bag as a standalone screen. getDefaultFragment logs a cart screen view to
 * analytics and builds a CartFragment whose arguments carry isFragmentInActivity set to true;
 * onResume resets navigate-to-order and retitles the toolbar.
 */
package com.valvato.app.sammydress.view.activity.cart;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.view.activity.base.FragmentActivity;
import com.valvato.app.sammydress.view.fragment.cart.CartFragment;

/**
 * 提供购物车功能
 */
public class CartActivity extends FragmentActivity {

    @Override
    public Fragment getDefaultFragment() {
        AnalyticsHelper.getInstance().sendScreenView(context, getResources().getString(R.string.screen_name_cart), null);

        CartFragment fragment = new CartFragment();
        Bundle args = new Bundle();
        args.putBoolean("isFragmentInActivity", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the flag and the bag title are reapplied after returning from
        // another screen.
        setNavigateToOrder(false);
        String title = getString(R.string.drawer_menu_bag);
        setToolbarTitle(title);
    }
}
