/*
 * Shows the about page. After the layout is set, onCreate binds the views, fills the version line
 * and, in debug builds only, a server switch row, then sends row clicks through onClick. Tapping
 * the website row opens the displayed address in a browser, and the join row opens a mail chooser.
 * The server row flips ServerConfig between private and public cloud and refreshes its label, so
 * the serverText field is written both when the page is filled and on every toggle.
 */
package com.melvaren.app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.config.AppConfig;
import com.melvaren.lib.common.utils.AppInfoUtils;
import com.melvaren.useragent.server.ServerConfig;

/**
 * 关于我们Activity类
 */

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 官方网站 布局
     */
    private LinearLayout webLayout;

    /**
     * 微信公众号布局
     */
    private LinearLayout wechatLayout;

    /**
     * 加入我们布局
     */
    private LinearLayout joinLayout;

    /**
     * 显示版本号
     */
    private TextView versionText;

    /**
     * 官网网址
     */
    private TextView websiteText;

    /**
     * 切换服务器布局
     */
    private LinearLayout changeServerLayout;

    /**
     * 当前切换服务器tv
     */
    private TextView serverText;

    /**
     * Builds an explicit intent for this screen and starts it from the given context; no extras
     * are passed.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Views must be looked up first, because initData and initListeners dereference the fields
        // that initViews fills.
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected String getPageName() {
        return "关于";
    }

    @Override
    protected void initViews() {
        super.initViews();

        webLayout = (LinearLayout) findViewById(R.id.activity_about_web_ll);
        wechatLayout = (LinearLayout) findViewById(R.id.activity_about_wechat_ll);
        joinLayout = (LinearLayout) findViewById(R.id.activity_about_join_ly);

        versionText = (TextView) findViewById(R.id.activity_about_version_tv);
        websiteText = (TextView) findViewById(R.id.activity_about_wesite_tv);

        changeServerLayout = (LinearLayout) findViewById(R.id.activity_about_change_server_ly);
        serverText = (TextView) findViewById(R.id.activity_about_server_tv);
    }

    @Override
    protected void initData() {
        super.initData();

        titleView.setText("关于我们");

        // The version line is only written when a version name is found; otherwise the layout's
        // own text stays. For a version name of 2.1.0 the line reads the app name, a space, 2.1.0,
        // a space and 版.
        String versionName = AppInfoUtils.getVersionName(context);
        if (versionName != null) {
            String appName = getString(R.string.app_name);
            versionText.setText(appName + " " + versionName + " 版");
        }


        if (AppConfig.DEBUG){
            changeServerLayout.setVisibility(View.VISIBLE);
            // The local name shadows the serverText field, which is why the field is reached
            // through this.
            String serverText = ServerConfig.isPrivateCloud() ? "私有云" : "公有云";
            this.serverText.setText("当前: " + serverText);
        } else {
            // GONE keeps the row hidden in release builds, so it can't be clicked there even
            // though initListeners still registers it.
            changeServerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        webLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        joinLayout.setOnClickListener(this);
        changeServerLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击官网布局
            case R.id.activity_about_web_ll:
                openUrl("http://" + websiteText.getText().toString());
                break;

            // 点击加入我们布局
            case R.id.activity_about_join_ly:
                sendEmail();
                break;

            case R.id.activity_about_change_server_ly:
                // The flag is flipped first and then read back, so the label always shows the
                // stored setting rather than an assumed one.
                ServerConfig.setPrivateCloud(!ServerConfig.isPrivateCloud());
                String serverText = ServerConfig.isPrivateCloud() ? "私有云" : "公有云";
                this.serverText.setText("当前: " + serverText);
                break;

        }
    }

    private void openUrl(String address) {
        // ACTION_VIEW lets the system pick a browser; if no app can handle the URI, startActivity
        // throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        startActivity(intent);
    }

    private void sendEmail() {
        String email = getString(R.string.settings_email);
        String[] CC = {""};
        // A mailto URI with ACTION_SENDTO limits the handlers to mail apps, and the chooser asks
        // the user to pick one each time.
        Uri uri = Uri.parse("mailto:" + email);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_CC, CC);
        intent.putExtra(Intent.EXTRA_SUBJECT, "这是邮件的主题部分");
        intent.putExtra(Intent.EXTRA_TEXT, "这是邮件的正文部分");
        startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
    }

}
