/*
 * Posts a custom-layout notification whose tap sends a broadcast to NotificationReceiver. show
 * parses the push url into an Intent, retargets it at NotificationReceiver and wraps it in a
 * broadcast PendingIntent. buildNotification fills a RemoteViews layout with the title and text
 * and posts it with sound, vibration and lights. show needs the Context constructor, since context
 * is used for the intent, the PendingIntent and the system service.
 */
package com.valvato.app.sammydress.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.valvato.app.sammydress.R;

/**
 * 消息通知
 *
 */
public class NotificationHelper {

    private String tag = NotificationHelper.class.getSimpleName();

    private Context context;

    public NotificationHelper() {
    }

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * 显示消息通知
     *
     * @param msg
     */
    public void show(String title,String msg,String url) {
        // A null or empty message posts nothing.
        if (TextUtils.isEmpty(msg)) return;
        try {
            // A url that cannot be parsed throws here and is caught below, so no notification
            // appears.
            Intent intent = Intent.parseUri(url,0);
            intent.setClass(context,NotificationReceiver.class);
            // Seconds since the epoch, so pushes in different seconds get distinct PendingIntents.
            // FLAG_UPDATE_CURRENT lets a matching existing one take this intent's extras.
            int requestCode = (int) (System.currentTimeMillis()/1000);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,requestCode,intent,PendingIntent.FLAG_UPDATE_CURRENT);
            buildNotification(context,pendingIntent,title,msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * notification：跳转activity或broadcast
     * @param context 必选
     * @param contentIntent configurePendingIntent:必选，设置新起一个父界面或者回到父界面；跳转页面一定要携带的参数也在此处设置
     * @param title
     * @param content
     */
    private void buildNotification(Context context,PendingIntent contentIntent,String title,String content) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        /**
         * 非默认布局
         */
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_custom_notification);
        remoteViews.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
        remoteViews.setTextViewText(R.id.title, title);//设置标题
        remoteViews.setTextViewText(R.id.text, content);//设置内容

        Notification notification = builder.setContent(remoteViews)
                .setDefaults(Notification.DEFAULT_VIBRATE|Notification.DEFAULT_SOUND|Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)//点击系统通知栏消息之后消失
                .setWhen(System.currentTimeMillis())//时间
                .setContentIntent(contentIntent)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_notifiy)
                .build();
        // The id is the post time in milliseconds truncated to int, so successive notifications
        // normally get different ids and do not replace one another.
        manager.notify((int) notification.when, notification);
    }
}
