package com.melvaren.app.view;

/**
 * 手机或邮箱验证
 */

public interface NumberInputView extends BaseView {

    /**
     * 显示数量
     *
     * @param agentNumber 数量
     */
    void showCount(Integer agentNumber);

    /**
     * 解除广播注册
     */
    void unregisterReceiver();

    /**
     * 隐藏进度条
     */
    void hideLoading();

    /**
     * 显示错误信息
     */
    void showError();

    /**
     * 清除输入
     */
    void clearInput();

    /**
     * 提交输入
     */
    void submitInput();
}
