package com.valvato.app.sammydress.cart;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.account.DetailAddress;
import com.valvato.app.sammydress.account.GetAddressListCallback;
import com.valvato.app.sammydress.account.NewAddressFragment;
import com.valvato.app.sammydress.account.UserInformation;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.SammydressUtil;
import com.valvato.app.sammydress.util.UserBusinessUtil;
import com.valvato.app.sammydress.view.CustomToast;

import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for choosing one saved address. Done returns the chosen address's fields with RESULT_OK,
 * and rows open NewAddressFragment for editing or adding. The list reloads whenever an
 * ACTION_GET_ADDRESSES broadcast arrives.
 */
public class AddressSelectionActivity extends Activity implements View.OnClickListener{
	public static final String TAG="AddressSelectionActivity";
	Context context=this;
    ListView mAllExistsAddressesListView;
    LinkedList<DetailAddress> detailAddressLinkedList=new LinkedList<DetailAddress>();
    AllAddressesAdapter allAddressesAdapter;
    Button mEditOrAddButton;
    TextView mTitleNameTextView;
	/**
	 * Holds "add" or "edit" for whichever action last opened the fragment; the receiver reads it
	 * to decide whether to take a new address id.
	 */
	String address_tag = "";
	/**
	 * Id of the address to mark selected on each load. It comes from the "address_id" extra and is
	 * replaced from the broadcast after an edit. When null, no row matches.
	 */
	String mAddressId;
	ProgressDialogFragment mProgressDialog;
	CustomToast mToast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SammydressUtil.googleAnalytics(this, getString(R.string.screen_name_edit_address));
		setContentView(R.layout.address_selection_activity);
		setupControlers();
		getAllExistsAddresses();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in setupControlers, which onCreate always runs.
		unregisterReceiver(mReceiver);
	}
	private void setupControlers() {
		mAddressId = getIntent().getStringExtra("address_id");
		mToast = new CustomToast(context);
		findViewById(R.id.topbar_left_layout).setOnClickListener(this);
		findViewById(R.id.topbar_left_imageview).setOnClickListener(this);
		TextView topbar_module_name_textview = (TextView)findViewById(R.id.topbar_module_name_textview);
		topbar_module_name_textview.setText("Address Selection");
		LinearLayout topbar_right_layout = (LinearLayout)findViewById(R.id.topbar_right_layout);
		topbar_right_layout.setOnClickListener(this);
		Button topbar_right_button = (Button)findViewById(R.id.topbar_right_button);
		topbar_right_button.setText("Done");
		topbar_right_button.setOnClickListener(this);
		mAllExistsAddressesListView = (ListView)findViewById(R.id.all_exists_addressed_listview);
		mEditOrAddButton = (Button)findViewById(R.id.add_new_address_button);
		mEditOrAddButton.setOnClickListener(this);
		// Only these two actions reach mReceiver; any other action is ignored there.
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.valvato.app.sammydress.action.ACTION_GET_ADDRESSES");
        filter.addAction("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR");
		registerReceiver(mReceiver, filter);
	}
	/**
	 * Holds the same list instance as the activity after each load, so selection changes made here
	 * are what useSelectedAddress later reads.
	 */
	private class AllAddressesAdapter extends BaseAdapter {
		boolean edit = false;
		private Context context;
		private LayoutInflater inflater;
		private LinkedList<DetailAddress> detailAddressLinkedList;
		public AllAddressesAdapter(Context context,LinkedList<DetailAddress> detailAddressLinkedList) {
			this.context = context;
			this.detailAddressLinkedList = detailAddressLinkedList;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return detailAddressLinkedList.size();
		}

		@Override
		public Object getItem(int position) {
			return detailAddressLinkedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is only the row position, not the address id.
			return position;
		}

		@Override
		public View getView(int position, View convertView,	ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.address_selection_item, null);
				holder = new ViewHolder();
				holder.addressTextView = (TextView) convertView.findViewById(R.id.exists_address_textview);
				holder.selectedAddressLayout = (LinearLayout)convertView.findViewById(R.id.selected_address_layout);
				holder.selectedAddressImageView = (ImageView)convertView.findViewById(R.id.selected_address_imageview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				final DetailAddress detailAddress = (DetailAddress)getItem(position);
				holder.addressTextView.setText(detailAddress.getFirstname() + "," + detailAddress.getLastname() + ",\r\n" + 
						detailAddress.getTel() + ",\r\n" + detailAddress.getAddressline1() + "," + detailAddress.getCity() + "," + 
						detailAddress.getProvince() + "," + detailAddress.getCountry_str() + "," + detailAddress.getZipcode());
				// This value is captured at bind time. notifyDataSetChanged rebinds every visible
				// row, so click handlers never act on a stale value for long.
				final boolean selected = detailAddress.isSelected();
				if(selected){
					holder.selectedAddressImageView.setImageResource(R.drawable.ic_order_selected);
					convertView.setBackgroundResource(R.drawable.ic_reply_black);
				}else{
					holder.selectedAddressImageView.setImageResource(R.drawable.ic_order_no_select);
					convertView.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
				holder.selectedAddressLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clears every other address before selecting this one, so at most one is
						// selected. Tapping an already selected row leaves it selected.
						if(!selected){
							for(DetailAddress detailAddress : AddressSelectionActivity.this.detailAddressLinkedList){
								detailAddress.setSelected(false);
							}
							detailAddress.setSelected(true);
						}
						notifyDataSetChanged();
					}
				});
				// Tapping outside the selection area edits this address rather than selecting it.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LogUtils.d(TAG, "detailAddress:" + detailAddress.toString());
						address_tag = "edit";
						editOrAddAddress(address_tag,detailAddress);
					}
				});
			} catch (Exception err) {
				err.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			TextView addressTextView;
			ImageView selectedAddressImageView;
			LinearLayout selectedAddressLayout;
		}
	}
	/**
	 * Does nothing when offline: no dialog appears and the current list stays. Otherwise the
	 * progress dialog is shown through the handler, and every outcome below dismisses it.
	 */
	private void getAllExistsAddresses() {
		if (HttpUtils.isConnected(context)) {
			sendMessage(MSG_GET_ADDRESS_LIST);
			try {
				UserBusinessUtil.getInstance().address_list(context,
						new GetAddressListCallback() {

							@Override
							public void onGetAddressDataSucceed(String result) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									JSONArray jsonArray = jsonObject.getJSONArray("consignee_list");
									// Cleared in place, so the instance that row click handlers
									// and useSelectedAddress iterate stays the same one being
									// refilled.
									if(detailAddressLinkedList != null){
										detailAddressLinkedList.clear();
									}else{
										detailAddressLinkedList = new LinkedList<DetailAddress>();
									}
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject addressItemJsonObject = jsonArray.optJSONObject(i);
										String address_id = addressItemJsonObject.getString("address_id");
										boolean selected = false;
										if(address_id.equals(mAddressId)){
											selected = true;
										}
										// The first address's id is saved on every load, whether
										// or not it is the selected one.
										if(i == 0){
											UserInformation.getInstance().saveAddressId(context, address_id);
										}
										// getString throws if a key is absent, which aborts the
										// whole parse into the failure path. Only country_str is
										// optional and defaults to "".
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
										String country_str = addressItemJsonObject.has("country_str")?addressItemJsonObject.getString("country_str"):"";
										DetailAddress detailAddress = new DetailAddress(address_id, user_id, firstname, lastname, email, country, province, city, addressline1, addressline2, zipcode, tel, code, is_paypal_address,country_str,selected);
										detailAddressLinkedList.add(detailAddress);
									}
									dismissProgressDialog(MSG_GET_ADDRESS_LIST_SUCCEED);
									allAddressesAdapter = new AllAddressesAdapter(context, detailAddressLinkedList);
									mAllExistsAddressesListView.setAdapter(allAddressesAdapter);
									SammydressUtil.getInstance().getListViewSize(mAllExistsAddressesListView);
									allAddressesAdapter.notifyDataSetChanged();
									// Five or more addresses hide the add button; for example, 4
									// shows it and 5 hides it.
									if(detailAddressLinkedList.size() >= 5){
										mEditOrAddButton.setVisibility(View.GONE);
									}else{
										mEditOrAddButton.setVisibility(View.VISIBLE);
									}
								} catch (Exception err) {
									dismissProgressDialog(MSG_GET_ADDRESS_LIST_FAILED);
									err.printStackTrace();
								}
							}

							@Override
							public void onGetAddressDataFailed(String result) {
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
		case R.id.topbar_left_layout:
		case R.id.topbar_left_imageview:
			finish();
			break;
		case R.id.add_new_address_button:
			address_tag = "add";
			editOrAddAddress(address_tag,null);
			break;
		case R.id.topbar_right_layout:
		case R.id.topbar_right_button:
			useSelectedAddress();
			break;
		default:
			break;
		}
	}
	/**
	 * Uses the first selected address. When none is selected, nothing is saved and the screen
	 * stays open.
	 */
	private void useSelectedAddress() {
		for(DetailAddress detailAddress : detailAddressLinkedList){
			if(detailAddress.isSelected()){
				LogUtils.d(TAG, "selected address:" + detailAddress.toString());
				UserInformation.getInstance().saveAddressId(context, detailAddress.getAddress_id());
				Intent intent = new Intent();
				intent.putExtra("tel", detailAddress.getTel());
				intent.putExtra("zipcode", detailAddress.getZipcode());
				intent.putExtra("lastname", detailAddress.getLastname());
				intent.putExtra("country_str", detailAddress.getCountry_str());
				intent.putExtra("code", detailAddress.getCode());
				intent.putExtra("firstname", detailAddress.getFirstname());
				intent.putExtra("city", detailAddress.getCity());
				intent.putExtra("country", detailAddress.getCountry());
				intent.putExtra("addressline2", detailAddress.getAddressline2());
				intent.putExtra("is_paypal_address", detailAddress.getIs_paypal_address());
				intent.putExtra("addressline1", detailAddress.getAddressline1());
				intent.putExtra("email", detailAddress.getEmail());
				intent.putExtra("address_id", detailAddress.getAddress_id());
				intent.putExtra("province", detailAddress.getProvince());
				intent.putExtra("user_id", detailAddress.getUser_id());
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;	
			}
		}
	}
	/**
	 * For "add" only the tag is passed. "edit" needs a non-null address. The fragment is placed
	 * over the list and added to the back stack, so Back removes it.
	 */
	protected void editOrAddAddress(String tag,DetailAddress detailAddress) {
		NewAddressFragment newAddressFragment = new NewAddressFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		if("add".equals(tag)){

		}else if("edit".equals(tag)){
			bundle.putString("address_id", detailAddress.getAddress_id());
			bundle.putString("country", detailAddress.getCountry());
			bundle.putString("country_str", detailAddress.getCountry_str());
			bundle.putString("province", detailAddress.getProvince());
			bundle.putString("city", detailAddress.getCity());
			bundle.putString("addressline1", detailAddress.getAddressline1());
			bundle.putString("addressline2", detailAddress.getAddressline2());
			bundle.putString("firstname", detailAddress.getFirstname());
			bundle.putString("lastname", detailAddress.getLastname());
			bundle.putString("email", detailAddress.getEmail());
			bundle.putString("tel", detailAddress.getTel());
			bundle.putString("zipcode", detailAddress.getZipcode());
		}
		newAddressFragment.setArguments(bundle);
		getFragmentManager()
		.beginTransaction()
		.add(R.id.address_selection_framelayout, newAddressFragment,"new_address_fragment").addToBackStack(null)
		.commit();
	}
	/**
	 * These codes serve both as handler message types and as arguments to dismissProgressDialog.
	 */
	public static final int MSG_GET_ADDRESS_LIST = 0;
	public static final int MSG_GET_ADDRESS_LIST_SUCCEED = 1;
	public static final int MSG_GET_ADDRESS_LIST_FAILED = 2;	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_ADDRESS_LIST:
				showProgressDialog(msg.what);
				break;
			case MSG_GET_ADDRESS_LIST_SUCCEED:
			case MSG_GET_ADDRESS_LIST_FAILED:
				dismissProgressDialog(msg.what);
				break;
			default:
				break;
			}
		};
	};
	private void showProgressDialog(int what) {
		mProgressDialog = (ProgressDialogFragment) ((ProgressDialogFragment.ProgressDialogBuilder) ProgressDialogFragment.createBuilder(context, getFragmentManager())
		.setMessage(R.string.loading).setCancelable(false)).show();
	}
	/**
	 * Dismissing with state loss allowed avoids an exception when the result arrives after the
	 * activity saved its state. A failed load also hides the add button; -1 only dismisses the
	 * dialog.
	 */
	private void dismissProgressDialog(int what) {
		if(null != mProgressDialog){
			mProgressDialog.dismissAllowingStateLoss();
		}
		switch (what) {
		case MSG_GET_ADDRESS_LIST_SUCCEED:
			break;
		case MSG_GET_ADDRESS_LIST_FAILED:
			mEditOrAddButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	/**
	 * Removes any still-queued message of the same type before sending, so at most one of each is
	 * pending. The new message is obtained first but not yet queued, so it survives the removal.
	 */
	private void sendMessage(int what){
		Message msg = mHandler.obtainMessage(what);
		mHandler.removeMessages(what);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 广播接收者
	 * */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// After an add, the previous selection id is kept. After an edit, the edited address
			// becomes the one to select. Both cases reload the whole list.
			if(action.equals("com.valvato.app.sammydress.action.ACTION_GET_ADDRESSES")){
				if("add".equals(address_tag)){

				}else if("edit".equals(address_tag)){
					mAddressId = intent.getStringExtra("address_id");
				}
				getAllExistsAddresses();
			}else if(action.equals("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR")){
				// A network error only closes the dialog and leaves the add button as it was.
				dismissProgressDialog(-1);
			}
		}
	};
}
