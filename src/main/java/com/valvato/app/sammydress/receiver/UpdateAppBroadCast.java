/*
 * Installs an app update once DownloadManager reports a finished download. onReceive takes the
 * download id from the broadcast and queries its row. Only when that row's status is successful
 * does it turn the local file URI into a path and pass the File to installApk.
 */
package com.valvato.app.sammydress.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.valvato.app.sammydress.utils.SammydressUtils;

import java.io.File;

/**
 * 在app 版本更新时使用到DownloadManager进行下载更新。
 * 当下载完成时会发送广播 也即只要收到广播，并且收到的状态为下载完成，就可以直接调用系统可直接安装，无需其他操作。
 *
 */
public class UpdateAppBroadCast extends BroadcastReceiver {
    public UpdateAppBroadCast() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra queries download id 0.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,0);
        //先根据id 查询刚才的下载对下载成功与否的状态进行设置
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = downloadManager.query(query);
        // moveToFirst is false when no row matches, so nothing installs. The cursor is closed on
        // both paths.
        if (cursor.moveToFirst() && DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
             //下载完成
            String fileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            // Uri.getPath drops the file scheme from the local URI string, leaving the filesystem
            // path to build the File from.
            SammydressUtils.getInstance().installApk(context,new File(Uri.parse(fileUri).getPath()));
        }
        cursor.close();
    }
}
