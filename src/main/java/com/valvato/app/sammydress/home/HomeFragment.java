/*
 * Shows the home screen's product feed: a list of goods loaded from the server page by page, with
 * an optional timed banner header and a sign-in coupon prompt. The first page is requested when a
 * splash-end broadcast arrives or the refresh button is tapped. app_home_page posts the request,
 * and its response handler parses the goods into Goods objects, which either replace the adapter's
 * list (type 1) or are appended to it (type 2). currentPage and mHasRequestedMore are shared by
 * onLoadMore and the response callbacks, so load-more does not start a second request while one is
 * pending, and a failed load-more rolls the page back. A receiver registered in onCreateView and
 * removed in onDetach reacts to currency changes, deep links and coupon events, while a scroll
 * listener shows or hides the top bar, the tab group and the scroll-to-top button.
 */
package com.valvato.app.sammydress.home;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.valvato.app.sammydress.MainActivity;
import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressApplication;
import com.valvato.app.sammydress.SammydressRestClient;
import com.valvato.app.sammydress.account.LoginActivity;
import com.valvato.app.sammydress.account.UserInformation;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.ImageUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.SammydressUtil;
import com.valvato.app.sammydress.view.CustomToast;
import com.valvato.app.sammydress.view.PLA_AbsListView;
import com.valvato.app.sammydress.view.PLA_AbsListView.OnDetectScrollListener;
import com.valvato.app.sammydress.view.ScaleImageView;
import com.valvato.app.sammydress.view.XListView;
import com.valvato.app.sammydress.view.XListView.IXListViewListener;
import com.valvato.app.sammydress.view.XListViewFooter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the list's load-more listener and as the touch listener installed on the fragment's root
 * view.
 */
