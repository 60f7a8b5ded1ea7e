package com.melvaren.app.ui.applypayway;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;

/**
 * 申请开通微信收款
 */
public class ApplyWeixinPayWayActivity extends BaseActivity implements View.OnClickListener {
    private Button bindButton;
    private Button helpButton;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ApplyWeixinPayWayActivity.class));
    }

    /**
     * Every intent delivered here closes the screen without reading its result. This screen lists
     * action.bindWx, the same action WeixinSignActivity uses for its bind result.
     */
    @Override
    protected void handleIntent(Intent intent) {
        finish();
    }

    @Override
    protected String getPageName() {
        return "开通微信支付";
    }

    @Override
    protected void initViews() {
        super.initViews();

        helpButton = (Button) findViewById(R.id.apply_weixin_help_btn);
        bindButton = (Button) findViewById(R.id.apply_weixin_bind_btn);
    }

    @Override
    protected void initData() {
        super.initData();
        setTitleText("开通微信支付");
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        // Both buttons must already be looked up in initViews, or these calls get null.
        helpButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.apply_weixin_help_btn:
                SignHelpActivity.start(context);
                break;
            //账户绑定
            case R.id.apply_weixin_bind_btn:
                WeixinSignActivity.start(context);
                break;
            default:
                break;
        }
    }

    /**
     * The layout is set first so initViews can find the two buttons. The init steps then run in
     * this order because bindListeners uses the fields that initViews fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_weixin_pay_way);

        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected String[] getActions() {
        return new String[]{"action.bindWx"};
    }
}
