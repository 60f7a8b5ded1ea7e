package com.melvaren.app.view;

/**
 * 显示检查结果
 */
public interface CheckView extends BaseView {

    /**
     * 显示登陆检查结果
     *
     * @param result     登陆是否成功
     * @param resultWord 提示信息
     */
    void showLoginResult(boolean result, String resultWord);

    /**
     * 显示注册检查结果
     *
     * @param result     注册是否成功
     * @param resultWord 提示信息
     */
    void showRegisterResult(boolean result, String resultWord);

    /**
     * 显示重置密码检查结果
     *
     * @param result     重置是否成功
     * @param resultWord 提示信息
     */
    void showResetResult(boolean result, String resultWord);
}
