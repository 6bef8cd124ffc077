/*
 * Shows the signed-in user's past orders as a paged list with pull-to-refresh and load-more, and
 * opens an order's detail screen when a row is tapped. get_orders posts a JSON page request for 20
 * orders from offset start, parses the JSON array reply into BuyedOrder objects, and either
 * replaces the adapter's list (request code 1) or appends to it (request code 2). The start field
 * and the mHasRequestedMore flag are shared by the refresh, load-more, broadcast and retry paths.
 * start is rolled back when a load-more cannot complete, so the same page is asked for again.
 * Amounts are converted with the rate and currency symbol read from preferences when the views are
 * set up.
 */
package com.valvato.app.sammydress.account;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressRestClient;
import com.valvato.app.sammydress.cart.OrderInformationActivity;
import com.valvato.app.sammydress.home.GoodsDetailFragment;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.TimeUtils;
import com.valvato.app.sammydress.view.CustomToast;
import com.valvato.app.sammydress.view.PLA_AdapterView;
import com.valvato.app.sammydress.view.XListView;
import com.valvato.app.sammydress.view.XListViewFooter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class BuyedOrdersFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener,View.OnTouchListener{

	public static final String TAG = "BuyedOrdersFragment";
	/**
	 * Passed to startActivityForResult on row taps and matched again in onActivityResult.
	 */
	public static final int REQUESTCODE_OLD_ORDER_TO_PAY = 0;
	Context context;

	CustomMyOrdersAdapter myOrdersAdapter;
	/**
	 * Offset of the most recently requested page. It grows by 20 per load-more, is reset to 0 by
	 * refresh or broadcast, and is moved back 20 when a load-more fails or is attempted offline.
	 */
	int start = 0;
	XListView mMyOrdersListView;
	XListViewFooter footerView;

	/**
	 * True while an online request is in flight; onLoadMore checks it so a second page is not
	 * requested before the first returns.
	 */
	private boolean mHasRequestedMore = false;
	CustomToast mToast;

	View click_to_refresh_view;
	View loading_data_view;
	Button click_to_refresh_button;
	String rateName;
	/**
	 * Multiplier applied to every order's total_fee before display, read once in setupControlers.
	 */
	String rateValue;
	/**
	 * Currency symbol; the yen sign switches getView to whole-number formatting with the symbol as
	 * a suffix.
	 */
	String currencyValue;
	public BuyedOrdersFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		LogUtils.d(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.buyedorders_fragment,
				null, false);
		setupControlers(rootView);

		// Any sender of this action makes the fragment reload the first page; the receiver is
		// unregistered in onDetach.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvato.app.sammydress.action.ACTION_REFRESH_MY_ORDERS");
		getActivity().registerReceiver(mReceiver, filter);
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view,Bundle savedInstanceState)
	{
		// The root view consumes touches that reach it (onTouch returns true), so they do not fall
		// through to views behind this fragment.
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		getActivity().unregisterReceiver(mReceiver);
	}

	private void setupControlers(View rootView)
	{
		context = getActivity();
		mToast = new CustomToast(context);
		
		// Defaults apply when no rate has been stored: "USD", rate "1" and "$", which leaves fees
		// unchanged.
		rateName = UserInformation.getInstance().getStringByPrefsKey(
				context, "prefs_ratename",
				"USD");
		rateValue = UserInformation.getInstance().getStringByPrefsKey(
				context,
				"prefs_ratevalue",
				"1");
		currencyValue = UserInformation.getInstance().getStringByPrefsKey(
				context,
				"prefs_currencyvalue",
				"$");
		
		rootView.findViewById(R.id.topbar_left_layout).setOnClickListener(this);
		rootView.findViewById(R.id.topbar_left_imageview).setOnClickListener(this);
		// This field (empty_data_layout) is the "no orders" view toggled in onSuccess. It is a
		// different view from the list's empty view found below.
		emptyView = rootView.findViewById(R.id.empty_data_layout);
		
		TextView topbar_module_name_textview = (TextView) rootView.findViewById(R.id.topbar_module_name_textview);
		topbar_module_name_textview.setText("My Orders");
		LinearLayout topbar_right_layout = (LinearLayout) rootView.findViewById(R.id.topbar_right_layout);
		// INVISIBLE keeps the right slot's space so the title stays in place.
		topbar_right_layout.setVisibility(View.INVISIBLE);
		
		mMyOrdersListView = (XListView) rootView.findViewById(R.id.my_orders_listviedw);
		myOrdersAdapter = new CustomMyOrdersAdapter(context);
		mMyOrdersListView.setAdapter(myOrdersAdapter);
		mMyOrdersListView.setPullLoadEnable(true);
		mMyOrdersListView.setPullRefreshEnable(true);
		footerView = mMyOrdersListView.getmFooterView();
		// The footer is only adjusted when the list supplies one.
		if (footerView != null) {
			footerView.setState(4);
		}
		mMyOrdersListView.setXListViewListener(this);

		// Container for the loading and click-to-refresh layouts. setEmptyViewVisibility reaches
		// it through the list's getEmptyView.
		View emptyView = rootView.findViewById(R.id.empty_view);
		loading_data_view = emptyView.findViewById(R.id.loading_data_layout);
		click_to_refresh_view = emptyView.findViewById(R.id.click_to_refresh_layout);
		click_to_refresh_button = (Button) click_to_refresh_view.findViewById(R.id.click_to_refresh_button);
		click_to_refresh_button.setOnClickListener(new ClickToRefreshOnClickListener());
		mMyOrdersListView.setEmptyView(emptyView);
		// Shows the loading container until the first request settles.
		setEmptyViewVisibility(View.VISIBLE);
		
		mMyOrdersListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
					long id) {
				
				// Taps while offline are ignored without feedback.
				if(HttpUtils.isConnected(context))
				{
					// Each BuyedOrder field is copied into an extra, and old_order marks the
					// target screen as opened for an existing order.
					BuyedOrder order_item = (BuyedOrder) parent.getItemAtPosition(position);
					Intent intent = new Intent(context,OrderInformationActivity.class);
					intent.putExtra("old_order", true);
					intent.putExtra("order_status_str", order_item.getOrder_status_str());
					intent.putExtra("order_time_int", order_item.getOrder_time_int());
					intent.putExtra("order_sn", order_item.getOrder_sn());
					intent.putExtra("order_id", order_item.getOrder_id());
					intent.putExtra("order_time", order_item.getOrder_time());
					intent.putExtra("total_fee", order_item.getTotal_fee());
					intent.putExtra("order_status", order_item.getOrder_status());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, REQUESTCODE_OLD_ORDER_TO_PAY);
				}
			}
		});
		try {
			// Runs last because get_orders and its callbacks use the list, adapter and empty-view
			// layouts assigned above.
			get_orders(start,1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick( View view)
	{

		int id = view.getId();
		switch(id)
		{
			case R.id.topbar_left_layout:
			case R.id.topbar_left_imageview:
				// Returns to whatever was below this fragment on the back stack.
				getFragmentManager().popBackStack();
				break;
		}
	}
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valvato.app.sammydress.action.ACTION_REFRESH_MY_ORDERS")) {
            	// A broadcast always restarts paging from the first page and replaces the list.
            	start = 0;
                try {
					get_orders(start,1);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        }
    };
	// request_code: 1 = initial request / refresh, 2 = load more
	private void get_orders(final int start,final int request_code) throws Exception{

		// Offline: shows the retry layout and ends any pull animation without sending a request.
		// The flag is left unchanged.
		if (!HttpUtils.isConnected(context)) {
			click_to_refresh_view.setVisibility(View.VISIBLE);
			loading_data_view.setVisibility(View.GONE);
			mMyOrdersListView.stopRefresh();
			mMyOrdersListView.stopLoadMore();
			// Undoes onLoadMore's advance; for example, start 40 becomes 20, so the next load-more
			// asks for 40 again.
			if (request_code == 2) this.start = start - 20;
		} else {
			mHasRequestedMore = true;
			final LinkedList<BuyedOrder> buyedOrderList = new LinkedList<BuyedOrder>();

			String url = "user.php";
			String app = "1";
			String m_action = "get_orders";
			String user_id = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", "");
			
			RequestParams params = new RequestParams();
			params.put("app", app);
			params.put("m_action", m_action);
	
			// accumulate can throw JSONException, which is why the method declares throws
			// Exception and every caller wraps it in try/catch.
			JSONObject paramJsonObject = new JSONObject();
			paramJsonObject.accumulate("user_id", user_id);
			// Page size 20 must match the step used in onLoadMore and in the rollbacks.
			paramJsonObject.accumulate("size", "20");
			paramJsonObject.accumulate("start", String.valueOf(start));
	         	
			params.put("m_param", paramJsonObject.toString());
			// Shows the time of the last non-empty first-page load, which is saved further down.
			mMyOrdersListView.setRefreshTime(UserInformation.getInstance().getStringByPrefsKey(context, "prefs_prefs_refresh_my_orders_time", ""));
	
			SammydressRestClient.post(context,url,params,new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					LogUtils.d(TAG, "succeed,statusCode:" + statusCode);
	
					if (responseString != null) {
						try {
							// The reply must be a top-level JSON array. If parsing stops on a bad
							// element, the orders already added are still shown.
							JSONArray result = new JSONArray(responseString);
	
							for (int i = 0; i < result.length(); i++) {
								
								JSONObject detail_order_jsonobject = result.optJSONObject(i);
								
								// getString throws when a key is missing, so one incomplete order
								// ends the loop at that point.
								String order_status_str = detail_order_jsonobject.getString("order_status_str");
								String order_time_int = detail_order_jsonobject.getString("order_time_int");
								String order_sn = detail_order_jsonobject.getString("order_sn");
								String order_id = detail_order_jsonobject.getString("order_id");
								String order_time = detail_order_jsonobject.getString("order_time");
								String total_fee = detail_order_jsonobject.getString("total_fee");
								String order_status = detail_order_jsonobject.getString("order_status");
		

								BuyedOrder buyedOrder = new BuyedOrder(order_status_str, order_time_int, order_sn, order_id,
										order_time, total_fee, order_status);

								buyedOrderList.add(buyedOrder);
							}
	
						} catch (Exception e) {
							e.printStackTrace();
						}
						finally
						{
							// Cleared whether or not parsing succeeded, so load-more is
							// re-enabled.
							mHasRequestedMore = false;
						}
						mMyOrdersListView.stopLoadMore();
						mMyOrdersListView.stopRefresh();
						// Request code 1 (initial load, refresh, retry, broadcast) replaces the
						// whole list.
						if (request_code == 1) {
							if (buyedOrderList != null && buyedOrderList.size() > 0) {
								// The refresh time is only recorded when at least one order
								// arrived.
								UserInformation.getInstance().saveSpecialStringPrefsByKey(context, "prefs_prefs_refresh_my_orders_time",
										TimeUtils.getCurrentTimeInString(new SimpleDateFormat("MM/dd/yy,HH:mm")));
								// The adapter keeps this list object itself, and later load-more
								// pages are appended into it.
								myOrdersAdapter.setMyOrderLinkedList(buyedOrderList);
								myOrdersAdapter.notifyDataSetChanged();
								emptyView.setVisibility(View.GONE);
								mMyOrdersListView.setVisibility(View.VISIBLE);
							}
							// An empty first page hides the list and shows the "no orders" layout.
							if (buyedOrderList == null || buyedOrderList.size() == 0) {
								emptyView.setVisibility(View.VISIBLE);
								mMyOrdersListView.setVisibility(View.GONE);
							}
						} else 	if (request_code == 2){
							// An empty load-more page adds nothing and leaves start advanced, so
							// the next load-more asks for the following offset.
							if (buyedOrderList != null && buyedOrderList.size() > 0) {
								myOrdersAdapter.addItemLast(buyedOrderList);
								myOrdersAdapter.notifyDataSetChanged();
							}
						}
						// Hides the loading/retry container once any reply with a body has been
						// handled.
						setEmptyViewVisibility(View.GONE);
					} else {
						// A null body ends the pull animations without touching the list or start.
						mHasRequestedMore = false;
						mMyOrdersListView.stopLoadMore();
						mMyOrdersListView.stopRefresh();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					LogUtils.d(TAG, "failed,statusCode:" + statusCode + ",error:" + responseString);
					
					// A null body on failure is treated as a timeout and toasted; other failures
					// only show the retry layout.
					if (responseString == null)//timeout
					mToast.show(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
					
	 				mMyOrdersListView.stopRefresh();
					mMyOrdersListView.stopLoadMore();
					loading_data_view.setVisibility(View.GONE);
					click_to_refresh_view.setVisibility(View.VISIBLE);
					// Rolls back only if start still equals this request's offset, so a refresh
					// that reset start to 0 meanwhile is not undone.
					if (request_code == 2 && BuyedOrdersFragment.this.start == start) BuyedOrdersFragment.this.start = start - 20;
					mHasRequestedMore = false;
				}
	
			});
		}
	}

	/**
	 * Backs the orders list. Its data is either a new list handed over by setMyOrderLinkedList or
	 * pages appended by addItemLast.
	 */
	public class CustomMyOrdersAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater layoutInflater;
		private LinkedList<BuyedOrder> buyedOrderLinkedList;
		Resources resources;

		public CustomMyOrdersAdapter(Context context) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
			buyedOrderLinkedList = new LinkedList<BuyedOrder>();
			resources = context.getResources();
		}

		@Override
		public int getCount() {

			return buyedOrderLinkedList.size();
		}

		@Override
		public Object getItem(int position) {
			return buyedOrderLinkedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row id is the position, not the order id.
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			final ViewHolder viewHolder;
			// Each row layout is inflated once and its child views cached in the tag; recycled
			// rows reuse them.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.my_orders_fragment_item,
						null);
				
				viewHolder = new ViewHolder();
				viewHolder.payment_statu_textview = (TextView) convertView.findViewById(R.id.payment_statu_textview);
				viewHolder.payment_statu_imageview1 = (ImageView) convertView.findViewById(R.id.payment_statu_imageview1);
				viewHolder.payment_statu_imageview2 = (ImageView) convertView.findViewById(R.id.payment_statu_imageview2);
				viewHolder.order_sn_textview = (TextView) convertView.findViewById(R.id.order_sn_textview);
				viewHolder.order_amount_textview = (TextView) convertView.findViewById(R.id.order_amount_textview);
				viewHolder.order_date_textview = (TextView) convertView.findViewById(R.id.order_date_textview);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {

				BuyedOrder buyedOrder = (BuyedOrder) getItem(position);
				LogUtils.d(TAG, "buyedOrder-->" + buyedOrder);
				String order_status_str = buyedOrder.getOrder_status_str();
				String order_time_int = buyedOrder.getOrder_time_int();
				String order_sn = buyedOrder.getOrder_sn();
				String order_id = buyedOrder.getOrder_id();
				String order_time = buyedOrder.getOrder_time();
				String  total_fee = buyedOrder.getTotal_fee();
				String order_status = buyedOrder.getOrder_status();
				
				// Maps the server's status code to a label and icons. A code not listed here sets
				// nothing, so a recycled row keeps its earlier status.
				if (order_status.equals("0")) {
					viewHolder.payment_statu_textview.setText("Payment Due");
					viewHolder.payment_statu_textview
							.setTextColor(resources
									.getColor(R.color.my_orders_payment_status_textview));
					viewHolder.payment_statu_imageview1.setVisibility(View.VISIBLE);
					viewHolder.payment_statu_imageview1.setImageDrawable(resources
							.getDrawable(R.drawable.red_icon));
					viewHolder.payment_statu_imageview2.setVisibility(View.GONE);
					
				} else if (order_status.equals("6")) {
					viewHolder.payment_statu_textview.setText("Payment Processing");
					viewHolder.payment_statu_textview
							.setTextColor(resources
									.getColor(R.color.my_orders_payment_status_textview));
					viewHolder.payment_statu_imageview1.setVisibility(View.GONE);
					viewHolder.payment_statu_imageview2.setVisibility(View.VISIBLE);
					viewHolder.payment_statu_imageview2.setImageDrawable(resources
							.getDrawable(R.drawable.payment_procesing));
				} else if (order_status.equals("1")) {
					viewHolder.payment_statu_textview.setText("Paid");
					viewHolder.payment_statu_textview
							.setTextColor(resources
									.getColor(R.color.my_orders_payment_status_textview));
					viewHolder.payment_statu_imageview1.setVisibility(View.VISIBLE);
					viewHolder.payment_statu_imageview1.setImageDrawable(resources
							.getDrawable(R.drawable.green_icon));
					viewHolder.payment_statu_imageview2.setVisibility(View.GONE);
				} else if (order_status.equals("2")) {
					viewHolder.payment_statu_textview.setText("Dispatch Pending");
					viewHolder.payment_statu_textview
							.setTextColor(resources
									.getColor(R.color.my_orders_payment_status_textview));
					viewHolder.payment_statu_imageview1.setVisibility(View.GONE);
					viewHolder.payment_statu_imageview2.setVisibility(View.GONE);
				} else if (order_status.equals("3")) {
					viewHolder.payment_statu_textview.setText("Shipped out");
					viewHolder.payment_statu_textview
							.setTextColor(resources
									.getColor(R.color.my_orders_payment_status_textview));
					viewHolder.payment_statu_imageview1.setVisibility(View.GONE);
					viewHolder.payment_statu_imageview2.setVisibility(View.VISIBLE);
					viewHolder.payment_statu_imageview2.setImageDrawable(resources
							.getDrawable(R.drawable.shiped_out));
				} else if (order_status.equals("4")) {
					viewHolder.payment_statu_textview.setText("Received Order");
					viewHolder.payment_statu_textview
							.setTextColor(resources
									.getColor(R.color.my_orders_payment_status_textview));
					viewHolder.payment_statu_imageview1.setVisibility(View.GONE);
					viewHolder.payment_statu_imageview2.setVisibility(View.GONE);
				} else if (order_status.equals("10")) {
					// Refunded is the only status drawn in the red color.
					viewHolder.payment_statu_textview.setText("Refunded");
					viewHolder.payment_statu_textview
							.setTextColor(resources
									.getColor(R.color.red));
					viewHolder.payment_statu_imageview1.setVisibility(View.GONE);
					viewHolder.payment_statu_imageview2.setVisibility(View.GONE);
				} else if (order_status.equals("11")) {
					viewHolder.payment_statu_textview.setText("Canceled");
					viewHolder.payment_statu_textview
							.setTextColor(resources
									.getColor(R.color.my_orders_payment_status_textview));
					viewHolder.payment_statu_imageview1.setVisibility(View.GONE);
					viewHolder.payment_statu_imageview2.setVisibility(View.GONE);
				}
				
				viewHolder.order_sn_textview.setText(order_sn);
				
				// Yen branch: the converted fee is rounded to a whole number with
				// DecimalFormat("0"); for example, fee "10" at rate "110.5" gives 1105 and shows
				// "1105円".
				if("円".equals(currencyValue))
				{
					int new_price = 0;
				
					Double temp_total_fee = Double.valueOf(total_fee)* Double.valueOf(rateValue);
					String str_total_fee = new DecimalFormat("0").format(temp_total_fee);
					new_price = Integer.parseInt(str_total_fee);
					viewHolder.order_amount_textview.setText(new_price+"円");
					
				}else
				{
					// Other currencies get the symbol first and two decimals; for example, fee
					// "12.5" at rate "1" with "$" shows "$12.50".
					viewHolder.order_amount_textview.setText(currencyValue + String.format("%.2f", Double.valueOf(total_fee).doubleValue()* Double.valueOf(rateValue).doubleValue()));
					
				}
				
				// order_time_int is formatted with TimeUtils as a Unix timestamp; if that throws,
				// the date is blanked instead of keeping a recycled value.
				try {
					viewHolder.order_date_textview
							.setText(TimeUtils.getTimeFromUnixTimeStamp(
									order_time_int, "yyyy-MM-dd HH:mm:ss"));

				} catch (Exception e) {
					e.printStackTrace();
					viewHolder.order_date_textview.setText("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public void setMyOrderLinkedList(LinkedList<BuyedOrder> buyedOrderLinkedList) {
			// Takes the caller's list by reference; callers follow with notifyDataSetChanged.
			this.buyedOrderLinkedList = buyedOrderLinkedList;
		}

		public void addItemLast(LinkedList<BuyedOrder> result) {
			// Appends in server order after the existing rows.
			buyedOrderLinkedList.addAll(result);
		}

		class ViewHolder {
			TextView payment_statu_textview;
			ImageView payment_statu_imageview1;
			ImageView payment_statu_imageview2;
			TextView order_sn_textview;
			TextView order_amount_textview;
			TextView order_date_textview;
		}
	}

	/**
	 * Retry button: swaps the retry layout for the loading layout and requests again.
	 */
	class ClickToRefreshOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view)
		{
			click_to_refresh_view.setVisibility(View.GONE);
			loading_data_view.setVisibility(View.VISIBLE);
			try {
				// Uses the current start rather than 0, and request code 1, so the reply replaces
				// the list.
				get_orders(start,1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	public void setEmptyViewVisibility(int visibility) {
        // This is the container registered with setEmptyView, not the emptyView field.
        View emptyView = mMyOrdersListView.getEmptyView();
        if (emptyView != null) {
            emptyView.setVisibility(visibility);
        }
    }
	private View emptyView;
	@Override
	public void onRefresh() {
		// Pull-to-refresh always restarts from offset 0 and does not check mHasRequestedMore.
		start = 0;
		try {
			get_orders(start,1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadMore() {
		// Ignored while a request is in flight, so start only advances once per outstanding page.
		if (!mHasRequestedMore) {
			// For example, start 0 becomes 20 and asks for orders 20 to 39; it is rolled back if
			// the request cannot complete.
			start = start + 20;

			try {
				get_orders(start,2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE_OLD_ORDER_TO_PAY:
			
			// Result code 102 from the order screen carries a goods_id in its data.
			if(resultCode == 102)
			{
				
				GoodsDetailFragment goodsDetailFragment = new GoodsDetailFragment();
				Bundle arguments = new Bundle();
				String goods_id = data.getStringExtra("goods_id");
				arguments.putString("goods_id", goods_id);
				// The detail fragment gets the goods_id and need_get_multiple_goods_info set to
				// true.
				arguments.putBoolean("need_get_multiple_goods_info", true);
				goodsDetailFragment.setArguments(arguments);
				// Replaces the content of buyed_order_framelayout and is added to the back stack,
				// so Back returns to this order list.
				getFragmentManager().beginTransaction()
				.replace(R.id.buyed_order_framelayout, goodsDetailFragment, "goods_detail_fragment")
				.addToBackStack("entrance_buyed_order_fragment")
				.commit();
				
			}
			break;
		default:
			break;
		}
	}
}
