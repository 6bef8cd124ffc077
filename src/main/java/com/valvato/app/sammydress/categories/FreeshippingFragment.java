/*
 * Shows a paged list of free-shipping goods for one category. Pages of 20 come from the common.php
 * endpoint, and the inner adapter draws them with prices converted to the chosen currency.
 * setupControlers, run from onCreateView, reads the category and currency from stored preferences
 * and sends the first request. onLoadMore, the sort-dialog callback, the filter broadcast and the
 * retry button all go through getFreeshippingGoods, whose reply handler either replaces the
 * adapter's list (type 1) or appends to it (type 2). currentPage, orderbyString, mCat_id,
 * mHasRequestedMore and requestGeneration are the state those calls share, and row clicks open a
 * detail fragment on the back stack.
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

/**
 * Acts as its own list, click, touch and sort-dialog listener, so onLoadMore, onClick, onTouch and
 * onSortByListItemSelected are all called from views or dialogs that were handed this object.
 */
public class FreeshippingFragment extends Fragment implements XListView.IXListViewListener,
	View.OnClickListener, View.OnTouchListener, IGoodsByCatIdSortByDialogListener {
	public static final String TAG = "FreeshippingFragment";
	/**
	 * Message codes for mHandler: MSG_LOADING shows the progress dialog, while the other two both
	 * dismiss it.
	 */
	public static final int MSG_LOADING 			= 			0;
	public static final int MSG_LOADING_SUCCEED 	= 			1;
	public static final int MSG_LOADING_FAILED		=			2;

	/**
	 * Host activity, set in setupControlers; the requests, toasts and adapter all use it.
	 */
	Context context;
	CustomToast mToast;
	XListView mAdapterView = null;
	DetailGoodsAdapter detailGoodsAdapter = null;
	private String rateName;
	private String rateValue;
	private String currencyValue;

	/**
	 * Category id sent as cat_id, kept as text; it is reloaded from the prefs_category_id
	 * preference on setup and on each filter broadcast.
	 */
	String mCat_id = "0";

	String mCategoryName;
	TextView mTitleNameTextView;
	
	/**
	 * Last page received successfully, or 1 after a reset; onLoadMore asks for the page after it.
	 */
	int currentPage = 1;
	
	private String selectedAttrList;
	private String aditionalString;
	/**
	 * Sort key sent as orderby; it starts as the first entry of search_orderby_value and changes
	 * when the sort dialog picks another entry.
	 */
	private String orderbyString;
	private String selectedPriceNum;
	
	ProgressDialogFragment mProgressDialog;
	
	View click_to_refresh_view;
	Button click_to_refresh_button;
	View loading_data_view;
	/**
	 * True from setupControlers until onDetach; row clicks check it before opening the detail
	 * screen.
	 */
	boolean fragmentRunning = false;
	
	/**
	 * Raw text of the last reply that passed the generation check, handed to the filter screen.
	 */
	private String jsonData;
	private String defaultCategoryName;
	
	/**
	 * Set once a filter broadcast arrives; after that, an empty type-1 page shows a no-item toast
	 * and leaves the adapter as it is.
	 */
	private boolean ifFilter = false;
	/**
	 * True while a request is in flight, so onLoadMore skips instead of asking again; the failure
	 * handler and the finally block of the success handler clear it.
	 */
	private boolean mHasRequestedMore = false;
	/**
	 * Counts type-1 (replace) requests; each request captures the count when it is sent, so its
	 * reply can be matched to it.
	 */
	private int requestGeneration = 0;

	/**
	 * Listens for currency, network-error and filter broadcasts. It is registered in onAttach
	 * and unregistered in onDetach, so both calls must stay paired.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Rereads the three currency preferences; redrawing the rows is enough, because
			// getView converts each price at draw time.
			if (action.equals("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY")) { 
				//万国币种统一
				rateName = UserInformation.getInstance().getStringByPrefsKey(
						context, "prefs_ratename",
						"USD");
				
				rateValue = UserInformation.getInstance().getStringByPrefsKey(
						context, "prefs_ratevalue",
						"1");

				currencyValue = UserInformation.getInstance()
						.getStringByPrefsKey(context,
								"prefs_currencyvalue",
								"$");
				if (detailGoodsAdapter != null) {
					detailGoodsAdapter.notifyDataSetChanged();
				}

			} else if (action
					.equals("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR")) {
				
				// Closes the progress dialog if one was shown.
				dismissProgressDialog(-1);

			} else if (action
					.equals("com.valvato.app.sammydress.action.ACTION_UPDATE_BY_FILTER")) {
				
				// A missing stored id becomes 0, and a missing or empty name becomes the
				// free-shipping title.
				int mCategoryId = UserInformation.getInstance()
						.getIntByPrefsKey(context,
								"prefs_category_id",
								0);
				mCategoryName = UserInformation.getInstance()
						.getStringByPrefsKey(context,
								"prefs_category_name",
								defaultCategoryName);
				if(mCategoryName.equals("")){
					mCategoryName = defaultCategoryName;
				}

				mCat_id = Integer.toString(mCategoryId);

				// Old rows are cleared at once, so the list stays empty while the filtered page 1
				// loads.
				if (detailGoodsAdapter != null) {
					detailGoodsAdapter.clearAllList();
					detailGoodsAdapter.notifyDataSetChanged();
				}
				mTitleNameTextView.setText(mCategoryName);

				ifFilter = true;

				try {

					String url = "common.php";
					String app = "1";
					String m_action = "free_shipping";
					// Page 1 with type 1 replaces the adapter's list and starts a new generation,
					// which drops any load-more reply still in flight.
					int page = currentPage = 1;
					String user_id = UserInformation.getInstance()
							.getStringByPrefsKey(context,
									"prefs_user_id", "");
					String orderby = orderbyString;
					int limit = 20;
					String cid = mCat_id;
					int type = 1;
					String aditional = aditionalString;
					String selectedAttrListTmp = selectedAttrList;
					String price_num = selectedPriceNum;

					getFreeshippingGoods(url, app, m_action, page, user_id,
							orderby, limit, cid, type, aditional, selectedAttrListTmp, price_num, ifFilter);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Turns message codes posted by sendMessage into showing or dismissing the progress dialog.
	 */
	private Handler mHandler = new Handler(){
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
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only these three actions reach mReceiver; a new action must be added both here and in
		// onReceive.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY");
		filter.addAction("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR");
		filter.addAction("com.valvato.app.sammydress.action.ACTION_UPDATE_BY_FILTER");
		activity.registerReceiver(mReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.goods_by_cat_id_fragment, null,
				false);

		// setupControlers also sends the first request, so loading starts as soon as the view is
		// built.
		setupControlers(view);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// With onTouch returning true, every touch reaching the root view is consumed there.
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared before unregistering, so row clicks handled after detach do nothing.
		fragmentRunning = false;
		getActivity().unregisterReceiver(mReceiver);
	}

	private void setupControlers(View view) {
		fragmentRunning = true;
		context = getActivity();
		mToast = new CustomToast(context);

		rateName = UserInformation.getInstance().getStringByPrefsKey(context,
				"prefs_ratename",
				"USD");
		rateValue = UserInformation.getInstance().getStringByPrefsKey(context,
				"prefs_ratevalue",
				"1");

		currencyValue = UserInformation.getInstance().getStringByPrefsKey(
				context, "prefs_currencyvalue",
				"$");
		
		// Fallback title used whenever the stored category name is missing or empty.
		defaultCategoryName = getResources().getString(R.string.free_shipping);

		LinearLayout top_bar_left_layout = (LinearLayout) view
				.findViewById(R.id.top_bar_left_layout);
		top_bar_left_layout.setOnClickListener(this);

		ImageView mBackwardImageView = (ImageView) view.findViewById(R.id.top_bar_left_imageview);
		mBackwardImageView.setOnClickListener(this);
		
		int mCategoryId = UserInformation.getInstance().getIntByPrefsKey(
				context, "prefs_category_id",
				0);
		mCategoryName = UserInformation.getInstance().getStringByPrefsKey(
				context, "prefs_category_name",
				defaultCategoryName);
		// An empty stored name is treated the same as a missing one.
		if(mCategoryName.equals("")){
			mCategoryName = defaultCategoryName;
		}

		mTitleNameTextView = (TextView) view.findViewById(R.id.title_name);
		mTitleNameTextView.setText(mCategoryName);

		LinearLayout mRightLinearLayout = (LinearLayout) view.findViewById(R.id.top_bar_right_layout);
		mRightLinearLayout.setOnClickListener(this);

		LinearLayout mRightFilterLinearLayout = (LinearLayout) view.findViewById(R.id.top_bar_right_layout_filter);
		mRightFilterLinearLayout.setOnClickListener(this);

		mAdapterView = (XListView) view.findViewById(R.id.list);
		
		mAdapterView.setPullLoadEnable(true);
		XListViewFooter footerView = mAdapterView.getmFooterView();
		if(footerView!=null){
			footerView.setState(4);
		}
		
		// Pull-to-refresh is off, so the list asks for data only through the load-more footer.
		mAdapterView.setPullRefreshEnable(false);
		mAdapterView.setXListViewListener(this);
		detailGoodsAdapter = new DetailGoodsAdapter(context);
		mAdapterView.setAdapter(detailGoodsAdapter);
		
		View emptyView = view.findViewById(R.id.empty_view);
		loading_data_view = emptyView.findViewById(R.id.loading_data_layout);
		click_to_refresh_view = emptyView.findViewById(R.id.click_to_refresh_layout);
		click_to_refresh_button = (Button)click_to_refresh_view.findViewById(R.id.click_to_refresh_button);
		click_to_refresh_button.setOnClickListener(new ClickToRefreshOnClickListener());
		
		// The empty view, with its loading layout visible, covers the list until a reply arrives;
		// setEmptyViewVisibility hides it afterward.
		mAdapterView.setEmptyView(emptyView);
		setEmptyViewVisibility(View.VISIBLE);
		
		mCat_id = Integer.toString(mCategoryId);
		
		try {

			String url = "common.php";
			String app = "1";
			String m_action = "free_shipping";
			// First load: page 1 with the first sort key. Type 2 appends to the still-empty
			// adapter and does not bump requestGeneration, so if a sort or filter starts before
			// this reply arrives, the reply is discarded.
			int page = currentPage = 1;
			String user_id = UserInformation.getInstance()
					.getStringByPrefsKey(context,
							"prefs_user_id", "");
			String orderby = orderbyString = getActivity().getResources().getStringArray(
					R.array.search_orderby_value)[0];
			int limit = 20;
			int type = 2;

			getFreeshippingGoods(url, app, m_action, page, user_id, orderby,
					limit, mCat_id, type, aditionalString, selectedAttrList, selectedPriceNum, ifFilter);

		} catch (Exception e) {
			e.printStackTrace();
			// If building the request throws, the empty view is hidden so the loading layout does
			// not stay on screen.
			setEmptyViewVisibility(View.INVISIBLE);
		}

		LogUtils.d(TAG, ">>>>>>>>>>add category<<<<<<<<<<<<");
		
		//上报再营销事件
		String action_name = "category";
		String item_category = mCategoryName;
		String value = "";//价格
		String[] extraValue = null;//参数（null），自己可以定义
		String item_id = "";//商品id，为""
		// Reports a category event carrying the category name, with an empty price and item id.
		SammydressUtil.getInstance().app_remarketing(context, action_name, item_category, value, extraValue, item_id);
		
		try {
			
			//Facebook event tracking
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			// Analytics errors are caught so they cannot stop the view from being set up.
			Bundle parameters = new Bundle();
			parameters.putString("fb_content_type", item_category);
			LogUtils.d("FB-Event", "parameters-->"+parameters.toString());
			logger.logEvent("category", parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one page request and applies the reply. Type 1 replaces the adapter's list and starts
	 * a new generation; type 2 appends, and its reply is dropped if a type-1 request was sent
	 * after it. app and m_action are plain form fields, while page, user, sort key, page size and
	 * category travel inside the m_param JSON string.
	 */
	private void getFreeshippingGoods(String url, String app, String m_action,
			final int page, String user_id, String orderby, int limit,
			final String cid, final int type, String aditional, String selectedAttrList, String price_num, 
			final boolean ifFilter) throws Exception {

		// Offline: nothing is sent, the retry button replaces the loading layout, and
		// mHasRequestedMore keeps its old value.
		if (!HttpUtils.isConnected(context)) {
			sendMessage(MSG_LOADING_FAILED);
			mAdapterView.stopLoadMore();
			loading_data_view.setVisibility(View.GONE);
			click_to_refresh_view.setVisibility(View.VISIBLE);
			return;
		}
		mHasRequestedMore = true; 
		if (type == 1) {
			requestGeneration++;
		}
		// Example: a load-more for page 3 captures generation 0. If the user then picks a sort
		// order, that type-1 request raises the counter to 1. When the page-3 reply arrives, 0 !=
		// 1, so it is dropped instead of being appended to the re-sorted list.
		final int generation = requestGeneration;
		//参数设置
		RequestParams params = new RequestParams();
		params.put("app", app);
		params.put("m_action", m_action);

		// accumulate on a fresh object behaves like put here, since each key is set only once.
		JSONObject paramJsonObject = new JSONObject();
		paramJsonObject.accumulate("cur_page", page);
		paramJsonObject.accumulate("user_id", user_id);
		paramJsonObject.accumulate("orderby", orderby);
		paramJsonObject.accumulate("page_size", limit);
		paramJsonObject.accumulate("cat_id", cid);//免邮包专区用这个cid
		
		params.put("m_param", paramJsonObject.toString());

		//数据请求
		SammydressRestClient.post(context, url, params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A null body is treated as a timeout; a reply with an error body shows no
						// toast but still switches the empty view to the retry button.
						if(responseString == null) {
							mToast.show(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
						}
						mAdapterView.stopLoadMore();
						loading_data_view.setVisibility(View.GONE);
						click_to_refresh_view.setVisibility(View.VISIBLE);
						
						mHasRequestedMore = false;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						LogUtils.d(TAG, "succeed,statusCode:" + statusCode);
						if (type == 2 && generation != requestGeneration) {
							return;
						}
						// Stored before parsing, so the filter screen gets this text even if
						// parsing below fails.
						jsonData = responseString;
						
						try {
							
							JSONObject jsonObj = new JSONObject(responseString);

							// These three page fields are required; if one is missing, getString
							// throws, the catch below drops the whole reply, and a get_data_fail
							// toast is shown.
							String jsonObj_result_num = jsonObj.getString("result_num");
							String jsonObj_cur_page = jsonObj.getString("cur_page");
							String jsonObj_total_page = jsonObj.getString("total_page");
							
							// Without goods_list, the adapter and currentPage stay unchanged and
							// only the empty view is hidden.
							if(jsonObj.has("goods_list")) {

								JSONArray jsonArray = jsonObj.getJSONArray("goods_list");
								
								LogUtils.d(TAG, "jsonObj_result_num:" + jsonObj_result_num
										+ ",jsonObj_cur_page:" + jsonObj_cur_page
										+ ",jsonObj_total_page:" + jsonObj_total_page
										+ ",jsonArray:" + jsonArray.length());
								
								// A filtered reload that finds nothing returns early and leaves
								// the adapter as it is; the finally block still clears
								// mHasRequestedMore.
								if (jsonArray.length() == 0 && ifFilter && type != 2) {
									mToast.show(
											context.getResources().getString(
													R.string.no_item_found),
											Toast.LENGTH_SHORT);
									mAdapterView.stopRefresh();
									mAdapterView.stopLoadMore();
									return;
								}
								
								LinkedList<Goods> goodsItems = new LinkedList<Goods>();
								
								for (int i = 0; i < jsonArray.length(); i++) {  

									// Items lacking goods_sn, goods_number, goods_name or cat_id
									// are skipped quietly. The remaining fields are read with
									// getString, so any of them missing throws and discards the
									// whole page. A non-object entry gives null here and also ends
									// in the catch.
									JSONObject jsonObject = jsonArray.optJSONObject(i);
									if(jsonObject.has("goods_sn")) {
										String goods_sn = jsonObject.getString("goods_sn");
										if(jsonObject.has("goods_number")) {
											String goods_number = jsonObject.getString("goods_number");
											if(jsonObject.has("goods_name")) {
												String goods_name = jsonObject.getString("goods_name");
												if(jsonObject.has("cat_id")) {
													String cat_id = jsonObject.getString("cat_id");
													String original_img = jsonObject.getString("original_img");
													String goods_img = jsonObject.getString("goods_img");
													String cat_name = jsonObject.getString("cat_name");
													String saveperce = jsonObject.getString("saveperce");
													String shop_price = jsonObject.getString("shop_price");
													String market_price = jsonObject.getString("market_price");
													String image_size_jsonobject_str;
													if(jsonObject.has("image_size")) {
														JSONObject image_size_jsonobject = jsonObject.getJSONObject("image_size");
														
														image_size_jsonobject_str = image_size_jsonobject.toString();
													} else {
														image_size_jsonobject_str = "";
													}
													
													String goods_grid = jsonObject.getString("goods_grid");
													// goods_id and image_size are optional and default
													// to empty text; getView treats an empty size as the
													// 140dp square.
													String goods_id = "";
													if(jsonObject.has("goods_id")) {
														goods_id = jsonObject.getString("goods_id");
													}
													
													String saveprice = jsonObject.getString("saveprice");
													
													//随机一个占位图
													Drawable drawable = SammydressUtil.getInstance().getRandomDrawable(context);
													
													Goods goods = 
															new Goods(
																	jsonObj_result_num, 
																	jsonObj_cur_page, 
																	jsonObj_total_page, 
																	goods_sn, 
																	goods_number,
																	goods_name,
																	original_img,
																	goods_img, 
																	cat_name, 
																	cat_id, 
																	saveperce, 
																	shop_price, 
																	market_price, 
																	image_size_jsonobject_str,
																	goods_grid, 
																	goods_id, 
																	saveprice,
																	drawable);

													goodsItems.add(goods);
												}
											}
										}
									}

								}
								
								// Type 1 makes this freshly built list the adapter's own list;
								// type 2 appends its items to the current one.
								if(type == 1){
									detailGoodsAdapter.setGoodsLinkedList(goodsItems);
									detailGoodsAdapter.notifyDataSetChanged();
								} else if(type == 2) {

									detailGoodsAdapter.addItemLast(goodsItems);
									detailGoodsAdapter.notifyDataSetChanged();
									
									//到底判断
									if(!(goodsItems.size() > 0)){
										XListViewFooter footerView = mAdapterView.getmFooterView();
										if(footerView!=null){
											// Only the footer's hint is hidden here; load-more
											// stays enabled.
											footerView.setHintViewVisibility(View.GONE);
										}
									}
								}
								// Recording the page only here means a failed or dropped load-more
								// is asked for again by the next onLoadMore.
								currentPage = page;
								mAdapterView.stopRefresh();
		        				mAdapterView.stopLoadMore();
							}
							
							setEmptyViewVisibility(View.GONE);

						} catch (Exception e) {
							e.printStackTrace();
							mToast.show(R.string.get_data_fail, Toast.LENGTH_SHORT);
							setEmptyViewVisibility(View.GONE);
							return;
						} finally {
							// Runs after the parsing attempt, including the no-item return and the
							// catch, so load-more is unblocked again; the stale-reply return above
							// happens before this try.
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
		// A call made while a request is pending does nothing.
		if (!mHasRequestedMore) {
			try {

				String url = "common.php";
				String app = "1";
				String m_action = "free_shipping";
				// If page 1 is showing, this requests page 2. currentPage advances only after the
				// page has been received.
				int page = currentPage + 1;
				String user_id = UserInformation.getInstance()
						.getStringByPrefsKey(context,
								"prefs_user_id", "");
				String orderby = orderbyString;
				int limit = 20;
				int type = 2;

				getFreeshippingGoods(url, app, m_action, page, user_id, orderby,
						limit, mCat_id, type, aditionalString, selectedAttrList, selectedPriceNum, ifFilter);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		switch (viewId) {

		case R.id.top_bar_left_layout:
		case R.id.top_bar_left_imageview:
			getFragmentManager().popBackStack();
			break;
			
		case R.id.top_bar_right_layout:
			// The current sort position is passed in, and the choice comes back through
			// onSortByListItemSelected.
			GoodsByCatIdSortByDialogFragment.show(getActivity(), this, sort_by_condition);
			
			break;
			
		case R.id.top_bar_right_layout_filter:
			
			// Opens the filter screen only once a reply has been stored that is neither empty nor
			// the literal text null.
			if(jsonData != null && !jsonData.equals("") && !jsonData.equals("null")) {

				Bundle bundler = new Bundle();
				bundler.putString("json_data", jsonData);

				Intent intentTmp = new Intent(context, GoodsFreeshippingActivity.class);
				intentTmp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentTmp.putExtras(bundler);
				startActivity(intentTmp);
			}
			
			break;

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the event, so touches on the fragment's root go no further.
		return true;
	}

	/**
	 * Holds the rows shown by the list view. The fragment replaces, clears or appends its list and
	 * then calls notifyDataSetChanged. Prices are computed from the fragment's currency fields at
	 * draw time.
	 */
	class DetailGoodsAdapter extends BaseAdapter {
		
		private Context context;
		private LayoutInflater layoutInflater;
		private LinkedList<Goods> goodsItemLinkedList;
		private DisplayImageOptions defaultOptions;
		/**
		 * URIs whose image has loaded with a bitmap at least once, kept in a synchronized wrapper.
		 */
		private List<String> displayedImages;

		public DetailGoodsAdapter(Context context) {

			this.context = context;
			layoutInflater = LayoutInflater.from(context);
			goodsItemLinkedList = new LinkedList<Goods>();
			// Images are cached in memory and on disk and follow their EXIF orientation.
			defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
								.considerExifParams(true).build();
			displayedImages = Collections.synchronizedList(new LinkedList<String>());
		}

		@Override
		public int getCount() {
			return goodsItemLinkedList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsItemLinkedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Clears the current list in place, so it affects whichever list setGoodsLinkedList
		 * installed last.
		 */
		public void clearAllList() {
			if(goodsItemLinkedList != null) {
				goodsItemLinkedList.clear();
			}
		}
		
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder;
			// Recycled rows reuse their ViewHolder, so everything set below must be set again for
			// each position.
			if (convertView == null) {

				convertView = layoutInflater.inflate(R.layout.home_fragment_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ScaleImageView) convertView.findViewById(R.id.news_pic);
				viewHolder.mPriceTextView = (TextView) convertView.findViewById(R.id.price_textview);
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
				final String image_size_jsonobject_str = goods.getImage_size_jsonobject_str();
				final String goods_grid = goods.getGoods_grid();
				final String goods_id = goods.getGoods_id();
				final String saveprice= goods.getSaveprice();
				
				final Drawable drawable = goods.getDrawable();
				
				int width = 0;
				int height = 0;
				// Size source: an empty size gives a 140dp square, the text x gives 480 by 480,
				// and anything else is split on x.
				if("".equals(image_size_jsonobject_str)) {
					width = SammydressUtil.dip2px(context, 140);
					height = SammydressUtil.dip2px(context, 140);
				} else {
					
					JSONObject image_size_jsonobject = new JSONObject(image_size_jsonobject_str);
					String image_size_original_img = image_size_jsonobject
							.getString("original_img");
					
					if("x".equals(image_size_original_img)) {
						width = 480;
						height = 480;
					} else {
						// Example: 600x800 gives width 600 and height 800; a value without the
						// separator, or with non-numbers, throws and falls to the catch.
						String[] pic_property = image_size_original_img.split("x");
						width = Integer.valueOf(pic_property[0]);
						height = Integer.valueOf(pic_property[1]);
					}
				}
				
				viewHolder.imageView.setImageWidth(width);
				viewHolder.imageView.setImageHeight(height);
				ImageLoader.getInstance().displayImage(goods_img, viewHolder.imageView, defaultOptions, 
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								// The goods' placeholder drawable is shown only for URIs never
								// loaded before, so rows whose image has already come through skip
								// it.
								boolean hasLoaded = displayedImages.contains(imageUri);
								if(!hasLoaded) {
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
								// Only loads that produced a bitmap are remembered; the contains
								// check keeps each URI listed once.
								if(loadedImage != null) {
									boolean cacheImage = !displayedImages.contains(imageUri);
									
									if (cacheImage) {
										displayedImages.add(imageUri);
									}
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}

						});
				
				// For this symbol the price is rounded to a whole number. Example: shop_price 9.99
				// with rateValue 110 gives 1098.9, shown as 1099 followed by the symbol.
				if("円".equals(currencyValue)) {
					
					Double temp_shop_price = Double.valueOf(shop_price) * Double.valueOf(rateValue);
					int new_price = Integer.parseInt(new DecimalFormat("0").format(temp_shop_price));
					viewHolder.mPriceTextView.setText(new_price + "円");
				} else {
					// Other currencies keep two decimals. Example: shop_price 12.5 with rateValue
					// 1.1 and currencyValue $ shows $13.75.
					viewHolder.mPriceTextView.setText(currencyValue + String.format("%.2f", Double.valueOf(shop_price).doubleValue() * Double.valueOf(rateValue).doubleValue()));
				}
				
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Each value shown in the row is copied into the detail fragment's
						// arguments under the same key.
						if(fragmentRunning){
							GoodsDetailFragment goodsDetailFragment = new GoodsDetailFragment();
							
							Bundle bundleTmp = new Bundle();
							bundleTmp.putString("result_num", result_num);
							bundleTmp.putString("cur_page", cur_page);
							bundleTmp.putString("total_page", total_page);
							bundleTmp.putString("goods_sn", goods_sn);
							bundleTmp.putString("goods_number", goods_number);
							bundleTmp.putString("goods_name", goods_name);
							bundleTmp.putString("original_img", original_img);
							bundleTmp.putString("goods_img", goods_img);
							bundleTmp.putString("cat_name", cat_name);
							LogUtils.d(TAG,"cat_name---->" + cat_name);
							bundleTmp.putString("cat_id", cat_id);
							bundleTmp.putString("saveperce", saveperce);
							bundleTmp.putString("shop_price", shop_price);
							bundleTmp.putString("market_price", market_price);
							bundleTmp.putString("image_size_jsonobject_str", image_size_jsonobject_str);
							bundleTmp.putString("goods_grid", goods_grid);
							bundleTmp.putString("goods_id", goods_id);
							bundleTmp.putString("saveprice", saveprice);
							
							// replace with addToBackStack lets the back button return to this list
							// inside the same container.
							goodsDetailFragment.setArguments(bundleTmp);
							
							((Activity) context).getFragmentManager()
								.beginTransaction()
								.replace(R.id.goodys_by_cat_id_layout, goodsDetailFragment,"goods_detail_fragment")
								.addToBackStack(null)
								.commit();
						}
						
					}
				});

			} catch (Exception e) {
				// On a bad price or size, the price is blanked and the click is removed, so a
				// recycled view cannot keep the previous row's listener.
				e.printStackTrace();
				viewHolder.mPriceTextView.setText("");
				convertView.setOnClickListener(null);
			}
			
			return convertView;
		}

		public void addItemLast(List<Goods> result) {
			
			// Appends in order after the existing rows.
			goodsItemLinkedList.addAll(result);
		}

		public void addItemTop(List<Goods> result) {
			
			// Each item is put at the front in turn, so a result of a, b, c ends up as c, b, a
			// ahead of the existing rows.
			for (Goods item : result) {
				goodsItemLinkedList.addFirst(item);
			}
		}
		
		class ViewHolder {
			ScaleImageView imageView;
			TextView mPriceTextView;
		}

		public LinkedList<Goods> getGoodsLinkedList() {
			return goodsItemLinkedList;
		}

		/**
		 * Replaces the list reference; later clearAllList calls clear this new list.
		 */
		public void setGoodsLinkedList(LinkedList<Goods> goodsLinkedList) {
			this.goodsItemLinkedList = goodsLinkedList;
		}
		
	}
	//排序变量保存
	int sort_by_condition=0 ;
	@Override
	public void onSortByListItemSelected(int position) {
		// When offline nothing happens, and the old rows and sort key stay in place.
		if (HttpUtils.isConnected(context)) {
			if (detailGoodsAdapter != null) {
				detailGoodsAdapter.clearAllList();
				detailGoodsAdapter.notifyDataSetChanged();
			}
			
			try {
				// Kept so the next opening of the sort dialog receives this position.
				sort_by_condition=position;
				String url = "common.php";
				String app = "1";
				String m_action = "free_shipping";
				int page = currentPage =1;
				String user_id = UserInformation.getInstance()
						.getStringByPrefsKey(context,
								"prefs_user_id", "");
				String orderby = orderbyString = getActivity()
						.getResources()
						.getStringArray(R.array.search_orderby_value)[position];
				int limit = 20;
				final String cid = mCat_id;
				int type = 1;
				String price_num = null;

				getFreeshippingGoods(url, app, m_action, page, user_id, orderby,
						limit, cid, type, aditionalString, selectedAttrList, price_num, ifFilter);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setEmptyViewVisibility(int visibility){
		// getEmptyView can be null, so the visibility is set only when an empty view is attached.
		View emptyView = mAdapterView.getEmptyView();
		if(emptyView != null){
			emptyView.setVisibility(visibility);
		}
	}
	
	class ClickToRefreshOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// Swaps the retry button for the loading layout before asking again.
			click_to_refresh_view.setVisibility(View.GONE);
			loading_data_view.setVisibility(View.VISIBLE);
			
			try {
				
				String url = "common.php";
				String app = "1";
				String m_action = "free_shipping";
				int page = currentPage = 1;
				String user_id = UserInformation.getInstance()
						.getStringByPrefsKey(context,
								"prefs_user_id", "");
				String orderby = orderbyString;
				int limit = 20;
				// Restarts from page 1 with the current sort key and category.
				int type = 2;

				getFreeshippingGoods(url, app, m_action, page, user_id, orderby,
						limit, mCat_id, type, aditionalString, selectedAttrList, selectedPriceNum, ifFilter);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private void sendMessage(int what) {
		// Removing pending messages with the same code first leaves at most one of them queued;
		// the new message is not queued yet, so it is not removed.
		Message msg = mHandler.obtainMessage(what);
		mHandler.removeMessages(what);
		mHandler.sendMessage(msg);
	}
	
	private void showProgressDialog(int what) {
		// The dialog cannot be cancelled by the user; it stays until dismissProgressDialog runs.
		mProgressDialog = (ProgressDialogFragment) ((ProgressDialogFragment.ProgressDialogBuilder)ProgressDialogFragment.createBuilder(context, getFragmentManager())
				.setMessage(R.string.loading)
				.setCancelable(false))
				.show();
	}
	
	private void dismissProgressDialog(int what) {
		if(mProgressDialog != null) {
			// dismissAllowingStateLoss lets this run even after the activity has saved its state;
			// nothing happens if no dialog was ever shown.
			mProgressDialog.dismissAllowingStateLoss();
		}
	}

}
