/*
 * Shows a web page in a WebView under a top bar. The bar's title comes from the "business_name"
 * argument. The page path comes from "business_url" and is appended to a fixed base address.
 * onCreateView opens a loading dialog before the load starts, and the WebViewClient's
 * onPageFinished closes it. fragmentRunning is set in onCreateView and cleared in onDetach. It
 * stops that dismiss from touching the dialog once the fragment is detached. Tapping the top bar's
 * left image or layout pops the back stack.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.util.LogUtils;

import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

import java.lang.reflect.Field;

public class DetailAboutSammydressFragment extends Fragment implements View.OnClickListener, View.OnTouchListener{
	public static final String TAG = "DetailAboutSammydressFragment";
	WebView mWebView;
	
	boolean fragmentRunning = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentRunning = true;
		View view = inflater.inflate(R.layout.detail_about_sammydress_fragment, null, false);
		String business_name = getArguments().getString("business_name");
		
		//top view
		view.findViewById(R.id.topbar_left_layout).setOnClickListener(this);
		view.findViewById(R.id.topbar_left_imageview).setOnClickListener(this);
		TextView topbar_module_name_textview = (TextView)view.findViewById(R.id.topbar_module_name_textview);
		
		topbar_module_name_textview.setText(business_name);
		LinearLayout topbar_right_layout = (LinearLayout)view.findViewById(R.id.topbar_right_layout);
		topbar_right_layout.setVisibility(View.INVISIBLE);
		
		// The dialog opens before the load starts so that onPageFinished always has a dialog
		// reference to close.
		showProgressDialog(MSG_LOADING_URL);
		
		mWebView = (WebView) view.findViewById(R.id.webView1);
		// Color 0 is fully transparent, so the layout's own background shows behind the page.
		mWebView.setBackgroundColor(0);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		WebSettings setting = mWebView.getSettings();
		setting.setBuiltInZoomControls(true);
		// Runs after built-in zoom is turned on, so pinch zoom still works while the on-screen
		// zoom buttons are replaced.
		setZoomControlGone(mWebView);
		
		// Any exception from building or starting the load is printed and swallowed, so the view
		// is still returned. If the load never starts, onPageFinished never fires, and the loading
		// dialog stays until the user cancels it.
		try {
			loadSpecialUrl();	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// onTouch returns true, so touches on this root view are consumed here and do not pass on
		// to views beneath it.
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		fragmentRunning = false;
	}

	private void loadSpecialUrl() throws Exception{
		mWebView.setBackgroundColor(0);
		String businessUrl = getArguments().getString("business_url");
		// The path is joined without a separator. For example, "about.html" becomes the base
		// address followed directly by "about.html".
		String url = "http://m2.shop.example/" + businessUrl;
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				LogUtils.d(TAG,url + " onPageFinished");
				super.onPageFinished(view, url);
				dismissProgressDialog(-1);
			}
		});
		mWebView.loadUrl(url);
	}
	
	// Replaces the WebView's zoom controller via reflection so the zoom buttons stay hidden
	public void setZoomControlGone(View view) {   
	    Class classType;
	    Field field;
		try {
			classType = WebView.class;
			// The name must match WebView's private field. If it does not exist,
			// NoSuchFieldException is caught and WebView keeps its default zoom buttons.
			field = classType.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);   
		    // The new controller is bound to the same view, and its controls are set to GONE
		    // before it is installed into the field.
		    ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);   
		    mZoomButtonsController.getZoomControls().setVisibility(View.GONE);   
		    try {   
				field.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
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

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Both the top-bar layout and its image go back the same way.
		case R.id.topbar_left_layout:
		case R.id.topbar_left_imageview:
			getFragmentManager().popBackStack();
			break;
		}
	}
	
	ProgressDialogFragment mProgressDialog;
	static final int MSG_LOADING_URL = 0;
	private void showProgressDialog(int which) {
		// The dialog is cancelable, so the user can close it with back if the page never finishes
		// loading.
		mProgressDialog = (ProgressDialogFragment) ProgressDialogFragment.createBuilder(getActivity(), getFragmentManager()).setMessage(R.string.loading).setCancelable(true).show();
	}
	
	private void dismissProgressDialog(int which) {
		// Once onDetach has cleared fragmentRunning, the dismiss is skipped.
		if (fragmentRunning && mProgressDialog!=null) {
			mProgressDialog.dismissAllowingStateLoss();
		}
	}
	
}
