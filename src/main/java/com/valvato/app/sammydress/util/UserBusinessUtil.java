/*
 * Sends account requests to the "user.php" endpoint through SammydressRestClient.post and reports
 * each outcome to a callback the caller supplies. The requests cover favorites, profile, points,
 * password, feedback, addresses, sign-in, order detail and email reset or verification. Every
 * request carries "app" set to "1", an "m_action" naming the server operation and an "m_param"
 * string holding a JSON object of arguments. Each method returns at once, and an anonymous
 * TextHttpResponseHandler later maps the HTTP result, and sometimes the parsed body, onto the
 * callback's success or failure method. Several methods take the user id from UserInformation
 * under "prefs_user_id", and some first check login state or connectivity. Callers share one
 * instance from getInstance, and the class keeps no other state.
 */
package com.valvato.app.sammydress.util;

import android.app.Activity;
import android.content.Context;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressRestClient;
import com.valvato.app.sammydress.account.AccountFragment;
import com.valvato.app.sammydress.account.AppSignCallback;
import com.valvato.app.sammydress.account.ChangedPwdCallback;
import com.valvato.app.sammydress.account.DeleteAddressCallback;
import com.valvato.app.sammydress.account.FeedbacksCallback;
import com.valvato.app.sammydress.account.GetAddressListCallback;
import com.valvato.app.sammydress.account.GetOrderDetailCallback;
import com.valvato.app.sammydress.account.MyFavoriteCallback;
import com.valvato.app.sammydress.account.MySPointsCallback;
import com.valvato.app.sammydress.account.MyUserInfoCallback;
import com.valvato.app.sammydress.account.ResetPwdCallback;
import com.valvato.app.sammydress.account.SendPwdEmailCallback;
import com.valvato.app.sammydress.account.UserInformation;
import com.valvato.app.sammydress.account.VerifyEmailCallback;
import com.valvato.app.sammydress.home.AddOrDeleteFavoriteCallback;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserBusinessUtil {
	/**
	 * Log tag passed to every LogUtils.d call in this class.
	 */
	public static final String TAG=UserBusinessUtil.class.getSimpleName();
	/**
	 * volatile lets a thread that sees a non-null value on the unsynchronized first check also see
	 * a fully constructed object.
	 */
	private static volatile UserBusinessUtil instance = null;
	/**
	 * Private, so getInstance is the only way to create the object.
	 */
	private UserBusinessUtil() {}

	/**
	 * Double-checked locking: the outer null test skips the lock once the instance exists, and the
	 * inner test stops two threads that both passed the outer test from each creating an instance.
	 */
	public static UserBusinessUtil getInstance() {
		if (instance == null) {
			synchronized (UserBusinessUtil.class) {
				if (instance == null) {
					instance = new UserBusinessUtil();
				}
			}
		}
		return instance;
	}
	/**
	 * 收藏或取消收藏
	 * @param goods_ids
	 * @param is_collect "0" 添加收藏，"1" 删除收藏
	 * @throws Exception 
	 */
	public void favorite(final Context context,final String goods_ids,final String is_collect,final int position,
			final AddOrDeleteFavoriteCallback addOrDeleteFavoriteCallback) throws Exception {
		String url = "user.php";
		RequestParams params = new RequestParams();
		params.put("app", "1");
		// An is_collect other than "0" or "1" leaves m_action unset, and the request is still
		// posted without it.
		if("0".equals(is_collect)){
			params.put("m_action", "add_myFavorites_app");
		}else if("1".equals(is_collect)){
			params.put("m_action", "delete_myFavorites_app");
		}
		// JSONObject.accumulate declares the checked JSONException, which the throws Exception
		// clause passes on to the caller. Each key is added once to a fresh object, so it acts
		// like put and never builds an array.
		JSONObject paramJsonObject = new JSONObject();
		// When no id is stored, the default "" is sent as user_id.
		paramJsonObject.accumulate("user_id", UserInformation
				.getInstance().getStringByPrefsKey(context,
						"prefs_user_id", ""));
		paramJsonObject.accumulate("goods_ids", goods_ids);
		params.put("m_param", paramJsonObject.toString());
		SammydressRestClient.post(context, url, params, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Transport or HTTP errors report failure with a null argument, so the
						// status code and body are not passed on.
						addOrDeleteFavoriteCallback.onAddOrDeleteFavoriteFailed(null);
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// Success requires the body to match the goods_ids string exactly. For
						// example, sending "123" and receiving "123" succeeds, while a body of "0"
						// or "123 " fails.
						if(goods_ids.equals(responseString)){
							// context must be an Activity whose fragment manager holds an
							// AccountFragment under R.id.account_fragment, because the result is
							// cast and used directly. The favorites list is reloaded before the
							// caller's success callback runs.
							AccountFragment accountFragment = (AccountFragment) ((Activity)context).getFragmentManager().findFragmentById(R.id.account_fragment);
							accountFragment.getMyFavorites();
							addOrDeleteFavoriteCallback.onAddOrDeleteFavoriteSucceed(responseString);
						}else{
							addOrDeleteFavoriteCallback.onAddOrDeleteFavoriteFailed(null);
						}
					}

				});
	}
	/**
	 * 获取用户个人数据.
	 * 
	 * @throws Exception
	 */
	public void get_users_info(final Context context,final MyUserInfoCallback myUserInfoCallback)
			throws Exception {
		// 判断用户是否已经登录
		if (UserInformation.getInstance().isLogin(context)) {
			// Reached only when the user is logged in. Otherwise the method returns without
			// calling either callback method.
			LogUtils.d(TAG, "开始执行获取用户信息操作");
			// 设置请求信息
			String url = "user.php";
			String app = "1";
			String m_action = "get_users_info";
			String user_id = UserInformation
					.getInstance().getStringByPrefsKey(context,
							"prefs_user_id", "");
			RequestParams params = new RequestParams();
			params.put("app", app);
			params.put("m_action", m_action);
			JSONObject paramJsonObject = new JSONObject();
			paramJsonObject.accumulate("user_id", user_id);
			params.put("m_param", paramJsonObject.toString());
			SammydressRestClient.post(context, url, params, new TextHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					LogUtils.d(TAG, "failed,statusCode:"
							+ statusCode + ",error:" + responseString);
					myUserInfoCallback.onGetMyUserInfoFailed(null);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					LogUtils.d(TAG, "succeed,statusCode:" + statusCode);
					// A null body calls neither callback method, so the caller hears nothing.
					if (responseString != null) {
						myUserInfoCallback
								.onGetMyUserInfoSucceed(responseString);
					}
				}
			});
		}
	}
	/**
	 * Sends the same get_users_info request for any given userId. It skips the login check and
	 * passes the body on even when it is null.
	 */
	public void get_users_info_by_userId(final Context context,String userId,final MyUserInfoCallback myUserInfoCallback)
			throws Exception {
		LogUtils.d(TAG, "开始执行获取用户信息操作");
		// 设置请求信息
		String url = "user.php";
		String app = "1";
		String m_action = "get_users_info";
		String user_id = userId;
		RequestParams params = new RequestParams();
		params.put("app", app);
		params.put("m_action", m_action);
		JSONObject paramJsonObject = new JSONObject();
		paramJsonObject.accumulate("user_id", user_id);
		params.put("m_param", paramJsonObject.toString());
		SammydressRestClient.post(context, url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				myUserInfoCallback
				.onGetMyUserInfoSucceed(responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				myUserInfoCallback.onGetMyUserInfoFailed(null);
			}
			
		});
	}

	/**
	 * 获取收藏信息.
	 */
	public void getMyFavorites(final Context context,final MyFavoriteCallback myFavoriteCallback)
			throws Exception {
		// A logged-out user gets no callback at all, while a logged-in user with no connection
		// gets an immediate failure and no request is sent.
		if (UserInformation.getInstance().isLogin(context)) {
			if (!HttpUtils.isConnected(context)) {
				myFavoriteCallback.onGetMyFavoriteFailed(null);
			} else {
				LogUtils.d(TAG, "执行获取我的收藏操作");
				// 设置请求信息
				String url = "user.php";
				String app = "1";
				String m_action = "get_myFavorites";

				String user_id = UserInformation
						.getInstance().getStringByPrefsKey(context,
								"prefs_user_id", "");
				RequestParams params = new RequestParams();
				params.put("app", app);
				params.put("m_action", m_action);
				JSONObject paramJsonObject = new JSONObject();
				paramJsonObject.accumulate("user_id", user_id);
				// start "0" and size "1000" are sent as string values, not numbers.
				paramJsonObject.accumulate("size", "1000");
				paramJsonObject.accumulate("start", "0");
				params.put("m_param", paramJsonObject.toString());
				SammydressRestClient.post(context, url, params, new TextHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								myFavoriteCallback
										.onGetMyFavoriteFailed(null);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString) {
								// As in get_users_info, a null body calls neither callback method.
								if (responseString != null) {
									myFavoriteCallback
											.onGetMyFavoriteSucceed(responseString);
								}
							}
						});
			}
		}
	}

	public void get_point_used_records(final Context context,
			final MySPointsCallback mySPointsCallback) throws Exception {
		// Only connectivity is checked here, not login. A logged-out user still sends a request,
		// with user_id defaulting to "".
		if (!HttpUtils.isConnected(context)) {
			mySPointsCallback.onGetMySPointsFailed(null);
		} else {
			LogUtils.d(TAG, "开始执行获取 s-points 操作");
			// 设置请求信息
			String url = "user.php";
			String app = "1";
			String m_action = "get_point_used_records";
			String user_id = UserInformation.getInstance().getStringByPrefsKey(
					context, "prefs_user_id", "");
			RequestParams params = new RequestParams();
			params.put("app", app);
			params.put("m_action", m_action);
			JSONObject paramJsonObject = new JSONObject();
			paramJsonObject.accumulate("user_id", user_id);
			paramJsonObject.accumulate("size", "1000");
			paramJsonObject.accumulate("start", "0");
			params.put("m_param", paramJsonObject.toString());
			SammydressRestClient.post(context, url, params, new TextHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							mySPointsCallback.onGetMySPointsFailed(null);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							// Any HTTP success passes the raw body on, and the callback must
							// interpret it.
							mySPointsCallback.onGetMySPointsSucceed(responseString);
						}
					});
		}
	}

	/**
	 * 修改密码操作
	 * 
	 * @throws Exception 
	 */
	public void edit_password_m(final Context context,String user_id,String email,String old_password,String new_password,String re_new_password,final ChangedPwdCallback changedPwdCallback) throws Exception {
		// Without a login the method returns silently, with no failure callback.
		if(UserInformation.getInstance().isLogin(context)){
			LogUtils.d(TAG, "开始执行修改密码操作");
			// The user id and email are written to the debug log.
			LogUtils.d(TAG, "修改密码，user_id:"+user_id+",email:"+email);
			String url = "user.php";
			String app = "1";
			// The action value is sent exactly as written here, and the server matches it by this
			// string.
			String m_action = "eidt_password_m";
			RequestParams params = new RequestParams();
			params.put("app", app);
			params.put("m_action", m_action);
			JSONObject paramJsonObject = new JSONObject();
			// user_id comes from the parameter here, not from prefs as in most other methods.
			paramJsonObject.accumulate("user_id",user_id);
			paramJsonObject.accumulate("email", email);
			paramJsonObject.accumulate("old_password",old_password);
			paramJsonObject.accumulate("new_password", new_password);
			paramJsonObject.accumulate("re_new_password",re_new_password);
			params.put("m_param", paramJsonObject.toString());
			SammydressRestClient.post(context, url, params, new TextHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					LogUtils.d(TAG, "onFailure,statusCode:"
							+ statusCode);
					changedPwdCallback.onChangedPwdFailed(null);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					LogUtils.d(TAG, "succeed,statusCode:" + statusCode+"=="+responseString);
					// Any HTTP success counts as success here, and judging the body is left to the
					// callback.
					changedPwdCallback.onChangedPwdSucceed(responseString);
				}
			});
		}
	}
	/**
	 * 意见反馈
	 * @throws Exception
	 */
	public void app_users_feedback(final Context context,final String email,final String type,final String content,final String name,final String gender,final String country,final FeedbacksCallback feedbacksCallback) throws Exception {
		// No login or connectivity check is made, so a guest can submit. All six caller values go
		// into m_param unchanged.
		LogUtils.d(TAG, "开始执行提交反馈操作");
		// 设置请求信息
		String url = "user.php";
		RequestParams params = new RequestParams();
		params.put("app", "1");
		params.put("m_action", "app_users_feedback");
		JSONObject paramJsonObject = new JSONObject();
		paramJsonObject.accumulate("email",email);
		paramJsonObject.accumulate("type",type);
		paramJsonObject.accumulate("content",content);
		paramJsonObject.accumulate("name",name);
		paramJsonObject.accumulate("gender", gender);
		paramJsonObject.accumulate("country", country);
		params.put("m_param", paramJsonObject.toString());
		SammydressRestClient.post(context, url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				feedbacksCallback.onSubmitFeedbacksSucceed(responseString);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				feedbacksCallback.onSubmitFeedbacksFailed(null);
			}
		});
	}
	/**
	 * 用于获取用户的收货地址
	 * @throws Exception
	 */
	public void address_list(final Context context, final GetAddressListCallback getAddressListCallback) throws Exception {
		// Both the offline and the logged-out case report failure with null, unlike
		// getMyFavorites, which stays silent when logged out.
		if(HttpUtils.isConnected(context)){
			if(UserInformation.getInstance().isLogin(context)){
				String url = "user.php";
				String app = "1";
				String m_action = "address_list";
				String user_id = UserInformation.getInstance().getStringByPrefsKey(context, "prefs_user_id", "");
				RequestParams params = new RequestParams();
				params.put("app", app);
				params.put("m_action", m_action);
				JSONObject paramJsonObject = new JSONObject();
				paramJsonObject.accumulate("user_id", user_id);
				params.put("m_param", paramJsonObject.toString());
				SammydressRestClient.post(context, url, params, new TextHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// A null body calls neither callback method.
						if(responseString != null){
							getAddressListCallback.onGetAddressDataSucceed(responseString);
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						getAddressListCallback.onGetAddressDataFailed(null);
					}
				});
			} else {
				getAddressListCallback.onGetAddressDataFailed(null);
			}
		} else {
			getAddressListCallback.onGetAddressDataFailed(null);
		}
	}
	/**
	 * 删除地址
	 * @throws Exception
	 */
	public void del_address(final Context context,String user_id,String address_id,final DeleteAddressCallback deleteAddressCallback) throws Exception {
		// user_id and address_id both come from the caller, with no login or connectivity check.
		LogUtils.d(TAG, "开始执行删除地址操作");
		// 设置请求信息
		String url = "user.php";
		RequestParams params = new RequestParams();
		params.put("app", "1");
		params.put("m_action", "del_address");
		JSONObject paramJsonObject = new JSONObject();
		paramJsonObject.accumulate("user_id",user_id);
		paramJsonObject.accumulate("address_id",address_id);
		params.put("m_param", paramJsonObject.toString());
		SammydressRestClient.post(context, url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				deleteAddressCallback.onDeleteAddressSucceed(responseString);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				deleteAddressCallback.onDeleteAddressFailed(null);
			}
		});
	}
	/**
	 * 用户登录
	 */
	public void app_sign(final Context context,String email,String password,final AppSignCallback appSignCallback) throws Exception {
		// 设置请求信息
		String url = "user.php";
		RequestParams params = new RequestParams();
		params.put("app", "1");
		params.put("m_action", "app_sign");
		JSONObject paramJsonObject = new JSONObject();
		paramJsonObject.accumulate("email",email);
		paramJsonObject.accumulate("password",password);
		params.put("m_param", paramJsonObject.toString());
		SammydressRestClient.post(context, url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// Decision table: returnCode "1" succeeds with the body, and "2" fails with the
				// body so the server's text reaches the caller. Any other code, a missing
				// returnCode, a null body or unparsable JSON fails with the fixed message. For
				// example, {"returnCode":"3"} yields "login failed,try it again.".
				try {
					if (responseString != null) {
						JSONObject login_jsonobject = new JSONObject(responseString);
						if (login_jsonobject.has("returnCode")) {
							String returnCode = login_jsonobject.getString("returnCode");
							if ("2".equals(returnCode))
								appSignCallback.onAppSignFailed(responseString);
							else if ("1".equals(returnCode))
								appSignCallback.onAppSignSucceed(responseString);
							else
								appSignCallback.onAppSignFailed("login failed,try it again.");
						} else {
							appSignCallback.onAppSignFailed("login failed,try it again.");
						}
					} else {
						appSignCallback.onAppSignFailed("login failed,try it again.");
					}
				} catch (Exception e) {
					// Catches the JSONException from parsing or getString and turns it into the
					// same fixed failure message.
					appSignCallback.onAppSignFailed("login failed,try it again.");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// HTTP-level failure passes null rather than a message, so callers must handle
				// both null and text.
				appSignCallback.onAppSignFailed(null);
			}
		});
	}
	/**
	 * 发送密码邮件
	 * @throws Exception
	 */
	public void send_pwd_email_m(final Context context,String email,final SendPwdEmailCallback sendPwdEmailCallback) throws Exception {
		// 设置请求信息
		String url = "user.php";
		RequestParams params = new RequestParams();
		params.put("app", "1");
		params.put("m_action", "send_pwd_email_m");
		JSONObject paramJsonObject = new JSONObject();
		paramJsonObject.accumulate("email",email);
		params.put("m_param", paramJsonObject.toString());
		SammydressRestClient.post(context, url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// Success requires the body to be exactly "1". For example, "1\n" or a JSON body
				// goes to the failure callback, carrying that body.
				if("1".equals(responseString)){
					sendPwdEmailCallback.onSendPwdEmailSucceed(responseString);
				}else{
					sendPwdEmailCallback.onSendPwdEmailFailed(responseString);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				sendPwdEmailCallback.onSendPwdEmailFailed(null);
			}
		});
	}
	/**
	 * 获取订单详细.
	 */
	public void get_order_detail_1(final Context context,String order_id,final GetOrderDetailCallback getOrderDetailCallback)
			throws Exception {
		// 设置请求信息
		String url = "user.php";
		RequestParams params = new RequestParams();
		params.put("app", "1");
		params.put("m_action", "get_order_detail_1");
		JSONObject paramJsonObject = new JSONObject();
		// The user id is read from prefs, while the order id comes from the caller.
		paramJsonObject.accumulate("user_id", UserInformation
				.getInstance().getStringByPrefsKey(context,
						"prefs_user_id", ""));
		paramJsonObject.accumulate("order_id", order_id);
		params.put("m_param", paramJsonObject.toString());
		SammydressRestClient.post(context, url, params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						getOrderDetailCallback.onGetOrderDetailSucceed(responseString);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Unlike most methods here, the failure path passes the server's response
						// text, which may be null.
						getOrderDetailCallback.onGetOrderDetailFailed(responseString);
					}
				});
	}
	/**
	 * 重置密码
	 * @throws Exception
	 */
	public void reset_password(final Context context,String email,final ResetPwdCallback resetPwdCallback) throws Exception {
		// 设置请求信息
		String url = "user.php";
		RequestParams params = new RequestParams();
		params.put("app", "1");
		params.put("m_action", "reset_password");
		JSONObject paramJsonObject = new JSONObject();
		paramJsonObject.accumulate("email",email);
		params.put("m_param", paramJsonObject.toString());
		SammydressRestClient.post(context, url, params, new TextHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					// A body that is not a JSON object, or has no "msg" key, throws inside the try
					// and is reported as failure with the raw body.
					JSONObject jsonObject = new JSONObject(responseString);
					String msg = jsonObject.getString("msg");
					// Only the exact value "success" counts. Any other msg, such as "fail", goes
					// to the failure callback with the whole body.
					if("success".equals(msg)){
						resetPwdCallback.onResetPwdSucceed(responseString);
					}else{
						resetPwdCallback.onResetPwdFailed(responseString);
					}
				} catch (Exception e) {
					e.printStackTrace();
					resetPwdCallback.onResetPwdFailed(responseString);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				// The failure body is passed on unchanged, as in get_order_detail_1.
				resetPwdCallback.onResetPwdFailed(responseString);
			}
			
		});
	}
	/**
	 * 验证邮箱
	 * @throws Exception
	 */
	public void verify_email(final Context context,String email,final VerifyEmailCallback verifyEmailCallback) throws Exception {
		// 设置请求信息
		String url = "user.php";
		RequestParams params = new RequestParams();
		params.put("app", "1");
		params.put("m_action", "verify_email");
		JSONObject paramJsonObject = new JSONObject();
		paramJsonObject.accumulate("email",email);
		params.put("m_param", paramJsonObject.toString());
		SammydressRestClient.post(context, url, params, new TextHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					// a response without "msg" is treated as a failure
					jsonObject.getString("msg");
					// A status of true reports success and false reports failure. A status that is
					// missing or cannot be converted to a boolean throws and is caught below.
					boolean status = jsonObject.getBoolean("status");
					if(status){
						verifyEmailCallback.onVerifyEmailSucceed(responseString);
					}else{
						verifyEmailCallback.onVerifyEmailFailed(responseString);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Parse errors reach the same failure callback as a false status, each
					// carrying the raw body.
					verifyEmailCallback.onVerifyEmailFailed(responseString);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				// HTTP failure also passes the response text, which lets the caller show a server
				// message when one exists.
				verifyEmailCallback.onVerifyEmailFailed(responseString);
			}
			
		});
	}
}
