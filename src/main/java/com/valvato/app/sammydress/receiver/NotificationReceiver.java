/*
 * Handles a tap on a push notification by opening the app with the notification's data URI. If no
 * network is available the tap is ignored. Otherwise isAppRunning decides the route. When the
 * app's process is foreground or visible, MainActivity starts in a new task with the URI.
 * Otherwise the package's launch intent starts with the URI, resetting the task if needed.
 */
package com.valvato.app.sammydress.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.valvato.app.sammydress.view.activity.system.MainActivity;
import com.valvato.library.util.log.Logger;

import java.util.List;

/**
 * 该类作用:当点击手机的通知栏时,控制app跳转.
 */
public class NotificationReceiver extends BroadcastReceiver {

    public NotificationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("NotificationReceiver", "app 跳转>>>>>");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Without an active, available network the broadcast returns before opening anything.
        if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
            return;
        }
        // The data URI is the one NotificationHelper set through Intent.parseUri on the push url.
        Uri uri = intent.getData();
        Logger.info("NotificationReceiver", "app 跳转>>>>uri:" + uri);

        boolean isAlive = false;
        isAlive = NotificationReceiver.isAppRunning(context);

        if (isAlive) {
            Logger.info("NotificationReceiver", "the app process is Alive");
            Intent intent1 = new Intent(context, MainActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.setData(uri);
            context.startActivity(intent1);
        } else {
            Logger.info("NotificationReceiver", "the app process is dead");
            // The launch intent is looked up by the literal package name. RESET_TASK_IF_NEEDED
            // lets an existing task be brought forward in a reset state.
            Intent intent1 = context.getPackageManager().getLaunchIntentForPackage("com.valvato.app.sammydress");
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent1.setData(uri);
            context.startActivity(intent1);
        }

    }

    /**
     * Returns true only if a process named exactly "com.valvato.app.sammydress" has foreground or
     * visible importance. A background or cached process counts as not running.
     */
    public static boolean isAppRunning(Context context) {
        boolean isAppRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        // A null process list is treated as not running.
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                if (processInfo.processName.equals("com.valvato.app.sammydress")) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isAppRunning = true;
                        break;
                    }
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                        isAppRunning = true;
                        break;
                    }
                }

            }
        }
        return isAppRunning;
    }
}
