/*
 * Reacts to the "action.login" result broadcast. It releases the wake lock, then shows the empty
 * state on success or the failure message on the MessageView.
 */
package com.melvaren.app.manifest;

import android.content.Intent;

import com.melvaren.app.helper.WakeLockHelper;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.CategoryPresenter;
import com.melvaren.app.view.MessageView;
import com.melvaren.useragent.result.LoginResult;

/**
 * 描述: 登录逻辑处理
 *
 */
public class LoginPresenter extends BasePresenter implements CategoryPresenter {

    /**
     * Wake lock helper, released when a login result arrives or on release, whichever comes first.
     */
    private WakeLockHelper helper = new WakeLockHelper();

    private MessageView view;

    public LoginPresenter(MessageView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void release() {
        this.view = null;
        helper.release();

        super.release();
    }

    @Override
    public String[] getPermissions() {
        return new String[] { "action.login" };
    }

    @Override
    public void handleIntent(Intent intent) {
        // Returns before any dispatch once the view is cleared, so after release even unrelated
        // actions skip the base handler.
        if (view == null) { return; }

        String action = intent.getAction();

        if ("action.login".equals(action)) {
            helper.release();

            // Expects the broadcast to carry a LoginResult under "extra.loginResult".
            final LoginResult loginResult = intent.getParcelableExtra("extra.loginResult");
            if (loginResult.isSuccess()) {
                view.showEmptyState();
            } else {
                view.showMessage(loginResult.getMessage());
            }
        } else {
            super.handleIntent(intent);
        }
    }
}
