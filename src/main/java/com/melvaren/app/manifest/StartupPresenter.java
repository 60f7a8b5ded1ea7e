/*
 * Runs app startup: binds the manifest operation service, drives the database upgrade under a wake
 * lock, starts background sync and resolves the login role after an upgrade. refresh takes the
 * lock and starts the upgrade. The "action.upgradeFinish" broadcast releases the lock and, on
 * success, calls resolveLogin, which ends in bindOperateService or a failure view. operateService
 * stays null until binding completes, and isValid, isEditable and clear all depend on it. release
 * tears the same pieces down.
 */
package com.melvaren.app.manifest;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.melvaren.app.application.MMRService;
import com.melvaren.app.helper.CloudBackupNotifier;
import com.melvaren.app.helper.WakeLockHelper;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ProductListPresenter;
import com.melvaren.app.util.DeviceUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.SettingsView;
import com.melvaren.app.widget.bluetooth.PrinterConnectionManager;
import com.melvaren.lib.common.analytics.FlurryTracker;
import com.melvaren.lib.common.utils.NetworkUtils;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.service.DbUpgradeService;
import com.melvaren.lib.modservice.service.MMRDataService;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.PermissionHelper;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 启动及数据升级相关的业务逻辑处理层
 */
public class StartupPresenter extends BasePresenter implements ProductListPresenter {

    private ManifestOperateService operateService;

    private SettingsView view;

    /**
     * Holds a wake lock from refresh until the upgrade-finished broadcast or release.
     */
    private WakeLockHelper helper = new WakeLockHelper();

    /**
     * Passed to bindService and later to unbindService, so the same instance serves both calls.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 这里连接获取Service对象成功
            operateService = ((ManifestOperateService.LocalBinder) service).getService();
            // A binder that yields no service closes the view. Otherwise the view shows the main
            // view.
            if (view != null) {
                if (operateService == null) {
                    view.finish();
                } else {
                    view.showMainView();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that isValid, isEditable and clear treat the service as unavailable until
            // the next bind.
            operateService = null;
        }
    };

    public StartupPresenter(SettingsView view) {
        super(view);
        this.view = view;
    }

    //===========================================================================
    //  Public Methods
    //===========================================================================

    public void bindOperateService() {
        // A failed bind request closes the view at once. Otherwise the result arrives later
        // through serviceConnection, which shows the main view or closes.
        if (view == null) { return; }

        if (operateService == null) {
            Intent intent = ManifestOperateService.createIntent(context);
            if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                view.finish();
            }
        } else {
            // Already bound: skip rebinding and show the main view straight away.
            view.showMainView();
        }
    }

    @Override
    public void load() {
        FlurryTracker.onStartSession(context);
    }

    @Override
    public void refresh() {
        // 数据操作，先加锁
        helper.acquire(context.getApplicationContext(), StartupPresenter.class.getSimpleName());
        // The lock taken above is not released here; it stays held until handleIntent sees
        // "action.upgradeFinish" or release runs.
        DbUpgradeService.start2(context);
    }

    @Override
    public void save() {
        // 开启MMRService
        MMRService.start(activity);

        // 数据库未在升级时，开启后台同步
        if (!DbUpgradeService.isRunning(context)) {
            MMRDataService.startBackgroundSync(context);
        }
    }

    /**
     * Repeats refreshRole until it asks for a login prompt. Each pass that does not removes the
     * current book of a SyncUserAgent session, and a session without a service manager ends the
     * method with the save-failure view. A session of another type leaves the loop with the flag
     * false.
     */
    public void resolveLogin() {
        UserManager userManager = UserManager.getInstance(context);
        boolean needPromptLogin = false;
        for (; ; ) {
            needPromptLogin = PermissionHelper.refreshRole(context);
            if (needPromptLogin) {
                break;
            }
            AbstractSession currentUser = userManager.getCurrentUser();
            if (currentUser instanceof SyncUserAgent) {
                ((SyncUserAgent) currentUser).removeCurrentBook();

                ServiceManager serviceManager = currentUser.getManager();
                if (serviceManager == null) {
                    if (view != null) {
                        view.showSaveFailure();
                    }
                    return;
                }
            } else {
                break;
            }
        }

        // Example: refreshRole returns false, then true, for a SyncUserAgent with a manager. One
        // book is removed, then bindOperateService runs. Leaving with false shows the save-failure
        // view.
        if (view != null) {
            if (needPromptLogin) {
                // Reached with false only when the user is not a SyncUserAgent, which is reported
                // as a failed role refresh: the view then asks for the login again.
                bindOperateService();
            } else {
                view.showSaveFailure();
            }
        }
    }

