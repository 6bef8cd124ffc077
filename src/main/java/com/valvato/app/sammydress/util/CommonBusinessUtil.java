/*
 * Wraps the app's server calls, each of which posts to "common.php" with app "1", an m_action
 * naming the operation, and usually an m_param JSON string built from the arguments plus the
 * stored user id. Responses are not parsed here: the raw text is handed to the caller's callback
 * on success, and a failure usually reaches it as null, except get_huilv, which forwards the
 * failure body. Some calls first check network or login state and may return without any callback.
 * getLevelCategoriesData turns a get_all_category response into a sorted Category list.
 * can_get_huilv decides from a stored timestamp whether get_huilv is due again.
 */
package com.valvato.app.sammydress.util;

import android.content.Context;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressRestClient;
import com.valvato.app.sammydress.account.GetHuilvCallback;
import com.valvato.app.sammydress.account.GetReviewSizeInfoCallback;
import com.valvato.app.sammydress.account.GetVersionAndroidCallback;
import com.valvato.app.sammydress.account.NoReveiwGoodsCallback;
import com.valvato.app.sammydress.account.UserInformation;
import com.valvato.app.sammydress.categories.Category;
import com.valvato.app.sammydress.categories.GetAllCategoryCallback;
import com.valvato.app.sammydress.categories.GetGoodsBySearchCallback;
import com.valvato.app.sammydress.community.DoLikeOrCancelCallback;
import com.valvato.app.sammydress.community.GetMyShowCountCallback;
import com.valvato.app.sammydress.community.GetReviewByIdCallback;
import com.valvato.app.sammydress.home.GetGoodsInfoCallback;
import com.valvato.app.sammydress.home.GetMultipleGoodsInfoCallback;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonBusinessUtil {
	
	/**
	 * volatile makes a fully constructed instance visible to other threads once the reference is
	 * published, which the unlocked first check in getInstance relies on.
	 */
	private static volatile CommonBusinessUtil instance = null;
	private CommonBusinessUtil(){}
	/**
	 * Double-checked locking: the outer check skips the lock once the instance exists, and the
	 * inner check stops two threads that both saw null from each creating one.
	 */
	public static CommonBusinessUtil getInstance() {
	    if (instance == null) {
	        synchronized (CommonBusinessUtil.class) {
	            if (instance == null) {
	                instance = new CommonBusinessUtil();
	            }
	        }
	    }
	    return instance;
	}
	
	/**
	 * Log tag shared by every LogUtils call in this class.
	 */
	public static final String TAG = "CommonBusinessUtil";
	
	/**
	 * 搜索商品数据(根据关键字)
	 */
	public void get_goods_by_search(Context context,String keyword,int page,String user_id,final String orderby,int limit,final GetGoodsBySearchCallback getGoodsBySearchCallback) throws Exception{
		// When offline, the failure callback runs synchronously with null and no request is sent,
		// so callers get the same failure path as for a failed request.
		if(!HttpUtils.isNetworkConnected(context)){
			getGoodsBySearchCallback.onGetGoodsBySearchFailed(null);
		}else{
			LogUtils.d(TAG, "开始执行搜索商品(根据关键字)操作.");
			
			String url="common.php";
			RequestParams params=new RequestParams();
			params.put("app", "1");
			params.put("m_action","get_goods_by_search");
			
			JSONObject paramJsonObject = new JSONObject();
			// accumulate on a fresh JSONObject just sets each key once, so m_param is a flat
			// object with these five fields.
			paramJsonObject.accumulate("keyword", keyword);
			paramJsonObject.accumulate("page", page);
			paramJsonObject.accumulate("user_id", user_id);
			paramJsonObject.accumulate("orderby", orderby);
			paramJsonObject.accumulate("limit", limit);
			
			params.put("m_param", paramJsonObject.toString());
			SammydressRestClient.post(context, url, params, new TextHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					getGoodsBySearchCallback.onGetGoodsBySearchFailed(null);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					getGoodsBySearchCallback.onGetGoodsBySearchSucceed(responseString);
				}
			});
		}
	}
	
	/**
	 * 获取多个商品的信息.
	 */
	public void get_multiple_goods_info(Context context,String goods_id,final GetMultipleGoodsInfoCallback getMultipleGoodsInfoCallback) throws Exception{
		// Unlike the other calls, the user id is not a parameter: it is read from preferences, so
		// with no stored id an empty string is sent.
		String url="common.php";
		RequestParams params=new RequestParams();
		params.put("app", "1");
		params.put("m_action", "get_multiple_goods_info");
		JSONObject get_goods_jsonobject = new JSONObject();
		// goods_id is sent unchanged under goods_ids, so any list format for several ids is up to
		// the caller.
		get_goods_jsonobject.accumulate("goods_ids", goods_id);
		get_goods_jsonobject.accumulate("user_id", UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", ""));
		params.put("m_param", get_goods_jsonobject.toString());
		SammydressRestClient.post(null, url,params,new TextHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				getMultipleGoodsInfoCallback.onGetMultipleGoodsInfoFailed(null);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				getMultipleGoodsInfoCallback.onGetMultipleGoodsInfoSucceed(responseString);
			}
			
		});
	}
	
	/**
	 * 获取单个商品的信息。
	 */
	public void getGoodsDetailInfo(Context context,String goods_id,final GetGoodsInfoCallback getGoodsInfoCallback) throws JSONException{
		// Only goods_id goes into m_param; no user id is attached to this request.
		String url="common.php";
		RequestParams params=new RequestParams();
		params.put("app", "1");
		params.put("m_action", "get_goods_info");
		
		JSONObject paramJsonObject = new JSONObject();
		paramJsonObject.accumulate("goods_id", goods_id);
		params.put("m_param", paramJsonObject.toString());
		
		SammydressRestClient.post(context, url,params, new TextHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				getGoodsInfoCallback.onGetGoodsInfoFailed(null);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				getGoodsInfoCallback.onGetGoodsInfoSucceed(responseString);
			}
		});
	}
	
	/**
	 * 获取指定goods_id的评论尺码信息.
	 * @throws Exception
	 */
	public void get_review_size_info(Context context,String goods_id , final GetReviewSizeInfoCallback getReviewSizeInfoCallback) throws Exception{
		
		String url="common.php";
		String app="1";
		String m_action="get_review_size_info";
		// An empty string is sent as user_id when no id is stored under prefs_user_id.
		String user_id = UserInformation.getInstance().getStringByPrefsKey(context,"prefs_user_id", "");
		
		RequestParams params=new RequestParams();
		
		params.put("app",app);
		params.put("m_action", m_action);
		
		JSONObject paramJsonObject = new JSONObject();
		paramJsonObject.accumulate("user_id", user_id);
		paramJsonObject.accumulate("goods_id", goods_id);
		params.put("m_param", paramJsonObject.toString());
		
		SammydressRestClient.post(context, url,params, new TextHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				getReviewSizeInfoCallback.onGetReviewSizeInfoFailed(null);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				getReviewSizeInfoCallback.onGetReviewSizeInfoSucceed(responseString);
			}
		});
	}
	
	/**
	 * 获取我的晒(购买者分享)的数量。
	 */
	public void my_show_count(Context context,int cur_page,int page_size,final GetMyShowCountCallback getMyShowCountCallback) throws Exception{
		String url="common.php";
		String app="1";
		String m_action="my_show";
		// The user id comes from preferences and the paging values from the caller, all packed
		// into m_param.
		String user_id = UserInformation.getInstance().getStringByPrefsKey(context,"prefs_user_id", "");
		RequestParams params=new RequestParams();
		
		params.put("app",app);
		params.put("m_action", m_action);
		
		JSONObject paramJsonObject = new JSONObject();
		paramJsonObject.accumulate("user_id", user_id);
		paramJsonObject.accumulate("page_size", page_size);
		paramJsonObject.accumulate("cur_page", cur_page);
		params.put("m_param", paramJsonObject.toString());
		
		SammydressRestClient.post(context, url,params, new TextHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				getMyShowCountCallback.onGetMyShowCountFailed(null);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				LogUtils.d(TAG, "succeed,statusCode:"+statusCode);
				// A successful response with a null body is dropped, so the callback gets neither
				// success nor failure in that case.
				if(responseString!=null){
					getMyShowCountCallback.onGetMyShowCountSucceed(responseString);
				}
			}
		});
	}
	
	/**
	 * No m_param is sent; the whole category set is requested, and the response can be fed to
	 * getLevelCategoriesData.
	 */
	public void get_all_category(Context context,final GetAllCategoryCallback getAllCategoryCallback){
		LogUtils.d(TAG, "开始执行get_all_category操作.");
		String url="common.php";
		
		RequestParams params=new RequestParams();
		params.put("app", "1");
		params.put("m_action", "get_all_category");
		
		SammydressRestClient.post(context, url, params, new TextHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LogUtils.d(TAG,"onFailure responseString-->"+responseString);
				getAllCategoryCallback.onGetAllCategoryFailed(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				LogUtils.d(TAG,"onSuccess responseString-->"+responseString);
				getAllCategoryCallback.onGetAllCategorySucceed(responseString);
			}
			
		});
	}
	
	public void get_version_android(Context context,final GetVersionAndroidCallback getVersionAndroidCallback) throws Exception{
		String url="common.php";
		String app="1";
		String m_action="get_version_android";
		
		RequestParams params=new RequestParams();
		params.put("app", app);
		params.put("m_action", m_action);
		
		JSONObject paramJsonObject = new JSONObject();
		// The version code is read from a string resource and sent as a string, not an int.
		paramJsonObject.accumulate("versionCode", context.getString(R.string.current_version_int));
		params.put("m_param", paramJsonObject.toString());
		
		// Goes through the client's dedicated get_version_android method instead of post, but
		// still targets common.php.
		SammydressRestClient.get_version_android(context,url, params, new TextHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				LogUtils.d(TAG, "get_version_android succeed,responseString:"+responseString);
				
				getVersionAndroidCallback.onGetVersionAndroidSucceed(responseString);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LogUtils.d(TAG, "get_version_android failed,responseString:"+responseString+",error:"+responseString);
				getVersionAndroidCallback.onGetVersionAndroidFailed(null);
			}
		});
	}
	
	/**
	 * Returns true when no fetch time is stored or when more than 24 hours (86,400,000 ms) have
	 * passed since it. Example: stored 1,000 and now 86,401,001 gives a difference of 86,400,001,
	 * so true; a difference of exactly 86,400,000 gives false. This method only reads the
	 * timestamp and never stores it.
	 */
	public static boolean can_get_huilv(Context context){
		boolean result = false;
		
		String storage_time_str = UserInformation.getInstance().getStringByPrefsKey(context,"prefs_get_huilv_date", "");
		if("".equals(storage_time_str)){ // 第一次获取
			result = true;
		}else{ //不是第一次获取,需要结合时间进行判断
			long current_time = TimeUtils.getCurrentTimeInLong();
			// The key is read again; the current-time default is used only if the key disappears
			// between the two reads. A non-numeric stored value makes Long.valueOf throw
			// NumberFormatException.
			long storage_time = Long.valueOf(UserInformation.getInstance().getStringByPrefsKey(context,"prefs_get_huilv_date", String.valueOf(TimeUtils.getCurrentTimeInLong())));
			if(current_time-storage_time>1000L*60*60*24){
				result = true;
			}
		}
		
		return result;
	}
	
	public void get_huilv(Context context,final GetHuilvCallback getHuilvCallback){
		
		String url="common.php";
		String app="1";
		String m_action="get_huilv";
		
		RequestParams params=new RequestParams();
		params.put("app", app);
		params.put("m_action", m_action);
		
		SammydressRestClient.post(context, url, params, new TextHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Unlike the other calls here, the failure body is passed on instead of null.
				getHuilvCallback.onGetHuilvFailed(responseString);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				getHuilvCallback.onGetHuilvSucceed(responseString);
			}
		});
	}
	
	/**
	 * 获取已购买未评论的商品(需登录)
	 * @throws Exception 
	 */
	public void get_no_review_goods(Context context,final NoReveiwGoodsCallback noReveiwGoodsCallback) throws Exception{
		LogUtils.d(TAG, "开始执行获取已购买未评论的产品操作");
		// When the user is not logged in the method returns without a request or a callback.
		boolean is_login = UserInformation.getInstance().isLogin(context);
		if(is_login){
			String url="common.php";
			String app="1";
			String m_action="get_no_review_goods";
			String user_id = UserInformation.getInstance().getStringByPrefsKey(context,"prefs_user_id", "");
			
			RequestParams params=new RequestParams();
			params.put("app", app);
			params.put("m_action", m_action);
			JSONObject paramJsonObject = new JSONObject();
			paramJsonObject.accumulate("user_id", user_id);
			// Only the first page is requested, and the page number is sent as the string "1".
			paramJsonObject.accumulate("page", "1");
			params.put("m_param", paramJsonObject.toString());
			
			SammydressRestClient.post(context, url, params, new TextHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					LogUtils.d(TAG, "failed,statusCode:"+statusCode+",error:"+responseString);
					noReveiwGoodsCallback.onGetNoReviewGoodsFailed(null);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					LogUtils.d(TAG, "succeed,statusCode:"+statusCode);
					// A null body on success triggers no callback.
					if(responseString!=null){
						noReveiwGoodsCallback.onGetNoReviewGoodsSucceed(responseString);
					}
				}
			});
			
		}
	}
	
	/**
	 * 解析分类数据,并按级别排序.
	 */
	public List<Category> getLevelCategoriesData(String param_data) throws Exception{
		// Null input returns null rather than an empty list.
		if(param_data!=null){
			List<Category> categoriesList = new ArrayList<Category>();
			
			// Expects a JSON object whose keys are category ids and whose values are objects with
			// level, parent_id, cat_id, sort, name and image. A missing field makes getInt or
			// getString throw JSONException, and a value that is not an object makes optJSONObject
			// return null, so the next line throws NullPointerException.
			JSONObject jsonObject = new JSONObject(param_data);
			Iterator<String> iterator = jsonObject.keys();
			while(iterator.hasNext()){
				String id = iterator.next();
				JSONObject detail_a_category_jsonobject = jsonObject.optJSONObject(id);
				
				int levelTmp = detail_a_category_jsonobject.getInt("level");
				int parent_id_tmp=detail_a_category_jsonobject.getInt("parent_id");
				int cat_id = detail_a_category_jsonobject.getInt("cat_id");
				int sort = detail_a_category_jsonobject.getInt("sort");
				String name = detail_a_category_jsonobject.getString("name");
				String image = detail_a_category_jsonobject.getString("image");
				
				// The key itself becomes the first constructor argument, so it must parse as an
				// integer. Example: key "12" with cat_id 5 gives a Category built from 12 and 5.
				Category category = new Category(Integer.valueOf(id),cat_id,image,sort,levelTmp,parent_id_tmp,name);
				categoriesList.add(category);
				
			}
			// Key iteration order is not defined by JSONObject, so this sort with
			// CategoryComarableByLevel sets the list order.
			Collections.sort(categoriesList,new CategoryComarableByLevel());
			return categoriesList;
		}
		return null;
	}
	
	/**
	 * 获取指定review_id的评论(需登录).
	 * @throws Exception 
	 */
	public void get_review_by_id(Context context,String review_id,final GetReviewByIdCallback getReviewByIdCallback) throws Exception{
		// Without a login nothing is sent and the callback is never called.
		boolean is_login = UserInformation.getInstance().isLogin(context);
		if(is_login){
			LogUtils.d(TAG, "开始执行获取指定review_id的buyer's show 数据操作.");
			
			String url="common.php";
			RequestParams params=new RequestParams();
			params.put("app", "1");
			params.put("m_action","get_review_by_id");
			
			JSONObject paramJsonObject = new JSONObject();
			// The user id comes from preferences, while review_id comes from the caller.
			paramJsonObject.accumulate("user_id", UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", ""));
			paramJsonObject.accumulate("review_id", review_id);
			params.put("m_param", paramJsonObject.toString());
			
			SammydressRestClient.post(context, url, params, new TextHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					getReviewByIdCallback.onGetReviewByIdFailed(null);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					getReviewByIdCallback.onGetReviewByIdSucceed(responseString);
				}
			});
		}
	}
	
	/**
	 * 点赞/取消点赞
	 * @param type 操作类型
	 * @param review_id buyer's show数据中的ID
	 * @param user_id 用户ID
	 * @throws Exception 
	 */
	public void do_like(Context context,String type,String review_id,String user_id,final DoLikeOrCancelCallback doLikeOrCancelCallback) throws Exception{
		// Unlike get_review_by_id, this method has no login check and takes user_id from the
		// caller, not from preferences.
		String url="common.php";
		String app="1";
		String m_action="do_like";
		
		RequestParams params=new RequestParams();
		params.put("app", app);
		params.put("m_action", m_action);
		
		JSONObject paramJsonObject = new JSONObject();
		paramJsonObject.accumulate("user_id", user_id);
		// type is forwarded unchanged; what values mean like or cancel is decided by the server.
		paramJsonObject.accumulate("type", type);
		paramJsonObject.accumulate("review_id", review_id);
		params.put("m_param", paramJsonObject.toString());
		SammydressRestClient.post(context, url, params, new TextHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A failure is logged and passed on as a null result.
				LogUtils.d(TAG, "failed,statusCode:"+statusCode+",error:"+responseString);
				// Success and failure share this single callback method, so the caller tells them
				// apart by whether the result is null.
				doLikeOrCancelCallback.onDoLikeResult(null);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				LogUtils.d(TAG, "succeed,statusCode:"+statusCode);
				// A null body on success is dropped, so no result is delivered at all.
				if(responseString!=null){
					doLikeOrCancelCallback.onDoLikeResult(responseString);
				}
			}
		});
	}
	
}
