package com.melvaren.app.presenter;

/**
 * 描述：引导页Presenter
 */
public interface GuidePresenter extends Presenter {

    /**
     * 引导结束进入应用: 已登录账号进入首页, 否则进入注册/登录页
     */
    void enterApp();
}
