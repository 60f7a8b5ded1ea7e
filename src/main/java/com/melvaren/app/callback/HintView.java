package com.melvaren.app.callback;

/**
 * 说明: 可显示提示消息的界面
 */
public interface HintView extends BaseView {
    /**
     * 显示提示消息
     *
     * @param msg 提示文本
     */
    void showHint(String msg);
}
