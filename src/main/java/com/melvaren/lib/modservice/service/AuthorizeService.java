/*
 * Runs one of four requests against the current SyncUserAgent session on an IntentService worker
 * thread. Each outcome is reported by broadcasting the original intent locally with a boolean
 * result and a description extra. The start methods pack the action and its data, and
 * onHandleIntent records its thread in authorizeThread before dispatching by action.
 * stopAuthorizing clears that field, stops the service and interrupts the recorded thread; the two
 * wait handlers broadcast only while the field still names their own thread, so a cancelled wait
 * reports nothing. Both wait starters call stopAuthorizing first, cancelling any earlier wait.
 */
package com.melvaren.lib.modservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

public class AuthorizeService extends IntentService {

    private static final String ACTION_MEMBER_LOGIN = "action.memberLogin";
    private static final String ACTION_WAIT_FOR_MEMBER_LOGIN = "action.waitForMemberLogin";
    private static final String ACTION_AUTHORIZE = "action.authorize";
    private static final String ACTION_WAIT_FOR_AUTHORIZE = "action.waitForAuthorize";

    private static final String EXTRA_QR_PARAM = "extra.qrParam";
    private static final String EXTRA_PHONE = "extra.phone";
    private static final String EXTRA_PASSWORD = "extra.password";
    private static final String EXTRA_RESULT = "extra.result";
    private static final String EXTRA_RESULT_DESCRIPTION = "extra.resultDescription";

    /**
     * Worker thread of the intent being handled; set at the start of every onHandleIntent and
     * cleared by stopAuthorizing, and compared by the wait handlers to tell whether they were
     * cancelled.
     */
    private static Thread authorizeThread = null;

    public static void startWaitForAuthorize(Context context, String qrParam) {
        // Cancels any wait in progress before queuing the new one, so the earlier result is
        // dropped.
        stopAuthorizing(context);
        Intent intent = new Intent(context, AuthorizeService.class);
        intent.setAction(ACTION_WAIT_FOR_AUTHORIZE);
        intent.putExtra(EXTRA_QR_PARAM, qrParam);
        context.startService(intent);
    }

    public static void startMemberLogin(Context context, String phone, String password) {
        // Unlike the wait starters, this does not call stopAuthorizing first.
        Intent intent = new Intent(context, AuthorizeService.class);
        intent.setAction(ACTION_MEMBER_LOGIN);
        intent.putExtra(EXTRA_PHONE, phone);
        intent.putExtra(EXTRA_PASSWORD, password);
        context.startService(intent);
    }

    public static void startWaitForMemberLogin(Context context, String loginId) {
        stopAuthorizing(context);

        Intent intent = new Intent(context, AuthorizeService.class);
        intent.setAction(ACTION_WAIT_FOR_MEMBER_LOGIN);
        // The login id travels under EXTRA_QR_PARAM, the key handleWaitForMemberLogin reads.
        intent.putExtra(EXTRA_QR_PARAM, loginId);
        context.startService(intent);
    }

    public static void stopAuthorizing(Context context) {
        // The field is cleared before the interrupt, so the interrupted handler finds a different
        // value and skips its broadcast.
        Thread tmp = authorizeThread;
        authorizeThread = null;
        context.stopService(new Intent(context, AuthorizeService.class));
        if (tmp != null) {
            tmp.interrupt();
        }
    }

