/*
 * Runs WeChat settlement work on a background IntentService: binding a merchant account, taking a
 * payment from the payer's scanned code, and refunding. The static helpers pack an action and
 * extras into an Intent and start the service. onHandleIntent routes each Intent by action to one
 * handler. Each handler takes the token and book id from the logged-in SyncUserAgent session,
 * checks its extras, calls PayRequest, and turns the outcome into a boolean and a user message.
 * The handler then sends the same Intent back as a local broadcast carrying "extra.result" and
 * "extra.resultDesc".
 */
package com.melvaren.lib.modservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.melvaren.lib.common.net.HttpResult;
import com.melvaren.lib.modcore.AccountService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.request.PayRequest;
import com.melvaren.useragent.result.PayResult;
import com.melvaren.useragent.result.RefundResult;

/**
 * Description:微信收款、退款及账户绑定服务
 */
public class WxSettleService extends IntentService {

    /**
     * Set on the first onStart of this service instance. While it is true, later start requests
     * are not passed to the IntentService queue.
     */
    private boolean started = false;

    public WxSettleService() {
        // IntentService uses this name for its worker thread.
        super("WxSettleService");
    }

    /**
     * Queues binding a WeChat merchant account: the account name and the merchant number (商户号).
     * The result comes back as the broadcast "action.bindWx".
     */
    public static void bindWx(Context context, String accountName, String mchId) {
        Intent intent = new Intent(context, WxSettleService.class);
        intent.setAction("action.bindWx");
        intent.putExtra("extra.accountName", accountName);
        intent.putExtra("extra.mchId", mchId);
        context.startService(intent);
    }

    /**
     * handleWxPay treats manifestId as the order id. It rejects an amount below 0.01, including
     * the default of 0 when the extra is missing.
     */
    public static void startWxPay(Context context, String qrCode, String manifestId, double money) {
        Intent intent = new Intent(context, WxSettleService.class);
        intent.setAction("action.wxPay");
        intent.putExtra("extra.qrCode", qrCode);
        intent.putExtra("extra.manifestId", manifestId);
        intent.putExtra("extra.amount", money);
        context.startService(intent);
    }

