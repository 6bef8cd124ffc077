/*
 * Shows a menu of information and settings rows and reacts to touches on them. Each row turns the
 * touch colour on press and back to normal on release or cancel; a release also opens an article
 * page, the feedback screen or the store page, starts a version check, or asks to clear the image
 * cache. A Handler drives the progress dialog: the version check and the cache clear post a
 * "start" code that shows it and later a result code that dismisses it and may show a toast. A
 * broadcast for network errors also dismisses the dialog. The receiver is registered when the view
 * is created and unregistered on detach.
 */
package com.valvato.app.sammydress.account;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.home.HasNewVersionDialogFragment;
import com.valvato.app.sammydress.util.CommonBusinessUtil;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.SammydressUtil;
import com.valvato.app.sammydress.view.CustomToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import eu.inmite.android.lib.dialogs.IDialogClickListener;
import eu.inmite.android.lib.dialogs.ProgressDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import org.json.JSONObject;

public class AboutSammydressFragment extends Fragment implements
		    View.OnTouchListener, View.OnClickListener {
	
	/**
	 * Handler message codes. Each start code (0 and 3) shows the progress dialog, and the result
	 * codes after it dismiss it; a toast is tied only to the clear-cache success code.
	 */
	public static final int MSG_CHECKING_VERSION = 0;
	public static final int MSG_CHECKING_VERSION_SUCCEED = 1;
	public static final int MSG_CHECKING_VERSION_FAILED = 2;
	
	public static final int MSG_CLEAR_CACHE = 3;
	public static final int MSG_CLEAR_CACHE_SUCCEED = 4;
	public static final int MSG_CLEAR_CACHE_FAILED = 5;
	
	public static final String TAG = "AboutSammydressFragment";
	/**
	 * Set to the host activity in setupControlers and used for resources, toasts and dialog
	 * builders, so it is null until the view has been created.
	 */
	Context context;
	CustomToast mToast;
	/**
	 * Holds the most recently shown progress dialog, which dismissProgressDialog closes. It is
	 * never reset to null after a dismiss.
	 */
	ProgressDialogFragment mProgressDialog;
	
	LinearLayout mAboutUsLayout;
	LinearLayout mContactUsLayout;
	LinearLayout mFeedbacksLayout;
	LinearLayout mTermsLayout;
	LinearLayout mPrivacyPolicyLayout;
	LinearLayout mWarrantyLayout;
	LinearLayout mPaymentMethodsLayout;
	LinearLayout mShippingLayout;
	LinearLayout mCheckForUpdatesLayout;
	LinearLayout mRateUsLaylayout;
	LinearLayout mClearCachesLayout;
		
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.d(TAG, "-------onCreateView------");
		View view=inflater.inflate(R.layout.fragment_about_sammydress_menus, null, false);
		setupControlers(view);
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR");
		// Paired with the unregister in onDetach; the receiver only reacts to the network-error
		// action added to this filter.
		getActivity().registerReceiver(mReceiver, intentFilter);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The root view also goes to onTouch. Its id matches none of the row cases, so onTouch
		// only returns true and consumes the event.
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// getActivity() is still set here because super.onDetach() does not clear the activity
		// reference.
		getActivity().unregisterReceiver(mReceiver);
	}
	
	BroadcastReceiver mReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			LogUtils.d(TAG, "action:"+action);
            if (action.equals("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR")) {
            	// The code -1 matches no case in dismissProgressDialog, so a network error closes
            	// any open dialog without showing a toast.
            	dismissProgressDialog(-1);
            }
		}
	};
	
	/**
	 * 设置控件
	 * @param view
	 */
	private void setupControlers(View view) {
		// Every later call that uses context relies on this assignment, which runs from
		// onCreateView before any touch can arrive.
		context=this.getActivity();
		mToast=new CustomToast(context);
		//TopBar
		view.findViewById(R.id.topbar_left_layout).setOnClickListener(this);
		view.findViewById(R.id.topbar_left_imageview).setOnClickListener(this);
		TextView topbar_module_name_textview=(TextView) view.findViewById(R.id.topbar_module_name_textview);
		topbar_module_name_textview.setVisibility(View.INVISIBLE);
		LinearLayout layout=(LinearLayout) view.findViewById(R.id.topbar_right_layout);
		layout.setVisibility(View.INVISIBLE);
		
		//菜单
		mAboutUsLayout=(LinearLayout) view.findViewById(R.id.about_us_linearlayout);
		// The rows get touch listeners, not click listeners, because onTouch handles press colour,
		// release colour and the action in one place.
		mAboutUsLayout.setOnTouchListener(this);
		
		mContactUsLayout=(LinearLayout) view.findViewById(R.id.contact_us_linearlayout);
		mContactUsLayout.setOnTouchListener(this);
		
		mFeedbacksLayout=(LinearLayout) view.findViewById(R.id.feedbacks_linearlayout);
		mFeedbacksLayout.setOnTouchListener(this);
		
		mTermsLayout=(LinearLayout) view.findViewById(R.id.terms_of_use_linearlayout);
		mTermsLayout.setOnTouchListener(this);
		
		mPrivacyPolicyLayout=(LinearLayout) view.findViewById(R.id.privacy_policy_linearlayout);
		mPrivacyPolicyLayout.setOnTouchListener(this);
		
		mWarrantyLayout=(LinearLayout) view.findViewById(R.id.warranty_and_return_linearlayout);
		mWarrantyLayout.setOnTouchListener(this);
		
		mPaymentMethodsLayout=(LinearLayout) view.findViewById(R.id.payment_methods_linearlayout);
		mPaymentMethodsLayout.setOnTouchListener(this);
		
		mShippingLayout=(LinearLayout) view.findViewById(R.id.shipping_handling_linearlayout);
		mShippingLayout.setOnTouchListener(this);
		
		mCheckForUpdatesLayout=(LinearLayout) view.findViewById(R.id.check_for_update_linearlayout);
		mCheckForUpdatesLayout.setOnTouchListener(this);
		
		mRateUsLaylayout=(LinearLayout) view.findViewById(R.id.rate_us_linearlayout);
		mRateUsLaylayout.setOnTouchListener(this);
		
		mClearCachesLayout=(LinearLayout) view.findViewById(R.id.clear_cache_linearlayout);
		mClearCachesLayout.setOnTouchListener(this);
	}
	
	/**
	 * Runs the action on ACTION_UP for a row without checking whether the finger is still inside
	 * it, so lifting anywhere after a press on a row triggers that row. ACTION_CANCEL only
	 * restores the colour. The method always returns true, so the framework never delivers a click
	 * to these views.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int id=v.getId();
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			 switch(id){ 
			 case R.id.about_us_linearlayout:
				 mAboutUsLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_touch));
				 break;
			 case R.id.contact_us_linearlayout:
				 mContactUsLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_touch));
				 break;
			 case R.id.feedbacks_linearlayout:
				 mFeedbacksLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_touch));
				 break;
			 case R.id.terms_of_use_linearlayout:
				 mTermsLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_touch));
				 break;
			 case R.id.privacy_policy_linearlayout:
				 mPrivacyPolicyLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_touch));
				 break;
			 case R.id.warranty_and_return_linearlayout:
				 mWarrantyLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_touch));
				 break;
			 case R.id.payment_methods_linearlayout:
				 mPaymentMethodsLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_touch));
				 break;
			 case R.id.shipping_handling_linearlayout:
				 mShippingLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_touch));
				 break;
			 case R.id.check_for_update_linearlayout:
				 mCheckForUpdatesLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_touch));
				 break;
			 case R.id.rate_us_linearlayout:
				 mRateUsLaylayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_touch));
				 break;
			 case R.id.clear_cache_linearlayout:
				 mClearCachesLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_touch));
				 break;
			 }
		 }else if (event.getAction()==MotionEvent.ACTION_UP) {
			 switch (id) {
			 case R.id.about_us_linearlayout:
				 mAboutUsLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_normal));
				 // Each article row passes a page title and a relative path to the shared detail
				 // fragment; only the text and path differ from row to row.
				 replaceDetailAboutSammydressFragment("About Us", "temp/default/articles/about.html");
				 break;
			 case R.id.contact_us_linearlayout:
				 mContactUsLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_normal));
				 replaceDetailAboutSammydressFragment("Contact Us", "temp/default/articles/contact.html");
				 break;
			 case R.id.feedbacks_linearlayout:
				 mFeedbacksLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_normal));
				 // Unlike the article pages, the feedback screen replaces the account container
				 // rather than the menu's own frame layout. It is still added to the back stack,
				 // so Back returns here.
				 FeedbacksFragment feedbacksFragment=new FeedbacksFragment();
				 getFragmentManager().beginTransaction()
		         .replace(R.id.account_fragment_framelayout, feedbacksFragment, "feedbacks_fragment")
		         .addToBackStack(null).commit();
				 break;
			 case R.id.terms_of_use_linearlayout:
				 mTermsLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_normal));
				 replaceDetailAboutSammydressFragment("Terms of Use", "temp/default/articles/term.html");
				 break;
			 case R.id.privacy_policy_linearlayout:
				 mPrivacyPolicyLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_normal));
				 replaceDetailAboutSammydressFragment("Privacy Policy", "temp/default/articles/privacy.html");
				 break;
			 case R.id.warranty_and_return_linearlayout:
				 mWarrantyLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_normal));
				 replaceDetailAboutSammydressFragment("Warranty and Return", "temp/default/articles/return.html");
				 break;
			 case R.id.payment_methods_linearlayout:
				 mPaymentMethodsLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_normal));
				 replaceDetailAboutSammydressFragment("Secure Payment Methods", "temp/default/articles/payment.html");
				 break;
			 case R.id.shipping_handling_linearlayout:
				 mShippingLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_normal));
				 replaceDetailAboutSammydressFragment("Shipping & Handing", "temp/default/articles/shipping.html");
				 break;
			 case R.id.check_for_update_linearlayout:
				 mCheckForUpdatesLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_normal));
				 // Without a connection nothing happens and no dialog or message is shown. With
				 // one, the loading dialog is queued through the handler before the request is
				 // sent.
				 if (HttpUtils.isConnected(context)) {
					 sendMessage(MSG_CHECKING_VERSION);
					 get_version_android();
				 }
				 break;
			 case R.id.rate_us_linearlayout:
				 mRateUsLaylayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_normal));
				 // Builds the store address for this app's package and opens it with a plain view
				 // intent; whatever activity handles the URI shows the listing.
				 Uri uri = Uri.parse(SammydressUtil.getInstance().getGooglePlayStoreUrl(context, "com.valvato.app.sammydress"));
				 Intent it = new Intent(Intent.ACTION_VIEW,uri);
				 startActivity(it);
				 break;
			 case R.id.clear_cache_linearlayout:
				 mClearCachesLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_normal));
				 // The cache is not cleared here; clear_cache only asks for confirmation first.
				 this.clear_cache();
				 break;
			 }
		 }else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
			 switch (id) {
			 case R.id.about_us_linearlayout:
				 mAboutUsLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_normal));
				 break;
			 case R.id.contact_us_linearlayout:
				 mContactUsLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_normal));
				 break;
			 case R.id.feedbacks_linearlayout:
				 mFeedbacksLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_normal));
				 break;
			 case R.id.terms_of_use_linearlayout:
				 mTermsLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_normal));
				 break;
			 case R.id.privacy_policy_linearlayout:
				 mPrivacyPolicyLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_normal));
				 break;
			 case R.id.warranty_and_return_linearlayout:
				 mWarrantyLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_normal));
				 break;
			 case R.id.payment_methods_linearlayout:
				 mPaymentMethodsLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_normal));
				 break;
			 case R.id.shipping_handling_linearlayout:
				 mShippingLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_normal));
				 break;
			 case R.id.check_for_update_linearlayout:
				 mCheckForUpdatesLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_normal));
				 break;
			 case R.id.rate_us_linearlayout:
				 mRateUsLaylayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_normal));
				 break;
			 case R.id.clear_cache_linearlayout:
				 mClearCachesLayout.setBackgroundColor(context.getResources().getColor(R.color.main_item_normal));
				 break;
			 }
		 }
		return true;
	}
	
	public void onClick(View v) {
		int viewId=v.getId();
		switch (viewId) {
		case R.id.topbar_left_layout:
		case R.id.topbar_left_imageview:
			// Pops the top back-stack entry, which returns to whatever screen pushed this menu.
			getFragmentManager().popBackStack();
			break;
		}
		
	}
	
	private void replaceDetailAboutSammydressFragment(String businessName,String businessUrl){
		DetailAboutSammydressFragment detailAboutSammydressFragment=new DetailAboutSammydressFragment();
		Bundle bundle=new Bundle();
		bundle.putString("business_name", businessName);
		bundle.putString("business_url", businessUrl);
		detailAboutSammydressFragment.setArguments(bundle);
		
		getFragmentManager().beginTransaction()
           .replace(R.id.fragment_about_sammydress_menus_framelayout, detailAboutSammydressFragment, "detail_about_sammydress_fragment")
           .addToBackStack(null).commit();
	}
	
	/**
	 * Removing pending messages with the same code before sending means a burst of identical
	 * requests leaves at most one queued, for example two quick MSG_CHECKING_VERSION sends show
	 * the dialog once. The message is obtained before the removal, so the removal does not affect
	 * it.
	 */
	private void sendMessage(int what){
		Message msg = mHandler.obtainMessage(what);
		mHandler.removeMessages(what);
		mHandler.sendMessage(msg);
	}
	/**
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECKING_VERSION:
				showProgressDialog(msg.what);
				break;
			case MSG_CHECKING_VERSION_SUCCEED:
				dismissProgressDialog(msg.what);
				break;
			case MSG_CHECKING_VERSION_FAILED:
				dismissProgressDialog(msg.what);
				break;
			
				
			case MSG_CLEAR_CACHE:
				showProgressDialog(msg.what);
				break;
			case MSG_CLEAR_CACHE_SUCCEED:
				dismissProgressDialog(msg.what);
				break;
			}
		}
	};
	
	/**
	 * 显示进度条
	 */
	private void showProgressDialog(int what){
		// Stays empty for any code other than the two handled below, and the dialog would then
		// show no text.
		String message="";
		switch (what) {
		case MSG_CLEAR_CACHE:
			message="Removing cache of this application,please wait.";
			// Both image caches are cleared in the UI thread's message handling. The success
			// message is queued here but handled only after this method returns, so the dialog
			// built below is shown first and then dismissed by that message, which also shows the
			// toast.
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
			sendMessage(MSG_CLEAR_CACHE_SUCCEED);
			break;
			
		case MSG_CHECKING_VERSION:
			// No break is needed because this is the last case.
			message=getString(R.string.loading);
		}
		// The casts are needed because the builder's setter methods return the base builder type.
		// A cancelable value of false means the user cannot dismiss the dialog by touching outside
		// it.
		mProgressDialog=(ProgressDialogFragment) ((ProgressDialogFragment.ProgressDialogBuilder) ProgressDialogFragment.createBuilder(context, getFragmentManager()).
				setMessage(message).setCancelable(false)).show();
	}
	/**
	 * 取消进度条
	 */
	private void dismissProgressDialog(int what){
		if (null!=mProgressDialog) {
			// The state-loss variant lets this run after the activity has saved its state, for
			// example when a network result arrives in the background, without throwing.
			mProgressDialog.dismissAllowingStateLoss();
		}
		// Only the clear-cache success code adds a toast. The version-check result toasts are
		// shown by the callback in get_version_android, and -1 from the receiver or key listener
		// just dismisses.
		switch (what) {
		case MSG_CLEAR_CACHE_SUCCEED:
			mToast.show("Cleaned successfully", Toast.LENGTH_SHORT);
			break;
		}
	}
	
	/**
	 * 清除缓存
	 */
	private void clear_cache(){
		LogUtils.d(TAG, "clear_cache()");
		((SimpleDialogFragment.SimpleDialogBuilder) ((SimpleDialogFragment.SimpleDialogBuilder) SimpleDialogFragment.createBuilder(context, getFragmentManager(), new IDialogClickListener() {
			@Override
			public void onPositiveButtonClicked(int requestCode) {
				sendMessage(MSG_CLEAR_CACHE);
			}
			@Override
			public void onNegativeButtonClicked(int requestCode) {	
			}
		}).setMessage(R.string.clear_cache_message).setPositiveButtonText(R.string.btn_clear_cache_ok).
		  setNegativeButtonText(R.string.btn_clear_cache_cancel).setRequestCode(42)).setTag("custom-tag")).show();
	}
	
	/**
	 * 监听进度条取消事件
	 */
	public class ProgressDialogOnKeyListener implements DialogInterface.OnKeyListener{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                dismissProgressDialog(-1); 
            }
			return false;
		}
	}
	
	/**
	 * 获取安卓版本信息
	 */
	private void get_version_android(){
		LogUtils.d(TAG, "get_version_android()");
		try{
			// The callback closes the dialog directly instead of through the handler. The outer
			// try only catches exceptions thrown while starting the request, not ones raised later
			// inside the callbacks.
			CommonBusinessUtil.getInstance().get_version_android(context, new GetVersionAndroidCallback() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGetVersionAndroidSucceed(String result) {
					dismissProgressDialog(MSG_CHECKING_VERSION_SUCCEED);
					LogUtils.d(TAG, "get version android ,result:"+result);
					// An "up to date" reply is a JSON string literal, quotes included, compared
					// after trimming; any other body is read as an object describing the new
					// version.
					if ("\"is newest\"".equals(result.trim())) {
						//最新版本
						mToast.show("The current version is the latest.", Toast.LENGTH_SHORT);
					}else{
					//有新版本
						try{
							// All four fields are required: getString throws on a missing key, the
							// inner catch only logs the error, and the user then sees no update
							// dialog after the loading dialog closes.
							JSONObject jsonObject=new JSONObject(result);
							String version=jsonObject.getString("version");
							String fileSizeBytes=jsonObject.getString("fileSizeBytes");
							String description=jsonObject.getString("description");
							String url=jsonObject.getString("url");
							// The update dialog receives the values positionally in this order:
							// version, size, description, download URL.
							Object[] values={version,fileSizeBytes,description,url};
							HasNewVersionDialogFragment.show(
									getActivity(), values);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onGetVersionAndroidFailed(String result) {
					// The failure toast is shown before the dialog is dismissed; the failure code
					// itself adds no second toast in dismissProgressDialog.
					mToast.show(context.getResources().getString(R.string.update_fail), Toast.LENGTH_SHORT);
					dismissProgressDialog(MSG_CHECKING_VERSION_FAILED);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
