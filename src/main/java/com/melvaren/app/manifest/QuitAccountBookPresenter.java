/*
 * Reports the result of leaving the current store on a VerifyView. Only
 * "action.quitThisAccountBook" is handled: success shows a fixed text, and failure shows the
 * sender's description or "退店失败". Other actions go to the base class, and release clears the view
 * so later broadcasts show nothing.
 */
package com.melvaren.app.manifest;

import android.content.Intent;
import android.text.TextUtils;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.PrintPresenter;
import com.melvaren.app.view.VerifyView;

public class QuitAccountBookPresenter extends BasePresenter implements PrintPresenter {
    private VerifyView view;

    public QuitAccountBookPresenter(VerifyView view) {
        super(view);
        this.view = view;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{
                "action.quitThisAccountBook"
        };
    }

    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("action.quitThisAccountBook".equals(action)) {
            if (view != null) {
                // A missing extra reads as false and is reported as a failure.
                boolean result = intent.getBooleanExtra("extra.result", false);
                if (result) {
                    view.showVerifyResult(true, "退店成功");
                } else {
                    String message = intent.getStringExtra("extra.resultDescription");
                    // A null or empty description falls back to the fixed failure text.
                    if (TextUtils.isEmpty(message)) {
                        message = "退店失败";
                    }
                    view.showVerifyResult(false, message);
                }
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
