/*
 * Hosts the app's five-tab main screen, where radio buttons in a plain LinearLayout drive a
 * TabHost whose tabs are fragment containers, and coordinates startup, login, logout and update
 * flows across those fragments. onCreate starts the SDKs and calls init, which binds
 * SammydressService, registers mReceiver and reports the device; it then inflates the layout, runs
 * setupControlers, handles push registration and ends with startAnimation, which shows the splash
 * and routes to a deep link or to GuideActivity. mReceiver turns app broadcasts into fragment
 * calls, and its splash-end branch starts the version check, whose dialog answer queues a
 * DownloadManager download that the same receiver installs once it completes. Taps on a tab are
 * counted and resolved 500 ms later on mHandler, where two or more taps pop that tab's detail
 * screens. Several server calls retry themselves through counters such as
 * init_address_repeat_times, which a success sets to -1 and each failure lowers by one.
 */
package com.valvato.app.sammydress;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.valvato.app.sammydress.account.AboutSammydressFragment;
import com.valvato.app.sammydress.account.AccountFragment;
import com.valvato.app.sammydress.account.AllExistsAddressFragment;
import com.valvato.app.sammydress.account.BuyedOrdersFragment;
import com.valvato.app.sammydress.account.ChangePwdFragment;
import com.valvato.app.sammydress.account.GetAddressListCallback;
import com.valvato.app.sammydress.account.GetHuilvCallback;
import com.valvato.app.sammydress.account.GetVersionAndroidCallback;
import com.valvato.app.sammydress.account.LoginActivity;
import com.valvato.app.sammydress.account.MyCouponFragment;
import com.valvato.app.sammydress.account.MySPointsFragment;
import com.valvato.app.sammydress.account.PersonalDataFragment;
import com.valvato.app.sammydress.account.PostsAboutSammydressFragment;
import com.valvato.app.sammydress.account.UserInformation;
import com.valvato.app.sammydress.cart.CartFragment;
import com.valvato.app.sammydress.categories.CategoriesFragment;
import com.valvato.app.sammydress.categories.ClearanceFragment;
import com.valvato.app.sammydress.categories.FreeshippingFragment;
import com.valvato.app.sammydress.categories.GoodsByCatIdFragment;
import com.valvato.app.sammydress.categories.GoodsBySearchFragment;
import com.valvato.app.sammydress.community.ActivityTimelineFragment;
import com.valvato.app.sammydress.community.BuyerShowFragment;
import com.valvato.app.sammydress.community.CommunityFragment;
import com.valvato.app.sammydress.db.Country;
import com.valvato.app.sammydress.home.GoodsBannerFragment;
import com.valvato.app.sammydress.home.GoodsDetailFragment;
import com.valvato.app.sammydress.home.HasNewVersionDialogFragment;
import com.valvato.app.sammydress.home.HomeFragment;
import com.valvato.app.sammydress.util.BroadcastUtils;
import com.valvato.app.sammydress.util.CommonBusinessUtil;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.SammydressUtil;
import com.valvato.app.sammydress.util.TimeUtils;
import com.valvato.app.sammydress.util.UserBusinessUtil;
import com.valvato.app.sammydress.view.CustomToast;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tapjoy.TapjoyConnect;

