/*
 * Runs account-book sync work for the current user on the IntentService worker thread. The static
 * starters queue one action each, and every handler reports back by local-broadcasting the intent
 * it received, with result and description extras added. Switch and refresh run once and then
 * queue a background loop, which repeats two sync calls with backoff until it is stopped or the
 * session becomes invalid. The flag backgroundSyncing and the field syncThread are shared between
 * onStart on the main thread and the worker: onStart drops duplicate background requests and, for
 * any other action, clears the flag and interrupts the worker so the loop gives way. errorMessage
 * turns integer sync codes into user text, and empty text is read as success.
 */
package com.melvaren.lib.modservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.melvaren.lib.common.analytics.FlurryTracker;
import com.melvaren.lib.common.net.HttpResult;
import com.melvaren.lib.common.utils.NetworkUtils;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.PermissionHelper;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.request.ApiConfig;

/**
 * 数据同步服务,负责后台的数据同步,定时拉取和推送.
 */
public class MMRDataService extends IntentService {

    /**
     * Returned from onBind. LocalBinder declares no members, so a bound client gets only a Binder
     * handle, while all work still arrives through started intents.
     */
    private LocalBinder binder = new LocalBinder();

    /**
     * True while a background loop is wanted or running. It is volatile because onStart writes it
     * on the main thread while handleBackgroundSync reads it on the worker between steps, so
     * clearing it stops the loop at its next check.
     */
    private volatile boolean backgroundSyncing = false;
    /**
     * Worker thread of the most recent onHandleIntent. It is never reset to null, so after the
     * first intent it only tells onStart that there is a thread to interrupt.
     */
    private Thread syncThread = null;

    /**
     * 构造函数
     */
    public MMRDataService() {
        super("MMRDataService");
    }


    /**
     * 切换到帐套accountBookId
     *
     * @param context         上下文对象
     * @param accountBookId   帐套编号
     */
    public static void switchAccountBook(Context context, String accountBookId) {
        // Each starter builds an explicit intent whose action string must match a branch in
        // onHandleIntent. The result comes back as a local broadcast of that same intent, with
        // extra.result and extra.resultDescription added.
        Intent intent = new Intent(context, MMRDataService.class);
        intent.setAction("action.switchAccountBook");
        intent.putExtra("extra.accountBookId", accountBookId);
        context.startService(intent);
    }

    /**
     * 同步所有帐套
     *
     * @param context 上下文对象
     */
    public static void syncAllAccountBooks(Context context) {
        Intent intent = new Intent(context, MMRDataService.class);
        intent.setAction("action.syncAllAccountBooks");
        context.startService(intent);
    }

    /**
     * 刷新帐套
     *
     * @param context 上下文对象
     */
    public static void refreshAccountBook(Context context) {
        Intent intent = new Intent(context, MMRDataService.class);
        intent.setAction("action.refreshAccountBook");
        context.startService(intent);
    }

    /**
     * 连接并更新店铺列表
     *
     * @param context 上下文对象
     */
    public static void connect(Context context) {
        Intent intent = new Intent(context, MMRDataService.class);
        intent.setAction("action.connect");
        context.startService(intent);
    }

    /**
     * Switch and refresh also queue this after they finish. onStart drops the request while a loop
     * is already flagged as running.
     */
    public static void startBackgroundSync(Context context) {
        Intent intent = new Intent(context, MMRDataService.class);
        intent.setAction("action.syncBackground");
        context.startService(intent);
    }

    /**
     * Its handler branch does nothing. The stop happens in onStart, which clears backgroundSyncing
     * and interrupts the worker before this intent is handled.
     */
    public static void stopBackgroundSync(Context context) {
        Intent intent = new Intent(context, MMRDataService.class);
        intent.setAction("action.stopSyncBackground");
        context.startService(intent);
    }


