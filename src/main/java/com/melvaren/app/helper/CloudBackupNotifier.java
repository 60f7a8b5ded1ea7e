/*
 * Shows, replaces and cancels a single notification about cloud backup. All three methods use id
 * 100000, so the result notification replaces the "started" one and cancelling removes either.
 * Only the result notification carries a PendingIntent, and it opens the app's launcher activity.
 */
package com.melvaren.app.helper;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.melvaren.app.util.NotificationUtils;

/**
 * 云备份通知触发器
 */
public class CloudBackupNotifier {

    /**
     * 发起云备份时显示一个通知
     * @param context 上下文
     */
    public static void notifyBackupStarted(Context context){

        NotificationUtils.showNotification(context, 100000, "",
                "正在为您的数据进行云备份...");
    }

    /**
     * 云备份结束后显示结果通知.点击通知可跳转到应用
     * @param context 上下文
     */
    public static void notifyBackupResult(Context context, boolean isSuccess, String tips){

        String title = "";
        String content = "";
        // Both branches leave the title empty. A failure shows the given tips, or nothing if tips
        // is empty or null. A success shows a fixed message.
        if (!isSuccess){
            title = "";
            content = TextUtils.isEmpty(tips) ? "" : tips;
        }else{
            content = "您的数据已经存入云端妥善保管.";
        }

        // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is reused
        // and its extras are replaced instead of a new one being created.
        NotificationUtils.showNotificationWithIntent(context,
                PendingIntent.getActivity(context, 0, buildLaunchIntent(context), PendingIntent
                        .FLAG_UPDATE_CURRENT),
                100000,
                title,
                content);
    }

    /**
     * 取消备份通知
     * @param context 上下文
     */
    public static void cancelBackupNotification(Context context){
        NotificationUtils.cancelNotification(context, 100000);
    }

    private static Intent buildLaunchIntent(Context context){

        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setPackage(context.getPackageName());

        // The query is limited to this package's launcher activities. If none match, next() throws
        // NoSuchElementException before the null check below is reached.
        ResolveInfo resolveInfo = context.getPackageManager().queryIntentActivities
                (launchIntent, 0).iterator().next();

        Intent intent = null;
        if (resolveInfo != null){
            String packageName = resolveInfo.activityInfo.packageName;
            String activityName = resolveInfo.activityInfo.name;
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // An explicit component makes the notification tap open exactly the resolved launcher
            // activity.
            intent.setComponent(new ComponentName(packageName, activityName));
        }

        return intent;
    }

}
