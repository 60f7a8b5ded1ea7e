/*
 * Login screen contract covering phone prefill, loading and toast feedback, phone and network
 * errors, and three exits after success: the main screen, role choice, or finishing with a result.
 */
package com.melvaren.app.view;

/**
 * 账号登录界面
 */
public interface LoginView extends BaseView {

    /**
     * 填入上次使用的手机号; 为空时显示"新用户"入口
     */
    void fillPhone(String phone);

    void showLoading(String message);

    void dismissLoading();

    void setLoginEnabled(boolean enabled);

    void showToast(String message);

    void showPhoneError();

    void showNoNetwork();

    /**
     * 登录成功后是否进入首页(或选择角色)
     */
    boolean isStartMainOnSuccess();

    void goMain();

    void goChooseRole();

    /**
     * 以 RESULT_OK 关闭登录界面
     */
    void finishWithSuccess();
}