import eu.inmite.android.lib.dialogs.IDialogClickListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity implements ISimpleDialogListener {
	public static final String TAG = "MainActivity";
	/**
	 * The activity itself as a Context, so the anonymous callbacks below can use it instead of
	 * MainActivity.this.
	 */
	Context context = this;

	/**
	 * Request code for LoginActivity, started from the account tab when the user is logged out;
	 * onActivityResult re-checks the account button when the result is RESULT_OK.
	 */
	public static final int REQUESTCODE_NEED_LOGIN = 0;
	/**
	 * Request code for GuideActivity, started after the splash for a logged-out user;
	 * RESULT_CANCELED finishes this activity, and result codes 111 and 112 run the deep-link
	 * routing.
	 */
	public static final int REQUESTCODE_GUIDE_ACTIVITY = 1;

	/**
	 * Bar holding the five tab buttons; setTabGroupVisiable shows or hides it and sets whether the
	 * buttons can be clicked.
	 */
	private LinearLayout mTabGroup;
	/**
	 * The buttons are not in a RadioGroup, so switchRadioButtonStatu keeps only one of them
	 * checked at a time.
	 */
	private RadioButton mHomeRadioButton, mCategoriesRadioButton,
			mCartRadioButton, mCommunityRadioButton, mAccountRadioButton;
	private TabHost mTabHost;
	/**
	 * Tags used by both newTabSpec and setCurrentTabByTag; a tag changed in one place must also be
	 * changed in the other, or the tab switch finds no tab.
	 */
	private String navigation_bar_home = "home";
	private String navigation_bar_categories = "categories";
	private String navigation_bar_car = "car";
	private String navigation_bar_community = "community";
	private String navigation_bar_account = "account";
	/**
	 * Loaded in setupControlers; setTabGroupVisiable plays them only when ifAnima is true.
	 */
	private Animation mHideTabHostAnimation, mShowTabHostAnimation;

	/**
	 * Badge over the cart tab, showing the count from the cart-count broadcast or hidden when that
	 * count is zero or less.
	 */
	private TextView mUnreadCartCountTextView;

	SammydressApplication application;

	private ImageView mUnreadMessage;

	/**
	 * Splash overlay shown by startAnimation and hidden when the splash ends; it is assigned in
	 * setupControlers, so startAnimation must run after that method.
	 */
	private LinearLayout mSplashRootLayout;

	CustomToast mToast;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	long clickTime;

	/**
	 * Set by conn once the bound service connects; onDestroy unbinds only when it is non-null.
	 */
	SammydressService myService;
	/**
	 * One Timer and one TimerTask per tab; each new tap cancels and replaces both, so only the
	 * task of the latest tap reaches mHandler.
	 */
	private Timer main_module_delayTimer, categories_module_delayTimer,
			cart_module_delayTimer, community_module_delayTimer,
			account_module_delayTimer;
	private TimerTask main_module_task, categories_module_task,
			cart_module_task, community_module_task, account_module_task;

	/**
	 * interval is the 500 ms window that both groups taps and delays their resolution; firstTime
	 * is when that tab was last tapped. Example: taps at 0 ms and 300 ms give a count of 2, and
	 * the message is sent at 800 ms.
	 */
	private long main_module_interval = 500, main_module_firstTime = 0;
	private long categories_module_interval = 500, categories_module_firstTime = 0;
	private long cart_module_interval = 500, cart_module_firstTime = 0;
	private long community_module_interval = 500, community_module_firstTime = 0;
	private long account_module_interval = 500, account_module_firstTime = 0;

	/**
	 * Message codes for mHandler, one per tab; sendMessage also uses them to drop a still-queued
	 * message of the same tab.
	 */
	public static final int HOME_MODULE_CLICKED = 0;
	public static final int CATEGORIES_CLICKED = 1;
	public static final int CART_MODULE_CLICKED = 2;
	public static final int COMMUNITY_MODULE_CLICKED = 3;
	public static final int ACCOUNT_MODULE_CLICKED = 4;

	/**
	 * Set to false while a show or hide animation of the tab bar runs, and back to true when it
	 * ends.
	 */
	private boolean mCanStart = true;

	/**
	 * Created on first use inside registerInBackground's background thread.
	 */
	private GoogleCloudMessaging gcm;

	/**
	 * Read from the sender_id string resource in init, which onCreate runs before any call to
	 * registerInBackground.
	 */
	private String senderId = "";

	/**
	 * Push registration id: loaded from UserInformation in onCreate, replaced by
	 * registerInBackground when empty, then sent with sendRegistrationID.
	 */
	private String regid = "";

	// 下载的新版本安装包
	private File file;

	/**
	 * Id returned by DownloadManager.enqueue; -1 means no download has started, and the receiver
	 * installs only when the completed id equals it.
	 */
	private long downloadId = -1;

	/**
	 * Handles the actions that init registers and forwards each one to the matching tab fragment
	 * or activity method. Registered without a Handler, so onReceive runs on the main thread and
	 * may touch views directly.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.d(TAG, "接收到广播,action:" + action);
			if (action.equals("com.valvato.app.sammydress.action.ACTION_CART_COUNT_CHANGED")) {

				LogUtils.d(TAG, "执行购物车数量变更操作");

				// A missing extra reads as 0, which hides the badge.
				int unread = intent.getIntExtra("cart_count", 0);
				if (unread <= 0) {
					mUnreadCartCountTextView.setVisibility(View.GONE);
				} else {
					mUnreadCartCountTextView.setVisibility(View.VISIBLE);
					mUnreadCartCountTextView.setText(String.valueOf(unread));

				}
			} else if (action.equals("com.valvato.app.sammydress.action.ACTION_LOGIN_SUCCEED")) {
				// Reloads login-dependent state across the tabs; see loginSucceed.
				loginSucceed();
			} else if (action.equals("com.valvato.app.sammydress.action.ACTION_LOG_OUT")) {
				logout();
			} else if (action.equals("com.valvato.app.sammydress.action.ACTION_UPDATE_MYPOSTS")) {
				// Defaults to true, so the tab is switched only when the sender passes false; the
				// fragment is told to show the user's own posts in both cases.
				boolean isBackground = intent.getBooleanExtra("background_show", true);
				if (!isBackground) {
					mTabHost.setCurrentTabByTag(navigation_bar_community);
					mCommunityRadioButton.setChecked(true);
				}
				CommunityFragment communityFragment = (CommunityFragment) getFragmentManager()
						.findFragmentById(R.id.community_fragment);
				communityFragment.switchToMyPost();
			} else if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// -1 is both the default for a missing extra and the value of downloadId before
				// any download, so it is rejected before the comparison.
				long downId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// Installs only the download this activity queued, and only when the file exists
				// and its archive declares this app's package name.
				if (downId != -1 && downId == downloadId
						&& isOwnPackageArchive(file)) {
					SammydressUtil.getInstance().installNewVersion(context, file);
				}
			} else if (action
					.equals("com.valvato.app.sammydress.action.ACTION_UPDATE_HOME")) {
				// The home fragment refreshes its favourite goods; it is skipped when the
				// container holds no fragment.
				HomeFragment homeFragment = (HomeFragment) getFragmentManager()
						.findFragmentById(R.id.home_fragment);
				if (null != homeFragment) {
					homeFragment.updateFavoriteGoods();
				}
			} else if (action
					.equals("com.valvato.app.sammydress.action.ACTION_UPDATE_LIKE")) {
				// Position defaults to -1 when absent; both the community tab and an open
				// buyer-show screen receive the new like count and like state.
				int postion = intent.getIntExtra("position", -1);
				String like_count = intent.getStringExtra("like_count");
				String goods_is_like = intent.getStringExtra("goods_is_like");
				String current_module = intent.getStringExtra("current_module");
				CommunityFragment communityFragment = (CommunityFragment) getFragmentManager()
				.findFragmentById(R.id.community_fragment);
				if(null!=communityFragment){
					communityFragment.changeReviewLikedNum(postion, like_count, goods_is_like,
							current_module);
				}

				// Found by tag, unlike the tab fragments, and null when that screen is not
				// currently added, which the check below allows for.
				BuyerShowFragment buyerShowFragment = (BuyerShowFragment) getFragmentManager()
						.findFragmentByTag("buyer_show_fragment");
				if (null != buyerShowFragment) {
					buyerShowFragment.changeReviewLikedNum(goods_is_like, like_count);
				}
			}else if(action.equals("com.valvato.app.sammydress.action.ACTION_SPLASH_END")){
				// startAnimation sends this action, so the version check starts as the splash
				// ends.
				get_version_android();
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so messages sent from Timer
	 * threads run on the UI thread. Each case treats one tap as a plain tab switch and two or more
	 * as a request to pop that tab's detail screens, then stops the timer and clears the count for
	 * the next burst.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HOME_MODULE_CLICKED:
				if (main_module_count == 1) {
					// 点击了一次Tab
				} else if (main_module_count > 1) {
					// 点击了多次Tab
					homefragmentPopupStack();
				}
				// A cancelled Timer cannot schedule again, so the next tap builds a new one in the
				// tab's delay method.
				main_module_delayTimer.cancel();
				// With the count at 0, the next tap yields 1 whether it falls inside the window (0
				// plus one) or outside it (reset to 1).
				main_module_count = 0;
				break;
			case CATEGORIES_CLICKED:
				if (categories_module_count == 1) {
					// 点击了一次Tab
				} else if (categories_module_count > 1) {
					// 点击了多次Tab
					categoriesfragmentPopupStack();
				}
				categories_module_delayTimer.cancel();
				categories_module_count = 0;
				break;
			case CART_MODULE_CLICKED:
				if (cart_module_count == 1) {
					// 点击了一次Tab
				} else if (cart_module_count > 1) {
					// 点击了多次Tab
					cartfragmentPopupStack();
				}
				cart_module_delayTimer.cancel();
				cart_module_count = 0;
				break;
			case COMMUNITY_MODULE_CLICKED:
				if (community_module_count == 1) {
					// 点击了一次Tab
				} else if (community_module_count > 1) {
					// 点击了多次Tab
					communityfragmentPopupStack();
				}
				community_module_delayTimer.cancel();
				community_module_count = 0;
				break;
			case ACCOUNT_MODULE_CLICKED:
				if (account_module_count == 1) {
					// 点击了一次Tab
				} else if (account_module_count > 1) {
					// 点击了多次Tab
					accountfragmentPopupStack();
				}
				account_module_delayTimer.cancel();
				account_module_count = 0;
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Screen on and off actions, added to the receiver's filter in init.
	 */
	private static final String SUMMARY_ACTION_SCREEN_ON = "android.intent.action.SCREEN_ON";
	private static final String SUMMARY_ACTION_SCREEN_OFF = "android.intent.action.SCREEN_OFF";
	/**
	 * Tap counts of the current burst, one per tab; the onClick listeners raise them and mHandler
	 * clears them.
	 */
	private int main_module_count = 0;
	private int categories_module_count = 0;
	private int cart_module_count = 0;
	private int community_module_count = 0;
	private int account_module_count = 0;

	/**
	 * Only captures the service instance; onServiceDisconnected does nothing, so myService keeps
	 * its last value.
	 */
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the binder to be SammydressService.MyBinder, which holds for a
			// service bound in this process.
			myService = ((SammydressService.MyBinder) service).getService();

		}
	};

	/**
	 * Order matters here: init registers the receiver and binds the service before any view
	 * exists, and setupControlers must run before startAnimation and the push code, because it
	 * assigns the tab buttons, the splash layout, application and mToast.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d(TAG, "onCreate");
		// Started before the rest of startup, so the later steps already run with crash reporting
		// active.
		Crashlytics.start(this);
		// Adds a launcher shortcut only on the first run, tracked by a preference flag.
		createShortcut();
		// From API level 10 on, the main thread gets a policy that permits every operation.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		SammydressUtil.googleAnalytics(MainActivity.this,
				getString(R.string.screen_name_main));
		// 初始化Tapjoy的服务
		try{
			// A failure to connect is only logged, so startup continues.
			TapjoyConnect.requestTapjoyConnect(context,
			        "YOUR_TAPJOY_APP_ID",
			        "YOUR_TAPJOY_SECRET_KEY");
		}catch (Exception e) {
			e.printStackTrace();
		}
		init();
		setContentView(R.layout.activity_main);
		setupControlers();
		// Push registration runs only when Play services report SUCCESS; a stored id is sent
		// again, otherwise a new one is requested in the background.
		if (checkPlayServices()) {
			GoogleCloudMessaging.getInstance(this);
			regid = UserInformation.getInstance().getRegistrationId(context);

			if (regid.isEmpty()) {
				registerInBackground();
			} else {
				sendRegistrationID(regid);
			}
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}
		// Needs mSplashRootLayout, which setupControlers assigned above.
		startAnimation();
		try {
			// Errors from install tracking are caught so they cannot stop onCreate.
			AppsFlyerLib.sendTracking(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * True only for ConnectionResult.SUCCESS; any other code, a repairable one included, turns
	 * push registration off for this launch.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode == ConnectionResult.SUCCESS) {
			return true;
		} 
		return false;
	}

	/**
	 * Registers for push messages off the main thread, stores the new id through UserInformation
	 * and then, back on the main thread, sends it to the server. On IOException regid keeps its
	 * earlier value, which is empty when this method is reached from onCreate, so nothing is sent.
	 */
	private void registerInBackground() {
		new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					// Blocking network call, which is why it runs in doInBackground; senderId was
					// set in init.
					regid = gcm.register(senderId);

					Log.d(TAG, "test,registration ID=" + regid);
					UserInformation.getInstance().storeRegistrationId(context,
							regid);

				} catch (IOException ex) {
					Log.d(TAG, "registration result:" + ex.getMessage());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// Skips null and empty ids, so a failed registration sends nothing.
				if (regid != null && !regid.equals("")) {
					sendRegistrationID(regid);
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * Posts the push id to common.php as the form fields app=1, m_action=user_device and m_param,
	 * a JSON object holding user_id and device. user_id is an empty string when no user id is
	 * stored. Both response handlers are empty, so the result is neither checked nor retried.
	 */
	private void sendRegistrationID(final String regid) {
		LogUtils.d(TAG, "sendRegistrationID(String regid) ");
		String app = "1";
		String url = "common.php";
		String action = "user_device";
		String userId = UserInformation.getInstance().getStringByPrefsKey(
				context, "prefs_user_id", "");
		try {
			RequestParams params = new RequestParams();
			params.put("app", app);
			params.put("m_action", action);
			JSONObject paramJsonObject = new JSONObject();
			// On a new object accumulate adds each key once, so it acts like put here.
			paramJsonObject.accumulate("user_id", userId);
			paramJsonObject.accumulate("device", regid);
			params.put("m_param", paramJsonObject.toString());
			SammydressRestClient.post(context, url, params,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示启动动画
	 */
	private void startAnimation() {
		// Shows the splash, then takes one of two paths chosen by the local flag get_huilv. When
		// it is false, the splash-end action is sent at once and, 2000 ms later, the splash is
		// hidden and the user is routed to a deep link or to GuideActivity. When it is true, the
		// get_huilv data is fetched first and the routing runs from its callback; with no network
		// or a failed fetch, an error dialog is shown instead.
		mSplashRootLayout.setVisibility(View.VISIBLE);
		CommonBusinessUtil.can_get_huilv(context);
		// Local flag that selects the branch below; false goes straight on after the splash delay.
		boolean get_huilv = false;
		LogUtils.d(TAG, get_huilv ? "需要获取汇率" : "不需要获取汇率,直接进入主页");
		if (!get_huilv) {
			// Sent before the delay, so the version check from mReceiver starts while the splash
			// is still on screen.
			BroadcastUtils.getInstance().sendSplashEndAction(context);
			// Posted on mHandler so the routing runs on the main thread 2000 ms after the splash
			// appears.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mSplashRootLayout.setVisibility(View.GONE);
					// A logged-in user stays here and has any launch deep link dispatched; anyone
					// else goes to GuideActivity, whose result onActivityResult handles.
					if (UserInformation.getInstance().isLogin(context)) {
						try {
							Intent intent = getIntent();
							LogUtils.d(TAG, "test11111111,intent:" + intent);
							Uri data = intent.getData();
							LogUtils.d(TAG, "test11111111,data:" + data);
							// No data means a normal launch, and nothing more happens.
							if (null != data) {
								// 说明跳转到对应的商品详情
								String url = data.toString();
								// Each of the three deep-link kinds first reports the user for
								// remarketing.
								if (url.startsWith("sammydress://product")
										|| url.startsWith("sammydress://category")
										|| url.startsWith("sammydress://cart")) {
									SammydressUtil.getInstance()
											.app_remarketing_user(context);
								}
								if (url.startsWith("sammydress://product")) {
									// The id is the text after the last '='. Example: a link
									// ending in goods_id=123 gives 123; with no '=', lastIndexOf
									// returns -1 and the whole link is used.
									String goods_id = url.substring(url
											.lastIndexOf("=") + 1);
									LogUtils.d(TAG, "dp,goods_id--->"
											+ goods_id);
									BroadcastUtils
											.getInstance()
											.sendDeepLinkProductBroadcast(
													context, goods_id);
								} else if (url
										.startsWith("sammydress://category")) {
									String category_info = url.substring(url
											.lastIndexOf("=") + 1);
									BroadcastUtils.getInstance()
											.sendDeepLinkCategoryBroadcast(
													context, category_info);
								} else if (url
										.startsWith("sammydress://cart")) {
									// A cart link sends the category broadcast only for a
									// logged-out user; for a logged-in user it sends nothing
									// beyond the remarketing report.
									boolean is_login = UserInformation
											.getInstance().isLogin(context);
									if (!is_login) {
										String category_info = url
												.substring(url.lastIndexOf("=") + 1);
										BroadcastUtils
												.getInstance()
												.sendDeepLinkCategoryBroadcast(
														context, category_info);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Intent intent = new Intent(context,
								GuideActivity.class);
						// The guide's result comes back to onActivityResult under
						// REQUESTCODE_GUIDE_ACTIVITY.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, REQUESTCODE_GUIDE_ACTIVITY);
					}
				}
			}, 2000);
		} else {
			// Without a network the fetch is not tried, and the dialog below is shown instead.
			boolean isNetworkConnected = HttpUtils.isNetworkConnected(context);
			if (!isNetworkConnected) {
				// The positive button kills the current process and then asks for the home screen;
				// the negative button does nothing.
				SimpleDialogFragment
						.createBuilder(context, getFragmentManager()
								,
								new IDialogClickListener() {

									@Override
									public void onPositiveButtonClicked(
											int requestCode) {
										int pid = android.os.Process.myPid();
										android.os.Process.killProcess(pid);
										Intent intent = new Intent(
												Intent.ACTION_MAIN);
										intent.addCategory(Intent.CATEGORY_HOME);
										startActivity(intent);

									}

									@Override
									public void onNegativeButtonClicked(
											int requestCode) {

									}
								}).setTitle(R.string.app_name)
						.setMessage(R.string.init_sammydress_error)
						.setPositiveButtonText(getString(R.string.ok)).show();
			} else {
				// On success the data is stored by init_huilv, and the splash is hidden and the
				// user routed in the finally block, so a parse error still lets the user in.
				CommonBusinessUtil.getInstance().get_huilv(context,
						new GetHuilvCallback() {

							@Override
							public void onGetHuilvSucceed(String result) {
								LogUtils.d(TAG, "get huilv,result:" + result);
								try {
									init_huilv(result);
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									mSplashRootLayout.setVisibility(View.GONE);
									if (UserInformation.getInstance().isLogin(context)) {
										// In this path the splash-end action is sent only for a
										// logged-in user, and only after the data has arrived.
										BroadcastUtils.getInstance().sendSplashEndAction(context);
										try {
											Intent intent = getIntent();
											LogUtils.e(TAG, "app remarketing test,intent:" + intent);
											// Here a deep link is read from the path segments of
											// an ACTION_VIEW intent: segment 0 selects product,
											// category or cart, and segment 1 is the id. A missing
											// data Uri or fewer than two segments throws, and the
											// catch below logs it.
											String action = intent.getAction();
											if(Intent.ACTION_VIEW.equals(action)){
												Uri data = intent.getData();
												List<String> detail=data.getPathSegments();
												String pathPrefix=detail.get(0);
												if("product".equals(pathPrefix)){
													String goods_id=detail.get(1);
													BroadcastUtils.
													getInstance().
													sendDeepLinkProductBroadcast(context,
															goods_id);
												}else if("category".equals(pathPrefix)){
													String category_info=detail.get(1);
													BroadcastUtils.
													getInstance().
													sendDeepLinkCategoryBroadcast(context, category_info);
												}else if("cart".equals(pathPrefix)){
													// A cart link sends the category broadcast with
													// segment 1, just as the category case does.
													String category_info=detail.get(1);
													BroadcastUtils.
													getInstance().
													sendDeepLinkCategoryBroadcast(context, category_info);
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										Intent intent = new Intent(context,
												GuideActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivityForResult(intent,
												REQUESTCODE_GUIDE_ACTIVITY);
									}
								}
							}

							@Override
							public void onGetHuilvFailed(String result) {
								// A failed fetch shows the same dialog as the no-network case,
								// whose positive button ends the process.
								SimpleDialogFragment
										.createBuilder(context,
												getFragmentManager(),
												new IDialogClickListener() {

													@Override
													public void onPositiveButtonClicked(
															int requestCode) {
														int pid = android.os.Process
																.myPid();
														android.os.Process
																.killProcess(pid);
														Intent intent = new Intent(
																Intent.ACTION_MAIN);
														intent.addCategory(Intent.CATEGORY_HOME);
														startActivity(intent);
													}

													@Override
													public void onNegativeButtonClicked(
															int requestCode) {

													}
												})
										.setTitle(R.string.app_name)
										.setMessage(R.string.init_sammydress_error)
										.setPositiveButtonText(
												getString(R.string.ok)).show();
							}
						});
			}
		}
	}

	/**
	 * Stores a get_huilv response: the fetch time and the raw text go to preferences first, then
	 * the JSON is parsed, discount and hot_search are saved on their own, and one row of chosen
	 * fields replaces the content of the Country provider. A missing key makes getString or
	 * getJSONObject throw JSONException, which leaves the time and raw text saved but the provider
	 * untouched; callers catch it.
	 */
	private void init_huilv(String get_huilv_result) throws Exception {
		LogUtils.d(TAG, "Entering MainActivity##init_huilv()");
		UserInformation.getInstance().saveSpecialStringPrefsByKey(context,
				"prefs_get_huilv_date",
				String.valueOf(TimeUtils.getCurrentTimeInLong()));
		UserInformation.getInstance().saveSpecialStringPrefsByKey(context,
				"prefs_huilv", get_huilv_result);
		JSONObject jsonObj = new JSONObject(get_huilv_result);
		// Keys are case-sensitive: GC, PIN and PAYPAL in upper case, discount in lower case, and
		// each one is required.
		String gc = jsonObj.getString("GC");
		String pin = jsonObj.getString("PIN");
		String paypal = jsonObj.getString("PAYPAL");
		String discount = jsonObj.getString("discount");
		LogUtils.d(TAG, "test,discount--->" + discount);
		// 保存好discount
		UserInformation.getInstance().saveSpecialStringPrefsByKey(context,
				"prefs_huilv_discount", discount);
		// 保存请求到的优惠信息
		JSONObject country_list_jsonobject = jsonObj
				.getJSONObject("country_list");
		JSONArray hot_search_jsonoarray = jsonObj.getJSONArray("hot_search");
		UserInformation.getInstance().saveSpecialStringPrefsByKey(context,
				UserInformation.prefs_hot_search,
				hot_search_jsonoarray.toString());
		JSONObject rate_jsonobject = jsonObj.getJSONObject("Rate");
		JSONObject currency_jsonobject = jsonObj.getJSONObject("currency");
		// Nested objects and the array are stored as their JSON text.
		ContentValues values = new ContentValues();
		values.put("GC", gc);
		values.put("pin", pin);
		values.put("paypal", paypal);
		values.put("discount", discount);
		values.put("country_list_jsonobject",
				String.valueOf(country_list_jsonobject));
		values.put("hot_search_jsonoarray",
				String.valueOf(hot_search_jsonoarray));
		values.put("rate_jsonobject", String.valueOf(rate_jsonobject));
		values.put("currency_jsonobject",
				String.valueOf(currency_jsonobject));
		// Deletes every existing row before inserting, so earlier responses do not remain next to
		// the new one.
		context.getContentResolver()
				.delete(Country.CONTENT_URI, null, null);
		context.getContentResolver().insert(Country.CONTENT_URI,
				values);
		LogUtils.d(TAG, "Leaving MainActivity##init_huilv()");
	}

	/**
	 * Shows or hides the tab bar and makes the five buttons clickable to match. The bar changes,
	 * and animates, only when it is in the opposite state, so repeated calls with the same value
	 * do not replay the animation. Each button is null-checked, so a call before setupControlers
	 * has assigned them leaves those buttons alone.
	 */
	public void setTabGroupVisiable(boolean isVisiable, boolean ifAnima) {
		if (isVisiable) {

			if (mHomeRadioButton != null) {
				mHomeRadioButton.setClickable(true);
			}
			if (mCategoriesRadioButton != null) {
				mCategoriesRadioButton.setClickable(true);
			}
			if (mCartRadioButton != null) {
				mCartRadioButton.setClickable(true);
			}
			if (mCommunityRadioButton != null) {
				mCommunityRadioButton.setClickable(true);
			}
			if (mAccountRadioButton != null) {
				mAccountRadioButton.setClickable(true);
			}

			if (mTabGroup != null && mTabGroup.getVisibility() == View.GONE) {
				if (ifAnima) {
					mTabGroup.startAnimation(mShowTabHostAnimation);
				}
				mTabGroup.setVisibility(View.VISIBLE);
			}
		} else {

			if (mHomeRadioButton != null) {
				mHomeRadioButton.setClickable(false);
			}
			if (mCategoriesRadioButton != null) {
				mCategoriesRadioButton.setClickable(false);
			}
			if (mCartRadioButton != null) {
				mCartRadioButton.setClickable(false);
			}
			if (mCommunityRadioButton != null) {
				mCommunityRadioButton.setClickable(false);
			}
			if (mAccountRadioButton != null) {
				mAccountRadioButton.setClickable(false);
			}
			if (mTabGroup != null && mTabGroup.getVisibility() == View.VISIBLE) {
				if (ifAnima) {
					mTabGroup.startAnimation(mHideTabHostAnimation);
				}
				mTabGroup.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checking the cart button fires its checked-change listener, which switches the TabHost to
	 * the cart tab; the bar is then shown without animation. If cart is already checked, no
	 * listener runs and only the bar is shown.
	 */
	public void performOnClickCart() {

		mCartRadioButton.setChecked(true);

		setTabGroupVisiable(true, false);
	}

	/**
	 * Reloads user-dependent state after a login broadcast. Each retry counter is set to 5 before
	 * its call, because an earlier success leaves it at -1 and an earlier run of failures leaves
	 * it at 0, and either value makes the call return at once.
	 */
	protected void loginSucceed() {
		LogUtils.d(TAG, "登录成功，重新加载相关模块");

		setTabGroupVisiable(true, false);
		get_huilv_function_repeat_times = 5;
		get_huilv();
		init_address_repeat_times = 5;
		init_address();
		user_device_new_repeat_times = 5;
		// Tag 0 tells the response handler that the user is logged in, so it may hide the coupon
		// layout meant for logged-out users.
		user_device_new("0");

		if (getFragmentManager() != null) {
			LogUtils.d("CartFragment", "接收到登录成功广播");
			// The refresh button and local cart reading are turned off before the server cart is
			// fetched.
			CartFragment cartFragment = (CartFragment) getFragmentManager()
					.findFragmentById(R.id.cart_fragment);
			if (null != cartFragment) {
				cartFragment.setRefreshButtonVisibility(View.VISIBLE);
				cartFragment.disableRefreshButton();
				cartFragment.setCan_get_local_cart_info(false);
				cartFragment.get_webcart_info();
			}

			CommunityFragment communityFragment = (CommunityFragment) getFragmentManager()
					.findFragmentById(R.id.community_fragment);
			if (null != communityFragment) {
				// switchToMyPost then switchToAllPost, leaving the all-posts view selected.
				communityFragment.switchToMyPost();
				communityFragment.switchToAllPost();

				// 重新请求快拍的展示数量
				communityFragment.get_my_show_count();
			}

			HomeFragment homeFragment = (HomeFragment) getFragmentManager()
					.findFragmentById(R.id.home_fragment);
			if (null != homeFragment) {
				homeFragment.updateFavoriteGoods();
			}

			AccountFragment accountFragment = (AccountFragment) getFragmentManager()
					.findFragmentById(R.id.account_fragment);
			if (null != accountFragment) {
				accountFragment.load_account();
			}

		}
	}

	/**
	 * Attempts left for init_address; -1 after a success stops any further call.
	 */
	int init_address_repeat_times = 5;

	/**
	 * Fetches the address list and saves the id of the first address only. On failure it lowers
	 * the counter and calls itself, so from 5 there are at most five requests: they run at 5, 4,
	 * 3, 2 and 1, and the call at 0 returns. An empty list counts as a success that saves nothing.
	 */
	private void init_address() {
		if (init_address_repeat_times <= 0) {
			return;
		}
		try {
			UserBusinessUtil.getInstance().address_list(context,
					new GetAddressListCallback() {

						@Override
						public void onGetAddressDataSucceed(String result) {
							try {
								// Set before parsing, so a malformed reply still stops the
								// retries.
								init_address_repeat_times = -1;
								JSONObject jsonobject = new JSONObject(result);
								JSONArray consignee_list_jsonarray = jsonobject
										.getJSONArray("consignee_list");
								// 只保存第一个地址
								if (consignee_list_jsonarray.length() > 0) {
									JSONObject address_object = consignee_list_jsonarray
											.optJSONObject(0);
									// 获取地址的id
									String address_id = address_object
											.getString("address_id");
									// 把地址的id保存好
									UserInformation.getInstance()
											.saveAddressId(context, address_id);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onGetAddressDataFailed(String result) {
							init_address_repeat_times--;
							init_address();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取汇率
	 */
	int get_huilv_function_repeat_times = 5;

	/**
	 * Fetches the get_huilv data again after login, with the same retry scheme as init_address: at
	 * most five requests, stopped by setting the counter to -1 on success. Unlike the path in
	 * startAnimation, failures here show no dialog.
	 */
	private void get_huilv() {
		LogUtils.d(TAG, "get_huilv()");
		if (get_huilv_function_repeat_times <= 0) {
			return;
		}
		CommonBusinessUtil.getInstance().get_huilv(context,
				new GetHuilvCallback() {

					@Override
					public void onGetHuilvSucceed(String result) {
						try {
							LogUtils.d(TAG, "get_huilv()1111111111111111111");
							// Stops retries even when init_huilv then throws on the reply.
							get_huilv_function_repeat_times = -1;
							init_huilv(result);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onGetHuilvFailed(String result) {
						LogUtils.d(TAG, "get_huilv()2222222222222");
						get_huilv_function_repeat_times--;
						get_huilv();
					}
				});
	}

	/**
	 * Startup work that needs no views: starts advertising-id retrieval when Play services are
	 * available, binds the service, registers mReceiver and reports the device. It runs before
	 * setContentView, so it must not touch view fields.
	 */
	private void init() {
		// 判断是否是google play services的渠道
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		LogUtils.d("Remarketing", "result--->" + result);
		if (result == ConnectionResult.SUCCESS) {
			// 在后台获取rdid
			new RemarketingTask().execute();
		}
		// 绑定服务
		bindService(new Intent(this, SammydressService.class), conn,
				Context.BIND_AUTO_CREATE);

		// onDestroy unregisters this receiver; an action added to the filter also needs a branch
		// in mReceiver to have any effect.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvato.app.sammydress.action.ACTION_CART_COUNT_CHANGED");
		filter.addAction("com.valvato.app.sammydress.action.ACTION_LOGIN_SUCCEED");
		filter.addAction("com.valvato.app.sammydress.action.ACTION_LOG_OUT");
		filter.addAction("com.valvato.app.sammydress.action.ACTION_UPDATE_MYPOSTS");
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		filter.addAction("com.valvato.app.sammydress.action.ACTION_UPDATE_HOME");
		filter.addAction("com.valvato.app.sammydress.action.ACTION_UPDATE_LIKE");
		filter.addAction(SUMMARY_ACTION_SCREEN_ON);
		filter.addAction(SUMMARY_ACTION_SCREEN_OFF);
		filter.addAction("com.valvato.app.sammydress.action.ACTION_SPLASH_END");
		registerReceiver(mReceiver, filter);
		// Must be set before registerInBackground runs, which onCreate calls after init.
		senderId = getResources().getString(R.string.sender_id);
		
		// Tag 1 marks a logged-out start and tag 0 a logged-in one; the response handler hides the
		// coupon layout only for 0.
		String tag="1";
		boolean isLogin = UserInformation.getInstance().isLogin(context);
		if (isLogin) {
			tag="0";
		} 
		user_device_new(tag);

	}

	/**
	 * Attempts left for user_device_new; set to -1 by any reply that reaches onSuccess, and back
	 * to 5 by loginSucceed.
	 */
	int user_device_new_repeat_times = 5;

	/**
	 * Reports the device's ANDROID_ID together with the user id to common.php as user_device_new,
	 * and reads the coupon state from the reply. With no network it returns at once without using
	 * an attempt; each failure lowers the counter and retries with the same tag, up to five
	 * requests in all.
	 */
	private void user_device_new(final String tag) {
		boolean isNetworkConnected = HttpUtils.isNetworkConnected(this);
		if (!isNetworkConnected) {
			return;
		}
		if (user_device_new_repeat_times <= 0) {
			return;
		}
		try {
			String url = "common.php";
			RequestParams params = new RequestParams();
			params.put("app", "1");
			params.put("m_action", "user_device_new");
			JSONObject paramJsonObject = new JSONObject();
			String userId = UserInformation.getInstance().getStringByPrefsKey(
					context, "prefs_user_id", "");
			paramJsonObject.accumulate("user_id", userId);
			// The ANDROID_ID value read through the settings provider, sent as the device field.
			String device = android.provider.Settings.System.getString(
					context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			LogUtils.d(TAG, "user_device_new,secure_android_id:" + device);
			paramJsonObject.accumulate("device",
					device);
			params.put("m_param", paramJsonObject.toString());
			SammydressRestClient.post(context, url, params,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							LogUtils.d(TAG,
									"user_device_new,succeed,result-->"
											+ responseString);
							try {
								// Any reply that reaches onSuccess stops retries, even one that
								// then fails to parse.
								user_device_new_repeat_times = -1;
								JSONObject user_device_jsonobject = new JSONObject(
										responseString);
								// Coupon fields are read only when has_coupon_code is present; 1
								// and 0 set the application flag, any other value leaves it as it
								// was, and coupon_code is copied whenever present. application is
								// assigned in setupControlers, so a reply arriving before that
								// sets no flag.
								boolean has_coupon_code = user_device_jsonobject.has("has_coupon_code");
								if (has_coupon_code) {
									String has_coupon_code_str = user_device_jsonobject.getString("has_coupon_code");
									if("1".equals(has_coupon_code_str)){
										if(application!=null){
											application.setHas_coupon_code(true);
											// 是否应该隐藏未登录时应该显示的优惠券图片
											if("0".equals(tag)){
												BroadcastUtils.getInstance().sendHideCouponLayoutBroadcast(context);
												
											}
											if (user_device_jsonobject.has("coupon_code")) {
												String detail_coupon_code = user_device_jsonobject.getString("coupon_code");
												application.setCoupon_code(detail_coupon_code);
											}
										}
									}else if ("0".equals(has_coupon_code_str)) {
										if(application!=null){
											application.setHas_coupon_code(false);
											if (user_device_jsonobject.has("coupon_code")) {
												String detail_coupon_code = user_device_jsonobject.getString("coupon_code");
												application.setCoupon_code(detail_coupon_code);
											}
										}
									}
									// A logged-in user's account fragment refreshes its coupons
									// whatever value has_coupon_code had.
									if(UserInformation.getInstance().isLogin(context)){
										AccountFragment accountFragment=(AccountFragment) getFragmentManager().findFragmentById(R.id.account_fragment);
										if(accountFragment!=null){
											accountFragment.updateMyCouponData();
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							LogUtils.d(TAG,
									"user_device_new,succeed,result-->"
											+ responseString);
							user_device_new_repeat_times--;
							user_device_new(tag);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	@Override
	protected void onDestroy() {
		LogUtils.d(TAG, "onDestroy");
		unregisterReceiver(mReceiver);
		// Unbinds only after the service has connected, as tracked by myService.
		if (myService != null) {
			unbindService(conn);
			myService = null;
		}
		ImageLoader.getInstance().stop();
		
		super.onDestroy();
		if (isFinishing()) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		}
	}

	/**
	 * Finds the views, builds the TabHost and gives each tab button two listeners: onClick counts
	 * taps for the pop-on-repeated-tap feature, and onCheckedChanged performs the tab switch. It
	 * also assigns application and mToast, which later code relies on.
	 */
	private void setupControlers() {
		LogUtils.d(TAG, "setupControlers");

		application = (SammydressApplication) getApplication();

		mToast = new CustomToast(context);

		// The listeners of both animations only toggle mCanStart: false while an animation runs,
		// true when it ends.
		mShowTabHostAnimation = AnimationUtils.loadAnimation(context,
				R.anim.animation_tabhost_controller_fade_in);
		mShowTabHostAnimation
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						mCanStart = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
						mCanStart = false;
					}
				});

		mHideTabHostAnimation = AnimationUtils.loadAnimation(context,
				R.anim.animation_tabhost_controller_fade_out);
		mHideTabHostAnimation
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						mCanStart = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
						mCanStart = false;
					}
				});
		// Home starts with its highlighted icon, since the TabHost opens on the first tab added.
		mHomeRadioButton = (RadioButton) findViewById(R.id.home_radiobutton);
		// 设置home按钮的图片
		mHomeRadioButton.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.main_tab_home_hover, 0, 0);
		mCategoriesRadioButton = (RadioButton) findViewById(R.id.categories_radiobutton);

		mCartRadioButton = (RadioButton) findViewById(R.id.cart_radiobutton);

		mUnreadCartCountTextView = (TextView) findViewById(R.id.unread_cart_count_textview);

		mUnreadMessage = (ImageView) findViewById(R.id.unread_message_tips);

		mCommunityRadioButton = (RadioButton) findViewById(R.id.community_radiobutton);

		mAccountRadioButton = (RadioButton) findViewById(R.id.account_radiobutton);

		mSplashRootLayout = (LinearLayout) findViewById(R.id.splashRootLayout);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must be called before adding tabs when the TabHost is found by id rather than
		// hosted in a TabActivity.
		mTabHost.setup();

		// add tab
		TabHost.TabSpec tabSpec_home = mTabHost
				.newTabSpec(navigation_bar_home);

		TabHost.TabSpec tabSpec_categories = mTabHost
				.newTabSpec(navigation_bar_categories);

		TabHost.TabSpec tabSpec_car = mTabHost.newTabSpec(navigation_bar_car);

		TabHost.TabSpec tabSpec_community = mTabHost
				.newTabSpec(navigation_bar_community);

		TabHost.TabSpec tabSpec_account = mTabHost
				.newTabSpec(navigation_bar_account);

		// Content ids are the fragment containers of the layout; selecting a tab shows its
		// container and hides the others.
		tabSpec_home.setIndicator(navigation_bar_home).setContent(
				R.id.home_fragment);

		tabSpec_categories.setIndicator(navigation_bar_categories).setContent(
				R.id.categories_fragment);

		tabSpec_car.setIndicator(navigation_bar_home).setContent(
				R.id.cart_fragment);

		tabSpec_community.setIndicator(navigation_bar_home).setContent(
				R.id.community_fragment);

		tabSpec_account.setIndicator(navigation_bar_home).setContent(
				R.id.account_fragment);

		// The order of addTab sets the tab indices, and home, added first, is the tab shown at
		// start.
		mTabHost.addTab(tabSpec_home);
		mTabHost.addTab(tabSpec_categories);
		mTabHost.addTab(tabSpec_car);
		mTabHost.addTab(tabSpec_community);
		mTabHost.addTab(tabSpec_account);
		mTabGroup = (LinearLayout) findViewById(R.id.main_tab_group);
		// A tap within main_module_interval of the previous one raises the count, any other
		// restarts it at 1; main_module_delay then moves resolution to 500 ms after this tap.
		// firstTime is updated after the check, so the gap is measured from the previous tap.
		mHomeRadioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long secondTime = System.currentTimeMillis();
				if (secondTime - main_module_firstTime <= main_module_interval) {
					main_module_count++;
				} else {
					main_module_count = 1;
				}
				main_module_delay();
				main_module_firstTime = secondTime;
			}
		});

		mHomeRadioButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only the checked event acts; the unchecking that switchRadioButtonStatu
						// causes on the other buttons is ignored.
						if (isChecked) {
							SammydressUtil
									.googleAnalytics(
											MainActivity.this,
											getString(R.string.screen_name_home_goods));
							// Unchecks the other four buttons, then switches the TabHost and sets
							// this tab's icon highlighted and the rest plain.
							switchRadioButtonStatu(buttonView.getId());
							mTabHost.setCurrentTabByTag(navigation_bar_home);
							mHomeRadioButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.main_tab_home_hover, 0,
											0);
							mCategoriesRadioButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.main_tab_categories, 0, 0);
							mCartRadioButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.main_tab_cart, 0, 0);
							mCommunityRadioButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.main_tab_community, 0, 0);
							mAccountRadioButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.main_tab_accout, 0, 0);
						}
					}
				});

		// Same tap counting as the home button, using the categories fields.
		mCategoriesRadioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long secondTime = System.currentTimeMillis();
				if ((secondTime - categories_module_firstTime) <= categories_module_interval) {
					categories_module_count++;
				} else {
					categories_module_count = 1;
				}
				categories_module_delay();
				categories_module_firstTime = secondTime;
			}
		});

		mCategoriesRadioButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							switchRadioButtonStatu(buttonView.getId());
							mTabHost.setCurrentTabByTag(navigation_bar_categories);

							mCategoriesRadioButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.main_tab_categories_hover, 0, 0);
							mHomeRadioButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.main_tab_home, 0, 0);
							mCartRadioButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.main_tab_cart, 0, 0);
							mCommunityRadioButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.main_tab_community, 0, 0);
							mAccountRadioButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.main_tab_accout, 0, 0);
							// Categories load once: the application flag is set before
							// load_categories, so later selections skip the load while the flag
							// stays set.
							if (null != application) {
								LogUtils.d(TAG
										,
										"isHas_load_categories--->"
												+ application
														.isHas_load_categories());
								if (!application.isHas_load_categories()) {
									application.setHas_load_categories(true);
									CategoriesFragment categoriesFragment = (CategoriesFragment) getFragmentManager()
											.findFragmentById(
													R.id.categories_fragment);
									categoriesFragment.load_categories();
								}
							}
						}
					}
				});

		// Same tap counting as the home button, using the cart fields.
		mCartRadioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long secondTime = System.currentTimeMillis();
				if (secondTime - cart_module_firstTime <= cart_module_interval) {
					cart_module_count++;
				} else {
					cart_module_count = 1;
				}
				cart_module_delay();
				cart_module_firstTime = secondTime;
			}
		});

		mCartRadioButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							SammydressUtil.googleAnalytics(MainActivity.this,
									getString(R.string.screen_name_cart));
							switchRadioButtonStatu(buttonView.getId());
							mTabHost.setCurrentTabByTag(navigation_bar_car);

							mCartRadioButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.main_tab_cart_hover, 0, 0);
							mHomeRadioButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.main_tab_home, 0, 0);
							mCategoriesRadioButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.main_tab_categories, 0, 0);
							mCommunityRadioButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.main_tab_community, 0, 0);
							mAccountRadioButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.main_tab_accout, 0, 0);
						}
					}
				});

		// Same tap counting as the home button, using the community fields.
		mCommunityRadioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long secondTime = System.currentTimeMillis();
				if (secondTime - community_module_firstTime <= community_module_interval) {
					community_module_count++;
				} else {
					community_module_count = 1;
				}
				community_module_delay();
				community_module_firstTime = secondTime;
			}
		});

		mCommunityRadioButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							SammydressUtil.googleAnalytics(MainActivity.this,
									getString(R.string.screen_name_community_home));
							switchRadioButtonStatu(buttonView.getId());
							mTabHost.setCurrentTabByTag(navigation_bar_community);

							mCommunityRadioButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.main_tab_community_hover, 0, 0);
							mCartRadioButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.main_tab_cart, 0, 0);
							mHomeRadioButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.main_tab_home, 0, 0);
							mCategoriesRadioButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.main_tab_categories, 0, 0);
							mAccountRadioButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.main_tab_accout, 0, 0);
							if (null != application) {
								LogUtils.d(TAG
										,
										"isHas_load_community--->"
												+ application
														.isHas_load_community());
								// Community loads once, guarded by the application flag in the
								// same way as categories.
								if (!application.isHas_load_community()) {
									application.setHas_load_community(true);
									CommunityFragment communityFragment = (CommunityFragment) getFragmentManager()
											.findFragmentById(
													R.id.community_fragment);
									communityFragment.load_community();
								}
							}
						}
					}
				});

		// Same tap counting as the home button, using the account fields.
		mAccountRadioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long secondTime = System.currentTimeMillis();
				if ((secondTime - account_module_firstTime) <= account_module_interval) {
					account_module_count++;
				} else {
					account_module_count = 1;
				}
				account_module_delay();
				account_module_firstTime = secondTime;
			}
		});

		mAccountRadioButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Login is checked on every change, but only the checked case uses it.
						boolean isLogin = UserInformation.getInstance()
								.isLogin(context);
						LogUtils.d(TAG, "用户是否已经登录：" + isLogin);
						if (isChecked) {
							if (isLogin) {
								SammydressUtil.googleAnalytics(MainActivity.this,
										getString(R.string.screen_name_account));

								switchRadioButtonStatu(buttonView.getId());
								mTabHost.setCurrentTabByTag(navigation_bar_account);

								mAccountRadioButton
										.setCompoundDrawablesWithIntrinsicBounds(
												0,
												R.drawable.main_tab_accout_hover,
												0, 0);
								mCommunityRadioButton
										.setCompoundDrawablesWithIntrinsicBounds(
												0,
												R.drawable.main_tab_community,
												0, 0);
								mCartRadioButton
										.setCompoundDrawablesWithIntrinsicBounds(
												0, R.drawable.main_tab_cart, 0,
												0);
								mHomeRadioButton
										.setCompoundDrawablesWithIntrinsicBounds(
												0, R.drawable.main_tab_home, 0,
												0);
								mCategoriesRadioButton
										.setCompoundDrawablesWithIntrinsicBounds(
												0,
												R.drawable.main_tab_categories,
												0, 0);

								if (null != application) {
									LogUtils.d(TAG
											,
											"isHas_load_account--->"
													+ application
															.isHas_load_account());
									// The account fragment loads once per setting of the
									// application flag, as categories and community do.
									if (!application.isHas_load_account()) {
										application
												.setHas_load_account(true);
										AccountFragment accountFragment = (AccountFragment) getFragmentManager()
												.findFragmentById(
														R.id.account_fragment);
										accountFragment.load_account();
									}
								}
							} else {
								// 清空选择状态
								buttonView.setChecked(false);
								// A logged-out user is sent to LoginActivity after the button is
								// unchecked, so the previous tab stays on screen; a RESULT_OK
								// reply re-checks this button in onActivityResult, and the login
								// test then passes.
								Intent intent = new Intent(MainActivity.this,
										LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(intent,
										REQUESTCODE_NEED_LOGIN);
							}
						}
					}
				});
	}

	/**
	 * Asks for the latest version; a reply that, once trimmed, is exactly the JSON string "is
	 * newest" means there is nothing to do. Any other reply must be a JSON object with version,
	 * fileSizeBytes, description and url, passed in that order to HasNewVersionDialogFragment,
	 * whose positive answer arrives in onPositiveButtonClicked. Request failures and parse errors
	 * show nothing.
	 */
	private void get_version_android() {
		try {
			CommonBusinessUtil.getInstance().get_version_android(context, new GetVersionAndroidCallback() {
				
				@Override
				public void onGetVersionAndroidSucceed(String result) {
					LogUtils.d(TAG, "get version android ,result:"+result);
					if(!"\"is newest\"".equals(result.trim())){
						//需要更新
						try {
							JSONObject jsonObject=new JSONObject(result);
							String version=jsonObject.getString("version");
							String fileSizeBytes=jsonObject.getString("fileSizeBytes");
							String description=jsonObject.getString("description");
							String url=jsonObject.getString("url");
							Object[] values={version,fileSizeBytes,description,url};
							HasNewVersionDialogFragment.show(MainActivity.this,values);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onGetVersionAndroidFailed(String result) {
					//不需要更新什么
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when the file exists, the package manager can parse it as an archive and its
	 * package name equals this app's. A null file, the state before any download is started, gives
	 * false.
	 */
	private boolean isOwnPackageArchive(File apk) {
		if (apk == null || !apk.exists()) {
			return false;
		}
		PackageInfo info = getPackageManager().getPackageArchiveInfo(
				apk.getAbsolutePath(), 0);
		return info != null && getPackageName().equals(info.packageName);
	}

	/**
	 * Builds the download file name from the current time: a quoted literal prefix, a dash, the
	 * date and time as yyyyMMdd_HHmm, then .apk. Example: at 09:05 the name ends in _0905.apk.
	 */
	private String getApkName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"'Sammydress'-yyyyMMdd_HHmm");
		return simpleDateFormat.format(date) + ".apk";
	}

	/**
	 * Checks the button whose id is viewId and unchecks the other four. setChecked(true) on a
	 * button that is already checked fires no listener, so the call made from that button's own
	 * listener does not loop.
	 */
	protected void switchRadioButtonStatu(int viewId) {
		ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
		radioButtons.add(mHomeRadioButton);
		radioButtons.add(mCategoriesRadioButton);
		radioButtons.add(mCartRadioButton);
		radioButtons.add(mCommunityRadioButton);
		radioButtons.add(mAccountRadioButton);
		for (RadioButton radioButton : radioButtons) {
			if (viewId == radioButton.getId()) {
				((RadioButton) findViewById(viewId)).setChecked(true);
			} else {
				radioButton.setChecked(false);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the results of LoginActivity and GuideActivity, told apart by request code.
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d(TAG, "main,onActivityResult,requestCode:" + requestCode
				+ ",resultCode:" + resultCode);
		switch (requestCode) {
		case REQUESTCODE_NEED_LOGIN:
			LogUtils.d(TAG, "登录反馈,resultCode:" + resultCode);
			// Re-checking the account button runs its listener again, which now finds the user
			// logged in and opens the account tab.
			if (Activity.RESULT_OK == resultCode) {
				// 登录成功
				((RadioButton) findViewById(R.id.account_radiobutton))
						.setChecked(true);
			}
			break;
		case REQUESTCODE_GUIDE_ACTIVITY:
			LogUtils.d(TAG, "REQUESTCODE_GUIDE_ACTIVITY,resultCode:"
					+ resultCode);
			// Backing out of the guide closes the main screen as well.
			if (RESULT_CANCELED == resultCode) {
				finish();
			} else if (resultCode == 112 || resultCode == 111) {
				// 走deeplink for guide
				try {
					// Result codes 111 and 112 replay the launch intent's deep link with the same
					// '=' parsing as the first path of startAnimation.
					Intent intent = getIntent();
					Uri data2 = intent.getData();
					LogUtils.d(TAG, "resultCode 112 or 111,data:" + data2);
					if (null != data2) {
						// 说明跳转到对应的商品详情
						String url = data2.toString();
						if (url.startsWith("sammydress://product")
								|| url.startsWith("sammydress://category")
								|| url.startsWith("sammydress://cart")) {
							SammydressUtil.getInstance().app_remarketing_user(
									context);
						}
						if (url.startsWith("sammydress://product")) {
							String goods_id = url.substring(url.lastIndexOf("=") + 1);
							LogUtils.d(TAG, "dp,goods_id--->" + goods_id);
							BroadcastUtils.getInstance()
									.sendDeepLinkProductBroadcast(context,
											goods_id);
						} else if (url.startsWith("sammydress://category")) {
							String category_info = url
									.substring(url.lastIndexOf("=") + 1);
							BroadcastUtils.getInstance()
									.sendDeepLinkCategoryBroadcast(context,
											category_info);
						} else if (url.startsWith("sammydress://cart")) {
							boolean is_login = UserInformation.getInstance()
									.isLogin(context);
							if (!is_login) {
								String category_info = url
										.substring(url.lastIndexOf("=") + 1);
								BroadcastUtils.getInstance()
										.sendDeepLinkCategoryBroadcast(context,
												category_info);
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Logs the user out through UserInformation and returns to the home tab only when that reports
	 * success; the cart, community and home fragments are reset, and the unread marker and
	 * notifications cleared, in either case.
	 */
	public void logout() {
		LogUtils.d(TAG, "用户注销");
		boolean isLogout = UserInformation.getInstance().logout(context);
		if (isLogout) {
			mHomeRadioButton.setChecked(true);
		}
		CartFragment cartFragment = (CartFragment) getFragmentManager()
				.findFragmentById(R.id.cart_fragment);
		cartFragment.hide_cart();
		CommunityFragment communityFragment = (CommunityFragment) getFragmentManager()
				.findFragmentById(R.id.community_fragment);
		if (null != communityFragment) {
			communityFragment.reset_activity_timeline();
			communityFragment.switchToAllPost();
		}

		HomeFragment homeFragment = (HomeFragment) getFragmentManager()
				.findFragmentById(R.id.home_fragment);
		if (null != homeFragment) {
			homeFragment.updateFavoriteGoods();
		}
		setMessagesDisplay(false);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted.
		nm.cancelAll();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pops the fragment back stack one entry at a time and calls exit only when it is
		// empty; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getFragmentManager().getBackStackEntryCount() == 0) {
				exit();
			} else {
				getFragmentManager().popBackStack();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * Does nothing, so any path that reaches onBackPressed has no effect; back is handled in
	 * onKeyDown.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Two back presses within 2000 ms finish the activity. Example: a press at time t shows the
	 * toast and stores t; a second press at t+1500 finishes, while one at t+2500 shows the toast
	 * again.
	 */
	private void exit() {
		if (System.currentTimeMillis() - clickTime > 2000) {
			mToast.show("Tap the back key twice to exit the app.",
					Toast.LENGTH_SHORT);
			clickTime = System.currentTimeMillis();
		} else {
			LogUtils.e(TAG, "exit application");
			finish();
		}
	}

	/**
	 * Removes any queued message with the same code before sending, so a tab has at most one
	 * resolution waiting in the queue.
	 */
	private void sendMessage(int what) {
		Message msg = mHandler.obtainMessage(what);
		mHandler.removeMessages(what);
		mHandler.sendMessage(msg);
	}

	/**
	 * Pops home's detail screens after repeated taps on home. Flag 1 is
	 * FragmentManager.POP_BACK_STACK_INCLUSIVE, so the entry named entrance_home is popped
	 * together with everything above it. Nothing happens when neither fragment is added.
	 */
	protected void homefragmentPopupStack() {
		GoodsDetailFragment goodsDetailFragment = (GoodsDetailFragment) getFragmentManager()
				.findFragmentByTag("goods_detail_fragment");
		if (goodsDetailFragment != null) {
			goodsDetailFragment.getFragmentManager().popBackStack(
					"entrance_home", 1);
		}

		GoodsBannerFragment bannerFragment = (GoodsBannerFragment) getFragmentManager()
				.findFragmentByTag("goods_banner_fragment");
		if (bannerFragment != null) {
			bannerFragment.getFragmentManager().popBackStack(
					"entrance_home", 1);
		}
	}

	/**
	 * Each fragment that is present pops back to, and including, the entry named for the place it
	 * was opened from.
	 */
	protected void categoriesfragmentPopupStack() {
		GoodsByCatIdFragment goodsByCatIdFragment = (GoodsByCatIdFragment) getFragmentManager()
				.findFragmentByTag(
						"goods_by_cat_id_fragment");
		if (goodsByCatIdFragment != null) {
			goodsByCatIdFragment.getFragmentManager().popBackStack(
					"entrance_second_category", 1);
		}

		GoodsBySearchFragment goodsBySearchFragment = (GoodsBySearchFragment) getFragmentManager()
				.findFragmentByTag(
						"goods_by_search_fragment");
		if (goodsBySearchFragment != null) {
			goodsBySearchFragment.getFragmentManager().popBackStack(
					"entrance_categories", 1);
		}

		FreeshippingFragment freeshippingFragment = (FreeshippingFragment) getFragmentManager()
				.findFragmentByTag("freeshipping_fragment");
		if (null != freeshippingFragment) {
			freeshippingFragment.getFragmentManager().popBackStack(
					"entrance_freeshipping_category", 1);
		}
		ClearanceFragment clearanceFragment = (ClearanceFragment) getFragmentManager()
				.findFragmentByTag("clearance_fragment");
		if (null != clearanceFragment) {
			clearanceFragment.getFragmentManager().popBackStack(
					"entrance_clearance_category", 1);
		}
	}

	/**
	 * Pops the goods detail opened from the cart, including its entrance_cart_fragment entry.
	 */
	protected void cartfragmentPopupStack() {
		GoodsDetailFragment goodsDetailFragment = (GoodsDetailFragment) getFragmentManager()
				.findFragmentByTag("goods_detail_fragment");
		if (goodsDetailFragment != null) {
			goodsDetailFragment.getFragmentManager().popBackStack(
					"entrance_cart_fragment", 1);
		}
	}

	/**
	 * Pops screens opened from community: goods detail up to entrance_buyershow, then buyer show
	 * and timeline up to entrance_community.
	 */
	protected void communityfragmentPopupStack() {
		GoodsDetailFragment goodsDetailFragment = (GoodsDetailFragment) getFragmentManager()
				.findFragmentByTag("goods_detail_fragment");
		if (goodsDetailFragment != null) {
			goodsDetailFragment.getFragmentManager().popBackStack(
					"entrance_buyershow", 1);
		}

		BuyerShowFragment buyerShowFragment = (BuyerShowFragment) getFragmentManager()
				.findFragmentByTag("buyer_show_fragment");
		if (buyerShowFragment != null) {
			buyerShowFragment.getFragmentManager().popBackStack(
					"entrance_community", 1);
		}

		ActivityTimelineFragment activityTimelineFragment = (ActivityTimelineFragment) getFragmentManager()
				.findFragmentByTag(
						"activity_timeline_fragment");
		if (activityTimelineFragment != null) {
			activityTimelineFragment.getFragmentManager().popBackStack(
					"entrance_community", 1);
		}
	}

	/**
	 * Pops every account sub-screen that is present; most use the entrance_account entry, while
	 * the about screen uses its own name.
	 */
	protected void accountfragmentPopupStack() {
		PersonalDataFragment personalDataFragment = (PersonalDataFragment) getFragmentManager()
				.findFragmentByTag("personaldatafragment");
		if (personalDataFragment != null) {
			personalDataFragment.getFragmentManager().popBackStack(
					"entrance_account", 1);
		}

		AboutSammydressFragment aboutSammydressFragment = (AboutSammydressFragment) getFragmentManager()
				.findFragmentByTag(
						"about_sammydress_fragment");
		if (aboutSammydressFragment != null) {
			aboutSammydressFragment.getFragmentManager().popBackStack(
					"entrance_about_sammydress", 1);
		}

		MySPointsFragment mySPointsFragment = (MySPointsFragment) getFragmentManager()
				.findFragmentByTag(
						"my_s_points_fragment");
		if (mySPointsFragment != null) {
			mySPointsFragment.getFragmentManager().popBackStack(
					"entrance_account", 1);
		}

		BuyedOrdersFragment buyedOrdersFragment = (BuyedOrdersFragment) getFragmentManager()
				.findFragmentByTag(
						"buyed_order_fragment");
		if (buyedOrdersFragment != null) {
			buyedOrdersFragment.getFragmentManager().popBackStack(
					"entrance_account", 1);
		}

		AllExistsAddressFragment allExistsAddressFragment = (AllExistsAddressFragment) getFragmentManager()
				.findFragmentByTag(
						"all_exists_address_fragment");
		if (allExistsAddressFragment != null) {
			allExistsAddressFragment.getFragmentManager().popBackStack(
					"entrance_account", 1);
		}

		MyCouponFragment myCouponFragment = (MyCouponFragment) getFragmentManager()
				.findFragmentByTag("my_coupon_fragment");
		if (myCouponFragment != null) {
			myCouponFragment.getFragmentManager().popBackStack(
					"entrance_account", 1);
		}

		ChangePwdFragment changePwdFragment = (ChangePwdFragment) getFragmentManager()
				.findFragmentByTag("change_pwd_fragment");
		if (changePwdFragment != null) {
			changePwdFragment.getFragmentManager().popBackStack(
					"entrance_account", 1);
		}

		GoodsDetailFragment goodsDetailFragment = (GoodsDetailFragment) getFragmentManager()
				.findFragmentByTag("goods_detail_fragment");
		if (goodsDetailFragment != null) {
			goodsDetailFragment.getFragmentManager().popBackStack(
					"entrance_account", 1);
		}

		PostsAboutSammydressFragment postsAboutSammydressFragment = (PostsAboutSammydressFragment) getFragmentManager()
				.findFragmentByTag(
						"posts_about_sammydress_fragment");
		if (null != postsAboutSammydressFragment) {
			postsAboutSammydressFragment.getFragmentManager().popBackStack(
					"entrance_account", 1);
		}
	}

	/**
	 * Replaces any pending task and timer of the home tab with new ones that fire after
	 * main_module_interval, so only the last tap of a burst reaches the handler. A new Timer is
	 * needed because a cancelled Timer throws on schedule.
	 */
	private void main_module_delay() {
		if (main_module_task != null) {
			main_module_task.cancel();
		}
		main_module_task = new TimerTask() {
			@Override
			public void run() {
				sendMessage(HOME_MODULE_CLICKED);
			}
		};
		if (main_module_delayTimer != null) {
			main_module_delayTimer.cancel();
		}
		main_module_delayTimer = new Timer();
		main_module_delayTimer.schedule(main_module_task, main_module_interval);
	}

	/**
	 * Same as main_module_delay, for the categories tab.
	 */
	protected void categories_module_delay() {
		if (categories_module_task != null) {
			categories_module_task.cancel();
		}
		categories_module_task = new TimerTask() {
			@Override
			public void run() {
				sendMessage(CATEGORIES_CLICKED);
			}
		};
		if (categories_module_delayTimer != null) {
			categories_module_delayTimer.cancel();
		}
		categories_module_delayTimer = new Timer();
		categories_module_delayTimer.schedule(categories_module_task,
				categories_module_interval);
	}

	/**
	 * Same as main_module_delay, for the cart tab.
	 */
	protected void cart_module_delay() {
		if (cart_module_task != null) {
			cart_module_task.cancel();
		}
		cart_module_task = new TimerTask() {
			@Override
			public void run() {
				sendMessage(CART_MODULE_CLICKED);
			}
		};
		if (cart_module_delayTimer != null) {
			cart_module_delayTimer.cancel();
		}
		cart_module_delayTimer = new Timer();
		cart_module_delayTimer.schedule(cart_module_task, cart_module_interval);
	}

	/**
	 * Same as main_module_delay, for the community tab.
	 */
	protected void community_module_delay() {
		if (community_module_task != null) {
			community_module_task.cancel();
		}
		community_module_task = new TimerTask() {
			@Override
			public void run() {
				sendMessage(COMMUNITY_MODULE_CLICKED);
			}
		};
		if (community_module_delayTimer != null) {
			community_module_delayTimer.cancel();
		}
		community_module_delayTimer = new Timer();
		community_module_delayTimer.schedule(community_module_task,
				community_module_interval);
	}

	/**
	 * Same as main_module_delay, for the account tab.
	 */
	protected void account_module_delay() {
		if (account_module_task != null) {
			account_module_task.cancel();
		}
		account_module_task = new TimerTask() {
			@Override
			public void run() {
				sendMessage(ACCOUNT_MODULE_CLICKED);
			}
		};
		if (account_module_delayTimer != null) {
			account_module_delayTimer.cancel();
		}
		account_module_delayTimer = new Timer();
		account_module_delayTimer.schedule(account_module_task,
				account_module_interval);
	}

	@Override
	public void onPositiveButtonClicked(int requestCode, Object[] params) {
		LogUtils.d("Update_APP", "mainactivity,you clicked positive button");
		try {
			String versionName = String.valueOf(params[0]);
			String fileSizeBytes = String.valueOf(params[1]);
			String description = String.valueOf(params[2]);
			String url = String.valueOf(params[3]);
			DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			Request down = new Request(Uri.parse(url));
			down.setAllowedNetworkTypes(Request.NETWORK_MOBILE
					| Request.NETWORK_WIFI);
			down.setShowRunningNotification(true);
			down.setVisibleInDownloadsUi(true);
			down.setDescription("Download in progress.please wait.");
			String apkName = getApkName();
			down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
					apkName);
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			// Must name the same place as setDestinationInExternalPublicDir, or
			// isOwnPackageArchive cannot find the file.
			file = new File(Environment
					.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
					+ "/" + apkName);
			downloadId = manager.enqueue(down);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode, Object[] params) {
		LogUtils.d("Update_APP", "mainactivity,you clicked positive button");
	}

	/**
	 * Shows or hides the unread-message marker; logout hides it.
	 */
	public void setMessagesDisplay(boolean show) {
		if (show) {
			mUnreadMessage.setVisibility(View.VISIBLE);

		} else {
			mUnreadMessage.setVisibility(View.GONE);

		}
	}

	// 快捷键的创建
	public void createShortcut() {
		// Runs once per install: the isAppInstalled flag in a private preferences file is set
		// after the shortcut broadcast, so later launches skip it. The shortcut opens this
		// activity with ACTION_MAIN. Clearing app data removes the flag, so the next launch sends
		// the broadcast again.
		SharedPreferences appPreferences = context
				.getSharedPreferences(
						"SammydressPrefsFile",
						Context.MODE_PRIVATE);
		boolean isAppInstalled = appPreferences.getBoolean(
				"isAppInstalled", false);
		if (!isAppInstalled) {
			Intent addShortCutIntent = new Intent(getApplicationContext(),
					MainActivity.class);
			addShortCutIntent.setAction(Intent.ACTION_MAIN);

			Intent shortCutIntent = new Intent();
			shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
					addShortCutIntent);
			shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					context.getString(R.string.app_name));
			shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(
							getApplicationContext(), R.drawable.ic_launcher));

			shortCutIntent
					.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			getApplicationContext().sendBroadcast(shortCutIntent);
			SharedPreferences.Editor editor = appPreferences.edit();
			editor.putBoolean("isAppInstalled", true);
			// commit writes synchronously, so the flag is stored before onCreate goes on.
			editor.commit();
		}

	}

	/**
	 * Reads the advertising id off the main thread, stores it as special_prefs_rdid in a separate
	 * preferences file, then broadcasts that it is available. On any caught error nothing is
	 * stored or broadcast and the id logged is null; onPostExecute ignores the result.
	 */
	private class RemarketingTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			LogUtils.d("Remarketing",
					">>>>>>>>>>>>ready to get rdid<<<<<<<<<<<<");
			String rdid = null;
			try {
				AdvertisingIdClient.Info idInfo = AdvertisingIdClient
						.getAdvertisingIdInfo(context);
				rdid = idInfo.getId();
				SharedPreferences new_settings = context
						.getSharedPreferences(
								"SpecialSammydressPrefsFile",
								Activity.MODE_PRIVATE);
				SharedPreferences.Editor new_editor = new_settings.edit();
				new_editor
						.putString("special_prefs_rdid", rdid);
				new_editor.commit();

				// 表示已经后台获取到rdid的值,可以给首页发送广播了
				BroadcastUtils.getInstance().sendAddHomeRemarketingBroadcast(
						context);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesRepairableException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			}
			LogUtils.d("Remarketing", "rdid--->" + rdid);
			return rdid;
		}

		@Override
		protected void onPostExecute(String token) {
		}

	}

}
