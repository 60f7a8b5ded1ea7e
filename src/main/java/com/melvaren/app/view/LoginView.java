package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.UserInfo;

/**
 * 用户登录
 */

public interface LoginView extends BaseView {

    void showLoginPage();

    /**
     * Receives the logged-in UserInfo once login succeeds.
     */
    void onLoginSuccess(UserInfo userInfo);

}
