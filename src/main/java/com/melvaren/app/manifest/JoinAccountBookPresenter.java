/*
 * Turns "action.joinAccountBook" broadcasts into a delete-result call on the attached DeleteView;
 * other actions go to the base presenter.
 */
package com.melvaren.app.manifest;

import android.content.Intent;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ShopPresenter;
import com.melvaren.app.view.DeleteView;

/**
 * 描述: 加入账簿逻辑处理
 */
public class JoinAccountBookPresenter extends BasePresenter implements ShopPresenter {

    private DeleteView view;

    public JoinAccountBookPresenter(DeleteView view) {
        super(view);
        this.view = view;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{"action.joinAccountBook"};
    }

    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        // Matched case-insensitively. The result defaults to false when absent, and nothing is
        // shown after release has cleared the view.
        if ("action.joinAccountBook".equalsIgnoreCase(action)) {

            boolean result = intent.getBooleanExtra("extra.result", false);
            String resultDescription = intent.getStringExtra("extra.resultDescription");
            if (view != null) {
                view.showDeleteResult(result, resultDescription);
            }

        } else {
            super.handleIntent(intent);
        }
    }

    @Override
    public void release() {
        view = null;
        super.release();
    }
}
