/*
 * Shows the user's coupons in three tabs (valid, used and expired), each page a MyCouponFragment
 * built for its own status number. A FragmentPagerAdapter over the ViewPager supplies both the
 * pages and their titles, and the TabLayout builds its tabs from that adapter once it is set.
 */
package com.valvato.app.sammydress.view.activity.account;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.app.sammydress.view.fragment.account.MyCouponFragment;

/**
 * 我的优惠券: one MyCouponFragment per status, 1 valid, 2 used, 3 expired, in tabs.
 */
public class MyCouponActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setToolbarTitle(getString(R.string.my_coupons_title));
        // The order of this array fixes both the tab order and the status number each page is
        // given, so reordering it changes which coupons each tab lists.
        final int[] titles = {R.string.coupon_tab_valid, R.string.coupon_tab_used, R.string.coupon_tab_expired};
        ViewPager viewPager = (ViewPager) findViewById(R.id.my_coupon_viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions start at 0 while statuses start at 1, so tab 0 (valid) asks for status
                // 1 and tab 2 (expired) asks for status 3.
                return MyCouponFragment.newInstance(position + 1);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.my_coupon_tabs)).setupWithViewPager(viewPager);
    }
}
