/*
 * Static helpers that send HTTP requests through two shared AsyncHttpClient instances, one for
 * general API calls and one for remarketing posts. Each relative path is appended to BASE_URL,
 * which is the configured host followed by the API version folder. post also adds the app version
 * string to the parameters; get_version_android posts the parameters unchanged;
 * google_remarketing_post uses its own client with a 30-second timeout.
 */
package com.valvato.app.sammydress;

import android.content.Context;
import android.util.Log;

import com.valvato.app.sammydress.config.UrlConstants;
import com.valvato.library.util.log.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class SammydressRestClient {
	private static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * A separate client keeps the timeout set in google_remarketing_post from affecting the main
	 * client.
	 */
	private static AsyncHttpClient google_remarketing_client = new AsyncHttpClient();
	
	public final static String HOST = UrlConstants.appBaseUrl; // 主机/域名
	public final static String SAMMYDRESS_API_VERSION = "api_3.0.1";// api接口版本
	/**
	 * "common.php" therefore resolves to HOST + "api_3.0.1/common.php".
	 */
	public final static String BASE_URL = HOST+SAMMYDRESS_API_VERSION+"/";
	public final static String CREDIT_CARD_HOST = "https://payment.shop.example/"; 
	
	//PayPal h5页面
	public final static String PAYPAL_HOST = "http://m.shop.example/api_2.1/controller_users.php";
	  
	public static void get(Context context, String relativeUrl, RequestParams params,AsyncHttpResponseHandler responseHandler) {
		String url = getAbsoluteUrl(context, relativeUrl);
		Logger.d("SammyDressHttp","Get请求,开始执行网络请求操作,url:"+url+",params:"+params.toString());
		client.get(url, params, responseHandler);
	}

	public static void post(Context context, String relativeUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		String url = getAbsoluteUrl(context, relativeUrl);
		
		// The version field is added only when both params and context are non-null; the log uses
		// String.valueOf so a null params logs as "null".
		if(params!=null && context != null){
			params.put("version", context.getString(R.string.current_version_int));
		}
	
		Log.d("SammyDressHttp","开始执行网络请求操作,url:"+url+",timeout:"+ client.getResponseTimeout() +",params:"+String.valueOf(params));
		client.post(url, params, responseHandler);
	}
	
	public static void get_version_android(Context context, String relativeUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		String url = getAbsoluteUrl(context, relativeUrl);
		// Unlike post, this adds no version field, and params must be non-null because toString is
		// called for the log.
		Log.d("SammyDressHttp","开始执行网络请求操作,url:"+url+",timeout:"+ client.getResponseTimeout() +",params:"+params.toString());
		client.post(url, params, responseHandler);
	}	

	public static String getBaseURL() {
		return BASE_URL;

	}

	private static String getAbsoluteUrl(Context context, String relativeUrl) {	
		// Plain concatenation with no separator added: BASE_URL already ends in "/", so relative
		// paths should not start with one.
		return getBaseURL() + relativeUrl;
	}
	
	public static void google_remarketing_post(Context context, String relativeUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		String url = getAbsoluteUrl(context, relativeUrl);
		// 1000*30 is 30000 ms, set again on each call before the request.
		google_remarketing_client.setTimeout(1000*30);
		Log.d("Remarketing","开始执行网络请求操作,url:"+url+",timeout:"+ google_remarketing_client.getResponseTimeout() +",params:"+params.toString());
		google_remarketing_client.post(url, params, responseHandler);
	}
	
}
