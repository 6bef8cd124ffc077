/*
 * Sends broadcasts between the app's modules through one lazily created, stateless instance. Each
 * send method builds an Intent for one action constant, may add extras under fixed string keys,
 * limits delivery to this app's package and calls sendBroadcast on the given Context. Receivers
 * must register for the same action string and read extras with the same keys and types. No method
 * waits for or checks delivery, and a null Context throws before anything is sent.
 */
package com.valvato.app.sammydress.util;

import android.content.Context;
import android.content.Intent;

/**
 * @Description 各个模块之间的通信广播
 * 
 */
public class BroadcastUtils {
    /**
     * Private so the only way in is getInstance().
     */
    private BroadcastUtils() {
    }

    /**
     * volatile makes the double-checked locking below sound, because no thread can see a reference
     * to an instance that is not fully constructed.
     */
    private static volatile BroadcastUtils instance = null;

    public static BroadcastUtils getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both passed the first check from each creating an instance.
        if (instance == null) {
            synchronized (BroadcastUtils.class) {
                if (instance == null) {
                    instance = new BroadcastUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Every value is the prefix com.valvato.app.sammydress.action. plus the constant's own name.
     * Receivers match the exact string, so changing a value breaks every receiver of that action.
     */
    public static final String ACTION_GET_MULTIPLE_GOODS_INFO = "com.valvato.app.sammydress.action.ACTION_GET_MULTIPLE_GOODS_INFO";
    public static final String ACTION_RELOAD_CART_INFO = "com.valvato.app.sammydress.action.ACTION_RELOAD_CART_INFO";
    public static final String ACTION_LOG_OUT = "com.valvato.app.sammydress.action.ACTION_LOG_OUT";
    public static final String ACTION_LOGIN_SUCCEED = "com.valvato.app.sammydress.action.ACTION_LOGIN_SUCCEED";
    public static final String ACTION_UPDATE_MYPOSTS = "com.valvato.app.sammydress.action.ACTION_UPDATE_MYPOSTS";
    public static final String ACTION_REVIEW_GOODS = "com.valvato.app.sammydress.action.ACTION_REVIEW_GOODS";
    public static final String ACTION_GET_MY_FAVORITES = "com.valvato.app.sammydress.action.ACTION_GET_MY_FAVORITES";
    public static final String ACTION_MODIFY_CURRENCY = "com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY";
    public static final String ACTION_GET_ADDRESSES = "com.valvato.app.sammydress.action.ACTION_GET_ADDRESSES";
    public static final String ACTION_NETWORK_ERROR = "com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR";
    public static final String ACTION_GET_LOCAL_CART_INFO = "com.valvato.app.sammydress.action.ACTION_GET_LOCAL_CART_INFO";
    public static final String ACTION_UPDATE_HOME = "com.valvato.app.sammydress.action.ACTION_UPDATE_HOME";
    public static final String ACTION_UPDATE_LIKE = "com.valvato.app.sammydress.action.ACTION_UPDATE_LIKE";
    public static final String ACTION_CATEGORIES = "com.valvato.app.sammydress.action.ACTION_CATEGORIES";
    public static final String ACTION_UPDATE_BY_FILTER = "com.valvato.app.sammydress.action.ACTION_UPDATE_BY_FILTER";
    public static final String ACTION_REFRESH_MY_ORDERS = "com.valvato.app.sammydress.action.ACTION_REFRESH_MY_ORDERS";
    public static final String ACTION_SPLASH_END = "com.valvato.app.sammydress.action.ACTION_SPLASH_END";
    public static final String ACTION_CART_COUNT_CHANGED = "com.valvato.app.sammydress.action.ACTION_CART_COUNT_CHANGED";
    public static final String ACTION_HOME_REMARKETING = "com.valvato.app.sammydress.action.ACTION_HOME_REMARKETING";
    public static final String ACTION_ADD_CART_REMARKETING = "com.valvato.app.sammydress.action.ACTION_ADD_CART_REMARKETING";
    public static final String ACTION_SHOPPING_NOW = "com.valvato.app.sammydress.action.ACTION_SHOPPING_NOW";
    public static final String ACTION_SWITCH_TO_ACCOUNT = "com.valvato.app.sammydress.action.ACTION_SWITCH_TO_ACCOUNT";
    public static final String ACTION_DEEP_LINK_PRODUCT = "com.valvato.app.sammydress.action.ACTION_DEEP_LINK_PRODUCT";
    public static final String ACTION_DEEP_LINK_CATEGORY = "com.valvato.app.sammydress.action.ACTION_DEEP_LINK_CATEGORY";
    public static final String ACTION_HIDDE_COUPON_LAYOUT = "com.valvato.app.sammydress.action.ACTION_HIDDE_COUPON_LAYOUT";
    

    /* 购物车商品数量变化 */
    public void sendChangeCartCountBroadcase(Context mContext, int count) {
        // Sent as an int, so receivers read it with getIntExtra under "cart_count".
        Intent intent = new Intent(BroadcastUtils.ACTION_CART_COUNT_CHANGED);
        intent.putExtra("cart_count", count);
        // setPackage restricts delivery to receivers in this app, so other apps with a matching
        // intent filter do not get it. The same step recurs in every method below.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /* 获取多商品销售信息接口 */
    public void sendGetMultipleGoodsInfoBroadcast(Context mContext, String goods_id) {
        Intent intent = new Intent(BroadcastUtils.ACTION_GET_MULTIPLE_GOODS_INFO);
        // The id goes out as a String under "goods_id". sendDeepLinkProductBroadcast uses the same
        // key, so receivers tell the two apart only by action.
        intent.putExtra("goods_id", goods_id);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /* 通知购物车模块刷新数据 */
    public void sendReloadCartInfoBroadcast(Context mContext) {
        // No extras; receivers react to the action alone.
        Intent intent = new Intent(BroadcastUtils.ACTION_RELOAD_CART_INFO);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /* 登录成功广播 */
    public void sendLoginSuccedBroadcast(Context mContext) {
        Intent intent = new Intent(BroadcastUtils.ACTION_LOGIN_SUCCEED);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /* 获取用户地址信息广播 */
    public void sendGetAddressesBroadcast(Context mContext, String address_id) {
        Intent intent = new Intent(BroadcastUtils.ACTION_GET_ADDRESSES);
        // The String id goes under the key "address_id".
        intent.putExtra("address_id", address_id);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /* 用户登出广播 */
    public void sendLogoutBroadcast(Context mContext) {
        Intent intent = new Intent(BroadcastUtils.ACTION_LOG_OUT);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /* 更新 posts 广播 */
    public void sendUpdatePosts(Context mContext, boolean isBackground) {
        Intent intent = new Intent(BroadcastUtils.ACTION_UPDATE_MYPOSTS);
        // The flag goes under "background_show", not the parameter's name, so receivers must read
        // that key as a boolean.
        intent.putExtra("background_show", isBackground);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /* 更新review goods 广播 */
    public void sendGetReviewGoodsBroadcast(Context mContext) {
        // Carries no extras; the action itself is the whole message.
        Intent intent = new Intent(BroadcastUtils.ACTION_REVIEW_GOODS);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /* 获取账户中的收藏数据广播 */
    public void sendGetMyFavoritesBroadcast(Context mContext) {
        // No extras; any receiver decides what to load on its own.
        Intent intent = new Intent(BroadcastUtils.ACTION_GET_MY_FAVORITES);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
    /*修改货币广播*/
    public void sendModifyCurrencyBroadcast(Context mContext) {
        // No extras; a receiver has to look up the current currency itself.
        Intent intent = new Intent(BroadcastUtils.ACTION_MODIFY_CURRENCY);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
    
    /*刷新购买的商品列表*/
    public void sendRefreshMyOrdersBroadcast(Context mContext) {
        // No extras are attached.
        Intent intent = new Intent(BroadcastUtils.ACTION_REFRESH_MY_ORDERS);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
    
    /*网络连接错误*/
    public void sendNetworkErrorBroadcast(Context mContext) {
        // No extras, so receivers cannot learn which request failed.
        Intent intent = new Intent(BroadcastUtils.ACTION_NETWORK_ERROR);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
    
    /*获取本地购物车信息*/
    public void sendGetLocalCartInfoBroadcast(Context mContext) {
        // No extras; the action alone triggers the receiver.
        Intent intent = new Intent(BroadcastUtils.ACTION_GET_LOCAL_CART_INFO);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
    
    /*刷新HomeFragement*/
    public void sendUpdateHomeFragement(Context mContext) {
        // No extras are attached.
        Intent intent = new Intent(BroadcastUtils.ACTION_UPDATE_HOME);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
    
    /*更新点赞信息*/
    public void sendUpdateLike(Context mContext,int postion,String like_count,String goods_is_like,String current_module) {
        // Four extras go out: "position" as an int and "like_count", "goods_is_like" and
        // "current_module" as Strings, so receivers must read the count and like state as text,
        // not as numbers.
        Intent intent = new Intent(BroadcastUtils.ACTION_UPDATE_LIKE);
        intent.putExtra("position", postion);
        intent.putExtra("like_count", like_count);
        intent.putExtra("goods_is_like", goods_is_like);
        intent.putExtra("current_module", current_module);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
    
    /*启动页面结束的action*/
    public void sendSplashEndAction(Context mContext) {
        // No extras; only the action is delivered.
        Intent intent = new Intent(BroadcastUtils.ACTION_SPLASH_END);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
    
    /*添加进购物车进程mobile app remarketing*/
    public void sendAddCartRemarketingBroadcast(Context mContext) {
        // No extras are attached.
        Intent intent = new Intent(BroadcastUtils.ACTION_ADD_CART_REMARKETING);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
    
    /*首页mobile app remarketing*/
    public void sendAddHomeRemarketingBroadcast(Context mContext) {
        // Carries no extras, unlike the cart variant only in its action string.
        Intent intent = new Intent(BroadcastUtils.ACTION_HOME_REMARKETING);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
    
    /*选择购物*/
    public void sendShoppingNowBroadcast(Context mContext) {
        // No extras; the action alone asks receivers to act.
        Intent intent = new Intent(BroadcastUtils.ACTION_SHOPPING_NOW);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
    
    /*切换到账户界面*/
    public void sendSwitchToAccountBroadcast(Context mContext) {
        // No extras are attached.
        Intent intent = new Intent(BroadcastUtils.ACTION_SWITCH_TO_ACCOUNT);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
    
    /*DeepLink 跳转商品详情页*/
    public void sendDeepLinkProductBroadcast(Context mContext,String goods_id) {
        Intent intent = new Intent(BroadcastUtils.ACTION_DEEP_LINK_PRODUCT);
        // The id goes as a String under "goods_id", the same key that
        // sendGetMultipleGoodsInfoBroadcast uses.
        intent.putExtra("goods_id", goods_id);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
    
    /*DeepLink 跳转分类商品列表*/
    public void sendDeepLinkCategoryBroadcast(Context mContext,String category_info) {
        Intent intent = new Intent(BroadcastUtils.ACTION_DEEP_LINK_CATEGORY);
        // The whole category description goes as a single String under "category_info"; receivers
        // parse it themselves.
        intent.putExtra("category_info", category_info);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
    
    /**
     * Sends the coupon-layout action with no extras, restricted to this app's package like every
     * other method here.
     */
    public void sendHideCouponLayoutBroadcast(Context mContext) {
        Intent intent = new Intent(BroadcastUtils.ACTION_HIDDE_COUPON_LAYOUT);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
