package com.melvaren.app.widget.webview;

import android.webkit.JavascriptInterface;

/**
 * 网页脚本调用的接口 (名为 AndroidFinance): 请求转给 MMRWebView 的 RequestHandler,
 * 没有设置时忽略.
 */
class FinanceJsBridge {

    private final MMRWebView webView;

    FinanceJsBridge(MMRWebView webView) {
        this.webView = webView;
    }

    /**
     * 脚本在 WebView 的后台线程调用, 切到主线程再交给处理者
     */
    @JavascriptInterface
    public void request(final String action, final String data) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (webView.requestHandler != null) {
                    webView.requestHandler.onRequest(action, data);
                }
            }
        });
    }
}
