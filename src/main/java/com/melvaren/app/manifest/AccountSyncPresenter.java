/*
 * Refreshes the account book and the user info together and reports one combined status to a
 * StatusView once both result broadcasts have arrived. showLoading checks the network and the
 * login, clears four flags and then starts both requests. handleIntent records each result as it
 * comes in, and notifyResultIfComplete reports only when both have arrived. Background-sync
 * broadcasts separately show or hide a second loading indicator. hideLoading clears the flags so
 * that results received before it no longer count toward a report.
 */
package com.melvaren.app.manifest;

import android.content.Intent;
import android.text.TextUtils;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.LoadingPresenter;
import com.melvaren.app.view.StatusView;
import com.melvaren.lib.common.utils.NetworkUtils;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.service.MMRDataService;
import com.melvaren.lib.modservice.service.UserService;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

/**
 * 简述：用于更新账本和用户信息
 */
public class AccountSyncPresenter extends BasePresenter implements LoadingPresenter {
    private StatusView view;

    //账本相关
    private boolean accountBookRefreshed;
    /**
     * The flag above says the account-book broadcast has arrived, and this holds whether it
     * succeeded.
     */
    private boolean accountBookResult;
    //用户信息相关
    private boolean userInfoRequested;
    /**
     * Same pairing for the user-info request: the flag above marks arrival, this marks success.
     */
    private boolean userInfoResult;

    public AccountSyncPresenter(StatusView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        String action = intent.getAction();
        // A missing extra counts as failure; on success the message stays empty.
        boolean result = intent.getBooleanExtra("extra.result", false);
        String message = "";
        // This return comes after super.handleIntent, so the base class still sees every intent
        // even when the view or context is gone.
        if (view == null || context == null) {
            return;
        }
        if (!result) {
            message = intent.getStringExtra("extra.resultDescription");
            if (TextUtils.isEmpty(message)) {
                // Failure with no description uses the string resource text.
                message = context.getString(R.string.refresh_failed_server_updating);
            }
        }
        if ("action.refreshAccountBook".equals(action)) {
            accountBookRefreshed = true;
            accountBookResult = result;
            // Only the message of the broadcast that completes the pair is passed on. If the
            // account book fails with "X" and the user info then succeeds, the view gets
            // showStatus(2, "").
            notifyResultIfComplete(message);
        } else if ("action.requestUserInfo".equals(action)) {
            userInfoRequested = true;
            userInfoResult = result;
            notifyResultIfComplete(message);
        } else if ("action.backgroundSyncingResume".equals(action)) {
            if (view == null) {
                return;
            }
            view.showLoading2();
        } else if ("action.backgroundSyncingPause".equals(action)
                || "action.syncBackground".equals(action)) {
            if (view == null) {
                return;
            }
            view.hideLoading2();
        }
    }

    private void notifyResultIfComplete(String msg) {
        // Nothing is shown until both broadcasts are in. Status 3 means both succeeded; status 2
        // means at least one failed and carries msg.
        if (accountBookRefreshed && userInfoRequested) {
            if (accountBookResult && userInfoResult) {
                view.showStatus(3, "");
            } else {
                view.showStatus(2, msg);
            }
        }
    }



    @Override
    public String[] getPermissions() {
        return new String[]{
                "action.refreshAccountBook", //帐套更新
                "action.requestUserInfo", //更新用户信息
                "action.backgroundSyncingResume", //后台资源同步恢复
                "action.backgroundSyncingPause",  //后台资源同步暂停
                "action.syncBackground" //后台资源同步开始
        };
    }

    @Override
    public void showLoading() {
        //检测网络是否可用
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // Status 1 is reported before any request is started, so no flags change.
            view.showStatus(1, "");
            return;
        }
        //更新
        AbstractSession session = UserManager.getInstance(context).getCurrentUser();
        // Any session that is not a SyncUserAgent, null included, is treated as logged out and
        // gets status 0.
        if (!(session instanceof SyncUserAgent)) {
            view.showStatus(0, "");
            return;
        }

        UserInfo info = ((SyncUserAgent) session).getUserInfo();
        //判断是否登录
        if (info == null || TextUtils.isEmpty(info.getToken())) {
            view.showStatus(0, "");
            return;
        }

        //请求更新
        //同步账本
        accountBookResult = false;
        accountBookRefreshed = false;
        MMRDataService.refreshAccountBook(context);

        //更新用户信息
        userInfoResult = false;
        userInfoRequested = false;
        UserService.startRequestUserInfo(context);
    }

    @Override
    public void hideLoading() {
        // After this, a report needs both broadcasts to arrive again.
        accountBookResult = false;
        accountBookRefreshed = false;

        userInfoResult = false;
        userInfoRequested = false;
    }
}
