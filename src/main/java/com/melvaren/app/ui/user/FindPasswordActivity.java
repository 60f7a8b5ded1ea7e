package com.melvaren.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.PhoneUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.UserManager;

/**
 * 找回密码: 输入手机号后进入短信验证码页
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private Button nextButton;

    /**
     * @param currentAccount true 时找回的是当前登录账号的密码, 手机号填入且不可修改
     */
    public static void start(Context context, boolean currentAccount) {
        Intent intent = new Intent(context, FindPasswordActivity.class);
        intent.putExtra("extra.currentAccount", currentAccount);
        context.startActivity(intent);
    }

    @Override
    protected String getPageName() {
        return "找回密码";
    }

    @Override
    protected void initViews() {
        super.initViews();
        phoneEdit = (EditText) findViewById(R.id.activity_find_password_phone_et);
        nextButton = (Button) findViewById(R.id.activity_find_password_next_btn);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.find_password);
        if (getIntent().getBooleanExtra("extra.currentAccount", false)) {
            UserInfo userInfo = UserManager.getInstance(this).getCurrentUserInfo();
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getPhone())) {
                phoneEdit.setText(userInfo.getPhone());
                phoneEdit.setEnabled(false);
            }
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEdit.getText().toString().trim();
        if (!PhoneUtils.isPhoneNumber(phone)) {
            ToastUtils.showToast(this, getString(R.string.input_right_mobile));
            return;
        }
        // 验证码页打开时即发送短信
        AuthCodeActivity.start2(this, phone);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        initViews();
        initData();
        initListeners();
    }
}
