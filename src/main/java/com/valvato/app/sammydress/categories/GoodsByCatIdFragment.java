/*
 * Shows a paged list of goods for the category id given in the fragment arguments, loaded from the
 * server's get_goods_by_category action. Every fetch goes through get_goods_by_category. Type 2
 * requests (first load, load-more and the retry button) append to the adapter's list. Type 1
 * requests (a sort choice or a filter broadcast) replace the list and bump requestGeneration, so
 * older appends still in flight are dropped. Sort, filter and paging state live in shared fields,
 * so load-more pages reuse whatever sort and filter the last reset set up. A broadcast receiver,
 * registered in onAttach and removed in onDetach, refreshes currency fields, closes the loading
 * dialog on network errors and starts filtered reloads.
 */
package com.valvato.app.sammydress.categories;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
 * Serves as the list's load-more listener, the click listener for the top-bar buttons, the touch
 * listener for its root view and the receiver of the sort dialog's choice.
 */
public class GoodsByCatIdFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener, View.OnTouchListener, IGoodsByCatIdSortByDialogListener {
	public static final String TAG = "GoodsByCatIdFragment";
	XListView mAdapterView = null;
	/**item data list*/
	DetailGoodsAdapter detailGoodsAdapter = null;
	/**
	 * Category id read from the arguments in setupControlers; every request after the first reads
	 * it from here.
	 */
	String mCat_id;
	String mCategoryName;
	CustomToast mToast;
	
	/**current page */
	int currentPage=1;
	Context context;
	TextView mTitleNameTextView;
	private String rateName;
	/**
	 * Multiplier applied to every shop_price in getView; the preference default is "1", so an
	 * unset rate leaves prices unchanged.
	 */
	private String rateValue;
	/**
	 * Symbol shown with each price; getView compares it with one specific symbol to choose between
	 * rounded prices with the symbol after them and two-decimal prices with the symbol in front.
	 */
	private String currencyValue;
	/**
	 * Raw body of the last successful response, handed to the filter screen; it stays null until a
	 * response arrives, so until then the filter button does nothing.
	 */
	private String jsonData;
	
	//the view of loading data and no-data-view
	View loading_data_view;
	/**click to refresh view*/
	View click_to_refresh_view;
	/**click to refresh button*/
	Button click_to_refresh_button;
	/**the order by string*/
	private String orderbyString;
	
	/**
	 * True from setupControlers until onDetach; item taps check it so no detail fragment is
	 * committed after detaching.
	 */
	boolean fragmentRunning=false;
	/**
	 * Filter values taken from the last ACTION_UPDATE_BY_FILTER broadcast; while they are null or
	 * empty the request leaves them out.
	 */
	private String selectedAttrList;
	/**
	 * Set to null by a sort choice, so sorting drops the price filter but keeps the attribute list
	 * and aditionalString.
	 */
	private String selectedPriceNum;
	
	private String aditionalString;
	private boolean ifFilter=false;
	
