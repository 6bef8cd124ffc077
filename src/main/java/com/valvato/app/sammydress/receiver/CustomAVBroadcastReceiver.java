/*
 * Receives push broadcasts whose extras carry a JSON payload under the key
 * com.avos.avoscloud.Data. It reads title, alert and url from that payload and hands them to
 * NotificationHelper, which posts the notification. Any failure on the way is caught and only
 * logged.
 */
package com.valvato.app.sammydress.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvato.library.util.StringUtils;
import com.valvato.library.util.log.Logger;

import org.json.JSONObject;

/**
 * 推送消息接收器:收到推送消息后用来处理推送消息
 *
 */
public class CustomAVBroadcastReceiver extends BroadcastReceiver {

    private NotificationHelper notifier;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("CustomAVBroadcastReceiver>>>Get Broadcat");
        if(intent == null) {
            return;
        }

        try {
            // A missing extras bundle or payload fails inside the try, so nothing is shown and
            // only an error is logged.
            String jsonData = intent.getExtras().getString("com.avos.avoscloud.Data");
            JSONObject object = new JSONObject(jsonData);
            Logger.debug("CustomAVBroadcastReceiver>>>Data:"+object);
            String title = object.optString("title");
            // alert is read with getString, so a payload without it throws and shows nothing.
            // title and url are read with optString and may be absent.
            String alert = object.getString("alert");
            String url=object.optString("url");
            title=StringUtils.isEmpty(title)?"":title;
            showNotification(context,title,alert,url);
        } catch (Exception e) {
            Logger.error("CustomAVBroadcastReceiver", "CustomAVBroadcastReceiver>>>Push message json exception: " + e.getMessage());
        }

    }

    /**
     * 推送消息
     *
     * @param msg
     */
    private void showNotification(Context context,String title,String msg,String url) {
        // A new helper is built for each push, bound to the receiving context.
        notifier = new NotificationHelper(context);
        notifier.show(title,msg,url);
    }

}
