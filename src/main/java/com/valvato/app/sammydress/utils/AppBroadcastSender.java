/*
 * Sends the app's in-process notifications through LocalBroadcastManager from one lazily created
 * shared sender. Each method builds an Intent with its own fixed action string, adds any extras
 * under fixed keys, and posts it to the LocalBroadcastManager of the given context. Receivers must
 * register for the exact same action string and read the same extra keys, because nothing else
 * links a sender method to its listeners. The sender keeps no state apart from its instance, so
 * the methods can be called in any order and as often as needed.
 */
package com.valvato.app.sammydress.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.valvato.app.sammydress.mode.SignPointBean;
import com.valvato.library.util.log.Logger;

public class AppBroadcastSender {

    /**
     * volatile makes sure a thread that sees a non-null value also sees a fully constructed
     * object, which the unlocked first check in getInstance depends on.
     */
    private static volatile AppBroadcastSender instance;

    private AppBroadcastSender() {
    }

    /**
     * Double-checked locking: the first null test avoids taking the lock once the instance exists,
     * and the second test inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static AppBroadcastSender getInstance() {
        if (instance == null) {
            synchronized (AppBroadcastSender.class) {
                if (instance == null) {
                    instance = new AppBroadcastSender();
                }
            }
        }
        return instance;
    }

    /**
     * 发送登录成功广播
     */
    public void sendLoginSucceeded(Context context) {
        // Listeners match on this full string, so changing it here without changing the registered
        // IntentFilter silently cuts off every receiver.
        Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_LOGIN_SUCCEED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 退出登录的时候发送
     */
    public void sendLogOut(Context context) {
        Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_LOG_OUT");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 更新MyPosts页面
     */
    public void sendUpdateMyPosts(Context context, boolean update) {
        Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_UPDATE_MYPOSTS");
        // The key "update_My_post" is case-sensitive, so the receiver must read the boolean with
        // exactly this spelling and should give a default for when the extra is missing.
        intent.putExtra("update_My_post", update);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 更新ReviewGoods
     */
    public void sendReviewGoods(Context context) {
        Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_REVIEW_GOODS");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 获取MyFavorites
     */
    public void sendGetMyFavorites(Context context) {
        Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_GET_MY_FAVORITES");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 切换币种的时候发送
     */
    public void sendModifyCurrency(Context context) {
        Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_MODIFY_CURRENCY");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 刷新MyOrders
     */
    public void sendRefreshMyOrders(Context context) {
        Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_REFRESH_MY_ORDERS");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /***
     * 更新点赞的广播
     */
    public void sendUpdateLike(Context context, String like_count, String goods_is_like, String replay_id) {
        Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_UPDATE_LIKE");
        // All three values travel as Strings and are stored unchanged, including null. The
        // receiver gets whatever the caller passed and must do any number parsing itself.
        intent.putExtra("goods_is_like", goods_is_like);
        intent.putExtra("like_count", like_count);
        intent.putExtra("replay_id", replay_id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /***
     * 发送购物车remarketing广播
     */
    public void sendAddCartRemarketing(Context context) {
        Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_ADD_CART_REMARKETING");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /***
     * 发送首页remarketing广播
     */
    public void sendHomeRemarketing(Context context) {
        Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_HOME_REMARKETING");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * 清空购物车后发送
     */
    public void sendClearCartInfo(Context context) {
        Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_CLEAR_CART_INFO");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 同步/更新用户信息
     */
    public void sendUpdateUserInfo(Context context) {
        Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_UPDATE_USER_INFO");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void sendShowCartCounts(Context context) {
        Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_SHOW_CART_COUNTS");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    //更新S币
    public void sendShowNewSPoints(Context context, String s_points) {
        Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_SHOW_NEW_S_POINTS");
        // The points value is sent as a String under "s_points", so a receiver has to convert it
        // before any arithmetic.
        intent.putExtra("s_points", s_points);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    //更新喜欢数目
    public void sendShowNewFavoriteCount(Context context, String favorite_count) {
        Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_SHOW_NEW_FAVORITE_COUNT");
        intent.putExtra("favorite_count", favorite_count);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    //删除喜欢
    public void sendDeleteFavorite(Context context, int delete_position) {
        Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_DELETE_FAVORITE");
        // The position is an int extra. A receiver using getIntExtra must pick a default that
        // cannot be mistaken for a real list position.
        intent.putExtra("delete_position", delete_position);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 显示home界面
     */
    public void sendShowHome(Context context) {
        Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_SHOW_HOME");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /***
     * 通知MenuView更新头像
     */
    public void sendUpdateMenuViewHead(Context context) {
        Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_UPDATE_MENUVIEW_HEAD");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /***
     * 通知获取积分
     */
    public void sendSignInGetPoints(Context context) {
        Logger.debug("sendbroadcarst points_mark_unlogin");
        Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_SIGN_IN_GET_POINTS");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * 通知获取积分-用户登录
     */
    public void sendUserLoginGetPoints(Context context, SignPointBean sign_point) {
        Logger.debug("sendbroadcarst points_mark_logined");
        Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_USER_LOGIN_GET_POINTS");
        // putExtra takes the bean through its Parcelable or Serializable overload, and receivers
        // read it back under "sign_point_bean" with the matching getter.
        intent.putExtra("sign_point_bean", sign_point);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 显示签到积分信息
     */
    public void sendShowMark(Context context) {
        Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_SHOW_MARK");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 结束订单详情界面
     */
    public void sendFinishOrderDetailPage(Context context) {
        Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_FINISH_ORDERDETAIL_PAGE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 同步购物车
     */
    public void sendSyncCart(Context context) {
        Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_SYNC_CART");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
