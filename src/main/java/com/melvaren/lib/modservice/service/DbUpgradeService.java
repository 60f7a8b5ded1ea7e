/*
 * Upgrades the current user's databases in the background while writes are locked. For a sync
 * user, a spawner thread starts one UpgradeThread per book id. For any other user, one thread runs
 * the version, structure and data upgrades in turn. Workers report to the main-thread handler: 0
 * or 1 for each finished database, 2 to ask for an online upgrade, 3 to require login, and 4 when
 * a sync worker ends. finishUpgrade counts pendingCount down, and at zero or below it unlocks
 * writes and broadcasts action.upgradeFinish with the combined result.
 */
package com.melvaren.lib.modservice.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.melvaren.lib.common.utils.NetworkUtils;
import com.melvaren.lib.modcore.DatabaseService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.sync.SyncAgent;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.helper.DatabaseBackupManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description: 数据库升级服务
 */
public class DbUpgradeService extends Service {
    /**
     * Filled on the spawner thread and trimmed by handler message 4. The service stops once the
     * list is empty and every result is in.
     */
    private List<Thread> workers = Collections.synchronizedList(new ArrayList<Thread>());
    /**
     * Counts the outcomes not yet reported. It is set to the number of book ids on the sync path
     * and stays 0 on the local path, where the single message 0 or 1 takes it to -1, which still
     * finishes.
     */
    private int pendingCount;
    /**
     * Read once at creation and passed to every DatabaseBackupManager, so a network change during
     * the upgrade does not update it.
     */
    private boolean wifiOnly = false;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void start2(Context context) {
        Intent intent = new Intent(context, DbUpgradeService.class);
        context.startService(intent);
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, DbUpgradeService.class);
        context.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 是否是wifi模式
        wifiOnly = NetworkUtils.isWifiConnected(this);


        AbstractSession userAgent = UserManager.getInstance(this).getCurrentUser();
        // Writes stay locked until finishUpgrade brings pendingCount to 0 or below, or there is nothing to upgrade.
        userAgent.lockWrite(); // 禁止用户写入数据

