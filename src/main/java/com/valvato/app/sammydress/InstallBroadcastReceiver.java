/*
 * Handles an install intent by scanning its "referrer" extra for the campaign parameter, saving
 * its value in private preferences and then posting a device report to "common.php". The report is
 * a JSON string in the form field m_param, holding platform, Android ID, phone device ID, device
 * name, OS release, Wi-Fi MAC and IP. Failed requests are retried through the shared counter field
 * until three requests in all have been made.
 */
package com.valvato.app.sammydress;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.valvato.app.sammydress.util.SammydressUtil;
import com.valvato.library.util.NetworkChecker;
import com.valvato.library.util.log.Logger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class InstallBroadcastReceiver extends  BroadcastReceiver {
	public static final String TAG = "InstallBroadcastReceiver";
	/**
	 * Counts failed report attempts: it is reset to 0 before each collection, incremented on
	 * failure and set to 111 on success; retries run while it is at most 2.
	 */
	int collect_cpi_request_repeat_time = 0;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d(TAG, "test,sammydress receiver,intent:"+intent);
		try {
			// When the extra is absent, split throws a NullPointerException, which the catch below
			// swallows, so nothing is stored or sent.
			String extra_info = intent.getStringExtra("referrer");
			String urlParams[] = extra_info.split("&");
			for (String urlParam : urlParams) {
				if(urlParam.startsWith("mobvista_campuuid=")){
					// The value is everything after the key and "=", so a piece
					// "mobvista_campuuid=abc" gives "abc".
					String value = urlParam.substring("mobvista_campuuid=".length());
					Logger.d(TAG, "mobvista_campuuid:"+value);
					
			       SharedPreferences new_settings = context.getSharedPreferences("SpecialSammydressPrefsFile", Context.MODE_PRIVATE);
			       SharedPreferences.Editor new_editor = new_settings.edit();
			       new_editor.putString("special_prefs_mobvista_campuuid", value);
			       // commit writes synchronously, so the value is saved before the report request
			       // starts.
			       new_editor.commit();
			       collect_cpi_request_repeat_time=0;
			       
			       //重要：需要去采集
			       collect_cpi(context);
			       
					// Only the first matching piece is used; later duplicates are ignored.
					break;
				}
			}						

		} catch (Exception e) {
			e.printStackTrace();
		} 
	}


	
	private void collect_cpi(final Context context){
		// With no network the method returns without counting an attempt, so no retry is
		// scheduled.
		if(!NetworkChecker.checkNetwork(context)){
			return;
		}
		
		try{
			Logger.d(TAG, "collect_cpi(final Context context)");
			String url = "common.php";
			RequestParams params = new RequestParams();  
			params.put("app", "1");
			
			params.put("m_action", "collect_cpi");
			JSONObject m_param_jsonobject = new JSONObject(); 	
			
			m_param_jsonobject.put("mobvista_pl", "Android");

			String devid = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			m_param_jsonobject.put("mobvista_devid", devid);
			
		    TelephonyManager phoneMgr=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
			String phoneid = phoneMgr.getDeviceId();
			m_param_jsonobject.put("mobvista_phoneid", phoneid);
			
			String device = this.getDeviceName();
			m_param_jsonobject.put("mobvista_device", device);
			
			String mobvista_os = Build.VERSION.RELEASE;
			m_param_jsonobject.put("mobvista_os", mobvista_os);

			String mac = getMacAddress(context);
			m_param_jsonobject.put("mobvista_mac", mac);
			
			String ip = SammydressUtil.getIPAddress(context);
			m_param_jsonobject.put("mobvista_ip", ip);
			
			Logger.d(TAG, "m_params:"+m_param_jsonobject.toString());
			params.put("m_param", m_param_jsonobject.toString());


			// post prepends the API base URL and adds the app "version" field to params before
			// sending.
			SammydressRestClient.post(context, url, params, new TextHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					try{
						Logger.d(TAG, "collect_cpi request succeed,result:"+responseString);
						// Setting 111 makes any later failure push the counter past 2, so no
						// further retry follows.
						collect_cpi_request_repeat_time=111;
						JSONObject jsonResult = new JSONObject(responseString);
						String status = jsonResult.getString("status");
						if("0".equals(status)){
							//wrong
						}else if("1".equals(status)){
							//success
						}
			

					}catch(Exception e){
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					try{
						Logger.d(TAG, "collect_cpi request failed,result:"+responseString);
						collect_cpi_request_repeat_time++;
						// After the increment the counter is 1, then 2, then 3: the first request
						// plus two retries, and the third failure stops.
						if(collect_cpi_request_repeat_time<=2){
							//如果不超过3次，则重复请求
							collect_cpi(context);
						}

					}catch(Exception e){
						e.printStackTrace();
					}			

				}

			});
		}catch(Exception e){
			e.printStackTrace();
		}	
		
	}
	
	
	public String getDeviceName(){
		String result = "Unknow device";
		
		try{
		    String manufacturer = Build.MANUFACTURER;
		    String model = Build.MODEL;
		    // The check is case-sensitive: manufacturer "Acme" with model "Acme X1" gives "Acme
		    // X1", while "acme" with "x1" gives "Acme x1".
		    if (model.startsWith(manufacturer)) {
		        result = capitalize(model);
		    } else {
		    	result = capitalize(manufacturer) + " " + model;
		    }
			
		}catch(Exception e){
			
		}
		// Any exception leaves the default "Unknow device".
		return result;
	}

	private String capitalize(String s) {
	    // Null or empty input gives an empty string, so the caller never gets null.
	    if (s == null || s.length() == 0) {
	        return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) {
	        return s;
	    } else {
	        // Only the first character changes; "acme" becomes "Acme" and the rest is kept as it
	        // is.
	        return Character.toUpperCase(first) + s.substring(1);
	    }
	} 	
	
	/**
	 * 获取本机MAC地址
	 */
	public static String getMacAddress(Context mContext) {
		WifiManager mWifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = mWifi.getConnectionInfo();
		// The text "null" is used in place of a missing MAC, so the report still carries the key;
		// a null put into JSONObject would remove it.
		String macStr = "null";
		if (info.getMacAddress() != null) {
			macStr = info.getMacAddress();
		}
		return macStr;
	}	
	
}