    @Override
    public void onStart(Intent intent, int startId) {
        // z records whether a loop is flagged and a worker exists, taken before this call changes
        // the flag. Example: a loop is sleeping when refreshAccountBook arrives. The refresh is
        // queued, the flag is cleared and the worker interrupted, so the loop leaves its sleep and
        // broadcasts its result, and then the refresh runs. A second syncBackground while a loop
        // runs only keeps the flag true and is not queued.
        String action = intent.getAction();
        boolean z = backgroundSyncing && syncThread != null;
        if ("action.syncBackground".equals(action)) {
            backgroundSyncing = true;
            if (!z) {
                super.onStart(intent, startId);
            }
        } else {
            //其他前台调用运行前,先停止后台运行
            super.onStart(intent, startId);
            // The intent is queued before the flag is cleared, so the loop sees false at its next
            // check even when it is between steps rather than asleep.
            backgroundSyncing = false;
            if (z) {
                syncThread.interrupt();
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Kept so onStart can interrupt whichever intent is running, including the background
        // loop. An interrupt meant for an earlier intent is cleared here, or the next loop would
        // end at its first sleep without a push.
        syncThread = Thread.currentThread();
        Thread.interrupted();
        String action = intent.getAction();
        if ("action.switchAccountBook".equals(action)) {
            // Background sync is queued again after the switch because this action's own onStart
            // already cleared the flag and interrupted any running loop.
            stopManifestOperateService();
            applySwitchAccountBook(intent);
            startBackgroundSync(this);
        } else if ("action.syncAllAccountBooks".equals(action)) {
            handleSyncAllAccountBooks(intent);
        } else if ("action.refreshAccountBook".equals(action)) {
            handleRefreshAccountBook(intent);
            startBackgroundSync(this);
        } else if ("action.connect".equals(action)) {
            handleConnect(intent);
        } else if ("action.syncBackground".equals(action)) {
            Log.d("MMRDataService", "syncBackground start");
            handleBackgroundSync(intent);
        } else if ("action.stopSyncBackground".equals(action)) {
            //do nothing
        } else if ("action.quitThisAccountBook".equals(action)) {
            quitAccountBook(intent);
        } else if ("action.enableNewAccountBook".equals(action)) {
            enableNewAccountBook(intent);
        } else if ("action.deleteCurrentAccountBook".equals(action)) {
            deleteCurrentAccountBook(intent);
        }
    }

    /**
     * 退出帐套
     */
    private void quitAccountBook(Intent intent) {
        // result stays false unless exitCurrentBook succeeds. The description names the first
        // failing check in order: network, then a sync session, then the agent's last error, or a
        // fixed fallback when that error is empty.
        boolean result = false;
        String description = "";
        if (NetworkUtils.isConnected(this)) {
            AbstractSession session = UserManager.getInstance(this).getCurrentUser();
            if (session instanceof SyncUserAgent) {
                SyncUserAgent syncUserAgent = (SyncUserAgent) session;
                result = syncUserAgent.exitCurrentBook();
                if (!result) {
                    description = syncUserAgent.getLastError();
                    description = TextUtils.isEmpty(description) ? "退店失败." : description;
                }
            } else {
                description = "请先登录示例账号";
            }
        } else {
            description = "请打开网络后重试";
        }
        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDescription", description);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 启用帐套
     */
    private void enableNewAccountBook(Intent intent) {
        String desc = "";
        boolean result = false;
        if (NetworkUtils.isConnected(this)) {
            AbstractSession session = UserManager.getInstance(this).getCurrentUser();
            if (session instanceof SyncUserAgent) {
                SyncUserAgent agent = (SyncUserAgent) session;
                result = agent.migrateLocalBook(this);
                if (!result) {
                    desc = agent.getLastError();
                    desc = TextUtils.isEmpty(desc) ? "创建新店铺失败." : desc;
                }
            } else {
                desc = "请先登录示例账号";
            }
        } else {
            desc = "请打开网络后重试";
        }
        // Only a successful migration notifies all provider URIs. On failure observers are not
        // notified, and only the broadcast reports the error.
        if (result) {
            ProviderUris.notifyAllChanged(this);
        }
        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDescription", desc);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    private void deleteCurrentAccountBook(Intent intent) {
        String desc = "";
        boolean result = false;
        if (NetworkUtils.isConnected(this)) {
            AbstractSession session = UserManager.getInstance(this).getCurrentUser();
            if (session instanceof SyncUserAgent) {
                SyncUserAgent agent = (SyncUserAgent) session;
                result = agent.deleteCurrentBook();
                if (!result) {
                    desc = agent.getLastError();
                    desc = TextUtils.isEmpty(desc) ? "删除失败." : desc;
                }
            } else {
                desc = "请先登录示例账号";
            }
        } else {
            desc = "请打开网络后重试";
        }
        // A successful delete sends no provider notification here. Receivers learn the outcome
        // only from the result and description on this broadcast.
        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDescription", desc);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void stopManifestOperateService() {
        Intent intent = ManifestOperateService.createIntent(this);
        stopService(intent);
    }

    private void applySwitchAccountBook(Intent intent) {
        String accountBookId = intent.getStringExtra("extra.accountBookId");
        String descriptionMessage = "";
        // result is true when the requested book is already current or was opened as a new
        // manager. If the role refresh after that fails, the user is revoked from the book, the
        // book is removed and result turns false. All URIs are notified in both cases, because the
        // book was already opened.
        boolean result = isAccountBookChanged(accountBookId);
        if (result) {
            result = PermissionHelper.refreshRole(this);
            if (!result) {
                // The cast holds because isAccountBookChanged returns true only for a
                // SyncUserAgent session.
                SyncUserAgent agent = (SyncUserAgent) UserManager.getInstance(this).getCurrentUser();
                agent.revokeMember(this, agent.getUserInfo().getUserId());
                agent.removeCurrentBook();
                getContentResolver().notifyChange(ProviderUris.UserInfoUris.AccountBookInfoUris.accountBookInfoUri(getPackageName()), null);
                descriptionMessage = "您不是此店铺的一员,请联系店长咨询";
            }
            ProviderUris.notifyAllChanged(this);
        } else {
            descriptionMessage = "无法切换到此店铺";
        }
        LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(this);
        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDescription", descriptionMessage);
        broadcast.sendBroadcast(intent);
    }


    /**
     * Returns true without opening anything when accountBookId is already the current book, so
     * choosing the current book again counts as success. Otherwise the book is opened, and the
     * result is true only for a non-null manager that differs from the session's previous one.
     * Local sessions always give false.
     */
    public boolean isAccountBookChanged(String accountBookId) {
        boolean result = true;
        AbstractSession session = UserManager.getInstance(this).getCurrentUser();
        if (session instanceof SyncUserAgent) {
            SyncUserAgent syncUserAgent = (SyncUserAgent) session;
            if (!syncUserAgent.getCurrentBookId().equals(accountBookId)) {
                ServiceManager manager = session.getManager();
                ServiceManager newManager = syncUserAgent.openBook(accountBookId);
                result = (newManager != null && manager != newManager);
            }
        } else {
            //本地模式,不做同步.
            result = false;
        }
        return result;
    }

    private void handleSyncAllAccountBooks(Intent intent) {
        UserManager manager = UserManager.getInstance(this);
        AbstractSession session = manager.getCurrentUser();
        //如果是同步模式.
        if (session instanceof SyncUserAgent && !DbUpgradeService.isRunning(this)) {
            SyncUserAgent syncUserAgent = (SyncUserAgent) session;
            String userId = syncUserAgent.getUserInfo().getUserId();
            Log.d("MMRDataService", "即将同步,用户ID为: " + userId);

            FlurryTracker.logEvent("/T/MMRDataService/syncAllAccountBooks/syncbooks", true);
            int result = syncUserAgent.syncAllBooks();
            FlurryTracker.endTimedEvent("/T/MMRDataService/syncAllAccountBooks/syncbooks");

            Log.d("MMRDataService", "同步结束,结果为: " + result);
            // A positive code notifies every provider URI. errorMessage gives text for negative
            // codes, zero, 3 and 10, and empty text for any other positive code, so 3 and 10
            // notify and still report failure.
            if (result > 0) {
                ProviderUris.notifyAllChanged(this);
            }
            LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(this);
            intent.putExtra("extra.userInfo", syncUserAgent.getUserInfo());

            String descriptionMessage = errorMessage(result, syncUserAgent.getLastResult());

            // Success is taken from the message: empty text means true. authorityResult is false
            // only for -5, which errorMessage words as a login on another device.
            intent.putExtra("extra.result", TextUtils.isEmpty(descriptionMessage));
            intent.putExtra("extra.resultDescription", descriptionMessage);
            intent.putExtra("extra.authorityResult", result != -5);
            broadcast.sendBroadcast(intent);
        } else {
            LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(this);
            intent.putExtra("extra.result", true);
            broadcast.sendBroadcast(intent);
        }
    }


    /**
     * 返回错误信息. 根据返回码返回错误信息.
     *
     * @param ret        / 3 手机时间有误，请及时修改 <br/>
     *                   / -5 你的账号已在其他设备登录,请重新登录 <br/>
     *                   / -6 您不是此店铺的一员,请联系店长咨询 <br/>
     *                   / -7 当前同步人数过多,请稍候再试 <br/>
     *                   / -120 您的本地数据异常,请联系客服 <br/>
     *                   / 10 店铺数据校验失败，请重试 <br/>
     *                   / -140 店铺数据不匹配,请尝试重新登录 <br/>
     * @param httpResult 返回的错误信息
     * @return 错误描述信息
     */
    private String errorMessage(int ret, HttpResult httpResult) {
        // Specific codes are checked first, then any other code at or below zero. For those, the
        // server's message is used when httpResult exists and its status is not success
        // (case-insensitive); otherwise a generic text with the code. Example: ret -2 with a null
        // httpResult gives 请检查网络连接,稍候再试(-2).; ret 1 or 2 matches no branch and returns empty,
        // which callers read as success.
        String descriptionMessage = "";
        if (ret == 3) {
            descriptionMessage = "您的手机时间有误，请及时修改。";
        } else if (ret == -5) {
            descriptionMessage = "您的账号已在其他设备登录,请重新登录.";
        } else if (ret == -120) {
            descriptionMessage = "您的本地数据异常,请联系客服";
        } else if (ret == 10) {
            descriptionMessage = "店铺数据校验失败,请重试";
        } else if (ret == -140) {
            descriptionMessage = "店铺数据不匹配,请尝试重新登录";
        } else if (ret == -6) {
            descriptionMessage = "您已不是此店铺的一员,请联系店长咨询";
        } else if (ret == -7) {
            descriptionMessage = "当前同步人数过多,请稍候再试";
        } else if (ret <= 0) {
            if (httpResult != null && !"success".equalsIgnoreCase(httpResult.getStatus())) {
                descriptionMessage = httpResult.getMessage();
            }
            if (TextUtils.isEmpty(descriptionMessage)) {
                descriptionMessage = "请检查网络连接,稍候再试(" + ret + ").";
            }
        }
        return descriptionMessage;
    }

    /**
     * 处理刷新异步请求.
     */
    private void handleRefreshAccountBook(Intent intent) {
        UserManager manager = UserManager.getInstance(this);
        AbstractSession session = manager.getCurrentUser();

        //同步模式下才刷新
        if (session instanceof SyncUserAgent && !DbUpgradeService.isRunning(this)) {
            SyncUserAgent syncUserAgent = (SyncUserAgent) session;
            String userId = syncUserAgent.getUserInfo().getUserId();
            Log.d("MMRDataService", "即将刷新,用户ID为: " + userId);

            FlurryTracker.logEvent("/T/MMRDataService/refreshAccountBook", true);
            int result = syncUserAgent.syncCurrentBook();
            FlurryTracker.endTimedEvent("/T/MMRDataService/refreshAccountBook");

            Log.d("MMRDataService", "刷新结果为: " + result);
            String descriptionMessage = "";
            // After a positive sync, a failed role refresh rewrites the result to -6, so it is
            // handled like a lost membership below.
            if (result > 0) {
                boolean b = PermissionHelper.refreshRole(this);
                if (!b) {
                    result = -6;
                } else {
                    ProviderUris.notifyAllChanged(this);
                }
            }

            // -5 only notifies the user info URI. -6 removes the current book and notifies the
            // book info URI, with a message that names the book when its info can be read from the
            // session's manager before removal.
            if (result == -5) {
                getContentResolver().notifyChange(ProviderUris.UserInfoUris.userInfoUri(getPackageName()), null);
            } else if (result == -6) {
                ServiceManager manager1 = syncUserAgent.getManager();
                if (manager1 != null) {
                    BookInfo bookInfo = manager1.getBookInfoService().getBookInfo();
                    if (bookInfo != null) {
                        descriptionMessage = String.format("您已不是店铺[%s]的一员,请联系店长咨询", bookInfo.getBookName());
                    }
                }
                if (TextUtils.isEmpty(descriptionMessage)) {
                    descriptionMessage = "您已不是此店铺的一员,请联系店长咨询.";
                }
                syncUserAgent.removeCurrentBook();
                getContentResolver().notifyChange(ProviderUris.UserInfoUris.AccountBookInfoUris.accountBookInfoUri(getPackageName()), null);
            }
            LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(this);
            // A -6 message is always non-empty here, so errorMessage is consulted only for other
            // codes.
            descriptionMessage = TextUtils.isEmpty(descriptionMessage) ? errorMessage(result, syncUserAgent.getLastResult()) : descriptionMessage;
            intent.putExtra("extra.result", TextUtils.isEmpty(descriptionMessage));
            intent.putExtra("extra.resultDescription", descriptionMessage);
            intent.putExtra("extra.authorityResult", result != -5);
            broadcast.sendBroadcast(intent);
        } else {
            LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(this);
            intent.putExtra("extra.result", true);
            broadcast.sendBroadcast(intent);
        }
    }

    /**
     * 连接异步请求.
     */
    private void handleConnect(Intent intent) {
        // There is no network check here. connectPendingBooks runs only after the book list
        // synced, and a local session leaves result false with an empty description.
        boolean result = false;
        String descriptionMessage = "";
        UserManager manager = UserManager.getInstance(this);
        AbstractSession session = manager.getCurrentUser();
        if (session instanceof SyncUserAgent) {
            SyncUserAgent syncUserAgent = (SyncUserAgent) session;
            result = syncUserAgent.syncBookList();
            if (result) {
                result = syncUserAgent.connectPendingBooks(this);
            }
            descriptionMessage = !result ? "更新店铺列表失败" : "";
        }

        //如果更新了店铺列表,通知更新
        if (result) {
            getContentResolver().notifyChange(ProviderUris.UserInfoUris.AccountBookInfoUris.accountBookInfoUri(getPackageName()), null);
        }

        LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(this);
        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDescription", descriptionMessage);
        broadcast.sendBroadcast(intent);

    }

    /**
     * 后台异步无限循环.
     *
     * @param intent 传入的Intent
     */
    private void handleBackgroundSync(Intent intent) {
        UserManager manager = UserManager.getInstance(this);
        AbstractSession session = manager.getCurrentUser();

        //同步模式下才进行后台同步
        if (session instanceof SyncUserAgent && !DbUpgradeService.isRunning(this)) {
            SyncUserAgent syncUserAgent = (SyncUserAgent) session;
            String userId = syncUserAgent.getUserInfo().getUserId();
            Log.d("MMRDataService", "syncBackground,用户ID为: " + userId);

            // result starts at 1 so that shouldContinueSync passes before any step has run. It
            // then carries the last step's code across iterations and into the final report.
            int result = 1;
            int pullFactor = 1;
            int pushFactor = 1;
            // Intervals are in milliseconds: 5 minutes for the pull step and 30 seconds for the
            // push step, or 1 minute and 5 seconds in the test environment. Both steps first run
            // after a full interval, because the next times start in the future.
            long pullInterval = 5 * 60 * 1000;
            long pushInterval = 30 * 1000;
            if (ApiConfig.isTestEnvironment()) {
                pushInterval = 5 * 1000;
                pullInterval = 1 * 60 * 1000;
            }
            long nextPullTime = System.currentTimeMillis() + pullInterval;
            long nextPushTime = System.currentTimeMillis() + pushInterval;

            Log.d("MMRDataService", "syncBackground can sync: " + backgroundSyncing);
            // The loop also ends when the session has no current book, a DB upgrade starts, or no
            // sync network is available. These exits keep result unchanged, so the report after
            // the loop can still show success.
            while (backgroundSyncing && !TextUtils.isEmpty(syncUserAgent.getCurrentBookId()) && !DbUpgradeService.isRunning(this) && NetworkUtils.isSyncNetworkAvailable(this)) {
                //发送继续无限循环广播
                sendSyncResumeBroadcast();

                long now = System.currentTimeMillis();
                //先进行推送操作
                if (backgroundSyncing && nextPushTime <= now) {
                    FlurryTracker.logEvent("/T/MMRDataService/pushBackground", true);
                    result = syncUserAgent.autoPullCurrentBook();
                    FlurryTracker.endTimedEvent("/T/MMRDataService/pushBackground");

                    Log.d("MMRDataService", "syncBackground push: " + result);
                    // The next time uses the factor before it is adjusted. Example with 30 s: a
                    // failure at factor 1 schedules 30 s later and raises the factor to 2, a
                    // second failure schedules 60 s later and raises it to 3, then a success
                    // schedules 90 s later and lowers it to 2. The factor has no upper bound and
                    // does not go below 1.
                    nextPushTime = now + (pushFactor * pushInterval);
                    if (result < 0) {
                        pushFactor++;
                    } else {
                        pushFactor--;
                        pushFactor = pushFactor < 1 ? 1 : pushFactor;
                    }
                }

                // Checked between the steps, so a stop request or a -5, -6 or -120 from the first
                // step skips the second step.
                if (!shouldContinueSync(result)) break;

                //后进行拉取操作
                if (backgroundSyncing && nextPullTime <= now) {
                    FlurryTracker.logEvent("/T/MMRDataService/pullBackground", true);
                    result = syncUserAgent.autoPushCurrentBook();
                    FlurryTracker.endTimedEvent("/T/MMRDataService/pullBackground");

                    Log.d("MMRDataService", "syncBackground pull: " + result);
                    nextPullTime = now + (pullFactor * pullInterval);
                    if (result < 0) {
                        pullFactor++;
                    } else {
                        pullFactor--;
                        pullFactor = pullFactor < 1 ? 1 : pullFactor;
                    }

                    // Result 2 and non-positive results skip the role refresh. A failed refresh
                    // becomes -6, so the next check ends the loop and the book is removed below.
                    if (result > 0 && result != 2) {
                        //同步成功,刷新
                        boolean b = PermissionHelper.refreshRole(this);
                        if (b) {
                            ProviderUris.notifyAllChanged(this);
                        } else {
                            result = -6;
                        }
                    }
                }

                if (!shouldContinueSync(result)) break;

                //发送发布同步暂停广播
                sendSyncPauseBroadcast();

                // The sleep uses the current backed-off intervals, not the time left until the
                // next due step, so a step can run up to one sleep later than scheduled. Example
                // with both factors at 1: min(30 s, 300 s) sleeps 30 s, and the pull step runs on
                // the first wake-up at or after its due time.
                long pauseTimeSpan = Math.min(pushFactor * pushInterval, pullInterval * pullFactor);
                try {
                    Thread.sleep(pauseTimeSpan);
                } catch (InterruptedException e) {
                    if (Thread.interrupted()) {
                        Log.d("MMRDataService", "syncBackground sleep interrupt");
                    }
                    // Any interrupt, which onStart sends for a stop or a foreground action, ends
                    // the loop here.
                    break;
                }
            }
            // The loop has ended, so the next syncBackground is queued and starts a new one.
            backgroundSyncing = false;
            String description = "";
            // -6 with no manager only reports that the book data could not load and keeps the
            // current book; otherwise the book is removed. Both cases notify the book info URI.
            if (result == -5) {
                getContentResolver().notifyChange(ProviderUris.UserInfoUris.userInfoUri(getPackageName()), null);
            } else if (result == -6) {
                ServiceManager manager1 = syncUserAgent.getManager();
                if (manager1 == null) {
                    description = "无法加载店铺数据";
                } else {
                    BookInfo bookInfo = manager1.getBookInfoService().getBookInfo();
                    if (bookInfo != null) {
                        description = String.format("您已不是店铺[%s]的一员,请联系店长咨询", bookInfo.getBookName());
                    } else {
                        description = "您已不是此店铺的一员,请联系店长咨询. 将为您切换至其他店铺";
                    }
                    syncUserAgent.removeCurrentBook();
                }
                getContentResolver().notifyChange(ProviderUris.UserInfoUris.AccountBookInfoUris.accountBookInfoUri(getPackageName()), null);
            }
            LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(this);
            description = TextUtils.isEmpty(description) ? errorMessage(result, syncUserAgent.getLastResult()) : description;
            // Success needs an empty description and a current book that is still set. Example: a
            // stop request with last code 1 gives empty text and true; a loop that ended because
            // the current book became empty gives false with no text.
            boolean r = TextUtils.isEmpty(description) && !TextUtils.isEmpty(syncUserAgent.getCurrentBookId());
            intent.putExtra("extra.result", r);
            intent.putExtra("extra.resultDescription", description);
            intent.putExtra("extra.authorityResult", result != -5);
            broadcast.sendBroadcast(intent);
            Log.d("MMRDataService", "syncBackground can stop. normal exit? " + r);
        } else {
            // The flag is cleared here too, so the next syncBackground is queued; onStart drops
            // requests while the flag is set.
            backgroundSyncing = false;
            LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(this);
            intent.putExtra("extra.result", true);
            broadcast.sendBroadcast(intent);
        }
    }

    /**
     * Each iteration sends this resume broadcast before its steps and a pause broadcast before
     * sleeping. A break after a step skips the pause broadcast.
     */
    private void sendSyncResumeBroadcast() {
        //发送继续无限循环广播
        Intent sid = new Intent("action.backgroundSyncingResume");
        LocalBroadcastManager.getInstance(this).sendBroadcast(sid);
    }

    private void sendSyncPauseBroadcast() {
        Intent sid = new Intent("action.backgroundSyncingPause");
        LocalBroadcastManager.getInstance(this).sendBroadcast(sid);
    }

    /**
     * Evaluated after each step. -120, which errorMessage words as abnormal local data, also ends
     * the loop.
     */
    private boolean shouldContinueSync(int result) {
        //!backgroundSyncing 说明外部成功调用了stopBackgroundSync,需立即结束后台异步循环调用
        //result == -6 您已不是此店铺的一员,请联系店长咨询,帐号已退店
        //result == -5 您的账号已在其他设备登录
        return backgroundSyncing && result != -6 && result != -5 && result != -120;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    public class LocalBinder extends Binder {
    }

}
