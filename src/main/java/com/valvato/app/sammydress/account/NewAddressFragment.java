/*
 * Shows a form for adding a new shipping address or editing an existing one, picked by the "tag"
 * argument, and submits it to the user.php "edit_address" action. Worker threads read the country
 * list from the Country content provider through getCountryInformation and hand results back with
 * mHandler.post. The same Handler shows and dismisses the loading dialog in response to the MSG_*
 * codes. Choosing a country sets the displayed name and region id and clears the state field; the
 * state field then offers a chooser when that region has a JSON array of states, and otherwise
 * allows free typing. The Done button, its layout and the phone field's IME action all call
 * confirmAddress, which validates the fields in order, locks the confirm controls during the
 * request and, on a "1" reply, pops this fragment, refreshes the address list and broadcasts the
 * change.
 */
package com.valvato.app.sammydress.account;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressRestClient;
import com.valvato.app.sammydress.db.Country;
import com.valvato.app.sammydress.util.AddressComparable;
import com.valvato.app.sammydress.util.BroadcastUtils;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.SammydressUtil;
import com.valvato.app.sammydress.view.CustomToast;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the click, touch and country-choice callbacks itself so setupControlers can register
 * this instance as the listener for the form's views.
 */
public class NewAddressFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, IChoiceCountryDialogListener {

	public static final String TAG = "NewAddressFragment";

	/**
	 * 执行确认按钮的时候代表正在保存操作
	 */
	public static final int MSG_IS_EDITING_ADDRESS = 0;

	/**
	 * 表示编辑成功，移除进度条
	 */
	public static final int MSG_SUCCEED_TO_EDIT_ADDRESS = 1;

	/**
	 * 表示编辑失败，移除进度条
	 */
	public static final int MSG_FAILED_TO_EDIT_ADDRESS = 2;

	/**
	 * 表示最新增或进入编辑操作时，需要加载的进度条
	 */
	public static final int MSG_ADDRESS_LOADING = 3;

	/**
	 * 表示最新增或者进入编辑操作时，移除的加载进度条
	 */
	public static final int MSG_ADDRESS_LOADING_COMPLETED = 4;

	/**
	 * 表示加载state的操作，显示进度条
	 */
	public static final int MSG_LOADING_STATE = 5;

	/**
	 * 表示已经完成加载State的操作，移除进度条
	 */
	public static final int MSG_LOADING_STATE_COMPLETED = 6;

	/**
	 * Activity captured in setupControlers; onDetach, the dialogs and the HTTP callbacks use this
	 * reference instead of calling getActivity again.
	 */
	Context context;

	TextView topbar_module_name_textview;

	EditText mFirstNameEditText;
	EditText mLastNameEditText;
	EditText mAddressLine1EditText;
	EditText mAddressLine2EditText;
	/**
	 * Read-only text showing the chosen country's display name; clicking it opens the country
	 * chooser through onClick.
	 */
	TextView mCountryTextView;
	EditText mStateOrMoreEditText;
	EditText mCityEditText;
	EditText mZipCodeEditText;
	EditText mPhoneNumberediEditText;
	/**
	 * 选中的国家
	 */
	String mCurrentCountry;
	
	/**
	 * Region id of the selected country, which confirmAddress sends as "country" in place of the
	 * display name. It is set by the edit lookup only when a list entry matches, by the add flow
	 * from the first list entry, and by the country chooser.
	 */
	String mRegionId;

	/**
	 * 当前地址的ID编号
	 */
	int mAddressID = 0;
	
	/**
	 *  确认按钮
	 */
	Button topbar_right_button;
	
	/**
	 *  确认按钮的外层容器
	 */
	LinearLayout topbar_right_layout;

	/**
	 * Region id that changeState uses to find the selected country's states. In edit mode it is
	 * taken straight from the "country" argument, even when no list entry matches.
	 */
	String mCountry;

	CustomToast mToast;

	/**
	 * Holds only the most recently shown dialog, because showProgressDialog replaces it on every
	 * call.
	 */
	ProgressDialogFragment mProgressDialog;

