package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.UserInfo;

/**
 * 用户信息: 按本机保存的用户决定显示登录页还是已登录
 */

public interface UserInfoView extends BaseView {

    void showLoginPage();

    /**
     * Receives the logged-in UserInfo once login succeeds.
     */
    void onLoginSuccess(UserInfo userInfo);

}
