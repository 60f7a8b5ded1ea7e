package com.melvaren.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;

/**
 * 在应用内打开网页(如购买专业版服务)
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;

    /**
     * @param useCache 是否使用网页缓存
     */
    public static void startWithCache(Activity activity, String url, String title, boolean useCache) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("extra.url", url);
        intent.putExtra("extra.title", title);
        intent.putExtra("extra.useCache", useCache);
        activity.startActivity(intent);
    }

    /**
     * @param theme 页面主题资源, 0 为应用主题
     */
    public static void startWithTheme(Context context, int theme, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("extra.theme", theme);
        intent.putExtra("extra.url", url);
        intent.putExtra("extra.title", title);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return getIntent().getStringExtra("extra.title");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra("extra.theme", 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initViews();
        initActionBar();

        webView = (WebView) findViewById(R.id.activity_web_view_wv);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(getIntent().getBooleanExtra("extra.useCache", false)
                ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        // 链接在本页内打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("extra.url"));
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
