/*
 * Drives the account screen: it shows the user's nickname, avatar, points, favorite and message
 * counts, currency and unreviewed goods, and turns taps into sub-screens that replace this
 * fragment's frame layout on the back stack. Views are first filled from stored preferences in
 * setupControlers. Asynchronous requests then refresh them (favorites, user info, unreviewed
 * goods, new-message check), and their callbacks write straight into the views. A broadcast
 * receiver registered in onCreateView lets other screens open goods detail, refresh favorites or
 * reviews, or dismiss the progress dialog. Coupon and message dots share MainActivity's messages
 * indicator, and a currency pick travels from stored rate JSON through a dialog back to
 * changeCurrency.
 */
package com.valvato.app.sammydress.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.valvato.app.sammydress.MainActivity;
import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressApplication;
import com.valvato.app.sammydress.SammydressRestClient;
import com.valvato.app.sammydress.home.Goods;
import com.valvato.app.sammydress.home.GoodsDetailFragment;
import com.valvato.app.sammydress.util.BroadcastUtils;
import com.valvato.app.sammydress.util.CommonBusinessUtil;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.TimeUtils;
import com.valvato.app.sammydress.util.UserBusinessUtil;
import com.valvato.app.sammydress.view.CircleImageView;
import com.valvato.app.sammydress.view.SlideOnePageGallery;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import eu.inmite.android.lib.dialogs.IDialogClickListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.ProgressDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, touch, simple-dialog and currency-dialog listener, so every entry row and
 * dialog callback routes back into this one instance.
 */