public class HomeFragment extends Fragment implements IXListViewListener,
		OnTouchListener {

	/**
	 * Host activity captured in onAttach; the scroll listener calls it to show or hide the tab
	 * group, so the host must be a MainActivity or the cast throws.
	 */
	MainActivity mMainActivity;
	private SammydressApplication sammydressApp;
	private CustomToast mToast;
	private Context context;
	public static final String TAG = "HomeFragment";
	public static final String CLIENT_ID = "YOUR_CLIENT_ID";

	LinearLayout content_home_layout;
	private ImageView bannerIV;

	LinearLayout give_15_percent_layout;
	private ImageView scrollTop;
	private Animation mShowControllsAnimation, mHideControllsAnimation;

	View loading_data_view, click_to_refresh_view;

	public final String consumer_key = "YOUR_CONSUMER_KEY";
	public final String secret_key = "YOUR_SECRET_KEY";

	/**
	 * Time in ms of the last item tap that opened a detail screen; a tap within 1000 ms of it is
	 * ignored, e.g. a tap at 4900 after one at 4500 does nothing.
	 */
	private long lastPressTime;
	private XListView mAdapterView = null;
	private CustomHomePageAdapter customHomePageAdapter = null;

	Button click_to_refresh_button;

	/**
	 * Currency name, rate and symbol are read from preferences in setupControlers and again on the
	 * currency-change broadcast; getView multiplies each shop_price by rateValue and adds
	 * currencyValue.
	 */
	private String rateName;
	private String rateValue;
	private String currencyValue;
	/**
	 * Page sent as cur_page: it starts at 1, onLoadMore pre-increments it, a failed type 2 request
	 * decrements it again, and the refresh button resets it to 1.
	 */
	private int currentPage = 1;
	private int pageSize = 20;
	/**
	 * screenWidth picks the banner image variant; bannerWidth is that width less 12 dp (6 dp
	 * padding on each side), e.g. 1080 px at density 3 gives 1080 - 36 = 1044 px, the width used
	 * to scale the banner's height.
	 */
	private int screenWidth = 0;
	private int bannerWidth = 0;

	private boolean fragmentRunning = false;

	/**
	 * What mHandler turns into the banner's hide animation; it is posted with a delay of the
	 * banner's remaining seconds.
	 */
	private static final int BANNER_HIDE = 1;

	/**
	 * True while an app_home_page request is in flight; onLoadMore sends nothing while it is set,
	 * and both response callbacks clear it.
	 */
	private boolean mHasRequestedMore = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreateView");
		// Inflated without attaching to container, because the fragment framework attaches the
		// returned view itself.
		View view = inflater.inflate(R.layout.home_fragment, container, false);
		setupControlers(view);

		// Registered on the activity here and unregistered in onDetach; setupControlers has
		// already run, so every field the receiver touches is set, and the splash-end action is
		// what triggers the first page load.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY");
		filter.addAction("com.valvato.app.sammydress.action.ACTION_SPLASH_END");
		filter.addAction("com.valvato.app.sammydress.action.ACTION_HOME_REMARKETING");
		filter.addAction("com.valvato.app.sammydress.action.ACTION_DEEP_LINK_PRODUCT");
		filter.addAction("com.valvato.app.sammydress.action.ACTION_HIDDE_COUPON_LAYOUT");
		getActivity().registerReceiver(mReceiver, filter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.d(TAG, "onResume");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.d(TAG, "onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();

		LogUtils.d(TAG, "onDetach()");
		fragmentRunning = false;

		// Drops any pending BANNER_HIDE message so the delayed animation cannot run against the
		// banner after the fragment is gone.
		mHandler.removeCallbacksAndMessages(null);
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The root view consumes every touch that its children leave unhandled (onTouch returns
		// true), so those touches do not reach views behind the fragment.
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Wires all views, listeners and animations and reads the currency preferences; it is called
	 * once from onCreateView, before the receiver is registered.
	 */
	private void setupControlers(View view) {
		fragmentRunning = true;
		context = getActivity();
		sammydressApp = (SammydressApplication) context
				.getApplicationContext();
		mToast = new CustomToast(context);

		DisplayMetrics display = getResources().getDisplayMetrics();
		screenWidth = display.widthPixels;
		// The 12 dp subtracted matches the 6 dp left and right padding given to bannerIV below.
		bannerWidth = (screenWidth - SammydressUtil.dip2px(context, 12));

		rateName = UserInformation.getInstance().getStringByPrefsKey(context,
				"prefs_ratename", "USD");
		rateValue = UserInformation.getInstance().getStringByPrefsKey(context,
				"prefs_ratevalue", "1");
		currencyValue = UserInformation.getInstance().getStringByPrefsKey(
				context, "prefs_currencyvalue", "$");
		mAdapterView = (XListView) view.findViewById(R.id.list);
		
		// Load-more is enabled, and the footer starts in state 4 before any page has loaded.
		mAdapterView.setPullLoadEnable(true);
		XListViewFooter footerView = mAdapterView.getmFooterView();
		if (footerView != null) {
			footerView.setState(4);
		}

		// Pull-to-refresh is off, which is why onRefresh has an empty body.
		mAdapterView.setPullRefreshEnable(false);
		mAdapterView.setXListViewListener(this);

		customHomePageAdapter = new CustomHomePageAdapter(context);

		// The banner is a list header created hidden; it only appears once showBannerWork has
		// loaded an image, and mHandler removes it again when its time runs out.
		bannerIV = new ImageView(context);
		int distance = SammydressUtil.dip2px(context, 6);
		bannerIV.setScaleType(ScaleType.CENTER_CROP);
		bannerIV.setPadding(distance, distance, distance, 0);
		bannerIV.setVisibility(View.GONE);
		mAdapterView.addHeaderView(bannerIV);
		
		give_15_percent_layout = (LinearLayout) view
				.findViewById(R.id.give_15_percent_layout);
		LinearLayout sign_in_now_layout = (LinearLayout) view
				.findViewById(R.id.sign_in_now_layout);
		Typeface tf1 = Typeface.createFromAsset(context.getAssets(),
				"VINCHAND.ttf");
		TextView give_15_percent_textview1 = (TextView) view
				.findViewById(R.id.give_15_percent_textview1);
		give_15_percent_textview1.setTypeface(tf1);

		TextView give_15_percent_textview3 = (TextView) view
				.findViewById(R.id.give_15_percent_textview3);
		give_15_percent_textview3.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		give_15_percent_textview3.getPaint().setAntiAlias(true);
		give_15_percent_textview3.setTypeface(tf1);

		Typeface tf2 = Typeface.createFromAsset(context.getAssets(),
				"ALoveofThunder.ttf");
		TextView give_15_percent_textview2 = (TextView) view
				.findViewById(R.id.give_15_percent_textview2);
		give_15_percent_textview2.setTypeface(tf2);

		// Closing the coupon prompt plays the shrink animation first and hides the layout only in
		// onAnimationEnd; hiding it straight away would cut the animation off.
		ImageView hide_give_15_percent_layout_imageview = (ImageView) view
				.findViewById(R.id.hide_give_15_percent_layout_imageview);
		hide_give_15_percent_layout_imageview
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Animation scaleAnimation = AnimationUtils
								.loadAnimation(context,
										R.anim.animation_center_all_around_end);
						scaleAnimation
								.setAnimationListener(new AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation animation) {

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										give_15_percent_layout
												.setVisibility(View.GONE);
									}
								});
						give_15_percent_layout.startAnimation(scaleAnimation);
					}
				});

		sign_in_now_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sign-in opens only for users who are not logged in; the result returns to
				// onActivityResult under REQUEST_CODE_SIGN_IN_NOW, where RESULT_OK swaps the
				// prompt for a reminder notification.
				if (!UserInformation.getInstance().isLogin(context)) {
					Intent loginIntent = new Intent(context,
							LoginActivity.class);
					loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(loginIntent, REQUEST_CODE_SIGN_IN_NOW);
				}

			}
		});

		mAdapterView.setAdapter(customHomePageAdapter);

		// While the adapter has no items, the empty view shows either the loading layout or the
		// click-to-refresh panel; it starts visible and is hidden once a page has been parsed.
		View emptyView = view.findViewById(R.id.empty_view);
		loading_data_view = emptyView.findViewById(R.id.loading_data_layout);
		click_to_refresh_view = emptyView
				.findViewById(R.id.click_to_refresh_layout);
		click_to_refresh_button = (Button) click_to_refresh_view
				.findViewById(R.id.click_to_refresh_button);
		click_to_refresh_button.setOnClickListener(new ClickToRefreshOnClickListener());
		mAdapterView.setEmptyView(emptyView);
		setEmptyViewVisibility(View.VISIBLE);

		home_fragment_top_bar_layout = view
				.findViewById(R.id.home_fragment_top_bar_layout);
		
		
		content_home_layout = (LinearLayout) view.findViewById(R.id.content_home_layout);
		
		// Both fade animations set ifAnimation to true while they run and back to false when they
		// end.
		mShowControllsAnimation = AnimationUtils.loadAnimation(context,
				R.anim.animation_controller_fade_in);
		mShowControllsAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				ifAnimation = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ifAnimation = false;
			}
		});

		mHideControllsAnimation = AnimationUtils.loadAnimation(context,
				R.anim.animation_controller_fade_out);
		mHideControllsAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				ifAnimation = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ifAnimation = false;
			}
		});

		// Scroll direction drives the chrome. Scrolling up shows the top bar, the tab group and
		// the scroll-to-top button, and adds 50 dp of top padding when the first item is visible
		// so the bar does not cover it. Scrolling down hides them and removes the padding. The
		// visibility checks stop the fade animations from restarting on every scroll event.
		mAdapterView.setOnDetectScrollListener(new OnDetectScrollListener() {
			@Override
			public void onUpScrolling() {
				if (mAdapterView!=null && mAdapterView.getFirstVisiblePosition() == 0) {
					content_home_layout.setPadding(0, SammydressUtil.dip2px(context, 50), 0, 0);
				}

				if (home_fragment_top_bar_layout.getVisibility() == View.GONE) {
					home_fragment_top_bar_layout.setVisibility(View.VISIBLE);
					home_fragment_top_bar_layout.startAnimation(mShowControllsAnimation);
				}
				mMainActivity.setTabGroupVisiable(true,true);
				scrollTop.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDownScrolling() {
				if (mAdapterView!=null && mAdapterView.getTop() >= 0) {
					content_home_layout.setPadding(0, 0, 0, 0);
				}
				if (home_fragment_top_bar_layout.getVisibility() == View.VISIBLE) {
					home_fragment_top_bar_layout.setVisibility(View.GONE);
					home_fragment_top_bar_layout.startAnimation(mHideControllsAnimation);
				}
				mMainActivity.setTabGroupVisiable(false,true);
				scrollTop.setVisibility(View.GONE);
			}
		});

		// Assigned after the scroll listener that uses it; that listener only fires on later
		// scroll events, by which time the field is set.
		scrollTop = (ImageView) view.findViewById(R.id.listview_scroll_top);
		// Jumps back to the top by building a new adapter, copying the current goods into it and
		// setting it on the list, which resets the scroll position.
		scrollTop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LinkedList<Goods> linkedList = customHomePageAdapter
						.getGoodsLinkedList();

				customHomePageAdapter = new CustomHomePageAdapter(context);
				mAdapterView.setAdapter(customHomePageAdapter);
				customHomePageAdapter.addItemLast(linkedList);
				customHomePageAdapter.notifyDataSetChanged();
			}
		});
		
		// Logs a "home" analytics event each time the view is built.
		AppEventsLogger.newLogger(context).logEvent("home");

	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Called by the list when the user reaches the footer. With no connection it only stops the
	 * footer. Otherwise, unless a request is pending, it asks for the next page with type 2 so
	 * that results are appended; e.g. after page 1, currentPage becomes 2 and is sent as cur_page.
	 */
	@Override
	public void onLoadMore() {
		if (!HttpUtils.isConnected(context)) {
			mAdapterView.stopLoadMore();
		} else {
			if (!mHasRequestedMore) {
				try {
					app_home_page("common.php", "1", "app_home_page",
							UserInformation.getInstance().getStringByPrefsKey(
									context, "prefs_user_id", ""),
							pageSize, ++currentPage, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	View home_fragment_top_bar_layout;

	/**
	 * Bound to the looper of the thread that built the fragment, and handles only BANNER_HIDE: it
	 * plays the shrink animation, then hides the banner and removes it as a list header when the
	 * animation ends.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int myWhat = msg.what;
			switch (myWhat) {
			case BANNER_HIDE:
				Animation scaleAnimation = AnimationUtils.loadAnimation(
						context, R.anim.animation_center_all_around_end);
				scaleAnimation
						.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								bannerIV.setVisibility(View.GONE);
								mAdapterView.removeHeaderView(bannerIV);
							}
						});
				bannerIV.startAnimation(scaleAnimation);
				break;

			default:
				break;
			}
		}
	};

	// Consume all touches on the fragment's root view
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	/**
	 * Does nothing when no empty view has been set on the list.
	 */
	public void setEmptyViewVisibility(int visibility) {
		View emptyView = mAdapterView.getEmptyView();
		if (emptyView != null) {
			emptyView.setVisibility(visibility);
		}
	}

	/**
	 * Posts one page request to myUrl, sending app and m_action as form fields and user_id,
	 * page_size and cur_page packed as a JSON string in m_param. On success, type 1 replaces the
	 * adapter's goods and type 2 appends them; on failure, type 2 also rolls currentPage back by
	 * one. Offline, nothing is sent and the click-to-refresh panel is shown. cur_page is used
	 * exactly as passed, so callers set currentPage first.
	 */
	public void app_home_page(String myUrl, String app, String m_action,
			String user_id, int page_size, int cur_page, final int type)
			throws Exception {
		if (!HttpUtils.isConnected(context)) {
			loading_data_view.setVisibility(View.GONE);
			scrollTop.setVisibility(View.GONE);
			click_to_refresh_view.setVisibility(View.VISIBLE);
		} else {
			LogUtils.d(TAG, "app_home_page");
			// Set before posting so that onLoadMore will not start another request until a
			// callback clears the flag.
			mHasRequestedMore = true;
			RequestParams params = new RequestParams();
			params.put("app", app);
			params.put("m_action", m_action);
			JSONObject paramJsonObject = new JSONObject();
			paramJsonObject.accumulate("user_id", user_id);
			paramJsonObject.accumulate("page_size", page_size);
			paramJsonObject.accumulate("cur_page", cur_page);
			params.put("m_param", paramJsonObject.toString());
			SammydressRestClient.post(context, myUrl, params,
					new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// A null response body is reported as a timeout toast; other failures
							// only stop the footer and switch to the refresh panel.
							if (responseString == null) {
								mToast.show(context.getResources().getString(
										R.string.request_timeout_str), Toast.LENGTH_SHORT);
							}
							mAdapterView.stopLoadMore();
							loading_data_view.setVisibility(View.GONE);
							click_to_refresh_view.setVisibility(View.VISIBLE);
							// Undoes the pre-increment in onLoadMore so the same page is asked for
							// again, e.g. a failed page 3 leaves currentPage at 2 and the next
							// load-more retries page 3.
							if (type == 2) {
								currentPage--;
							}
							mHasRequestedMore = false;
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							LogUtils.d(TAG, "succeed,statusCode:" + statusCode);
							try {
								JSONObject app_home_page_jsonobject = new JSONObject(
										responseString);

								// These three keys are required; a missing one throws a
								// JSONException into the catch below, which stops the footer and
								// shows the refresh panel.
								String jsonObj_result_num = app_home_page_jsonobject
										.getString("result_num");
								String jsonObj_cur_page = app_home_page_jsonobject
										.getString("cur_page");
								String jsonObj_total_page = app_home_page_jsonobject
										.getString("total_page");

								// The banner and the coupon prompt are handled only on the first
								// successful load of the session, tracked by the application
								// object's flag, so later pages and refreshes skip them.
								if (sammydressApp.getIfFirstLoad()) {
									sammydressApp.setIfFirstLoad(false);
									before_give_15_percent();

									if (app_home_page_jsonobject.has("banner")) {
										JSONObject bannerObject = new JSONObject(
												app_home_page_jsonobject
														.getString("banner"));
										long endTime = bannerObject
												.getLong("endTime");
										long startTime = bannerObject
												.getLong("startTime");
										long serverTime = bannerObject
												.getLong("serverTime");
										long leftTime = bannerObject
												.getLong("leftTime");
										final String bannerName = bannerObject
												.getString("name");
										String bannerImage = bannerObject
												.getString("image");
										try {
											int index = bannerImage
													.lastIndexOf(".");
											String urlHeader = bannerImage
													.substring(0, index);
											String urlBottom = bannerImage
													.substring(index + 1);
											if (screenWidth >= 800) {
												bannerImage = urlHeader + "@3x."
														+ urlBottom;
											} else if (screenWidth >= 480) {
												bannerImage = urlHeader + "@2x."
														+ urlBottom;
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										// Tapping the banner opens a GoodsBannerFragment with the
										// banner's name as category_name in the detail container,
										// and adds it to the back stack so Back returns home.
										bannerIV.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														GoodsBannerFragment goodsBannerFragment = new GoodsBannerFragment();
														Bundle arguments = new Bundle();
														arguments.putString("category_name", bannerName);
														goodsBannerFragment.setArguments(arguments);

														((Activity) context).getFragmentManager().beginTransaction()
																.replace(R.id.goods_detail_layout, goodsBannerFragment,"goods_banner_fragment")
																.addToBackStack("entrance_home").commit();
													}
												});

										final String workImage = bannerImage;
										// The banner shows only while serverTime lies in
										// [startTime, endTime) and leftTime is positive; the hide
										// message then fires after leftTime seconds, e.g. leftTime
										// 90 gives a 90000 ms delay.
										if (serverTime >= startTime
												&& serverTime < endTime
												&& leftTime > 0) {
											showBannerWork(workImage);
											Message msg = new Message();
											msg.what = BANNER_HIDE;
											mHandler.sendMessageDelayed(msg,
													leftTime * 1000);
										} else {
											bannerIV.setVisibility(View.GONE);
										}
									}
								}

								// Every field read with getString must be present in each entry,
								// and one missing key aborts the whole page in the catch below;
								// image_size is optional and is kept as JSON text, or as an empty
								// string, for getView to parse.
								JSONArray jsonArray = app_home_page_jsonobject
										.getJSONArray("goods_list");
								LinkedList<Goods> goodsItems = new LinkedList<Goods>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.optJSONObject(i);
									String goods_sn = jsonObject
											.getString("goods_sn");
									String goods_number = jsonObject
											.getString("goods_number");
									String goods_name = jsonObject
											.getString("goods_name");
									String original_img = jsonObject
											.getString("original_img");
									String goods_img = jsonObject
											.getString("goods_img");
									String cat_name = jsonObject
											.getString("cat_name");
									String cat_id = jsonObject
											.getString("cat_id");
									String saveperce = jsonObject
											.getString("saveperce");
									String shop_price = jsonObject
											.getString("shop_price");
									String market_price = jsonObject
											.getString("market_price");

									String imageSizeStr = "";
									if (jsonObject.has("image_size")) {
										JSONObject image_size_jsonobject = jsonObject.getJSONObject("image_size");
										imageSizeStr = image_size_jsonobject.toString();
									}
									String goods_grid = jsonObject.getString("goods_grid");
									String goods_id = jsonObject.getString("goods_id");
									String saveprice = jsonObject.getString("saveprice");
									
									// Each item gets a random placeholder drawable, which getView
									// shows until that item's image has loaded once.
									Drawable drawable = SammydressUtil.getInstance().getRandomDrawable(context);
									Goods goods = new Goods(jsonObj_result_num,
											jsonObj_cur_page,
											jsonObj_total_page, goods_sn,
											goods_number, goods_name,
											original_img, goods_img, cat_name,
											cat_id, saveperce, shop_price,
											market_price, imageSizeStr,
											goods_grid, goods_id, saveprice,drawable);
									goodsItems.add(goods);
								}

								mAdapterView.stopLoadMore();
								// Type 1 makes the new list the adapter's own list, type 2 appends
								// to the existing one, and any other type parses the page but
								// leaves the adapter unchanged.
								if (type == 1) {
									customHomePageAdapter
											.setItemLast(goodsItems);
									customHomePageAdapter.notifyDataSetChanged();
								} else if (type == 2) {
									customHomePageAdapter
											.addItemLast(goodsItems);
									customHomePageAdapter.notifyDataSetChanged();
								}
								// The empty view is hidden after any parsed page, including one
								// with no goods.
								setEmptyViewVisibility(View.GONE);
							} catch (Exception e) {
								e.printStackTrace();
								mAdapterView.stopLoadMore();
								loading_data_view.setVisibility(View.GONE);
								click_to_refresh_view.setVisibility(View.VISIBLE);
							}finally{
								// Cleared in finally so that a parse error still lets the next
								// load-more go out.
								mHasRequestedMore = false;
							}
						}
					});
		}

	}

	/**
	 * Shows the coupon prompt only when the application reports a coupon code and the user is not
	 * logged in. It plays the grow animation on the prompt and posts a notification that opens
	 * LoginActivity. Any exception is printed and ignored, so a failure here does not stop the
	 * page from being parsed.
	 */
	protected void before_give_15_percent() {
		try {
			LogUtils.d(TAG, "before_give_15_percent()");
			boolean has_coupon_code = sammydressApp.isHas_coupon_code();
			boolean isLogin = UserInformation.getInstance().isLogin(context);
			if (has_coupon_code && !isLogin) {
				give_15_percent_layout.setVisibility(View.VISIBLE);
				Animation scaleAnimation = AnimationUtils
						.loadAnimation(context,
								R.anim.animation_center_all_around_start);
				give_15_percent_layout.startAnimation(scaleAnimation);

				NotificationManager nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancels every notification this app has posted, so this reminder is the only one
				// left.
				nm.cancelAll();
				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						context);

				Intent intent = new Intent(context, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The extra marks the intent as coming from this notification; 444 is also the
				// PendingIntent request code.
				intent.putExtra("request_code_coupon_code", "444");

				PendingIntent contentIntent = PendingIntent.getActivity(
						context, 444, intent, 0);

				Notification notification = builder
						.setSound(
								RingtoneManager
										.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
						.setContentIntent(contentIntent)
						.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
						.setContentTitle(context.getString(R.string.app_name))
						.setStyle(
								new NotificationCompat.BigTextStyle()
										.bigText("We sent a massive 15% OFF coupon to your pocket! Sign in/Sign up to enjoy it >"))
						.setContentText(
								"We sent a massive 15% OFF coupon to your pocket! Sign in/Sign up to enjoy it >")
						.build();

				// ID 456 differs from the 123 used after sign-in, so the two notifications stay
				// separate entries.
				nm.notify(456, notification);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Empties the list, redraws it and reloads with type 1 so the response replaces the goods;
	 * currentPage keeps its value, so the request asks for the last page number reached.
	 */
	public void updateFavoriteGoods() {
		scrollTop.setVisibility(View.GONE);

		customHomePageAdapter.cleanAllData();
		customHomePageAdapter.notifyDataSetChanged();
		try {
			app_home_page("common.php", "1", "app_home_page",
					UserInformation.getInstance().getStringByPrefsKey(context,
							"prefs_user_id", ""), pageSize,
					currentPage, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the goods list to the list view, one cell per Goods, with an image sized from
	 * image_size and a converted price. It also remembers which image URIs have loaded, so a cell
	 * rebinding to a loaded image does not flash its placeholder.
	 */
	public class CustomHomePageAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater layoutInflater;
		private LinkedList<Goods> goodsItemLinkedList;
		private DisplayImageOptions defaultOptions;
		/**
		 * URIs whose bitmap has loaded at least once, held in a synchronized list;
		 * onLoadingComplete adds each URI at most once.
		 */
		private List<String> displayedImages;

		public CustomHomePageAdapter(Context context) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
			goodsItemLinkedList = new LinkedList<Goods>();
			// Images are cached in memory and on disk, and EXIF orientation is applied when
			// decoding.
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

		public long getItemId(int position) {
			// The position doubles as the item ID, so IDs are not stable across inserts at the
			// top.
			return position;
		}

		public void cleanAllData() {
			if (goodsItemLinkedList != null) {
				goodsItemLinkedList.clear();
			}
		}

		/**
		 * Reuses convertView through the ViewHolder tag, then binds the item at position. Any
		 * exception while binding, such as a malformed size or price string, cancels the image
		 * load and clears the cell's image, price text and click listener, so a recycled cell
		 * shows no stale data.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.home_fragment_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ScaleImageView) convertView
						.findViewById(R.id.news_pic);
				
				viewHolder.mPriceTextView = (TextView) convertView.findViewById(R.id.price_textview);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Goods goods = null;
			try {
				goods = (Goods) getItem(position);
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
				final int width;
				final int height;
				// The size comes from image_size.original_img as "WIDTHxHEIGHT", e.g. "600x800"
				// gives 600 by 800; an empty size string or a bare "x" falls back to a 140 dp
				// square.
				if ("".equals(image_size_jsonobject_str)) {
					width = SammydressUtil.dip2px(context, 140);
					height = SammydressUtil.dip2px(context, 140);
				} else {
					JSONObject image_size_jsonobject = new JSONObject(
							image_size_jsonobject_str);
					String image_size_original_img = image_size_jsonobject
							.getString("original_img");
					if ("x".equals(image_size_original_img)) {
						width = SammydressUtil.dip2px(context, 140);
						height = SammydressUtil.dip2px(context, 140);
					} else {
						String[] pic_property = image_size_original_img
								.split("x");
						width = Integer.valueOf(pic_property[0]);
						height = Integer.valueOf(pic_property[1]);
					}
				}
				viewHolder.imageView.setImageWidth(width);
				viewHolder.imageView.setImageHeight(height);

				ImageLoader.getInstance().displayImage(goods_img,
						viewHolder.imageView, defaultOptions,
						new SimpleImageLoadingListener() {

							// The placeholder is only set for URIs that have never loaded, so an
							// image already shown once goes straight to the cell.
							public void onLoadingStarted(String imageUri,
									View view) {
								boolean hasLoaded = displayedImages
										.contains(imageUri);
								if (!hasLoaded) {
									ImageView imageView = (ImageView) view;
									imageView.setImageDrawable(drawable);
								}
							}

							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// A URI is recorded only when a bitmap actually arrived, so a
								// failed load keeps showing the placeholder next time.
								if (loadedImage != null) {
									boolean hasLoaded = displayedImages
											.contains(imageUri);
									if (!hasLoaded) {
										displayedImages.add(imageUri);
									}
								}
							}
						});

				// For the one symbol tested here, the price is rounded to a whole number and the
				// symbol goes after it; every other currency puts the symbol first with two
				// decimals. E.g. shop_price "10.5" with rateValue "2" gives "21" plus the symbol,
				// or the symbol plus "21.00".
				if ("\u5186".equals(currencyValue)) {
					Double temp_shop_price = Double.valueOf(shop_price)* Double.valueOf(rateValue);
					// DecimalFormat "0" rounds half-even, so 20.5 becomes 20 and 21.5 becomes 22
					// before the parse to int.
					DecimalFormat decimalFormat = new DecimalFormat("0");
					int new_price = Integer.parseInt(decimalFormat.format(temp_shop_price));
					viewHolder.mPriceTextView.setText(new_price  + "\u5186");
				}else{
					viewHolder.mPriceTextView.setText(currencyValue
							+ String.format("%.2f", (Double.valueOf(shop_price)* Double.valueOf(rateValue))));
				}

				// Opens a GoodsDetailFragment with every goods field already known
				// (need_get_multiple_goods_info is false), replacing the detail container and
				// adding to the back stack; lastPressTime changes only when a screen opens, so a
				// fast double tap opens one.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						long pressTime = System.currentTimeMillis();
						if (pressTime - lastPressTime > 1000) {
							GoodsDetailFragment goodsDetailFragment = new GoodsDetailFragment();
							Bundle arguments = new Bundle();
							arguments.putBoolean("need_get_multiple_goods_info", false);
							arguments.putString("goods_sn", goods_sn);
							arguments.putString("goods_number", goods_number);
							arguments.putString("goods_name", goods_name);
							arguments.putString("original_img", original_img);
							arguments.putString("goods_img", goods_img);
							arguments.putString("cat_name", cat_name);
							arguments.putString("cat_id", cat_id);
							arguments.putString("saveperce", saveperce);
							arguments.putString("shop_price", shop_price);
							arguments.putString("market_price", market_price);
							arguments.putString("image_size_jsonobject_str",image_size_jsonobject_str);
							arguments.putString("goods_grid", goods_grid);
							arguments.putString("goods_id", goods_id);
							arguments.putString("saveprice", saveprice);
							arguments.putInt("position", position);
							arguments.putInt("title",R.string.choose_an_action);
							arguments.putInt("dialogId", 0);
							arguments.putString("original_img", original_img);
							goodsDetailFragment.setArguments(arguments);

							((Activity) context).getFragmentManager()
									.beginTransaction()
									.replace(R.id.goods_detail_layout,goodsDetailFragment,"goods_detail_fragment")
									.addToBackStack("entrance_home").commit();
							lastPressTime = pressTime;
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.imageView);
				viewHolder.imageView.setImageDrawable(null);
				viewHolder.mPriceTextView.setText("");
				convertView.setOnClickListener(null);
			}

			return convertView;
		}

		/**
		 * Takes the caller's list as the adapter's own list, not a copy, so later changes to that
		 * list show up in the adapter.
		 */
		public void setItemLast(LinkedList<Goods> result) {
			goodsItemLinkedList = result;
		}

		public void addItemLast(List<Goods> result) {
			goodsItemLinkedList.addAll(result);
		}

		/**
		 * Adds the items at the front one at a time, so a batch ends up reversed: [a, b, c]
		 * becomes c, b, a ahead of the old items.
		 */
		public void addItemTop(List<Goods> result) {
			for (Goods item : result) {
				goodsItemLinkedList.addFirst(item);
			}
		}

		/**
		 * Returns the live list; the scroll-to-top handler copies it into a fresh adapter.
		 */
		public LinkedList<Goods> getGoodsLinkedList() {
			return goodsItemLinkedList;
		}

		public void setGoodsLinkedList(LinkedList<Goods> goodsLinkedList) {
			this.goodsItemLinkedList = goodsLinkedList;
		}
	}

	/**
	 * Holds a cell's image and price views in the cell's tag so recycled cells skip findViewById.
	 */
	static class ViewHolder {
		ScaleImageView imageView;
		TextView mPriceTextView;
	}
	
	/**
	 * Hides the refresh panel, shows the loading view and requests page 1 with type 1; the
	 * assignment inside the call resets currentPage to 1 before it is passed.
	 */
	class ClickToRefreshOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			click_to_refresh_view.setVisibility(View.GONE);
			loading_data_view.setVisibility(View.VISIBLE);
			try {
				app_home_page("common.php", "1", "app_home_page",
						UserInformation.getInstance().getStringByPrefsKey(
								context, "prefs_user_id", ""),
						pageSize, currentPage = 1, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Loads the banner image into bannerIV. Once the bitmap arrives, the header is sized to full
	 * width with the height ImageUtils.getImgHeight gives for bannerWidth, then shown with the
	 * grow animation. Until then the banner stays hidden, so a failed load leaves no empty header.
	 */
	public void showBannerWork(String bannerImage) {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		ImageLoader.getInstance().displayImage(bannerImage, bannerIV,
				defaultOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						int width = loadedImage.getWidth();
						int height = loadedImage.getHeight();
						int reqHeight = ImageUtils.getImgHeight(width, height,bannerWidth);
						PLA_AbsListView.LayoutParams params = new PLA_AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,reqHeight);
						bannerIV.setLayoutParams(params);
						bannerIV.setVisibility(View.VISIBLE);
						Animation scaleAnimation = AnimationUtils.loadAnimation(context,R.anim.animation_center_all_around_start);
						bannerIV.startAnimation(scaleAnimation);

					}
				});
	}
	
	/**
	 * Only the sign-in request is handled; other request codes are logged and ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d(TAG, "onActivityResult,requestCode:" + requestCode + ",resultCode:" + resultCode);
		switch (requestCode) {
		case REQUEST_CODE_SIGN_IN_NOW:
			LogUtils.d(TAG, "homefragment,resultCode-->" + resultCode);
			if (resultCode == Activity.RESULT_OK) {
				show_gived_15_percent_notification();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Hides the coupon prompt with the shrink animation, cancels the app's notifications and posts
	 * a reminder that reopens MainActivity. Exceptions are printed and ignored. This runs after a
	 * successful sign-in and on the hide-coupon broadcast.
	 */
	private void show_gived_15_percent_notification(){
		LogUtils.d(TAG, "show_gived_15_percent_notification()");
		try {
			Animation scaleAnimation = AnimationUtils
					.loadAnimation(context,
							R.anim.animation_center_all_around_end);
			scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							give_15_percent_layout.setVisibility(View.GONE);
						}
					});
			give_15_percent_layout.startAnimation(scaleAnimation);

			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancelAll();
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);

			// SINGLE_TOP reuses a MainActivity that is already on top of the task instead of
			// stacking a new one.
			Intent intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					0, intent, 0);

			Notification notification = builder
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.ic_launcher)
					.setAutoCancel(true)
					.setContentTitle(context.getString(R.string.app_name))
					.setStyle(
							new NotificationCompat.BigTextStyle().bigText("Want to be surrounded by gorgeous and affordable \ud83d\udc57\ud83d\udc60\ud83d\udc59\ud83d\udc8d ?? Don\u2019t forget your 15% OFF coupon >"))
					.setContentText("Want to be surrounded by gorgeous and affordable \ud83d\udc57\ud83d\udc60\ud83d\udc59\ud83d\udc8d ?? Don\u2019t forget your 15% OFF coupon >").build();
			nm.notify(123, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by startActivityForResult in the sign-in click handler and the switch in
	 * onActivityResult.
	 */
	final int REQUEST_CODE_SIGN_IN_NOW = 11;
	/**
	 * True while either top-bar fade animation is running.
	 */
	boolean ifAnimation = false;

	/**
	 * Dispatches on the action. A currency change re-reads the three currency preferences and
	 * redraws the cells. Splash end loads currentPage with type 1. Home remarketing reports a
	 * "home" action with empty item details. A deep link opens the detail screen for the given
	 * goods_id and lets it fetch the rest. Hide-coupon runs the post-sign-in reminder. Other
	 * actions are ignored.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.d(TAG, "\u63a5\u6536\u5230\u5e7f\u64ad,action:" + action);
			if (action.equals("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY")) {
				rateName = UserInformation.getInstance().getStringByPrefsKey(context,"prefs_ratename", "USD");
				rateValue = UserInformation.getInstance().getStringByPrefsKey(context,"prefs_ratevalue", "1");
				currencyValue = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_currencyvalue","$");
				if (customHomePageAdapter != null) {
					customHomePageAdapter.notifyDataSetChanged();
				}
			} else if (action.equals("com.valvato.app.sammydress.action.ACTION_SPLASH_END")) {
				try {
					app_home_page(
							"common.php",
							"1",
							"app_home_page",
							UserInformation.getInstance().getStringByPrefsKey(context,"prefs_user_id", ""),
							pageSize, currentPage, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (action.equals("com.valvato.app.sammydress.action.ACTION_HOME_REMARKETING")) {
				LogUtils.d("Remarketing", ">>>>>>>>>>>>>ACTION_HOME_REMARKETING<<<<<<<<<<<<<");
				String action_name = "home";
				String item_category = "";
				String value = "";
				String[] extraValue = null;
				String item_id = "";
	
				SammydressUtil.getInstance().app_remarketing(context, action_name,item_category, value, extraValue, item_id);
			}else if (action.equals("com.valvato.app.sammydress.action.ACTION_DEEP_LINK_PRODUCT")) {
				LogUtils.d(TAG, "ACTION_DEEP_LINK_PRODUCT");
				GoodsDetailFragment goodsDetailFragment = new GoodsDetailFragment();
				Bundle arguments = new Bundle();
				arguments.putString("goods_id", intent.getStringExtra("goods_id"));
				arguments.putBoolean("need_get_multiple_goods_info", true);
				goodsDetailFragment.setArguments(arguments);

				// commitAllowingStateLoss lets a deep link open the detail screen even after the
				// activity has saved its state, though the transaction is then not restored with
				// that state.
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.goods_detail_layout, goodsDetailFragment,"goods_detail_fragment")
						.addToBackStack("entrance_home").commitAllowingStateLoss();
			}else if (action.equals("com.valvato.app.sammydress.action.ACTION_HIDDE_COUPON_LAYOUT")) {
				show_gived_15_percent_notification();
			}
		}
	};
}
