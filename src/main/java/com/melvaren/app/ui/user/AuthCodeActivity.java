/*
 * Second step of a password reset: it has a reset code sent to the phone number passed in and
 * checks the code the user types. Both the request and the check go through UserService. Their
 * outcomes arrive as intents in handleIntent, for the actions listed in getActions. A correct
 * check opens ResetPasswordActivity with the returned check code and closes this screen; a wrong
 * one requests a new code. A code is requested as soon as the screen opens, because initData calls
 * requestAuthCode.
 */
package com.melvaren.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.AuthCodeTimer;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.lib.common.utils.NetworkUtils;
import com.melvaren.lib.modservice.service.UserService;

public class AuthCodeActivity extends BaseActivity implements View.OnClickListener {
    TextView phoneText;
    EditText authCodeEdit;
    private TextView getAuthCodeText;
    Button nextButton;

    /**
     * Both are overwritten by AuthCodeTextWatcher, which copies them from the screen on every edit
     * of the code field.
     */
    String phoneNum;
    String authCode;

    public static void start2(Context context, String phoneNum) {
        Intent intent = new Intent();
        intent.setClass(context, AuthCodeActivity.class);
        intent.putExtra("phoneNum", phoneNum);
        context.startActivity(intent);
    }

    /**
     * Built during field initialisation so that bindListeners can attach it.
     */
    private TextWatcher authCodeWatcher = new AuthCodeTextWatcher(this);




    /**
     * Without a network connection, only a toast is shown. Otherwise an AuthCodeTimer is started
     * on the get-code text with 60 000 ms in total and 1 000 ms steps, the request is sent, and
     * the next button shows a waiting label and is disabled until the request's reply arrives.
     */
    private void requestAuthCode() {
        if (NetworkUtils.isNetworkAvailable(context)) {

            AuthCodeTimer timer = new AuthCodeTimer(60 * 1000, 1000, getAuthCodeText);
            timer.start();

            UserService.requestResetPwdCode(context, phoneNum);

            nextButton.setText("正在获取验证码..");
            nextButton.setEnabled(false);

        } else {
            ToastUtils.showToast(context, "您还没有连接网络");
        }
    }


    @Override
    protected void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals("action.requestResetPwdCode")) {
                // A missing result extra counts as failure. On failure the button stays disabled,
                // but typing in the code field re-enables it through the watcher once both values
                // are non-empty.
                if (intent.getBooleanExtra("extra.result", false)) {
                    nextButton.setText("下一步");
                    nextButton.setEnabled(true);
                } else {
                    ToastUtils.showToast(context, "短信验证码获取失败,请重新获取");
                }
            } else if (action.equals("action.checkResetPwdCode")) {
                boolean result = intent.getBooleanExtra("extra.result", false);
                String checkCode = intent.getStringExtra("extra.checkCode");
                // A success flag without a check code is treated as a failure.
                if (result && !TextUtils.isEmpty(checkCode)) {
                    ResetPasswordActivity.start(this, phoneNum, checkCode);
                    finish();
                } else {
                    Log.d("AuthCodeActivity", "验证码验证失败:" + checkCode);
                    ToastUtils.showToast(context, "验证码输入错误,新的验证码已经发送到你的手机,请重新输入");
                    // Each failed check sends a fresh code and starts a new countdown.
                    requestAuthCode();
                }

            }
        }
    }

    @Override
    protected String getPageName() {
        return "AuthCodeActivity";
    }

    @Override
    protected void initViews() {
        super.initViews();
        phoneText = (TextView) findViewById(R.id.activity_auth_code_phone_tv);
        authCodeEdit = (EditText) findViewById(R.id.activity_auth_code_auth_code_et);
        getAuthCodeText = (TextView) findViewById(R.id.activity_auth_code_get_auth_code_tv);
        nextButton = (Button) findViewById(R.id.activity_auth_code_next_btn);

    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(getString(R.string.get_auth_code));
        phoneNum = getIntent().getStringExtra("phoneNum");
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneText.setText(phoneNum);
        }

        requestAuthCode();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        authCodeEdit.addTextChangedListener(authCodeWatcher);
        getAuthCodeText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_auth_code_get_auth_code_tv:
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtils.showToast(context, "请先输入你的手机号码");

                    return;
                }

                requestAuthCode();
                break;
            case R.id.activity_auth_code_next_btn:
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtils.showToast(context, "请先输入你的手机号码");

                    return;
                }
                // authCode is set only by the watcher, so it stays null until the user edits the
                // code field.
                if (TextUtils.isEmpty(authCode)) {
                    ToastUtils.showToast(context, "请先输入你的手机验证码");

                    return;
                }

                UserService.checkResetPwdCode(context, phoneNum, authCode);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth_code);

        // initData runs before bindListeners, so the phone text and the first code request are
        // done before the watcher is attached.
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected String[] getActions() {
        // Must list every action that handleIntent handles, or those replies are not
        // delivered.
        return new String[]{"action.requestResetPwdCode", "action.checkResetPwdCode"};
    }
}
