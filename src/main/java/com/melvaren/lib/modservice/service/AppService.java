/*
 * Runs two background jobs on an IntentService worker thread and reports each result by
 * broadcasting the started intent back through LocalBroadcastManager, with extras added. The query
 * job looks up app information by name through AppInfoRequest. The download job reuses a matching
 * file already in the public Downloads folder, or queues the apk with DownloadManager and waits
 * for it to finish. Intents are handled one at a time, so a download still being waited on delays
 * any query queued after it.
 */
package com.melvaren.lib.modservice.service;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melvaren.useragent.request.AppInfoRequest;
import com.melvaren.useragent.result.AppInfoResult;

import java.io.File;

public class AppService extends IntentService {

    /**
     * The action strings are also the broadcast actions, since results go out on the same intent.
     */
    private static final String QUERY_APP_INFO = "action.queryAppInfo";
    private static final String DOWNLOAD_APP = "action.downloadApp";

    private static final String APP_INFO = "extra.appInfo";
    private static final String APK_FILE_PATH = "extra.apkFilePath";


    private static String appNameExtra = "extra.appName";


    public static void startQueryAppInfo(Context context, String appName) {
        Intent intent = new Intent(context, AppService.class);
        intent.setAction(QUERY_APP_INFO);
        intent.putExtra(appNameExtra, appName);
        context.startService(intent);
    }

    public static void startDownloadApp(Context context, AppInfoResult appInfoResult) {
        Intent intent = new Intent(context, AppService.class);
        intent.setAction(DOWNLOAD_APP);
        intent.putExtra(APP_INFO, appInfoResult);
        context.startService(intent);
    }

    public AppService() {
        super("AppService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (QUERY_APP_INFO.equals(action)) {
            String appName = intent.getStringExtra(appNameExtra);
            // An empty or missing name sends no broadcast at all.
            if (!TextUtils.isEmpty(appName)) {
                AppInfoResult appInfoResult = new AppInfoRequest().fetchAppInfo(appName);
                intent.putExtra(APP_INFO, appInfoResult);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
            return;
        }

        if (DOWNLOAD_APP.equals(action)) {
            AppInfoResult appInfoResult = intent.getParcelableExtra(APP_INFO);
            if (appInfoResult != null) {
                // One of two fixed names is chosen by whether the app name contains cashregister
                // in any case, then a dash and the version are appended; for version 3.2 the file
                // is <name>-3.2 in Downloads.
                String appFileName = appInfoResult.getAppName().toLowerCase().contains("cashregister") ? "示例商家收银" : "示例商家开店进销存";
                String apkFileName = appFileName + "-" + appInfoResult.getVersion();
                File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apkFileName);
                // 已下载过则直接回传文件路径
                if (apkFile.exists()) {
                    intent.putExtra(APP_INFO, appInfoResult);
                    intent.putExtra(APK_FILE_PATH, apkFile.getAbsolutePath());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    return;
                }
                Uri uri = Uri.parse(appInfoResult.getDownloadUrl());
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // Same directory and name as apkFile above, so the exists check finds this
                // download next time, and the path broadcast after success points to it.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkFileName);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Wi-Fi only, so on other networks the download waits for Wi-Fi while the loop
                // below keeps polling.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

                request.setTitle(apkFileName);
                request.setDescription("请点击安装最新版本");
                request.setMimeType("application/vnd.android.package-archive");


                DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                long downloadId = downloadManager.enqueue(request);
                // 下载完成后同样回传文件路径, 由界面提示安装; 下载失败或被取消则不回传
                if (waitForDownload(downloadManager, downloadId)) {
                    intent.putExtra(APK_FILE_PATH, apkFile.getAbsolutePath());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * 等待下载结束(每秒查询一次), 成功返回 true; 失败或下载已被移除返回 false。
     */
    private static boolean waitForDownload(DownloadManager downloadManager, long downloadId) {
        // Polls the row for this id once a second. A null cursor or a missing row leaves the
        // status at STATUS_FAILED, so a removed download ends the wait with false. Pending,
        // running and paused states keep looping with no time limit.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        while (true) {
            Cursor cursor = downloadManager.query(query);
            int status = DownloadManager.STATUS_FAILED;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                }
                cursor.close();
            }
            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                return status == DownloadManager.STATUS_SUCCESSFUL;
            }
            SystemClock.sleep(1000);
        }
    }
}
