package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.BookMember;

/**
 * 主账号
 */

public interface MemberDetailView extends BaseView {

    /**
     * 显示数据
     *
     * @param bookMember BookMember
     */
    void showMember(BookMember bookMember);

    /**
     * 显示名字
     *
     * @param name 名字
     */
    void showName(String name);

    /**
     * 显示电话号码
     *
     * @param phone 电话号码
     */
    void showPhone(String phone);

    /**
     * 显示角色
     *
     * @param role 角色
     */
    void showRole(String role);

    /**
     * 导航回上一个页面
     */
    void navigateBack();

}
