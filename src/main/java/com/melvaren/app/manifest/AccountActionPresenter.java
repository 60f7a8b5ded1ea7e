/*
 * Turns result broadcasts for joining a store, authorizing and member login into result calls on a
 * CheckView. getPermissions names the three accepted actions. handleIntent matches the intent
 * action against each of them, builds a success or failure message, and passes the result and
 * message to the view. Any other action goes to the base class. release drops the view so later
 * broadcasts reach no screen.
 */
package com.melvaren.app.manifest;

import android.content.Intent;
import android.text.TextUtils;

import com.melvaren.app.presenter.AboutPresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.view.CheckView;

public class AccountActionPresenter extends BasePresenter implements AboutPresenter {
    /**
     * Cleared by release; each branch of handleIntent checks it before calling the view.
     */
    private CheckView view;

    public AccountActionPresenter(CheckView view) {
        super(view);
        this.view = view;
    }



    @Override
    public String[] getPermissions() {
        // Each string here must equal a check in handleIntent; a listed action with no matching
        // check falls through to super.handleIntent.
        return new String[]{
                "action.joinAccountBook", //加入店铺
                "action.authorize", //授权
                "action.memberLogin" //账户登录
        };
    }

    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        // Join results go to showResetResult, authorization to showLoginResult and member login to
        // showRegisterResult, so the view method names do not follow the action names.
        if ("action.joinAccountBook".equals(action)) {
            // A missing "extra.result" extra reads as false and is reported as a failure.
            boolean result = intent.getBooleanExtra("extra.result", false);
            String message = "加店成功";
            if (!result) {
                // On failure the sender's description is preferred; when it is null or empty, the
                // fixed text is used. For example, a false result with no description shows
                // "加入店铺失败, 请重新加入.".
                message = intent.getStringExtra("extra.resultDescription");
                if (TextUtils.isEmpty(message)) {
                    message = "加入店铺失败, 请重新加入.";
                }
            }
            if (view != null) {
                view.showResetResult(result, message);
            }
        } else if ("action.authorize".equals(action)) {
            boolean result = intent.getBooleanExtra("extra.result", false);
            String message = "授权成功";
            if (!result) {
                message = intent.getStringExtra("extra.resultDescription");
                if (TextUtils.isEmpty(message)) {
                    message = "授权失败";
                }
            }
            if (view != null) {
                view.showLoginResult(result, message);
            }
        } else if ("action.memberLogin".equals(action)) {
            boolean result = intent.getBooleanExtra("extra.result", false);
            String message = "登录成功";
            if (!result) {
                message = intent.getStringExtra("extra.resultDescription");
                if (TextUtils.isEmpty(message)) {
                    message = "登录失败";
                }
            }
            if (view != null) {
                view.showRegisterResult(result, message);
            }
        } else {
            super.handleIntent(intent);
        }
    }

    @Override
    public void release() {
        this.view = null;
        super.release();
    }
}
