/*
 * A fragment that shows goods for one fixed category id in a list. It fetches pages of 20 from the
 * server by POSTing to common.php with action get_goods_by_category, and feeds them to the inner
 * DetailGoodsAdapter. onCreate reads the currency settings and registers a broadcast receiver, and
 * onViewCreated builds the views and starts the first fetch. After that, load-more, the sort
 * dialog, the retry button and filter broadcasts all call getGoodsByCategory, sharing currentPage,
 * the filter and order strings, and the mHasRequestedMore and mRequestSeq guards. The adapter
 * reads the currency fields each time it binds a row, so a change shows on the next redraw.
 */
package com.valvato.app.sammydress.home;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsConstants;
import com.facebook.AppEventsLogger;
import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressRestClient;
import com.valvato.app.sammydress.account.UserInformation;
import com.valvato.app.sammydress.categories.GoodsByCatIdSortByDialogFragment;
import com.valvato.app.sammydress.categories.GoodsbyCatIdFilterActivity;
import com.valvato.app.sammydress.categories.IGoodsByCatIdSortByDialogListener;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.SammydressUtil;
import com.valvato.app.sammydress.view.CustomToast;
import com.valvato.app.sammydress.view.ScaleImageView;
import com.valvato.app.sammydress.view.XListView;
import com.valvato.app.sammydress.view.XListView.IXListViewListener;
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

