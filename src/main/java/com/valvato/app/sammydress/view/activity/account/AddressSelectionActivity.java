/*
 * Loads the user's addresses through UserBusinessUtil.getAddressList and parses the JSON into
 * ShippingAddress objects in one shared list. Each entry is marked selected when its id equals
 * mAddressId, and the list is then handed to the adapter. Adapter callbacks route a row tap into
 * the edit screen and a delete into deleteAddress, which reloads the list on success. address_tag,
 * mEditedAddressId and mAddressId pass state from launching the edit screen (request code 1) to
 * onActivityResult, so the edited address comes back selected after the reload.
 */
package com.valvato.app.sammydress.view.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.adapter.ShippingAddressAdapter;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.mode.ShippingAddress;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.valvato.app.sammydress.utils.UserBusinessUtil;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.library.util.NetworkChecker;
import com.valvato.library.util.log.Logger;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for choosing one saved address. Done returns the chosen address with RESULT_OK,
 * and rows open AddOrEditAddressActivity for editing or adding. The list reloads whenever that
 * screen returns RESULT_OK. As the address book (isViewAddressBook) it has no Done; its right
 * button switches the rows to deleting.
 */
public class AddressSelectionActivity extends BaseActivity implements View.OnClickListener, ShippingAddressAdapter.OnAddressActionListener{
	public static final String TAG="AddressSelectionActivity";
	/**
	 * The field initializer runs at construction, so this Activity serves as the Context for
	 * helpers and inner callbacks.
	 */
	Context context=this;
    ListView mAllExistsAddressesListView;
    /**
     * Created eagerly, so useSelectedAddress can iterate before any load succeeds; an empty list
     * simply makes Done do nothing.
     */
    LinkedList<ShippingAddress> detailAddressLinkedList=new LinkedList<ShippingAddress>();
    ShippingAddressAdapter allAddressesAdapter;
    Button mEditOrAddButton;
	/**
	 * Holds "add" or "edit" for whichever action last opened the edit screen; the result reads it
	 * to decide whether to take a new address id.
	 */
	String address_tag = "";
	/**
	 * Id of the address to mark selected on each load. It comes from the "address_id" extra and is
	 * replaced after an edit. When null, no row matches.
	 */
	String mAddressId;
	/**
	 * Read once from the intent, default false. It chooses the title, the right button text, the
	 * adapter's edit mode, and whether that button selects or toggles deleting.
	 */
	boolean isViewAddressBook;
	/**
	 * Starts false and flips on each right-button tap in address-book mode.
	 */
	boolean deleteMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsHelper.getInstance().sendScreenView(this, getString(R.string.screen_name_edit_address), null);
		setContentView(R.layout.address_selection_activity);
		// Must run before the load, because the load's callback uses the adapter, the add button
		// and mAddressId, which are set here.
		setupControlers();
		getAllExistsAddresses();
	}
	private void setupControlers() {
		// Null when the extra is absent, and then no row is marked selected.
		mAddressId = getIntent().getStringExtra("address_id");
		isViewAddressBook = getIntent().getBooleanExtra("isViewAddressBook", false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setToolbarTitle(getString(isViewAddressBook ? R.string.address_book : R.string.address_selection));
		Button topbar_right_button = (Button)findViewById(R.id.topbar_right_button);
		topbar_right_button.setText(isViewAddressBook ? R.string.delete : R.string.done);
		topbar_right_button.setOnClickListener(this);
		mAllExistsAddressesListView = (ListView)findViewById(R.id.all_exists_addressed_listview);
		allAddressesAdapter = new ShippingAddressAdapter(context);
		allAddressesAdapter.setEditMode(isViewAddressBook);
		allAddressesAdapter.setOnAddressActionListener(this);
		mAllExistsAddressesListView.setAdapter(allAddressesAdapter);
		mEditOrAddButton = (Button)findViewById(R.id.add_new_address_button);
		mEditOrAddButton.setOnClickListener(this);
	}
	@Override
	public void onAddressSelected(ShippingAddress address) {
		Logger.debug(TAG, "detailAddress:" + address.toString());
		// The tag is recorded before launching so that onActivityResult knows to adopt the edited
		// address id.
		address_tag = "edit";
		editOrAddAddress(address_tag,address);
	}
	@Override
	public void onAddressDeleted(ShippingAddress address) {
		showLoading();
		try {
			// Only a result of "1" reloads the list. Any other result, loadPage, or a thrown
			// exception just hides the loading view and leaves the rows as they are.
			UserBusinessUtil.getInstance().deleteAddress(context, address.getAddressId(), new PageCallback() {
				@Override
				public void loadUrl(String result) {
					hideLoading();
					if ("1".equals(result)) {
						getAllExistsAddresses();
					}
				}

				@Override
				public void loadPage(int code, String result) {
					hideLoading();
				}
			});
		} catch (Exception err) {
			err.printStackTrace();
			hideLoading();
		}
	}
	/**
	 * Does nothing when offline: no dialog appears and the current list stays. Otherwise the
	 * loading view is shown, and every outcome below hides it.
	 */
	private void getAllExistsAddresses() {
		if (NetworkChecker.checkNetwork(context)) {
			showLoading();
			try {
				UserBusinessUtil.getInstance().getAddressList(context,
						new PageCallback() {

							@Override
							public void loadUrl(String result) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									JSONArray jsonArray = jsonObject.getJSONArray("consignee_list");
									// Cleared in place, so the instance that the adapter and
									// useSelectedAddress iterate stays the same one being
									// refilled.
									if(detailAddressLinkedList != null){
										detailAddressLinkedList.clear();
									}else{
										detailAddressLinkedList = new LinkedList<ShippingAddress>();
									}
									// Every field except country_str is read with getString, which
									// throws on a missing key. That jumps to the catch below, so
									// the load takes the failure path and entries added before the
									// bad one stay in the list.
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject addressItemJsonObject = jsonArray.optJSONObject(i);
										String address_id = addressItemJsonObject.getString("address_id");
										boolean selected = false;
										if(address_id.equals(mAddressId)){
											selected = true;
										}
										// Every successful parse overwrites this pref with the
										// first address in server order, whatever is selected;
										// with ids [A, B] and mAddressId B, the pref becomes A
										// while row B shows selected.
										if(i == 0){
											PrefsManager.getInstance().putString(context, "prefs_goods_address_id", address_id);
										}
										String user_id = addressItemJsonObject.getString("user_id");
										String firstname = addressItemJsonObject.getString("firstname");
										String lastname = addressItemJsonObject.getString("lastname");
										String email = addressItemJsonObject.getString("email");
										String country = addressItemJsonObject.getString("country");
										String province = addressItemJsonObject.getString("province");
										String city = addressItemJsonObject.getString("city");
										String addressline1 = addressItemJsonObject.getString("addressline1");
										String addressline2 = addressItemJsonObject.getString("addressline2");
										String zipcode = addressItemJsonObject.getString("zipcode");
										String tel = addressItemJsonObject.getString("tel");
										String code = addressItemJsonObject.getString("code");
										String is_paypal_address = addressItemJsonObject.getString("is_paypal_address");
										// Optional key: defaults to an empty string instead of
										// throwing.
										String country_str = addressItemJsonObject.has("country_str")?addressItemJsonObject.getString("country_str"):"";
										ShippingAddress detailAddress = new ShippingAddress();
										detailAddress.setAddressId(address_id);
										detailAddress.setUserId(user_id);
										detailAddress.setFirstname(firstname);
										detailAddress.setLastname(lastname);
										detailAddress.setEmail(email);
										detailAddress.setCountry(country);
										detailAddress.setProvince(province);
										detailAddress.setCity(city);
										detailAddress.setAddressline1(addressline1);
										detailAddress.setAddressline2(addressline2);
										detailAddress.setZipcode(zipcode);
										detailAddress.setTel(tel);
										detailAddress.setCode(code);
										detailAddress.setIsPaypalAddress(is_paypal_address);
										detailAddress.setCountryStr(country_str);
										detailAddress.setSelected(selected);
										detailAddressLinkedList.add(detailAddress);
									}
									dismissProgressDialog(MSG_GET_ADDRESS_LIST_SUCCEED);
									// The adapter receives the same list instance that
									// useSelectedAddress later scans.
									allAddressesAdapter.setAddresses(detailAddressLinkedList);
									SammydressUtils.getInstance().fitListViewHeight(mAllExistsAddressesListView);
									allAddressesAdapter.notifyDataSetChanged();
									// Caps the list at five: with five or more addresses the add
									// button is hidden, and with four it shows.
									if(detailAddressLinkedList.size() >= 5){
										mEditOrAddButton.setVisibility(View.GONE);
									}else{
										mEditOrAddButton.setVisibility(View.VISIBLE);
									}
								} catch (Exception err) {
									// Any parse error hides the loading view and the add button.
									dismissProgressDialog(MSG_GET_ADDRESS_LIST_FAILED);
									err.printStackTrace();
								}
							}

							@Override
							public void loadPage(int code, String result) {
								// Server-side failure takes the same path as a parse error.
								dismissProgressDialog(MSG_GET_ADDRESS_LIST_FAILED);
							}
						});
			} catch (Exception err) {
				err.printStackTrace();
				dismissProgressDialog(MSG_GET_ADDRESS_LIST_FAILED);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_new_address_button:
			address_tag = "add";
			editOrAddAddress(address_tag,null);
			break;
		case R.id.topbar_right_button:
			// In address-book mode the button only toggles deleting and returns, never finishing
			// with a result.
			if (isViewAddressBook) {
				deleteMode = !deleteMode;
				allAddressesAdapter.setDeleteMode(deleteMode);
				allAddressesAdapter.notifyDataSetChanged();
				break;
			}
			useSelectedAddress();
			break;
		default:
			break;
		}
	}
	/**
	 * The first selected row wins. It is saved as the goods address pref and returned as extras;
	 * email, code, user id and the PayPal flag are not returned. With no selected row, nothing
	 * happens and the screen stays open.
	 */
	private void useSelectedAddress() {
		for(ShippingAddress detailAddress : detailAddressLinkedList){
			if(detailAddress.isSelected()){
				Logger.debug(TAG, "selected address:" + detailAddress.toString());
				PrefsManager.getInstance().putString(context, "prefs_goods_address_id", detailAddress.getAddressId());
				Intent intent = new Intent();
				intent.putExtra("tel", detailAddress.getTel());
				intent.putExtra("zipcode", detailAddress.getZipcode());
				intent.putExtra("lastname", detailAddress.getLastname());
				intent.putExtra("country_str", detailAddress.getCountryStr());
				intent.putExtra("firstname", detailAddress.getFirstname());
				intent.putExtra("city", detailAddress.getCity());
				intent.putExtra("country", detailAddress.getCountry());
				intent.putExtra("addressline2", detailAddress.getAddressline2());
				intent.putExtra("addressline1", detailAddress.getAddressline1());
				intent.putExtra("address_id", detailAddress.getAddressId());
				intent.putExtra("province", detailAddress.getProvince());
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;	
			}
		}
	}
	/**
	 * For "add" only the tag is passed. "edit" needs a non-null address. The edit screen answers
	 * RESULT_OK when it saved, and the list then reloads.
	 */
	protected void editOrAddAddress(String tag,ShippingAddress detailAddress) {
		// The tag extra is "0" for add and "1" for edit, and any other tag sends no tag. Request
		// code 1 must match the check in onActivityResult.
		Intent intent = new Intent(this, AddOrEditAddressActivity.class);
		if("add".equals(tag)){
			intent.putExtra("tag", "0");
		}else if("edit".equals(tag)){
			intent.putExtra("tag", "1");
			intent.putExtra("address_obj", detailAddress);
			// Remembered so the reload after a successful edit can mark this address selected.
			mEditedAddressId = detailAddress.getAddressId();
		}
		startActivityForResult(intent, 1);
	}
	/**
	 * Keeps the last edited id even after an add, but it is read only when address_tag is "edit".
	 */
	String mEditedAddressId;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit, or any other request code, leaves the list as it is.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// After an add, mAddressId is kept, so the previous selection stays marked and the new
			// address is not selected.
			if("edit".equals(address_tag)){
				mAddressId = mEditedAddressId;
			}
			getAllExistsAddresses();
		}
	}
	/**
	 * These codes are the arguments to dismissProgressDialog.
	 */
	public static final int MSG_GET_ADDRESS_LIST_SUCCEED = 1;
	public static final int MSG_GET_ADDRESS_LIST_FAILED = 2;	
	/**
	 * A failed load also hides the add button.
	 */
	private void dismissProgressDialog(int what) {
		hideLoading();
		switch (what) {
		// Success leaves the add button's visibility to the size check made after this call.
		case MSG_GET_ADDRESS_LIST_SUCCEED:
			break;
		case MSG_GET_ADDRESS_LIST_FAILED:
			mEditOrAddButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
