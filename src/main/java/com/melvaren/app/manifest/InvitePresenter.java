/*
 * Turns "action.invite" broadcasts into a save-result call on the attached SaveView and passes
 * every other action to the base presenter.
 */
package com.melvaren.app.manifest;

import android.content.Intent;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.StatisticsPresenter;
import com.melvaren.app.view.SaveView;

/**
 * 描述: 邀请结果处理
 */
public class InvitePresenter extends BasePresenter implements StatisticsPresenter {

    private SaveView view;

    public InvitePresenter(SaveView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void release() {
        this.view = null;
        super.release();
    }

    @Override
    public String[] getPermissions() {
        return new String[] { "action.invite" };
    }

    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        // Matches the action case-insensitively. A missing result extra counts as false, and the
        // result is dropped once release has cleared the view.
        if ("action.invite".equalsIgnoreCase(action)) {
            boolean result = intent.getBooleanExtra("extra.result", false);
            String resultDescription = intent.getStringExtra("extra.resultDescription");
            if (view != null) {
                view.showSaveResult(result, resultDescription);
            }
        } else {
            super.handleIntent(intent);
        }
    }
}
