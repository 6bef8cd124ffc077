/*
 * Builds and sends the app's calls to its shopping back end through one shared OkHttpModel, held
 * by a lazily created singleton. Each request except the search-suggestion one puts the server
 * operation name under "m_action" in a RequestParams, usually with a JSONObject of arguments under
 * "m_param", and POSTs it to UrlConstants.COMMON_API_URL; the suggestion call instead sends a GET
 * with flat parameters to UrlConstants.NOTICE_KEYWORD_URL. Replies to queued requests are mostly
 * adapted to a PageCallback: the body goes to loadUrl and failures go to loadPage with the error
 * number. The execute-based calls either pass a SyncHttpCallback straight to the client or wrap
 * one around a PageCallback. Several methods check the network first and, when offline, report
 * loadPage(0, null) without sending anything, while parseCategories and the static
 * isExchangeRateStale do no networking at all.
 */
package com.valvato.app.sammydress.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.valvato.app.sammydress.RequestParams;
import com.valvato.app.sammydress.config.UrlConstants;
import com.valvato.app.sammydress.mode.Category;
import com.valvato.app.sammydress.object.CategoryComparator;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.library.model.IHttpModel;
import com.valvato.library.model.http.HandlerHttpCallback;
import com.valvato.library.model.http.OkHttpModel;
import com.valvato.library.model.http.SyncHttpCallback;
import com.valvato.library.util.NetworkChecker;
import com.valvato.library.util.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sammydress app Api调用类
 */
public class SammyApi {
  /**
   * 默认每页加载的记录数
   */
  private String defaultPageSize = "20";
  /**
   * 网络请求管理类
   */
  private OkHttpModel httpClient;

  // ==========================1.构造函数=========================
  private SammyApi(OkHttpModel model) {
    // The client is fixed at construction; getInstance always passes OkHttpModel.getInstance(), so
    // every request from this class goes through that one client.
    this.httpClient = model;
  }

  /**
   * volatile makes the reference written inside the synchronized block visible to threads doing
   * the unlocked first check in getInstance, which the double-checked pattern relies on.
   */
  private static volatile SammyApi instance;

  /**
   * 获取实例
   */
  public static SammyApi getInstance() {
    // The first check skips the lock once the instance exists; the lock used is the monitor of
    // UserBusinessUtil.class.
    if (instance == null) {
      synchronized (UserBusinessUtil.class) {
        // Re-checked under the lock so that two threads that both saw null in the first check
        // still create only one SammyApi.
        if (instance == null) {
          instance = new SammyApi(OkHttpModel.getInstance());
        }
      }
    }
    return instance;
  }