	/**
	 * Registered in onCreateView and unregistered in onDetach; a network-error broadcast closes
	 * the progress dialog so the form is not left covered by it.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR")) {
				dismissProgressDialog(-1);
			}
		}
	};

	/**
	 * 处理在新增或修改地址时的消息
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The three start codes (saving, address loading, state loading) each show a progress
			// dialog, and every completion or failure code dismisses the current one; any other
			// code is ignored. Runnables posted here from the worker threads below run on this
			// Handler's looper thread, where the views are updated.
			switch (msg.what) {
			case MSG_IS_EDITING_ADDRESS:
			case MSG_ADDRESS_LOADING:
			case MSG_LOADING_STATE:
				showProgressDialog(msg.what);
				break;
			case MSG_SUCCEED_TO_EDIT_ADDRESS:
			case MSG_FAILED_TO_EDIT_ADDRESS:
			case MSG_ADDRESS_LOADING_COMPLETED:
			case MSG_LOADING_STATE_COMPLETED:
				dismissProgressDialog(msg.what);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreateView");
		// Inflated with no parent and not attached; the framework adds the returned view to the
		// container.
		View view = inflater.inflate(R.layout.new_address_fragment, null, false);
		setupControlers(view);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR");
		// The unregisterReceiver call in onDetach undoes this registration.
		getActivity().registerReceiver(mReceiver, filter);
		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Hides the soft keyboard when the fragment stops so it does not stay open over the next
		// screen.
		hideInputMethod();
	}

	/**
	 * 隐藏屏幕中所有打开的软键盘
	 */
	private void hideInputMethod() {
		// Each field is checked for null so this works even if the view was never built, and each
		// hide request uses that field's own window token.
		if (mFirstNameEditText != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mFirstNameEditText.getWindowToken(), 0);
		}
		if (mLastNameEditText != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mLastNameEditText.getWindowToken(), 0);
		}
		if (mAddressLine1EditText != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mAddressLine1EditText.getWindowToken(), 0);
		}
		if (mAddressLine2EditText != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mAddressLine2EditText.getWindowToken(), 0);
		}
		if (mCountryTextView != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mCountryTextView.getWindowToken(), 0);
		}
		if (mCityEditText != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mCityEditText.getWindowToken(), 0);
		}
		if (mZipCodeEditText != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mZipCodeEditText.getWindowToken(), 0);
		}
		if (mPhoneNumberediEditText != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mPhoneNumberediEditText.getWindowToken(), 0);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The root view consumes every touch through onTouch, so taps on blank parts of the form
		// do not reach views layered underneath it.
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		getActivity().unregisterReceiver(mReceiver);
		if (mFirstNameEditText != null) {
			// Uses the saved context field rather than getActivity.
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mFirstNameEditText.getWindowToken(), 0);
		}
	}

	@SuppressWarnings("deprecation")
	private void setupControlers(View view) {
		// context and mToast are set first because the listeners and network callbacks created
		// below depend on them.
		context = getActivity();
		mToast = new CustomToast(context);
		view.findViewById(R.id.topbar_left_layout).setOnClickListener(this);
		view.findViewById(R.id.topbar_left_imageview).setOnClickListener(this);
		TextView topbar_module_name_textview = (TextView) view.findViewById(R.id.topbar_module_name_textview);
		// Fixes the title width at 100dp, which dip2px converts to pixels for the screen density.
		topbar_module_name_textview.setWidth(SammydressUtil.dip2px(context, 100.0F));
		topbar_right_layout = (LinearLayout) view.findViewById(R.id.topbar_right_layout);
		topbar_right_layout.setOnClickListener(this);
		topbar_right_button = (Button) view.findViewById(R.id.topbar_right_button);
		topbar_right_button.setText("Done");
		topbar_right_button.setOnClickListener(this);

		mFirstNameEditText = (EditText) view.findViewById(R.id.firstname_edittext);
		mLastNameEditText = (EditText) view.findViewById(R.id.lastname_edittext);
		mAddressLine1EditText = (EditText) view.findViewById(R.id.address_line1_edittext);
		mAddressLine2EditText = (EditText) view.findViewById(R.id.address_line2_edittext);
		mCountryTextView = (TextView) view.findViewById(R.id.country_textview);
		mCountryTextView.setOnClickListener(this);
		mStateOrMoreEditText = (EditText) view.findViewById(R.id.state_province_region_edittext);
		// Tapping the state field starts changeState, which either opens a state chooser or makes
		// the field editable.
		mStateOrMoreEditText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtils.d(TAG, ">>>>>>>>>>>>>state onclick<<<<<<<<<<<<<<");
				changeState();
			}
		});
		mStateOrMoreEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				LogUtils.d(TAG, "state actionId-->" + actionId);
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					LogUtils.d(TAG, "下一步");
					// mCityEditText is assigned further down, but this listener runs only on a
					// later IME action, and by then the field is set.
					mCityEditText.requestFocus();
					handled = true;
				}
				return handled;
			}
		});
		mCityEditText = (EditText) view.findViewById(R.id.city_edittext);
		mZipCodeEditText = (EditText) view.findViewById(R.id.zip_code_edittext);
		mPhoneNumberediEditText = (EditText) view.findViewById(R.id.phone_number_edittext);
		// Shows a phone keypad for this field.
		mPhoneNumberediEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		mPhoneNumberediEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true for every action id, so the IME never handles an action on this
				// field itself; only DONE submits. Exceptions from confirmAddress are caught and
				// logged.
				switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
					try {
						confirmAddress();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				return true;
			}
		});

		Bundle bundle = getArguments();
		if(bundle != null) {
			// An "edit" tag fills the form from the bundle keys, and an "add" tag only picks a
			// default country. With no arguments or any other tag, nothing is prefilled and no
			// loading dialog is shown.
			if ("edit".equals(bundle.getString("tag", ""))) {
				// The loading dialog stays up until the lookup thread below reports completion.
				sendMessage(MSG_ADDRESS_LOADING);

				// The title becomes the first name, a space, then the last name; missing keys give
				// empty strings.
				topbar_module_name_textview.setText(new StringBuilder().append(bundle.getString("firstname", "")).append(" ").append(bundle.getString("lastname", "")).toString());
				mFirstNameEditText.setText(bundle.getString("firstname", ""));
				mLastNameEditText.setText(bundle.getString("lastname", ""));
				mAddressLine1EditText.setText(bundle.getString("addressline1", ""));
				mAddressLine2EditText.setText(bundle.getString("addressline2", ""));
				mStateOrMoreEditText.setText(bundle.getString("province", ""));
				mCityEditText.setText(bundle.getString("city", ""));
				mZipCodeEditText.setText(bundle.getString("zipcode", ""));
				mPhoneNumberediEditText.setText(bundle.getString("tel", ""));
	
				String address_id = bundle.getString("address_id", "");
				// address_id must be a decimal integer string. An empty or non-numeric value makes
				// Integer.valueOf throw NumberFormatException on this thread.
				mAddressID = Integer.valueOf(address_id);
				final String country = bundle.getString("country", "");
				// mCountry is set at once so changeState can find states before the worker thread
				// has matched the display name.
				mCountry = country;
				final String country_str = bundle.getString("country_str", "");
	
				LogUtils.d(TAG,
						"从已有地址中传递过来的参数,address_id:" + address_id
								+ ",country:" + country + ",country_str:"
								+ country_str);
				// getCountryInformation queries a content provider and parses JSON, so it runs off
				// the UI thread; view updates go back through mHandler.post.
				Thread newThread = new Thread(new Runnable() {
	
					@Override
					public void run() {
						List<Address> addressList = getCountryInformation();
						for (int i = 0; i < addressList.size(); i++) {
							final Address address = addressList.get(i);
							String region_id = address.getRegion_id();
							LogUtils.d(TAG, "region_id--->" + region_id);
							// Compares the argument's region id with each entry's id. An empty id
							// never matches, which leaves the country text empty, and valid then
							// rejects the form at its country check.
							if (!"".equals(country) && country.equals(address.getRegion_id())) {
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										// Completion is sent here and again after the loop.
										// sendMessage drops a matching message that is still
										// queued, and dismissProgressDialog acts only on the
										// dialog it holds.
										sendMessage(MSG_ADDRESS_LOADING_COMPLETED);
										mCountryTextView.setText(address.getRegion_name());
										mCurrentCountry = address.getRegion_name();
										mRegionId = address.getRegion_id();
									}
								});
								// Stops at the first match, but the completion message after the
								// loop is still sent.
								break;
							}
						}
						sendMessage(MSG_ADDRESS_LOADING_COMPLETED);
					}
				});
				newThread.start();
				
			} else if ("add".equals(bundle.getString("tag", ""))) {
				sendMessage(MSG_ADDRESS_LOADING);
				topbar_module_name_textview.setText("New Address");
	
				Thread newThread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// When parsing finishes, entry 0 is the first pinned region that
							// getCountryInformation inserts at the front, so a new address
							// defaults to it. An empty list throws IndexOutOfBoundsException,
							// which the catch handles by closing the dialog and leaving the
							// country blank.
							final Address address = getCountryInformation().get(0);
							sendMessage(MSG_ADDRESS_LOADING_COMPLETED);
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									mCountryTextView.setText(address.getRegion_name());
									mRegionId = address.getRegion_id();
									// Both ids get the same region so confirmAddress and
									// changeState work with one selection.
									mCountry = address.getRegion_id();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							sendMessage(MSG_ADDRESS_LOADING_COMPLETED);
						}
					}
				});
				newThread.start();
			}
		}
	}
	
	/**
	 * 用示例数据填充表单，供测试使用
	 */
	private void test(){
		mFirstNameEditText.setText("Alex");
		mLastNameEditText.setText("Doe");
		mAddressLine1EditText.setText("Sample Street 1 ");
		mAddressLine2EditText.setText("Sample District");
		mCityEditText.setText("Sample City");
		mZipCodeEditText.setText("000000");
		mPhoneNumberediEditText.setText("5550100000");
	}
	
	/**
	 * Builds the country list from every row of the Country provider. Each entry of the row's
	 * country_list_jsonobject becomes an Address, except nine region ids that are held back. The
	 * rest are sorted with AddressComparable, then those nine are inserted at indices 0 to 8 in a
	 * fixed order. Any exception ends parsing: it is logged and the entries gathered so far are
	 * returned, so callers can get a partial or empty list. Only the worker threads in this class
	 * call it.
	 */
	private List<Address> getCountryInformation() {
		LogUtils.d(TAG, "Entering getCountryInformation()");
		List<Address> addressArrayList = new LinkedList<Address>();
		Cursor cursor = null;
		try {
			//获取国家信息
			String[] projection = {"_id", "GC", "pin", "paypal", "discount", "country_list_jsonobject",
					"hot_search_jsonoarray", "rate_jsonobject", "currency_jsonobject"};
			cursor = getActivity().getContentResolver().query(Country.CONTENT_URI, projection, null, null, null);
			// An empty cursor leaves isAfterLast true at once, so the method returns an empty
			// list.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				cursor.getString(cursor.getColumnIndex("GC"));
				cursor.getString(cursor.getColumnIndex("pin"));
				cursor.getString(cursor.getColumnIndex("paypal"));
				cursor.getString(cursor.getColumnIndex("discount"));
				String COUNTRY_LIST_JSONOBJECT = cursor.getString(cursor.getColumnIndex("country_list_jsonobject"));
				cursor.getString(cursor.getColumnIndex("hot_search_jsonoarray"));
				cursor.getString(cursor.getColumnIndex("rate_jsonobject"));
				cursor.getString(cursor.getColumnIndex("currency_jsonobject"));

				//定义变量
				String region_id = null;
				String state = null;
				String region_name = null;
				String shipping = null;
				String payment = null;
				String region_code = null;
				Object state_tmp;
				JSONObject newJsonObject;
				
				// The top-level keys are used directly as region ids when the pinned entries are
				// fetched below, while the filter compares each entry's own region_id field.
				JSONObject jsonObject = new JSONObject(COUNTRY_LIST_JSONOBJECT);
				Iterator<String> iterator = jsonObject.keys();
				while(iterator.hasNext()){
					String key = iterator.next();
					newJsonObject = jsonObject.getJSONObject(key);
					// Reset for each entry, so a missing region_id is null rather than the
					// previous entry's value.
					region_id = null;
					if(newJsonObject.has("region_id"))
						region_id = newJsonObject.getString("region_id");
					
					// These nine ids are skipped here so each one appears only once, in the fixed
					// front positions added after sorting. A null region_id passes this test and
					// is kept.
					if(!"41".equals(region_id) && !"13".equals(region_id) && !"11".equals(region_id) && !"40".equals(region_id) && !"12".equals(region_id) && !"23".equals(region_id) && !"32".equals(region_id)
							&& !"28".equals(region_id) && !"18".equals(region_id)){
						//获取state数据
						state = null;
						if(newJsonObject.has("state")){
							// "state" may be a plain string or a JSON array. Arrays are stored as
							// JSON text, which changeState parses back, and any other type leaves
							// state null.
							state_tmp = newJsonObject.get("state");
							if(state_tmp instanceof String){
								state = newJsonObject.getString("state");
							}else if(state_tmp instanceof JSONArray){
								state = newJsonObject.getJSONArray("state").toString();
							}
						}
						region_name = null;
						if(newJsonObject.has("region_name"))
							region_name = newJsonObject.getString("region_name");
						shipping = null;
						if(newJsonObject.has("shipping"))
							shipping = newJsonObject.getString("shipping");
						payment = null;
						if(newJsonObject.has("payment"))
							payment = newJsonObject.getString("payment");
						region_code = null;
						if(newJsonObject.has("region_code"))
							region_code = newJsonObject.getString("region_code");
						
						// region_id fills the first two constructor arguments; the pinned entries
						// below pass the key and the entry's own region_id in those places.
						Address address = new Address(region_id, region_id, shipping, region_name, payment, region_code, state);
						addressArrayList.add(address);
					}
				}
				//排序
				Collections.sort(addressArrayList, new AddressComparable());
				//将指定的地区调整到前面显示
				region_id = "41";
				// Unlike the loop, the pinned lookups call getJSONObject and getString without has
				// checks. If one of the nine keys or their fields is missing, a JSONException ends
				// parsing, and the list keeps the sorted entries plus the pinned ones added so
				// far.
				JSONObject j1 = jsonObject.getJSONObject(region_id);
				state = null;
				if(j1.has("state")){
					state_tmp = j1.get("state");
					if(state_tmp instanceof String){
						state = j1.getString("state");
					}else if(state_tmp instanceof JSONArray){
						state = j1.getJSONArray("state").toString();
					}
				}
				// Example: if sorting gives [s1, s2, ...], the nine inserts at 0 through 8 give
				// [41, 13, 11, 40, 12, 23, 32, 28, 18, s1, s2, ...] by region id.
				addressArrayList.add(0, new Address(region_id, j1.getString("region_id"), j1.getString("shipping"), j1.getString("region_name"), 
										j1.getString("payment"), j1.getString("region_code"), state));
				region_id="13";
				j1 = jsonObject.getJSONObject(region_id);
				state = null;
				if(j1.has("state")){
					state_tmp = j1.get("state");
					if(state_tmp instanceof String){
						state = j1.getString("state");
					}else if(state_tmp instanceof JSONArray){
						state = j1.getJSONArray("state").toString();
					}
				}
				addressArrayList.add(1, new Address(region_id, j1.getString("region_id"), j1.getString("shipping"), j1.getString("region_name"), 
										j1.getString("payment"), j1.getString("region_code"), state));
				region_id="11";
				j1 = jsonObject.getJSONObject(region_id);
				state = null;
				if(j1.has("state")){
					state_tmp = j1.get("state");
					if(state_tmp instanceof String){
						state = j1.getString("state");
					}else if(state_tmp instanceof JSONArray){
						state = j1.getJSONArray("state").toString();
					}
				}
				addressArrayList.add(2, new Address(region_id, j1.getString("region_id"), j1.getString("shipping"), j1.getString("region_name"), 
										j1.getString("payment"), j1.getString("region_code"), state));
				region_id="40";
				j1 = jsonObject.getJSONObject(region_id);
				state = null;
				if(j1.has("state")){
					state_tmp = j1.get("state");
					if(state_tmp instanceof String){
						state = j1.getString("state");
					}else if(state_tmp instanceof JSONArray){
						state = j1.getJSONArray("state").toString();
					}
				}
				addressArrayList.add(3, new Address(region_id, j1.getString("region_id"), j1.getString("shipping"), j1.getString("region_name"), 
										j1.getString("payment"), j1.getString("region_code"), state));
				region_id="12";
				j1 = jsonObject.getJSONObject(region_id);
				state = null;
				if(j1.has("state")){
					state_tmp = j1.get("state");
					if(state_tmp instanceof String){
						state = j1.getString("state");
					}else if(state_tmp instanceof JSONArray){
						state = j1.getJSONArray("state").toString();
					}
				}
				addressArrayList.add(4, new Address(region_id, j1.getString("region_id"), j1.getString("shipping"), j1.getString("region_name"), 
										j1.getString("payment"), j1.getString("region_code"), state));
				region_id="23";
				j1 = jsonObject.getJSONObject(region_id);
				state = null;
				if(j1.has("state")){
					state_tmp = j1.get("state");
					if(state_tmp instanceof String){
						state = j1.getString("state");
					}else if(state_tmp instanceof JSONArray){
						state = j1.getJSONArray("state").toString();
					}
				}
				addressArrayList.add(5, new Address(region_id, j1.getString("region_id"), j1.getString("shipping"), j1.getString("region_name"), 
										j1.getString("payment"), j1.getString("region_code"), state));
				region_id="32";
				j1 = jsonObject.getJSONObject(region_id);
				state = null;
				if(j1.has("state")){
					state_tmp = j1.get("state");
					if(state_tmp instanceof String){
						state = j1.getString("state");
					}else if(state_tmp instanceof JSONArray){
						state = j1.getJSONArray("state").toString();
					}
				}
				addressArrayList.add(6, new Address(region_id, j1.getString("region_id"), j1.getString("shipping"), j1.getString("region_name"), 
										j1.getString("payment"), j1.getString("region_code"), state));
				region_id="28";
				j1 = jsonObject.getJSONObject(region_id);
				state = null;
				if(j1.has("state")){
					state_tmp = j1.get("state");
					if(state_tmp instanceof String){
						state = j1.getString("state");
					}else if(state_tmp instanceof JSONArray){
						state = j1.getJSONArray("state").toString();
					}
				}
				addressArrayList.add(7, new Address(region_id, j1.getString("region_id"), j1.getString("shipping"), j1.getString("region_name"), 
										j1.getString("payment"), j1.getString("region_code"), state));
				region_id="18";
				j1 = jsonObject.getJSONObject(region_id);
				state = null;
				if(j1.has("state")){
					state_tmp = j1.get("state");
					if(state_tmp instanceof String){
						state = j1.getString("state");
					}else if(state_tmp instanceof JSONArray){
						state = j1.getJSONArray("state").toString();
					}
				}
				// The last pinned entry lands at index 8, just before the first sorted entry.
				addressArrayList.add(8, new Address(region_id, j1.getString("region_id"), j1.getString("shipping"), j1.getString("region_name"), 
										j1.getString("payment"), j1.getString("region_code"), state));
				// All rows add to the same list, so a second row's entries and pinned inserts are
				// added on top of those from earlier rows.
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed whether parsing finished or failed.
			if(cursor != null)
				cursor.close();
		}
		return addressArrayList;
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		// Both back controls pop this fragment off the back stack.
		case R.id.topbar_left_layout:
		case R.id.topbar_left_imageview:
			getFragmentManager().popBackStack();
			break;
		case R.id.topbar_right_layout:
		// The confirm layout and its button both submit; errors from confirmAddress are only
		// logged.
		case R.id.topbar_right_button:
			try {
				confirmAddress();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.country_textview:
			changeCountry();
			break;
		case R.id.state_province_region_edittext:
			changeState();
			break;
		default:
			break;
		}
		
	}

	private void changeState() {
		LogUtils.d(TAG, "更改 State/Province/Region");
		// Made unclickable while the worker thread runs so repeated taps do not start several
		// lookups; each branch below makes it clickable again on the UI thread.
		mStateOrMoreEditText.setClickable(false);
		Thread newThread = new Thread(new Runnable() {

			@Override
			public void run() {
				String state = null;
				List<Address> allCountriesList = getCountryInformation();
				for (Address address : allCountriesList) {
					String region_id = address.getRegion_id();
					// mCountry holds a region id, so this finds the entry for the selected country
					// and takes its stored state text.
					if (mCountry.equals(region_id)) {
						state = address.getState();
						break;
					}
				}
				
				// A null or empty state means there is no list to choose from, so the field is
				// made focusable for free text instead.
				if (state != null && !"".equals(state)) {
					try {
						// Example: a state of ["A","B"] gives a two-item chooser. A plain string
						// that is not JSON array text makes this throw, and the catch only makes
						// the field clickable again.
						JSONArray state_jsonarray = new JSONArray(state);
						final String[] state_array = new String[state_jsonarray.length()];
						String detail_state = null;
						for (int i = 0; i < state_jsonarray.length(); i++) {
							detail_state = state_jsonarray.getString(i);
							state_array[i] = detail_state;
						}
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								mStateOrMoreEditText.setClickable(true);
								ChooseStateDialogFragment.show(getActivity(), state_array, new IChooseStateDialogListener() {

									@Override
									public void onStateItemSelected(int position) {
										// 填入选中的州
										mStateOrMoreEditText.setText(state_array[position]);
									}
								});
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						sendMessage(MSG_LOADING_STATE_COMPLETED);
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								mStateOrMoreEditText.setClickable(true);
							}
						});
					}

				} else {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mStateOrMoreEditText.setClickable(true);
							mStateOrMoreEditText.setFocusable(true);
							mStateOrMoreEditText.setFocusableInTouchMode(true);
							mStateOrMoreEditText.requestFocus();
						}
					});
				}
			}
		});
		newThread.start();
	}

	private void changeCountry() {
		// Disabled while the list loads, then re-enabled on the UI thread just before the chooser
		// opens.
		mCountryTextView.setClickable(false);
		// 读取所有国家信息
		Thread newThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<Address> allCountriesList = getCountryInformation();
				// Parallel arrays: index i in regionNames and regionIds describes the same entry,
				// and onChoiceCountryListItemSelected depends on that pairing.
				final String[] regionNames = new String[allCountriesList.size()];
				final String[] regionIds = new String[allCountriesList.size()];
				for (int i = 0; i < allCountriesList.size(); i++) {
					Address address = allCountriesList.get(i);
					regionNames[i] = address.getRegion_name();
					regionIds[i] = address.getRegion_id();
				}

				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mCountryTextView.setClickable(true);
						ChoiceCountryDialogFragment.show(getActivity(), context.getString(R.string.choice_country), regionNames, regionIds);
					}
				});
			}
		});
		newThread.start();
	}

	private void confirmAddress() throws Exception {
		LogUtils.d(TAG, "执行新增或编辑地址操作.");
		// Every field is trimmed, so input made only of spaces counts as empty in valid.
		String firstName = mFirstNameEditText.getText().toString().trim();
		String lastName = mLastNameEditText.getText().toString().trim();
		String addressLine1 = mAddressLine1EditText.getText().toString().trim();
		String addressLine2 = mAddressLine2EditText.getText().toString().trim();
		// mCurrentCountry is refreshed from the displayed text, which valid checks; the request
		// itself sends mRegionId.
		mCurrentCountry = mCountryTextView.getText().toString().trim();
		String stateOrMore = mStateOrMoreEditText.getText().toString().trim();
		String city = mCityEditText.getText().toString().trim();
		String zipCode = mZipCodeEditText.getText().toString().trim();
		String phoneNum = mPhoneNumberediEditText.getText().toString().trim();

		// 验证数据有效性
		if (valid(firstName, lastName, addressLine1, addressLine2,
				mCurrentCountry, stateOrMore, city, zipCode, phoneNum) && HttpUtils.isConnected(context)) {
			sendMessage(MSG_IS_EDITING_ADDRESS);
			// Both confirm controls are disabled until a response arrives so a second tap cannot
			// send the request again; onSuccess and onFailure enable them again.
			topbar_right_layout.setClickable(false);
			topbar_right_button.setClickable(false);
			String url = "user.php";
			RequestParams params = new RequestParams();
			params.put("app", "1");
			params.put("m_action", "edit_address");
			/*
			 * m_param={"country":"","province":"","city":"","addressline1":"",
			 * "addressline2":"","address_id":"","firstname":"",
			 * "lastname":"","email"
			 * :"","tel":"","zipcode":"","user_id":"" }
			 */
			JSONObject paramJsonObject = new JSONObject();
			// accumulate on a key that is not yet present works like put, so each key holds one
			// value. User id and email come from stored preferences and default to empty strings.
			paramJsonObject.accumulate("user_id", UserInformation
					.getInstance().getStringByPrefsKey(context,
							"prefs_user_id", ""));
			// Stays 0 in add mode, because only the edit branch sets mAddressID.
			paramJsonObject.accumulate("address_id", mAddressID);
			paramJsonObject.accumulate("country", mRegionId);
			paramJsonObject.accumulate("province", stateOrMore);
			paramJsonObject.accumulate("city", city);
			paramJsonObject.accumulate("addressline1", addressLine1);
			paramJsonObject.accumulate("addressline2", addressLine2);
			paramJsonObject.accumulate("firstname", firstName);
			paramJsonObject.accumulate("lastname", lastName);
			paramJsonObject.accumulate("email", UserInformation.getInstance()
					.getStringByPrefsKey(context, "prefs_email", ""));
			paramJsonObject.accumulate("tel", phoneNum);
			paramJsonObject.accumulate("zipcode", zipCode);
			params.put("m_param", paramJsonObject.toString());

			SammydressRestClient.post(context, url, params,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, String responseString) {
							try {
								topbar_right_layout.setClickable(true);
								topbar_right_button.setClickable(true);
								// Success requires a body of exactly "1". Anything else, including
								// "1" with surrounding whitespace, takes the failure branch and
								// shows a toast.
								if ("1".equals(responseString)) {
									dismissProgressDialog(MSG_SUCCEED_TO_EDIT_ADDRESS);
									FragmentManager supportFragmentManager = getFragmentManager();
									// getFragmentManager can be null once the fragment is
									// detached; then nothing is popped, refreshed or broadcast,
									// though the dialog has already been dismissed.
									if(supportFragmentManager != null){
										supportFragmentManager.popBackStack();
										// The list fragment is refreshed only if it is registered
										// under this tag.
										AllExistsAddressFragment addressFragment = (AllExistsAddressFragment) supportFragmentManager.findFragmentByTag("all_exists_address_fragment");
										if(addressFragment != null){
											addressFragment.getAllExistsAddresses();
										}
										
										//发出广播，告知地址信息已经更新
										BroadcastUtils.getInstance().sendGetAddressesBroadcast(context,String.valueOf(mAddressID));
										
									}
								} else {
									dismissProgressDialog(MSG_FAILED_TO_EDIT_ADDRESS);
									String error_message = context.getString(R.string.sammydress_failed);
									mToast.show(error_message, Toast.LENGTH_SHORT);
								}
							} catch (Exception e) {
								e.printStackTrace();
								LogUtils.d(TAG, ">>>>>>>>>>>>>>Exception<<<<<<<<<<<<<<<<<<");
							}

						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
							// -1 is not one of the MSG codes; dismissProgressDialog ignores its
							// argument.
							dismissProgressDialog(-1);
							topbar_right_layout.setClickable(true);
							topbar_right_button.setClickable(true);
						}
					});
		}
	}

	/**
	 * 验证各输入栏的内容是否有效，无效时在对应输入栏显示错误提示
	 * 
	 * @param firstName
	 *            第一个文本框
	 * @param lastName
	 *            第二个文本框
	 * @param addressLine1
	 *            配送地址1
	 * @param addressLine2
	 *            配送地址2
	 * @param country
	 *            国家栏
	 * @param stateOrMore
	 *            州栏
	 * @param city
	 *            城市
	 * @param zipCode
	 *            邮政编码
	 * @param phoneNum
	 *            电话
	 */
	private boolean valid(String firstName, String lastName,
			String addressLine1, String addressLine2, String country,
			String stateOrMore, String city, String zipCode, String phoneNum) {
		LogUtils.d(TAG, "firstName:"
				+ firstName + ",lastName:" + lastName + ",addressLine1:"
				+ addressLine1 + ",addressLine2:" + addressLine2 + ",country:"
				+ country + ",stateOrMore:" + stateOrMore + ",city:" + city
				+ ",zipCode:" + zipCode + ",phoneNum:" + phoneNum);
		boolean valid = true;
		// Every error message is colored with R.color.black by a ForegroundColorSpan that covers
		// the whole text.
		int errorColor = getActivity().getResources().getColor(R.color.black);
		String errorStr;

		// 验证firstName
		if (firstName.length() < 1) {
			valid = false;
			errorStr = "Please enter first name.";
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorColor);
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					errorStr);
			ssbuilder.setSpan(fgcspan, 0, errorStr.length(), 0);
			mFirstNameEditText.setError(ssbuilder);
			mFirstNameEditText.requestFocus();
		} else if(firstName.length() < 2){
			valid = false;
			errorStr = "Enter at least 2 characters.";
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorColor);
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					errorStr);
			ssbuilder.setSpan(fgcspan, 0, errorStr.length(), 0);
			mFirstNameEditText.setError(ssbuilder);
			mFirstNameEditText.requestFocus();
		} else if (firstName.length() > 35) {
			// You can write a maximum of 35 characters
			valid = false;
			errorStr = "You can write a maximum of 35 characters.";
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorColor);
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					errorStr);
			ssbuilder.setSpan(fgcspan, 0, errorStr.length(), 0);
			mFirstNameEditText.setError(ssbuilder);
			mFirstNameEditText.requestFocus();
		} else {
			boolean firstname_has_digit = SammydressUtil.getInstance().hasDigit(firstName);
			if (firstname_has_digit) {
				valid = false;
				errorStr = "Can not contain numbers.";
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorColor);
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
						errorStr);
				ssbuilder.setSpan(fgcspan, 0, errorStr.length(), 0);
				mFirstNameEditText.setError(ssbuilder);
				mFirstNameEditText.requestFocus();
			} else {
				// 验证lastName
				if (lastName.length() < 1) {
					valid = false;
					errorStr = "Please enter last name.";
					ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorColor);
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
							errorStr);
					ssbuilder.setSpan(fgcspan, 0, errorStr.length(), 0);
					mLastNameEditText.setError(ssbuilder);
					mLastNameEditText.requestFocus();
				} else if(lastName.length() < 2){
					valid = false;
					errorStr = "Enter at least 2 characters.";
					ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorColor);
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
							errorStr);
					ssbuilder.setSpan(fgcspan, 0, errorStr.length(), 0);
					mLastNameEditText.setError(ssbuilder);
					mLastNameEditText.requestFocus();
				} else if (lastName.length() > 35) {
					// You can write a maximum of 35 characters
					valid = false;
					errorStr = "You can write a maximum of 35 characters.";
					ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorColor);
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
							errorStr);
					ssbuilder.setSpan(fgcspan, 0, errorStr.length(), 0);
					mLastNameEditText.setError(ssbuilder);
					mLastNameEditText.requestFocus();
				} else {
					boolean lastname_has_digit = SammydressUtil.getInstance().hasDigit(lastName);
					if (lastname_has_digit) {
						valid = false;
						errorStr = "Can not contain numbers.";
						ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorColor);
						SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
								errorStr);
						ssbuilder.setSpan(fgcspan, 0, errorStr.length(), 0);
						mLastNameEditText.setError(ssbuilder);
						mLastNameEditText.requestFocus();
					} else {
						// 验证地址1
						if (addressLine1.length() < 1) {
							valid = false;
							errorStr = "Your shipping address can not be empty.";
							ForegroundColorSpan fgcspan = new ForegroundColorSpan(
									errorColor);
							SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
									errorStr);
							ssbuilder.setSpan(fgcspan, 0, errorStr.length(), 0);
							mAddressLine1EditText.setError(ssbuilder);
							mAddressLine1EditText.requestFocus();
						} else if(addressLine1.length() < 2){
							valid = false;
							errorStr = "Enter at least 2 characters.";
							ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorColor);
							SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
									errorStr);
							ssbuilder.setSpan(fgcspan, 0, errorStr.length(), 0);
							mAddressLine1EditText.setError(ssbuilder);
							mAddressLine1EditText.requestFocus();
						} else if (addressLine1.length() > 35) {
							// You can write a maximum of 35 characters
							valid = false;
							errorStr = "You can write a maximum of 35 characters.";
							ForegroundColorSpan fgcspan = new ForegroundColorSpan(
									errorColor);
							SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
									errorStr);
							ssbuilder.setSpan(fgcspan, 0, errorStr.length(), 0);
							mAddressLine1EditText.setError(ssbuilder);
							mAddressLine1EditText.requestFocus();
						} else {
							// 验证国家信息
							if ("".equals(mCurrentCountry) || mCurrentCountry == null) {
								//国家信息为空时不提示
								valid = false;
							} else {
								// 验证city
								if (city.length() < 1) {
									valid = false;
									errorStr = "Your city can not be empty.";
									ForegroundColorSpan fgcspan = new ForegroundColorSpan(
											errorColor);
									SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
											errorStr);
									ssbuilder.setSpan(fgcspan, 0, errorStr.length(), 0);
									mCityEditText.setError(ssbuilder);
									mCityEditText.requestFocus();
								} else {
									// 验证zip_code
									if (zipCode.length() < 1) {
										valid = false;
										errorStr = "Your zip/postal code can not be empty.";
										ForegroundColorSpan fgcspan = new ForegroundColorSpan(
												errorColor);
										SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
												errorStr);
										ssbuilder.setSpan(fgcspan, 0, errorStr.length(), 0);
										mZipCodeEditText.setError(ssbuilder);
										mZipCodeEditText.requestFocus();
									} else if(zipCode.length() < 2){
										// Your zip/postal code should be at least 2 characters long
										valid = false;
										errorStr = "Your zip/postal code should be at least 2 characters long.";
										ForegroundColorSpan fgcspan = new ForegroundColorSpan(
												errorColor);
										SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
												errorStr);
										ssbuilder.setSpan(fgcspan, 0, errorStr.length(), 0);
										mZipCodeEditText.setError(ssbuilder);
										mZipCodeEditText.requestFocus();
									} else {
										// 验证电话号码
										if (phoneNum.length() < 1) {
											valid = false;
											errorStr = "Your phone number can not be empty.";
											ForegroundColorSpan fgcspan = new ForegroundColorSpan(
													errorColor);
											SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
													errorStr);
											ssbuilder.setSpan(fgcspan, 0,
													errorStr.length(), 0);
											mPhoneNumberediEditText
													.setError(ssbuilder);
											mPhoneNumberediEditText
													.requestFocus();
										} else if (phoneNum.length() < 7) {
											valid = false;
											errorStr = "Your phone number should be at least 7 characters long.";
											ForegroundColorSpan fgcspan = new ForegroundColorSpan(
													errorColor);
											SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
													errorStr);
											ssbuilder.setSpan(fgcspan, 0,
													errorStr.length(), 0);
											mPhoneNumberediEditText
													.setError(ssbuilder);
											mPhoneNumberediEditText
													.requestFocus();
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// True only when no branch above set it to false.
		return valid;
	}

	private void showProgressDialog(int what) {
		// what is not used. Each call builds and shows a new non-cancelable dialog with
		// R.string.loading and replaces the stored reference, so an earlier dialog can no longer
		// be dismissed through this field.
		mProgressDialog = (ProgressDialogFragment) ((ProgressDialogFragment.ProgressDialogBuilder) ProgressDialogFragment
				.createBuilder(context, getFragmentManager()).setMessage(R.string.loading).setCancelable(false)).show();
	}

	private void dismissProgressDialog(int what) {
		// The field is null before the first dialog is shown. dismissAllowingStateLoss lets this
		// run after the activity has saved its state, for example from a network callback.
		if (mProgressDialog != null) {
			mProgressDialog.dismissAllowingStateLoss();
		}
	}

	/**
	 * 向该Handler发送Message消息
	 * 
	 * @param what
	 *            消息类型，见MSG_*常量
	 */
	private void sendMessage(int what) {
		// The message is obtained first and removeMessages then clears queued messages with the
		// same code, so a burst of identical requests causes one show or dismiss. The new message
		// is not yet queued, so it survives the removal.
		Message msg = mHandler.obtainMessage(what);
		mHandler.removeMessages(what);
		mHandler.sendMessage(msg);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consuming every touch on the root view keeps taps from passing through to whatever lies
		// underneath the form.
		return true;
	}

	
	@Override
	public void onChoiceCountryListItemSelected(int position, String[] regionNames, String[] regionIds) {
		// position indexes both arrays, which are the parallel arrays built in changeCountry.
		// mRegionId is what confirmAddress sends and mCountry is what changeState looks up, so
		// both get the id. The state text is cleared because it belonged to the previous country.
		mCurrentCountry = regionNames[position];
		mRegionId = regionIds[position];
		mCountry = regionIds[position];
		mCountryTextView.setText(mCurrentCountry);
		mStateOrMoreEditText.setText("");
	}

}
