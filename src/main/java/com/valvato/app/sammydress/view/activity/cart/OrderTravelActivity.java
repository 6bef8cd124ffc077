/*
 * Shows shipment tracking for an order from a JSON array of packages in the launching intent's
 * "ship_info" extra, along with the "first_package_info" and "order_sn" extras. One package puts a
 * single OrderTravalFragment into the single-package frame. Several packages hide that frame and
 * show a tab strip whose pager adapter builds one OrderTravalFragment per package. The adapter is
 * an inner class that reads the activity's shipInfo, firstPackageInfo, orderSn and packageTitles,
 * so loadTravelData must fill them before setting it on the pager.
 */
package com.valvato.app.sammydress.view.activity.cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.app.sammydress.view.fragment.cart.OrderTravalFragment;
import com.valvato.library.util.log.Logger;

import org.json.JSONArray;

public class OrderTravelActivity extends BaseActivity
{

	/*
	 * 多个包裹时，tab导航
	 */
	private ViewPager viewPager;
	private TabLayout tabLayout;
	FrameLayout singlePackageLayout; //订单只有一个包裹信息时，只显示单个包裹的物流信息

	LinearLayout multiPackageLayout; //订单有多个分包时，显示多个包裹物流信息

	private TravelPagerAdapter pagerAdapter;

	/**
	 * Tab labels, one per package; the array's length is also the adapter's page count, so it is
	 * filled only in the multi-package branch, before the adapter is created.
	 */
	private String[] packageTitles;

	String shipInfo; //订单每个包裹的物流代码
	String orderSn;
	String firstPackageInfo; //第一个包裹的物流信息
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.debug("OrderTravelActivity","onCreate");
		setContentView(R.layout.activity_order_travel);
		// initViews must run before loadTravelData, which changes the visibility of the layouts
		// that initViews looks up.
		initViews();
		loadTravelData();
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			// Up goes through onBackPressed, and the superclass result is still returned.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	private void initViews()
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		setToolbarTitle(getString(R.string.toolbar_activity_travel_history));
		multiPackageLayout = (LinearLayout) findViewById(R.id.more_packages_layout);
		multiPackageLayout.setVisibility(View.GONE);
		viewPager = (ViewPager) findViewById(R.id.order_travel_viewPager);
		tabLayout = (TabLayout) findViewById(R.id.order_travel_sliding_tabs);
		singlePackageLayout = (FrameLayout) findViewById(R.id.single_package_layout);
		// The single-package layout is the default until the package count is known.
		singlePackageLayout.setVisibility(View.VISIBLE);
	}

	private void loadTravelData()
	{
		// Any exception, such as unparseable ship_info JSON, lands in the catch below, so no
		// screen view is sent and the layouts keep the visibility set up to that point.
		try
		{
			Intent intent = getIntent();
			shipInfo = intent.getStringExtra("ship_info");
			firstPackageInfo = intent.getStringExtra("first_package_info");
			Logger.debug("OrderTravelActivity","oncreate,first_package_info:" + firstPackageInfo);
			orderSn = intent.getStringExtra("order_sn");
			JSONArray shipInfoJsonArray = new JSONArray(shipInfo);

			int numberOfPackages = shipInfoJsonArray.length();

			// In this branch only the first array element's shipping_no is used, and unlike the
			// tab pages, neither position nor order_sn is passed.
			if(numberOfPackages <= 1)
			{
				Logger.debug("OrderTravelActivity","订单只有一个分包,则直接显示");
				multiPackageLayout.setVisibility(View.GONE);
				singlePackageLayout.setVisibility(View.VISIBLE);
				OrderTravalFragment fragment = new OrderTravalFragment();
				Bundle bundle = new Bundle();
				String shippingNo = new JSONArray(shipInfo).optJSONObject(0).optString("shipping_no");
				bundle.putString("shipping_no",shippingNo);
				bundle.putString("first_package_info", firstPackageInfo);
				fragment.setArguments(bundle);
				// replace removes any fragment already in the frame, so the frame holds at most
				// one tracking fragment.
				getSupportFragmentManager().beginTransaction().replace(R.id.single_package_layout,fragment,"order_travel_fragment").commit();
			}

			/** 有包裹信息时，分tab显示 */
			else
			{
				Logger.debug("OrderTravelActivity","订单有多个分包,显示多个分包信息,ship_info:" + shipInfo);
				singlePackageLayout.setVisibility(View.GONE);
				multiPackageLayout.setVisibility(View.VISIBLE);
				packageTitles = new String[numberOfPackages];
				// Titles are 1-based: three packages give "Package 1", "Package 2" and "Package
				// 3".
				for (int i=0;i < packageTitles.length;i++)
				{
					packageTitles[i] = "Package " + (i+1);
				}
				pagerAdapter = new OrderTravelActivity.TravelPagerAdapter(getSupportFragmentManager());
				viewPager.setAdapter(pagerAdapter);
				// setupWithViewPager builds the tabs from the adapter's getCount and getPageTitle.
				tabLayout.setupWithViewPager(viewPager);
			}

			AnalyticsHelper.getInstance().sendScreenView(context,getResources().getString(R.string.screen_name_travel_history), null);

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * A non-static inner class, so it reads the activity's parsed fields and keeps no package data
	 * of its own.
	 */
	class TravelPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The last fragment built by getItem; if building the arguments throws, it is returned
		 * without new arguments.
		 */
		Fragment currentFragment;

		@Override public CharSequence getPageTitle(int position) {
			return getPackageTitle(position);
		}

		public TravelPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override public boolean isViewFromObject(View view, Object object) {
			return super.isViewFromObject(view, object);
		}

		/**
		 * FragmentPagerAdapter calls this only when it has no fragment for a position, so shipInfo
		 * is parsed again once per page. Position i maps to array element i: for example, tab
		 * "Package 2" (position 1) gets the second package's shipping_no.
		 */
		@Override public Fragment getItem(int position) {

			try {
				currentFragment = new OrderTravalFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				bundle.putString("shipping_no", new JSONArray(shipInfo).optJSONObject(position).optString("shipping_no"));
				bundle.putString("first_package_info",firstPackageInfo);
				bundle.putString("order_sn",orderSn);
				currentFragment.setArguments(bundle);
			}catch (Exception e){
				e.printStackTrace();
			}

			return currentFragment;
		}

		public String getPackageTitle(int position) {
			return packageTitles[position];
		}

		@Override public int getCount() {
			return packageTitles.length;
		}
	}
}
