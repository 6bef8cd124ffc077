/*
 * Shows the user's coupons as a paged list, filtered by three tabs, each mapped to a (use_status,
 * expired) pair: valid (1,0), used (2,0) and expired (0,1). loadCouponData resets the list and
 * fetches page 0 from user.php with the promotion_list action. onLoadMore, fired by pulling up,
 * fetches curPage and appends it. mRequestSeq is bumped on every reload, so responses that belong
 * to an earlier tab are dropped. The loading, list and refresh layouts are switched so that one
 * shows at a time.
 */
package com.valvato.app.sammydress.account;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressRestClient;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.view.XListView;
import com.valvato.app.sammydress.view.XListViewFooter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description: MyCouponFragment <br>
 * <p>
 * </p>
 */
public class MyCouponFragment extends Fragment implements View.OnClickListener,View.OnTouchListener,XListView.IXListViewListener {

	public final static String TAG = "MyCouponFragment";
	private Context mContext;
	private Resources mResource;
	private LayoutInflater inflater;

	// data
	private String userId;
	private MyCouponAdapter mCouponAdapter;
	private ArrayList<MyCoupon> myCouponList;

	// view
	private XListView mListView; 						// frgment list view
	private LinearLayout mContainerLayout;
	private LinearLayout mLoadingLayout;				
	private LinearLayout mRefreshLayout;				
	private LinearLayout mTopBarLeftLayout;				// 返回按钮	
	private Button mRefreshButton;						// click to refresh
	private LinearLayout mCouponTitleLayout;				// my coupon list header
	private TextView mCouponTitleStatus;				// my coupon list header status
	private TextView mEmptyCouponMsg;					// 空提示语

	private RadioButton mValidTextView;					// 有效优惠卷tab
	private RadioButton mUsedTextView;					// 已使用优惠卷tab
	private RadioButton mExpiredTextView;				// 已过期优惠卷tab

	// request data
	private int curPage 		= 0;
	/**
	 * Filter of the last reload, reused by the refresh button and by load-more; it is sent only
	 * when above 0.
	 */
	private int curUseStatus 	= 1;
	/**
	 * 1 only on the expired tab; it is sent only when above 0 and also picks the header status
	 * text.
	 */
	private int curExpired		= 0;
	/**
	 * Kept as a string because every value in m_param is sent as a JSON string.
	 */
	private String pageSize		= "30";
	private String url 			= "user.php";
	private String app 			= "1";
	private String m_action 	= "promotion_list";
	/**
	 * Blocks a second load-more while one is in flight; each branch of the response handler clears
	 * it.
	 */
	private boolean mHasRequestedMore = false;
	/**
	 * Bumped by loadCouponData; handlers compare the value they captured with it to tell whether
	 * the tab has changed since their request.
	 */
	private int mRequestSeq = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d(TAG, "onCreateView");
		
		mContext = getActivity();
		mResource = getResources();
		inflater = LayoutInflater.from(mContext);
		// An empty user id is sent unchanged if none is stored.
		userId = UserInformation.getInstance().getStringByPrefsKey(mContext, "prefs_user_id", "");
		
		// Created before the views exist so onViewCreated can attach it straight away.
		mCouponAdapter = new MyCouponAdapter(mContext);
		myCouponList = new ArrayList<MyCoupon>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_coupon_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mListView = (XListView)view.findViewById(R.id.my_coupon_listview);
		
		mValidTextView = (RadioButton)view.findViewById(R.id.my_coupon_valid);
		mUsedTextView = (RadioButton)view.findViewById(R.id.my_coupon_used);
		mExpiredTextView = (RadioButton)view.findViewById(R.id.my_coupon_expired);
		
		mLoadingLayout = (LinearLayout)view.findViewById(R.id.loading_data_layout);
		mRefreshLayout = (LinearLayout)view.findViewById(R.id.click_to_refresh_layout);
		mContainerLayout = (LinearLayout)view.findViewById(R.id.my_coupon_fragment_container);
		// Inflated with the fragment's own inflater and no parent, because it becomes a list
		// header, not part of the fragment layout.
		mCouponTitleLayout = (LinearLayout)inflater.inflate(R.layout.my_coupon_title, null);
		mCouponTitleStatus = (TextView)mCouponTitleLayout.findViewById(R.id.my_coupon_title_status);
		mTopBarLeftLayout = (LinearLayout)view.findViewById(R.id.topbar_left_layout);
		mRefreshButton = (Button)view.findViewById(R.id.click_to_refresh_button);
		mEmptyCouponMsg = (TextView)view.findViewById(R.id.my_coupon_empty_msg);
		
