package com.melvaren.app.input;

import com.melvaren.app.view.BaseView;

/**
 * 输入View
 */

public interface InputView extends BaseView {

    /**
     * 显示加载
     */
    void showLoading();

    /**
     * 显示Error
     *
     * @param message Error信息
     */
    void showError(String message);

    /**
     * 响应结果
     *
     * @param result  结果
     * @param success 是否成功
     */
    void showResult(String result, boolean success);
}
