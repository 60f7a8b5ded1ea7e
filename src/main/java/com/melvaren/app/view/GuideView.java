package com.melvaren.app.view;

/**
 * 引导页
 */
public interface GuideView extends BaseView {

    /**
     * 未登录账号: 进入注册/登录页
     */
    void gotoLoginSplash();

    /**
     * 已登录账号: 进入首页
     */
    void gotoMain();
}
