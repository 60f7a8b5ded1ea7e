package com.melvaren.app.ui.applypayway;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;

/**
 * 微信签约小贴士
 */
public class WeixinSignTipsActivity extends BaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, WeixinSignTipsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getPageName() {
        return "小贴士";
    }

    /**
     * Sets the same text that getPageName returns.
     */
    @Override
    protected void initData() {
        super.initData();
        setTitleText("小贴士");
    }

    /**
     * Only the layout and title are specific to this screen. initViews and bindListeners
     * are not overridden, so only the base versions run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_tips);

        initViews();
        initData();
        bindListeners();
    }
}
