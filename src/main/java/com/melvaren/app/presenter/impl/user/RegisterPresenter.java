/*
 * Handles two intent actions, the registration result and the verification-code request result,
 * and forwards their outcomes to an InputView. getPermissions returns the two action strings that
 * handleIntent checks. The view is kept only when the BaseView passed in is an InputView;
 * otherwise it stays null and both handlers show nothing.
 */
package com.melvaren.app.presenter.impl.user;

import android.content.Intent;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.contacts.ContactsView;
import com.melvaren.app.view.BaseView;
import com.melvaren.app.input.InputView;
import com.melvaren.useragent.result.RegisterResult;

/**
 * description：提交注册请求的Presenter
 */
public class RegisterPresenter extends BasePresenter implements ContactsView {

    private InputView view;

    public RegisterPresenter(BaseView view) {
        super(view);
        // A BaseView that is not an InputView leaves view null, so later results are ignored.
        if (view instanceof InputView) {
            this.view = (InputView) view;
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[]{
                "action.userRegister",
                "action.requestRegistCode"};
    }

    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (action.equals("action.userRegister")) {
            if (view != null) {
                // Expects a RegisterResult extra to be present. Success calls showLoading, and
                // failure shows the result's message.
                RegisterResult result = intent.getParcelableExtra("extra.userRegisterResult");
                if (result.isSuccess()) {
                    view.showLoading();
                } else {
                    view.showError(result.getMessage());
                }
            }
        } else if ("action.requestRegistCode".equals(action)) {
            // Defaults to false when the extra is missing, so a malformed intent is reported as a
            // failure for the account.
            boolean success = intent.getBooleanExtra("extra.result", false);
            if (view != null) {
                String account = intent.getStringExtra("extra.userName");
                view.showResult(account, success);
            }
        }
    }

    @Override
    public void release() {
        view = null;
        super.release();
    }
}