		// set can pull up or down
		mListView.setPullLoadEnable(true);
		// Pull-down refresh stays off, which is why onRefresh is empty.
		mListView.setPullRefreshEnable(false);
		
		// cancel footview prompt text. 
		XListViewFooter footerView = mListView.getmFooterView(); 
		// Hides the footer hint so pulling up shows no prompt text.
		if (footerView != null) {
			footerView.setState(4);
			footerView.setHintViewVisibility(View.GONE);
		}

		mListView.setXListViewListener(this);
		// Added before setAdapter, because older ListView versions reject headers added after an
		// adapter is set.
		mListView.addHeaderView(mCouponTitleLayout);
		mListView.setAdapter(mCouponAdapter);
		// Shown whenever the adapter is empty; its text is chosen per tab in loadCouponData.
		mListView.setEmptyView(mEmptyCouponMsg);
		// Matches the first load below, which uses the valid-tab filter (1,0).
		mValidTextView.setChecked(true);

		mValidTextView.setOnClickListener(this);
		mUsedTextView.setOnClickListener(this);
		mExpiredTextView.setOnClickListener(this);
		mTopBarLeftLayout.setOnClickListener(this);
		mRefreshButton.setOnClickListener(this);
		// onTouch returns true, so touches that no child handles stop at this root view instead of
		// passing on.
		view.setOnTouchListener(this);
		
