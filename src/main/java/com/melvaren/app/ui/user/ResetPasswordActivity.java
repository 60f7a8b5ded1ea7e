/*
 * Lets the user set a new password after a phone code check. start passes the phone number and
 * code as extras, and initData reads them back. A single TextWatcher on both fields enables the
 * complete button only while both trimmed entries are non-empty. Clicking complete compares the
 * two entries, shows a loading dialog when a network is connected, and calls
 * UserService.resetPassword. The outcome arrives later through handleIntent, which closes the
 * dialog and either opens the login page or shows the error. password and confirmPassword are
 * shared state: the watcher writes them and onClick reads them.
 */
package com.melvaren.app.ui.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.ui.loginsplash.LoginSplashActivity;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.utils.NetworkUtils;
import com.melvaren.lib.modservice.service.UserService;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener{

    EditText passwordEdit,confirmPasswordEdit;

    Button completeButton;

    /**
     * Trimmed copies of the two entries, refreshed by the watcher on every edit; onClick compares
     * these values, not the live EditText text.
     */
    String password,confirmPassword;

    private TextView contentText;

    private String phoneNum;

    private String checkCode;

    /**
     * Set only when the network check passes; handleIntent null-checks it before dismissing.
     */
    private Dialog progressDialog;

    /**
     * The extra keys phoneNum and checkCode must match the keys read in initData.
     */
    public static void start(Context context,String phoneNum,String checkCode){
        Intent intent = new Intent();
        intent.setClass(context, ResetPasswordActivity.class);
        intent.putExtra("phoneNum",phoneNum);
        intent.putExtra("checkCode",checkCode);
        context.startActivity(intent);
    }

    /**
     * One watcher is attached to both fields, so an edit in either one re-evaluates both. Example:
     * password "abc" with a confirmation of "  " trims to empty, so the button is disabled.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            confirmPassword = confirmPasswordEdit.getText().toString().trim();
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Because of trimming, entries made only of spaces count as empty, and leading or
            // trailing spaces are dropped from the password that gets sent.
            password = passwordEdit.getText().toString().trim();
            confirmPassword = confirmPasswordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)){
                completeButton.setEnabled(false);
            }else {
                completeButton.setEnabled(true);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, or its findViewById calls would return null.
        setContentView(R.layout.activity_reset_password);

        initViews();

        initData();

        // initListeners runs after initViews because it attaches listeners to the views found
        // there.
        initListeners();
    }

    /**
     * Handles the result of UserService.resetPassword. On success the dialog is dismissed, the
     * login page opens and this page finishes. On failure the dialog is dismissed, a toast is shown
     * and the page stays
     * open.
     */
    @Override
    protected void handleIntent(Intent intent) {

        String action = intent.getAction();

        // The action is checked for emptiness first, so a broadcast without an action is ignored
        // instead of throwing.
        if (!TextUtils.isEmpty(action) && action.equals("action.resetPwd")){
            // A missing result extra counts as failure.
            boolean result = intent.getBooleanExtra("extra.result", false);

            String resultDescription = intent.getStringExtra("extra.resultDescription");

            if (result){
                Log.d("ResetPasswordActivity", "密码重置成功");

                ToastUtils.showToast(context, "密码重置成功");

                if (progressDialog != null){
                    progressDialog.dismiss();
                }

                LoginSplashActivity.start(context);

                finish();

            }else {
                Log.d("ResetPasswordActivity", "密码重置失败" + resultDescription);
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
                ToastUtils.showToast(context, "密码重置失败,错误描述:" + resultDescription);
            }

        }
    }

    @Override
    protected String getPageName() {
        return "ResetPasswordActivity";
    }

    @Override
    protected void initViews() {
        super.initViews();

        contentText = (TextView) findViewById(R.id.activity_reset_password_content_tv);

        passwordEdit = (EditText) findViewById(R.id.activity_reset_password_et);

        confirmPasswordEdit = (EditText) findViewById(R.id.activity_reset_password_again_et);

        completeButton = (Button) findViewById(R.id.activity_reset_password_complete_btn);
    }

    @Override
    protected void initData() {
        super.initData();

        titleView.setText(getString(R.string.reset_password));

        Intent intent = getIntent();

        phoneNum = intent.getStringExtra("phoneNum");

        String text;

        // The hint text is replaced only when a phone number was passed; otherwise the layout's
        // own text stays.
        if (!TextUtils.isEmpty(phoneNum)){
            text = "请设置密码,之后您可以用手机号" + phoneNum + "和新密码登录买卖人.";
            contentText.setText(text);
        }

        checkCode = intent.getStringExtra("checkCode");

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        passwordEdit.addTextChangedListener(textWatcher);
        confirmPasswordEdit.addTextChangedListener(textWatcher);
        completeButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //完成密码重置
            case R.id.activity_reset_password_complete_btn:
                // The comparison uses the trimmed values, so "abc" and "abc " match.
                if (!password.equals(confirmPassword)){
                    ToastUtils.showToast(this,"两次输入的密码不一致");
                    break;
                }

                if (NetworkUtils.isNetworkConnected(context)){
                    progressDialog = LoadingDialogs.showLoading(this, null);
                }else {
                    ToastUtils.showToast(context,"您还没有连接网络");
                }

                // The result comes back as an "action.resetPwd" broadcast, handled in
                // handleIntent.
                UserService.resetPassword(context, phoneNum, password, checkCode);

                break;
            default:
                break;
        }
    }

    @Override
    protected String[] getActions() {
        // This must match the action compared in handleIntent, or the result is never received.
        return new String[]{"action.resetPwd"};
    }


}