    @Override
    public boolean isValid() {
        // Calls beginManifest with 1 on the bound service and reports true. Without a bound
        // service nothing starts and the result is false.
        boolean result = true;
        if (operateService != null) {
            operateService.beginManifest(1);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public boolean isEditable() {
        // True at once when the service already holds a manifest id. Otherwise it falls back to
        // isValid, so this check can itself begin a manifest.
        boolean result = true;
        if (operateService == null || TextUtils.isEmpty(operateService.getManifestId())) {
            result = isValid();
        }
        return result;
    }

    public void syncLocalData() {
        // 收银机、平板或数据库升级中时不同步数据
        if (DeviceUtils.isCashRegister() || DeviceUtils.isPad() || DbUpgradeService.isRunning(context)) {
            return;
        }
        UserManager userManager = UserManager.getInstance(activity);
        AbstractSession currentUser = userManager.getCurrentUser();

        // With network and a SyncUserAgent, all account books sync unless the token is empty;
        // logged-in users get a backup notification first. With network but another session type,
        // nothing happens.
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(activity);
        if (networkAvailable) {
            if (currentUser instanceof SyncUserAgent) {
                UserInfo userInfo = ((SyncUserAgent) currentUser).getUserInfo();
                String userToken = userInfo.getToken();
                if (TextUtils.isEmpty(userToken)) {
                    // 没有Token时重新验证用户
                    currentUser.close();
                } else {
                    if (userInfo.isLogin()) {
                        // 同步数据之前发送通知
                        CloudBackupNotifier.notifyBackupStarted(activity);
                    }
                    MMRDataService.syncAllAccountBooks(activity);
                }
            }
        } else {
            // 没有可用网络时释放用户管理
            UserManager.release();
        }
    }

    @Override
    public void clear() {
        // Does nothing on cash registers. Elsewhere, no pending manifests, or no bound service,
        // closes the view; any pending manifest refreshes it instead.
        if (view != null) {
            if (!DeviceUtils.isCashRegister()) {
                boolean isEmpty = true;
                List pendingManifests = new ArrayList<>();
                if (operateService != null) {
                    pendingManifests = operateService.getPendingManifests();
                }

                if (!pendingManifests.isEmpty()) {
                    isEmpty = false;
                }

                // 没有待处理单据时关闭
                if (isEmpty) {
                    view.finish();
                } else {
                    view.refreshData();
                }
            }
        }
    }

    //===========================================================================
    //  Override Methods
    //===========================================================================

    @Override
    public String[] getPermissions() {
        // Each action listed here has a branch in handleIntent. "action.joinAccountBook" is
        // handled the same way as a book switch.
        return new String[]{
                "action.needOnlineUpgrade",
                "action.upgradeFinish",
                "action.requestUserInfo",
                "action.switchAccountBook",
                "action.syncBackground",
                "action.joinAccountBook"
        };
    }

    @Override
    public void handleIntent(Intent intent) {
        // Once release has cleared the view, every action is ignored, and no action here is
        // forwarded to the base class.
        if (view == null) { return; }

        String action = intent.getAction();

        if ("action.needOnlineUpgrade".equals(action)) {//本地数据库过低，需要登录升级数据
            view.showUpgrading();

        } else if ("action.upgradeFinish".equals(action)) { //本地数据库升级完成
            // Ends the wake lock taken in refresh, whether or not the upgrade succeeded.
            helper.release();

            boolean isSuccess = intent.getBooleanExtra("extra.result", false);
            String message = intent.getStringExtra("extra.resultDescription");
            boolean needLogin = intent.getBooleanExtra("extra.needLogin", false); // 是否需要重新登录

            if (isSuccess) {
                view.showUpgradeSuccess();
                resolveLogin();
            } else {
                // If the failed upgrade needs a fresh login, the view gets the SyncUserAgent's
                // user id, or an empty id for other session types. Any other failure shows the
                // broadcast message or a default text.
                if (needLogin) {
                    UserManager userManager = UserManager.getInstance(context);
                    AbstractSession currentUser = userManager.getCurrentUser();
                    String userId = "";
                    if (currentUser instanceof SyncUserAgent) {
                        userId = ((SyncUserAgent) currentUser).getUserInfo().getUserId();
                    }
                    view.showEmail(userId);
                } else {
                    if (TextUtils.isEmpty(message)) {
                        message = "数据升级失败.请尝试重新打开应用";
                    }
                    view.showName2(message);
                }
            }
        } else if ("action.requestUserInfo".equals(action)) { // 初始化用户
            boolean isSuccess = intent.getBooleanExtra("extra.result", false);
            // Only failures are surfaced, as a toast with the broadcast's description.
            if (!isSuccess) {
                String resultDescription = intent.getStringExtra("extra.resultDescription");
                ToastUtils.showToast(activity, resultDescription);
            }
        } else if ("action.switchAccountBook".equals(action)
                || "action.joinAccountBook".equals(action)) {
            // Switching or joining a book drops the manifest in progress. Only non-owner roles
            // show the main view again.
            if (operateService != null) {
                operateService.clearCurrentManifest();
            }
            if (view!= null && !PermissionHelper.isOwnerRole()) {
                view.showMainView();
            }

        } else if ("action.syncBackground".equals(action)) { // 后台同步
            boolean isSuccess = intent.getBooleanExtra("extra.result", false);
            // Failures go through showDebugToast, with a default text when the description is
            // empty.
            if (!isSuccess) {
                String resultDescription = intent.getStringExtra("extra.resultDescription");
                if (TextUtils.isEmpty(resultDescription)) {
                    resultDescription = "后台自动同步已停止";
                }

                ToastUtils.showDebugToast(context, resultDescription);
            }
        }
    }

    @Override
    public void release() {
        // The view is cleared first so that broadcasts arriving during shutdown are ignored. The
        // service is unbound only if it was bound, and on cash registers it is also stopped.
        // Analytics, upgrade and printers follow, then a final local sync and the end of
        // background sync, before the base release.
        this.view = null;
        helper.release();
        if (operateService != null) {
            if (serviceConnection != null && context != null) {
                context.unbindService(serviceConnection);
            }

            // 退出APP时，停止 ManifestOperateService
            if (DeviceUtils.isCashRegister()) {
                operateService.stopSelf();
            }
        }


        FlurryTracker.onEndSession(activity);
        if (activity != null) {
            FlurryTracker.onEndSession(activity);
        }

        DbUpgradeService.stop(activity);

        PrinterConnectionManager.getInstance().disconnectAll();

        // Runs after the view is cleared. Its own checks still skip it on cash registers, pads or
        // during an upgrade.
        syncLocalData();

        // 停止后台同步
        MMRDataService.stopBackgroundSync(context);

        super.release();
    }


}
