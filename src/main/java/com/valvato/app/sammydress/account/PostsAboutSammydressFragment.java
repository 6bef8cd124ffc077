/*
 * Shows a web page in a WebView under a top bar with a back button and a title taken from the
 * "business_name" argument. A cancelable progress dialog opens in onCreateView and closes when the
 * WebView reports that the page has finished loading. The page address is the "business_url"
 * argument appended to a fixed base address. fragmentRunning is set in onCreateView and cleared in
 * onDetach, and it stops a late page-finished callback from dismissing the dialog after detach.
 */
package com.valvato.app.sammydress.account;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.valvato.app.sammydress.R;

import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

import java.lang.reflect.Field;

public class PostsAboutSammydressFragment extends Fragment implements View.OnTouchListener{
	
	ProgressDialogFragment mProgressDialog;
	
	WebView mWebView;
	
	boolean fragmentRunning = false;
	
	static final int MSG_LOADING_URL = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		fragmentRunning = true;
		
		View view = inflater.inflate(R.layout.posts_about_sammydress_fragment, null, false);
		
		//返回
		ImageView mBackwardImageView = (ImageView)view.findViewById(R.id.topbar_left_imageview);
		mBackwardImageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}});
		//title name
		Bundle bundle = getArguments();
		TextView mTitleNameTextView = (TextView)view.findViewById(R.id.topbar_module_name_textview);
		// The title is set only when the arguments carry "business_name"; otherwise the layout's
		// own text stays.
		if(!(bundle == null || !bundle.containsKey("business_name"))){
			String businessName = bundle.getString("business_name");
			mTitleNameTextView.setText(businessName);
		}
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.topbar_right_layout);
		// INVISIBLE hides the right-hand button but keeps its space in the top bar.
		layout.setVisibility(View.INVISIBLE);
		
		//加载url
		showProgressDialog(MSG_LOADING_URL);
		
		mWebView = (WebView)view.findViewById(R.id.webView1);
		// 0 is a fully transparent color, so the fragment's background shows until the page
		// paints.
		mWebView.setBackgroundColor(0);
		//此处使设定滚动条显示在WebView的里面
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings setting = mWebView.getSettings();
	    setting.setBuiltInZoomControls(true);
	    // Pinch zoom stays enabled through the built-in controls, while setZoomControlGone hides
	    // their on-screen buttons.
	    setZoomControlGone(mWebView);
		
	    try{
	    	loadSpecialUrl();
	    }catch (Exception e) {
			e.printStackTrace();
		}
		
		return view;
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		fragmentRunning = false;
	}
	
	private void loadSpecialUrl() throws Exception {
		mWebView.setBackgroundColor(0);
		String businessUrl = getArguments().getString("business_url");
		String url = "http://m2.store.example/"+businessUrl;
		
		// Setting a WebViewClient also keeps followed links loading inside this WebView instead of
		// opening another app.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				
				super.onPageFinished(view, url);
				
				dismissProgressDialog(-1);
			}
		});
		mWebView.loadUrl(url);
	}
	
	/**
	 * Uses reflection to replace WebView's private mZoomButtonsController with one whose zoom
	 * controls are GONE. If the field does not exist or cannot be set, the exception is printed
	 * and the default controls stay.
	 */
	public void setZoomControlGone(View view) {

	    Class classType;
	    Field field;

	    try {
	        classType = WebView.class;
	        field = classType.getDeclaredField("mZoomButtonsController");
	        field.setAccessible(true);

	        ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);

	        mZoomButtonsController.getZoomControls().setVisibility(View.GONE);

	        try
	        {
	            field.set(view, mZoomButtonsController);
	        }
	        catch (IllegalArgumentException e)
	        {
	            e.printStackTrace();
	        }
	        catch (IllegalAccessException e)
	        {
	            e.printStackTrace();
	        }

	    } catch (SecurityException e) {
	        e.printStackTrace();
	    } catch (NoSuchFieldException e) {
	        e.printStackTrace();
	    }
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
	private void showProgressDialog(int what){
		// Cancelable, so the user can close the dialog while a slow page is still loading.
		mProgressDialog = (ProgressDialogFragment)ProgressDialogFragment.createBuilder(this.getActivity(), getFragmentManager()).setMessage(R.string.loading).setCancelable(true).show();
	}
	
	private void dismissProgressDialog(int what){
		// Skipped after onDetach, when the page-finished callback may still fire.
		if(fragmentRunning && mProgressDialog != null){
			//使用dismissAllowingStateLoss，避免引起java.lang.IllegalStateException: Can not perform this action after onSaveInstanceState
			mProgressDialog.dismissAllowingStateLoss();
		}
	}
}
