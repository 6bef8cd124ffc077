/*
 * Shows the confirmation screen after a purchase: it reads the order number, raw amount, payment
 * way and a JSON array of ordered goods from the starting Intent, shows the converted total in a
 * list header with one row per item, and sends purchase tracking to several analytics SDKs and two
 * server actions on common.php. onCreate runs setupControlers, which must call showProductList
 * before collect_cps because the former stores the JSON text in order_product_list that the latter
 * parses again. Each row's share icon stores its PayGoods and image URL in activity fields and
 * opens the share dialog. The dialog's selection callback, onShareGoodsListItemSelected, reads
 * those fields to share to Pinterest, Facebook or Twitter, or to copy the link. Gift-card orders
 * also get a status-change request through CartBusinessUtil.
 */
package com.valvato.app.sammydress.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressRestClient;
import com.valvato.app.sammydress.account.UserInformation;
import com.valvato.app.sammydress.home.IShareGoodsDialogListener;
import com.valvato.app.sammydress.home.ShareGoodsByFaceBookFragment;
import com.valvato.app.sammydress.home.ShareGoodsDialogFragment;
import com.valvato.app.sammydress.util.BroadcastUtils;
import com.valvato.app.sammydress.util.CartBusinessUtil;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.SammydressUtil;
import com.valvato.app.sammydress.util.TimeUtils;
import com.valvato.app.sammydress.view.CustomToast;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pinterest.pinit.PinItButton;
import com.pinterest.pinit.PinItListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderSucceedActivity extends Activity implements OnClickListener,IShareGoodsDialogListener{

	public static final String TAG = "OrderSucceedActivity";
	/**
	 * Points at this activity; used for prefs and network calls, and by DownImageToFile for the
	 * cache directory and for starting the chooser.
	 */
	private Context context = this;
	private LayoutInflater mInflater;
	
	private LinearLayout mListViewHead;
	private TextView mTitleNameTextView;
	private ListView mProductListView; 
	private TextView mOrderNumberTextView,mTotalAmountTextView,mPaymentMethodTextView;
	private CustomToast mCustomToast;
	/**
	 * Order number from the order_sn extra, kept so the two tracking requests can read it after
	 * setupControlers' local copy goes out of scope.
	 */
	String android_order_sn;
	/**
	 * Currency label, conversion multiplier and symbol, read from prefs in setupControlers;
	 * rateValue is parsed as a double and multiplied into every displayed price, so the defaults
	 * "USD", "1" and "$" leave prices unchanged.
	 */
	String rateName = "";
	String rateValue = "";
	String currencyValue = "";
	
	/**
	 * Raw, unconverted amount extra; tracking formats it with Locale.US, and only the header shows
	 * it multiplied by rateValue.
	 */
	String order_amount;
	/**
	 * JSON array text of the ordered goods, set by showProductList and parsed again by
	 * collect_cps, so it stays null until showProductList has run.
	 */
	String order_product_list;
	
	/**
	 * No message types are handled; each message falls through to the base implementation.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * Sends the screen-view hit before inflating the layout, then hands all setup to
	 * setupControlers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SammydressUtil.googleAnalytics(this, getString(R.string.screen_name_order_success));
		setContentView(R.layout.order_succeed_activity);
		setupControlers();
	}


	/**
	 * Wires the top bar and list header, fills them from the Intent extras, builds the goods list,
	 * then sends purchase tracking. Each tracking step has its own try/catch, so one SDK failing
	 * does not stop the others.
	 */
	private void setupControlers() {
			
		mCustomToast = new CustomToast(context);
		mInflater = LayoutInflater.from(this);
		rateName = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_ratename", "USD");
		rateValue = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_ratevalue", "1");
		currencyValue = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_currencyvalue", "$");

		// Expected extras are order_sn, amount, pay_way and product_list; a missing amount makes
		// Double.valueOf throw, and the surrounding catches swallow it, leaving the total text
		// empty and skipping the tracking that needs it.
		Intent data =getIntent();
		String order_sn = data.getStringExtra("order_sn");
		android_order_sn = order_sn;
		String amount= data.getStringExtra("amount");
		order_amount = amount;
		
		ImageView mBackwardImageView = (ImageView) findViewById(R.id.topbar_left_imageview);
		mBackwardImageView.setOnClickListener(this);
		// The header is inflated without a parent so it can be attached as a ListView header; its
		// text views are looked up on the header, not on the activity layout.
		mListViewHead = (LinearLayout) mInflater.inflate(R.layout.order_succeed_listview_head, null);
		mTitleNameTextView = (TextView) findViewById(R.id.topbar_module_name_textview);
		LinearLayout mRightLinearLayout = (LinearLayout) findViewById(R.id.topbar_right_layout);
		Button mRightButton = (Button) findViewById(R.id.topbar_right_button);
		mRightButton.setText("Account");
		mRightLinearLayout.setOnClickListener(this);
		mRightButton.setOnClickListener(this);
		mOrderNumberTextView = (TextView) mListViewHead.findViewById(R.id.order_sn_textview);
		mTotalAmountTextView = (TextView) mListViewHead.findViewById(R.id.total_amount_textview);
		mPaymentMethodTextView = (TextView) mListViewHead.findViewById(R.id.payment_method_textview);
		
		mTitleNameTextView.setText("Order Success");
		mOrderNumberTextView.setText(" "+order_sn);
		try{
			// Total is amount × rateValue to two decimals, e.g. amount "20" with rateName "EUR"
			// and rateValue "0.9" shows " EUR 18.00". This String.format uses the default locale,
			// so the decimal separator can differ from the Locale.US values sent to tracking.
			mTotalAmountTextView.setText(" "+rateName+" "+String.format("%.2f", Double.valueOf(amount)* Double.valueOf(rateValue)));
		}catch(Exception e){
			e.printStackTrace();
		}
		mPaymentMethodTextView.setText(" "+data.getStringExtra("pay_way"));
		mProductListView = (ListView) findViewById(R.id.product_list_listview);
		// The header is added before showProductList calls setAdapter, so it sits at list position
		// 0 and the goods rows follow it.
		mProductListView.addHeaderView(mListViewHead);
		// Also stores the product_list text in order_product_list, which collect_cps below depends
		// on.
		showProductList(data);
		// Sends a status change only for gift-card payments.
		changeOrderStatu(data);
		
		
		
		// Remarketing purchase event carries only the value, formatted with Locale.US to two
		// decimals, so "19.9" becomes "19.90".
		try {
			String action_name = "purchase";
			String item_category = "";
			String value = "" + String.format(Locale.US, "%.2f", Double.valueOf(amount));
			String[] extraValue = null;
			String item_id = "";
			SammydressUtil.getInstance().app_remarketing(context, action_name, item_category, value, extraValue, item_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Facebook 购买
		try {
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			// Reports the raw amount in USD without applying rateValue.
			logger.logPurchase(BigDecimal.valueOf(Double.valueOf(amount)), Currency.getInstance("USD"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Both run after showProductList, so order_product_list is already set when collect_cps
		// reads it.
		collect_cps();
		app_remarketing_order();
		
		try{
			// Same Locale.US two-decimal value as the remarketing event.
			AppsFlyerLib.sendTrackingWithEvent(this.getApplicationContext(), "purchase", String.format(Locale.US, "%.2f", Double.valueOf(amount)));
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Posts the order number, stored advertising id and email to common.php with m_action
	 * app_remarketing_order. It runs only when the network is connected and Google Play services
	 * reports SUCCESS, and both response callbacks ignore the result.
	 */
	private void app_remarketing_order() {
		try{
			if(HttpUtils.isNetworkConnected(context)){

				int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
				if( result== ConnectionResult.SUCCESS){
					LogUtils.d("app_remarketing", "app_remarketing_order()");

					String url = "common.php";

					RequestParams params = new RequestParams();

					params.put("app", "1");
					params.put("m_action", "app_remarketing_order");

					JSONObject m_param_jsonobject = new JSONObject();

					// The advertising id comes from a separate prefs file and falls back to an
					// empty string when none is stored.
					String advertisingid = context.getSharedPreferences("SpecialSammydressPrefsFile", 0).getString("special_prefs_rdid", "");
					m_param_jsonobject.put("advertisingid", advertisingid);
					m_param_jsonobject.put("order_sn", android_order_sn);
					String email = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_email", "");
					m_param_jsonobject.put("email", email);

					// The payload travels as one JSON string in m_param next to the flat app and
					// m_action fields; collect_cps uses the same shape.
					params.put("m_param", m_param_jsonobject.toString());

					SammydressRestClient.post(context, url, params,  new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {}

					});
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Counts failed collect_cps attempts; it lives on the activity so every recursive retry sees
	 * the same count.
	 */
	int collect_cps_request_repeat_time = 0;
	/**
	 * Sends the order with per-item detail to common.php with m_action collect_cps. The payload
	 * has the user id, the device ANDROID_ID, order number, email and trade_data, which holds the
	 * total and one {item_id, price, item_count} object per product from order_product_list.
	 * Without network nothing is sent and no retry is scheduled.
	 */
	private void collect_cps(){
		if (HttpUtils.isNetworkConnected(context)){
			LogUtils.d(TAG, "collect_cps()");
			try{

				String url = "common.php";
				RequestParams params = new RequestParams();
				params.put("app", "1");
				params.put("m_action", "collect_cps");

				JSONObject m_param_jsonobject = new JSONObject();


				m_param_jsonobject.put("user_id", UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", ""));

				String devid = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);

				m_param_jsonobject.put("devid", devid);


				m_param_jsonobject.put("order_sn", android_order_sn);

				String email = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_email", "");
				m_param_jsonobject.put("email", email);

				JSONObject trade_data_jsonobject = new JSONObject();
				// Uses the unconverted order_amount with Locale.US, e.g. "20" becomes "20.00".
				trade_data_jsonobject.put("total", String.format(Locale.US, "%.2f", Double.valueOf(order_amount)));

				JSONArray jsonArray = new JSONArray();

				String item_id;
				String price;
				String item_count;

				// A null or malformed order_product_list throws here; the outer catch swallows it
				// and no request is sent.
				JSONArray goods_list_jsonarray = new JSONArray(order_product_list);
				for (int i = 0; i < goods_list_jsonarray.length(); i++) {

					JSONObject item = goods_list_jsonarray.optJSONObject(i);

					// getString throws when any of these keys is absent, which aborts the whole
					// request rather than skipping that item.
					item_id = item.getString("goods_id");
					price = item.getString("goods_price");
					item_count = item.getString("goods_number");

					JSONObject item_jsonobject = new JSONObject();

					item_jsonobject.put("item_id", item_id);
					item_jsonobject.put("price", price);
					item_jsonobject.put("item_count", item_count);

					jsonArray.put(item_jsonobject);
				}

				trade_data_jsonobject.put("detail", jsonArray);

				m_param_jsonobject.put("trade_data", trade_data_jsonobject);



				LogUtils.d(TAG, "m_params:" + m_param_jsonobject.toString());

				params.put("m_param", m_param_jsonobject.toString());

				SammydressRestClient.post(context, url, params,  new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						try {

							LogUtils.d(TAG, "collect_cps request failed,resutl:"+responseString);

							// Trace: the first failure sets the counter to 1 and sends again, the
							// second sets it to 2 and sends again, the third sets it to 3 and
							// stops, so at most three requests go out.
							collect_cps_request_repeat_time  += 1;

							// retry at most twice
							if (collect_cps_request_repeat_time <= 2){
								collect_cps();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {

						try {

							LogUtils.d(TAG, "collect_cps request succeed,resutl:"+responseString);

							// A value far above 2 means a failure callback arriving later cannot
							// start another attempt.
							collect_cps_request_repeat_time = 111;

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});

			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}


	/**
	 * Parses the product_list extra into PayGoods rows and attaches a GoodsAdapter, keeping the
	 * raw text in order_product_list for collect_cps. Any parse error is caught, and the list then
	 * shows only its header.
	 */
	private void showProductList(Intent data) {
		try{
			List<PayGoods> goodsList = new ArrayList<PayGoods>();

			order_product_list =	 data.getStringExtra("product_list");

			JSONArray goods_list_jsonarray = new JSONArray(order_product_list);
			for (int i = 0; i < goods_list_jsonarray.length(); i++) {

				// optJSONObject returns null for a non-object entry; the has() call below then
				// throws, which ends the loop and no adapter is set.
				JSONObject detail_goods_list_jsonobject = goods_list_jsonarray.optJSONObject(i);

				// Each field is optional: has() guards every read, so a missing key becomes an
				// empty string instead of throwing.
				String detail_goods_list_jsonobject_goods_off = (detail_goods_list_jsonobject.has("goods_off")) ? detail_goods_list_jsonobject.getString("goods_off"):"";
				String detail_goods_list_jsonobject_session_id = (detail_goods_list_jsonobject.has("session_id")) ? detail_goods_list_jsonobject.getString("session_id"):"";
				String detail_goods_list_jsonobject_subtotal_yuan = (detail_goods_list_jsonobject.has("subtotal_yuan")) ? detail_goods_list_jsonobject.getString("subtotal_yuan"):"";
				String detail_goods_list_jsonobject_shipping_method = (detail_goods_list_jsonobject.has("shipping_method")) ? detail_goods_list_jsonobject.getString("shipping_method"):"";
				String detail_goods_list_jsonobject_url_title = (detail_goods_list_jsonobject.has("url_title")) ? detail_goods_list_jsonobject.getString("url_title"):"";
				String detail_goods_list_jsonobject_goods_name = (detail_goods_list_jsonobject.has("goods_name")) ? detail_goods_list_jsonobject.getString("goods_name"):"";
				String detail_goods_list_jsonobject_goods_img = (detail_goods_list_jsonobject.has("goods_img")) ? detail_goods_list_jsonobject.getString("goods_img"):"";
				String detail_goods_list_jsonobject_goods_weight = (detail_goods_list_jsonobject.has("goods_weight")) ? detail_goods_list_jsonobject.getString("goods_weight"):"";
				String detail_goods_list_jsonobject_cat_name = (detail_goods_list_jsonobject.has("cat_name")) ? detail_goods_list_jsonobject.getString("cat_name"):"";
				String detail_goods_list_jsonobject_cat_id = (detail_goods_list_jsonobject.has("cat_id")) ? detail_goods_list_jsonobject.getString("cat_id"):"";
				String detail_goods_list_jsonobject_last_modified = (detail_goods_list_jsonobject.has("last_modified")) ? detail_goods_list_jsonobject.getString("last_modified"):"";
				String detail_goods_list_jsonobject_addtime = (detail_goods_list_jsonobject.has("addtime")) ? detail_goods_list_jsonobject.getString("addtime"):"";
				String detail_goods_list_jsonobject_goods_price = (detail_goods_list_jsonobject.has("goods_price")) ? detail_goods_list_jsonobject.getString("goods_price"):"";
				String detail_goods_list_jsonobject_goods_attr_id = (detail_goods_list_jsonobject.has("goods_attr_id")) ? detail_goods_list_jsonobject.getString("goods_attr_id"):"";
				// image_size is kept as JSON text; if it is present but not an object,
				// getJSONObject throws and the whole list is abandoned.
				String detail_goods_list_jsonobject_image_size_jsonobject_str = (detail_goods_list_jsonobject.has("image_size")) ? detail_goods_list_jsonobject.getJSONObject("image_size").toString():"";
				String detail_goods_list_jsonobject_goods_type = (detail_goods_list_jsonobject.has("goods_type")) ? detail_goods_list_jsonobject.getString("goods_type"):"";
				String detail_goods_list_jsonobject_attr_goods_sn = (detail_goods_list_jsonobject.has("attr_goods_sn")) ? detail_goods_list_jsonobject.getString("attr_goods_sn"):"";
				String detail_goods_list_jsonobject_user_id = (detail_goods_list_jsonobject.has("user_id")) ? detail_goods_list_jsonobject.getString("user_id"):"";
				String detail_goods_list_jsonobject_coupon_amount = (detail_goods_list_jsonobject.has("coupon_amount")) ? detail_goods_list_jsonobject.getString("coupon_amount"):"";
				String detail_goods_list_jsonobject_save_one_month = (detail_goods_list_jsonobject.has("save_one_month")) ? detail_goods_list_jsonobject.getString("save_one_month"):"";
				String detail_goods_list_jsonobject_can_handsel = (detail_goods_list_jsonobject.has("can_handsel")) ? detail_goods_list_jsonobject.getString("can_handsel"):"";
				String detail_goods_list_jsonobject_goods_sn = (detail_goods_list_jsonobject.has("goods_sn")) ? detail_goods_list_jsonobject.getString("goods_sn"):"";
				String detail_goods_list_jsonobject_lmt_num = (detail_goods_list_jsonobject.has("lmt_num")) ? detail_goods_list_jsonobject.getString("lmt_num"):"";
				String detail_goods_list_jsonobject_goods_number = (detail_goods_list_jsonobject.has("goods_number")) ? detail_goods_list_jsonobject.getString("goods_number"):"";
				String detail_goods_list_jsonobject_is_free_shipping = (detail_goods_list_jsonobject.has("is_free_shipping")) ? detail_goods_list_jsonobject.getString("is_free_shipping"):"";
				String detail_goods_list_jsonobject_subtotal = (detail_goods_list_jsonobject.has("subtotal")) ? detail_goods_list_jsonobject.getString("subtotal"):"";
				String detail_goods_list_jsonobject_goods_attr = (detail_goods_list_jsonobject.has("goods_attr")) ? detail_goods_list_jsonobject.getString("goods_attr"):"";
				String detail_goods_list_jsonobject_market_price = (detail_goods_list_jsonobject.has("market_price")) ? detail_goods_list_jsonobject.getString("market_price"):"";
				String detail_goods_list_jsonobject_custom_size = (detail_goods_list_jsonobject.has("custom_size")) ? detail_goods_list_jsonobject.getString("custom_size"):"";
				String detail_goods_list_jsonobject_goods_id = (detail_goods_list_jsonobject.has("goods_id")) ? detail_goods_list_jsonobject.getString("goods_id"):"";
				String detail_goods_list_jsonobject_rec_id = (detail_goods_list_jsonobject.has("rec_id")) ? detail_goods_list_jsonobject.getString("rec_id"):"";




				// Placeholder drawable for this item, shown by the adapter while the item's image
				// loads for the first time.
				Drawable drawable = SammydressUtil.getInstance().getRandomDrawable(context);



				// This second group reads several of the same keys again for the old_order_*
				// parameters, plus goods_title and goods_thumb, which the first group does not
				// read; goods_thumb is the fallback image when goods_img is empty.
				String old_order_goods_sn = (detail_goods_list_jsonobject.has("goods_sn")) ? detail_goods_list_jsonobject.getString("goods_sn"):"";
				String old_order_goods_off = (detail_goods_list_jsonobject.has("goods_off")) ? detail_goods_list_jsonobject.getString("goods_off"):"";
				String old_order_url_title = (detail_goods_list_jsonobject.has("url_title")) ? detail_goods_list_jsonobject.getString("url_title"):"";
				String old_order_goods_number = (detail_goods_list_jsonobject.has("goods_number")) ? detail_goods_list_jsonobject.getString("goods_number"):"";
				String old_order_goods_title = (detail_goods_list_jsonobject.has("goods_title")) ? detail_goods_list_jsonobject.getString("goods_title"):"";
				String old_order_goods_name = (detail_goods_list_jsonobject.has("goods_name")) ? detail_goods_list_jsonobject.getString("goods_name"):"";
				String old_order_subtotal = (detail_goods_list_jsonobject.has("subtotal")) ? detail_goods_list_jsonobject.getString("subtotal"):"";
				String old_order_cat_id = (detail_goods_list_jsonobject.has("cat_id")) ? detail_goods_list_jsonobject.getString("cat_id"):"";
				String old_order_goods_attr = (detail_goods_list_jsonobject.has("goods_attr")) ? detail_goods_list_jsonobject.getString("goods_attr"):"";
				String old_order_goods_price = (detail_goods_list_jsonobject.has("goods_price")) ? detail_goods_list_jsonobject.getString("goods_price"):"";
				String old_order_market_price = (detail_goods_list_jsonobject.has("market_price")) ? detail_goods_list_jsonobject.getString("market_price"):"";
				String old_order_image_size_jsonobject_str = (detail_goods_list_jsonobject.has("image_size")) ? detail_goods_list_jsonobject.getJSONObject("image_size").toString():"";
				// custom_size is always passed empty for the old_order_* group.
				String old_order_custom_size = "";
				String old_order_goods_id = (detail_goods_list_jsonobject.has("goods_id")) ? detail_goods_list_jsonobject.getString("goods_id"):"";
				String old_order_goods_thumb = (detail_goods_list_jsonobject.has("goods_thumb")) ? detail_goods_list_jsonobject.getString("goods_thumb"):"";
				// Unlike the other fields, a missing rec_id is passed as null, not as an empty
				// string.
				String rec_id	 = (detail_goods_list_jsonobject.has("rec_id")) ? detail_goods_list_jsonobject.getString("rec_id"):null;

				PayGoods payGoods = new PayGoods(detail_goods_list_jsonobject_goods_off,
						detail_goods_list_jsonobject_session_id,
						detail_goods_list_jsonobject_subtotal_yuan,
						detail_goods_list_jsonobject_shipping_method,
						detail_goods_list_jsonobject_url_title,
						detail_goods_list_jsonobject_goods_name,
						detail_goods_list_jsonobject_goods_img,
						detail_goods_list_jsonobject_goods_weight,
						detail_goods_list_jsonobject_cat_name,
						detail_goods_list_jsonobject_cat_id,
						detail_goods_list_jsonobject_last_modified,
						detail_goods_list_jsonobject_addtime,
						detail_goods_list_jsonobject_goods_price,
						detail_goods_list_jsonobject_goods_attr_id,
						detail_goods_list_jsonobject_image_size_jsonobject_str,
						detail_goods_list_jsonobject_goods_type,
						detail_goods_list_jsonobject_attr_goods_sn,
						detail_goods_list_jsonobject_user_id,
						detail_goods_list_jsonobject_coupon_amount,
						detail_goods_list_jsonobject_save_one_month,
						detail_goods_list_jsonobject_can_handsel,
						detail_goods_list_jsonobject_goods_sn,
						detail_goods_list_jsonobject_lmt_num,
						detail_goods_list_jsonobject_goods_number,
						detail_goods_list_jsonobject_is_free_shipping,
						detail_goods_list_jsonobject_subtotal,
						detail_goods_list_jsonobject_goods_attr,
						detail_goods_list_jsonobject_market_price,
						detail_goods_list_jsonobject_custom_size,
						detail_goods_list_jsonobject_goods_id,
						detail_goods_list_jsonobject_rec_id,
						drawable,
						old_order_goods_sn,
						old_order_goods_off,
						old_order_url_title,
						old_order_goods_number,
						old_order_goods_title,
						old_order_goods_name,
						old_order_subtotal,
						old_order_cat_id,
						old_order_goods_attr,
						old_order_goods_price,
						old_order_market_price,
						old_order_image_size_jsonobject_str,
						old_order_custom_size,
						old_order_goods_id,
						old_order_goods_thumb,
						rec_id
						);
				goodsList.add(payGoods);
			}
			// The adapter is created only after every entry has parsed; it reads rateValue and
			// currencyValue from the activity when rows are drawn.
			GoodsAdapter goodsAdapter = new GoodsAdapter(context,goodsList);
			mProductListView.setAdapter(goodsAdapter);
			goodsAdapter.notifyDataSetChanged();

		}catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Both exits send a broadcast naming the next screen before finishing: the back arrow asks for
	 * the shopping screen, and the right layout or its button asks for the account screen. The
	 * layout and the button share one case, so a tap on either behaves the same.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.topbar_left_imageview:
			BroadcastUtils.getInstance().sendShoppingNowBroadcast(context);
			finish();
			break;
		case R.id.topbar_right_layout:
		case R.id.topbar_right_button:
			BroadcastUtils.getInstance().sendSwitchToAccountBroadcast(context);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Starts ShareGoodsByFaceBookFragment as an activity, passing the image URL, the product page
	 * URL under the key clipboard_text, and the goods id and name as extras.
	 */
	private void facebookShare(String original_img,String web_UrlString,String goods_id,String goods_string) {
		Intent tmp = new Intent();
		tmp.setClass(context, ShareGoodsByFaceBookFragment.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("original_img", original_img);
		mBundle.putString("clipboard_text", web_UrlString);
		mBundle.putString("goods_id", goods_id);
		mBundle.putString("goods_name", goods_string);
		tmp.putExtras(mBundle);
		startActivity(tmp);
	}
	/**
	 * Starts a DownImageToFile task; its onPostExecute opens the Twitter chooser once the image is
	 * on disk.
	 */
	private void twitterTVShare(String imageString) {
		DownImageToFile mDownImageToFile = new DownImageToFile(imageString);
		mDownImageToFile.execute();
	}
	/**
	 * Builds a PinItButton in code with the image and product URL, then clicks it
	 * programmatically, so the pin flow starts without the button being placed on screen.
	 */
	private void printerestShare(final String original_img,final String web_UrlString,final String goodsId,final String goodsName){
		PinItButton.setDebugMode(true);
		PinItButton.setPartnerId("YOUR_PINTEREST_PARTNER_ID");
		PinItButton pinIt = new PinItButton(context); 
		pinIt.setImageUrl(original_img); 
		pinIt.setUrl(web_UrlString);
		pinIt.setListener(new PinItListener() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onComplete(boolean completed) {
				super.onComplete(completed);
				// Only a completed pin logs the share event, with a label such as "goodsID:
				// 123;goodsName: Dress".
				if(completed){
					String label = "goodsID: "+goodsId+";goodsName: "+goodsName;
					SammydressUtil.googleAnalyticsEvent(OrderSucceedActivity.this, getString(R.string.action_share_category),getString(R.string.action_share_action_printerest) , label );
				}
			}

			@Override
			public void onException(Exception e) {
				super.onException(e);
			}

		});
		pinIt.performClick();
	}

	/**
	 * Image URL and goods of the row whose share icon was tapped last, written by the adapter's
	 * listener just before the share dialog opens.
	 */
	String detail_goods_list_jsonobject_goods_img;
	PayGoods payGoods;
	/**
	 * Share-dialog callback: position 0 is Pinterest, 1 Facebook, 2 Twitter and 3 copy link; other
	 * positions do nothing. Each image-based target uses goods_img when it is non-empty and falls
	 * back to the old order thumbnail otherwise. It reads payGoods, so it must only run after a
	 * share icon has set it.
	 */
	@Override
	public void onShareGoodsListItemSelected(int position) {

		final String goodsIdString =  payGoods.getDetail_goods_list_jsonobject_goods_id();
		String goodsNameString =  payGoods.getDetail_goods_list_jsonobject_goods_name();
		// Product link is a fixed prefix, the goods id and ".html", e.g. id 123 gives
		// .../product123.html.
		String goodsTmp =  "http://m.store.example/product"+ goodsIdString +".html";
		LogUtils.d(TAG, "goods_img:===" + detail_goods_list_jsonobject_goods_img);
		LogUtils.d(TAG, "goodsIdString:===" + goodsIdString);
		LogUtils.d(TAG, "goodsNameString:===" + goodsNameString);
		LogUtils.d(TAG, "goodsTmp:===" + goodsTmp);

		switch (position) {
		case 0:
			printerestShare(	
					(detail_goods_list_jsonobject_goods_img == null || "".equals(detail_goods_list_jsonobject_goods_img))
				?payGoods.getOld_order_goods_thumb()
				:detail_goods_list_jsonobject_goods_img,
				goodsTmp,goodsIdString,goodsNameString);
			break;
		case 1:
			
			facebookShare(	
					(detail_goods_list_jsonobject_goods_img == null || "".equals(detail_goods_list_jsonobject_goods_img))
					?payGoods.getOld_order_goods_thumb()
					:detail_goods_list_jsonobject_goods_img,
					goodsTmp,goodsIdString,goodsNameString);
			break;
		case 2:
			// With the Twitter app installed, the share event is logged before the download
			// starts; without it, the user is sent to the app's Play Store page and nothing is
			// logged.
			if(SammydressUtil.getInstance().isInstallApk(context, "com.twitter.android")){
				LogUtils.d(TAG, "Twitter is install!!");
				String label = "goodsID: "+goodsIdString+";goodsName: "+goodsNameString;
				SammydressUtil.googleAnalyticsEvent(this, getString(R.string.action_share_category),getString(R.string.action_share_action_twitter) , label );

				twitterTVShare((detail_goods_list_jsonobject_goods_img == null || "".equals(detail_goods_list_jsonobject_goods_img))
						?payGoods.getOld_order_goods_thumb()
						:detail_goods_list_jsonobject_goods_img);
			} else{
				LogUtils.d(TAG, "Twitter is not install!!");
				Uri uri = Uri.parse(SammydressUtil.getInstance().getGooglePlayStoreUrl(context,"com.twitter.android" ));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
			break;
		// Copies only the product link, then confirms with the custom toast.
		case 3:
			ClipboardManager c= (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);  
			ClipData clipData = ClipData.newPlainText("text label", goodsTmp);  
			c.setPrimaryClip(clipData);  
			mCustomToast.show("It has copy the text to the clipboard", Toast.LENGTH_SHORT);
			break;

		default:
			break;
		}

	}




	// for twitter share
	class DownImageToFile extends AsyncTask<Void, Void, Integer>{

		/**
		 * urString is the image URL given to the constructor; file is set in doInBackground and
		 * read again in onPostExecute to attach the image.
		 */
		String urString;
		InputStream inputStream;
		File file;
		public DownImageToFile(String tmp) {
			this.urString = tmp;
		}
		/**
		 * Returns 1 after copying the image into tmp.jpg in the image loader's cache directory, or
		 * 0 on any error. Each run overwrites the same file. Connect and read timeouts are 30 s,
		 * and redirects are followed.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			Integer i ;
			file = new File(StorageUtils.getCacheDirectory(context),"/tmp.jpg");
			HttpURLConnection conn = null;
			InputStream is = null;
			OutputStream os = null;
			try {
				URL imageUrl = new URL(urString);
				conn= (HttpURLConnection)imageUrl.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				is = conn.getInputStream();

				os = new FileOutputStream(file);
				// CopyStream wraps read and write failures in a RuntimeException, which the catch
				// below turns into result 0.
				CopyStream(is, os);
				i=1;

			} catch (Exception e) {
				LogUtils.d("ImageManager ", " Error: " + e);
				i=0;
			} finally {
				// Streams are closed and the connection dropped whether or not the copy succeeded;
				// errors while closing are ignored.
				try { if (os != null) os.close(); } catch (Exception e) {}
				try { if (is != null) is.close(); } catch (Exception e) {}
				if (conn != null) conn.disconnect();
			}
			return i;
		}
		/**
		 * Copies in 1024-byte chunks until read returns -1, writing only the count actually read,
		 * so a short final chunk is not padded.
		 */
		public void CopyStream(InputStream is, OutputStream os)
		{
			try{
				final int buffer_size=1024;
				byte[] bytes=new byte[buffer_size];
				while(true)
				{
					int count=is.read(bytes, 0, buffer_size);
					if(count==-1)
						break;
					os.write(bytes, 0, count);
				}
			}
			catch(Exception ex){ throw new RuntimeException(ex); }
		}
		/**
		 * Runs on the main thread; only a successful download (1) opens a chooser.
		 */
		@Override
		protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			if(result == 1){

				List<Intent> targetedShareIntents = new ArrayList<Intent>();

				Intent share = new Intent(Intent.ACTION_SEND);

				share.setType("image/jpeg");

				// Lists every activity that accepts ACTION_SEND of image/jpeg, then keeps those
				// whose package or activity name contains the Twitter package, each with the
				// cached file as EXTRA_STREAM.
				List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);
				if (!resInfo.isEmpty()){
					for (ResolveInfo info : resInfo) {
						Intent targetedShare = new Intent(Intent.ACTION_SEND);
						targetedShare.setType("image/jpeg"); // put here your mime type
						LogUtils.d(TAG, "===================" + file.getPath());
						if (info.activityInfo.packageName.toLowerCase().contains("com.twitter.android") || info.activityInfo.name.toLowerCase().contains("com.twitter.android")) {
							targetedShare.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
							targetedShare.setPackage(info.activityInfo.packageName);
							targetedShareIntents.add(targetedShare);
						}
					}
					
					// The first kept intent becomes the chooser's main target and the rest go in
					// EXTRA_INITIAL_INTENTS, so each kept Twitter activity is offered.
					Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
					context.startActivity(chooserIntent);
				}
			}
		}
	}

	/**
	 * Only for pay_way "GiftCard": asks cart.php's change_order_status to set status "1" for this
	 * order, passing the amount and a timestamp. The success callback only logs the parsed reply,
	 * and failure is ignored.
	 */
	private void changeOrderStatu(Intent data){
		String pay_way = data.getStringExtra("pay_way");
		LogUtils.d(TAG, "pay_way--->"+pay_way);

		if("GiftCard".equals(pay_way)){
			try{

				String order_sn = data.getStringExtra("order_sn");
				String status = "1";

				// Timestamp in whole seconds, e.g. 12345678 ms becomes "12345".
				String timestamp = String.valueOf((TimeUtils.getCurrentTimeInLong()/1000));
				String app_id = "YOUR_APP_ID";



				String url = "cart.php";
				String app = "1";
				String m_action = "change_order_status";

				CartBusinessUtil.getInstance().change_order_status(context, url, app, m_action, order_sn, status, timestamp, data.getStringExtra("amount"), app_id, new ChangeOrderStatusCallback() {

					@Override
					public void onChangedOrderStatusSucceed(String result) {
						try {
							// A reply that is not a JSON array throws and is only printed.
							JSONArray result_jsonarray = new JSONArray(result);
							LogUtils.d(TAG, "change_order_status,result:"+result_jsonarray.toString(4));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onChangeOrderStatusFailed(String result) {
					}}); 

			}catch (Exception e) {
				Log.e("CartBusinessUtil", "an extremely unlikely failure occurred: ", e);
			}
		}
	}

	AlertDialog sharedAlertDialog;
	/**
	 * Adapter for the goods rows below the header. Each row shows the image, name, attribute
	 * lines, quantity and converted price, plus a share icon that hands the row's goods to the
	 * activity and opens ShareGoodsDialogFragment.
	 */
	private class GoodsAdapter extends BaseAdapter{

		private DisplayImageOptions defaultOptions;
		private Context context;
		private LayoutInflater layoutInflater;
		private List<PayGoods> goodsList;
		private List<String> displayedImages;

		public GoodsAdapter(Context context,List<PayGoods> goodsList){
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
			this.goodsList = goodsList;

			// Images are cached in memory and on disk, and EXIF orientation is applied.
			defaultOptions =  new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
			// Synchronized list of URIs whose bitmap has loaded at least once; onLoadingStarted
			// skips the placeholder for these.
			displayedImages = Collections.synchronizedList(new LinkedList<String>());
		}

		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		public class ViewHolder{
			ImageView goods_image_imageview;
			TextView  goods_name_textview;
			TextView  goods_size__color_textview;
			TextView goods_color_textview;
			TextView  goods_number_textview;
			TextView  goods_price_textview;
			ImageView shared_goods_imageview;
		}
		/**
		 * Reuses convertView and its ViewHolder tag when given; otherwise inflates the row and
		 * caches its child views. An exception while binding is printed, and the row is returned
		 * partly filled.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(null==convertView){
				convertView = layoutInflater.inflate(R.layout.order_succeed_product_list_item, null);
				holder = new ViewHolder();
				holder.goods_image_imageview = (ImageView) convertView.findViewById(R.id.goods_imageview);
				holder.goods_name_textview = (TextView) convertView.findViewById(R.id.goods_name_textview);
				holder.goods_size__color_textview = (TextView) convertView.findViewById(R.id.goods_size_color_textview);
				holder.goods_number_textview = (TextView) convertView.findViewById(R.id.goods_number_textview);
				holder.goods_price_textview = (TextView) convertView.findViewById(R.id.goods_price_textview);
				holder.shared_goods_imageview = (ImageView) convertView.findViewById(R.id.shared_goods_imageview);
				convertView.setTag(holder);
				
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				final PayGoods payGoods = (PayGoods) getItem(position);
				final String detail_goods_list_jsonobject_goods_img = payGoods.getDetail_goods_list_jsonobject_goods_img();
				
				
				final Drawable  drawable = payGoods.getDrawable();
				// Same image fallback as the share actions: goods_img, or the old order thumbnail
				// when goods_img is null or empty.
				String uriString = (detail_goods_list_jsonobject_goods_img == null || "".equals(detail_goods_list_jsonobject_goods_img))?payGoods.getOld_order_goods_thumb():detail_goods_list_jsonobject_goods_img;
				
				ImageLoader.getInstance().displayImage(uriString, holder.goods_image_imageview,defaultOptions,new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The placeholder is set only for a URI that has not loaded yet, so a
						// recycled row for an already-loaded image does not flash the placeholder.
						boolean firstDisplay = !displayedImages.contains(imageUri);
						if(firstDisplay){
							ImageView imageView = (ImageView)view;
							imageView.setImageDrawable(drawable);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// A URI is recorded once, and only when a bitmap actually arrived; a
						// failed load leaves it eligible for the placeholder next time.
						if (loadedImage != null) {
							boolean firstDisplay = !displayedImages.contains(imageUri);
							if (firstDisplay) {
								displayedImages.add(imageUri);
							}
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

				String detail_goods_list_jsonobject_goods_name = payGoods.getDetail_goods_list_jsonobject_goods_name();

				holder.goods_name_textview.setText(detail_goods_list_jsonobject_goods_name);

				String attr_goods_sn = payGoods.getDetail_goods_list_jsonobject_attr_goods_sn();

				// An empty attribute string hides the view with INVISIBLE, which keeps its space
				// in the layout.
				if(attr_goods_sn == null ||"".equals(attr_goods_sn)){
					holder.goods_size__color_textview.setVisibility(View.INVISIBLE);
				}else{
					holder.goods_size__color_textview.setVisibility(View.VISIBLE);
					// Comma-separated attributes go on separate lines, e.g. "Red,XL" becomes two
					// lines.
					attr_goods_sn = attr_goods_sn.replace(",", "\r\n");
					holder.goods_size__color_textview.setText(attr_goods_sn);
				}

				String detail_goods_list_jsonobject_goods_number = payGoods.getDetail_goods_list_jsonobject_goods_number();

				holder.goods_number_textview.setText(detail_goods_list_jsonobject_goods_number);

				String detail_goods_list_jsonobject_goods_price = payGoods.getDetail_goods_list_jsonobject_goods_price();
				
				// Yen prices are whole numbers with the symbol after: price "12.34" × rate "110" =
				// 1357.4, which DecimalFormat("0") turns into "1357", shown as "1357円".
				if("円".equals(currencyValue)){
					Double temp_detail_goods_list_jsonobject_goods_price = Double.valueOf(detail_goods_list_jsonobject_goods_price)*Double.valueOf(rateValue);
					int new_price = Integer.parseInt(new DecimalFormat("0").format(temp_detail_goods_list_jsonobject_goods_price));
					holder.goods_price_textview.setText(new_price+"円");
				}else{
					// Other currencies put the symbol first with two decimals in the default
					// locale, e.g. "12.34" × "1" shows "$12.34".
					holder.goods_price_textview.setText(currencyValue+String.format("%.2f",Double.valueOf(Double.valueOf(detail_goods_list_jsonobject_goods_price)* Double.valueOf(rateValue)))); 
				}

				
				holder.shared_goods_imageview.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The row's goods and image are copied into activity fields at click time,
						// because the dialog callback receives only a position and reads them from
						// these fields.
						OrderSucceedActivity.this.payGoods = payGoods;
						OrderSucceedActivity.this.detail_goods_list_jsonobject_goods_img = detail_goods_list_jsonobject_goods_img;
						ShareGoodsDialogFragment.show(OrderSucceedActivity.this,OrderSucceedActivity.this);

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}
}
