package com.melvaren.app.view;

/**
 * "我"页面
 */
public interface MeView extends BaseView {

    /**
     * 显示已开通专业版
     *
     * @param name 会员的用户ID
     */
    void showMember(String name);

    /**
     * 未开通专业版(或查询失败)时的普通背景
     */
    void setBackgroundNormal();
}