	/**
	 * Set when a request is sent and cleared when its response is handled; onLoadMore does nothing
	 * while it is set, so scrolling cannot stack duplicate page requests.
	 */
	private boolean mHasRequestedMore;
	/**
	 * Counts type 1 (list-replacing) requests. Each request captures the value it was sent under,
	 * and a type 2 response whose value no longer matches is ignored. For example, load-more is
	 * sent at generation 0, the user then picks a sort (generation becomes 1), and the late page
	 * is dropped instead of being appended to the re-sorted list.
	 */
	private int requestGeneration=0;
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Prices are computed in getView from these fields, so re-reading the prefs and
			// redrawing is enough; no refetch is needed.
			if(action.equals("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY")) {
				rateName = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_ratename", "USD");
				rateValue = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_ratevalue", "1");
				currencyValue = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_currencyvalue", "$");
				if(detailGoodsAdapter != null) {
					detailGoodsAdapter.notifyDataSetChanged();
				}
				
			}else if(action.equals("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR")) {
				// Any queued loading dialog is closed; the -1 status is ignored by
				// dismissProgressDialog.
				dismissProgressDialog(-1);
			}else if(action.equals("com.valvato.app.sammydress.action.ACTION_UPDATE_BY_FILTER")) {
				// The old items disappear at once; the reload below is type 1, so it replaces the
				// list and invalidates pending appends.
				detailGoodsAdapter.clearAllList();
				detailGoodsAdapter.notifyDataSetChanged();

				Bundle extra = intent.getExtras();
				selectedAttrList = extra.getString("selectedAttrList");
				selectedPriceNum = extra.getString("selectedPriceNum");
				aditionalString = extra.getString("aditionalString");
				ifFilter=true;
				
				try {
					String url="common.php";
					String app="1";
					String m_action="get_goods_by_category";
					currentPage=1;
					int page=currentPage;
					String user_id=UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", "");
					boolean enableOrderBy=false;
					// Filtering resets the sort, so later load-more pages are requested unsorted
					// as well.
					orderbyString=null;
					String cid=mCat_id;
					int limit=20;
					int type=1;
					get_goods_by_category(url, app, m_action, page, user_id, enableOrderBy,orderbyString ,limit, cid,type,aditionalString,selectedAttrList,selectedPriceNum,ifFilter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		//register receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY");
		filter.addAction("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR");
		filter.addAction("com.valvato.app.sammydress.action.ACTION_UPDATE_BY_FILTER");
		activity.registerReceiver(mReceiver, filter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.goods_by_cat_id_fragment, null, false);
		// Must run before the preferences access below, since it assigns context.
		setupControlers(view);
		
		// The receiver is registered in onAttach and unregistered in onDetach.
		
		SharedPreferences settings = context.getSharedPreferences("SammydressPrefsFile", 0);
		// Clears the stored filter keys in SammydressPrefsFile each time the view is built.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("selectedAttrList", "");
		editor.putString("selectedPriceKey","");
		editor.putString("aditionalString", "0,0,0,0");
		editor.commit();
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Attached to the root view so touches on areas no child handles reach onTouch below.
		view.setOnTouchListener(this);
		
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so taps on rows that are still visible no longer open detail screens.
		fragmentRunning = false;
		getActivity().unregisterReceiver(mReceiver);
	}	
	
	/**
	 * Reads the arguments and currency prefs, wires the views and listeners, then starts the first
	 * page load and logs the category visit; context is assigned first because every later step
	 * uses it.
	 */
	private void setupControlers(View view) {
		fragmentRunning = true;
		context = getActivity();
		mToast = new CustomToast(context);
		
		rateName = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_ratename", "USD");
		rateValue = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_ratevalue", "1");
		currencyValue = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_currencyvalue", "$");
		

		//获取传递过来的分类ID
		Bundle bundle = getArguments();
		// The fragment must be created with an arguments bundle holding cid and category_name.
		String cid = bundle.getString("cid");
		String categoryName = bundle.getString("category_name");
		mCat_id=cid;
		mCategoryName=categoryName;
		LogUtils.d(TAG, "categoryName--->"+categoryName);
		
		
		LinearLayout top_bar_left_layout = (LinearLayout) view.findViewById(R.id.top_bar_left_layout);
		top_bar_left_layout.setOnClickListener(this);
		
		ImageView mBackwardImageView = (ImageView) view.findViewById(R.id.top_bar_left_imageview);
		mBackwardImageView.setOnClickListener(this);
		mTitleNameTextView = (TextView) view.findViewById(R.id.title_name);
		mTitleNameTextView.setText(mCategoryName);
		

		/*set the right layout*/
		LinearLayout mRightLinearLayout = (LinearLayout) view.findViewById(R.id.top_bar_right_layout);
		mRightLinearLayout.setOnClickListener(this);
		
		/*set the filter layout*/
		LinearLayout mRightFilterLinearLayout = (LinearLayout) view.findViewById(R.id.top_bar_right_layout_filter);
		mRightFilterLinearLayout.setOnClickListener(this);
		
		mAdapterView = (XListView) view.findViewById(R.id.list);
		// Paging is driven only by the pull-up load-more; pull-to-refresh is disabled and
		// onRefresh is empty.
		mAdapterView.setPullLoadEnable(true);
		XListViewFooter footerView = mAdapterView.getmFooterView();
		if(footerView != null) {
			footerView.setState(4);
		}
		mAdapterView.setPullRefreshEnable(false);
		mAdapterView.setXListViewListener(this);
		
		detailGoodsAdapter = new DetailGoodsAdapter(context);
		mAdapterView.setAdapter(detailGoodsAdapter);
		
		View emptyView = view.findViewById(R.id.empty_view);
		loading_data_view = emptyView.findViewById(R.id.loading_data_layout);
		click_to_refresh_view = emptyView.findViewById(R.id.click_to_refresh_layout);
		click_to_refresh_button = (Button) click_to_refresh_view.findViewById(R.id.click_to_refresh_button);
		click_to_refresh_button.setOnClickListener(new ClickToRefreshOnClickListener());
		// The empty view shows the loading layout until the first response; success hides it, and
		// failure swaps in the retry button.
		mAdapterView.setEmptyView(emptyView);
		setEmptyViewVisibility(View.VISIBLE);
		
		/*get data from server*/
		try {
		String url="common.php";
		String app="1";
		String m_action="get_goods_by_category";
		currentPage=1;
		int page=currentPage;
		String user_id=UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", "");
		boolean enableOrderBy=false;
		orderbyString =null;
		int limit=20;
		// The first load is type 2, so it appends to the empty list and is dropped if a sort or
		// filter reload starts before it returns. The filter fields are still null here, so no
		// filter is sent.
		int type=2;
		get_goods_by_category(url, app, m_action, page, user_id, enableOrderBy,orderbyString ,limit, cid,type,aditionalString,selectedAttrList,selectedPriceNum,ifFilter);

		} catch (Exception e) {
			e.printStackTrace();
			// Hides the empty view if building the request throws, such as a JSONException from
			// accumulate.
			setEmptyViewVisibility(View.INVISIBLE);
		}
		
		LogUtils.d(TAG, ">>>>>>>>>>add category<<<<<<<<<<<<");
		String action_name="category";
		String item_category=categoryName;
		String value="";
		String[] extraValue=null;
		String item_id="";
		// Reports the category view for remarketing, then logs an app event through
		// AppEventsLogger; a logging exception is caught so setup still completes.
		SammydressUtil.getInstance().app_remarketing(context, action_name, item_category, value, extraValue, item_id);
		
		
		try {
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			Bundle parameters = new Bundle();
			parameters.putString("fb_content_type", categoryName);
			LogUtils.d("FB-Event","parameters-->"+ parameters.toString());
			logger.logEvent("category", parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRefresh() {
	}
	
	
	/**
	 * Sends one page request or, when offline, shows the retry layout at once. The success handler
	 * turns goods_list into Goods objects and either replaces (type 1) or extends (type 2) the
	 * adapter list, advancing currentPage only after a page parses.
	 */
	private void get_goods_by_category(String url,String app,String m_action,final int page,String user_id,Boolean enableOrderBy,String orderby,int limit,String cid,final int type,String aditional,String selectedAttrList,String price_num,boolean ifFilter) throws Exception {
		// Offline: no request is made and mHasRequestedMore is left as it was, so a later
		// load-more can try again.
		if (!HttpUtils.isConnected(context)) {
			/*close loading dialog*/
			sendMessage(MSG_LOADING_FAILED);
			/*close pull to refresh*/
			mAdapterView.stopLoadMore();
			loading_data_view.setVisibility(View.GONE);
			click_to_refresh_view.setVisibility(View.VISIBLE);
		}else {
		
		// Set before sending, so a load-more triggered while this request is pending is ignored.
		mHasRequestedMore=true;
		if(type==1) {
			// Only list-replacing requests start a new generation; appends keep the current one.
			requestGeneration++;
		}
		final int generation=requestGeneration;
		RequestParams params = new RequestParams();
		params.put("app", app);
		params.put("m_action", m_action);
		
		JSONObject paramJsonObject = new JSONObject();
		paramJsonObject.accumulate("page", page);
		paramJsonObject.accumulate("user_id", user_id);
		paramJsonObject.accumulate("orderby", orderby);
		paramJsonObject.accumulate("limit", limit);
		paramJsonObject.accumulate("cid", cid);
		paramJsonObject.accumulate("is_need_goods_list", "1");
		// aditional and selected_attr_list are sent only when non-empty; selected_price_num is
		// sent whenever it is non-null, even if empty.
		if(aditional!=null && !aditional.equals("") ){
			paramJsonObject.accumulate("aditional", aditional);
		}
		
		if(selectedAttrList !=null && !selectedAttrList.equals("")){
			paramJsonObject.accumulate("selected_attr_list", selectedAttrList);
		}
		
		if(price_num!=null ){
			paramJsonObject.accumulate("selected_price_num", price_num);
		}
		
		// The parameters travel as one JSON string in m_param, alongside the app and m_action form
		// fields.
		params.put("m_param", paramJsonObject.toString());
		
		SammydressRestClient.post(context, url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
					LogUtils.d(TAG, "succeed,statusCode:"+statusCode);
					// Stale append: a type 1 request was sent after this one, so these items
					// belong to an old sort or filter. It returns before the finally block below,
					// leaving mHasRequestedMore to the newer request.
					if(type==2 && generation!=requestGeneration) {
						return;
					}
				
					/*close loading dialog*/
					dismissProgressDialog(MSG_LOADING_SUCCEED);
					setEmptyViewVisibility(View.GONE);
					
					// Stored raw for the filter screen, even when the body holds no goods.
					jsonData=responseString;
					
					try {
						JSONObject jsonObj = new JSONObject(responseString);	
						
						// result_num, cur_page and total_page are page-level values copied into
						// every Goods, so the detail screen receives them with each item.
						String jsonObj_result_num = jsonObj.getString("result_num");
						String jsonObj_cur_page = jsonObj.getString("cur_page");
						String jsonObj_total_page = jsonObj.getString("total_page");
						
						JSONArray jsonArray = jsonObj.getJSONArray("goods_list");
						LogUtils.d(TAG, "jsonObj_result_num:"+jsonObj_result_num+",jsonObj_cur_page:"+jsonObj_cur_page+",jsonObj_total_page:"+jsonObj_total_page+",jsonArray:"+jsonArray.length());
						
						// An empty page leaves the list and currentPage unchanged; the finally
						// block still clears mHasRequestedMore, so the next load-more asks for the
						// same page again.
						if(jsonArray.length() ==0) {
							mToast.show(context.getResources().getString(R.string.no_item_found), Toast.LENGTH_SHORT);
							mAdapterView.stopRefresh();
							mAdapterView.stopLoadMore();
							return;
						}
					
						LinkedList<Goods> goodsItems = new LinkedList<Goods>();
						JSONObject jsonObject;
						for(int i=0; i<jsonArray.length(); i++) {
							jsonObject = jsonArray.optJSONObject(i);
							String goods_sn=jsonObject.getString("goods_sn");
							String goods_number=jsonObject.getString("goods_number");
							String goods_name=jsonObject.getString("goods_name");
							String original_img=jsonObject.getString("original_img");
							String goods_img=jsonObject.getString("goods_img");
							String cat_name=jsonObject.getString("cat_name");
							String cat_id=jsonObject.getString("cat_id");
							String saveperce=jsonObject.getString("saveperce");
							String shop_price=jsonObject.getString("shop_price");
							String market_price=jsonObject.getString("market_price");
							String image_size_jsonobject_str="";
							// image_size is optional; when it is absent an empty string is stored,
							// which getView treats as a 140dp square.
							if(jsonObject.has("image_size")) {
								JSONObject image_size_jsonobject=jsonObject.getJSONObject("image_size");
								image_size_jsonobject_str=image_size_jsonobject.toString();
							}
							String goods_grid=jsonObject.getString("goods_grid");
							String goods_id=jsonObject.getString("goods_id");
							String saveprice=jsonObject.getString("saveprice");
							// Each item gets a placeholder drawable that is shown while its image
							// loads for the first time.
							Drawable drawable = SammydressUtil.getInstance().getRandomDrawable(context);
							Goods goods = new Goods(jsonObj_result_num, jsonObj_cur_page, jsonObj_total_page, goods_sn, goods_number, goods_name, original_img, goods_img, cat_name, cat_id, saveperce, shop_price, market_price, image_size_jsonobject_str, goods_grid, goods_id,saveprice,drawable);
							goodsItems.add(goods);
						}
						
						// Type 1 installs this list object as the adapter's list; type 2 adds the
						// items after those already shown.
						if(type ==1) {
							detailGoodsAdapter.setGoodsLinkedList(goodsItems);
							detailGoodsAdapter.notifyDataSetChanged();
						}else if(type==2) {
							detailGoodsAdapter.addItemLast(goodsItems);
							detailGoodsAdapter.notifyDataSetChanged();
							
							if(goodsItems.size() <=0) {
								XListViewFooter footerView = mAdapterView.getmFooterView();
								if(footerView != null) {
									footerView.setHintViewVisibility(View.GONE);;
								}
							}
						}
						mAdapterView.stopRefresh();
						mAdapterView.stopLoadMore();
						// Advanced only after a page parses, so a failed or empty request for page
						// 3 leaves currentPage at 2.
						currentPage=page;
					}catch(Exception e) {
						e.printStackTrace();
						// A missing required field in any item throws before the adapter is
						// touched, so nothing from that page is shown.
						mToast.show(R.string.get_data_fail, Toast.LENGTH_SHORT);
					}finally{
						mHasRequestedMore = false;
					}	
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A null body is treated as a timeout; every failure then gets the retry layout.
				if(responseString == null){
					mToast.show(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
				}
				
				/*close loading dialog*/
				dismissProgressDialog(MSG_LOADING_FAILED);
				/*close pull to refresh*/
				mAdapterView.stopLoadMore();
				// The retry button belongs to the empty view, which the list shows only while the
				// adapter has no items.
				loading_data_view.setVisibility(View.GONE);
				click_to_refresh_view.setVisibility(View.VISIBLE);
				mHasRequestedMore = false;
			}
		});	
		
		}
	}
	
	@Override
	public void onLoadMore() {
		// Ignored while a request is outstanding; a sort or filter request also sets the flag, so
		// no page can be appended until that reply arrives.
		if(!mHasRequestedMore) {
			try {
				String url="common.php";
				String app="1";
				String m_action="get_goods_by_category";
				// The next page is requested, e.g. after page 1 has loaded this asks for page 2;
				// currentPage advances once that page has loaded. It reuses the current sort and filter fields.
				int page=currentPage+1;
				String user_id=UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", "");
				boolean enableOrderBy=false;
				int limit=20;
				String cid=mCat_id;
				int type=2;
				get_goods_by_category(url, app, m_action, page, user_id, enableOrderBy,orderbyString ,limit, cid,type,aditionalString,selectedAttrList,selectedPriceNum,ifFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * adapter
	 *
	 */
	class DetailGoodsAdapter extends BaseAdapter {
		/**
		 * Rows are built from the Goods in goodsItemLinkedList, and prices use the fragment's
		 * currency fields at draw time, so a currency change only needs notifyDataSetChanged.
		 */
		private Context context;
		private LayoutInflater layoutInflater;
		/**the goods item list*/
		private LinkedList<Goods> goodsItemLinkedList;
		
		
		private DisplayImageOptions defaultOptions;
		/**
		 * URIs whose image has loaded at least once; only URIs missing from it get the placeholder
		 * drawable when loading starts.
		 */
		private List<String> displayedImages;
		
		
		public DetailGoodsAdapter(Context context) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
			goodsItemLinkedList = new LinkedList<Goods>();
			// Images are cached in memory and on disk, and EXIF orientation is applied.
			defaultOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.build();
			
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
		 * Empties the list in place; callers follow with notifyDataSetChanged so the list view
		 * redraws.
		 */
		public void clearAllList() {
			if(goodsItemLinkedList!= null) {
				goodsItemLinkedList.clear();
			}
			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: only a new row is inflated and has its views looked up, while a
			// reused row takes them from its tag.
			if(convertView == null) {
				convertView = layoutInflater.inflate(R.layout.home_fragment_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ScaleImageView) convertView.findViewById(R.id.news_pic);
				viewHolder.mPriceTextView = (TextView) convertView.findViewById(R.id.price_textview);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			try{
				// Copied into final locals so the click listener below captures this item's data.
				final Goods goods = (Goods) getItem(position);
				final String result_num=goods.getResult_num();
				final String cur_page=goods.getCur_page();
				final String total_page=goods.getTotal_page();
				final String goods_sn=goods.getGoods_sn();
				final String goods_number=goods.getGoods_number();
				final String goods_name=goods.getGoods_name();
				final String original_img=goods.getOriginal_img();
				final String goods_img=goods.getGoods_img();
				final String cat_name=goods.getCat_name();
				final String cat_id=goods.getCat_id();
				final String saveperce=goods.getSaveperce();
				final String shop_price=goods.getShop_price();
				final String market_price=goods.getMarket_price();
				final String image_size_jsonobject_str=goods.getImage_size_jsonobject_str();
				final String goods_grid=goods.getGoods_grid();
				final String goods_id=goods.getGoods_id();
				final String saveprice=goods.getSaveprice();
				final Drawable drawable=goods.getDrawable();
				
				int width=0;
				int height=0;
				// An empty size string means the item had no image_size; a 140dp square is used.
				// The literal "x" means no size, so 480x480 is used. Otherwise "WxH" is split,
				// e.g. "600x800" gives width 600 and height 800. A malformed value throws, and the
				// catch below clears the recycled row's price and click listener.
				if("".equals(image_size_jsonobject_str)) {
					width=SammydressUtil.dip2px(context,140);
					height=SammydressUtil.dip2px(context,140);
				}else {
					JSONObject image_size_jsonobject=new JSONObject(image_size_jsonobject_str);
					String image_size_original_img=image_size_jsonobject.getString("original_img");
					if("x".equals(image_size_original_img)) {
						width=480;
						height=480;
					}else {
						String[] pic_property=image_size_original_img.split("x");
						width=Integer.valueOf(pic_property[0]);
						height=Integer.valueOf(pic_property[1]);
					}
				}
				
				viewHolder.imageView.setImageWidth(width);
				viewHolder.imageView.setImageHeight(height);
				
				// A URI that has loaded before shows no placeholder while it is fetched again.
				ImageLoader.getInstance().displayImage(goods_img, viewHolder.imageView, defaultOptions, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						boolean firstDisplay = !displayedImages.contains(imageUri);
						if(firstDisplay) {
							ImageView imageView = (ImageView) view;
							imageView.setImageDrawable(drawable);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Only successful loads are recorded, so a failed image shows its
						// placeholder again on the next attempt.
						if(loadedImage != null) {
							boolean firstDisplay = !displayedImages.contains(imageUri);
							if(firstDisplay) {
								displayedImages.add(imageUri);
							}
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
				
				// For this one symbol the converted price is rounded to a whole number by
				// DecimalFormat("0") (half-even rounding) and the symbol goes after it; for
				// example shop_price "10" with rate "1.26" gives 12.6, shown as 13 followed by the
				// symbol. Any other symbol goes in front of a two-decimal value in the default
				// locale, for example "$" with 10 and rate 1 gives "$10.00".
				if("\u5186".equals(currencyValue)) {
					Double temp_shop_price = Double.valueOf(shop_price) * Double.valueOf(rateValue);
					DecimalFormat df=new DecimalFormat("0");
					int new_price = Integer.parseInt(df.format(temp_shop_price));
					viewHolder.mPriceTextView.setText(new_price + "\u5186");
				}else {
					viewHolder.mPriceTextView.setText(currencyValue+String.format("%.2f", Double.valueOf(shop_price) * Double.valueOf(rateValue)));
				}

				// A new listener is set on every bind, so a recycled row always opens the item now
				// at its position.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Replaces the container with the detail fragment and adds the change to
						// the back stack, so Back returns to this list.
						if(fragmentRunning) {
							GoodsDetailFragment goodsDetailFragment = new GoodsDetailFragment();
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
							LogUtils.d(TAG, "cat_name---->"+cat_name);
							arguments.putString("cat_id", cat_id);
							arguments.putString("saveperce", saveperce);
							arguments.putString("shop_price", shop_price);
							arguments.putString("market_price", market_price);
							arguments.putString("image_size_jsonobject_str", image_size_jsonobject_str);
							arguments.putString("goods_grid", goods_grid);
							arguments.putString("goods_id", goods_id);
							arguments.putString("saveprice", saveprice);
							goodsDetailFragment.setArguments(arguments);
							((Activity)context).getFragmentManager().beginTransaction().replace(R.id.goodys_by_cat_id_layout, goodsDetailFragment, "goods_detail_fragment").addToBackStack(null).commit();
						}
					}
				});
			}catch(Exception e) {
				e.printStackTrace();
				viewHolder.mPriceTextView.setText("");
				convertView.setOnClickListener(null);
			}
			
			return convertView;
		}

		class ViewHolder {
			ScaleImageView imageView;
			TextView mPriceTextView;
		}
		
		
		/**
		 * Appends the batch in order after the existing items.
		 */
		public void addItemLast(List<Goods> result) {
			goodsItemLinkedList.addAll(result);
		}
		
		/**
		 * Inserting each item at the front reverses the batch: [a, b] ends up as b, a, followed by
		 * the old items.
		 */
		public void addItemTop(List<Goods> result) {
			for (Goods item : result) {
				goodsItemLinkedList.addFirst(item);
			}
		}

		public LinkedList<Goods> getGoodsLinkedList() {
			return goodsItemLinkedList;
		}

		/**
		 * Keeps the caller's list object rather than copying it, so later appends go into that
		 * same object.
		 */
		public void setGoodsLinkedList(LinkedList<Goods> goodsLinkedList) {
			this.goodsItemLinkedList = goodsLinkedList;
		}
	}
	
	/**
	 * Retries after a failure by swapping the retry layout for the loading layout and requesting
	 * page 1 with the sort reset. The filter fields are kept. It is type 2, so it appends to the
	 * current list and is dropped if a reset started after it.
	 */
	class ClickToRefreshOnClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			click_to_refresh_view.setVisibility(View.GONE);
			loading_data_view.setVisibility(View.VISIBLE);

			try {
				String url="common.php";
				String app="1";
				String m_action="get_goods_by_category";
				currentPage=1;
				int page=currentPage;
				String user_id=UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", "");
				boolean enableOrderBy=false;
				orderbyString =null;
				int limit=20;
				String cid=mCat_id;
				int type=2;
				get_goods_by_category(url, app, m_action, page, user_id, enableOrderBy,orderbyString ,limit, cid,type,aditionalString,selectedAttrList,selectedPriceNum,ifFilter);

				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.top_bar_left_layout:
		case R.id.top_bar_left_imageview:
			// Both back controls pop the top entry off the back stack.
			getFragmentManager().popBackStack();
			break;
		case R.id.top_bar_right_layout:
			/*show order by dialog*/
			GoodsByCatIdSortByDialogFragment.show(getActivity(), this, sort_by_condition);
			break;

		case R.id.top_bar_right_layout_filter:
			/*go to filter activity*/
			if(jsonData != null && !jsonData.equals("") && !jsonData.equals("null")){
				Bundle bundler = new Bundle();
				bundler.putString("json_data", jsonData);

				Intent intentTmp = new Intent(context, GoodsbyCatIdFilterActivity.class);
				intentTmp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentTmp.putExtras(bundler);
				startActivity(intentTmp);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every touch that reaches the root view, so it is not passed back to the parent.
		return true;
	}	

	/**
	 * Status codes for mHandler: MSG_LOADING shows the dialog, and the other two both dismiss it.
	 */
	public static final int MSG_LOADING = 0;
	public static final int MSG_LOADING_SUCCEED = 1;
	public static final int MSG_LOADING_FAILED = 2;

	/**
	 * Created with the constructing thread's looper, so dialog changes posted through sendMessage
	 * run on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOADING:
				showProgressDialog(msg.what);
				break;

			// Falls through: failure and success are handled the same way, by dismissing the
			// dialog.
			case MSG_LOADING_FAILED:

			case MSG_LOADING_SUCCEED:
				dismissProgressDialog(msg.what);
				break;
			}
		}
	};

	public void setEmptyViewVisibility(int viewStatus) {
		View view = mAdapterView.getEmptyView();
		if (view != null) {
			view.setVisibility(viewStatus);
		}
	}

	/**
	 * Removes any queued message with the same code before posting, so repeated calls collapse
	 * into one pending message.
	 */
	private void sendMessage(int status) {
		Message msg = mHandler.obtainMessage(status);
		mHandler.removeMessages(status);
		mHandler.sendMessage(msg);
	}

	/* loading dialog */	ProgressDialogFragment mProgressDialog;
	/**
	 * Keeps the dialog in mProgressDialog so dismissProgressDialog can close it; status is not
	 * used.
	 */
	private void showProgressDialog(int status) {
		mProgressDialog = (ProgressDialogFragment) ProgressDialogFragment.createBuilder(context, getFragmentManager()).setMessage(R.string.loading).setCancelable(false).show();
	}

	/**
	 * Allows dismissal after the activity has saved its state, and does nothing if no dialog was
	 * ever shown; status is not used.
	 */
	private void dismissProgressDialog(int status) {
		if (mProgressDialog != null) {
			mProgressDialog.dismissAllowingStateLoss();
		}
	}
	
	/**
	 * Index of the last chosen sort option; it selects from search_orderby_value and is passed
	 * back to the dialog.
	 */
	int sort_by_condition = 0;
	@Override
	public void onSortByListItemSelected(int which) {
		// When offline the choice is ignored, and the list, sort and index stay as they were.
		if(!HttpUtils.isConnected(context)) {
			
		}else {
			
			detailGoodsAdapter.clearAllList();
			detailGoodsAdapter.notifyDataSetChanged();
			
			try {
				// Shown here and closed when the response arrives, whether it succeeds or fails,
				// or by the network-error broadcast.
				showProgressDialog(MSG_LOADING);
				sort_by_condition = which;
			
				String url="common.php";
				String app="1";
				String m_action="get_goods_by_category";
				currentPage=1;
				int page=currentPage;
				String user_id=UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", "");
				boolean enableOrderBy=true;
				// which indexes the search_orderby_value array, so the dialog's options must match
				// that array's order and length.
				orderbyString =getActivity().getResources().getStringArray(R.array.search_orderby_value)[which];	
				int limit=20;
				String cid=mCat_id;
				int type=1;
				// The price filter is dropped for this and later requests, while the attribute and
				// aditional filters stay.
				selectedPriceNum=null;
				get_goods_by_category(url, app, m_action, page, user_id, enableOrderBy,orderbyString ,limit, cid,type,aditionalString,selectedAttrList,null, ifFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