        if(userAgent instanceof SyncUserAgent) {
            final SyncUserAgent syncUserAgent = (SyncUserAgent)userAgent;
            final List<String> bookIds =syncUserAgent.getBookIds();

            // With no books nothing would ever send message 0 or 1, so writes are unlocked and the
            // service stops right here.
            if(bookIds.isEmpty()) {
                userAgent.unlockWrite();
                stopSelf();
            } else {
                pendingCount = bookIds.size();

                // Each worker is added to workers before it starts, so its later message 4 always
                // finds it in the list.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for(String bookId : bookIds) {
                            Thread thread = new UpgradeThread(syncUserAgent, bookId);
                            workers.add(thread);
                            thread.start();
                        }
                    }
                }).start();

                Log.d("DbUpgradeService", "要升级的数据库个数为: " + workers.size());
            }
        }
        else  {
            Log.d("DbUpgradeService", "本地数据库升级, 个数为1");
            final DatabaseService dbService =  userAgent.getManager().getDatabaseService();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Read before any upgrade step, so runDataUpgrade receives the version the
                    // database had at the start.
                    int source = dbService.getDatabaseVersion();
                    int result = dbService.runUpgrade();
                    if(result != 0) {
                        Message message = handler.obtainMessage(1);
                        message.obj = "数据库升级失败";
                        handler.sendMessage(message);
                        return;
                    }

                    result = dbService.runStructureUpgrade();
                    if(result != 0) {
                        Message message = handler.obtainMessage(1);
                        message.obj = "数据结构升级失败";
                        handler.sendMessage(message);
                        return;
                    }

                    // The data upgrade repeats from the same source version while needsLockUpgrade
                    // reports more work. The first nonzero result sends message 1 and ends the
                    // thread without a message 0.
                    do {
                        result = dbService.runDataUpgrade(source);
                        if(result != 0) {
                            Message message = handler.obtainMessage(1);
                            message.obj = "数据升级失败";
                            handler.sendMessage(message);
                            return;
                        }
                    } while (dbService.needsLockUpgrade());

                    // 本地数据库升级完成: finishUpgrade unlocks writes and reports the result
                    handler.sendEmptyMessage(0);
                }
            }).start();
        }
    }

    /**
     * The no-argument constructor binds it to the thread that creates the service, which is the
     * main thread, so every message below is handled there one at a time.
     */
    private Handler handler = new Handler() {

        Intent resultIntent = new Intent("action.upgradeFinish");
        // Starts true and only case 1 sets it false, so one failed database among several makes
        // the whole broadcast report failure; resultDescription keeps the latest failure text.
        boolean result = true; // 是否升级成功
        String resultDescription = "";

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    finishUpgrade();
                    break;
                case 1: // 升级失败
                    result = false;
                    resultDescription = (String) msg.obj;
                    finishUpgrade();
                    break;

                case 2:
                    // 收到在线升级请求
                    Log.d("DbUpgradeService", "需要在线升级数据库");
                    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(DbUpgradeService.this);
                    Intent pauseSyncIntent = new Intent("action.needOnlineUpgrade");
                    manager.sendBroadcast(pauseSyncIntent);
                    break;
                // Only marks the pending broadcast. handleResult for -5 sends message 1 right
                // after this, which counts the database as failed and sets resultDescription to
                // the same text.
                case 3:
                    // 需要重新登录
                    resultIntent.putExtra("extra.resultDescription", "请重新登录完成数据升级");
                    resultIntent.putExtra("extra.needLogin", true);
                    break;
                case 4:
                    Thread worker = (Thread)msg.obj;
                    workers.remove(worker);
                    // A worker reports its outcome before its history loop and sends message 4
                    // after it, so stopping waits for both the empty list and the full count.
                    if(workers.isEmpty() && pendingCount <= 0) {
                        stopSelf();
                    }
                    break;
            }

        }

        // Called once per database outcome. With three books, pendingCount goes 3, 2, 1, 0, and
        // only the third call unlocks writes and sends the broadcast.
        private void finishUpgrade() {
            boolean finished = false;
            synchronized(DbUpgradeService.this) {
                pendingCount--;
                Log.d("DbUpgradeService", "剩余要升级的数据库个数为: " +pendingCount);
                if(pendingCount <= 0) {
                    UserManager.getInstance(DbUpgradeService.this).getCurrentUser().unlockWrite();
                    finished = true;
                }
            }

            if(finished) {
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(DbUpgradeService.this);
                resultIntent.putExtra("extra.result", result);
                resultIntent.putExtra("extra.resultDescription", resultDescription);
                manager.sendBroadcast(resultIntent);
                // The local path has no worker whose message 4 would stop the service.
                if (workers.isEmpty()) {
                    stopSelf();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Drops queued messages so that no finishUpgrade or stopSelf runs after destruction.
        handler.removeCallbacksAndMessages(null);
        // Iterating a synchronized list requires holding its lock; otherwise a worker added by the
        // spawner thread during the loop could break the iteration.
        synchronized (workers) {
            for(Thread thread : workers) {
                thread.interrupt();
            }
        }

        super.onDestroy();
    }

    /**
     * 判断服务是不是开启
     */
    public static boolean isRunning(Context context) {
        // Searches at most 30 running services for this class's name, so a match beyond the first
        // 30 is not seen.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(30);

        if (!(serviceList.size() > 0)) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(DbUpgradeService.class.getName())==true) {
                return true;
            }
        }
        return false;
    }

    private class UpgradeThread extends  Thread {

        private DatabaseBackupManager upgrader = null;// 获取不到 ServiceManager 时为空

        /**
         * Runs on the spawner thread. When the book has no ServiceManager, upgrader stays null and
         * run reports result -1.
         */
        private UpgradeThread(SyncUserAgent syncUserAgent, String bookId) {
            ServiceManager manager = syncUserAgent.getManager(bookId);
            if(manager != null) {
                SyncAgent syncAgent = syncUserAgent.createSyncTask(bookId);
                upgrader = new DatabaseBackupManager(manager, syncAgent, syncUserAgent.getUserInfo().getToken(),wifiOnly);
            }
        }

        /**
         * Results 0 and -4 leave the text empty and count as success through message 0. Every
         * other code sends message 1 with its text; for example, -2 sends the network prompt.
         */
        private void handleResult(int result) {
            String message = "";
            switch (result) {
                case 0:
                    break;

                case -1:
                    message = "升级初始化失败";
                    break;
                case -4:
                    break;

                case -3:
                    message = "请等待其他设备升级完成";
                    break;

                case -5:
                    message = "请重新登录完成数据升级";
                    handler.sendEmptyMessage(3);
                    break;

                case -6:
                    message = "数据升级失败";
                    break;

                case -2:
                    message = "本次数据升级需要联网,请连接WIFI或3G网络后重试.";
                    break;

                case -7:
                    message = "升级过程请保持网络稳定";
                    break;
                default:
                    message = "升级失败,请重试";
                    break;
            }

            if(TextUtils.isEmpty(message)) {
                handler.sendEmptyMessage(0);
            } else {
                Message msg = handler.obtainMessage(1);
                msg.obj = message;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void run() {

            if(upgrader == null) {
                handleResult(-1); // 显示初始化失败
            } else {

                // Message 2 is sent before sync, so listeners get action.needOnlineUpgrade while
                // the upgrade runs.
                if(upgrader.needsUpgrade() || upgrader.hasPendingData()) {
                    handler.sendEmptyMessage(2);
                }

                // Only this first sync decides the reported outcome. Failures in the loop below
                // are only logged, and writes may already be unlocked while it runs.
                int result = upgrader.sync();
                handleResult(result);

                while (result == 0 && upgrader.hasPendingData()) {
                    Log.d(DbUpgradeService.class.getSimpleName(), "后台处理历史分区");
                    result = upgrader.sync();
                    if(result != 0) {
                        Log.e(DbUpgradeService.class.getSimpleName(), "历史分区处理失败 result = " + result);
                    }
                }

            }

            // Sent on every path, including a null upgrader, so the handler can always remove this
            // thread from workers.
            Message message = handler.obtainMessage(4);
            message.obj = currentThread();
            handler.sendMessage(message);
        }
    }
}
