package com.melvaren.app.widget.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * http/https 链接在本 WebView 内打开; 其它协议 (如 weixin://、tel:) 交给能处理它的应用,
 * 没有这样的应用时不打开.
 */
class MMRWebViewClient extends WebViewClient {

    private final MMRWebView webView;

    MMRWebViewClient(MMRWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            return false;
        }
        try {
            webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException ignore) {
        }
        return true;
    }
}
