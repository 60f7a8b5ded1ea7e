package com.melvaren.app.view;

/**
 * 短信验证码
 */

public interface VerifyView extends BaseView {

    /**
     * 显示验证结果
     *
     * @param isSuccessful 是否验证通过
     * @param message      验证结果信息
     */
    void showVerifyResult(boolean isSuccessful, String message);

}
