/*
 * A WebView subclass in which every constructor runs the same setup. That setup turns on
 * JavaScript, exposes a bridge object to page scripts under the name AndroidFinance, and installs
 * custom view and chrome clients; callers attach a request handler afterwards.
 */
package com.melvaren.app.widget.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MMRWebView extends WebView {

    /**
     * Package-private and null until setWebViewRequestHandler is called.
     */
    RequestHandler requestHandler;

    public MMRWebView(Context context) {
        super(context);
        setupWebView();
    }

    public MMRWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWebView();
    }

    public MMRWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupWebView();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupWebView() {
        getSettings().setJavaScriptEnabled(true);
        // 配置与Web交互的接口
        addJavascriptInterface(new FinanceJsBridge(this), "AndroidFinance");
        // Like the bridge above, this client receives this view instance.
        setWebViewClient(new MMRWebViewClient(this));
        setWebChromeClient(new MMRWebChromeClient());
    }

    /**
     * Replaces any earlier handler; passing null clears it.
     */
    public void setWebViewRequestHandler(RequestHandler handler) {
        this.requestHandler = handler;
    }

}
