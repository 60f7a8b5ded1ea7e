package com.melvaren.app.widget.webview;

/**
 * 处理网页脚本经 AndroidFinance.request(action, data) 发来的请求
 */
public interface RequestHandler {

    /**
     * 在主线程回调
     *
     * @param action 请求名称
     * @param data   请求内容, 可为空
     */
    void onRequest(String action, String data);
}
