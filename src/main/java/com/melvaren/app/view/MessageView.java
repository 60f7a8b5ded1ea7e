package com.melvaren.app.view;

/**
 * 接收消息内容
 */

public interface MessageView extends BaseView {

    /**
     * 显示消息内容
     *
     * @param message 消息内容
     */
    void showMessage(String message);

    /**
     * 显示没有内容
     */
    void showEmptyState();
}
