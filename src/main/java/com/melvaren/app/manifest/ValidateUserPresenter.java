/*
 * Passes user-validation results to an AuthView: on an "action.validateUser" intent it reads the
 * boolean result (false when absent) and the description, then calls showResult. After release the
 * view is null, so later intents reach only the base class.
 */
package com.melvaren.app.manifest;

import android.content.Intent;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.TagPresenter;
import com.melvaren.app.view.AuthView;

/**
 * 描述：用户验证结果的Presenter
 *
 */
public class ValidateUserPresenter extends BasePresenter implements TagPresenter {

    private AuthView view;

    public ValidateUserPresenter(AuthView view) {
        super(view);
        this.view = view;
    }

    @Override
    public String[] getPermissions() {
        return new String[] {
                "action.validateUser"
        };
    }

    @Override
    public void handleIntent(Intent intent) {
        // The base class handles every intent before the validation check, even after release.
        super.handleIntent(intent);
        if (view != null) {
            String action = intent.getAction();
            if ("action.validateUser".equals(action)) {
                // 提交结果
                boolean result = intent.getBooleanExtra("extra.result", false);
                String message = intent.getStringExtra("extra.resultDescription");
                view.showResult( result , message );
            }
        }
    }

    @Override
    public void release() {
        this.view = null;
        super.release();
    }

}
