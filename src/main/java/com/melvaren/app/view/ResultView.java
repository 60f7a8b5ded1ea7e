package com.melvaren.app.view;

/**
 * 显示结果
 */

public interface ResultView extends BaseView {

    /**
     * 显示结果内容
     *
     * @param message 结果内容信息
     */
    void showResult(boolean success, String message);
}
