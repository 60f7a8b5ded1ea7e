/*
 * Login screen acting as the view of a LoginPresenter. The activity forwards typed input and
 * clicks to the presenter, and the presenter drives the screen back through the LoginView methods
 * for filling the phone, loading, toasts, errors and the exits goMain, goChooseRole and
 * finishWithSuccess. onCreate binds the presenter first and then runs initViews, initData and
 * initListeners in that order, because initData already calls presenter.loadData and the views
 * must exist by then. A TextWatcher shared by both fields keeps trimmed copies of the input and
 * the login button state up to date. The activity result stays RESULT_CANCELED until
 * finishWithSuccess sets RESULT_OK.
 */
package com.melvaren.app.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.LoginPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.LoginView;
import com.melvaren.app.ui.guidepage.ChooseRoleActivity;
import com.melvaren.app.ui.main.MainActivity;
import com.melvaren.app.widget.LoadingDialogs;

/**
 * 登录界面
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginView {

    EditText phoneEt;
    EditText passwordEt;
    Button loginBtn;

    private TextView newUserTv;
    private TextView findPasswordTv;
    private View progressView;

    private Dialog loadingDialog;
    String phone;
    /**
     * Trimmed copies of the two fields, refreshed by the watcher on every edit. The login click
     * sends these copies, not the raw field text.
     */
    String password;

    private LoginPresenter presenter;

    /**
     * 登录成功后的跳转选项，默认跳转至首页
     */
    private boolean startMainOnSuccess = true;

    /**
     * A single watcher is registered on both fields, so an edit in either one re-reads both of
     * them.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override public void afterTextChanged(Editable s) {
            phone = phoneEt.getText().toString().trim();
            password = passwordEt.getText().toString().trim();

            // Login is enabled only when both trimmed values are non-empty, so a password made
            // only of spaces keeps the button disabled.
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
                loginBtn.setEnabled(true);
            } else {
                loginBtn.setEnabled(false);
            }

            // A non-empty field that is focusable gets the "select" icon, and an empty field that
            // is not focusable gets the "normal" icon. Any other combination keeps the current
            // icon.
            if (!TextUtils.isEmpty(phone)) {
                if (phoneEt.isFocusable()) {
                    setEditTextDrawable(phoneEt, R.drawable.ic_phone_number_select);
                }
            } else if (!phoneEt.isFocusable()) {
                setEditTextDrawable(phoneEt, R.drawable.ic_phone_number_normal);
            }

            if (!TextUtils.isEmpty(password)) {
                if (passwordEt.isFocusable()) {
                    setEditTextDrawable(passwordEt, R.drawable.ic_password_select);
                }
            } else if (!passwordEt.isFocusable()) {
                setEditTextDrawable(passwordEt, R.drawable.ic_password_normal);
            }
        }
    };

    /**
     * switchAccount is stored under the extra that onCreate reads into startMainOnSuccess, which
     * the presenter can query through isStartMainOnSuccess.
     */
    public static void startForResult(Activity activity, boolean switchAccount, int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("extra.startMainWhenLoginSuccess", switchAccount);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        context.startActivity(intent);
    }

    private void setEditTextDrawable(EditText editText, int drawable) {
        Drawable headDrawable = getResources().getDrawable(drawable);
        if (headDrawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first. A freshly loaded drawable has empty bounds and would not be
            // visible without this.
            headDrawable.setBounds(0, 0, headDrawable.getMinimumWidth(), headDrawable.getMinimumHeight());
            editText.setCompoundDrawables(headDrawable, null, null, null);
        }
    }

    @Override
    public void bindPresenter(BasePresenter presenter) {
        super.bindPresenter(presenter);
        // Only a LoginPresenter is kept. With any other presenter the field stays null, and the
        // null checks in initData and onClick then skip every presenter call.
        if (presenter instanceof LoginPresenter) {
            this.presenter = (LoginPresenter) presenter;
        }
    }

    @Override public void fillPhone(String phone) {
        // A known phone is filled in, which also fires the watcher and updates the phone copy, and
        // focus moves on to the password. With no phone, the new-user link is shown instead.
        if (!TextUtils.isEmpty(phone)) {
            phoneEt.setText(phone);
            setEditTextDrawable(phoneEt, R.drawable.ic_phone_number_select);
            this.passwordEt.requestFocus();
        } else {
            newUserTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoading(String message) {
        loadingDialog = LoadingDialogs.showLoading(activity, message);
    }

    @Override
    public void setLoginEnabled(boolean enabled) {
        loginBtn.setEnabled(enabled);
    }

    @Override
    public void showToast(String message) {
        ToastUtils.showToast(activity, message);
    }

    @Override protected String getPageName() {
        return "登录";
    }

    @Override protected void initViews() {
        super.initViews();
        phoneEt = (EditText) findViewById(R.id.activity_login_name_et);
        passwordEt = (EditText) findViewById(R.id.activity_login_password_et);
        loginBtn = (Button) findViewById(R.id.activity_login_btn);
        newUserTv = (TextView) findViewById(R.id.activity_login_new_user_tv);
        findPasswordTv = (TextView) findViewById(R.id.activity_login_find_password_tv);
        progressView = findViewById(R.id.activity_login_progress);
    }

    @Override protected void initData() {
        super.initData();
        progressView.setVisibility(View.VISIBLE);
        // The new-user link starts hidden and becomes visible only if fillPhone later receives an
        // empty phone.
        newUserTv.setVisibility(View.GONE);

        titleView.setText("账号登录");

        if (presenter != null) {
            presenter.loadData();
        }
    }

    @Override protected void initListeners() {
        super.initListeners();
        phoneEt.addTextChangedListener(watcher);
        passwordEt.addTextChangedListener(watcher);

        newUserTv.setOnClickListener(this);
        findPasswordTv.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_login_btn:
                Log.d("LoginActivity", "phone=" + phone);

                // Login goes ahead only if the presenter accepts the phone and finds a network.
                // The button is disabled first to block repeated taps, and setLoginEnabled lets
                // the presenter turn it back on.
                if (presenter != null && presenter.checkPhone(phone) && presenter.checkNetwork(activity)) {
                    loginBtn.setEnabled(false);
                    presenter.login(activity, phone, password);//登录
                }

                break;
            case R.id.activity_login_new_user_tv:
                RegisterActivity.start(LoginActivity.this);
                break;
            case R.id.activity_login_find_password_tv:
                FindPasswordActivity.start(LoginActivity.this, false);
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Binding happens before super.onCreate and before initData, which calls the presenter
        // only if it is already set.
        PresenterBinder.bind(this, LoginPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is missing it defaults to true, so the plain start() path keeps the
            // default of opening the main screen after login.
            startMainOnSuccess = intent.getBooleanExtra("extra.startMainWhenLoginSuccess", true);
        }

        initViews();
        initData();
        initListeners();

        // Default result for when the user backs out. finishWithSuccess is the only place that
        // replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void dismissLoading() {
        DialogUtils.dismissDialog(loadingDialog);
    }

    @Override
    public void showPhoneError() {
        showToast(getString(R.string.input_right_mobile));
    }

    @Override
    public void showNoNetwork() {
        showToast("您还没有连接网络");
    }

    @Override
    public boolean isStartMainOnSuccess() {
        return startMainOnSuccess;
    }

    @Override
    public void goMain() {
        // Opens the main screen without finishing this one. Closing the login page is left to
        // whoever calls this.
        startActivity(new Intent(activity, MainActivity.class));
    }

    @Override
    public void goChooseRole() {
        ChooseRoleActivity.launch(activity);
    }

    @Override
    public void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }
}
