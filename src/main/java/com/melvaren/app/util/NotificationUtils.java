package com.melvaren.app.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.melvaren.app.cashRegister.pad.R;

/**
 * 通知工具类
 */
public class NotificationUtils {

    /**
     * 显示通知
     *
     * @param context  上下文
     * @param id       通知 id
     * @param brief    展示通知简介(点击通知时显示, 也在通知栏上显示)
     * @param bulletin 通知内容
     */
    public static void showNotification(Context context, int id, String brief, String bulletin) {

        // The intent passed on is null.
        showNotificationWithIntent(context, null, id, brief, bulletin);
    }

    /**
     * 显示通知
     *
     * @param context  上下文
     * @param intent   点击通知 intent
     * @param id       通知 id
     * @param brief    展示通知简介(点击通知时显示, 也在通知栏上显示)
     * @param bulletin 通知内容
     */
    public static void showNotificationWithIntent(Context context, PendingIntent intent, int id, String brief, String bulletin) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        int smallIconId;
        // Since Lollipop the system draws the small icon from its alpha channel only, so a
        // silhouette drawable is used there and the full icon is set as the large icon. Earlier
        // versions use the full icon as the small one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smallIconId = R.drawable.ic_notification_silhouette;
            builder.setColor(0xDD4041);
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification);
            builder.setLargeIcon(icon);
        } else {
            smallIconId = R.drawable.ic_notification;
        }

        builder.setSmallIcon(smallIconId);
        builder.setTicker(brief);
        builder.setContentTitle(brief);
        builder.setContentText(bulletin);
        builder.setContentIntent(intent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting again with the same id replaces the earlier notification; cancelNotification
        // must be given that id.
        manager.notify(id, builder.build());
    }

    /**
     * 取消通知
     *
     * @param context 上下文
     * @param id      通知 id
     */
    public static void cancelNotification(Context context, int id) {

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }
}