public class AccountFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener, ISimpleDialogListener, ISimpleDialogCancelListener,
		ICurrencyDialogListener {
	public static final String TAG = "AccountFragment";
	/**
	 * Host activity cast at attach time; used to toggle the shared messages badge, to reach the
	 * application's coupon code and to switch to the cart after favorites return OK.
	 */
	private MainActivity mMainActivity;

	private FrameLayout mRootLayout;

	protected TextView mTitleTextView;
	private LinearLayout mMyOrderLayout;
	private ImageView mMyOrderImageView;
	private LinearLayout mMyCouponLayout;
	private ImageView mMyCouponImageView;
	/**
	 * Coupon badge dot, shown by updateMyCouponData and hidden once the coupon row is tapped while
	 * connected.
	 */
	private ImageView mMyCouponDotImageView;
	private LinearLayout mShippingAddressBookLayout;
	private ImageView mShippingImageView;
	private LinearLayout mChangePwdLayout;
	private ImageView mChangePwdImageView;
	private LinearLayout mCurrencyLayout;
	private ImageView mCurrencyImageView;
	/**
	 * Message badge dot (the message_dot view), shown or hidden by the new-message check and
	 * hidden when the messages entry is opened.
	 */
	private ImageView mMessageImageView;
	private TextView mCurrencyTextView;

	protected CircleImageView mAccountHeadImageView;
	protected TextView mNicknameTextView;

	protected TextView mFavoriteCountTextView;
	protected TextView mMySPointsTextView;
	protected TextView mMessagesTextView;
	/**
	 * Email verification icon; get_users_info swaps its image and enables or removes its click
	 * listener depending on the server's is_validated flag.
	 */
	ImageView m_verify_email_imageview;

	private LinearLayout mMyPointsLayout;
	private LinearLayout mGetMorePointsLayout;

	/**
	 * Horizontal gallery of goods the user has not reviewed yet, fed by get_no_review_goods.
	 */
	private SlideOnePageGallery gallery;

	/**
	 * Backing list for the gallery adapter; cleared and refilled on each successful
	 * unreviewed-goods response.
	 */
	private List<Goods> mNoReviewGoodsList = new ArrayList<Goods>();

	/**
	 * Holds the host activity, and every preference read, request and dialog builder in this class
	 * uses it, so it must be set in onAttach before any view setup runs.
	 */
	private Context context;

	public static final int REQUEST_CODE_LOGIN = 0;
	/**
	 * Set true when views are built and false on detach.
	 */
	private boolean fragmentRunning = false;
	/**
	 * Avatar image options, built in onCreateView and used by load_account when loading the avatar
	 * URL.
	 */
	DisplayImageOptions defaultOptions;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// After super.onAttach, getActivity() returns the same activity passed in, so context and
		// mMainActivity refer to one object.
		context = getActivity();
		mMainActivity = (MainActivity) activity;
		// Private preference file that only stores the myCouponClicked flag, read by
		// updateMyCouponData and written by the coupon row.
		appPreferences = mMainActivity.getSharedPreferences("SpecialSammydressPrefsFile",Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreateView");
		// Shows the large app drawable while an image loads, caches results in memory and on disk,
		// and honours EXIF orientation so rotated photos display upright.
		defaultOptions = new DisplayImageOptions.Builder()
	        .showImageOnLoading(R.drawable.ic_sammydress_big)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
	        .build();		
				
		View view = inflater.inflate(R.layout.account_fragment, container, false);
		// Views must be bound before the receiver is registered, because a broadcast handler can
		// write into these fields immediately.
		setupControlers(view);

		// The four actions handled in mReceiver; an action not added here never reaches onReceive.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvato.app.sammydress.action.ACTION_GET_MULTIPLE_GOODS_INFO");
		filter.addAction("com.valvato.app.sammydress.action.ACTION_GET_MY_FAVORITES");
		filter.addAction("com.valvato.app.sammydress.action.ACTION_REVIEW_GOODS");
		filter.addAction("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR");
		
		//动态注册广播接收者
		getActivity().registerReceiver(mReceiver, filter);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtils.d(TAG, "onDetach()");
		// The receiver is unregistered from the activity here, at detach, rather than when the
		// view is destroyed.
		fragmentRunning = false;
		//反注册广播接收者
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Because onTouch returns true, the root view consumes any touch that no child takes, so
		// taps do not fall through to whatever lies beneath this fragment.
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	private void setupControlers(View view) {
		// Marks the fragment as running as soon as its views are being bound.
		fragmentRunning = true;
		mTitleTextView = (TextView) view.findViewById(R.id.title_textview);
		mTitleTextView.setText("Account");
		mRootLayout = (FrameLayout) view
				.findViewById(R.id.account_fragment_framelayout);

		Button logoutButton = (Button) view.findViewById(R.id.logout_button);
		logoutButton.setOnClickListener(this);

		mAccountHeadImageView = (CircleImageView) view
				.findViewById(R.id.account_head_imageview);
		mAccountHeadImageView.setOnClickListener(this);
		mNicknameTextView = (TextView) view
				.findViewById(R.id.nickname_textview);
		// The nickname comes from preferences, with an empty string when none is stored;
		// load_account re-reads it later.
		String nickname = UserInformation.getInstance().getStringByPrefsKey(
				context, "prefs_firstname", "");
		mNicknameTextView.setText(nickname);
		LinearLayout mFavoriteLayout = (LinearLayout) view
				.findViewById(R.id.favorite_linearlayout);
		mFavoriteLayout.setOnClickListener(this);
		mFavoriteCountTextView = (TextView) view
				.findViewById(R.id.favorite_count_textview);
		mFavoriteCountTextView.setText("0");
		// Starts the favorites request at once; the label reads "0" until the callback replaces
		// it.
		getMyFavorites();

		// 激活您的邮件
		m_verify_email_imageview = (ImageView) view
				.findViewById(R.id.verify_email_imageview);
		m_verify_email_imageview.setOnClickListener(this);

		mMySPointsTextView = (TextView) view
				.findViewById(R.id.my_s_points_textview);
		// Shows the cached point balance, "0" by default, until get_users_info or refreshSPoints
		// supplies a fresh value.
		mMySPointsTextView.setText(UserInformation.getInstance()
				.getStringByPrefsKey(context,
						"prefs_avaid_point", "0"));
		LinearLayout mMessageLayout = (LinearLayout) view
				.findViewById(R.id.message_linearlayout);
		mMessageLayout.setOnClickListener(this);
		mMessagesTextView = (TextView) view
				.findViewById(R.id.activity_message_count_textview);
		mMessagesTextView.setText("0");

		mGetMorePointsLayout = (LinearLayout) view
				.findViewById(R.id.get_more_points_layout);
		// The get-more-points row stays hidden until at least one unreviewed goods item arrives.
		mGetMorePointsLayout.setVisibility(View.GONE);

		gallery = (SlideOnePageGallery) view.findViewById(R.id.no_review_goods_gallery);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
		// A negative left margin of half the screen width shifts the gallery left; on a
		// 1080-pixel-wide screen the margin becomes -540 while the other three margins are kept.
		mlp.setMargins(-dm.widthPixels / 2, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copies image, grid and id of the tapped goods into extras for
				// EditGoodsForPointsActivity, the screen reached from the points gallery.
				Goods goods = (Goods) parent.getItemAtPosition(position);
				String image_size_jsonobject_str = goods.getImage_size_jsonobject_str();
				String goods_img = goods.getGoods_img();
				String goods_grid = goods.getGoods_grid();
				String goods_id = goods.getGoods_id();
				Intent intent = new Intent(context,
						EditGoodsForPointsActivity.class);
				intent.putExtra("image_size_jsonobject_str",
						image_size_jsonobject_str);
				intent.putExtra("goods_img", goods_img);
				intent.putExtra("goods_grid", goods_grid);
				intent.putExtra("goods_id", goods_id);
				startActivity(intent);
			}

		});

		mMyOrderImageView = (ImageView) view.findViewById(R.id.my_orders_iv);
		mMyCouponImageView = (ImageView) view.findViewById(R.id.my_coupon_iv);
		mMyCouponDotImageView = (ImageView) view.findViewById(R.id.my_coupon_dot);
		mShippingImageView = (ImageView) view
				.findViewById(R.id.shipping_address_iv);
		mChangePwdImageView = (ImageView) view
				.findViewById(R.id.change_password_iv);
		mCurrencyImageView = (ImageView) view.findViewById(R.id.currency_iv);
		mMessageImageView = (ImageView) view.findViewById(R.id.message_dot);

		ImageView mMoreImageView = (ImageView) view
				.findViewById(R.id.more_information_about_account_button);
		mMoreImageView.setOnClickListener(this);
		mMyPointsLayout = (LinearLayout) view
				.findViewById(R.id.my_s_points_layout);
		mMyPointsLayout.setOnClickListener(this);
		mMyOrderLayout = (LinearLayout) view
				.findViewById(R.id.my_orders_layout);
		// These five rows use touch rather than click so onTouch can show a pressed colour and
		// hover icon on ACTION_DOWN and act on ACTION_UP.
		mMyOrderLayout.setOnTouchListener(this);
		mMyCouponLayout = (LinearLayout) view
				.findViewById(R.id.my_coupon_layout);
		mMyCouponLayout.setOnTouchListener(this);
		mShippingAddressBookLayout = (LinearLayout) view
				.findViewById(R.id.shipping_address_layout);
		mShippingAddressBookLayout.setOnTouchListener(this);
		mChangePwdLayout = (LinearLayout) view
				.findViewById(R.id.change_password_layout);
		mChangePwdLayout.setOnTouchListener(this);
		mCurrencyLayout = (LinearLayout) view
				.findViewById(R.id.currency_layout);
		mCurrencyLayout.setOnTouchListener(this);
		mCurrencyTextView = (TextView) view
				.findViewById(R.id.currency_textview);
		// The currency label defaults to "USD $" when no rate name or symbol has been stored;
		// changeCurrency rewrites both prefs and the label.
		String rateName = UserInformation.getInstance()
				.getStringByPrefsKey(context,
						"prefs_ratename", "USD");
		String currencyValue = UserInformation.getInstance()
				.getStringByPrefsKey(context,
						"prefs_currencyvalue", "$");
		mCurrencyTextView.setText(rateName + " " + currencyValue);
	}

	/**
	 * 请求我的收藏
	 */
	public void getMyFavorites() {
		try {
			// Requests the favorites list and writes the count into the favorites label on
			// success; a failure leaves the label unchanged.
			UserBusinessUtil.getInstance().getMyFavorites(context,
					new MyFavoriteCallback() {

						@Override
						public void onGetMyFavoriteSucceed(String result) {
							LogUtils.d(TAG, "get my favorite succeed,result:"
									+ result);

							try {
								int count = 0;

								// A literal "[]" response means no favorites and keeps count at 0;
								// anything else must parse as a JSON object.
								if (!result.equals("[]")) {
									JSONObject get_my_favorite_jsonobject = new JSONObject(
											result);
									Iterator<String> it = get_my_favorite_jsonobject
											.keys();
									// The count is the number of top-level keys, so a response
									// with two keys such as {"12":...,"34":...} shows 2; a
									// malformed response throws and the label keeps its old text.
									count = get_my_favorite_jsonobject.length();

								}
								mFavoriteCountTextView.setText("" + count);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onGetMyFavoriteFailed(String result) {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gates get_no_review_goods: a positive value allows a request, each failure subtracts one,
	 * and success sets it to -1 so later calls do nothing until a caller resets it to 5.
	 */
	int get_no_review_goods_repeat_times = 5;

	/**
	 * 获取未评价的商品
	 */
	public void get_no_review_goods() {
		// With the counter at 0 or below, for instance after five failures or after a success, the
		// method returns without a request.
		if (get_no_review_goods_repeat_times > 0) {
			try {
	
				CommonBusinessUtil.getInstance().get_no_review_goods(context,
						new NoReveiwGoodsCallback() {
	
							@Override
							public void onGetNoReviewGoodsSucceed(String result) {
								try {
									LogUtils.d(TAG,
											"succeed to get no review goods data,result:"
													+ result);
									// Success blocks further requests even if parsing below fails,
									// since the counter is set before the JSON is read.
									get_no_review_goods_repeat_times = -1;
	
									JSONObject get_no_review_goods_jsonobject = new JSONObject(
											result);
									// Page numbers are read once from the top level and copied
									// into each Goods built below.
									String cur_page = get_no_review_goods_jsonobject
											.getString("cur_page");
									String total_page = get_no_review_goods_jsonobject
											.getString("total_page");
	

									JSONArray detail_no_review_goods_jsonarray = get_no_review_goods_jsonobject
											.getJSONArray("goods");
	
									// The list is cleared before parsing, so the gallery never
									// mixes items from two responses.
									mNoReviewGoodsList.clear();
									for (int i = 0; i < detail_no_review_goods_jsonarray
											.length(); i++) {
										JSONObject detail_no_review_goods_jsonobject = detail_no_review_goods_jsonarray
												.optJSONObject(i);
										// Each goods entry must carry goods_img, goods_grid and
										// goods_id; a missing key throws, skipping the rest of the
										// parse and leaving the row visibility and adapter as they
										// were.
										String goods_img = detail_no_review_goods_jsonobject
												.getString("goods_img");
										String goods_grid = detail_no_review_goods_jsonobject
												.getString("goods_grid");
										String goods_id = detail_no_review_goods_jsonobject
												.getString("goods_id");
	
										// Each Goods gets the large app drawable as its
										// placeholder image.
										Drawable drawable = context
												.getResources()
												.getDrawable(
														R.drawable.ic_sammydress_big);
										Goods goods = new Goods(null, cur_page,
												total_page, null, null, null,
												null, goods_img, null, null,
												null, null, null, null,
												goods_grid, goods_id, null,
												drawable);
										mNoReviewGoodsList.add(goods);
									}
	

									if (mNoReviewGoodsList != null) {
										// A non-empty result reveals the points row and binds a
										// fresh adapter; an empty goods array hides the row.
										if (mNoReviewGoodsList.size() > 0) {
											mGetMorePointsLayout.setVisibility(View.VISIBLE);
											NoReviewGoodsAdapter noReviewGoodsAdapter = new NoReviewGoodsAdapter(
													context, mNoReviewGoodsList);
											gallery.setAdapter(noReviewGoodsAdapter);
											noReviewGoodsAdapter.notifyDataSetChanged();
										} else {
											mGetMorePointsLayout.setVisibility(View.GONE);
										}
	
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
	
							@Override
							public void onGetNoReviewGoodsFailed(String result) {
								mGetMorePointsLayout.setVisibility(View.GONE);
								// Failure only hides the row and spends one attempt; no new
								// request is issued here.
								get_no_review_goods_repeat_times = get_no_review_goods_repeat_times - 1;
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Routes clicks by view id; child screens replace the fragment's frame layout and are
		// pushed on the back stack so Back returns here.
		switch (v.getId()) {
		case R.id.account_head_imageview:
			PersonalDataFragment personalDataFragment = new PersonalDataFragment();
			// commitAllowingStateLoss lets the transaction run even after the activity has saved
			// its state, at the cost of that transaction possibly not being restored.
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.account_fragment_framelayout,
							personalDataFragment,
							"personaldatafragment")
					.addToBackStack("entrance_account")
					.commitAllowingStateLoss();
			break;
		case R.id.verify_email_imageview:
			verify_email();
			break;
		case R.id.logout_button:
			logout();
			break;
		case R.id.my_s_points_layout:

			// Points, favorites and messages open only with a network connection; when offline the
			// tap does nothing.
			if (HttpUtils.isConnected(context)) {
				// The chosen counter turns red (#ee4d4d) and the other two grey (#8b8b8b), marking
				// which entry was opened last.
				mMySPointsTextView.setTextColor(Color.parseColor("#ee4d4d"));
				mFavoriteCountTextView.setTextColor(Color.parseColor("#8b8b8b"));
				mMessagesTextView.setTextColor(Color.parseColor("#8b8b8b"));
				
				MySPointsFragment mySPointsFragment = new MySPointsFragment();
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.account_fragment_framelayout,
								mySPointsFragment,
								"my_s_points_fragment")
						.addToBackStack("entrance_account")
						.commitAllowingStateLoss();
			}
			break;
		case R.id.more_information_about_account_button:
			AboutSammydressFragment aboutSammydressFragment = new AboutSammydressFragment();
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.account_fragment_framelayout,
							aboutSammydressFragment,
							"about_sammydress_fragment")
					.addToBackStack("entrance_about_sammydress")
					.commitAllowingStateLoss();
			break;
		case R.id.favorite_linearlayout:
			if (HttpUtils.isConnected(context)) {
				Intent myFavoriteIntent = new Intent(getActivity(),
						MyFavoriteActivity.class);
				myFavoriteIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Started for a result so onActivityResult can react when MyFavoriteActivity
				// returns RESULT_OK; CLEAR_TOP reuses an existing instance of it on the task.
				startActivityForResult(myFavoriteIntent, REQUEST_CODE_FAVORITE);
				
				mFavoriteCountTextView.setTextColor(Color.parseColor("#ee4d4d"));
				mMySPointsTextView.setTextColor(Color.parseColor("#8b8b8b"));
				mMessagesTextView.setTextColor(Color.parseColor("#8b8b8b"));
			}
			break;
		case R.id.message_linearlayout:
			if (HttpUtils.isConnected(context)) {
				mMessagesTextView.setTextColor(Color.parseColor("#ee4d4d"));
				mMySPointsTextView.setTextColor(Color.parseColor("#8b8b8b"));
				mFavoriteCountTextView.setTextColor(Color.parseColor("#8b8b8b"));
				
				// Storing the current time offset marks messages as seen, and the message dot is
				// hidden to match.
				UserInformation.getInstance().saveCurrentMessage(context,
						TimeUtils.getTimeOffsetInMillis());
				mMessageImageView.setVisibility(View.GONE);
				if (mMainActivity != null) {
					// The shared messages badge in MainActivity is cleared only if the coupon dot
					// is not also showing.
					if (mMyCouponDotImageView.getVisibility() != View.VISIBLE) {
						mMainActivity.setMessagesDisplay(false);
					}
				}

				Intent accountMessage = new Intent(getActivity(),
						AccountMessagesActivity.class);
				startActivity(accountMessage);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Loaded in onAttach; see the myCouponClicked flag.
	 */
	SharedPreferences appPreferences;
	@Override
	public boolean onTouch(View v, final MotionEvent event) {
		int id = v.getId();
		// ACTION_DOWN shows the pressed state, ACTION_UP restores it and opens the entry, and
		// ACTION_CANCEL only restores it, so a dragged-off touch opens nothing.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (id) {
			case R.id.my_orders_layout:
				mMyOrderLayout.setBackgroundColor(context.getResources()
						.getColor(R.color.main_item_touch));
				mMyOrderImageView.setImageResource(R.drawable.user_order_hover);
				break;
			case R.id.my_coupon_layout:
				mMyCouponLayout.setBackgroundColor(context.getResources()
						.getColor(R.color.main_item_touch));
				mMyCouponImageView.setImageResource(R.drawable.user_coupon_hover);
				break;
			case R.id.shipping_address_layout:
				mShippingAddressBookLayout.setBackgroundColor(context
						.getResources().getColor(R.color.main_item_touch));
				mShippingImageView.setImageResource(R.drawable.user_address_hover);
				break;
			case R.id.change_password_layout:
				mChangePwdLayout.setBackgroundColor(context.getResources()
						.getColor(R.color.main_item_touch));
				mChangePwdImageView
						.setImageResource(R.drawable.user_change_password_hover);
				break;
			case R.id.currency_layout:
				mCurrencyLayout.setBackgroundColor(context.getResources()
						.getColor(R.color.main_item_touch));
				mCurrencyImageView.setImageResource(R.drawable.user_currency_hover);
				break;
			default:
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (id) {
			case R.id.my_orders_layout:
				mMyOrderLayout.setBackgroundColor(context.getResources()
						.getColor(R.color.main_item_normal));
				mMyOrderImageView.setImageResource(R.drawable.user_order);
				if (HttpUtils.isConnected(context)) {
					BuyedOrdersFragment buyedOrdersFragment = new BuyedOrdersFragment();
					getFragmentManager()
							.beginTransaction()
							.replace(R.id.account_fragment_framelayout,
									buyedOrdersFragment, "buyed_order_fragment")
							.addToBackStack("entrance_account")
							.commitAllowingStateLoss();
				}
				break;
			case R.id.my_coupon_layout:
				mMyCouponLayout.setBackgroundColor(context.getResources()
						.getColor(R.color.main_item_normal));
				mMyCouponImageView.setImageResource(R.drawable.user_coupon);
				if (HttpUtils.isConnected(context)) {		
					// Persisting myCouponClicked makes updateMyCouponData hide the coupon dot from
					// now on, even if a coupon code is still present.
					SharedPreferences.Editor editor = appPreferences.edit();
					editor.putBoolean("myCouponClicked", true);
					editor.commit();	
					
					if (mMyCouponDotImageView.getVisibility() == View.VISIBLE) {
						mMyCouponDotImageView.setVisibility(View.GONE);
					}
					if (mMainActivity != null) {
						// As with the messages entry, the shared badge is cleared only if the
						// message dot is hidden too.
						if (mMessageImageView.getVisibility() != View.VISIBLE) {
							mMainActivity.setMessagesDisplay(false);
						}
					}	
					MyCouponFragment myCouponFragment = new MyCouponFragment();
					getFragmentManager()
							.beginTransaction()
							.replace(R.id.account_fragment_framelayout,
									myCouponFragment, "my_coupon_fragment")
							.addToBackStack("entrance_account")
							.commitAllowingStateLoss();
				}
				break;
			case R.id.shipping_address_layout:
				mShippingAddressBookLayout.setBackgroundColor(context
						.getResources().getColor(R.color.main_item_normal));
				mShippingImageView.setImageResource(R.drawable.user_address);
				AllExistsAddressFragment newAddressFragment = new AllExistsAddressFragment();
				Bundle bundle = new Bundle();
				// The "edit" tag argument tells AllExistsAddressFragment it was opened from the
				// account screen for editing.
				String tag = "edit";
				bundle.putString("tag", tag);
				newAddressFragment.setArguments(bundle);
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.account_fragment_framelayout,
								newAddressFragment,
								"all_exists_address_fragment")
						.addToBackStack("entrance_account")
						.commitAllowingStateLoss();
				break;
			case R.id.change_password_layout:
				mChangePwdLayout.setBackgroundColor(context.getResources()
						.getColor(R.color.main_item_normal));
				mChangePwdImageView
						.setImageResource(R.drawable.user_change_password);
				ChangePwdFragment changePwdFragment = new ChangePwdFragment();
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.account_fragment_framelayout,
								changePwdFragment,
								"change_pwd_fragment")
						.addToBackStack("entrance_account")
						.commitAllowingStateLoss();
				break;
			case R.id.currency_layout:
				mCurrencyLayout.setBackgroundColor(context.getResources()
						.getColor(R.color.main_item_normal));
				mCurrencyImageView.setImageResource(R.drawable.user_currency);
				// The stored exchange-rate JSON feeds the currency dialog; if it does not parse,
				// the exception is logged and no dialog appears.
				try {
					String result = UserInformation.getInstance()
							.getStringByPrefsKey(getActivity(),
									"prefs_huilv", "");
					showChangeCurrencyDialog(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		} else if( event.getAction() == MotionEvent.ACTION_CANCEL) {
			switch (id) {
			case R.id.my_orders_layout:
				mMyOrderLayout.setBackgroundColor(context.getResources()
						.getColor(R.color.main_item_normal));
				mMyOrderImageView.setImageResource(R.drawable.user_order);
				break;
			case R.id.my_coupon_layout:
				mMyCouponLayout.setBackgroundColor(context.getResources()
						.getColor(R.color.main_item_normal));
				mMyCouponImageView.setImageResource(R.drawable.user_coupon);		
				break;
			case R.id.shipping_address_layout:
				mShippingAddressBookLayout.setBackgroundColor(context
						.getResources().getColor(R.color.main_item_normal));
				mShippingImageView.setImageResource(R.drawable.user_address);
				break;
			case R.id.change_password_layout:
				mChangePwdLayout.setBackgroundColor(context.getResources()
						.getColor(R.color.main_item_normal));
				mChangePwdImageView
						.setImageResource(R.drawable.user_change_password);
				break;
			case R.id.currency_layout:
				mCurrencyLayout.setBackgroundColor(context.getResources()
						.getColor(R.color.main_item_normal));
				mCurrencyImageView.setImageResource(R.drawable.user_currency);
				break;
			default:
				break;
			}
		}
		// Returning true for every event keeps the follow-up MOVE and UP events coming to this
		// listener after ACTION_DOWN.
		return true;
	}

	protected void showChangeCurrencyDialog(String result) throws Exception {
		// Expects an object with "Rate" and "currency" objects keyed by the same currency names; a
		// missing key throws to the caller.
		JSONObject jsonObject = new JSONObject(result);
		JSONObject rate_jsonobject = jsonObject.getJSONObject("Rate");
		JSONObject currency_jsonobject = jsonObject.getJSONObject("currency");

		ArrayList<String> rateList = new ArrayList<String>();
		// The dialog lists the keys of "Rate" in the iterator's order; the chosen key comes back
		// through onCurrencyListItemSelected.
		Iterator<String> iterator = rate_jsonobject.keys();
		while (iterator.hasNext()) {
			String rateName = iterator.next();
			rateList.add(rateName);
		}
		String[] curreycies = (String[]) rateList.toArray(new String[rateList
				.size()]);

		CurrencyDialogFragment.show(getActivity(), getResources().getString(
				R.string.select_currency), curreycies);
	}

	/**
	 * 获取用户的信息
	 */
	private void get_users_info() {
		try {
			// Refreshes points, email verification state and message count; only a returnCode of
			// "1" updates anything, and failures are ignored.
			UserBusinessUtil.getInstance().get_users_info(context,
					new MyUserInfoCallback() {

						@Override
						public void onGetMyUserInfoSucceed(String result) {
							LogUtils.d(TAG, "get_users_info,result:" + result);
							try {
								JSONObject users_info_jsonobject = new JSONObject(
										result);

								String returnCode = users_info_jsonobject
										.getString("returnCode");
								if ("1".equals(returnCode)) {
									JSONObject returninfo_jsonobject = users_info_jsonobject
											.getJSONObject("returnInfo");
									String avaid_point = returninfo_jsonobject
											.getString("avaid_point");
									mMySPointsTextView.setText(avaid_point);

									boolean has_is_validated = returninfo_jsonobject
											.has("is_validated");
									// is_validated "0" shows the unverified icon and makes it
									// clickable to send a verification mail; "1" shows the
									// verified icon and removes the click; any other value leaves
									// the icon alone.
									if (has_is_validated) {
										String is_validated = returninfo_jsonobject
												.getString("is_validated");
										if ("0".equals(is_validated)) {

											m_verify_email_imageview
													.setImageResource(R.drawable.mail_v);
											m_verify_email_imageview
													.setOnClickListener(AccountFragment.this);
										} else if ("1".equals(is_validated)) {
											m_verify_email_imageview
													.setImageResource(R.drawable.mailed_v);
											m_verify_email_imageview
													.setOnClickListener(null);
										}
									}

									// user_other_info is optional; when present its msg_num
									// replaces the messages count.
									if (returninfo_jsonobject
											.has("user_other_info")) {
										JSONObject user_other_info_jsonobject = returninfo_jsonobject
												.getJSONObject("user_other_info");
										String msg_num = user_other_info_jsonobject
												.getString("msg_num");
										String fav_goods_num = user_other_info_jsonobject
												.getString("fav_goods_num");
										mMessagesTextView.setText(msg_num);
									}

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onGetMyUserInfoFailed(String result) {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void changeCurrency(String rateName, String rateValue,
			String currencyValue) {
		// The label joins name and symbol, so "USD" and "$" give "USD $", matching the format
		// built in setupControlers.
		mCurrencyTextView.setText(rateName + " " + currencyValue);
		// All three values are saved so later screens and the next setupControlers run use the new
		// currency.
		UserInformation.getInstance().saveSpecialStringPrefsByKey(context,
				"prefs_ratename", rateName);
		UserInformation.getInstance().saveSpecialStringPrefsByKey(context,
				"prefs_ratevalue", rateValue);
		UserInformation.getInstance().saveSpecialStringPrefsByKey(context,
				"prefs_currencyvalue", currencyValue);
		// The broadcast lets other screens know the currency changed.
		BroadcastUtils.getInstance().sendModifyCurrencyBroadcast(context);
	}

	public void get_multiple_goods_info(String goods_id) {
		// Opens goods detail only when connected, asking it to fetch full goods info for the given
		// id.
		if (HttpUtils.isConnected(context)) {
			GoodsDetailFragment goodsDetailFragment = new GoodsDetailFragment();
			Bundle args = new Bundle();
			args.putString("goods_id", goods_id);
			args.putBoolean("need_get_multiple_goods_info", true);
			goodsDetailFragment.setArguments(args);
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.account_fragment_framelayout,
							goodsDetailFragment, "goods_detail_fragment")
					.addToBackStack("entrance_account")
					.commitAllowingStateLoss();

		}
	}

	/**
	 * Message codes for mHandler; only MSG_VERIFY_EMAIL shows the progress dialog, and every other
	 * code dismisses it.
	 */
	public static final int MSG_GET_HUILV_SUCCEED = 0;
	public static final int MSG_GET_HUILV_FAILED = 1;
	public static final int MSG_VERIFY_EMAIL = 2;
	public static final int MSG_VERIFY_EMAIL_SUCCEED = 3;
	public static final int MSG_VERIFY_EMAIL_FAILED = 4;

	/**
	 * The handler's codes reach it only via sendMessage; the verify-email path calls show and
	 * dismiss directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_HUILV_SUCCEED:
			case MSG_GET_HUILV_FAILED:
			case MSG_VERIFY_EMAIL_SUCCEED:
			case MSG_VERIFY_EMAIL_FAILED:
				dismissProgressDialog(msg.what);
				break;
			case MSG_VERIFY_EMAIL:
				showProgressDialog(msg.what);
				break;
			}
		}
	};
	/**
	 * Most recently shown progress dialog; null until showProgressDialog first runs.
	 */
	private ProgressDialogFragment mProgressDialog;
	/**
	 * Last-message time sent with the new-message check.
	 */
	private String now;
	/**
	 * Handles the four actions registered in onCreateView, on the main thread.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.d(TAG, "接收到广播,action:" + action);
			// Opens goods detail for the goods_id carried by the intent.
			if (action.equals("com.valvato.app.sammydress.action.ACTION_GET_MULTIPLE_GOODS_INFO")) {
				String goods_id = intent.getStringExtra("goods_id");
				get_multiple_goods_info(goods_id);

			} else if (action.equals("com.valvato.app.sammydress.action.ACTION_GET_MY_FAVORITES")) {
				getMyFavorites();
			} else if (action.equals("com.valvato.app.sammydress.action.ACTION_REVIEW_GOODS")) {
				// Resets the attempt counter so a review event always triggers a fresh
				// unreviewed-goods request even after an earlier success.
				get_no_review_goods_repeat_times = 5;
				get_no_review_goods();
			}else if(action.equals("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR")) {					
				// A network error from anywhere closes any open progress dialog so the screen is
				// not left blocked.
				dismissProgressDialog(-1);				
			}
			
		}
	};

	/**
	 * The dialog cannot be cancelled by the user, so it stays until dismissProgressDialog runs;
	 * the what argument is not used.
	 */
	private void showProgressDialog(int what) {
		mProgressDialog = (ProgressDialogFragment) ProgressDialogFragment.createBuilder(context,
				getFragmentManager()).setMessage(R.string.loading)
				.setCancelable(false).show();
	}

	/**
	 * The null check avoids a crash when no dialog has been shown yet; dismissing with state loss
	 * allowed works after the activity saved its state.
	 */
	private void dismissProgressDialog(int what) {
		if (mProgressDialog != null) {
			mProgressDialog.dismissAllowingStateLoss();
		}
	}

	private void sendMessage(int what) {
		Message msg = mHandler.obtainMessage(what);
		// Removing queued messages with the same code first leaves at most one pending message per
		// code.
		mHandler.removeMessages(what);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onCancelled(int requestCode) {

		// 42 is the request code set on the email verification dialog, so these toasts respond
		// only to that dialog.
		if (requestCode == 42) {
			Toast.makeText(context, "Dialog cancelled", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode, Object[] params) {
		LogUtils.d(TAG, "onPositiveButtonClicked");
		if (requestCode == 42) {
			Toast.makeText(getActivity(), "Positive button clicked",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode, Object[] params) {
		LogUtils.d(TAG, "onNegativeButtonClicked");
		if (requestCode == 42) {
			Toast.makeText(getActivity(), "Negative button clicked",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void logout() {
		// Asks for confirmation; only the positive button logs out, and the negative button does
		// nothing.
		SimpleDialogFragment
				.createBuilder(context, getFragmentManager(),
						new IDialogClickListener() {
							@Override
							public void onPositiveButtonClicked(int requestCode) {
								// Closes the active Facebook session and clears its token if one
								// exists, then clears the active session itself.
								if (Session.getActiveSession() != null) {
									Session.getActiveSession()
											.closeAndClearTokenInformation();
								}
								Session.setActiveSession(null);
								mNicknameTextView.setText("");
								mFavoriteCountTextView.setText("0");
								mMySPointsTextView.setText("0");
								mMessagesTextView.setText("0");
								// After resetting the labels, a logout broadcast tells the rest of
								// the app the user signed out.
								BroadcastUtils.getInstance()
										.sendLogoutBroadcast(context);
							}

							@Override
							public void onNegativeButtonClicked(int requestCode) {

							}
						}).setMessage(R.string.logout_title)
				.setPositiveButtonText(R.string.dialog_ok)
				.setNegativeButtonText(R.string.dialog_cancel).show();
	}

	/**
	 * 发送邮箱验证邮件
	 */
	private void verify_email() {
		LogUtils.d(TAG, "verify_email()");
		// First dialog shows the stored email and offers to send the mail; it carries request code
		// 42 and a custom tag, so the listener methods above also see it.
		SimpleDialogFragment
				.createBuilder(context, getFragmentManager(),
						new IDialogClickListener() {
							@Override
							public void onPositiveButtonClicked(int requestCode) {
								// The progress dialog is shown before the request and dismissed in
								// both callbacks.
								try {
									// 点击确定后，调用接口发送邮件
									showProgressDialog(MSG_VERIFY_EMAIL);
									// The address comes from preferences, an empty string if none
									// is stored.
									String email = UserInformation
											.getInstance()
											.getStringByPrefsKey(context,
													"prefs_email",
													"");
									UserBusinessUtil
											.getInstance()
											.verify_email(
													context,
													email,
													new VerifyEmailCallback() {

														@Override
														public void onVerifyEmailSucceed(
																String result) {
															// On success the progress dialog closes and a second
															// dialog repeats the email address the mail went to.
															dismissProgressDialog(MSG_VERIFY_EMAIL_SUCCEED);
															SimpleDialogFragment
																	.createBuilder(
																			context,
																			getFragmentManager(),
																			null)
																	.setTitle(
																			R.string.email_validation)
																	.setMessage(
																			String.format(
																					getString(R.string.verify_email_message2),
																					UserInformation
																							.getInstance()
																							.getStringByPrefsKey(
																									context,
																									"prefs_email",
																									"")))
																	.setPositiveButtonText(
																			getString(R.string.btn_mail_sent_ok))
																	.show();
														}

														@Override
														public void onVerifyEmailFailed(
																String result) {
															try {
																dismissProgressDialog(MSG_VERIFY_EMAIL_FAILED);
																JSONObject jsonObject = new JSONObject(
																		result);
																// The failure body must be JSON with a boolean
																// "status"; only a false status shows the server's
																// "msg" text, and a parse error is just logged.
																boolean status = jsonObject
																		.getBoolean("status");
																if (!status) {
																	String msg = jsonObject
																			.getString("msg");
																	SimpleDialogFragment
																			.createBuilder(
																					context,
																					getFragmentManager(),
																					null)
																			.setMessage(
																					msg)
																			.setPositiveButtonText(
																					getString(R.string.btn_mail_sent_ok))
																			.show();
																}

															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													});
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onNegativeButtonClicked(int requestCode) {

							}
						})
				.setTitle(R.string.email_validation)
				.setMessage(
						String.format(
								getString(R.string.verify_email_message1),
								UserInformation.getInstance()
										.getStringByPrefsKey(context,
												"prefs_email", "")))
				.setPositiveButtonText(R.string.btn_send_email)
				.setNegativeButtonText(R.string.btn_cancel_resend_email)
				.setRequestCode(42).setTag("custom-tag").show();
	}

	@Override
	public void onCurrencyListItemSelected(String rateName) {
		// Handles the currency picked from the dialog by looking it up in the same stored rate
		// JSON.
		String result;
		try {
			result = UserInformation.getInstance().getStringByPrefsKey(
					getActivity(), "prefs_huilv", "");
			JSONObject jsonObject = new JSONObject(result);
			JSONObject rate_jsonobject = jsonObject.getJSONObject("Rate");
			JSONObject currency_jsonobject = jsonObject.getJSONObject("currency");
			
			// Both values come from the same key; for "USD", Rate.USD gives the rate and
			// currency.USD the symbol, and a key missing from either object throws and nothing
			// changes.
			String rateValue = rate_jsonobject.getString(rateName);
			String currencyValue = currency_jsonobject.getString(rateName);
			
			LogUtils.d(TAG, "rateName:" + rateName + ",rateValue:" + rateValue
					+ ",currencyValue:" + currencyValue);

			// The change is applied to whatever AccountFragment is registered under
			// account_fragment in the fragment manager.
			AccountFragment accountFragment = (AccountFragment) getFragmentManager()
					.findFragmentById(R.id.account_fragment);
			accountFragment.changeCurrency(rateName, rateValue, currencyValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取新消息
	public void get_new_message() {
		// Runs only for a logged-in user; the check is silent on any failure.
		if (UserInformation.getInstance().isLogin(context)) {
			// The last-message time defaults to "1" when none has been stored yet.
			now = UserInformation.getInstance().getSpecialStringByPrefsKey(
					context, "prefs_last_message_time", "1");
			try {
				String url = "user.php";
				String app = "1";
				String m_action = "user_msg_tip";
				String user_id = UserInformation.getInstance()
						.getStringByPrefsKey(context,
								"prefs_user_id", "");

				// Parameters: app "1", m_action "user_msg_tip", and m_param as a JSON string
				// holding user_id and time.
				RequestParams params = new RequestParams();
				params.put("app", app);
				params.put("m_action", m_action);
				JSONObject paramJsonObject = new JSONObject();
				paramJsonObject.accumulate("user_id", user_id);
				paramJsonObject.accumulate("time", now);
				params.put("m_param", paramJsonObject.toString());

				SammydressRestClient.post(context, url, params,
						new TextHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString) {
								// A body of exactly "1" means new messages and turns on both the
								// local dot and MainActivity's badge.
								if (responseString.equals("1")) {
									mMessageImageView
											.setVisibility(View.VISIBLE);
									if (mMainActivity != null) {
										mMainActivity.setMessagesDisplay(true);
									}
								} else {
									// Any other body hides only the local dot; the shared badge is
									// left as it is because the coupon dot may still need it.
									mMessageImageView.setVisibility(View.GONE);
								}
							}
						});

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Public refresh entry for the account screen: user info, avatar, nickname, unreviewed goods
	 * and new-message check, in that order.
	 */
	public void load_account() {
		LogUtils.d(TAG, "load_account()");
		get_users_info();
		String head = UserInformation.getInstance().getStringByPrefsKey(
				context, "prefs_avatar", null);
		// The avatar loads only for a logged-in user with a non-empty URL; otherwise the current
		// image stays.
		if (head != null && !"".equals(head)
				&& UserInformation.getInstance().isLogin(context)) {
			ImageLoader.getInstance().displayImage(head, mAccountHeadImageView, defaultOptions);         

		} 
		
		String nickname = UserInformation.getInstance().getStringByPrefsKey(
				context, "prefs_firstname", "");
		mNicknameTextView.setText(nickname);

		// Resetting to 5 first is required, since an earlier success left the counter at -1 and
		// would block the request.
		get_no_review_goods_repeat_times = 5;
		get_no_review_goods();

		get_new_message();
	}
	
	/**
	 * Shows the coupon dot and MainActivity's badge only when the application holds a non-empty
	 * coupon code and the coupon row has never been tapped; otherwise the dot is hidden.
	 */
	public void updateMyCouponData() {
		SammydressApplication application = (SammydressApplication) mMainActivity.getApplication();
		String couponCode = application.getCoupon_code();
		// False by default, so a new install shows the dot as soon as a coupon code exists.
		boolean myCouponClicked = appPreferences.getBoolean("myCouponClicked", false);
		
		if(couponCode != null && !couponCode.equals("") && myCouponClicked == false) {
			mMyCouponDotImageView.setVisibility(View.VISIBLE);
			if (mMainActivity != null) {
				mMainActivity.setMessagesDisplay(true);
			}
		} else {
			mMyCouponDotImageView.setVisibility(View.GONE);
		}		
	}
	
    /**
     * Request code for MyFavoriteActivity, matched in onActivityResult.
     */
    static final int REQUEST_CODE_FAVORITE = 0;
    
    /**
     * Only a RESULT_OK return from the favorites screen does anything: it asks MainActivity to
     * switch to the cart; other results and codes are ignored.
     */
    @Override  
    public void onActivityResult(int requestCode, 
                                 int resultCode, Intent data) { 
        LogUtils.d(TAG, ">>>>>>>>>>>>>>>>account fragment<<<<<<<<<<<<<<<");             
        switch (requestCode)  
        {  
            case REQUEST_CODE_FAVORITE:   
            	LogUtils.d(TAG, ">>>>>>>>>>>>>>>>account fragment1111111111111<<<<<<<<<<<<<<<");             
            	
                switch (resultCode)  
                {  
                    case Activity.RESULT_OK:  

                    	mMainActivity.performOnClickCart();
                    	              
                        break;  
                } 
                
                break;  
            default:    
                break;  
        }    
    }  
    
     /**
      * Updates only the label; the stored prefs_avaid_point value is not changed here.
      */
     public void refreshSPoints(String new_spoints) {
    	 LogUtils.d(TAG, ">>>>>>>>>>>>refreshSPoints<<<<<<<<<<<<<<");
    	 
    	 mMySPointsTextView.setText(new_spoints);
     }
}
