package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.UserInfo;

/**
 * 用户对象
 */

public interface UserView extends BaseView {

    /**
     * 显示UserInfo对象
     *
     * @param user UserInfo对象
     */
    void showUserInfo(UserInfo user);

    /**
     * 退出登陆
     */
    void logout();

}
