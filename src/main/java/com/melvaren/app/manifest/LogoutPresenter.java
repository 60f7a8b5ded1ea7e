/*
 * Relays the "action.logout" result flag to the SwitchView; other actions go to the base
 * presenter.
 */
package com.melvaren.app.manifest;

import android.content.Intent;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.SupplierPresenter;
import com.melvaren.app.view.SwitchView;

/**
 * 描述: 退出事件处理
 *
 */
public class LogoutPresenter extends BasePresenter implements SupplierPresenter {

    private SwitchView view;

    public LogoutPresenter(SwitchView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void release() {
        view = null;
        super.release();
    }

    @Override
    public String[] getPermissions() {
        return new String[] { "action.logout" };
    }

    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        // Case-insensitive match. A missing result extra is taken as false, and nothing is shown
        // once release has cleared the view.
        if ("action.logout".equalsIgnoreCase(action)) {
            boolean result = intent.getBooleanExtra("extra.result", false);
            if (view != null) {
                view.showSwitchState(result);
            }
        } else {
            super.handleIntent(intent);
        }
    }
}
