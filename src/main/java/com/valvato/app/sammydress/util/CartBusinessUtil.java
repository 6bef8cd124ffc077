/*
 * Keeps one lazily created shared instance that runs the shop's cart and order web calls and edits
 * the local Cart table through the content resolver. Each network method puts app, m_action and a
 * JSON string m_param into RequestParams and posts them to a relative url, mostly "cart.php",
 * through SammydressRestClient. Results come back later, from the response handler, through the
 * callback the caller passed in, so every such method returns before its outcome is known.
 * cartUpload sends local adds, changes and deletes, then writes the server's rec_id and
 * stock-limited quantities back into Cart rows picked by user_id and goods_id. The user id is read
 * from the "prefs_user_id" preference; get_cart_info, cartUpload and checkout_info first require a
 * logged-in user, while create_order requires only a network connection.
 */
package com.valvato.app.sammydress.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressRestClient;
import com.valvato.app.sammydress.account.UserInformation;
import com.valvato.app.sammydress.cart.CartItem;
import com.valvato.app.sammydress.cart.CartUploadCallback;
import com.valvato.app.sammydress.cart.ChangeOrderStatusCallback;
import com.valvato.app.sammydress.cart.CheckOutInfoCallback;
import com.valvato.app.sammydress.cart.CreateOrderCallback;
import com.valvato.app.sammydress.cart.GetCartInfoCallback;
import com.valvato.app.sammydress.db.Cart;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车操作  工具类
 */
public class CartBusinessUtil {
    /**
     * Log tag passed to each LogUtils.d call in this class.
     */
    public static final String TAG = "CartBusinessUtil";


    /**
     * volatile is what makes the double-checked locking in getInstance sound: without it another
     * thread could see a non-null reference to an object whose construction it cannot yet see.
     */
    private static volatile CartBusinessUtil instance = null;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private CartBusinessUtil() {

    }