		loadCouponData(1,0);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.topbar_left_layout:	// back
			getFragmentManager().popBackStack();
			break;
		case R.id.click_to_refresh_button:	// refresh
			// Retries the current filter from page 0, including one stored while offline.
			loadCouponData(curUseStatus,curExpired);
			break;
		case R.id.my_coupon_valid:	// 有效码
			loadCouponData(1,0);
			break;
		case R.id.my_coupon_used:	// 已使用
			loadCouponData(2,0);
			break;
		case R.id.my_coupon_expired:	// 已过期
			loadCouponData(0,1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * pull refresh
	 */
	@Override
	public void onRefresh() {}

	/**
	 * pull up to load more
	 */
	@Override
	public void onLoadMore() {
		// Ignores pulls while an earlier page is still loading.
		if (!mHasRequestedMore) {
			mHasRequestedMore = true;
			// Captured now, so a tab switch made before the reply arrives can be detected.
			final int requestSeq = mRequestSeq;
			try {
				RequestParams params = new RequestParams();		
				params.put("app",app);
				params.put("m_action",m_action);
				
				JSONObject paramJsonObject = new JSONObject();
				paramJsonObject.accumulate("user_id", userId);
				paramJsonObject.accumulate("page_size", pageSize);
				// Requests the next unread page; for example, after the first load curPage is 1,
				// so "1" is sent.
				paramJsonObject.accumulate("cur_page", Integer.toString(curPage));
				// Same filter rule as loadCouponData, so the appended pages match the tab shown.
				if (curUseStatus > 0) {
					paramJsonObject.accumulate("use_status", Integer.toString(curUseStatus));
				}
				if (curExpired > 0) {
					paramJsonObject.accumulate("expired", Integer.toString(curExpired));
				}
				
				params.put("m_param",paramJsonObject.toString());
				SammydressRestClient.post(mContext, url, params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,String responseString) {
		
						Log.d(TAG,responseString.toString());
						// A reload ran in between, so this page belongs to an older tab and is
						// discarded.
						if (requestSeq != mRequestSeq) {
							mHasRequestedMore = false;
							return;
						}
						// A JSON error shows the network error layout.
						ArrayList<MyCoupon> myMoreArrayList = new ArrayList<MyCoupon>();
						try {
							JSONArray couponJsonArray = new JSONArray(responseString);
							
							for (int i=0; i<couponJsonArray.length(); i++) {
								JSONObject object = (JSONObject)couponJsonArray.get(i);
								String id,code,expTime,ciShu,times,fangShi,youHuilv,formatExpTime,tips;
								// Keys absent from the object stay empty strings instead of
								// throwing.
								id = code = expTime = ciShu = times = fangShi = youHuilv = formatExpTime = tips = "";
								
								if(object.has("id")){
									id = object.getString("id");
								}
								if(object.has("code")){
									code = object.getString("code");
								}
								if(object.has("exp_time")){
									expTime = object.getString("exp_time");
								}
								if(object.has("cishu")){
									ciShu = object.getString("cishu");
								}
								if(object.has("times")){
									times = object.getString("times");
								}
								if(object.has("fangshi")){
									fangShi = object.getString("fangshi");
								}
								if(object.has("youhuilv")){
									youHuilv = object.getString("youhuilv");
								}
								if(object.has("format_exp_time")){
									formatExpTime = object.getString("format_exp_time");
								}
								if(object.has("tips")){
									tips = object.getString("tips");
								}
								
								MyCoupon coupon = new MyCoupon(id, code, expTime, ciShu, times, fangShi, youHuilv, formatExpTime, tips);
								myMoreArrayList.add(coupon);
								
							}
						} catch (JSONException jsonException) {
							jsonException.toString();
							showNetworkError();
							mHasRequestedMore = false;
							return;
						}
		
						// curPage advances only when a page held coupons, so pulling again after
						// an empty page asks for the same page.
						if (myMoreArrayList.size() > 0) {
							mCouponAdapter.addCouponArrayList(myMoreArrayList);
							mCouponAdapter.notifyDataSetChanged();
							curPage++;
						}
						
						showMainContainer();
						// Ends the list's footer loading state.
						mListView.stopRefresh();
						mListView.stopLoadMore();
						mHasRequestedMore = false;
					}
		
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Replaces the list with the refresh layout and clears the guard so a
						// later pull can try again.
						showNetworkError();
						mHasRequestedMore = false;
					}
				});
			} catch (JSONException jsonException) {
				jsonException.toString();
			}
		}
	}

	/**
	 * show loading layout
	 */
	public void showLoading() {
		mRefreshLayout.setVisibility(View.GONE);
		mContainerLayout.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * show main container layout
	 */
	public void showMainContainer() {
		mRefreshLayout.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.GONE);
		mContainerLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * show network connect error.
	 */
	public void showNetworkError() {
		mRefreshLayout.setVisibility(View.VISIBLE);
		mLoadingLayout.setVisibility(View.GONE);
		mContainerLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Load coupon list. first network request. 
	 */
	public void loadCouponData(int useStatus,int expired) {
		// Stored before the connectivity check, so the refresh button retries this filter even
		// when the device is offline.
		curUseStatus = useStatus;
		curExpired = expired;
		// Bumped before the early return, so an in-flight reply from the previous tab is dropped
		// even when no new request is sent.
		mRequestSeq++;
		if (!HttpUtils.isConnected(mContext)) {
			showNetworkError();
			return;
		}
		
		showLoading();
		// Pagination restarts at page 0 for each reload.
		curPage = 0;
		// After a load, the adapter holds this same list object, so clearing it here also empties
		// what the adapter shows. Later load-more pages are appended into it as well.
		myCouponList.clear();
		mCouponAdapter.cleanAllData();
		mCouponAdapter.notifyDataSetChanged();
		mListView.stopRefresh();
		mListView.stopLoadMore();
		
		try {
			RequestParams params = new RequestParams();		
			params.put("app",app);
			params.put("m_action",m_action);
			
			JSONObject paramJsonObject = new JSONObject();
			paramJsonObject.accumulate("user_id", userId);
			paramJsonObject.accumulate("page_size", pageSize);
			paramJsonObject.accumulate("cur_page", Integer.toString(curPage));
			if (useStatus > 0) {
				paramJsonObject.accumulate("use_status", Integer.toString(useStatus));
			}
			if (expired > 0) {
				paramJsonObject.accumulate("expired", Integer.toString(expired));
			}
			final int requestSeq = mRequestSeq;
			
			params.put("m_param",paramJsonObject.toString());
			SammydressRestClient.post(mContext, url, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,String responseString) {
	
					Log.d(TAG,responseString.toString());
					// A newer reload has started, so this reply is ignored.
					if (requestSeq != mRequestSeq) {
						return;
					}
					try {
						JSONArray couponJsonArray = new JSONArray(responseString);
						
						for (int i=0; i<couponJsonArray.length(); i++) {
							JSONObject object = (JSONObject)couponJsonArray.get(i);
							String id,code,expTime,ciShu,times,fangShi,youHuilv,formatExpTime,tips;
							id = code = expTime = ciShu = times = fangShi = youHuilv = formatExpTime = tips = "";
							
							if(object.has("id")){
								id = object.getString("id");
							}
							if(object.has("code")){
								code = object.getString("code");
							}
							if(object.has("exp_time")){
								expTime = object.getString("exp_time");
							}
							if(object.has("cishu")){
								ciShu = object.getString("cishu");
							}
							if(object.has("times")){
								times = object.getString("times");
							}
							if(object.has("fangshi")){
								fangShi = object.getString("fangshi");
							}
							if(object.has("youhuilv")){
								youHuilv = object.getString("youhuilv");
							}
							if(object.has("format_exp_time")){
								formatExpTime = object.getString("format_exp_time");
							}
							if(object.has("tips")){
								tips = object.getString("tips");
							}
							
							MyCoupon coupon = new MyCoupon(id, code, expTime, ciShu, times, fangShi, youHuilv, formatExpTime, tips);
							myCouponList.add(coupon);
							
						}
					} catch (JSONException jsonException) {
						jsonException.toString();
						showNetworkError();
						return;
					}
	
					// On success, the adapter is given myCouponList itself, not a copy, and
					// curPage becomes 1 so the first pull-up asks for page 1.
					if (myCouponList.size() > 0) {
						mCouponAdapter.setCouponArrayList(myCouponList);
						mCouponAdapter.notifyDataSetChanged();
						curPage++;
					} else {
						// Picks the empty message per tab; the expired tab (0,1) falls to the last
						// branch.
						if (useStatus == 1) {
							mEmptyCouponMsg.setText(R.string.my_coupon_empty_valid_msg);
						} else if (useStatus == 2) {
							mEmptyCouponMsg.setText(R.string.my_coupon_empty_used_msg);
						} else {
							mEmptyCouponMsg.setText(R.string.my_coupon_empty_expired_msg);
						}
					}
					
					// The valid and used tabs both send expired 0 and share status_1; only the
					// expired tab shows status_2.
					if (expired == 0) {
						mCouponTitleStatus.setText(mResource.getString(R.string.my_coupon_status_1));
					} else {
						mCouponTitleStatus.setText(mResource.getString(R.string.my_coupon_status_2));
					}
					showMainContainer();
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// Any HTTP failure hides the list behind the refresh layout.
					showNetworkError();
				}
			});
		} catch (JSONException jsonException) {
			jsonException.toString();
		}
	}
	
	/**
	 * Adapter
	 */
	class MyCouponAdapter extends BaseAdapter {
		private ArrayList<MyCoupon> curCouponList = new ArrayList<MyCoupon>();
		
		/**
		 * The context is unused; rows are inflated with the fragment's inflater.
		 */
		MyCouponAdapter(Context mContext) {
		}
		
		// set data for adapter to show. 
		public void setCouponArrayList(ArrayList<MyCoupon> mArrayList) {
			// Keeps the caller's list reference, so later changes the caller makes to that list
			// show in the adapter.
			curCouponList = mArrayList;
		}
		
		// add data for adapter to show. 
		public void addCouponArrayList(ArrayList<MyCoupon> mArrayList) {
			// Appends in place, which also grows the list passed to setCouponArrayList.
			curCouponList.addAll(mArrayList);
		}
		
		// clear all data for adapter
		public void cleanAllData() {
			curCouponList.clear();
		}
		
		@Override
		public int getCount() {
			// Counts only coupons; the ListView adds the header row on its own.
			return curCouponList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return curCouponList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			
			// Rows are reused, and ViewHolder caches the three TextViews so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_coupon_fragment_item, null);
				
				viewHolder = new ViewHolder();
				viewHolder.couponCode	= (TextView)convertView.findViewById(R.id.coupon_code);
				viewHolder.expiryDate	= (TextView)convertView.findViewById(R.id.coupon_expiry);
				viewHolder.couponStatus	= (TextView)convertView.findViewById(R.id.coupon_status);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			MyCoupon curCouponItem 	= curCouponList.get(position);	
			String code 			= curCouponItem.getCode();
			String formatExpiryDate = curCouponItem.getFortmatExpTime();
			String couponState 		= curCouponItem.getTips();
	
			viewHolder.couponCode.setText(code);
			viewHolder.expiryDate.setText(formatExpiryDate);
			// The tips text is parsed as HTML, so markup sent by the server is rendered as styled
			// text.
			viewHolder.couponStatus.setText(Html.fromHtml(couponState));
			
			return convertView;
		}
		
		class ViewHolderStatus {
			TextView couponSatus;
		}
		class ViewHolder {
			TextView couponCode;
			TextView expiryDate;
			TextView couponStatus;
		}
	}
}
