package com.melvaren.app.ui.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.input.InputView;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.contacts.ContactsView;
import com.melvaren.app.util.AuthCodeTimer;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.PhoneUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.modservice.service.UserService;

/**
 * 注册账号: 手机号 + 短信验证码 + 密码; 注册后本机的店铺迁入新账号。结果由 RegisterPresenter 转给本页
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, InputView {

    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeText;
    private EditText passwordEdit;
    private Button registerButton;

    private Dialog dialog;

    public static void start(Context context) {
        context.startActivity(new Intent(context, RegisterActivity.class));
    }

    @Override
    protected String getPageName() {
        return "注册";
    }

    @Override
    protected void initViews() {
        super.initViews();
        phoneEdit = (EditText) findViewById(R.id.activity_register_phone_et);
        codeEdit = (EditText) findViewById(R.id.activity_register_code_et);
        getCodeText = (TextView) findViewById(R.id.activity_register_get_code_tv);
        passwordEdit = (EditText) findViewById(R.id.activity_register_password_et);
        registerButton = (Button) findViewById(R.id.activity_register_btn);
        titleView.setText(R.string.register_guide_title);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        getCodeText.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEdit.getText().toString().trim();
        if (!PhoneUtils.isPhoneNumber(phone)) {
            ToastUtils.showToast(this, getString(R.string.input_right_mobile));
            return;
        }
        if (v.getId() == R.id.activity_register_get_code_tv) {
            new AuthCodeTimer(60 * 1000, 1000, getCodeText).start();
            UserService.requestRegistCode(this, phone);
        } else if (v.getId() == R.id.activity_register_btn) {
            String code = codeEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(code) || TextUtils.isEmpty(password)) {
                ToastUtils.showToast(this, "请输入验证码和密码");
                return;
            }
            dialog = LoadingDialogs.showLoading(this, "正在注册...");
            UserService.userRegister(this, phone, password, code);
        }
    }

    /**
     * 注册成功: 账号已可用, 关闭注册页
     */
    @Override
    public void showLoading() {
        DialogUtils.dismissDialog(dialog);
        ToastUtils.showToast(this, "注册成功");
        finish();
    }

    @Override
    public void showError(String message) {
        DialogUtils.dismissDialog(dialog);
        ToastUtils.showToast(this, TextUtils.isEmpty(message) ? "注册失败" : message);
    }

    /**
     * 请求注册验证码的结果
     */
    @Override
    public void showResult(String account, boolean success) {
        ToastUtils.showToast(this, success ? "验证码已发送到" + account : "验证码获取失败,该手机号可能已注册");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.bind(this, ContactsView.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        initListeners();
    }
}