    public static CartBusinessUtil getInstance() {

        // The first null check skips the lock once the instance exists; the second check, inside
        // the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (CartBusinessUtil.class) {
                if (instance == null) {
                    instance = new CartBusinessUtil();
                }
            }
        }

        return instance;
    }





    /**
     * 修改订单状态接口--- 执行支付结束后修改订单状态
     *
     * @throws JSONException
     */
    public void change_order_status(Context context, final String url, final String app, final String m_action,
                                    final String order_sn, final String status, final String time, final String realpay,
                                    final String transaction_id_app, final ChangeOrderStatusCallback changeOrderStatusCallback) throws JSONException {
        // The payment result is sent as a JSON array holding a single order object, e.g.
        // m_param=[{"order_sn":"A1","status":"1",...}], and the reply is read the same way, as an
        // array whose first element is the result.
        LogUtils.d(TAG, "执行支付结束后修改订单状态操作");
        RequestParams params = new RequestParams();
        params.put("app", app);
        params.put("m_action", m_action);
        JSONObject orders_jsonobject = new JSONObject();
        orders_jsonobject.put("order_sn", order_sn);
        orders_jsonobject.put("status", status);
        orders_jsonobject.put("time", time);
        orders_jsonobject.put("realpay", realpay);
        orders_jsonobject.put("transaction_id_app", transaction_id_app);

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(orders_jsonobject);

        params.put("m_param", jsonArray.toString());
        // The post is asynchronous; this method returns at once and the callback fires later from
        // the handler.
        SammydressRestClient.post(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {

                    JSONArray result_jsonarray = new JSONArray(responseString);
                    LogUtils.d(TAG, "执行支付结束后修改订单状态操作,result:" + responseString);
                    // If the reply array is empty, optJSONObject gives null and the next line
                    // throws a NullPointerException. A missing "status" or "order_sn" key throws
                    // JSONException. Both land in the catch below and are reported as a failure.
                    JSONObject result_jsonobject = result_jsonarray.optJSONObject(0);
                    String result_status = result_jsonobject.getString(
                            "status");
                    String result_order_sn = result_jsonobject.getString(
                            "order_sn");

                    // 调用成功的条件,修改订单信息的状态为1， 并且order_sn相等
                    if ("1".equals(result_status) && (order_sn).equals(result_order_sn)) {
                        // Success needs both conditions: a reply of status "1" for a different
                        // order_sn is still reported as a failure.
                        changeOrderStatusCallback.onChangedOrderStatusSucceed(responseString);
                    } else {
                        changeOrderStatusCallback.onChangeOrderStatusFailed(responseString);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The raw response is passed even on a parse error, so the callback may
                    // receive text that is not JSON.
                    changeOrderStatusCallback.onChangeOrderStatusFailed(responseString);

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // 请求失败时通知调用方
                changeOrderStatusCallback.onChangeOrderStatusFailed(responseString);
            }
        });
    }


    /**
     * 生成订单后，清空本地相应的购物车数据库数据
     *
     * @param context
     */
    public void removeSpecialCartInformation(Context context) {

        // The delete matches every Cart row whose user_id equals the stored prefs_user_id. All of
        // that user's cart rows are removed, not only the goods that went into the order.
        LogUtils.d(TAG, "生成订单后，清空本地相应的购物车数据库数据");
        //此次需要清空本地相应的购物车商品, 而不是删除所有购物车商品
        int num = context.getContentResolver().delete(Cart.CONTENT_URI, "user_id =? ",
                new String[]{UserInformation.getInstance().getStringByPrefsKey(
                        context, "prefs_user_id", "")});
        // num is the row count returned by the content resolver's delete.
        LogUtils.d(TAG, "生成订单后，清空本地相应的购物车数据库数据操作完毕,num:" + num);


    }

    /**
     * 本地购物车与网络购物车同步完毕，将本地数据库Cart表的字段from 更新为 fromweb,避免下次再次上传购物车商品
     * 购物车状态更新
     */
    public void updateCartStatu(Context context, String user_id, String newStatu) {
        LogUtils.d(TAG, "本地购物车与网络购物车同步完毕，将本地数据库Cart表的字段from 更新为 fromweb,避免下次再次上传购物车商品");
        // Every Cart row of the given user gets data_from = newStatu. cartUpload leaves out of its
        // "add" list any item whose data_from is "from web" or "has been uploaded", so relabelling
        // rows here keeps them from being uploaded again.
        ContentValues values = new ContentValues();
        values.put("data_from", newStatu);

        context.getContentResolver().update(Cart.CONTENT_URI, values,
                "user_id =? "
                , new String[]{user_id});

    }


    /**
     * 获取网络购物车数据，仅在登录后执行
     */
    public void get_cart_info(final Context context, final GetCartInfoCallback getCartInfoCallback) throws JSONException {
        // When the user is not logged in, no request is made and neither callback method is
        // called, so the caller gets no reply at all.
        if (UserInformation.getInstance().isLogin(context)) {
            LogUtils.d(TAG, "执行获取网络购物车数据操作");
            final String url = "cart.php";
            RequestParams params = new RequestParams();
            params.put("app", "1");
            params.put("m_action", "get_cart_info");
            JSONObject paramJsonObject = new JSONObject();
            paramJsonObject.accumulate("user_id", UserInformation.getInstance().getStringByPrefsKey(
                    context, "prefs_user_id", ""));
            params.put("m_param", paramJsonObject.toString());
            SammydressRestClient.post(context, url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // The response body is handed over unparsed; parsing the cart contents is left
                    // to the callback.
                    getCartInfoCallback.onGetCartInfoSucceed(responseString);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    getCartInfoCallback.onGetCartInfoFailed(responseString);
                }
            });

        }
    }

    /**
     * 上传购物车商品接口,add、modify和delete节点放在同一JSONObject中上传
     *
     * @throws JSONException
     */
    public void cartUpload(final Context context, final LinkedList<CartItem> add_or_modify_cartitems,
                           ArrayList<CartItem> deleted_items, final CartUploadCallback cartUploadCallback) throws JSONException {
        // If the user is not logged in, the else branch at the end reports
        // onCartUploadFailed(null) without sending anything.
        if (UserInformation.getInstance().isLogin(context)) {
            LogUtils.d(TAG, "开始执行上传购物车商品操作");
            String url = "cart.php";
            String app = "1";
            String m_action = "cartUpload";
            RequestParams params = new RequestParams();
            params.put("app", app);
            params.put("m_action", m_action);
            JSONObject paramJsonObject = new JSONObject();
            paramJsonObject.accumulate("user_id", UserInformation.getInstance().getStringByPrefsKey(
                    context, "prefs_user_id", ""));
            // The version sent here comes from R.string.current_version_int, not from the
            // current_version string that create_order sends.
            paramJsonObject.accumulate("version", context.getString(R.string.current_version_int));
            JSONObject toBeAddedJsonObject = new JSONObject();
            // The "add" object is keyed by each item's index in the list, so skipped items leave
            // gaps. For example, if item 1 is skipped, the result is {"0":{...},"2":{...}}.
            for (int i = 0; i < add_or_modify_cartitems.size(); i++) {
                CartItem item = add_or_modify_cartitems.get(i);
                String from = item.getData_from();
                // Only items whose data_from is neither "from web" nor "has been uploaded" count
                // as new. This includes items with a null data_from.
                if (!"from web".equals(from) && !"has been uploaded".equals(from)) {
                    // 获取当前要添加商品到网络的数量
                    String out_of_stock_str = item.getOut_of_stock_str();
                    String quantify;
                    // out_of_stock_str has the form "<goods_id>|<quantity>", as the goods_id
                    // lookup near the end of onSuccess shows. For "123|2" the quantity sent is
                    // "2". With no "|", indexOf returns -1 and substring(0) yields the whole
                    // string.
                    if (out_of_stock_str == null) {
                        // 没有缺货，不存在新的数量
                        quantify = item.getGoods_number();
                    } else {
                        // 存在缺货
                        quantify = out_of_stock_str.substring(out_of_stock_str.indexOf("|") + 1);
                    }
                    // Each index is used only once per loop, so accumulate acts like put and never
                    // builds an array.
                    toBeAddedJsonObject.accumulate(String.valueOf(i), new JSONObject().put("productId", item.getGoods_id()).put("quantity", quantify).put("lastModified", item.getLast_modified()
                    ));
                }
            }
            paramJsonObject.put("add", toBeAddedJsonObject);
            LogUtils.d(TAG, "网络数据库待新增商品:" + toBeAddedJsonObject.toString());

            JSONObject toBeChangedJsonObject = new JSONObject();
            for (int i = 0; i < add_or_modify_cartitems.size(); i++) {
                CartItem item = add_or_modify_cartitems.get(i);
                String from = item.getData_from();
                // Items whose data_from is neither "from local" nor "has been uploaded" are sent
                // as changes. A value matching none of the three labels, null included, passes
                // both filters, so that item appears in "add" and in "modify".
                if (!"from local".equals(from) && !"has been uploaded".equals(from)) {
                    String out_of_stock_str = item.getOut_of_stock_str();
                    String quantify;
                    if (out_of_stock_str == null) {
                        quantify = item.getGoods_number();
                    } else {
                        // Unlike the add branch, which sends the stock figure outright, a change
                        // sends the smaller of the cart count and the stock. Cart "5" with "123|3"
                        // sends "3"; cart "2" with "123|3" sends "2". A non-numeric count throws
                        // NumberFormatException out of cartUpload before any request is made.
                        if (Integer.valueOf(item.getGoods_number()) < Integer.valueOf(
                                out_of_stock_str.substring(out_of_stock_str.indexOf("|") + 1))) {
                            quantify = item.getGoods_number();
                        } else {
                            quantify = out_of_stock_str.substring(out_of_stock_str.indexOf("|") + 1);
                        }
                    }
                    LogUtils.d(TAG, "modify goods,quantify:" + quantify);
                    // A change refers to the server's cart record by rec_id, sent as uniqueId.
                    toBeChangedJsonObject.accumulate(String.valueOf(i), new JSONObject().put("uniqueId", item.getRec_id()).put("quantity", quantify).put(
                            "lastModified", item.getLast_modified()).put("productId", item.getGoods_id()));
                }

            }
            paramJsonObject.put("modify", toBeChangedJsonObject);
            LogUtils.d(TAG, "网络数据库待修改商品:" + toBeChangedJsonObject.toString());
            JSONArray toBeDeletedJsonArray = new JSONArray();
            // Only items with a non-empty rec_id are listed for deletion, because an item that was
            // never uploaded has no server record to remove.
            for (int i = 0; i < deleted_items.size(); i++) {
                // 添加待删除的购物车商品
                String rec_id = deleted_items.get(i).getRec_id();
                if (null != rec_id && !"".equals(rec_id)) {
                    toBeDeletedJsonArray.put(rec_id);
                }
            }
            paramJsonObject.put("delete", toBeDeletedJsonArray);
            LogUtils.d(TAG, "网络数据库待删除商品:" + toBeDeletedJsonArray.toString());
            // m_param always carries the keys user_id, version, add, modify and delete, even when
            // the add, modify and delete collections are empty.
            params.put("m_param", paramJsonObject.toString());

            SammydressRestClient.post(context, url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    LogUtils.d(TAG, "cartUpload onSuccess,cartUpload:" + responseString);
                    try {
                        // A reply that is not a JSON object throws here and ends up in the catch
                        // below, which reports a failure.
                        JSONObject jsonObject = new JSONObject(responseString);
                        /**
                         * 返回msg节点时，本地不再做操作直接返回
                         *
                         * */
                        if (jsonObject.has("msg")) {
                            // In this case no local rows are changed and success is not reported.
                            cartUploadCallback.onCartUploadFailed(responseString);
                            return;
                        }
                        //返回结果的更新操作
                        if (jsonObject.has("add")) {
                            // If "add" is not an array, or an entry lacks productId or uniqueId,
                            // the exception goes to the outer catch and the upload is reported as
                            // failed. Rows already updated for earlier entries keep their changes.
                            JSONArray add_jsonarray = jsonObject.getJSONArray("add");
                            for (int i = 0; i < add_jsonarray.length(); i++) {
                                // 更新本地数据库,把返回的rec_id 填写到本地购物车的rec_id字段中，本质是更新本地数据库
                                JSONObject add_jsonobject = add_jsonarray.optJSONObject(i);
                                String productId = add_jsonobject.getString("productId");
                                String uniqueId = add_jsonobject.getString("uniqueId");
                                LogUtils.d(TAG, "productId:" + productId + ",uniqueId:" + uniqueId);
                                // Every item whose goods_id matches gets the uniqueId, both on the
                                // in-memory CartItem and in its database rows. Two list items with
                                // the same goods_id would therefore share one rec_id.
                                for (CartItem item : add_or_modify_cartitems) {
                                    if (productId.equals(item.getGoods_id())) {
                                        item.setRec_id(uniqueId);
                                        Cursor cursor = null;
                                        try {
                                            // The query only checks that at least one matching row
                                            // exists. The update below then changes all rows for
                                            // this user and goods_id.
                                            cursor = context.getContentResolver().
                                                    query(Cart.CONTENT_URI,
                                                            null, "user_id=? and goods_id=?",
                                                            new String[]{UserInformation.getInstance()
                                                                    .getStringByPrefsKey(
                                                                            context, "prefs_user_id", ""),
                                                                    productId},
                                                            null);
                                            if (cursor != null && cursor.getCount() >= 1) {
                                                ContentValues values = new ContentValues();
                                                values.put("rec_id", uniqueId);
                                                // 判断新增的商品是否有缺货的情况，若有缺货，则会更新本地对应商品的数量
                                                String out_of_stock_str = item.getOut_of_stock_str();
                                                // For an added item that had a stock shortfall, the
                                                // local count is set to the stock figure, the same
                                                // quantity the add request sent.
                                                if (out_of_stock_str != null) {
                                                    values.put("goods_number", out_of_stock_str.substring(
                                                            out_of_stock_str.indexOf("|") + 1));
                                                }
                                                context.getContentResolver().update(Cart.CONTENT_URI, values,
                                                        "user_id=? and goods_id=?",
                                                        new String[]{UserInformation.getInstance()
                                                                .getStringByPrefsKey(
                                                                        context, "prefs_user_id", ""),
                                                                productId});

                                            }
                                        } catch (Exception e) {
                                            // A database error for one item is only logged, so the
                                            // remaining items and entries are still processed.
                                            e.printStackTrace();
                                        } finally {
                                            if (cursor != null) {
                                                // The cursor is closed in finally whether or not the
                                                // query or update threw.
                                                cursor.close();
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (jsonObject.has("modify")) {
                            String modify_result = jsonObject.getString("modify");
                            // Only the value "0" triggers local changes. Any other modify result
                            // leaves the Cart table untouched, and the upload is still reported as
                            // succeeded.
                            if ("0".equals(modify_result)) {
                                // modify 为 0 时，按缺货信息重新修改本地数据
                                for (CartItem item : add_or_modify_cartitems) {
                                    String out_of_stock_str = item.getOut_of_stock_str();
                                    if (out_of_stock_str != null) {
                                        /**
                                         * 存在缺货商品时，本地数量更新为购买数量与库存中较小者
                                         */
                                        ContentValues values = new ContentValues();
                                        String goods_number;
                                        // The same rule as in the modify request: the stored count
                                        // is the smaller of the cart count and the stock.
                                        if (Integer.valueOf(item.getGoods_number()) < Integer.valueOf(
                                                out_of_stock_str.substring(out_of_stock_str.indexOf("|") + 1))) {
                                            goods_number = item.getGoods_number();
                                        } else {
                                            goods_number = out_of_stock_str.substring(
                                                    out_of_stock_str.indexOf("|") + 1);
                                        }
                                        values.put("goods_number", goods_number);
                                        // The goods_id used for the update is taken from
                                        // out_of_stock_str, the part before "|" (e.g. "123" from
                                        // "123|2"), not from the item itself.
                                        context.getContentResolver().update(Cart.CONTENT_URI, values,
                                                "user_id=? and goods_id=?",
                                                new String[]{UserInformation.getInstance()
                                                        .getStringByPrefsKey(
                                                                context, "prefs_user_id", ""),
                                                        out_of_stock_str.substring(0, out_of_stock_str.indexOf("|"))});
                                    }
                                }
                            }

                        }

                    } catch (Exception e) {
                        // Parse and database errors are logged and reported as a failure with
                        // the raw response.
                        e.printStackTrace();
                        cartUploadCallback.onCartUploadFailed(responseString);
                        return;
                    }
                    // Reached when the reply has no "msg" and no exception occurred, whether or
                    // not any local row was actually changed.
                    cartUploadCallback.onCartUploadSucceed(responseString);


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    LogUtils.d(TAG, "onFailure,cartUpload:" + responseString);

                    // A network failure passes null rather than the response body.
                    cartUploadCallback.onCartUploadFailed(null);
                }

            });

        } else {
            cartUploadCallback.onCartUploadFailed(null);

        }
    }

    /**
     * 执行check out操作
     *
     * @param context
     * @param ordersn         订单编号
     * @param coupon          优惠劵
     * @param addressId       地址
     * @param checkOutInfoCallback
     * @throws JSONException
     */
    public void checkout_info(Context context, String ordersn, String coupon, String addressId,
                              final CheckOutInfoCallback checkOutInfoCallback) throws JSONException {
        // Without a login the callback fails with null at once, and no request is made.
        if (!UserInformation.getInstance().isLogin(context)) {
            checkOutInfoCallback.onCheckOutInfoFailed(null);
            return;
        }
        LogUtils.d(TAG, "执行check out操作.");
        String url = "cart.php";
        RequestParams params = new RequestParams();
        params.put("app", "1");
        params.put("is_android", "1");
        params.put("m_action", "checkout_info");
        JSONObject paramJsonObject = new JSONObject();
        paramJsonObject.accumulate("userId", UserInformation.getInstance().getStringByPrefsKey(
                context, "prefs_user_id", ""));
        paramJsonObject.accumulate("coupon", coupon);
        // A null or empty addressId falls back to the address id stored under
        // "prefs_goods_address_id".
        if (addressId != null && !"".equals(addressId)) {
            // 送货地址非空，直接采用即可
            paramJsonObject.accumulate("addressId", addressId);
        } else {
            paramJsonObject.accumulate("addressId", UserInformation.getInstance().getStringByPrefsKey(
                    context, "prefs_goods_address_id", ""));
        }
        paramJsonObject.accumulate("orderSn", ordersn);
        params.put("m_param", paramJsonObject.toString());

        SammydressRestClient.post(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The checkout reply is passed on unparsed, and every network failure is reported
                // with null.
                checkOutInfoCallback.onCheckOutInfoSucceed(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                checkOutInfoCallback.onCheckOutInfoFailed(null);
            }
        });


    }


    /**
     * 生成订单，仅在有网络连接时执行
     */
    public void create_order(Context context, String pay_name, final String pay_id, final String add_time, final String order_sn,
                             final String order_id, String order_status, final String realpay, final String pay_time, final String user_id,
                             final String country, final String province, final String city, final String tel,
                             final String zipCode, final String addressId, final String email, final String consignee,
                             final String address, final String order_amount, final String goods_amount, final String yuan_goods_amount,
                             final String shipping_fee, final String need_traking_number, final String insure_fee,
                             final String promotion_code, final String used_point, final String point_money, final String shipping_id,
                             final String shipping_name,

                             final String gift_card_no, final CreateOrderCallback createOrderCallback) throws JSONException {

        // Without a connection the method returns without sending anything and without calling the
        // callback.
        if (!HttpUtils.isConnected(context)) {
            return;
        }
        String url = "cart.php";
        String app = "1";
        String is_android = "1";
        String m_action = "create_order";
        RequestParams params = new RequestParams();
        params.put("app", app);
        params.put("is_android", is_android);
        params.put("m_action", m_action);
        JSONObject paramJsonObject = new JSONObject();
        paramJsonObject.accumulate("pay_name", pay_name);
        paramJsonObject.accumulate("pay_id", pay_id);
        paramJsonObject.accumulate("add_time", add_time);
        paramJsonObject.accumulate("order_sn", order_sn);
        paramJsonObject.accumulate("order_id", order_id);
        paramJsonObject.accumulate("order_status", order_status);
        paramJsonObject.accumulate("realpay", realpay);
        paramJsonObject.accumulate("pay_time", pay_time);
        paramJsonObject.accumulate("user_id", user_id);
        paramJsonObject.accumulate("country", country);
        paramJsonObject.accumulate("province", province);
        paramJsonObject.accumulate("city", city);
        paramJsonObject.accumulate("tel", tel);
        paramJsonObject.accumulate("zipcode", zipCode);
        paramJsonObject.accumulate("addressId", addressId);
        paramJsonObject.accumulate("email", email);
        paramJsonObject.accumulate("consignee", consignee);
        paramJsonObject.accumulate("address", address);
        // 订单金额保留两位小数
        paramJsonObject.accumulate("order_amount", String.format(Locale.US, "%.2f", Double.valueOf(order_amount)));
        paramJsonObject.accumulate("goods_amount", goods_amount);
        paramJsonObject.accumulate("yuan_goods_amount", yuan_goods_amount);
        paramJsonObject.accumulate("shipping_fee", shipping_fee);
        paramJsonObject.accumulate("Need_Traking_number", need_traking_number);
        paramJsonObject.accumulate("insure_fee", insure_fee);
        paramJsonObject.accumulate("promotion_code", promotion_code);
        paramJsonObject.accumulate("used_point", used_point);
        paramJsonObject.accumulate("point_money", point_money);
        paramJsonObject.accumulate("shipping_id", shipping_id);
        paramJsonObject.accumulate("shipping_name", shipping_name);
        // The app version string is read from R.string.current_version.
        paramJsonObject.accumulate("app_version", context.getString(R.string.current_version));
        // When gift_card_no is null, the key is left out of the order entirely.
        if (gift_card_no != null) {
            paramJsonObject.accumulate("gift_card_no", gift_card_no);
        }
        JSONObject orders_json_object = new JSONObject();
        // The order fields are nested under "orders", giving m_param={"orders":{...}}.
        orders_json_object.put("orders", paramJsonObject);

        params.put("m_param", orders_json_object.toString());


        SammydressRestClient.post(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, Header[] headers, final String responseString) {
                try {
                    // The literal reply "fail" is a failure. Any other reply must be a JSON array
                    // whose first object has non-null order_id and order_sn. isNull is also true
                    // for missing keys.
                    if ("fail".equals(responseString)) {
                        createOrderCallback.onCreateOrderFailed(responseString);
                    } else {
                        JSONArray jsonArray = new JSONArray(responseString);
                        JSONObject detailJsonObject = jsonArray.optJSONObject(0);
                        if (detailJsonObject.isNull("order_id") || detailJsonObject.isNull("order_sn")) {
                            createOrderCallback.onCreateOrderFailed(responseString);
                        } else {
                            createOrderCallback.onCreateOrderSucceed(responseString);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors, including a null first element, report failure with null
                    // instead of the response.
                    createOrderCallback.onCreateOrderFailed(null);
                }

            }

            @Override
            public void onFailure(final int statusCode, Header[] headers, final String responseString, Throwable throwable) {
                createOrderCallback.onCreateOrderFailed(null);


            }
        });
    }

    /**
     * 购物车新增加一种商品
     */
    public void addOneGoods(Context context, String db_param_goods_id, String db_param_goods_img, String db_param_goods_name,
                            String db_param_color, String db_param_size, String db_param_buy_qty, String db_param_shop_price,
                            String db_param_last_modified, String db_param_rec_id, String db_user_id, String db_cat_name,
                            String db_if_sent_remarketing, String db_param_from, String db_cat_id) {

        LogUtils.d(TAG, "add to db,cat_id-->" + db_cat_id);
        // Inserts one new row from the given values. No lookup for an existing row with the same
        // goods_id is made here first.
        ContentValues values = new ContentValues();
        values.put("goods_id", db_param_goods_id);
        values.put("goods_img", db_param_goods_img);
        values.put("goods_name", db_param_goods_name);

        values.put("color", db_param_color);
        values.put("size", db_param_size);
        values.put("goods_number", db_param_buy_qty);
        values.put("price", db_param_shop_price);
        values.put("last_modified", db_param_last_modified);
        values.put("rec_id", db_param_rec_id);
        values.put("user_id", db_user_id);
        values.put("cat_name", db_cat_name);
        values.put("if_sent_remarketing_info", db_if_sent_remarketing);
        // data_from sets how cartUpload later classifies this item: as an add, a change, both, or
        // neither.
        values.put("data_from", db_param_from);
        values.put("cat_id", db_cat_id);
        Uri uri = context.getContentResolver().insert(Cart.CONTENT_URI, values);
        // The returned uri is only logged. Callers cannot tell from this method whether the insert
        // succeeded.
        LogUtils.d(TAG, "购物车增加一个商品,反馈uri:" + uri);

    }

}
