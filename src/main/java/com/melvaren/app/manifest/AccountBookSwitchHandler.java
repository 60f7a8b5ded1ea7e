/*
 * Reacts to the account-book switch action. The presenter declares that one action string, and
 * when a delivered intent carries it (compared ignoring case) the profile view is told the switch
 * is done. Every other intent goes to the base presenter.
 */
package com.melvaren.app.manifest;

import android.content.Intent;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.progress.CompleteListener;
import com.melvaren.app.view.BaseView;
import com.melvaren.app.profile.ProfileActionView;

/**
 * AccountBookSwitchHandler
 * <p>Description: 切换账本的具体实现
 *
 */
public class AccountBookSwitchHandler extends BasePresenter implements CompleteListener {

    private ProfileActionView switcher;

    public AccountBookSwitchHandler(BaseView baseProfileActionView) {
        super(baseProfileActionView);
        // The view must also be a ProfileActionView, or this cast throws ClassCastException.
        switcher = (ProfileActionView) baseProfileActionView;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{"action.switchAccountBook"};
    }

    @Override
    public void handleIntent(Intent intent) {
        if ("action.switchAccountBook".equalsIgnoreCase(intent.getAction())) {
            switcher.onDone();
        } else {
            super.handleIntent(intent);
        }
    }

    @Override
    public void release() {
        // The view reference is dropped before the base class releases, so no later intent can
        // reach the view.
        switcher = null;
        super.release();
    }
}
