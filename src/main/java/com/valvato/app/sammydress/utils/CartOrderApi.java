/*
 * Builds cart and order requests for one cart API endpoint and hands them to the shared OkHttp
 * model. Each method puts its action name under m_action and its arguments as JSON under m_param.
 * The user id and the address id are read from stored preferences through PrefsManager. The
 * asynchronous calls report back through a PageCallback: response text goes to loadUrl on success,
 * and the status code plus body go to loadPage on failure. addToCart only writes locally,
 * inserting a row through the cart content provider. changeOrderStatus runs through the model's
 * execute call and reports to a caller-supplied SyncHttpCallback.
 */
package com.valvato.app.sammydress.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.valvato.app.sammydress.RequestParams;
import com.valvato.app.sammydress.config.UrlConstants;
import com.valvato.app.sammydress.db.CartUri;
import com.valvato.app.sammydress.mode.CartItem;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.library.model.IHttpModel;
import com.valvato.library.model.http.HandlerHttpCallback;
import com.valvato.library.model.http.OkHttpModel;
import com.valvato.library.model.http.SyncHttpCallback;
import com.valvato.library.util.log.Logger;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartOrderApi {

  /**
   * Volatile so the double-checked locking in getInstance never hands another thread a reference
   * to a half-built instance.
   */
  private static volatile CartOrderApi instance;
  private OkHttpModel model;

  public static CartOrderApi getInstance() {
    if (instance == null) {
      synchronized (CartOrderApi.class) {
        // Checked again under the lock because another thread may have created the instance
        // between the first check and taking the lock.
        if (instance == null) {
          instance = new CartOrderApi(OkHttpModel.getInstance());
        }
      }
    }
    return instance;
  }

  private CartOrderApi(OkHttpModel model) {
    this.model = model;
  }

  /**
   * 获取购物车数据
   */
  public void fetchCartInfo(Context context, final PageCallback pageCallback) throws Exception {
    RequestParams params = new RequestParams();
    params.put("m_action", "get_cart_info");
    JSONObject param = new JSONObject();
    // An empty string is sent when no user id is stored, while addToCart falls back to "0"
    // instead.
    param.put("user_id", PrefsManager.getInstance().getString(context, "prefs_user_id", ""));
    params.put("m_param", param);
    // Returns as soon as the request is queued, so no result exists yet when fetchCartInfo
    // returns; the reply text is passed to loadUrl unparsed.
    model.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.cartApiUrl, params, String.class,
        new HandlerHttpCallback<String>() {
          @Override public void onSuccess(String url, String requestBody, int statusCode, String data) {
            pageCallback.loadUrl(data);
          }

          @Override public void onError(String url, String requestBody, int statusCode, String error, String data) {
            pageCallback.loadPage(statusCode, data);
          }
        });
  }

  /**
   * 往购物车添加一条记录
   * (status 与 goodsProperty 不写入数据库)
   */
  public Uri addToCart(Context context, String goodsId, String goodsImg, String goodsName, String color, String size, String qty, String shopPrice, String lastModifiedTime, String recId, String status, String goodsProperty,
      String if_sent_remarketing_info, String is_shop_extra_price) {
    ContentValues values = new ContentValues();
    values.put("goods_id", goodsId);
    values.put("goods_img", goodsImg);
    values.put("goods_name", goodsName);
    values.put("color", color);
    values.put("size", size);
    values.put("qty", qty);
    values.put("shop_price", shopPrice);
    values.put("last_modified_time", lastModifiedTime);
    values.put("rec_id", recId);
    // Stores the row under the saved user id, or under "0" when none is saved.
    values.put("user_id", PrefsManager.getInstance().getString(context, "prefs_user_id", "0"));
    values.put("if_sent_remarketing_info", if_sent_remarketing_info);
    values.put("is_shop_extra_price", is_shop_extra_price);

    // Returns whatever uri the provider behind CartUri reports for the inserted row.
    Uri uri = context.getContentResolver().insert(CartUri.CONTENT_URI, values);
    Logger.debug("CartFragment", "购物车增加一个商品,受影响uri:" + uri);
    return uri;
  }

  /**
   * 上传购物车变化数据
   */
  public void uploadCart(Context context, List<CartItem> cartChangeItems, final PageCallback pageCallback) throws Exception {

    RequestParams params = new RequestParams();
    params.put("m_action", "cartUpload");
    JSONObject param = new JSONObject();
    param.put("user_id", PrefsManager.getInstance().getString(context, "prefs_user_id", ""));
    param.put("version", SammydressUtils.getInstance().getAppVersion(context));

    // Only logs each item's status; it does not change the list.
    for (CartItem temp : cartChangeItems) {
      Logger.debug("CartFragment", "整合购物车前，各商品的状态：" + temp.getStatus());
    }

    JSONObject addObj = new JSONObject();
    // Keys are each item's position in the whole list, not a running count. For example, the list
    // [status "1" item, status "0" item] yields add {"1": ...} and modify {"0": ...}.
    for (int index = 0; index < cartChangeItems.size(); index++) {
      CartItem item = cartChangeItems.get(index);
      // Status "0" items send product id, quantity and time. Status "1" items in the next loop
      // also send the rec id as uniqueId. Status "2" items send only the rec id. An item with any
      // other status is left out of all three groups.
      if ("0".equals(item.getStatus())) {
        addObj.put(String.valueOf(index),
            new JSONObject().put("productId", item.getGoodsId()).put("quantity", item.getQty()).put("lastModified", item.getLastModifyTime()));
      }
    }
    // The add and modify objects and the delete array are always sent, and each is empty when no
    // item matches.
    param.put("add", addObj);

    JSONObject updateObj = new JSONObject();
    for (int index = 0; index < cartChangeItems.size(); index++) {
      CartItem item = cartChangeItems.get(index);
      if ("1".equals(item.getStatus())) {
        updateObj.put(String.valueOf(index),
            new JSONObject().put("uniqueId", item.getRecId()).put("quantity", item.getQty()).put("lastModified", item.getLastModifyTime()).put("productId", item.getGoodsId()));
      }
    }
    param.put("modify", updateObj);

    JSONArray deleteObj = new JSONArray();
    for (int index = 0; index < cartChangeItems.size(); index++) {
      CartItem item = cartChangeItems.get(index);
      if ("2".equals(item.getStatus())) {
        deleteObj.put(item.getRecId());
      }
    }
    param.put("delete", deleteObj);
    params.put("m_param", param);
    model.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.cartApiUrl, params, String.class, new HandlerHttpCallback<String>() {
      @Override public void onSuccess(String url, String requestBody, int statusCode, String data) {
        try {
          JSONObject object = new JSONObject(data);
          // A reply that parses but carries a msg key goes to loadPage, just like a transport
          // error.
          boolean hasError = object.has("msg");
          Logger.debug("CartBusinessUtil", "hasError-->" + hasError);
          if (hasError) {
            pageCallback.loadPage(statusCode, data);
          } else {
            pageCallback.loadUrl(data);
          }
        } catch (Exception e) {
          e.printStackTrace();
          pageCallback.loadPage(statusCode, data);
        }
      }

      @Override public void onError(String url, String requestBody, int statusCode, String error, String data) {
        pageCallback.loadPage(statusCode, data);
      }
    });
  }

  /**
   * Asks for checkout details for the stored user and address, together with the chosen shipping
   * and coupon; the reply text is handed to loadUrl unparsed.
   */
  public void fetchCheckoutInfo(Context context, String shipping_id, String coupon, String orderSn, String shipping_name, final PageCallback pageCallback) throws Exception {

    RequestParams params = new RequestParams();
    // is_android sits beside m_action at the top level, not inside m_param.
    params.put("is_android", "1");
    params.put("m_action", "checkout_info");
    JSONObject param = new JSONObject();
    param.put("userId", PrefsManager.getInstance().getString(context, "prefs_user_id", ""));
    param.put("coupon", coupon);
    param.put("addressId", PrefsManager.getInstance().getString(context, "prefs_goods_address_id", ""));
    param.put("orderSn", orderSn);
    param.put("shipping_id", shipping_id);
    param.put("shipping_name", shipping_name);
    params.put("m_param", param);
    model.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.cartApiUrl, params, String.class, new HandlerHttpCallback<String>() {
      @Override
      public void onSuccess(String url, String requestBody, int statusCode, String data) {
        pageCallback.loadUrl(data);
      }

      @Override public void onError(String url, String requestBody, int statusCode, String error, String data) {
        pageCallback.loadPage(statusCode, data);
      }
    });
  }

  /**
   * Forwards each order field under a fixed key. user_id comes from the argument here, not from
   * preferences as in the other requests.
   */
  public void createOrder(Context context, String pay_name, String pay_id, String add_time, String order_sn, String order_id, String order_status, String realpay, String pay_time, String user_id, String country, String province, String city, String tel, String zipcode, String addressId, String email, String consignee,String address,String order_amount, String goods_amount,String yuan_goods_amount,String shipping_fee, String Need_Traking_number, String insure_fee, String promotion_code, String used_point, String point_money, String shipping_id, String shipping_name, String giftCardNo,final PageCallback pageCallback) throws Exception {

    RequestParams params = new RequestParams();
    params.put("is_android", "1");
    params.put("m_action", "create_order");
    JSONObject param = new JSONObject();
    param.put("pay_name", pay_name);
    param.put("pay_id", pay_id);
    param.put("add_time", add_time);
    param.put("order_sn", order_sn);
    param.put("order_id", order_id);
    param.put("order_status", order_status);
    param.put("realpay", realpay);
    param.put("pay_time", pay_time);
    param.put("user_id", user_id);

    param.put("country", country);
    param.put("province", province);
    param.put("city", city);
    param.put("tel", tel);
    param.put("zipcode", zipcode);
    param.put("addressId", addressId);
    param.put("email", email);
    param.put("consignee", consignee);
    param.put("address", address);
    // Only order_amount is reformatted. For example, "12.5" becomes 12.5 and prints as "12.50",
    // and the US locale keeps a dot separator whatever the device locale is. A null or non-numeric
    // value throws here, before any request is sent.
    param.put("order_amount", String.format(Locale.US, "%.2f", Double.valueOf(order_amount)));
    param.put("goods_amount", goods_amount);
    param.put("yuan_goods_amount", yuan_goods_amount);
    param.put("shipping_fee", shipping_fee);
    param.put("Need_Traking_number", Need_Traking_number);
    param.put("insure_fee", insure_fee);
    param.put("promotion_code", promotion_code);
    param.put("used_point", used_point);
    param.put("point_money", point_money);
    param.put("shipping_id", shipping_id);
    param.put("shipping_name", shipping_name);
    param.put("app_version", SammydressUtils.getInstance().getAppVersion(context));
    // Added only when given. org.json's put also drops the key for any other null argument.
    if (giftCardNo != null) {
      param.put("gift_card_no", giftCardNo);
    }
    JSONObject obj = new JSONObject();
    // Unlike the other actions, the order fields sit one level down, under orders inside m_param.
    obj.put("orders", param);
    Logger.debug("OrderDetailActivity", "订单相关参数-->" + obj.toString(4));
    params.put("m_param", obj);
    model.enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.cartApiUrl, params, String.class,new HandlerHttpCallback<String>() {
      @Override
      public void onSuccess(String url, String requestBody, int statusCode, String data) {
        pageCallback.loadUrl(data);
      }

      @Override public void onError(String url, String requestBody, int statusCode, String error, String data) {
        pageCallback.loadPage(statusCode, data);
      }
    });
  }
  /**
   * Sends one order entry with status fixed at "1", wrapped in a JSON array. The params are turned
   * into a string before execute, and the outcome goes to the given SyncHttpCallback, not to a
   * PageCallback.
   */
  public void changeOrderStatus(String ordersn, String time, String realpay, SyncHttpCallback callback) throws JSONException {

    RequestParams params = new RequestParams();
    params.put("m_action", "change_order_status");
    JSONObject param = new JSONObject();
    param.put("order_sn", ordersn);
    param.put("status", "1");
    param.put("time", time);
    param.put("realpay", realpay);
    param.put("transaction_id_app", "123654");
    JSONArray array = new JSONArray();
    array.put(param);
    params.put("m_param", array);
    model.execute(IHttpModel.HttpMethod.POST, UrlConstants.cartApiUrl, params.toString(), String.class, callback);
  }
}