    public AuthorizeService() {
        super("AuthorizeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        authorizeThread = Thread.currentThread();
        String action = intent.getAction();

        if (ACTION_AUTHORIZE.equals(action)) {
            handleAuthorize(intent);
        } else if (ACTION_WAIT_FOR_AUTHORIZE.equals(action)) {
            handleWaitForAuthorize(intent);
        } else if (ACTION_MEMBER_LOGIN.equals(action)) {
            handleMemberLogin(intent);
        } else if (ACTION_WAIT_FOR_MEMBER_LOGIN.equals(action)) {
            handleWaitForMemberLogin(intent);
        }
    }

    /**
     * 处理授权请求
     * @param intent 含有二维码参数的intent
     */
    private void handleAuthorize(Intent intent) {
        boolean result = false;
        String description;
        String code = intent.getStringExtra(EXTRA_QR_PARAM);
        if (TextUtils.isEmpty(code)) {
            description = "无效二维码";
        } else {
            AbstractSession user = UserManager.getInstance(this).getCurrentUser();
            if (user instanceof SyncUserAgent) {
                SyncUserAgent agent = ((SyncUserAgent) user);
                // Code 1 is success; -5, -3007 and -3 each get their own message, and any other
                // code falls back to a general failure text. -3007 is mapped only here, not in
                // errorMessage.
                int ret = agent.exitBook(code);
                if (ret == 1) {
                    result = true;
                    description = "";
                } else if (ret == -5) {
                    description = "验证失败,请重新登录";
                } else if (ret == -3007) {
                    description = "设备授权个数已超过限制";
                } else if (ret == -3) {
                    description = "网络错误，请重试";
                } else {
                    description = "授权失败, 请重试";
                }
            } else {
                description = "请先登录示例商家账号";
            }
        }
        sendResult(intent, result, description);
    }

    /***
     * 等待授权
     * @param intent 含有二维码参数的intent
     */
    private void handleWaitForAuthorize(Intent intent) {
        boolean result = false;
        String description;
        String code = intent.getStringExtra(EXTRA_QR_PARAM);

        if (TextUtils.isEmpty(code)) {
            description = "无效二维码";
        } else {
            AbstractSession user = UserManager.getInstance(this).getCurrentUser();
            if (user instanceof SyncUserAgent) {
                SyncUserAgent agent = ((SyncUserAgent) user);
                int ret = agent.joinBookByCode(this, code);
                // Both 1 and -3005 count as success.
                if (ret == 1 || ret == -3005) {
                    // 连接只带回空账本和同步参数: 先拉取店铺数据(店员等), 店员才能在本设备登录
                    agent.syncCurrentBook();
                    result = true;
                    description = "";
                } else {
                    // errorMessage maps only -5, -3, -1, -4 and -6; for other codes it returns
                    // null and the default text below is used.
                    description = errorMessage(ret);
                    if (TextUtils.isEmpty(description)) {
                        description = "授权失败, 请重试";
                    }
                }
            } else {
                description = "设备初始化失败";
            }
        }
        // 等待期间被stopAuthorizing取消时不再回传结果
        if (authorizeThread == Thread.currentThread()) {
            if (result) {
                // On success every collection uri in notifyAllChanged is notified, so observers
                // reload the newly synced data.
                ProviderUris.notifyAllChanged(this);
            }
            sendResult(intent, result, description);
        }
    }

    /**
     * 会员登录
     * @param intent 登录intent
     */
    private void handleMemberLogin(Intent intent) {
        boolean result = false;
        String description = "";
        // Two routes: a login id under EXTRA_QR_PARAM goes to deleteBook; otherwise phone and
        // password must both be non-empty for restoreBook. The description stays empty on success.
        String loginId = intent.getStringExtra(EXTRA_QR_PARAM);
        String phone = intent.getStringExtra(EXTRA_PHONE);
        String password = intent.getStringExtra(EXTRA_PASSWORD);
        if (!TextUtils.isEmpty(loginId)) {
            AbstractSession user = UserManager.getInstance(this).getCurrentUser();
            if (user instanceof SyncUserAgent) {
                SyncUserAgent agent = ((SyncUserAgent) user);
                int ret = agent.deleteBook(loginId);
                if (ret == 1) {
                    result = true;
                    description = "";
                } else {
                    description = errorMessage(ret);
                    if (TextUtils.isEmpty(description)) {
                        description = "登录设备失败";
                    }
                }
            } else {
                description = "请先登录示例商家账号";
            }
        } else if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            description = "请扫描登录二维码或输入登录密码进行登录";
        } else {
            AbstractSession user = UserManager.getInstance(this).getCurrentUser();
            if (user instanceof SyncUserAgent) {
                SyncUserAgent agent = ((SyncUserAgent) user);
                result = agent.restoreBook(this, phone, password);
                if (!result) {
                    description = "登录设备失败";
                }
            } else {
                description = "设备状态有误，请联系客服";
            }
        }
        sendResult(intent, result, description);
    }

    private void handleWaitForMemberLogin(Intent intent) {
        boolean result = false;
        String description;
        String code = intent.getStringExtra(EXTRA_QR_PARAM);
        if (TextUtils.isEmpty(code)) {
            description = "无效二维码";
        } else {
            AbstractSession user = UserManager.getInstance(this).getCurrentUser();
            if (user instanceof SyncUserAgent) {
                SyncUserAgent agent = ((SyncUserAgent) user);
                result = agent.acceptInvite(code);
                if (!result) {
                    description = "店员登录失败.请重试";
                } else {
                    description = "";
                }
            } else {
                description = "设备初始化失败";
            }
        }
        // Same cancellation check as handleWaitForAuthorize, but without the provider
        // notification.
        if (authorizeThread == Thread.currentThread()) {
            sendResult(intent, result, description);
        }
    }

    /**
     * Returns null for any code not listed, so callers supply their own fallback text.
     */
    private String errorMessage(int code) {
        if (code == -5) {
            return "验证失败,请重新登录";
        }
        if (code == -3) {
            return "网络错误，请重试";
        }
        if (code == -1) {
            return "初始化店铺失败";
        }

        if (code == -4) {
            return "获取店铺数据失败";
        }

        if (code == -6) {
            return "您不是此店铺成员";
        }

        return null;
    }

    /**
     * Writes into the incoming intent, so the broadcast keeps its original action and request
     * extras. Every handler passes a non-null description, which is empty on success.
     */
    private void sendResult(Intent intent, boolean result, String description) {
        intent.putExtra(EXTRA_RESULT, result);
        intent.putExtra(EXTRA_RESULT_DESCRIPTION, description);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
