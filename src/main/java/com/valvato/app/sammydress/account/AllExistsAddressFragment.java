/*
 * Shows the user's saved addresses in a list and lets the user open one for editing, add a new
 * one, or switch to a delete mode. getAllExistsAddresses posts a handler message that shows a
 * progress dialog, then calls UserBusinessUtil.address_list. On success it parses the
 * consignee_list JSON into detailAddressLinkedList, which the inner adapter renders. A delete runs
 * from the adapter's confirm dialog, removes the row and then reloads the whole list. The top bar
 * button's tag and editting_address track edit mode, and fragmentRunning gates the progress dialog
 * and the list-failure toast.
 */
package com.valvato.app.sammydress.account;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.SammydressUtil;
import com.valvato.app.sammydress.util.UserBusinessUtil;
import com.valvato.app.sammydress.view.CustomToast;

import eu.inmite.android.lib.dialogs.IDialogClickListener;
import eu.inmite.android.lib.dialogs.ProgressDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查看所有地址
 */
public class AllExistsAddressFragment extends Fragment implements
		OnClickListener, OnTouchListener {

	/**
	 * Holds the most recently shown progress dialog so dismissProgressDialog can close it.
	 */
	ProgressDialogFragment mProgressDialog;
	/**
	 * Bound to the looper of the thread that creates the fragment; request codes open the loading
	 * dialog and result codes close it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_ADDRESS_LIST:
			case MSG_DELETE_ADDRESS:
				showProgressDialog(msg.what);
				break;
			// Every result code, success or failure, closes the dialog; dismissProgressDialog adds
			// a toast only for MSG_GET_ADDRESS_LIST_FAILED.
			case MSG_GET_ADDRESS_LIST_SUCCEED:
			case MSG_GET_ADDRESS_LIST_FAILED:
			case MSG_DELETE_ADDRESS_SUCCEED:
			case MSG_DELETE_ADDRESS_FAILED:
				dismissProgressDialog(msg.what);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Codes 0 and 3 start a request; the others report how a list load or a delete ended.
	 */
	public static final int MSG_GET_ADDRESS_LIST = 0;
	public static final int MSG_GET_ADDRESS_LIST_SUCCEED = 1;
	public static final int MSG_GET_ADDRESS_LIST_FAILED = 2;
	public static final int MSG_DELETE_ADDRESS = 3;
	public static final int MSG_DELETE_ADDRESS_SUCCEED = 4;
	public static final int MSG_DELETE_ADDRESS_FAILED = 5;
	
	Context context;
	Button topbar_right_button;
	
	ListView mAllExistsAddressesListView;
	AllAddressesAdapter allAddressesAdapter;
	
	Button mEditOrAddButton;
	
	public static final String TAG = "AllExistsAddressFragment";

	/**
	 * The adapter keeps a reference to this same list, so clearing or removing items here changes
	 * the rows after notifyDataSetChanged.
	 */
	LinkedList<DetailAddress> detailAddressLinkedList = new LinkedList<DetailAddress>();
	
	CustomToast mToast;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SammydressUtil.googleAnalytics(getActivity(), getString(R.string.screen_name_address));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		LogUtils.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.all_exists_addresses_fragment,
				null, false);
		
		setupControlers(view);
		
		// Lets a network error broadcast close a dialog left open by a request that never calls
		// back; onDetach unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR");
		getActivity().registerReceiver(mReceiver, filter);
		
		
		// The load starts before the view is returned, so the dialog may appear as the screen
		// opens.
		getAllExistsAddresses();
		
		return view;
	}
	
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// onTouch returns true, so touches on this root are consumed.
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}



	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared before unregistering so later callbacks no longer show or dismiss dialogs.
		fragmentRunning = false;
		getActivity().unregisterReceiver(mReceiver);
	}
	
	

	private void setupControlers(View view) {
		// Set here because onCreateView calls this before any request is made.
		fragmentRunning = true;
		context = getActivity();
		
		mToast = new CustomToast(context);
		
		
		
		view.findViewById(R.id.topbar_left_layout).setOnClickListener(this);
		view.findViewById(R.id.topbar_left_imageview).setOnClickListener(this);
		
		((TextView) view.findViewById(R.id.topbar_module_name_textview))
				.setText("Address Book");
		
		LinearLayout linearLayout = (LinearLayout) view
				.findViewById(R.id.topbar_right_layout);
		linearLayout.setOnClickListener(this);
		
		topbar_right_button = (Button) view
				.findViewById(R.id.topbar_right_button);
		// Text and tag are always set together; onClick decides by the tag, not the text.
		topbar_right_button.setText("Edit");
		topbar_right_button.setTag("Edit");
		topbar_right_button.setOnClickListener(this);

		mAllExistsAddressesListView = (ListView) view.findViewById(R.id.all_exists_addressed_listview);
		// Stays hidden until a load returns at least one address.
		mAllExistsAddressesListView.setVisibility(View.GONE);
		mEditOrAddButton = (Button) view.findViewById(R.id.add_new_address_button);
		mEditOrAddButton.setOnClickListener(this);
		// Built over the still-empty list, but attached to the ListView only after a successful
		// load.
		allAddressesAdapter = new AllAddressesAdapter(context, detailAddressLinkedList);
		
	}

	
	/**
	 * True from onCreateView until onDetach; dialog helpers do nothing while it is false.
	 */
	boolean fragmentRunning = false;
	
	/**
	 * For "add" only the tag is passed and detailAddress is never read, so it may be null; "edit"
	 * copies every field the editor needs.
	 */
	protected void editOrAddAddress(String oper, DetailAddress detailAddress) {
		NewAddressFragment newAddressFragment = new NewAddressFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", oper);
		if (!"add".equals(oper)) {
			//edit address info
			if ("edit".equals(oper)) {
				bundle.putString("address_id", detailAddress.getAddress_id());
				bundle.putString("country", detailAddress.getCountry());
				
				LogUtils.d("NewAddressFragment", "country:" + detailAddress.getCountry());
				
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
			
		}
		newAddressFragment.setArguments(bundle);
		// The editor is added over this fragment in the same container with a back stack entry, so
		// Back returns to this list.
		getFragmentManager().beginTransaction().add(R.id.all_exists_address_fragment_framelayout, newAddressFragment, "new_address_fragment").addToBackStack(null).commit();
	}
	
	
	/**
	 * With no connection nothing happens: no dialog, no request and no toast.
	 */
	public void getAllExistsAddresses() {
		
		if (HttpUtils.isConnected(context)) {
			LogUtils.d(TAG, "getAllExistsAddresses()");
			sendMessage(MSG_GET_ADDRESS_LIST);
			try {
				UserBusinessUtil.getInstance().address_list(context, new GetAddressListCallback() {
					@Override
					public void onGetAddressDataSucceed(String result) {
						// Closes the dialog directly rather than through the handler before
						// parsing starts.
						dismissProgressDialog(MSG_GET_ADDRESS_LIST_SUCCEED);
						
						try {
							JSONObject jsonObject = new JSONObject(result);
							JSONArray jsonArray = jsonObject.getJSONArray("consignee_list");
							// Clearing in place keeps the adapter's reference to the same list
							// valid.
							if (detailAddressLinkedList != null) {
								detailAddressLinkedList.clear();
							} else {
								detailAddressLinkedList = new LinkedList<DetailAddress>();
							}
							if (jsonArray.length() > 0) {
								JSONObject addressItemJsonObject;
								for (int i = 0; i < jsonArray.length(); i ++) {
									addressItemJsonObject = jsonArray.optJSONObject(i);
									// getString throws if a key is missing; the catch below then
									// shows the failure toast and hides the add button.
									String address_id = addressItemJsonObject.getString("address_id");
									// With three entries, only the id at index 0 is stored.
									if (i == 0) {	//保存第一个地址的id
										UserInformation.getInstance().saveAddressId(context, address_id);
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
									String country_str = "";
									// country_str is the one optional key and defaults to an empty
									// string.
									if (addressItemJsonObject.has("country_str")) {
										country_str = addressItemJsonObject.getString("country_str");
									}
									DetailAddress detailAddress = new DetailAddress(address_id, user_id, firstname, lastname, email, country, province, city, addressline1, addressline2, zipcode, tel, code, is_paypal_address, country_str, false);
									
									detailAddressLinkedList.add(detailAddress);
								}
								
								mAllExistsAddressesListView.setVisibility(View.VISIBLE);
								// A fresh adapter starts with edit off, which is why edit mode is
								// re-applied below.
								allAddressesAdapter = new AllAddressesAdapter(context, detailAddressLinkedList);
								mAllExistsAddressesListView.setAdapter(allAddressesAdapter);
								SammydressUtil.getInstance().getListViewSize(mAllExistsAddressesListView);
								allAddressesAdapter.notifyDataSetChanged();
								
								// Caps the book at five: with 5 addresses the add button hides,
								// with 4 it shows.
								if (detailAddressLinkedList.size() >= 5) {
									mEditOrAddButton.setVisibility(View.GONE);
								} else {
									mEditOrAddButton.setVisibility(View.VISIBLE);
								}
								
								// Keeps edit mode across a reload, such as the one after a delete.
								if (editting_address) {
									topbar_right_button.setText("Done");
									topbar_right_button.setTag("Done");
									allAddressesAdapter.setEdit(true);
									allAddressesAdapter.notifyDataSetChanged();
								}
								
								
							} else {
								// An empty list leaves edit mode and stores an empty id.
								editting_address = false;
								UserInformation.getInstance().saveAddressId(context, "");
								mEditOrAddButton.setVisibility(View.VISIBLE);
								mAllExistsAddressesListView.setVisibility(View.GONE);
							}
						
						} catch (Exception e) {
							// Rows added before the exception stay in the list.
							allAddressesAdapter.notifyDataSetChanged();
							dismissProgressDialog(MSG_GET_ADDRESS_LIST_FAILED);
							e.printStackTrace();
						}
					}

					@Override
					public void onGetAddressDataFailed(String result) {
						// Goes through the handler, so the dialog closes and the failure toast
						// appears.
						sendMessage(MSG_GET_ADDRESS_LIST_FAILED);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// Catches exceptions thrown while issuing the request itself.
				sendMessage(MSG_GET_ADDRESS_LIST_FAILED);
			}
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_layout:
		case R.id.topbar_left_imageview:
			getFragmentManager().popBackStack();
			break;
		case R.id.add_new_address_button:
			editOrAddAddress("add", null);
			break;
		case R.id.topbar_right_button:
		case R.id.topbar_right_layout:
			// Any tag other than Edit or Done changes nothing except the refresh below.
			String tag = topbar_right_button.getTag().toString();
			if ("Edit".equals(tag)) {
				editting_address = true;
				topbar_right_button.setText("Done");
				topbar_right_button.setTag("Done");
				allAddressesAdapter.setEdit(true);
			} else if ("Done".equals(tag)) {
				editting_address = false;
				topbar_right_button.setText("Edit");
				topbar_right_button.setTag("Edit");
				allAddressesAdapter.setEdit(false);
			}
			allAddressesAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Shows a loading dialog that cannot be cancelled; the what argument does not change it.
	 */
	private void showProgressDialog(int what) {
		if (fragmentRunning) {
			mProgressDialog = (ProgressDialogFragment) ((ProgressDialogFragment.ProgressDialogBuilder)ProgressDialogFragment
					.createBuilder(context, getFragmentManager())
					.setMessage(R.string.loading).setCancelable(false)).show();
		}
	}

	/**
	 * Closes the dialog if one was shown; list failure also shows a toast and hides the add
	 * button.
	 */
	private void dismissProgressDialog(int what) {
		
		if (fragmentRunning) {
			if (null != mProgressDialog) {
				mProgressDialog.dismissAllowingStateLoss();
			}
			switch (what) {
			case MSG_GET_ADDRESS_LIST_FAILED:
				mToast.show(context.getString(R.string.sammydress_failed),
						Toast.LENGTH_SHORT);
				mEditOrAddButton.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Removing pending messages with the same code first leaves at most one of each code queued;
	 * the new message is not queued yet, so it survives.
	 */
	private void sendMessage(int what) {
		Message msg = mHandler.obtainMessage(what);
		mHandler.removeMessages(what);
		mHandler.sendMessage(msg);
	}
	
	
	
	/**
	 * Renders each address as a row; in edit mode each row gets a delete control instead of its
	 * thumbnail.
	 */
	private class AllAddressesAdapter extends BaseAdapter {

		private Context context;
		private LinkedList<DetailAddress> detailAddressLinkedList;
		private LayoutInflater inflater;
		boolean edit = false;
		
		public AllAddressesAdapter(Context context, LinkedList<DetailAddress> detailAddressLinkedList) {
			this.context = context;
			this.detailAddressLinkedList = detailAddressLinkedList;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return detailAddressLinkedList.size();
		}

		@Override
		public Object getItem(final int position) {
			return detailAddressLinkedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift when an earlier row is deleted.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view gets its child views cached in a ViewHolder; a recycled one reuses
			// them from its tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.all_exists_addressed_item, null);
				holder = new ViewHolder();
				holder.firstNameLastNameTextView = (TextView) convertView
						.findViewById(R.id.firstname_lastname_textview);
				holder.phoneNumTextView = (TextView) convertView
						.findViewById(R.id.phone_number_textview);
				holder.address_1_2_textview = (TextView) convertView
						.findViewById(R.id.address_1_2_textview);
				holder.thumbImageView = (ImageView) convertView.findViewById(R.id.thumb_imageview);
				holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.delete_this_address_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DetailAddress detailAddress = (DetailAddress) getItem(position);
			
			holder.firstNameLastNameTextView.setText(detailAddress.getFirstname() + " " + detailAddress.getLastname());
			holder.phoneNumTextView.setText(detailAddress.getTel());
			holder.address_1_2_textview.setText(detailAddress.getAddressline1() + " " + detailAddress.getAddressline2());
			
			
			
			// Because rows are recycled, both branches must set both views' visibility.
			if (edit) {
				holder.deleteLayout.setVisibility(View.VISIBLE);
				holder.thumbImageView.setVisibility(View.GONE);
				
				// The listener is rebuilt on every bind, so it captures this bind's position and
				// address.
				holder.deleteLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						SimpleDialogFragment.createBuilder(AllAddressesAdapter.this.context, getFragmentManager(), new IDialogClickListener() {
							
							@Override
							public void onPositiveButtonClicked(int requestCode) {
								
								try {
									// With no connection the confirm does nothing.
									if (HttpUtils.isConnected(AllAddressesAdapter.this.context)) {
										
										sendMessage(MSG_DELETE_ADDRESS);
										
										// The user id comes from preferences, defaulting to an
										// empty string.
										String user_id = UserInformation.getInstance().getStringByPrefsKey(AllAddressesAdapter.this.context, "prefs_user_id", "");
										String address_id = detailAddress.getAddress_id();
										UserBusinessUtil.getInstance().del_address(
														AllAddressesAdapter.this.context, user_id,
														address_id,
														new DeleteAddressCallback() {
															@Override
															public void onDeleteAddressSucceed(
																	String result) {
																dismissProgressDialog(MSG_DELETE_ADDRESS_SUCCEED);
																// "1" means deleted and "0" means refused; any other
																// result only closes the dialog.
																if ("1".equals(result)) {
																	
																	// Removes by the position captured at bind time; the
																	// reload below then replaces the whole list.
																	AllAddressesAdapter.this.detailAddressLinkedList.remove(position);
																	notifyDataSetChanged();
																	mToast.show("Success", Toast.LENGTH_SHORT);
																	
																	// editting_address is still true, so if the reload
																	// returns any address it sets the button back to
																	// Done.
																	topbar_right_button.setText("Edit");
																	topbar_right_button.setTag("Edit");
																	
																	//地址被删除后，重新请求地址，更新当前页面中的地址信息
																	getAllExistsAddresses();
																} else if ("0"
																		.equals(result)) {
																	mToast.show("Failed", Toast.LENGTH_SHORT);
																}
															}

															@Override
															public void onDeleteAddressFailed(
																	String result) {
																dismissProgressDialog(MSG_DELETE_ADDRESS_FAILED);
															}
														});
									}
								} catch (Exception e) {
									e.printStackTrace();
									sendMessage(MSG_DELETE_ADDRESS_FAILED);
									mToast.show("Failed", Toast.LENGTH_SHORT);
								}
								
							}
							
							@Override
							public void onNegativeButtonClicked(int requestCode) {
								
							}

						}).setMessage(R.string.delete_address_message).setPositiveButtonText(R.string.dialog_ok).setNegativeButtonText(R.string.dialog_cancel).setRequestCode(42).setTag("custom-tag").show();
						
					}
				});
				
			} else {
				//删除地址布局不可见
				holder.deleteLayout.setVisibility(View.GONE);
				holder.thumbImageView.setVisibility(View.VISIBLE);
				
			}
			
			// Rows open the editor only while edit mode is off.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!edit) {	//编辑中不可执行操作
						editOrAddAddress("edit", detailAddress);
					}
				}
			});
			
			return convertView;
		}

		
		class ViewHolder {
			TextView firstNameLastNameTextView;
			TextView phoneNumTextView;
			TextView address_1_2_textview;
			ImageView thumbImageView;
			LinearLayout deleteLayout;
		}
		
		/**
		 * Only sets the flag; callers must call notifyDataSetChanged for rows to change.
		 */
		public void setEdit(boolean edit) {
			this.edit = edit;
		}
		
		
	}



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consuming every touch keeps taps from reaching views beneath this fragment.
		return true;
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR")) {
				// -1 matches no case in dismissProgressDialog, so the dialog closes without a
				// toast.
				dismissProgressDialog(-1);
			}
		}
	};
	
	/**
	 * Edit mode flag that survives reloads, unlike the adapter's own flag.
	 */
	boolean editting_address = false;
}
