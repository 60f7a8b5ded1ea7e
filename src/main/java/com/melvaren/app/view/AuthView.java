package com.melvaren.app.view;

/**
 * 显示账簿授权结果
 */

public interface AuthView extends BaseView {

    /**
     * 显示账簿授权结果
     *
     * @param isSuccessful 是否请求成功
     * @param message      响应信息
     */
    void showResult(boolean isSuccessful, String message);

}
