/*
 * Shows the privacy terms during registration: start opens the page, onCreate sets the layout and
 * then runs initViews and initData, and initViews sets the title and loads a bundled HTML asset
 * into a WebView.
 */
package com.melvaren.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;

/**
 *        注册时隐私协议界面
 */

public class RegisterPrivacyActivity extends BaseActivity {


    /**
     * Launches from any Context with no extras, so what the page shows depends only on the bundled
     * asset.
     */
    public static void start(Context context){
          Intent intent  = new Intent(context, RegisterPrivacyActivity.class);
          context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_privacy_view);

        initViews();

        initData();
    }

    @Override
    protected String getPageName() {
        return "RegisterPrivacyActivity";
    }

    @Override
    protected void initViews() {
        super.initViews();

        titleView.setText("隐私条款");

        WebView webView = (WebView)findViewById(R.id.activity_register_privacy_wv);
        // JavaScript is turned on before loadUrl so that scripts in the asset page run when it
        // loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/privacy_agreement.html");
    }

    @Override
    protected void initData() {
        super.initData();
    }
}