    /**
     * The order id is stored under "extra.manifestId" and the refund id under
     * "extra.returnManifestId". handleWxRefund needs all three ids to be non-empty.
     */
    public static void startWxRefund(Context context, String transNO, String orderId, String refundId, double money) {
        Intent intent = new Intent(context, WxSettleService.class);
        intent.setAction("action.wxRefund");
        intent.putExtra("extra.transNO", transNO);
        intent.putExtra("extra.manifestId", orderId);
        intent.putExtra("extra.returnManifestId", refundId);
        intent.putExtra("extra.amount", money);
        context.startService(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Only the first start is forwarded to the work queue. Every later start is ended at once
        // with stopSelf for its own startId, so that request is never handled and no broadcast is
        // sent for it.
        if (started) {
            stopSelf(startId);
        } else {
            started = true;
            super.onStart(intent, startId);
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each handler runs on the IntentService worker thread, so blocking network calls and the
        // polling sleep in handleWxPay are allowed here. An action that matches none of the three
        // strings is dropped with no broadcast.
        String action = intent.getAction();
        if ("action.bindWx".equals(action)) {

            this.bindWxAccount(intent);

        } else if ("action.wxPay".equals(action)) {

            this.handleWxPay(intent);

        } else if ("action.wxRefund".equals(action)) {

            this.handleWxRefund(intent);

        }
    }

    private void bindWxAccount(Intent intent) {
        // Stays false on every path except a successful server bind followed by a successful local
        // save.
        boolean result = false;
        String msg;

        AbstractSession session = UserManager.getInstance(this).getCurrentUser();
        // Any other session type, or no session at all, skips the work and reports the message
        // asking the user to log in.
        if (session instanceof SyncUserAgent) {

            UserInfo userInfo = ((SyncUserAgent) session).getUserInfo();
            String token = userInfo.getToken();
            String currentBookId = ((SyncUserAgent) session).getCurrentBookId();

            String accountName = intent.getStringExtra("extra.accountName");
            String mchId = intent.getStringExtra("extra.mchId");
            // Both the account name and the merchant number must be non-empty. Otherwise nothing
            // is sent to the server.
            if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(mchId)) {
                msg = "您填写的信息不完整,请补充后重试";
                result = false;
            } else {
                ServiceManager serviceManager = ((SyncUserAgent) session).getManager();
                AccountService accountService = serviceManager.getAccountService();

                // The server key joins the book id and the shop id with an underscore, so book
                // "12" and shop "S1" give "12_S1". handleWxPay and handleWxRefund build the same
                // key.
                String deviceId = serviceManager.getManifestService().getShopId();
                PayRequest payRequest = new PayRequest();
                // The server binding is done first. The account is saved locally only if the
                // server accepted it, so a failed bind leaves the local book unchanged.
                boolean payResult = payRequest.bindAccount(token, currentBookId + "_" + deviceId, mchId);
                if (payResult) {
                    // The write lock is held across both the local save and the book sync. Readers
                    // such as PermissionHelper.refreshRole wait until the finally block releases
                    // it, and the lock is freed even if either call throws.
                    try {

                        ((SyncUserAgent) session).lockWrite();
                        result = accountService.bindWeixinAccount(accountName);
                        // An empty message marks success. Only a failed local save after a
                        // successful server bind gets a text.
                        msg = result ? "" : "保存微信账户失败";

                        ((SyncUserAgent) session).syncCurrentBook();
                    } finally {
                        ((SyncUserAgent) session).unlockWrite();
                    }
                } else {
                    // When the bind fails, the server's own message is preferred. The generic
                    // retry text is used only when that message is empty.
                    HttpResult httpResult = payRequest.getResult();
                    msg = httpResult.getMessage();
                    if (TextUtils.isEmpty(msg)) {
                        msg = "绑定失败,请重试";
                    }
                }
            }

        } else {
            msg = "请先登录云店账号";
        }

        // The incoming Intent is sent back unchanged apart from the two result extras. Receivers
        // therefore register for the same action string that started the work, and they can still
        // read the original extras.
        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDesc", msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Takes a payment by scanning the payer's code. Then it waits out the "wait" status for a minute
     * at most, maps the final status to a user message, and broadcasts the result.
     */
    private void handleWxPay(Intent intent) {
        boolean result = false;
        String resultDesc;

        final AbstractSession session = UserManager.getInstance(this).getCurrentUser();
        if (session instanceof SyncUserAgent) {

            UserInfo userInfo = ((SyncUserAgent) session).getUserInfo();
            String token = userInfo.getToken();
            String bookId = ((SyncUserAgent) session).getCurrentBookId();

            String qrCode = intent.getStringExtra("extra.qrCode");
            String orderId = intent.getStringExtra("extra.manifestId");
            double amount = intent.getDoubleExtra("extra.amount", 0);

            // A missing code or order id is checked before the amount, so an Intent lacking both
            // reports only the missing parameters.
            if (TextUtils.isEmpty(qrCode) || TextUtils.isEmpty(orderId)) {
                resultDesc = "参数不完整";
            } else if (amount < 0.01) {
                resultDesc = "收款金额不正确";
            } else {
                ServiceManager serviceManager = ((SyncUserAgent) session).getManager();
                String deviceId = serviceManager.getManifestService().getShopId();
                String currentBookId = bookId + "_" + deviceId;

                String bookName = serviceManager.getBookInfoService().getBookInfo().getBookName();

                PayRequest payRequest = new PayRequest();
                // micropay returns null when the request fails. payRequest.getResult() then holds
                // that request's HttpResult, which is read below.
                PayResult payResult = payRequest.micropay(token, currentBookId, qrCode, orderId, amount, bookName);

                // The trade number from the first response is reused in every status query. It
                // stays empty if micropay returned null, but the loop does not run in that case.
                String traceNo = "";
                if (payResult != null) {
                    traceNo = payResult.getTradeNo();
                }
                // 等待对方确认支付时轮询订单状态, 最多一分钟
                long deadline = SystemClock.elapsedRealtime() + 60 * 1000;
                // The loop repeats only while the status is "wait" and under 60 seconds have
                // passed. Each pass sleeps one second and then queries, so a payer who never
                // confirms causes about 60 queries. A null query result also ends the loop.
                while (payResult != null && "wait".equalsIgnoreCase(payResult.getStatus())
                        && SystemClock.elapsedRealtime() < deadline) {
                    try {
                        // Polls once per second. An interrupted sleep ends the polling, and the
                        // pay is reported as not taken.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.d("WxSettleService", "thread sleep exception");
                        Thread.currentThread().interrupt();
                        break;
                    }
                    payResult = payRequest.queryOrder(token, currentBookId, traceNo, orderId);
                }

                // A null result here means either micropay or the last queryOrder call failed.
                // getResult() reflects whichever request ran last.
                if (payResult == null) {
                    HttpResult httpResult = payRequest.getResult();
                    resultDesc = httpResult.getMessage();
                    if (TextUtils.isEmpty(resultDesc)) {
                        resultDesc = "网络错误,请重试";
                    }
                } else if ("success".equalsIgnoreCase(payResult.getStatus())) {
                    result = true;
                    resultDesc = "收款成功";
                } else {
                    // Only these exact status strings get specific messages. Anything else falls
                    // to the default case, including a "wait" that outlived the deadline or the
                    // interrupt.
                    switch (payResult.getStatus()) {
                        case "fail_code_invalid":
                            resultDesc = "二维码无效";
                            break;
                        case "fail_code_expire":
                            resultDesc = "二维码已过期";
                            break;
                        case "fail_no_money":
                            resultDesc = "对方余额不足";
                            break;
                        case "fail":
                            resultDesc = "收款失败,请重试";
                            break;
                        case "error":
                            resultDesc = "收款出错了";
                            break;
                        default:
                            HttpResult httpResult = payRequest.getResult();
                            // The HttpResult message is shown only when the HTTP layer itself did
                            // not report "success". Otherwise the generic pay-exception text is
                            // used.
                            if (!"success".equals(httpResult.getStatus())) {
                                resultDesc = httpResult.getMessage();
                            } else {
                                resultDesc = null;
                            }
                            if (TextUtils.isEmpty(resultDesc)) {
                                resultDesc = "收款异常,请稍候再试";
                            }
                            break;
                    }
                }
            }

        } else {
            resultDesc = "请先登录云店账号";
        }

        // Broadcast on the same Intent, with the same extras as bindWxAccount, so a single
        // receiver pattern serves all three actions.
        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDesc", resultDesc);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Refunds the given amount against an earlier trade and order with one PayRequest.refund call.
     * It does not poll, then broadcasts the result in the same way as handleWxPay.
     */
    private void handleWxRefund(Intent intent) {
        boolean result = false;
        String resultDesc;

        final AbstractSession session = UserManager.getInstance(this).getCurrentUser();
        if (session instanceof SyncUserAgent) {

            UserInfo userInfo = ((SyncUserAgent) session).getUserInfo();
            String token = userInfo.getToken();
            String bookId = ((SyncUserAgent) session).getCurrentBookId();

            String transNO = intent.getStringExtra("extra.transNO");
            String orderId = intent.getStringExtra("extra.manifestId");
            String returnId = intent.getStringExtra("extra.returnManifestId");
            double amount = intent.getDoubleExtra("extra.amount", 0);

            // All three ids must be non-empty. The amount is checked only after the ids pass.
            if (TextUtils.isEmpty(transNO) || TextUtils.isEmpty(orderId) || TextUtils.isEmpty(returnId)) {
                resultDesc = "参数不完整";
            } else if (amount < 0.01) {
                resultDesc = "退款金额不正确";
            } else {
                ServiceManager serviceManager = ((SyncUserAgent) session).getManager();
                String deviceId = serviceManager.getManifestService().getShopId();
                String currentBookId = bookId + "_" + deviceId;

                PayRequest payRequest = new PayRequest();
                // refund returns null when the request fails. In that case the server's message is
                // used, or the network retry text if the message is empty.
                RefundResult refundResult = payRequest.refund(token, currentBookId, transNO, orderId, returnId, amount);
                if (refundResult == null) {
                    HttpResult httpResult = payRequest.getResult();
                    resultDesc = httpResult.getMessage();
                    if (TextUtils.isEmpty(resultDesc)) {
                        resultDesc = "网络错误,请重试";
                    }
                } else if ("success".equalsIgnoreCase(refundResult.getStatus())) {
                    result = true;
                    resultDesc = "退款成功";
                } else {
                    // Only "fail" and "error" get their own messages. Any other status not equal
                    // to "success" ignoring case goes to the default case.
                    switch (refundResult.getStatus()) {
                        case "fail":
                            resultDesc = "退款失败";
                            break;
                        case "error":
                            resultDesc = "退款出错了";
                            break;
                        default:
                            HttpResult httpResult = payRequest.getResult();
                            // As with payments, the HTTP message is used only when the HTTP status
                            // is not "success". Otherwise the generic refund-exception text is
                            // shown.
                            if (!"success".equals(httpResult.getStatus())) {
                                resultDesc = httpResult.getMessage();
                            } else {
                                resultDesc = null;
                            }
                            if (TextUtils.isEmpty(resultDesc)) {
                                resultDesc = "退款异常,请稍候再试";
                            }
                            break;
                    }
                }
            }

        } else {
            resultDesc = "请先登录云店账号";
        }

        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDesc", resultDesc);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
