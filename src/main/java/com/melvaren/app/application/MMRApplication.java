/*
 * Sets up process-wide services at startup: preferences, API client identity and scope, the
 * presenter factory, analytics, a local sync-result receiver and the activity lifecycle tracker.
 * The receiver checks ActivityStack to decide whether a finished sync posts a notification and
 * releases UserManager, or cancels a shown notification.
 */
package com.melvaren.app.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;

import com.melvaren.app.AppState;
import com.melvaren.app.config.AppConfig;
import com.melvaren.app.helper.CloudBackupNotifier;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.manifest.ReceiverFactory;
import com.melvaren.lib.common.analytics.FlurryTracker;
import com.melvaren.lib.common.utils.AppInfoUtils;
import com.melvaren.lib.common.utils.DeviceUtils;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.request.ApiConfig;

public class MMRApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化APP中的偏好设置
        AppState.initialized = false;
        // Must come before anything that reads or writes AppPrefs, since its helpers need the
        // SharedPreferences set here.
        AppPrefs.init(this);
        // Identifies the client to the API with device id, version name and a fixed third value.
        ApiConfig.setClientInfo(DeviceUtils.getDeviceId(this),
                AppInfoUtils.getVersionName(this), "pad_baidu");
        // Test servers are off regardless, while the app scope follows AppConfig.DEBUG.
        ApiConfig.useTestServers(false);
        ApiConfig.setAppScope(AppConfig.DEBUG);

        PresenterBinder.setFactory(new ReceiverFactory());

        // 初始化统计
        FlurryTracker.setLogEnabled(true);
        FlurryTracker.bindFlurry("YOUR_FLURRY_API_KEY");
        FlurryTracker.initFlurry(this);

        registerSyncReceiver();
        // Registered before any activity exists, so ActivityStack tracks activities from the first
        // one.
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so classes in secondary dex files can
        // load.
        MultiDex.install(this);
    }


    private void registerSyncReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("action.syncAllAccountBooks".equals(intent.getAction())) {
                    // An empty stack means no activity is currently alive.
                    if (ActivityStack.getInstance().isEmpty()) {
                        // 同步完成后App未启动，则根据同步结果更新通知 并释放UserManager
                        UserInfo userInfo = intent.getParcelableExtra("extra.userInfo");
                        // Notifies only for a logged-in user; a missing extra.result counts as
                        // failure.
                        if (userInfo != null && userInfo.isLogin()) {
                            boolean result = intent.getBooleanExtra("extra.result", false);
                            String description = intent.getStringExtra("extra.resultDescription");
                            CloudBackupNotifier.notifyBackupResult(MMRApplication.this, result, description);
                        }
                        // Runs whether or not a notification was posted.
                        UserManager.release();
                    } else {
                        // 同步完成后App已启动，则取消可能已经显示的通知
                        CloudBackupNotifier.cancelBackupNotification(MMRApplication.this);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.syncAllAccountBooks");
        broadcastManager.registerReceiver(receiver, filter);
    }
}
