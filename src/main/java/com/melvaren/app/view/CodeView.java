package com.melvaren.app.view;

/**
 * 显示邮箱验证码
 */

public interface CodeView extends BaseView {

    /**
     * 显示邮箱验证码
     *
     * @param viewCode 邮箱验证码
     */
    void showCode(int viewCode);
}
