/*
 * Shows the current user on a UserView and starts an automatic registration when no user exists.
 * scrollToTop reads the stored user: if one exists it is shown at once. Otherwise a registration
 * starts when the network is up, or the view is logged out when it is not. The
 * "action.autoRegister" broadcast then delivers the registered user to the view.
 */
package com.melvaren.app.manifest;

import android.content.Intent;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ScrollPresenter;
import com.melvaren.app.view.UserView;
import com.melvaren.lib.common.utils.NetworkUtils;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.service.UserService;
import com.melvaren.useragent.UserManager;

/**
 * 自动登录Presenter
 */

public class AutoRegisterPresenter extends BasePresenter implements ScrollPresenter {
    private UserView view;

    public AutoRegisterPresenter(UserView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void scrollToTop() {
        if (view == null) {
            return;
        }
        UserInfo info = UserManager.getInstance(context).getCurrentUserInfo();
        if (info == null) {
            // The registration result is not shown here; it comes later through handleIntent.
            if (NetworkUtils.isNetworkAvailable(context)) {
                UserService.startAutoRegister(context);
            } else {
                view.logout();
            }
        } else {
            view.showUserInfo(info);
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[]{
                "action.autoRegister"
        };
    }

    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("action.autoRegister".equals(action)) {
            // The extra is passed on as read, even when it is null.
            UserInfo info = intent.getParcelableExtra("extra.userInfo");
            if (view == null) {
                return;
            }
            view.showUserInfo(info);
        } else {
            super.handleIntent(intent);
        }
    }

    @Override
    public void release() {
        if (loaderManager != null) {
            // Loader 101 is destroyed only when a loaderManager exists, and before the view is
            // cleared.
            loaderManager.destroyLoader(101);
        }
        view = null;
        super.release();
    }
}