  // ====================2. 访问Api接口============================
  /**
   * 加载首页商品列表
   * @param context 上下文
   * @param userId 用户id
   * @param page 页码
   * @param callback 回调
   */
  public void getHomePage(Context context, String userId, final int page,
      final PageCallback callback) throws Exception {
    // 没网络就不加载了
    if (!NetworkChecker.checkNetworkWithTip(true)) {
      // Offline: the callback is told at once with error number 0 and a null result, and no
      // request is built, so 0 is the one error number this method produces by itself.
      callback.loadPage(0, null);
      return;
    }
    // 构造请求参数params
    RequestParams params = new RequestParams();
    // m_action names the server operation and the arguments travel as one nested JSON object under
    // m_param; this endpoint pages with page_size and cur_page, while getGoodsByCategory and
    // searchGoods use limit and page.
    params.put("m_action", "app_home_page");
    JSONObject m_param = new JSONObject();
    m_param.put("user_id", userId);
    // page_size goes in as the string "20" from defaultPageSize and cur_page as a JSON number, so
    // for page 3 m_param is {"user_id":..., "page_size":"20", "cur_page":3}.
    m_param.put("page_size", defaultPageSize);
    m_param.put("cur_page", page);
    params.put("m_param", m_param);

    // enqueueRequest takes the RequestParams object itself; the anonymous HandlerHttpCallback only
    // adapts onSuccess and onError to the two PageCallback methods.
    httpClient.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.COMMON_API_URL, params, String.class,
        new HandlerHttpCallback<String>() {
          @Override
          public void onSuccess(String key, String url, int statusCode, String response) {
            // The raw response string is passed on unparsed; interpreting it is left to the
            // PageCallback implementation.
            callback.loadUrl(response);
          }

          @Override
          public void onError(String key, String url, int errorNo, String strMsg,
              String result) {
            // Here the error body is forwarded with the error number, as in getGoodsInfoForUser
            // and getGoodsReviews; the other wrapped methods pass null instead.
            callback.loadPage(errorNo, result);
          }
        });
  }

  /**
   * 根据userId和productId获取商品信息
   */
  public void getGoodsInfoForUser(Context context, String userId, String productId, final PageCallback callback)
      throws Exception {
    // 构造请求参数params
    RequestParams params = new RequestParams();
    // There is no network check here, unlike getHomePage: the request is queued whatever the
    // connection state, and any failure arrives through onError.
    params.put("m_action", "get_goods_info_to_app");
    JSONObject m_param = new JSONObject();
    m_param.put("user_id", userId);
    m_param.put("goods_id", productId);
    params.put("m_param", m_param);

    httpClient.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.COMMON_API_URL, params, String.class,
        new HandlerHttpCallback<String>() {
          @Override
          public void onSuccess(String key, String url, int statusCode, String response) {
            callback.loadUrl(response);
          }

          @Override
          public void onError(String key, String url, int errorNo, String strMsg,
              String result) {
            callback.loadPage(errorNo, result);
          }
        });
  }

  /**
   * 商品评论信息
   * @param context 上下文
   * @param userId 用户id
   * @param productId 商品id
   * @param page 页码
   * @param callback 回调
   * @throws Exception
   */
  public void getGoodsReviews(Context context, String userId, String productId, int page, final PageCallback callback)
      throws Exception {
    RequestParams params = new RequestParams();
    params.put("m_action", "get_goods_review");
    JSONObject m_param = new JSONObject();
    m_param.put("user_id", userId);
    m_param.put("goods_id", productId);
    m_param.put("page_size", defaultPageSize);
    m_param.put("cur_page", page);
    // is_new_sn is always sent as the string "1"; paging uses page_size and cur_page like the home
    // page.
    m_param.put("is_new_sn", "1");
    params.put("m_param", m_param);

    httpClient.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.COMMON_API_URL, params, String.class,
        new HandlerHttpCallback<String>() {
          @Override
          public void onSuccess(String key, String url, int statusCode, String response) {
            callback.loadUrl(response);
          }

          @Override
          public void onError(String key, String url, int errorNo, String strMsg,
              String result) {
            callback.loadPage(errorNo, result);
          }
        });
  }

  /**
   * 获取指定goodsId的商品信息
   * @param context 上下文
   * @param productId 商品ID
   * @param callback 回调
   */
  public void getGoodsInfo(Context context, String productId, final PageCallback callback)
      throws JSONException {
    // Only the goods id is sent, with no user id, unlike getGoodsInfoForUser, which uses the
    // get_goods_info_to_app action.
    RequestParams params = new RequestParams();
    params.put("m_action", "get_goods_info");
    JSONObject m_param = new JSONObject();
    m_param.put("goods_id", productId);
    params.put("m_param", m_param);

    httpClient.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.COMMON_API_URL, params,
        String.class, new HandlerHttpCallback<String>() {
          @Override
          public void onSuccess(String key, String url, int statusCode, String response) {
            callback.loadUrl(response);
          }

          @Override
          public void onError(String key, String url, int errorNo, String strMsg,
              String result) {
            // On error the server body is dropped and loadPage receives null.
            callback.loadPage(errorNo, null);
          }
        });
  }

  /**
   * 根据类别id获取product list
   * @param context 上下文
   * @param userId 用户id
   * @param categoryId 分类类别
   * @param page 页码
   * @param sort 排序方式
   * @param additional 附加筛选条件
   * @param selectedAttrList 选中的属性列表
   * @param selectedPriceNum 选中的价格区间
   * @param callback 回调
   * @throws JSONException json相关异常
   */
  public void getGoodsByCategory(Context context, String userId, int categoryId, final int page, final String sort,
      final String additional, final String selectedAttrList, final String selectedPriceNum,
      final PageCallback callback) throws JSONException {
    // 没网络就不加载了
    if (!NetworkChecker.checkNetworkWithTip(true)) {
      callback.loadPage(0, null);
      return;
    }
    RequestParams params = new RequestParams();
    params.put("m_action", "get_goods_by_category");
    JSONObject m_param = new JSONObject();
    // This endpoint names paging page and limit rather than cur_page and page_size, sends the
    // category as a number under cid, and always sets is_need_goods_list to the string "1".
    m_param.put("page", page);
    m_param.put("user_id", userId);
    m_param.put("orderby", sort);
    m_param.put("limit", defaultPageSize);
    m_param.put("cid", categoryId);
    m_param.put("is_need_goods_list", "1");
    // aditional and selected_attr_list are left out when null or empty, but selected_price_num is
    // left out only when null: passing "" sends "selected_price_num":"" to the server.
    if (!TextUtils.isEmpty(additional)) {
      // The key is spelled aditional as the request carries it; renaming it would change what the
      // server receives.
      m_param.put("aditional", additional);
    }
    if (!TextUtils.isEmpty(selectedAttrList)) {
      m_param.put("selected_attr_list", selectedAttrList);
    }
    if (selectedPriceNum != null) {
      m_param.put("selected_price_num", selectedPriceNum);
    }
    params.put("m_param", m_param);
    httpClient.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.COMMON_API_URL, params,
        String.class, new HandlerHttpCallback<String>() {
          @Override
          public void onSuccess(String key, String url, int statusCode, String response) {
            callback.loadUrl(response);
          }

          @Override
          public void onError(String key, String url, int errorNo, String strMsg,
              String result) {
            callback.loadPage(errorNo, null);
          }
        });
  }

  /**
   * 获取Review信息
   * @param context 上下文
   * @param userId 用户id
   * @param page 页码
   * @param sort 排序方式
   * @param callback http回调函数
   * @throws JSONException json相关异常
   */
  public void getAllReviews(Context context, String userId, final int page, final String sort,
      final PageCallback callback) throws JSONException {
    // 没网时不加载
    if (!NetworkChecker.checkNetworkWithTip(true)) {
      callback.loadPage(0, null);
      return;
    }
    RequestParams params = new RequestParams();
    params.put("m_action", "get_all_review");
    JSONObject m_param = new JSONObject();
    m_param.put("user_id", userId);
    m_param.put("page_size", defaultPageSize);
    m_param.put("cur_page", page);
    // The sort argument is sent under the key time, not orderby as in the category and search
    // calls.
    m_param.put("time", sort);
    params.put("m_param", m_param);

    httpClient.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.COMMON_API_URL, params, String.class,
        new HandlerHttpCallback<String>() {
          @Override
          public void onSuccess(String key, String url, int statusCode, String response) {
            // A null body on success is ignored, and neither loadUrl nor loadPage runs, so the
            // caller gets no notification in that case.
            if (response != null) {
              callback.loadUrl(response);
            }
          }

          @Override
          public void onError(String key, String url, int errorNo, String strMsg,
              String result) {
            callback.loadPage(errorNo, null);
          }
        });
  }

  /**
   * 获取我的Review
   * @param context 上下文
   * @param userId 用户id
   * @param page 页码
   * @param time 时间参数
   * @param callback 回调函数
   * @throws JSONException json相关异常
   */
  public void getMyReviews(Context context, String userId, final int page, final String time,
      final PageCallback callback) throws JSONException { 
    // No network check here: the request is queued even offline and any failure is reported
    // through onError.
    RequestParams params = new RequestParams();
    params.put("m_action", "get_my_review");
    JSONObject m_param = new JSONObject();
    m_param.put("user_id", userId);
    m_param.put("page_size", defaultPageSize);
    m_param.put("cur_page", page);
    m_param.put("time", time);
    params.put("m_param", m_param);

    httpClient.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.COMMON_API_URL, params, String.class,
        new HandlerHttpCallback<String>() {
          @Override
          public void onSuccess(String key, String url, int statusCode, String response) {
            // As in getAllReviews, a null body leaves the callback uncalled.
            if (response != null) {
              callback.loadUrl(response);
            }
          }

          @Override
          public void onError(String key, String url, int errorNo, String strMsg,
              String result) {
            callback.loadPage(errorNo, null);
          }
        });
  }

  /**
   * 根据action获取review列表
   * @param context 上下文
   * @param userId 用户id
   * @param page 页码
   * @param sort 排序信息
   * @param additional 筛选标志(aditional)，空时不发送
   * @param selectedAttrList 已选属性(brief_keyword~brief_keyword)，空时不发送
   * @param catId 已选分类id(cat_id)，空时不发送
   * @param action 动作
   * @param callback http回调函数
   */
  public void getReviewListByAction(Context context, String userId, final int page, final String sort,
      final String additional, final String selectedAttrList, final String catId, final String action,
      final PageCallback callback) throws JSONException {
    // The network check comes first, so an offline call returns loadPage(0, null) before any JSON
    // is built.
    if (!NetworkChecker.checkNetworkWithTip(true)) {
      callback.loadPage(0, null);
      return;
    }
    RequestParams params = new RequestParams();
    // The caller chooses the server operation, so one method serves any review list that takes
    // these arguments; whatever string is given is posted as is.
    params.put("m_action", action);
    JSONObject m_param = new JSONObject();
    m_param.put("user_id", userId);
    m_param.put("page_size", defaultPageSize);
    m_param.put("orderby", sort);
    m_param.put("cur_page", page);
    // All three filters are dropped when null or empty: with additional "", selectedAttrList null
    // and catId "12", only cat_id is added, and it stays a string, whereas getGoodsByCategory
    // sends its category as an int under cid.
    if (!TextUtils.isEmpty(additional)) {
      m_param.put("aditional", additional);
    }
    if (!TextUtils.isEmpty(selectedAttrList)) {
      m_param.put("selected_attr_list", selectedAttrList);
    }
    if (!TextUtils.isEmpty(catId)) {
      m_param.put("cat_id", catId);
    }
    params.put("m_param", m_param);

    httpClient.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.COMMON_API_URL, params,
        String.class, new HandlerHttpCallback<String>() {
          @Override
          public void onSuccess(String key, String url, int statusCode, String response) {
            callback.loadUrl(response);
          }

          @Override
          public void onError(String key, String url, int errorNo, String strMsg,
              String result) {
            callback.loadPage(errorNo, null);
          }
        });
  }

  /**
   * 评论点赞
   * @param context 上下文
   * @param type  点赞类型
   * @param reviewId 评论id
   * @param userId 用户id
   * @param callback http回调函数
   * @throws Exception 
   */
  public void likeReview(Context context, String type, String reviewId, String userId, final PageCallback callback)
      throws Exception {
    RequestParams params = new RequestParams();
    // type, review_id and user_id are sent as given; nothing checks a login or empty ids before
    // the request is queued.
    params.put("m_action", "do_like");
    JSONObject m_param = new JSONObject();
    m_param.put("user_id", userId);
    m_param.put("type", type);
    m_param.put("review_id", reviewId);
    params.put("m_param", m_param);

    httpClient.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.COMMON_API_URL, params, String.class,
        new HandlerHttpCallback<String>() {
          @Override
          public void onSuccess(String key, String url, int statusCode, String response) {
            // Logs under the tag CommonBusinessUtil, as the later methods do, then forwards the
            // body only when it is non-null.
            Logger.debug("CommonBusinessUtil", "succeed,statusCode:" + statusCode);
            if (response != null) {
              callback.loadUrl(response);
            }
          }

          @Override
          public void onError(String key, String url, int errorNo, String strMsg,
              String result) {
            Logger.debug("CommonBusinessUtil", "failed,statusCode:" + errorNo + ",error:" + result);
            callback.loadPage(errorNo, null);
          }
        });
  }

  /**
   * 解析category的json对象
   * @param result 获取的json对象
   * @return 解析后的Category列表
   */
  public List<Category> parseCategories(String result) throws Exception {
    // A null input returns null rather than an empty list, while an input of "{}" yields an empty
    // list.
    if (result != null) {
      List<Category> categories = new ArrayList<Category>();
      JSONObject object = new JSONObject(result);
      // The input is read as one JSON object whose keys are id strings, each mapped to an object
      // holding that category's fields.
      Iterator<?> iterator = object.keys();
      while (iterator.hasNext()) {
        String key = (String) iterator.next();
        // Each value must be a JSON object: optJSONObject returns null for any other value, and
        // the optInt call on the next line then throws NullPointerException.
        JSONObject json = object.optJSONObject(key);
        // The opt getters default missing numbers to 0 and missing strings to "", so an entry with
        // only a name still yields a Category.
        int level = json.optInt("level");
        int parentId = json.optInt("parent_id");
        int catId = json.optInt("cat_id");
        int sort = json.optInt("sort");
        String name = json.optString("name");
        String image = json.optString("image");
        // The key itself becomes the first constructor argument; Integer.valueOf throws
        // NumberFormatException for a non-numeric key such as "abc", which aborts the whole parse.
        Category category = new Category(Integer.valueOf(key), catId, image, sort, level, parentId, name);
        categories.add(category);
      }
      // 进行排序
      Collections.sort(categories, new CategoryComparator());
      return categories;
    }
    return null;
  }

  /**
   * 获取未评论的商品
   * @param context 上下文
   * @param userId 用户id
   * @param page 页码
   * @param callback HTTP回调函数
   */
  public void getUnreviewedGoods(Context context, String userId, int page, final PageCallback callback)
      throws Exception {
    Logger.debug("CommonBusinessUtil", "开始执行获取已购买未评论的产品操作");
    PrefsManager pm = PrefsManager.getInstance();
    boolean hasLogin = pm.isLoggedIn(context);
    // Without a stored login the method returns before building the request and without calling
    // the callback, so the caller gets no result at all; the userId argument itself is not
    // checked.
    if (!hasLogin) {
      return;
    }
    RequestParams params = new RequestParams();
    params.put("m_action", "get_no_review_goods");
    JSONObject m_param = new JSONObject();
    m_param.put("user_id", userId);
    m_param.put("page_size", defaultPageSize);
    // This endpoint pages with page and page_size.
    m_param.put("page", page);
    params.put("m_param", m_param);

    // 网络请求
    httpClient.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.COMMON_API_URL, params, String.class,
        new HandlerHttpCallback<String>() {
          @Override
          public void onSuccess(String key, String url, int statusCode, String response) {
            Logger.debug("CommonBusinessUtil", "succeed,statusCode:" + statusCode);
            if (response != null) {
              callback.loadUrl(response);
            }
          }

          @Override
          public void onError(String key, String url, int errorNo, String strMsg,
              String result) {
            Logger.debug("CommonBusinessUtil", "failed,statusCode:" + errorNo + ",error:" + result);
            callback.loadPage(errorNo, null);
          }
        });
  }

  /**
   * 是否要更新汇率
   * @param context 上下文
   * @return true:更新  false:不更新
   */
  public static boolean isExchangeRateStale(Context context) {
    // An absent or empty stored time counts as stale, so the first check after install always
    // returns true.
    String lastDateString = PrefsManager.getInstance().getString(context, "prefs_get_huilv_date", "");
    if ("".equals(lastDateString)) {
      return true;
    }

    long currentTime = TimeUtils.getCurrentTime();
    // The first read has already ruled out the empty default, so this reads the same stored
    // string; Long.valueOf throws NumberFormatException if it is not a whole number.
    long lastTime = Long.valueOf(PrefsManager.getInstance().getString(context, "prefs_get_huilv_date",
        String.valueOf(TimeUtils.getCurrentTime())));
    long duration = currentTime - lastTime;
    // Stale only when strictly more than 86400000 has passed in the units of
    // TimeUtils.getCurrentTime: a last time of 1000 and a current time of 86401000 give exactly
    // 86400000 and false, while 86401001 gives true; a stored time later than now gives a negative
    // duration and false.
    if (duration > 86400000) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * 获取多个商品信息
   * @param context 上下文
   * @param userId 用户id
   * @param productIds 商品ids
   * @param callback http回调函数
   */
  public void getMultipleGoodsInfo(Context context, String userId, String productIds, final PageCallback callback)
      throws Exception {
    RequestParams params = new RequestParams();
    params.put("m_action", "get_multiple_goods_info");
    JSONObject m_param = new JSONObject();
    // goods_ids is sent as one string exactly as the caller formatted it.
    m_param.put("goods_ids", productIds);
    m_param.put("user_id", userId);
    params.put("m_param", m_param);
    // 网络请求
    httpClient.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.COMMON_API_URL, params, String.class,
        new HandlerHttpCallback<String>() {
          @Override
          public void onSuccess(String key, String url, int statusCode, String response) {
            Logger.debug("CommonBusinessUtil", "succeed,statusCode:" + statusCode);
            callback.loadUrl(response);
          }

          @Override
          public void onError(String key, String url, int errorNo, String strMsg,
              String result) {
            Logger.debug("CommonBusinessUtil", "failed,statusCode:" + errorNo + ",error:" + result);
            callback.loadPage(errorNo, null);
          }
        });
  }

  /**
   * 检查App版本
   * @param context 上下文
   * @param callback http回调函数
   */
  public void checkAppVersion(Context context, final PageCallback callback) throws Exception {
    // 构造发送的参数
    RequestParams params = new RequestParams();
    params.put("m_action", "get_version_android");
    JSONObject m_param = new JSONObject();
    // Only the version reported by SammydressUtils is sent; what the server returns for it reaches
    // the caller through loadUrl.
    m_param.put("versionCode", SammydressUtils.getInstance().getAppVersion(context));
    params.put("m_param", m_param);

    httpClient.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.COMMON_API_URL, params, String.class,
        new HandlerHttpCallback<String>() {
          @Override
          public void onSuccess(String key, String url, int statusCode, String response) {
            Logger.debug("CommonBusinessUtil", "succeed,statusCode:" + statusCode);
            callback.loadUrl(response);
          }

          @Override
          public void onError(String key, String url, int errorNo, String strMsg,
              String result) {
            Logger.debug("CommonBusinessUtil", "failed,statusCode:" + errorNo + ",error:" + result);
            callback.loadPage(errorNo , null);
          }
        });
  }

  /**
   * 根据关键字查询商品信息
   * @param context 上下文
   * @param page 页号
   * @param keyword 关键字
   * @param sort 参数
   * @param additional the four 0/1 flags of the filter drawer, comma-separated
   * @param selectedAttrList the chosen attribute values as brief_keyword, joined by '~'
   * @param selectedPriceNum the key of the chosen price range
   * @param callback 回调
   * @throws Exception
   */
  public void searchGoods(Context context, int page, String keyword, String sort, String additional,
      String selectedAttrList, String selectedPriceNum, final PageCallback callback) throws Exception {
    Logger.debug("CommonBusinessUtil", "执行根据关键字搜索商品操作");
    // 构造http请求
    RequestParams params = new RequestParams();
    params.put("m_action", "get_goods_by_search");
    JSONObject m_param = new JSONObject();
    m_param.put("keyword", keyword);
    m_param.put("page", page);
    // The user id comes from stored preferences and is "" when none is stored, instead of coming
    // from an argument as in getGoodsByCategory.
    m_param.put("user_id", PrefsManager.getInstance().getString(context, "prefs_user_id", ""));
    m_param.put("orderby", sort);
    // The page size is the literal "20" here, not defaultPageSize, so changing that field does not
    // affect search.
    m_param.put("limit", "20");
    // The drawer's filters; a null one is left out.
    m_param.putOpt("aditional", additional);
    // putOpt drops only nulls, so an empty string such as "" for selectedPriceNum is still sent,
    // unlike the isEmpty checks in getGoodsByCategory.
    m_param.putOpt("selected_attr_list", selectedAttrList);
    m_param.putOpt("selected_price_num", selectedPriceNum);
    // m_param is stored as its JSON text here rather than as the JSONObject used by the other
    // methods; how RequestParams serialises each form is decided inside RequestParams.
    params.put("m_param", m_param.toString());

    // 进行网络请求
    httpClient.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.COMMON_API_URL, params, String.class,
        new HandlerHttpCallback<String>() {
          @Override
          public void onSuccess(String key, String url, int statusCode, String response) {
            Logger.debug("CommonBusinessUtil", "succeed,statusCode:" + statusCode);
            callback.loadUrl(response);
          }

          @Override
          public void onError(String key, String url, int errorNo, String strMsg,
              String result) {
            Logger.debug("CommonBusinessUtil", "failed,statusCode:" + errorNo + ",error:" + result);
            callback.loadPage(errorNo, null);
          }
        });
  }

  /**
   * 从网络上获取tracking的信息
   * @param trackingNo 物流跟踪号
   * @param orderSn 订单号
   * @param callback 回调
   */
  public void getTracking(String trackingNo, String orderSn, final SyncHttpCallback callback) throws JSONException {
    // No network check and no wrapper: the caller's SyncHttpCallback receives the client's result
    // directly.
    RequestParams params = new RequestParams();
    params.put("m_action", "get_tracking");
    JSONObject m_param = new JSONObject();
    m_param.put("trackno", trackingNo);
    m_param.put("order_sn", orderSn);
    params.put("m_param", m_param);
    // execute receives the whole RequestParams as a string from toString(), whereas enqueueRequest
    // takes the RequestParams object.
    httpClient.execute(IHttpModel.HttpMethod.POST, UrlConstants.COMMON_API_URL, params.toString(),
        String.class, callback);
  }

  /**
   * 提交再营销订单信息
   */
  public void getRemarketingOrder(Context context, String orderId, final SyncHttpCallback callback) throws JSONException {
    RequestParams params = new RequestParams();
    params.put("m_action", "app_remarketing_order");
    JSONObject m_param = new JSONObject();
    // The advertising id is read from a separate preferences file rather than through
    // PrefsManager, and an empty string is sent if it was never stored.
    SharedPreferences specialPrefs = context.getSharedPreferences("SpecialSammydressPrefsFile", Context.MODE_PRIVATE);
    String rdid = specialPrefs.getString("special_prefs_rdid", "");
    m_param.put("advertisingid", rdid);
    m_param.put("order_sn", orderId);
    // The email defaults to "" when none is stored, so the request is still sent for a user
    // without a saved address.
    m_param.put("email", PrefsManager.getInstance().getString(context, "prefs_email", ""));
    params.put("m_param", m_param);

    // 网络访问
    httpClient.execute(IHttpModel.HttpMethod.POST, UrlConstants.COMMON_API_URL, params.toString(),
        String.class, callback);
  }

  /**
   * 获取Remarketing操作
   * @param url URL
   * @param httpcallback HTTP回调函数
   */
  public void getRemarketing(String url, HandlerHttpCallback httpcallback) throws JSONException {
    // The caller's HandlerHttpCallback goes straight to the client, so success and error handling
    // are entirely the caller's.
    RequestParams params = new RequestParams();
    params.put("m_action", "app_remarketing");
    JSONObject m_param = new JSONObject();
    m_param.put("url", url);
    params.put("m_param", m_param);

    // 进行网络请求
    httpClient.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.COMMON_API_URL, params,
        String.class, httpcallback);
  }

  /**
   * 获取搜索联想词
   * @param inputWord 关键字
   * @param httpcallback HTTP回调函数
   */
  public void getSearchSuggestions(String inputWord, HandlerHttpCallback httpcallback) {
    RequestParams params = new RequestParams();
    // This request does not use the m_action and m_param scheme: it sends flat parameters by GET
    // to a different URL.
    params.put("action", "show_word");
    // The params reach the URL as they are written, so the typed word is URL-encoded here.
    params.put("keyword", Uri.encode(inputWord));
    params.put("dataType", "json");
    // 进行网络请求
    httpClient.enqueueRequest(IHttpModel.HttpMethod.GET, UrlConstants.NOTICE_KEYWORD_URL, params, String.class,
        httpcallback);
  }

  /**
   * 获取签到信息
   * @param httpcallback HTTP回调函数
   */
  public void getSignPopup(HandlerHttpCallback httpcallback) {
    RequestParams params = new RequestParams();
    // Only the action is sent, with no m_param, and the reply goes straight to the caller's
    // callback.
    params.put("m_action", "get_sign_popup");

    // 进行网络请求
    httpClient.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.COMMON_API_URL, params,
        String.class, httpcallback);
  }

  /**
   * 获取汇率信息
   * @param callback 回调
   */
  public void getExchangeRate(final PageCallback callback) {
    RequestParams params = new RequestParams();
    // Same action as getExchangeRateAsync, but queued and adapted to a PageCallback; nothing here
    // records the fetch time that isExchangeRateStale reads.
    params.put("m_action", "get_huilv");
    // 进行网络请求
    httpClient.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.COMMON_API_URL, params,
        String.class, new HandlerHttpCallback<String>() {
          @Override
          public void onSuccess(String key, String url, int statusCode, String response) {
            Logger.debug("CommonBusinessUtil", "succeed,statusCode:" + statusCode);
            callback.loadUrl(response);
          }

          @Override
          public void onError(String key, String url, int errorNo, String strMsg,
              String result) {
            Logger.debug("CommonBusinessUtil", "failed,statusCode:" + errorNo + ",error:" + result);
            callback.loadPage(errorNo, null);
          }
        });
  }

  /**
   * 获取汇率
   * @param callback 回调
   */
  public void getExchangeRateAsync(final SyncHttpCallback callback) {
    RequestParams params = new RequestParams();
    params.put("m_action", "get_huilv");
    // The caller's SyncHttpCallback goes straight to execute, together with the params as a
    // string.
    httpClient.execute(IHttpModel.HttpMethod.POST, UrlConstants.COMMON_API_URL,
        params.toString(), String.class, callback);
  }

  /**
   * 获取多个商品的信息
   * @param context 上下文
   * @param goodsId 商品id
   * @param callback 回调函数
   */
  public void getMultipleGoodsInfoRaw(Context context, String goodsId, final PageCallback callback) 
      throws Exception {
    // 构造请求参数
    JSONObject m_param = new JSONObject();
    // Unlike getMultipleGoodsInfo, the user id comes from stored preferences rather than an
    // argument, and the request goes through execute with an inline SyncHttpCallback that forwards
    // to the PageCallback the way the queued calls do.
    m_param.put("goods_ids", goodsId);
    m_param.put("user_id", PrefsManager.getInstance().getString(context, "prefs_user_id", ""));
    RequestParams params = new RequestParams();
    params.put("m_action", "get_multiple_goods_info");
    params.put("m_param", m_param);

    // 发起网络请求
    httpClient.execute(IHttpModel.HttpMethod.POST, UrlConstants.COMMON_API_URL,
        params.toString(), String.class, new SyncHttpCallback<String>() {
          @Override
          public void onSuccess(String key, String url, int statusCode, String response) {
            Logger.debug("CommonBusinessUtil", "succeed,statusCode:" + statusCode);
            callback.loadUrl(response);
          }

          @Override
          public void onError(String key, String url, int errorNo, String strMsg,
              String result) {
            Logger.debug("CommonBusinessUtil", "failed,statusCode:" + errorNo + ",error:" + result);
            callback.loadPage(errorNo, null);
          }
        });
  }

  /**
   * 获取评论的商品尺码信息
   * @param context 上下文
   * @param productId 商品id
   * @param callback 回调
   */
  public void getReviewSizeInfo(Context context, String productId, final PageCallback callback) 
      throws Exception {
    // The id is "" when none is stored, and the request is sent anyway.
    String userId = PrefsManager.getInstance().getString(context, "prefs_user_id", "");

    RequestParams params = new RequestParams();
    params.put("m_action", "get_review_size_info");
    JSONObject m_param = new JSONObject();
    m_param.put("user_id", userId);  // 用户id
    m_param.put("goods_id", productId);  // 商品id
    params.put("m_param", m_param);

    httpClient.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.COMMON_API_URL, params, String.class,
        new HandlerHttpCallback<String>() {
          @Override
          public void onSuccess(String key, String url, int statusCode, String response) {
            Logger.debug("CommonBusinessUtil", "succeed,statusCode:" + statusCode);
            callback.loadUrl(response);
          }

          @Override
          public void onError(String key, String url, int errorNo, String strMsg,
              String result) {
            Logger.debug("CommonBusinessUtil", "failed,statusCode:" + errorNo + ",error:" + result);
            callback.loadPage(errorNo, null);
          }
        });
  }

  /**
   * 获取所有分类信息
   * @param context 上下文
   * @param callback 回调
   */
  public void getAllCategories(Context context, final PageCallback callback) {
    // 如果网络不可用，直接返回
    if (!NetworkChecker.checkNetworkWithTip(true)) {
      // Offline calls end here with loadPage(0, null), as in getHomePage.
      callback.loadPage(0, null);
      return;
    }
    Logger.debug("CommonBusinessUtil", "开始执行get_all_category操作.");
    // 构造网络请求参数
    RequestParams params = new RequestParams();
    // No m_param is sent for this action, so the method builds no JSON and declares no
    // JSONException.
    params.put("m_action", "get_all_category");
    // 执行网络请求
    httpClient.enqueueRequest(IHttpModel.HttpMethod.POST,
        UrlConstants.COMMON_API_URL, params, String.class, new HandlerHttpCallback<String>() {
          @Override
          public void onSuccess(String key, String url, int statusCode, String response) {
            Logger.debug("CommonBusinessUtil", "succeed,statusCode:" + statusCode);
            callback.loadUrl(response);
          }

          @Override
          public void onError(String key, String url, int errorNo, String strMsg,
              String result) {
            Logger.debug("CommonBusinessUtil", "failed,statusCode:" + errorNo + ",error:" + result);
            callback.loadPage(errorNo, null);
          }
        });
  }
}
