/*
 * Queries the payment channel status of the signed-in user's current book on the IntentService
 * worker thread, and reports back by rebroadcasting the request intent locally. queryAccountStatus
 * starts the work; handleAccountStatusQuery puts the status result (or null) into extra.result and
 * an error message into extra.resultDesc.
 */
package com.melvaren.lib.modservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.request.AccountStatusRequest;
import com.melvaren.useragent.result.AccountStatusResult;

public class OnlineAccountService extends IntentService {

    public OnlineAccountService() {
        super("OnlineAccountService");
    }

    /**
     * 查询当前帐本的支付通道状态, 结果以 action.queryAccountStatus 本地广播返回
     */
    public static void queryAccountStatus(Context context) {
        Intent intent = new Intent(context, OnlineAccountService.class);
        intent.setAction("action.queryAccountStatus");
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only action.queryAccountStatus is handled; other actions end with no broadcast.
        String action = intent.getAction();
        if ("action.queryAccountStatus".equals(action)) {
            handleAccountStatusQuery(intent);
        }
    }

    /**
     * For a session that is not a SyncUserAgent, the result stays null and the message empty, so
     * receivers get no result and no description.
     */
    private void handleAccountStatusQuery(Intent intent) {
        AbstractSession session = UserManager.getInstance(this).getCurrentUser();
        String message = "";
        AccountStatusResult onlineAccount = null;
        if (session instanceof SyncUserAgent) {
            SyncUserAgent userAgent = (SyncUserAgent) session;
            String token = userAgent.getUserInfo().getToken();
            String currentBookId = userAgent.getCurrentBookId();

            AccountStatusRequest request = new AccountStatusRequest();
            onlineAccount = request.fetchAccountStatus(token, currentBookId);
            if (onlineAccount == null) {
                // A null status means the request failed; its own message is used, with a fixed
                // fallback when that message is empty.
                message = request.getResult().getMessage();
                if (TextUtils.isEmpty(message)) {
                    message = "查询支付通道状态失败";
                }
            }

        }

        intent.putExtra("extra.result", onlineAccount);
        intent.putExtra("extra.resultDesc", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