@SuppressLint("DefaultLocale")
public class GoodsBannerFragment extends Fragment implements OnClickListener,
		OnTouchListener, IGoodsByCatIdSortByDialogListener,
		IXListViewListener {

	public static final String TAG = "GoodsBannerFragment";
	
	public static final int MSG_LOADING = 0;
	public static final int MSG_LOADING_SUCCEED = 1;
	public static final int MSG_LOADING_FAILED = 2;

	/**
	 * Raw body of the latest accepted response, stored before parsing; the filter button passes it
	 * to the filter activity.
	 */
	private String jsonData;
	/**
	 * Category id sent as "cid" in every request; set once in onCreate.
	 */
	private int currentCid;
	
	private Context context;
	private XListView mAdapterView = null;
	private DetailGoodsAdapter detailGoodsAdapter = null;
	private CustomToast mToast;
	private String rateName;
	private String rateValue;
	private String currencyValue;
	private String orderbyString;
	/**
	 * 1-based page of the last requested page. onLoadMore increments it before sending, and failed
	 * appends roll it back.
	 */
	private int currentPage = 1;
	private View loading_data_view;
	private View click_to_refresh_view;
	private Button click_to_refresh_button;
	private TextView mTitleNameTextView;
	private String mCategoryName;
	private ProgressDialogFragment mProgressDialog;

	/**
	 * True from onCreate until onDetach; row clicks open the detail view only while it is true.
	 */
	private boolean fragmentRunning = false;

	/**
	 * 保存筛选过滤条件数据
	 */
	private String selectedAttrList;
	private String selectedPriceNum;
	private String aditionalString;
	private boolean ifFilter = false;
	private boolean mHasRequestedMore = false;
	/**
	 * Incremented once per network request; each callback compares its own id with this so that
	 * only the newest request may change state.
	 */
	private int mRequestSeq = 0;
	

	
	/**
	 * Reacts to three app-wide actions. Currency changes re-read the preferences and redraw, a
	 * network error closes the progress dialog, and a filter update reloads page 1 with the new
	 * filter.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int state = 0;
			if (action.equals("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY")) { //修改币种
				rateName = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_ratename", "USD");
				rateValue = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_ratevalue", "1");
				currencyValue = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_currencyvalue", "$");
				
				// The adapter only exists after setupControlers, so a currency broadcast before
				// the view is built just updates the fields.
				if(detailGoodsAdapter != null){
					detailGoodsAdapter.notifyDataSetChanged();
				}
			}else if(action.equals("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR")){
				dismissProgressDialog(-1);
			}else if(action.equals("com.valvato.app.sammydress.action.ACTION_UPDATE_BY_FILTER")){
				// The list is emptied before the request, so rows from the old filter disappear
				// even if the new request fails.
				detailGoodsAdapter.clearAllList();
				detailGoodsAdapter.notifyDataSetChanged();
				
				Bundle extra = intent.getExtras();
				selectedAttrList = extra.getString("selectedAttrList");
				selectedPriceNum = extra.getString("selectedPriceNum");
				aditionalString = extra.getString("aditionalString");
				// Stays true from here on, so later sort, load-more and retry requests still treat
				// empty results as filter results.
				ifFilter = true;
				try {
					state = 1;
					String url = "common.php";
					String app = "1";
					String m_action = "get_goods_by_category";
	
					currentPage = 1;
					int page = currentPage;
					String user_id = UserInformation.getInstance().getStringByPrefsKey(context,"prefs_user_id", "");
					int limit = 20;
					// Type 1 makes the success handler replace the adapter list instead of
					// appending to it.
					int type = state;
					
					
					getGoodsByCategory(url, app, m_action, page, user_id, limit, type,ifFilter);
	
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}

	};
	
	/**
	 * Runs the dialog calls posted by sendMessage on the main thread; SUCCEED falls through to
	 * FAILED, so both close the dialog.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case MSG_LOADING:
				showProgressDialog(msg.what);
				break;
				
			case MSG_LOADING_SUCCEED:			
				;
			case MSG_LOADING_FAILED:
				dismissProgressDialog(msg.what);
				break;
				
			default:
				break;
			}
		}
		
	};

	/**
	 * 根据分类id获取商品列表
	 * @param url
	 * @param app
	 * @param m_action
	 * @param page
	 * @param user_id
	 * @param limit
	 * @param type
	 * @param ifFilter
	 */
	private void getGoodsByCategory(String url, String app, String m_action, final int page, final String user_id, int limit,
			final int type ,final boolean ifFilter) throws Exception {
		// Offline: no request is sent. The page is rolled back and the retry view is shown at
		// once.
		if(!HttpUtils.isConnected(context)){
			// Only appends beyond page 1 roll back. For example, onLoadMore from page 2 sets
			// currentPage to 3, and this puts it back to 2, so the next load-more asks for page 3
			// again.
			if (type == 2 && page > 1) currentPage = page - 1;
			sendMessage(MSG_LOADING_FAILED);
			mAdapterView.stopLoadMore();
			loading_data_view.setVisibility(View.GONE);
			click_to_refresh_view.setVisibility(View.VISIBLE);
		}else {
			// Set before posting and cleared when the latest request fails or succeeds, so
			// onLoadMore cannot start a second request while one is in flight. The offline branch
			// never sets it.
			mHasRequestedMore = true;
			// For example, if a sort request (id 5) starts while a load-more (id 4) is pending,
			// the callbacks of id 4 return early and cannot append stale rows.
			final int requestId = ++mRequestSeq;

			RequestParams params = new RequestParams();
			params.put("app", app);
			params.put("m_action", m_action);
			// Every query value travels as one JSON string in the "m_param" form field; the three
			// filter keys are added only when they are non-empty.
			JSONObject paramJsonObject = new JSONObject();
			paramJsonObject.accumulate("page", page);
			paramJsonObject.accumulate("user_id", user_id);
			paramJsonObject.accumulate("limit", limit);
			paramJsonObject.accumulate("cid", currentCid);
			paramJsonObject.accumulate("orderby", orderbyString);
			paramJsonObject.accumulate("is_need_goods_list", "1");
			if(aditionalString != null && !aditionalString.equals("")){
				paramJsonObject.accumulate("aditional", aditionalString);
			}
			if(selectedAttrList != null && !selectedAttrList.equals("")){
				paramJsonObject.accumulate("selected_attr_list", selectedAttrList);
			}
			if(selectedPriceNum != null && !selectedPriceNum.equals("")){
				paramJsonObject.accumulate("selected_price_num", selectedPriceNum);
			}
			params.put("m_param", paramJsonObject.toString());
			SammydressRestClient.post(context, url, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// Stale failures return before mHasRequestedMore is cleared; the newest
					// request's callback clears it.
					if (requestId != mRequestSeq) return;
					if (type == 2 && page > 1) currentPage = page - 1;
				   
					// A null body means no response text came back, which is reported as a
					// timeout; failures with a body show no toast.
					if(responseString == null){
						mToast.show(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
					}
					
					dismissProgressDialog(MSG_LOADING_FAILED);
					mAdapterView.stopLoadMore();
					loading_data_view.setVisibility(View.GONE);
					click_to_refresh_view.setVisibility(View.VISIBLE);
					
					mHasRequestedMore = false;
					
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					LogUtils.d(TAG, "succeed,statusCode:"+statusCode);
					if (requestId != mRequestSeq) return;
					// Kept even if the parsing below throws, so the filter screen can still open
					// with it.
					jsonData = responseString;

					try {
						dismissProgressDialog(MSG_LOADING_SUCCEED);
						JSONObject jsonObj = new JSONObject(responseString);
						// Every Goods is built with "0" for these three values, and they are
						// passed on unchanged as detail-fragment arguments.
						String jsonObj_result_num = "0";
						String jsonObj_cur_page = "0";
						String jsonObj_total_page = "0";

						
						LinkedList<Goods> goodsItems;
						// Throws if "goods_list" is missing; the catch below then shows the
						// get-data-failed toast.
						JSONArray jsonArray = jsonObj.getJSONArray("goods_list");
						// An empty filtered result on a replace load only shows a toast; the
						// finally block still clears mHasRequestedMore after this return.
						if ((jsonArray.length() == 0) && (ifFilter) && (type != 2)) {
							mToast.show(context.getResources().getString(R.string.no_item_found), Toast.LENGTH_SHORT);
							mAdapterView.stopRefresh();
							mAdapterView.stopLoadMore();
							return;
						}
						goodsItems = new LinkedList<Goods>();
						for (int i = 0; i < jsonArray.length(); i++) {
							Goods goods;
							JSONObject jsonObject = jsonArray.optJSONObject(i);
							String goods_sn = "";
							String goods_number = "";
							String goods_name = "";
							String original_img = "";
							String goods_img = "";
							String cat_name = "";
							String cat_id = "";
							String saveperce = "";
							String shop_price = "";
							String market_price = "";
							String image_size_jsonobject_str = "";
							String goods_grid = "";
							String goods_id = "";
							String saveprice = "";
							
							// Missing keys leave the field as "", which the adapter treats as no
							// data, for example as a default image size.
							if (jsonObject.has("goods_sn")) {
								goods_sn = jsonObject.getString("goods_sn");
							}
							if (jsonObject.has("goods_number")) {
								goods_number = jsonObject
										.getString("goods_number");
							}
							if (jsonObject.has("goods_name")) {
								goods_name = jsonObject.getString("goods_name");
							}
							if (jsonObject.has("original_img")) {
								original_img = jsonObject
										.getString("original_img");
							}
							if (jsonObject.has("goods_img")) {
								goods_img = jsonObject.getString("goods_img");
							}
							if (jsonObject.has("cat_name")) {
								cat_name = jsonObject.getString("cat_name");
							}
							if (jsonObject.has("cat_id")) {
								cat_id = jsonObject.getString("cat_id");
							}
							if (jsonObject.has("saveperce")) {
								saveperce = jsonObject.getString("saveperce");
							}
							if (jsonObject.has("shop_price")) {
								shop_price = jsonObject.getString("shop_price");
							}
							if (jsonObject.has("market_price")) {
								market_price = jsonObject
										.getString("market_price");
							}
							if (jsonObject.has("image_size")) {
								// The size object is kept as a JSON string and parsed later in
								// getView.
								image_size_jsonobject_str = jsonObject
										.getJSONObject("image_size").toString();
							}
							if (jsonObject.has("goods_grid")) {
								goods_grid = jsonObject.getString("goods_grid");
							}
							if (jsonObject.has("goods_id")) {
								goods_id = jsonObject.getString("goods_id");
							}
							if (jsonObject.has("saveprice")) {
								saveprice = jsonObject.getString("saveprice");
							}
							
							// Each item gets its own placeholder drawable, which is shown while
							// its image loads.
							Drawable drawable = SammydressUtil.getInstance().getRandomDrawable(context);
							
							goods = new Goods(jsonObj_result_num, jsonObj_cur_page,
									jsonObj_total_page, goods_sn, goods_number,
									goods_name, original_img, goods_img,
									cat_name, cat_id, saveperce, shop_price,
									market_price, image_size_jsonobject_str,
									goods_grid, goods_id, saveprice,drawable);
							goodsItems.add(goods);
						}
						
						// Type 1 replaces the adapter's list with this new one; type 2 appends to
						// whatever the adapter already holds.
						if (type == 1) {
							detailGoodsAdapter.setGoodsLinkedList(goodsItems);
							detailGoodsAdapter.notifyDataSetChanged();
							
						} else if (type == 2) {
							detailGoodsAdapter.addItemLast(goodsItems);
							detailGoodsAdapter.notifyDataSetChanged();
							
							// An empty appended page hides the footer hint (8 is View.GONE),
							// signalling that nothing more came back.
							if(goodsItems.size() <= 0){
								XListViewFooter footerView = mAdapterView.getmFooterView();
								if(footerView != null)
									footerView.setHintViewVisibility(8);
							}
						}
						
						mAdapterView.stopRefresh();
						mAdapterView.stopLoadMore();
						// Hides the empty view; when the list has no rows the XListView would
						// otherwise keep showing it.
						setEmptyViewVisibility(8);

					} catch (Exception e) {
						e.printStackTrace();
						mToast.show(R.string.get_data_fail, Toast.LENGTH_SHORT);
						setEmptyViewVisibility(8);
					} finally {
						mHasRequestedMore = false;
					}

				}

			});
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fragmentRunning = true;
		
		// context is the host activity and is used by every later call, so it must be set before
		// the views are built.
		context = getActivity();
		mToast = new CustomToast(context);
		
		currentCid = 241;
		rateName = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_ratename", "USD");
		rateValue = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_ratevalue", "1");
		currencyValue = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_currencyvalue", "$");
		
		// The fragment must be created with arguments holding "category_name"; a null bundle
		// throws here.
		Bundle bundle = getArguments();
		mCategoryName = bundle.getString("category_name");
		
		/* 注册广播 */		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY");
		intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR");
		intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_UPDATE_BY_FILTER");
		// Registered on the activity and removed in onDetach, so the fragment stops getting
		// broadcasts once it is detached.
		getActivity().registerReceiver(mReceiver, intentFilter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.goods_categories_banner_fragment, null, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Setting the touch listener on the root view makes onTouch consume the touches that reach
		// it.
		view.setOnTouchListener(this);
		setupControlers(view);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		fragmentRunning = false;
		/*注销已经注册的广播*/
		getActivity().unregisterReceiver(mReceiver);
	}
	
	
	private void setupControlers(View view) {
		LinearLayout top_bar_left_layout = (LinearLayout)view.findViewById(R.id.top_bar_left_layout);
		LinearLayout mRightLinearLayout = (LinearLayout) view.findViewById(R.id.top_bar_right_layout);
		LinearLayout mRightFilterLinearLayout = (LinearLayout) view.findViewById(R.id.top_bar_right_layout_filter);
		ImageView mBackwardImageView = (ImageView)view.findViewById(R.id.top_bar_left_imageview);
		mAdapterView = (XListView)view.findViewById(R.id.list);
		mTitleNameTextView = (TextView) view.findViewById(R.id.title_name);
		
		View emptyView = (View) view.findViewById(R.id.empty_view);
		loading_data_view = emptyView.findViewById(R.id.loading_data_layout);
		click_to_refresh_view = emptyView.findViewById(R.id.click_to_refresh_layout);
		click_to_refresh_button = (Button) click_to_refresh_view.findViewById(R.id.click_to_refresh_button);
		
		XListViewFooter footerView = mAdapterView.getmFooterView();
		if (footerView != null) {
			// The initial footer state is set before the adapter is attached and before any page
			// loads.
			footerView.setState(4);
		}
		
		detailGoodsAdapter = new DetailGoodsAdapter(context);
		mAdapterView.setAdapter(detailGoodsAdapter);
		
		mTitleNameTextView.setText(mCategoryName);
		
		mRightFilterLinearLayout.setOnClickListener(this);
		mRightLinearLayout.setOnClickListener(this);
		top_bar_left_layout.setOnClickListener(this);
		mBackwardImageView.setOnClickListener(this);
		click_to_refresh_button.setOnClickListener(this);
		
		// Pull-to-refresh is off, which is why onRefresh is empty; only load-more at the bottom
		// triggers fetches.
		mAdapterView.setPullRefreshEnable(false);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		
		mAdapterView.setEmptyView(emptyView);
		// Shown until the first success; inside it the loading layout is visible and the retry
		// layout is not.
		setEmptyViewVisibility(View.VISIBLE);
		
		
		try {
			int state = 2;
			String url = "common.php";
			String app = "1";
			String m_action = "get_goods_by_category";

			currentPage = 1;
			int page = currentPage;
			String user_id = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id","");
			int limit = 20;
			int type = state;
			
			// The first load uses type 2, which appends page 1 to the empty adapter list.
			getGoodsByCategory(url, app, m_action, page, user_id, limit, type,ifFilter);

		} catch (Exception e) {
			e.printStackTrace();
			
			setEmptyViewVisibility(View.INVISIBLE);
		}
		
		// remarketing 注入代码
		String action_name = "category";
		String item_category = mCategoryName;
		String item_id = "";
		String type = "";
		String[] hotel_destid = null;
		// A category event is reported to remarketing and to Facebook App Events every time the
		// view is set up.
		SammydressUtil.getInstance().app_remarketing(context, action_name, item_category, type, hotel_destid, item_id);
		
		//Facebook Analytics
		try{	
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			Bundle parameters = new Bundle();			
			parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, item_category);
			
			LogUtils.d("FB-Event", "parameters-->"+parameters.toString());
			logger.logEvent("category", parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		switch (viewId) {
		case R.id.click_to_refresh_button:
			
			// Switches the empty view back from retry to loading before refetching page 1 as an
			// append.
			click_to_refresh_view.setVisibility(View.GONE);
			loading_data_view.setVisibility(View.VISIBLE);
			try {
				int state = 2;
				String url = "common.php";
				String app = "1";
				String m_action = "get_goods_by_category";

				currentPage = 1;
				int page = currentPage;
				String user_id = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", "");
				int limit = 20;
				int type = state;
				
				getGoodsByCategory(url, app, m_action, page, user_id, limit, type,ifFilter);

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.top_bar_left_layout:
		case R.id.top_bar_left_imageview:
			// Leaves by popping the fragment back stack.
			getFragmentManager().popBackStack();
			break;

		case R.id.top_bar_right_layout:
			// Opens the sort dialog with the last chosen sort position as its current choice.
			GoodsByCatIdSortByDialogFragment.show(getActivity(), this, sort_by_condition);
			break;
			
		case R.id.top_bar_right_layout_filter:
			// Opens the filter only after a response has been stored, and not when that response
			// is the literal text "null".
			if (jsonData != null && !jsonData.equals("") && !jsonData.equals("null")) {
				Bundle bundler = new Bundle();
				bundler.putString("json_data", jsonData);

				Intent intentTmp = new Intent(context, GoodsbyCatIdFilterActivity.class);

				// NEW_TASK is set because the intent is started from the activity context stored
				// in the fragment.
				intentTmp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentTmp.putExtras(bundler);
				startActivity(intentTmp);
			}
			break;
			
		}
	}	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch on the root view, so it is not handled further.
		return true;
	}
	
	/**
	 * 设置空视图的可见性
	 */
	public void setEmptyViewVisibility(int visibility) {
		// Reads the empty view back from the list, so it only works after setupControlers has
		// attached one.
		View emptyView = mAdapterView.getEmptyView();
		if (emptyView != null) {
			emptyView.setVisibility(visibility);
		}
	}
	
	/**
	 * 发送消息到handler
	 * 
	 * @param what
	 */
	private void sendMessage(int what) {
		// The new message is not yet queued, so removeMessages drops only older pending messages
		// of the same kind and at most one of each stays queued.
		Message msg = mHandler.obtainMessage(what);
		mHandler.removeMessages(what);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 显示加载对话框
	 */
	private void showProgressDialog(int what) {
		
			// Non-cancelable loading dialog. The what argument is not used, and each call
			// overwrites mProgressDialog, so only the last dialog shown can be dismissed.
			ProgressDialogFragment.ProgressDialogBuilder builder;
			builder = (ProgressDialogFragment.ProgressDialogBuilder) ProgressDialogFragment
					.createBuilder(context, getFragmentManager())
					.setMessage(R.string.loading).setCancelable(false);
			mProgressDialog = (ProgressDialogFragment) builder.show();


	}

	/**
	 * 关闭加载对话框
	 */
	private void dismissProgressDialog(int what) {
		
		// Dismisses with state loss allowed, so a response that arrives after the activity has
		// saved its state does not throw here.
		if(mProgressDialog != null){
			mProgressDialog.dismissAllowingStateLoss();
		}
	}
	
	/**
	 * 商品列表适配器
	 * 
	 */
	class DetailGoodsAdapter extends BaseAdapter {

		// 上下文对象
		private Context context;
		private LayoutInflater layoutInflater;
		/**
		 * Backing list for the rows; setGoodsLinkedList swaps in the caller's list rather than
		 * copying it.
		 */
		private LinkedList<Goods> goodsItemLinkedList;
		private DisplayImageOptions defaultOptions;
		private List<String> displayedImages;

		/**
		 * 构造函数
		 * 
		 * @param context
		 */
		public DetailGoodsAdapter(Context context) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
			goodsItemLinkedList = new LinkedList<Goods>();
			
			defaultOptions = new DisplayImageOptions.Builder()
		        .cacheInMemory(true)
		        .cacheOnDisk(true)
		        .considerExifParams(true)
		        .build();
			
			// URIs whose images finished loading with a bitmap; it is synchronized because the
			// loader's callbacks can reach it.
			displayedImages = Collections.synchronizedList(new LinkedList<String>());
		}

		/**
		 * 返回数据列表数
		 */
		@Override
		public int getCount() {
			return goodsItemLinkedList.size();
		}

		/**
		 * 返回指定数据
		 */
		@Override
		public Object getItem(int position) {
			return goodsItemLinkedList.get(position);
		}

		/**
		 * 返回ID
		 */
		@Override
		public long getItemId(int position) {
			// The id is simply the row position.
			return position;
		}
		
		  /** 
         * 删除所有数据
         */
        public void clearAllList() {
        	if(goodsItemLinkedList != null)
        		goodsItemLinkedList.clear();
        } 

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.home_fragment_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ScaleImageView) convertView.findViewById(R.id.news_pic);
				viewHolder.mPriceTextView = (TextView)convertView.findViewById(R.id.price_textview);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Any parse failure here, such as a non-numeric price or a malformed size, is caught
			// and the row is returned with its price and click listener cleared.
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
				final String saveprice = goods.getSaveprice();
				final Drawable drawable = goods.getDrawable();
				
				int width;
				int height;
				// Sizes the image view before loading so the row keeps its height. If "" is
				// stored, it uses 140dp square. If "x" is stored, it uses 480 by 480. A string
				// like "600x800" gives width 600 and height 800.
				if("".equals(image_size_jsonobject_str)) {
					width = SammydressUtil.dip2px(context, 140);
					height = SammydressUtil.dip2px(context,140);
				}else {
					JSONObject image_size_jsonobject = new JSONObject(image_size_jsonobject_str);
					final String image_size_original_img = image_size_jsonobject.getString("original_img");//原图的长宽
					if("x".equals(image_size_original_img)) {
						width = 480;
						height = 480;
					}else {		
						String[] pic_property = image_size_original_img.split("x");
						width = Integer.valueOf(pic_property[0]);
						height = Integer.valueOf(pic_property[1]);
					}
				}
				viewHolder.imageView.setImageWidth(width);
				viewHolder.imageView.setImageHeight(height);
				// Loads goods_img with memory and disk caching and EXIF orientation applied.
				ImageLoader.getInstance().displayImage(goods_img, viewHolder.imageView, defaultOptions, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The random placeholder is shown only for images that have never finished
						// loading, so an image that loaded once is not covered by the placeholder
						// when it is bound again.
						boolean hasLoaded = displayedImages.contains(imageUri);
						if(!hasLoaded){
							ImageView imageView = (ImageView)view;
							imageView.setImageDrawable(drawable);
						}
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if(loadedImage != null){
							boolean isFirstDisplay = !displayedImages.contains(imageUri);
							if (isFirstDisplay) {
								displayedImages.add(imageUri);
							}
						}
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			
				// For yen the price is rounded to a whole number. For example, shop_price "10.5"
				// with rate "110" gives 1155.0, which is shown as "1155円".
				if("円".equals(currencyValue)) {
					Double temp_shop_price = Double.valueOf(shop_price) * Double.valueOf(rateValue);
					
					int new_price = Integer.parseInt(new DecimalFormat("0").format(temp_shop_price));
					viewHolder.mPriceTextView.setText(new_price + "円");
				}else {
					// Other currencies use the symbol and two decimals. For example, "$" with rate
					// "1" and shop_price "12.5" gives "$12.50".
					viewHolder.mPriceTextView.setText(currencyValue + String.format("%.2f", Double.valueOf(shop_price) * Double.valueOf(rateValue)));
				}
				convertView.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// Opens the detail view in place of this list inside the activity's banner
						// layout and adds it to the back stack, so back returns to the list.
						if(fragmentRunning){
							//显示商品详情
							Fragment goodsDetailFragment = new GoodsDetailFragment();
							Bundle arguments = new Bundle();
							arguments.putString("result_num", result_num);
							arguments.putString("cur_page", cur_page);
							arguments.putString("total_page", total_page);
							arguments.putString("goods_sn", goods_sn);
							arguments.putString("goods_number", goods_number);
							arguments.putString("goods_name", goods_name);
							arguments.putString("original_img", original_img);
							arguments.putString("goods_img", goods_img);
							arguments.putString("cat_name", cat_name);
							LogUtils.d(TAG, "cat_name---->" + cat_name);
							arguments.putString("cat_id", cat_id);
							arguments.putString("saveperce", saveperce);
							arguments.putString("shop_price", shop_price);
							arguments.putString("market_price", market_price);
							arguments.putString("image_size_jsonobject_str", image_size_jsonobject_str);
							arguments.putString("goods_grid", goods_grid);
							arguments.putString("goods_id", goods_id);
							arguments.putString("saveprice", saveprice);
							goodsDetailFragment.setArguments(arguments);
							((Activity) context).getFragmentManager()
									.beginTransaction()
									.replace(R.id.goodys_categories_banner_layout, goodsDetailFragment, "goods_detail_fragment")
									.addToBackStack(null)
									.commit();	
						}
					}});
			} catch (Exception e) {
				e.printStackTrace();
				// Because rows are recycled, the price and listener are reset so no values from
				// another item stay on this row.
				viewHolder.mPriceTextView.setText("");
				convertView.setOnClickListener(null);
			}

			return convertView;
		}

		/**
		 * 添加列表项到最后一个
		 * 
		 * @param result
		 */
		public void addItemLast(List<Goods> result) {
			// Appends in server order at the end of the list; the caller must call
			// notifyDataSetChanged.
			goodsItemLinkedList.addAll(result);
		}

		/**
		 * 添加列表项到第一个
		 * 
		 * @param result
		 */
		public void addItemTop(List<Goods> result) {
			// Each item goes to the front in turn, so the batch ends up reversed: adding [a, b] to
			// [c] gives [b, a, c].
			for (Goods item : result) {
				goodsItemLinkedList.addFirst(item);
			}
		}

		/**
		 * 获取goodsItemLinkedList
		 * 
		 * @return goodsItemLinkedList
		 */
		public LinkedList<Goods> getGoodsLinkedList() {
			return goodsItemLinkedList;
		}

		/**
		 * 设置goodsItemLinkedList
		 * 
		 * @param goodsLinkedList
		 */
		public void setGoodsLinkedList(LinkedList<Goods> goodsLinkedList) {
			this.goodsItemLinkedList = goodsLinkedList;
		}
		
		class ViewHolder{
			private ScaleImageView imageView;
			private TextView mPriceTextView;
		}

	}
	
	@Override
	public void onSortByListItemSelected(int position){
		// Offline, the selection is ignored: no dialog is shown, no request is sent, and the sort
		// choice is not saved.
		if (HttpUtils.isConnected(context)) {
			try {
				showProgressDialog(MSG_LOADING);
				int state;
				int currentSortBy = position;

				// Saved so the sort dialog opens with this position next time.
				sort_by_condition = currentSortBy;
				state = 1;
				String url = "common.php";
				String app = "1";
				String m_action = "get_goods_by_category";

				currentPage = 1;
				int page = currentPage;
				String user_id = UserInformation.getInstance().getStringByPrefsKey(
						context, "prefs_user_id", "");
				// The position indexes the search_orderby_value array, and that value is sent as
				// "orderby" in this and all later requests.
				orderbyString = getActivity().getResources().getStringArray(
						R.array.search_orderby_value)[currentSortBy];
				int limit = 20;
				int type = state;
				
				getGoodsByCategory(url, app, m_action, page, user_id, limit, type,ifFilter);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	int sort_by_condition = 0;

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Skips the call while a request is still pending, so a fast scroll cannot request the
		// same page twice.
		if(!mHasRequestedMore){
			try {
				int state = 2;
				String url = "common.php";
				String app = "1";
				String m_action = "get_goods_by_category";
				
				// Increments before the request; a failed or offline request rolls it back inside
				// getGoodsByCategory.
				int page = ++currentPage;
				String user_id = UserInformation.getInstance().getStringByPrefsKey(
						context, "prefs_user_id", "");
				int limit = 20;
				int type = state;
				
				getGoodsByCategory(url, app, m_action, page, user_id, limit, type,ifFilter);
				
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		
	}
	
}
