/*
 * Sends user-account requests (addresses, gift cards, favorites, coupons, orders, login,
 * registration, passwords, messages) to the single user API endpoint through one shared HTTP
 * model. A method that sends a request fills a RequestParams whose "m_action" names the server
 * operation and whose "m_param" is a JSONObject of arguments, in most cases also sets "app" to
 * "1", and then enqueues a POST to UrlConstants.userApiUrl with the response read as a String.
 * Methods that take a PageCallback turn the outcome into loadUrl(response) for success or
 * loadPage(statusCode, text) for failure, and a few inspect the body first. Methods that take a
 * HandlerHttpCallback pass it straight to the HTTP model. Several methods read the user id and
 * email from PrefsManager through the Context, so a login must be stored first or empty strings
 * are sent.
 */
package com.valvato.app.sammydress.utils;

import android.content.Context;

import com.valvato.app.sammydress.RequestParams;
import com.valvato.app.sammydress.config.UrlConstants;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.library.model.IHttpModel;
import com.valvato.library.model.http.HandlerHttpCallback;
import com.valvato.library.model.http.OkHttpModel;
import com.valvato.library.util.NetworkChecker;
import com.valvato.library.util.log.Logger;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBusinessUtil {

    /**
     * Marked volatile so that a thread which sees a non-null instance outside the lock also sees
     * the httpModel field that the constructor assigned.
     */
    private static volatile UserBusinessUtil instance;
    /**
     * Taken once when the singleton is built; every request in this class is enqueued on this one
     * model.
     */
    private OkHttpModel httpModel;

    /**
     * Private, so getInstance is the only way to get an instance and the HTTP model is chosen
     * there.
     */
    private UserBusinessUtil(OkHttpModel httpModel) {
        this.httpModel = httpModel;
    }

    /**
     * Double-checked locking. The outer null check skips the lock once the instance exists. The
     * inner check runs under the class lock, so if two threads both saw null, only the first one
     * through the lock creates the instance.
     */
    public static UserBusinessUtil getInstance() {
        if (instance == null) {
            synchronized (UserBusinessUtil.class) {
                if (instance == null) {
                    // OkHttpModel.getInstance() is first called here, on the first call to
                    // getInstance, not when the class loads.
                    instance = new UserBusinessUtil(OkHttpModel.getInstance());
                }
            }
        }
        return instance;
    }


    /**
     * 修改地址
     *
     * @param context
     * @param firstname    联系人
     * @param lastname
     * @param addressline1 地址第一行
     * @param addressline2 地址第二行
     * @param country      国家
     * @param province     省份
     * @param city         城市
     * @param zipcode      邮编
     * @param tel          电话
     * @param address_id   地址Id
     * @param pageCallback
     * @throws Exception
     */
    public void editAddress(Context context, final String firstname, final String lastname, final String addressline1,
                            final String addressline2, final String country, final String province, final String city, final String zipcode,
                            final String tel, final String address_id, final PageCallback pageCallback) throws Exception {
        // Builds an edit request for one address. The user is identified from preferences, and the
        // address from address_id.
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("m_action", "edit_address");

        JSONObject object = new JSONObject();
        // The user id is read from preferences on every call. If none is stored, the default "" is
        // sent.
        object.put("user_id", PrefsManager.getInstance().getString(context, "prefs_user_id", ""));
        object.put("address_id", address_id);
        object.put("country", country);
        object.put("province", province);
        object.put("city", city);
        object.put("addressline1", addressline1);
        object.put("addressline2", addressline2);
        object.put("firstname", firstname);
        object.put("lastname", lastname);
        // The email comes from preferences, not from a parameter, so the edit always carries the
        // stored account's email whatever the caller passes.
        object.put("email", PrefsManager.getInstance().getString(context, "prefs_email", ""));
        object.put("tel", tel);
        object.put("zipcode", zipcode);

        // The whole argument object travels as one m_param value next to m_action, the same layout
        // every request here uses.
        params.put("m_param", object);
        // Returns as soon as the request is queued. The outcome reaches pageCallback later,
        // through one of the two overrides below.
        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, new HandlerHttpCallback<String>() {
            @Override
            public void onSuccess(String tag, String params, int statusCode, String response) {
                // Any response body counts as success here. It goes to loadUrl unchecked, and the
                // receiving page decides what the content means.
                pageCallback.loadUrl(response);
            }

            @Override
            public void onError(String tag, String params, int statusCode, String body, String error) {
                // Transport or HTTP failures pass the status code and the model's error text, not
                // the response body.
                pageCallback.loadPage(statusCode, error);
            }
        });
    }

    /**
     * 获取地址列表
     *
     * @param context
     * @param pageCallback
     * @throws Exception
     */
    public void getAddressList(Context context, final PageCallback pageCallback) throws Exception {
        // Only the stored user id is sent. The server returns the list for that user.
        RequestParams params = new RequestParams();

        params.put("app", "1");
        params.put("m_action", "address_list");

        JSONObject object = new JSONObject();
        object.put("user_id", PrefsManager.getInstance().getString(context, "prefs_user_id", ""));
        params.put("m_param", object);
        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, new HandlerHttpCallback<String>() {
            @Override
            public void onSuccess(String tag, String params, int statusCode, String response) {
                // The raw list response goes to loadUrl unparsed.
                pageCallback.loadUrl(response);
            }

            @Override
            public void onError(String tag, String params, int statusCode, String body, String error) {
                // Failure passes the status code and error text so the page can show an error
                // state.
                pageCallback.loadPage(statusCode, error);
            }
        });
    }

    /**
     * 检测礼品卡
     *
     * @param context
     * @param password     礼品卡密码
     * @param cardNo       礼品卡
     * @param price        订单总金额
     * @param pageCallback
     * @throws Exception
     */
    public void checkGiftCard(Context context, final String password, final String cardNo, final double price, final PageCallback pageCallback) throws Exception {
        // Asks the server to check a gift card against an order total. Success needs a JSON body
        // whose code is 1.
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("m_action", "check_gift_card");

        JSONObject object = new JSONObject();
        object.put("user_id", PrefsManager.getInstance().getString(context, "prefs_user_id", ""));
        object.put("email", PrefsManager.getInstance().getString(context, "prefs_email", ""));
        object.put("password", password);
        object.put("card_no", cardNo);
        // Locale.US fixes the decimal separator as a dot whatever the device locale. %.2f rounds
        // to two places, e.g. 12.5 becomes "12.50" and 3.456 becomes "3.46". Under a locale such
        // as German the default formatting would give "12,50".
        object.put("order_amount", String.format(Locale.US, "%.2f", price));
        // The amount is formatted the same way as in the request, so the log matches what was
        // sent.
        Logger.debug("UserBusinessUtil", "checkGiftCard,card_no-->" + cardNo + ",order_amount-->" + String.format(Locale.US, "%.2f", price));
        params.put("m_param", object);
        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, new HandlerHttpCallback<String>() {
            @Override
            public void onSuccess(String tag, String params, int statusCode, String response) {
                try {
                    Logger.debug("UserBusinessUtil", "checkGiftCard onSuccess,responseString-->" + response);
                    // An HTTP success does not mean the card is valid. The body must be parsed to
                    // read the business result.
                    JSONObject json = new JSONObject(response);
                    // optInt yields 0 when "code" is missing or not numeric, so only an explicit
                    // code of 1 reaches loadUrl. For example {"code":1} goes to loadUrl, while
                    // {"code":0,"msg":"..."} or {} goes to loadPage with the raw body.
                    if (1 == json.optInt("code")) {
                        pageCallback.loadUrl(response);
                    } else {
                        // A rejected card still has an HTTP success status. That status is passed
                        // with the whole body, so the page can read the server's message.
                        pageCallback.loadPage(statusCode, response);
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON also ends in loadPage with the raw text, so
                    // pageCallback is still called once.
                    e.printStackTrace();
                    pageCallback.loadPage(statusCode, response);
                }
            }

            @Override
            public void onError(String tag, String params, int statusCode, String body, String error) {
                Logger.debug("UserBusinessUtil", "checkGiftCard onFailure,responseString-->" + error);
                // Network or HTTP errors pass the error text. Only the success path inspects the
                // body.
                pageCallback.loadPage(statusCode, error);
            }
        });
    }

    /**
     * 添加或取消收藏商品
     *
     * @param context
     * @param userId       用户id
     * @param goodsIds     商品id列表
     * @param isFavorite   "1" 表示取消收藏，否则添加收藏
     * @param pageCallback
     * @throws Exception
     */
    public void toggleFavorite(Context context, final String userId, final String goodsIds, final String isFavorite, final PageCallback pageCallback) throws Exception {
        // Unlike most methods here, the user id comes from the argument rather than preferences.
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        object.put("user_id", userId);
        object.put("goods_ids", goodsIds);
        params.put("m_param", object);
        // isFavorite "1" means the item is already a favorite, so the delete action is chosen. Any
        // other value, including null (the literal is the receiver of equals), chooses the add
        // action.
        if ("1".equals(isFavorite)) {
            params.put("m_action", "delete_myFavorites_app");
        } else {
            params.put("m_action", "add_myFavorites_app");
        }
        // Both actions share the same success test below.
        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, new HandlerHttpCallback<String>() {
            @Override
            public void onSuccess(String tag, String params, int statusCode, String response) {
                Logger.debug("UserBusinessUtil", "succeed,statusCode:" + statusCode + "==" + response);
                // Success needs the body to equal goodsIds exactly. For example, goodsIds
                // "101,102" with body "101,102" goes to loadUrl, while a JSON body or a null body
                // goes to loadPage.
                if (goodsIds.equals(response)) {
                    pageCallback.loadUrl(response);
                } else {
                    pageCallback.loadPage(statusCode, response);
                }
            }

            @Override
            public void onError(String tag, String params, int statusCode, String body, String error) {
                Logger.debug("UserBusinessUtil", "onFailure,statusCode:" + statusCode);
                // The error path passes null instead of the error text, so the page sees only the
                // status code.
                pageCallback.loadPage(statusCode, null);
            }
        });
    }

    /**
     * 绑定fb邮箱
     *
     * @param context
     * @param fbuid
     * @param email
     * @param firstname
     * @param lastname
     * @param verifyId
     * @param code
     * @param verifyStep
     * @param pageCallback
     * @throws Exception
     */
    public void saveFacebookEmail(Context context, final String fbuid, final String email, final String firstname, final String lastname, final String verifyId, final String code, final int verifyStep, final PageCallback pageCallback) throws Exception {
        // Links a Facebook uid to an email and name, optionally with a verification step.
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("m_action", "fb_save_email");
        JSONObject jObject = new JSONObject();
        jObject.put("fbuid", fbuid);
        jObject.put("email", email);
        jObject.put("firstname", firstname);
        jObject.put("lastname", lastname);
        // Only verifyStep 1 adds verifyId and code. Any other step value sends only the identity
        // fields, which is the first, unverified submission.
        if (1 == verifyStep) {
            jObject.put("verifyId", verifyId);
            jObject.put("code", code);
        }
        params.put("m_param", jObject);

        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, new HandlerHttpCallback<String>() {
            // Any success body is forwarded unchecked. The server's reply decides whether
            // verification is still needed.
            @Override
            public void onSuccess(String tag, String params, int statusCode, String response) {
                Logger.debug("UserBusinessUtil", "succeed,statusCode:" + statusCode + "==" + response);
                // load web content
                pageCallback.loadUrl(response);
            }

            @Override
            public void onError(String tag, String params, int statusCode, String body, String error) {
                Logger.debug("UserBusinessUtil", "onFailure,statusCode:" + statusCode);
                // Failures pass the status code and error text.
                pageCallback.loadPage(statusCode, error);
            }
        });
    }

    /**
     * 取消关注商品
     *
     * @param context
     * @param goods_ids    商品id列表，中间以逗号分隔
     * @param pageCallback
     * @throws Exception
     */
    public void deleteFavorites(Context context, final String goods_ids, final PageCallback pageCallback) throws Exception {
        // Always sends the delete action, whereas toggleFavorite picks delete or add from a flag.
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("m_action", "delete_myFavorites_app");

        JSONObject object = new JSONObject();
        // The user id is read from preferences. The default "" is sent when no login is stored.
        object.put("user_id", PrefsManager.getInstance().getString(context, "prefs_user_id", ""));
        // The comma-separated id string is forwarded as one value, without splitting or checking.
        object.put("goods_ids", goods_ids);
        params.put("m_param", object);
        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, new HandlerHttpCallback<String>() {
            @Override
            public void onSuccess(String tag, String params, int statusCode, String response) {
                // The response is logged and forwarded unchecked to loadUrl.
                Logger.debug("UserBusinessUtil", "succeed,statusCode:" + statusCode + "==" + response);
                // load web content
                pageCallback.loadUrl(response);
            }

            @Override
            public void onError(String tag, String params, int statusCode, String body, String error) {
                Logger.debug("UserBusinessUtil", "onFailure,statusCode:" + statusCode);
                // Failure passes the error text, unlike toggleFavorite's delete path, which passes
                // null.
                pageCallback.loadPage(statusCode, error);
            }
        });
    }

    /**
     * 获取优惠券列表(未使用,使用中,已过期)
     *
     * @param context
     * @param page
     * @param status       大于2时查询已过期
     * @param pageCallback
     * @throws Exception
     */
    public void getPromotionList(Context context, final int page, final int status, final PageCallback pageCallback) throws Exception {
        // Requests one page of coupons. Page size is fixed at 20.
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("m_action", "promotion_list_2");

        JSONObject object = new JSONObject();
        object.put("user_id", PrefsManager.getInstance().getString(context, "prefs_user_id", ""));
        // page_size goes as the string "20", while cur_page is put as an int.
        object.put("page_size", "20");
        object.put("cur_page", page);
        // A status of 2 or less, including 0 and negatives, is sent as the string use_status.
        // Anything above 2 sends expired "1" instead and leaves out use_status. For example,
        // status 1 gives use_status "1" and status 3 gives expired "1".
        if (status <= 2) {
            object.put("use_status", Integer.toString(status));
        } else {
            object.put("expired", "1");
        }

        params.put("m_param", object);
        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, new HandlerHttpCallback<String>() {
            @Override
            public void onSuccess(String tag, String params, int statusCode, String response) {
                // The list response is forwarded unchanged. Paging state stays with the caller,
                // which passes the next page number.
                Logger.debug("UserBusinessUtil", "succeed,statusCode:" + statusCode + "==" + response);
                // load web content
                pageCallback.loadUrl(response);
            }

            @Override
            public void onError(String tag, String params, int statusCode, String body, String error) {
                Logger.debug("UserBusinessUtil", "onFailure,statusCode:" + statusCode);
                // Failure passes the status code and error text.
                pageCallback.loadPage(statusCode, error);
            }
        });
    }


    /**
     * Needs no Context because nothing is read from preferences. All six values come from the
     * caller, and the raw outcome goes to the caller's callback.
     */
    public void submitFeedback(String email, String type, String content, String name, String gender, String country, HandlerHttpCallback callback) throws JSONException {
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("m_action", "app_users_feedback");

        JSONObject object = new JSONObject();
        object.put("email", email);
        object.put("type", type);
        object.put("content", content);
        object.put("name", name);
        object.put("gender", gender);
        object.put("country", country);
        params.put("m_param", object);

        // The callback given by the caller receives success and error directly. No PageCallback
        // adaptation happens here.
        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, callback);
    }
    /**
     * The only request here without an m_param object. The action name alone is sent.
     */
    public void getImageCode(HandlerHttpCallback callback) {
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("m_action", "get_image_code");

        // The callback receives the raw String response, untouched.
        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, callback);
    }
    /**
     * 检测快捷登陆UID
     *
     * @param fbuid
     * @param httpCallback
     * @throws JSONException
     */
    public void checkFacebookSign(final String fbuid, HandlerHttpCallback httpCallback) throws JSONException {
        // Sends only the Facebook uid. The caller's callback receives the server's answer.
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("m_action", "chk_fb_sign");
        JSONObject jObject = new JSONObject();
        jObject.put("fbuid", fbuid);
        params.put("m_param", jObject);
        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, httpCallback);
    }


    /**
     * 登陆
     *
     * @param email
     * @param password
     * @param needVerify
     * @param verifyId
     * @param verifyCode
     * @param callback
     * @throws JSONException
     */
    public void signIn(final String email, final String password, boolean needVerify, final String verifyId, final String verifyCode, HandlerHttpCallback callback) throws JSONException {
        // Email and password go into the body exactly as given.
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("m_action", "app_sign");
        JSONObject object = new JSONObject();
        object.put("email", email);
        object.put("password", password);
        // Only when needVerify is true are verifyId and code added. Otherwise the server sees a
        // plain email and password sign-in.
        if (needVerify) {
            object.put("verifyId", verifyId);
            object.put("code", verifyCode);
        }
        params.put("m_param", object);

        // The outcome goes straight to the caller's callback. Storing the login afterwards is left
        // to that callback.
        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, callback);
    }

    /**
     * @param email
     * @param password
     * @param rePassword
     * @param nickName
     * @param gender
     * @param sourceType
     * @param needVerify
     * @param verifyId
     * @param code
     * @param callback
     */
    public void register(String email, String password, String rePassword, String nickName, String gender, String sourceType, boolean needVerify, String verifyId, String code, HandlerHttpCallback callback) throws JSONException {
        // Both the password and its repetition are sent. Any comparison between them is left to
        // the server.
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("m_action", "app_register");

        JSONObject object = new JSONObject();
        object.put("email", email);
        object.put("password", password);
        object.put("repassword", rePassword);
        object.put("nickName", nickName);
        object.put("gender", gender);
        object.put("source_type", sourceType);
        // As in signIn, verification fields are added only when needVerify is true.
        if (needVerify) {
            object.put("verifyId", verifyId);
            object.put("code", code);
        }

        params.put("m_param", object);
        // The caller's callback receives the raw registration response.
        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, callback);
    }


    /**
     * 根据邮箱获取userId
     *
     * @param email
     * @param callback
     * @throws JSONException
     */
    public void getUserIdByEmail(final String email, HandlerHttpCallback callback) throws JSONException {
        // Sends only the email. The caller's callback reads the user id from the response.
        Logger.debug("UserBusinessUtil", "entering getUserIdByEmail");
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("m_action", "check_users_by_email");
        JSONObject object = new JSONObject();
        object.put("email", email);
        params.put("m_param", object);

        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, callback);
    }

    /**
     * 保存设置
     *
     * @param userId
     * @param nikeName
     * @param gender
     * @param picUrl
     * @param callback
     * @throws JSONException
     */
    public void saveSettings(String userId, String nikeName, String gender, String picUrl, HandlerHttpCallback callback) throws JSONException {
        // The user id comes from the argument, not from preferences.
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("m_action", "save_settings");
        JSONObject jObject = new JSONObject();
        jObject.put("user_id", userId);
        // The server's keys differ from the parameter names: the nickname goes under "firstname",
        // gender under "sex", and the picture URL under "avatar_android".
        jObject.put("firstname", nikeName);
        jObject.put("sex", gender);
        jObject.put("avatar_android", picUrl);
        params.put("m_param", jObject);
        // The raw save result goes to the caller's callback.
        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, callback);
    }

    /**
     * 获取信息
     *
     * @param userId
     * @param page
     * @throws JSONException
     */
    public void getUserMessages(String userId, int page, HandlerHttpCallback callback) throws JSONException {
        // Requests one page of messages, 20 per page.
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("m_action", "app_users_msg");

        JSONObject object = new JSONObject();
        object.put("user_id", userId);
        // cur_page is put as an int here, while page_size is the string "20".
        object.put("cur_page", page);
        object.put("page_size", "20");

        params.put("m_param", object);
        // Paging is not tracked here. Each call fetches only the page number it is given.
        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, callback);
    }

    /**
     * 检查信息提示
     *
     * @param userId
     * @param time
     * @param callback
     * @throws JSONException
     */
    public void checkMessageTip(String userId, String time, HandlerHttpCallback callback) throws JSONException {
        // Sends the user id and a time string, forwarded unchanged, so the server can report new
        // messages relative to that time.
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("m_action", "user_msg_tip");
        JSONObject object = new JSONObject();
        object.put("user_id", userId);
        object.put("time", time);
        params.put("m_param", object);
        // The tip result goes straight to the caller's callback.
        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, callback);
    }


    /**
     * 获取用户信息
     *
     * @param context
     * @throws Exception
     * @pageCallback pageCallback
     */
    public void getUserInfo(Context context, final String userId, final PageCallback pageCallback) throws Exception {
        // The user id comes from the argument, not from preferences.
        Logger.debug("UserBusinessUtil", "开始执行获取用户信息操作");
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("m_action", "get_users_info");
        JSONObject object = new JSONObject();
        object.put("user_id", userId);

        params.put("m_param", object);
        // Success and failure are adapted to the PageCallback below.
        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, new HandlerHttpCallback<String>() {
            @Override
            public void onSuccess(String tag, String params, int statusCode, String response) {
                Logger.debug("UserBusinessUtil", "get_users_info onSuccess,responseString:" + response);
                // A null success body calls neither loadUrl nor loadPage, so the page gets no
                // callback in that case.
                if (response != null) {
                    pageCallback.loadUrl(response);
                }
            }

            @Override
            public void onError(String tag, String params, int statusCode, String body, String error) {
                Logger.debug("UserBusinessUtil", "get_users_info onFailure,responseString:" + error);
                // Failure passes the status code and error text.
                pageCallback.loadPage(statusCode, error);
            }
        });
    }

    /**
     * 获取我的收藏
     *
     * @param context
     * @param userId       用户id
     * @param pageCallback web pageCallback
     * @throws Exception
     */
    public void getFavorites(Context context, final String userId, final int page, final PageCallback pageCallback) throws Exception {
        // The only method here that checks connectivity before building the request.
        Logger.debug("UserBusinessUtil", "执行获取我的收藏操作");

        // check info and request data
        if (!NetworkChecker.checkNetworkWithTip(true)) {
            // With no network, loadPage(0, null) runs at once on the calling thread and no request
            // is queued. The return below stops the method there.
            pageCallback.loadPage(0, null);
            return;
        }

        // Reached only when the network check passed.
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("m_action", "get_myFavorites_2");

        JSONObject object = new JSONObject();
        object.put("user_id", userId);
        object.put("page_size", "20");
        // cur_page is sent as a string here, unlike getPromotionList and getUserMessages, which
        // put the int.
        object.put("cur_page", String.valueOf(page));

        params.put("m_param", object);
        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, new HandlerHttpCallback<String>() {
            @Override
            public void onSuccess(String tag, String params, int statusCode, String response) {
                // Each page's body is forwarded unchanged.
                pageCallback.loadUrl(response);
            }

            @Override
            public void onError(String tag, String params, int statusCode, String body, String error) {
                // Failure passes the status code and error text.
                pageCallback.loadPage(statusCode, error);
            }
        });
    }

    /**
     * 获取s-points
     *
     * @param context
     * @param userId       用户id
     * @param pageCallback
     * @throws Exception
     */
    public void getPointUsedRecords(Context context, final String userId, final int page, final PageCallback pageCallback) throws Exception {
        Logger.debug("UserBusinessUtil", "开始执行获取 s-points 操作");
        // The user id and page come from the arguments.
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("m_action", "get_point_used_records_2");

        JSONObject object = new JSONObject();
        object.put("user_id", userId);
        object.put("page_size", "20");
        // Same paging layout as getFavorites: page_size "20" and cur_page as a string.
        object.put("cur_page", String.valueOf(page));

        params.put("m_param", object);
        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, new HandlerHttpCallback<String>() {
            @Override
            public void onSuccess(String tag, String params, int statusCode, String response) {
                // The records body is forwarded unchanged.
                pageCallback.loadUrl(response);
            }

            @Override
            public void onError(String tag, String params, int statusCode, String body, String error) {
                // Failure passes the status code and error text.
                pageCallback.loadPage(statusCode, error);
            }
        });
    }

    /**
     * 旧订单查询
     *
     * @param context
     * @param pageCallback
     * @throws Exception
     */
    public void getOldOrders(final Context context, final int page, final PageCallback pageCallback) throws Exception {
        Logger.debug("UserBusinessUtil", "执行获取旧订单操作");

        // The user id comes from preferences, not from an argument, so this always queries the
        // stored account.
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("m_action", "get_orders_2");
        JSONObject object = new JSONObject();
        object.put("user_id", PrefsManager.getInstance().getString(context, "prefs_user_id", ""));
        object.put("page_size", "20");
        // The page is sent as a string, with a fixed size of 20.
        object.put("cur_page", String.valueOf(page));

        params.put("m_param", object);
        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, new HandlerHttpCallback<String>() {
            @Override
            public void onSuccess(String tag, String params, int statusCode, String response) {
                // The body is forwarded unchanged.
                pageCallback.loadUrl(response);
            }

            @Override
            public void onError(String tag, String params, int statusCode, String body, String error) {
                // Failure passes the status code and error text.
                pageCallback.loadPage(statusCode, error);
            }
        });
    }

    /**
     * 查询旧订单并显示，用户可继续支付或只查看
     *
     * @param context
     * @param orderId
     * @param pageCallback
     * @throws Exception
     */
    public void getOrderDetail(final Context context, final String orderId, final PageCallback pageCallback) throws Exception {
        Logger.debug("UserBusinessUtil", "查询旧订单并显示，用户可继续支付或只查看");
        // Fetches one order by id for the stored user. The server must match both.
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("m_action", "get_order_detail_1");

        JSONObject object = new JSONObject();
        // The default "" is sent when no user id is stored.
        object.put("user_id", PrefsManager.getInstance().getString(context, "prefs_user_id", ""));
        object.put("order_id", orderId);

        params.put("m_param", object);
        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, new HandlerHttpCallback<String>() {
            @Override
            public void onSuccess(String tag, String params, int statusCode, String response) {
                // The order body goes to loadUrl as is, whatever it says.
                pageCallback.loadUrl(response);
            }

            @Override
            public void onError(String tag, String params, int statusCode, String body, String error) {
                // Failure passes the status code and error text.
                pageCallback.loadPage(statusCode, error);
            }
        });
    }

    /**
     * 修改密码
     *
     * @param context
     * @param userId              userId
     * @param email               email
     * @param oldPassword         old Password
     * @param newPassword         new Password
     * @param confirmNewPassword: confirm New Password
     * @throws Exception
     */
    public void changePassword(Context context, final String userId, final String email, final String oldPassword, final String newPassword, final String confirmNewPassword, final PageCallback pageCallback) throws Exception {
        // When preferences show no login, the method returns before any request, and neither
        // callback method is ever called. The caller gets no signal in that case.
        if (!PrefsManager.getInstance().isLoggedIn(context)) {
            return;
        }

        Logger.debug("UserBusinessUtil", "开始执行修改密码操作");
        // Reached only for a logged-in user.
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("m_action", "eidt_password_m");
        JSONObject object = new JSONObject();
        // The user id and email come from the arguments even though login was checked through
        // preferences, so they can differ from the stored account.
        object.put("user_id", userId);
        object.put("email", email);
        object.put("old_password", oldPassword);
        object.put("new_password", newPassword);
        // Both new-password fields are sent, and any match check is left to the server.
        object.put("re_new_password", confirmNewPassword);

        params.put("m_param", object);
        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, new HandlerHttpCallback<String>() {
            @Override
            public void onSuccess(String tag, String params, int statusCode, String response) {
                Logger.debug("UserBusinessUtil", "succeed,statusCode:" + statusCode + "==" + response);
                // Any success body is forwarded. Whether the change was accepted is read by the
                // page.
                pageCallback.loadUrl(response);
            }

            @Override
            public void onError(String tag, String params, int statusCode, String body, String error) {
                Logger.debug("UserBusinessUtil", "onFailure,statusCode:" + statusCode);
                // The error text is dropped, and only the status code reaches the page.
                pageCallback.loadPage(statusCode, null);
            }
        });
    }

    /**
     * 重置密码
     *
     * @param context
     * @param email        邮箱
     * @param pageCallback
     * @throws Exception
     */
    public void resetPassword(Context context, final String email, final PageCallback pageCallback) throws Exception {
        // Only the email is sent. The server decides how the reset proceeds.
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("m_action", "reset_password");
        JSONObject object = new JSONObject();
        object.put("email", email);
        params.put("m_param", object);
        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, new HandlerHttpCallback<String>() {
            @Override
            public void onSuccess(String tag, String params, int statusCode, String response) {
                try {
                    // The body is parsed so the server's "msg" field can decide success.
                    JSONObject jObject = new JSONObject(response);
                    // getString throws when "msg" is missing, and the catch below handles it.
                    String msg = jObject.getString("msg");
                    // Only the exact string "success" counts. Any other message, including a
                    // different case, goes to loadPage with the whole body.
                    if ("success".equals(msg)) {
                        pageCallback.loadUrl(response);
                    } else {
                        pageCallback.loadPage(statusCode, response);
                    }
                } catch (Exception e) {
                    // Catching Exception covers bodies that are not valid JSON or lack "msg", and
                    // a null body. In each case loadPage gets the raw response.
                    e.printStackTrace();
                    pageCallback.loadPage(statusCode, response);
                }
            }

            @Override
            public void onError(String tag, String params, int statusCode, String body, String error) {
                Logger.debug("UserBusinessUtil", "onFailure,statusCode:" + statusCode);
                // Network or HTTP errors pass the error text.
                pageCallback.loadPage(statusCode, error);
            }
        });
    }


    /**
     * 验证邮箱
     *
     * @param context
     * @param email
     * @param pageCallback
     *
     * @throws Exception
     */
    public void verifyEmail(Context context, final String email, final PageCallback pageCallback) throws Exception {
        // Only the email is sent. The boolean "status" field of the reply decides the result.
        RequestParams params = new RequestParams();

        params.put("app", "1");
        params.put("m_action", "verify_email");
        JSONObject object = new JSONObject();
        object.put("email", email);
        params.put("m_param", object);
        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, new HandlerHttpCallback<String>() {
            @Override
            public void onSuccess(String tag, String params, int statusCode, String response) {
                Logger.debug("UserBusinessUtil", "succeed,statusCode:" + statusCode + "==" + response);
                try {
                    // Parse failures drop to the catch below, which still calls loadPage.
                    JSONObject jObject = new JSONObject(response);

                    String msg = jObject.getString("msg");
                    // org.json's getBoolean accepts a JSON boolean or the strings "true" or
                    // "false", ignoring case. Any other value, or a missing field, throws.
                    boolean status = jObject.getBoolean("status");

                    // For example, {"status":true,"msg":"..."} goes to loadUrl, while
                    // {"status":false,...} goes to loadPage with the whole body.
                    if (status) {
                        pageCallback.loadUrl(response);
                    } else {
                        pageCallback.loadPage(statusCode, response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in parsing leads to loadPage with the raw response.
                    pageCallback.loadPage(statusCode, response);
                }
            }

            @Override
            public void onError(String tag, String params, int statusCode, String body, String error) {
                Logger.debug("UserBusinessUtil", "onFailure,statusCode:" + statusCode);
                // Network or HTTP errors pass the error text.
                pageCallback.loadPage(statusCode, error);
            }
        });
    }
    /**
     * 删除地址
     *
     * @param context
     * @param address_id
     * @param pageCallback
     *
     * @throws Exception
     */
    public void deleteAddress(Context context, final String address_id, final PageCallback pageCallback) throws Exception {
        // Deletes one address of the stored user.
        RequestParams params = new RequestParams();

        params.put("app", "1");
        params.put("m_action", "del_address");

        JSONObject object = new JSONObject();
        // The user id comes from preferences. The default "" is sent when none is stored.
        object.put("user_id", PrefsManager.getInstance().getString(context, "prefs_user_id", ""));
        // The address id is forwarded unchecked, and a null is put into the JSON as given.
        object.put("address_id", address_id);

        params.put("m_param", object);
        httpModel.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.userApiUrl, params, String.class, new HandlerHttpCallback<String>() {
            @Override
            public void onSuccess(String tag, String params, int statusCode, String response) {
                Logger.debug("UserBusinessUtil", "succeed,statusCode:" + statusCode + "==" + response);
                // Any success body is forwarded. The page reads whether the delete took effect.
                pageCallback.loadUrl(response);
            }

            @Override
            public void onError(String tag, String params, int statusCode, String body, String error) {
                Logger.debug("UserBusinessUtil", "onFailure,statusCode:" + statusCode);
                // Failure passes the status code and error text, like the other address methods.
                pageCallback.loadPage(statusCode, error);
            }
        });
    }
}
