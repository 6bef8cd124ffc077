/*
 * Shows a paged, sortable list of clearance goods that it loads from the server through
 * SammydressRestClient, posting to "common.php" with m_action "clearance". setupControlers runs
 * when the view is created: it reads the currency preferences, wires the top bar and list, and
 * requests page 1. onLoadMore appends later pages, and a sort choice clears the list and reloads
 * page 1 in replace mode. The requests share currentPage, mHasRequestedMore, requestGeneration and
 * orderbyString to keep paging consistent. A receiver registered in onAttach updates the currency
 * used by DetailGoodsAdapter, which draws each item's image and converted price and opens
 * GoodsDetailFragment on a tap.
 */
package com.valvato.app.sammydress.categories;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.facebook.AppEventsLogger;
import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressRestClient;
import com.valvato.app.sammydress.account.UserInformation;
import com.valvato.app.sammydress.home.Goods;
import com.valvato.app.sammydress.home.GoodsDetailFragment;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.SammydressUtil;
import com.valvato.app.sammydress.view.CustomToast;
import com.valvato.app.sammydress.view.ScaleImageView;
import com.valvato.app.sammydress.view.XListView;
import com.valvato.app.sammydress.view.XListViewFooter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClearanceFragment extends Fragment implements XListView.IXListViewListener,
		View.OnClickListener, View.OnTouchListener,IGoodsByCatIdSortByDialogListener {

	/**
	 * Codes handled by mHandler: MSG_LOADING shows the progress dialog, and the other two both
	 * dismiss it.
	 */
	public static final int MSG_LOADING = 0;
	public static final int MSG_LOADING_FAILED = 2;
	public static final int MSG_LOADING_SUCCEED = 1;
	/**
	 * Set to the host activity in setupControlers and null before that. It is used for
	 * preferences, toasts, network checks and requests.
	 */
	Context context = null;
	public static final String TAG = "FreeshippingFragment";
	TextView mTitleNameTextView;
	private String defaultCategoryName;
	XListView mAdapterView = null;
	DetailGoodsAdapter detailGoodsAdapter = null;
	private String orderbyString;
	private String selectedAttrList;
	private String selectedPriceNum;
	private String aditionalString;
	CustomToast mToast;
	/**
	 * One-based number of the page last requested. onLoadMore advances it before sending, and a
	 * failed request moves it back by one, so the next scroll asks for the same page again.
	 */
	int currentPage = 1;
	

	/**
	 * Currency state read from preferences: each shown price is shop_price times rateValue, marked
	 * with currencyValue.
	 */
	private String rateName;
	private String currencyValue;
	private String rateValue;
	/**
	 * True from setupControlers until onDetach. Item taps open the detail screen only while it is
	 * true.
	 */
	boolean fragmentRunning = false;
	
	/**
	 * Two children of the list's empty view. A failed load hides the loading layout and shows the
	 * retry layout, and the retry button does the reverse.
	 */
	View loading_data_view ;
	View click_to_refresh_view;
	Button click_to_refresh_button;
	/**
	 * Passed into every request. When true, an empty result for a non-append request shows a "no
	 * item found" toast and leaves the list unchanged.
	 */
	private boolean ifFilter = false;
	/**
	 * Set when a request is sent, and cleared in onFailure and in the finally block of onSuccess.
	 * onLoadMore sends nothing while it is true, so only one load-more runs at a time.
	 */
	private boolean mHasRequestedMore = false;
	/**
	 * Incremented by every type 1 (sort) request, and each request keeps the value it saw when
	 * sent. Example: a load-more is sent at generation 0, then a sort raises it to 1. When the
	 * load-more reply arrives, 0 != 1, so it is dropped and not appended to the re-sorted list.
	 */
	private int requestGeneration = 0;
	
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the two actions added to the filter in onAttach reach this receiver.
			if (action.equals("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY")) {
				// Re-reads the three currency preferences with the same defaults as
				// setupControlers. notifyDataSetChanged then re-runs getView, so the visible
				// prices are recomputed with the new rate.
				rateName = UserInformation.getInstance().getStringByPrefsKey(
						context, "prefs_ratename", "USD");
				rateValue = UserInformation.getInstance().getStringByPrefsKey(
						context, "prefs_ratevalue", "1");
				currencyValue = UserInformation.getInstance()
						.getStringByPrefsKey(context,
								"prefs_currencyvalue", "$");
				if (detailGoodsAdapter != null) {
					detailGoodsAdapter.notifyDataSetChanged();
				}
			} else if (action.equals("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR")) {
				// Closes the progress dialog if it is showing. The -1 argument is ignored by
				// dismissProgressDialog.
				dismissProgressDialog(-1);
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registration is paired with the unregisterReceiver call in onDetach on the same
		// activity, so both must change together.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY");
		filter.addAction("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR");
		activity.registerReceiver(mReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreateView");
		// The layout is inflated without attaching it to a parent. setupControlers also sends the
		// first request, so each new view triggers a page-1 load.
		View view = inflater.inflate(R.layout.goods_by_cat_id_fragment,
				null, false);
		setupControlers(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Consuming touches on the root view (see onTouch) stops taps from reaching whatever lies
		// beneath this fragment's view.
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the flag makes item taps that arrive late do nothing once the fragment has left
		// its activity.
		fragmentRunning = false;
		getActivity().unregisterReceiver(mReceiver);
	}

	/**
	 * Must run before any request or handler code, because it sets context, mToast, mAdapterView
	 * and the empty-view children that those paths use.
	 */
	private void setupControlers(View view) {
		fragmentRunning = true;
		context = getActivity();
		mToast=new CustomToast(context);
		rateName = UserInformation.getInstance().getStringByPrefsKey(context,
				"prefs_ratename", "USD");
		rateValue = UserInformation.getInstance().getStringByPrefsKey(context,
				"prefs_ratevalue", "1");
		currencyValue = UserInformation.getInstance().getStringByPrefsKey(
				context, "prefs_currencyvalue", "$");

		// The clearance title is shown in the top bar and is also the category reported to the
		// analytics calls below.
		defaultCategoryName = this.getResources().getString(R.string.clearance_sale);
		LinearLayout top_bar_left_layout = (LinearLayout) view
				.findViewById(R.id.top_bar_left_layout);
		top_bar_left_layout.setOnClickListener(this);

		ImageView mBackwardImageView = (ImageView) view
				.findViewById(R.id.top_bar_left_imageview);
		mBackwardImageView.setOnClickListener(this);

		mTitleNameTextView = (TextView) view.findViewById(R.id.title_name);
		mTitleNameTextView.setText(defaultCategoryName);

		LinearLayout mRightLinearLayout = (LinearLayout) view
				.findViewById(R.id.top_bar_right_layout);
		// The right bar area gets 10dp of right padding, converted to pixels. A tap on it opens
		// the sort dialog in onClick.
		mRightLinearLayout.setPadding(0, 0, SammydressUtil.dip2px(context, 10), 0);
		mRightLinearLayout.setOnClickListener(this);

		LinearLayout mRightFilterLinearLayout = (LinearLayout) view
				.findViewById(R.id.top_bar_right_layout_filter);
		mRightFilterLinearLayout.setVisibility(View.GONE);

		mAdapterView = (XListView) view.findViewById(R.id.list);
		// Scrolling to the bottom calls onLoadMore. Pull-to-refresh is off, which is why onRefresh
		// is empty.
		mAdapterView.setPullLoadEnable(true);
		XListViewFooter footerView = mAdapterView.getmFooterView();
		if(footerView!=null){
			footerView.setState(4);
		}
		mAdapterView.setPullRefreshEnable(false);
		mAdapterView.setXListViewListener(this);

		detailGoodsAdapter = new DetailGoodsAdapter(context);

		mAdapterView.setAdapter(detailGoodsAdapter);

		View emptyView = view.findViewById(R.id.empty_view);
		loading_data_view = emptyView.findViewById(R.id.loading_data_layout);
		click_to_refresh_view = emptyView
				.findViewById(R.id.click_to_refresh_layout);
		click_to_refresh_button = (Button) click_to_refresh_view
				.findViewById(R.id.click_to_refresh_button);
		click_to_refresh_button
				.setOnClickListener(new ClickToRefreshOnClickListener());
		// The list shows the empty view whenever the adapter has no items. Making it visible here
		// shows the loading layout during the first request.
		mAdapterView.setEmptyView(emptyView);
		setEmptyViewVisibility(View.VISIBLE);

		try {
			String url = "common.php";
			String app = "1";
			String m_action = "clearance";
			currentPage = 1;
			int page = currentPage;
			String user_id = UserInformation.getInstance().getStringByPrefsKey(
					context, "prefs_user_id", "");
			// The first entry of search_orderby_value is the default sort, which matches
			// sort_by_condition starting at 0.
			orderbyString = getActivity().getResources().getStringArray(
					R.array.search_orderby_value)[0].toString();

			int limit = 20;
			int type = 2;
			// Type 2 appends, which for this first call fills the still-empty adapter with up to
			// 20 items.
			getFreeshippingGoods(url, app, m_action, page, user_id,
					orderbyString, limit, type, aditionalString,
					selectedAttrList, selectedPriceNum, ifFilter);
		} catch (Exception e) {
			e.printStackTrace();
			// If building the request fails, the empty view is hidden instead of spinning forever.
			setEmptyViewVisibility(View.INVISIBLE);
		}
		
		LogUtils.d(TAG, ">>>>>>>>>>add category<<<<<<<<<<<<");
		String action_name = "category";
		String item_category = defaultCategoryName;
		String value = "";
		String[] extraValue = null;
		String item_id = "";
		// Reports a category view to remarketing and, in the block below, as a Facebook app event
		// with fb_content_type set to the title. Exceptions from the event logger are caught so
		// they cannot break view setup.
		SammydressUtil.getInstance().app_remarketing(context, action_name, item_category, value, extraValue, item_id);
		try {
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
		    Bundle parameters = new Bundle();
		    parameters.putString("fb_content_type",item_category);
		    LogUtils.d("FB-Event", "parameters-->"+parameters.toString());
		    logger.logEvent(action_name, parameters);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one page request and applies the reply to the adapter. type 1 replaces the list and
	 * type 2 appends to it. Only page, user_id, orderby and limit go into the m_param JSON,
	 * alongside app and m_action.
	 */
	private void getFreeshippingGoods(String url, String app, String m_action,
			final int page, String user_id, String orderby, int limit,
			final int type, final String aditional,
			final String selectedAttrList, final String price_num,
			final boolean ifFilter) throws Exception {
			// Offline path: posts MSG_LOADING_FAILED, stops the footer and shows the retry layout
			// without sending anything.
			if (!HttpUtils.isConnected(context)) {
				sendMessage(MSG_LOADING_FAILED);
				// Rolls back only if currentPage still equals this page. Example: onLoadMore sets
				// it to 3 and asks for page 3; a failure sets it to 2, so the next scroll asks for
				// 3 again.
				if (currentPage == page) {
					currentPage = page - 1;
				}
				mAdapterView.stopLoadMore();
				loading_data_view.setVisibility(View.GONE);
				click_to_refresh_view.setVisibility(View.VISIBLE);
				return;
			}
		// Set before sending so that a second onLoadMore cannot start a parallel request.
		mHasRequestedMore = true;
		if (type == 1) {
			requestGeneration++;
		}
		final int generation = requestGeneration;
		RequestParams params = new RequestParams();
		params.put("app", app);
		params.put("m_action", m_action);
		// On a fresh JSONObject, accumulate acts like put. Example for a second page:
		// {"cur_page":2,"user_id":...,"orderby":...,"page_size":20}.
		JSONObject paramJsonObject = new JSONObject();
		paramJsonObject.accumulate("cur_page", page);
		paramJsonObject.accumulate("user_id", user_id);
		paramJsonObject.accumulate("orderby", orderby);
		paramJsonObject.accumulate("page_size", limit);
		params.put("m_param", paramJsonObject.toString());
		SammydressRestClient.post(context, url, params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A null body is taken as a timeout and shown as a toast. Other failures
						// skip the toast and only go through the rollback and retry steps below.
						if(responseString==null){
							mToast.show(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
						}
						if (currentPage == page) {
							currentPage = page - 1;
						}
						mAdapterView.stopLoadMore();
						loading_data_view.setVisibility(View.GONE);
						click_to_refresh_view.setVisibility(View.VISIBLE);
						mHasRequestedMore = false;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						LogUtils.d(TAG,
								"succeed,statusCode:" + statusCode);
						// Only append replies are checked against the generation. Replace replies
						// are always applied.
						if (type == 2 && generation != requestGeneration) {
							return;
						}
						try {
							JSONObject jsonObj = new JSONObject(responseString);

							// result_num, cur_page and total_page are required: getString throws
							// if one is missing, which lands in the catch. Their values are copied
							// into every Goods item built from this page.
							String jsonObj_result_num = jsonObj
									.getString("result_num");
							String jsonObj_cur_page = jsonObj
									.getString("cur_page");
							String jsonObj_total_page = jsonObj
									.getString("total_page");

							// A reply without goods_list leaves the list and footer untouched, and
							// only hides the empty view.
							if (jsonObj.has("goods_list")) {
								JSONArray jsonArray = jsonObj
										.getJSONArray("goods_list");
								LogUtils.d(
										TAG,
										"jsonObj_result_num:"
												+ jsonObj_result_num
												+ ",jsonObj_cur_page:"
												+ jsonObj_cur_page
												+ ",jsonObj_total_page:"
												+ jsonObj_total_page
												+ ",jsonArray:"
												+ jsonArray.length());
								// The return happens inside the try, so the finally still clears
								// mHasRequestedMore.
								if (jsonArray.length() == 0 && ifFilter
										&& type != 2) {
									mToast.show(context
											.getResources()
											.getString(
													R.string.no_item_found), Toast.LENGTH_SHORT);
									mAdapterView.stopRefresh();
									mAdapterView.stopLoadMore();
									return;
								}
								LinkedList<Goods> goodsItems = new LinkedList<Goods>();
								// An entry missing goods_sn, goods_number, goods_name or cat_id is
								// skipped. The other fields read with getString are required, and
								// a missing one throws, dropping the whole page into the catch.
								// image_size and goods_id are optional and default to "".
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.optJSONObject(i);
									if (!jsonObject.has("goods_sn"))
										continue;
									String goods_sn = jsonObject
											.getString("goods_sn");

									if (!jsonObject.has("goods_number"))
										continue;
									String goods_number = jsonObject
											.getString("goods_number");

									if (!jsonObject.has("goods_name"))
										continue;
									String goods_name = jsonObject
											.getString("goods_name");

									if (!jsonObject.has("cat_id"))
										continue;
									String cat_id = jsonObject
											.getString("cat_id");

									String original_img = jsonObject
											.getString("original_img");
									String goods_img = jsonObject
											.getString("goods_img");
									String cat_name = jsonObject
											.getString("cat_name");
									String saveperce = jsonObject
											.getString("saveperce");
									String shop_price = jsonObject
											.getString("shop_price");
									String market_price = jsonObject
											.getString("market_price");
									String image_size_jsonobject_str = "";
									// Kept as JSON text. getView parses it to size the image.
									if (jsonObject.has("image_size")) {
										image_size_jsonobject_str = jsonObject
												.getJSONObject("image_size")
												.toString();
									}
									String goods_grid = jsonObject
											.getString("goods_grid");
									String goods_id = "";
									if (jsonObject.has("goods_id")) {
										goods_id = jsonObject
												.getString("goods_id");
									}
									String saveprice = jsonObject.getString("saveprice");
									// A random placeholder is stored with each item and shown
									// while its image is first loading.
									Drawable drawable = SammydressUtil.getInstance()
											.getRandomDrawable(context);
									Goods goods = new Goods(jsonObj_result_num,
											jsonObj_cur_page,
											jsonObj_total_page, goods_sn,
											goods_number, goods_name,
											original_img, goods_img, cat_name,
											cat_id, saveperce, shop_price,
											market_price,
											image_size_jsonobject_str,
											goods_grid, goods_id, saveprice,
											drawable);
									goodsItems.add(goods);
								}
								// Type 1 makes this new list the adapter's backing list. Type 2
								// appends, and an empty appended page hides the footer hint,
								// marking the end of the results.
								if (type == 1) {
									detailGoodsAdapter
											.setGoodsLinkedList(goodsItems);
									detailGoodsAdapter.notifyDataSetChanged();
								} else if (type == 2) {
									detailGoodsAdapter.addItemLast(goodsItems);
									detailGoodsAdapter.notifyDataSetChanged();
									if(goodsItems.size()<=0){
										XListViewFooter footerView = mAdapterView.getmFooterView();
										if(footerView!=null){
											footerView.setHintViewVisibility(View.GONE);
										}
									}
								}
								
								mAdapterView.stopRefresh();
								mAdapterView.stopLoadMore();
							}
							// Reached after any parse that does not return early, so the empty
							// view is hidden even when no items came back.
							setEmptyViewVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
							// Any parse or field error shows the get_data_fail toast and hides the
							// empty view, leaving the items already shown in place.
							mToast.show(R.string.get_data_fail, Toast.LENGTH_SHORT);
							setEmptyViewVisibility(View.GONE);
						} finally {
							mHasRequestedMore = false;
						}
					}
				});
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Ignored while a request is in flight.
		if(!mHasRequestedMore){
			try {
				String url = "common.php";
				String app = "1";
				String m_action = "clearance";
				// Example: with currentPage 1, this requests page 2 and stores 2 before the reply
				// arrives.
				int page = currentPage + 1;
				currentPage = page;
				String user_id = UserInformation.getInstance()
						.getStringByPrefsKey(context, "prefs_user_id", "");
				int limit = 20;
				int type = 2;
				// Uses the stored orderbyString so that later pages follow the current sort.
				getFreeshippingGoods(url, app, m_action, page, user_id,
						orderbyString, limit, type, aditionalString,
						selectedAttrList, selectedPriceNum, ifFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.top_bar_left_layout:
		case R.id.top_bar_left_imageview:
			// Both the back arrow and its container pop this fragment off the back stack.
			getFragmentManager().popBackStack();
			break;
		case R.id.top_bar_right_layout:
			// Opens the sort dialog with the current choice marked. The selection comes back
			// through onSortByListItemSelected.
			GoodsByCatIdSortByDialogFragment.show(
					getActivity(), (IGoodsByCatIdSortByDialogListener) this,
					sort_by_condition);
			break;

		default:
			break;
		}
	}

	// Consume all touches so they do not reach views underneath this fragment
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	/**
	 * Retry after a failed load: restarts from page 1 in append mode, which fills the list when
	 * the empty view is showing.
	 */
	class ClickToRefreshOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Swaps the retry layout for the loading layout before the request, so a failure can
			// swap them back.
			click_to_refresh_view.setVisibility(View.GONE);
			loading_data_view.setVisibility(View.VISIBLE);
			try {
				String url = "common.php";
				String app = "1";
				String m_action = "clearance";
				currentPage = 1;
				int page = currentPage;
				String user_id = UserInformation.getInstance()
						.getStringByPrefsKey(context, "prefs_user_id", "");
				int limit = 20;
				int type = 2;
				getFreeshippingGoods(url, app, m_action, page, user_id,
						orderbyString, limit, type, aditionalString,
						selectedAttrList, selectedPriceNum, ifFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Depends on mAdapterView having been set in setupControlers.
	 */
	public void setEmptyViewVisibility(int visibility) {
		View emptyView = this.mAdapterView.getEmptyView();
		if (emptyView != null) {
			emptyView.setVisibility(visibility);
		}
	}

	/**
	 * Turns the message codes into progress-dialog calls on the handler's thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOADING:
				showProgressDialog(msg.what);
				break;
			case MSG_LOADING_SUCCEED:
			case MSG_LOADING_FAILED:
				dismissProgressDialog(msg.what);
				break;
			}
		}
	};

	private void sendMessage(int what) {
		// The message is obtained first and any queued message with the same code is removed, so
		// repeated calls leave only one pending.
		Message msg = this.mHandler.obtainMessage(what);
		this.mHandler.removeMessages(what);
		this.mHandler.sendMessage(msg);
	}

	ProgressDialogFragment mProgressDialog;

	/**
	 * The dialog cannot be cancelled by the user. The reference is kept so dismissProgressDialog
	 * can close it.
	 */
	private void showProgressDialog(int what) {
		mProgressDialog = (ProgressDialogFragment) ProgressDialogFragment
				.createBuilder(context, getFragmentManager())
				.setMessage(R.string.loading).setCancelable(false).show();
	}

	private void dismissProgressDialog(int what) {
		// The null check covers the case where the dialog was never shown.
		// dismissAllowingStateLoss lets it close even after the activity has saved its state.
		if (mProgressDialog != null) {
			mProgressDialog.dismissAllowingStateLoss();
		}
	}

	/**
	 * Holds the items in a LinkedList that the request handler either replaces or appends to, and
	 * builds one row per item.
	 */
	class DetailGoodsAdapter extends BaseAdapter {
		private LinkedList<Goods> goodsItemLinkedList;
		private LayoutInflater layoutInflater;
		private Context context;
		private DisplayImageOptions defaultOptions;
		/**
		 * URIs whose image has loaded with a bitmap at least once. Those images skip the
		 * placeholder when their rows are rebound.
		 */
		private List<String> displayedImages;

		public DetailGoodsAdapter(Context context) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
			goodsItemLinkedList = new LinkedList<Goods>();

			// Images are cached in memory and on disk, and EXIF orientation is applied.
			defaultOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).build();
			displayedImages = Collections
					.synchronizedList(new LinkedList<String>());
		}

		public int getCount() {
			return goodsItemLinkedList.size();
		}

		public Object getItem(int position) {
			return goodsItemLinkedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Clears whichever list the adapter currently holds. That may be the list handed to
		 * setGoodsLinkedList.
		 */
		public void clearAllList(){
			if(goodsItemLinkedList!=null){
				goodsItemLinkedList.clear();
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			// New rows are inflated once and keep their two child views in a ViewHolder tag.
			// Recycled rows reuse them.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.home_fragment_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ScaleImageView) convertView
						.findViewById(R.id.news_pic);
				viewHolder.mPriceTextView = (TextView) convertView
						.findViewById(R.id.price_textview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			try {

				Goods goods = (Goods) getItem(position);

				final String result_num = goods.getResult_num();
				final String cur_page = goods.getCur_page();
				final String total_page = goods.getTotal_page();
				final String goods_sn = goods.getGoods_sn();
				final String goods_number = goods.getGoods_number();
				final String goods_name = goods.getGoods_name();
				final String original_img = goods.getOriginal_img();
				final String goods_img = goods.getGoods_img();
				final String cat_name = goods.getCat_name();
				final String cat_id = goods.getCat_id();
				final String saveperce = goods.getSaveperce();
				final String shop_price = goods.getShop_price();
				final String market_price = goods.getMarket_price();
				final String image_size_jsonobject_str = goods
						.getImage_size_jsonobject_str();
				final String goods_grid = goods.getGoods_grid();
				final String goods_id = goods.getGoods_id();
				final String saveprice = goods.getSaveprice();
				
				final Drawable drawable = goods.getDrawable();

				// With no image_size the image is 140dp square. The value "x" gives 480x480.
				// Otherwise "WxH" is split, for example "600x800" gives width 600 and height 800.
				// A value that does not split into two numbers throws and reaches the catch.
				int width = 0;
				int height = 0;
				if ("".equals(image_size_jsonobject_str)) {
					width = SammydressUtil.dip2px(context, 140);
					height = SammydressUtil.dip2px(context, 140);
				} else {
					JSONObject image_size_jsonobject = new JSONObject(image_size_jsonobject_str);
					String image_size_original_img = image_size_jsonobject
							.getString("original_img");

					if ("x".equals(image_size_original_img)) {
						width = 480;
						height = 480;
					} else {
						String[] pic_property = image_size_original_img
								.split("x");

						width = Integer.valueOf(pic_property[0]);
						height = Integer.valueOf(pic_property[1]);
					}
				}

				// The size is given to ScaleImageView before loading begins.
				viewHolder.imageView.setImageWidth(width);
				viewHolder.imageView.setImageHeight(height);

				ImageLoader.getInstance().displayImage(goods_img,
						viewHolder.imageView, defaultOptions,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								// The placeholder is drawn only for URIs not yet in
								// displayedImages, so images seen before do not flash it.
								boolean hasLoaded = displayedImages.contains(imageUri);
								if (!hasLoaded) {
									ImageView imageView = (ImageView) view;
									imageView.setImageDrawable(drawable);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									// Only successful loads with a bitmap are recorded. Duplicates
									// are not added again.
									if(!displayedImages.contains(imageUri)){
										displayedImages.add(imageUri);
									}
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
				
				// For this one symbol the price is rounded to a whole number by DecimalFormat("0")
				// and the symbol follows it. Example: 12.34 × 100 gives 1234, shown as "1234"
				// followed by the symbol. Other currencies put the symbol first and show two
				// decimals, for example "$" + 12.34 × 1 gives "$12.34".
				if ("\u5186".equals(currencyValue)) {
					Double temp_shop_price = Double.valueOf(shop_price)
							* Double.valueOf(rateValue);
					int new_price = Integer.parseInt(new DecimalFormat("0")
					.format(temp_shop_price));
					viewHolder.mPriceTextView.setText(new_price + "\u5186");
				}else{
					viewHolder.mPriceTextView
					.setText(currencyValue
							+ String
									.format("%.2f",
											Double.valueOf(shop_price) * Double
													.valueOf(rateValue)));
				}

				// The tap passes every Goods field except the drawable to GoodsDetailFragment. It
				// swaps out goodys_by_cat_id_layout and adds the change to the back stack, so Back
				// returns to this list.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (fragmentRunning) {
							GoodsDetailFragment goodsDetailFragment = new GoodsDetailFragment();
							Bundle bundle = new Bundle();
							bundle.putString("result_num", result_num);
							bundle.putString("cur_page", cur_page);
							bundle.putString("total_page", total_page);
							bundle.putString("goods_sn", goods_sn);
							bundle.putString("goods_number", goods_number);
							bundle.putString("goods_name", goods_name);
							bundle.putString("original_img", original_img);
							bundle.putString("goods_img", goods_img);
							bundle.putString("cat_name", cat_name);
							bundle.putString("cat_id", cat_id);
							bundle.putString("saveperce", saveperce);
							bundle.putString("shop_price", shop_price);
							bundle.putString("market_price", market_price);
							bundle.putString("image_size_jsonobject_str",
									image_size_jsonobject_str);
							bundle.putString("goods_grid", goods_grid);
							bundle.putString("goods_id", goods_id);
							bundle.putString("saveprice", saveprice);
							

							goodsDetailFragment.setArguments(bundle);
							((Activity) context)
									.getFragmentManager()
									.beginTransaction()
									.replace(R.id.goodys_by_cat_id_layout,
											goodsDetailFragment,
											"goods_detail_fragment")
									.addToBackStack(null).commit();
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
				// A row whose data fails to bind shows no price and cannot be tapped.
				viewHolder.mPriceTextView.setText("");
				convertView.setOnClickListener(null);
			}
			return convertView;
		}

		public void addItemLast(List<Goods> datas) {
			goodsItemLinkedList.addAll(datas);
		}

		/**
		 * Each item goes to the front in turn, so input order is reversed. Example: [a,b] added to
		 * [c] gives [b,a,c].
		 */
		public void addItemTop(List<Goods> datas) {
			for (Goods goods : datas) {
				goodsItemLinkedList.addFirst(goods);
			}
		}

		/**
		 * Returns the live list, not a copy.
		 */
		public LinkedList<Goods> getGoodsLinkedList() {
			return goodsItemLinkedList;
		}

		/**
		 * The caller's list becomes the backing list itself. Later changes made through either
		 * reference affect what is shown.
		 */
		public void setGoodsLinkedList(LinkedList<Goods> goodsLinkedList) {
			this.goodsItemLinkedList = goodsLinkedList;
		}

		class ViewHolder {
			ScaleImageView imageView;
			TextView mPriceTextView;
		}

	}
	
	/**
	 * Index of the chosen sort, starting at 0 to match the default orderby. It is handed to the
	 * dialog so the current choice stays marked.
	 */
	int sort_by_condition = 0;

	@Override
	public void onSortByListItemSelected(int position) {
		// When offline, the choice is ignored: the list is not cleared and sort_by_condition is
		// left unchanged.
		if (!HttpUtils.isConnected(context)) {
			return;
		}
		if (detailGoodsAdapter != null) {
			// The list is cleared before the request, so the empty view shows until the
			// replacement arrives.
			detailGoodsAdapter.clearAllList();
			detailGoodsAdapter.notifyDataSetChanged();
		}
		try {
			sort_by_condition = position;
			String url = "common.php";
			String app = "1";
			String m_action = "clearance";
			currentPage = 1;
			int page = currentPage;
			String user_id = UserInformation.getInstance().getStringByPrefsKey(
					context, "prefs_user_id", "");
			// The chosen position picks the matching entry from search_orderby_value.
			orderbyString = getActivity().getResources().getStringArray(
					R.array.search_orderby_value)[position].toString();

			int limit = 20;
			// Type 1 replaces the list and raises requestGeneration, so append replies still in
			// flight from the old sort are dropped.
			int type = 1;
			getFreeshippingGoods(url, app, m_action, page, user_id,
					orderbyString, limit, type, aditionalString,
					selectedAttrList, null, ifFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
