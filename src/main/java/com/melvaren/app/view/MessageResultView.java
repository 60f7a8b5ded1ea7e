package com.melvaren.app.view;

/**
 * 显示结果
 */

public interface MessageResultView extends BaseView {

    /**
     * 显示接收消息/消息解析结果
     */
    void showResult(int maiMessageId, String messageType, String result);
}
