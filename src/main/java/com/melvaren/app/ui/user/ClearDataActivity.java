/*
 * Resets the app's local data after the user re-enters the login password. Tapping the finished
 * menu item sends the password and the loaded user's phone to UserService.validateUser, and the
 * outcome comes back as an "action.validateUser" intent handled in handleIntent. On success, a
 * confirmation dialog starts ClearDatabaseService. That service's start and end intents show and
 * dismiss a loading dialog, toggle the clearing flag and finally close the page. The shared dialog
 * field and the clearing flag carry state between these separate callbacks.
 */
package com.melvaren.app.ui.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.utils.NetworkUtils;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.service.ClearDatabaseService;
import com.melvaren.lib.modservice.service.UserService;

/**
 * 数据初始化：验证登录密码后清空除商品单位外的数据
 */
public class ClearDataActivity extends BaseActivity implements View.OnClickListener {

    private EditText passwordEt;
    private View forgetPasswordView;

    /**
     * Holds whichever loading dialog is current: the "正在验证..." spinner from the menu, then the
     * "正在初始化" spinner from the clear-start intent. Each one is dismissed through DialogUtils when
     * the next step arrives.
     */
    Dialog dialog;

    UserInfo userInfo;

    private ClearTask clearTask;

    /**
     * Set by the clear-start intent and reset by clear-end. While it is true, the menu action only
     * logs and no second validation can begin.
     */
    private boolean clearing;

    @Override protected String getPageName() {
        return "数据初始化";
    }

    /**
     * Returns exactly the three action strings that handleIntent compares against, so any action
     * added there must also be listed here.
     */
    @Override protected String[] getActions() {
        return new String[] {
                "action.validateUser",
                "com.melvaren.app.clear.start",
                "com.melvaren.app.clear.end"
        };
    }

    @Override protected void initViews() {
        super.initViews();
        passwordEt = (EditText) findViewById(R.id.input_password_et);
        forgetPasswordView = findViewById(R.id.forget_password_tv);
    }

    @Override protected void initData() {
        super.initData();
        titleView.setText("数据初始化");
        titleView.setTextColor(Color.WHITE);

        // Creates and runs a new ClearTask only when none is running, so calling initData again
        // does not start a second one. onDestroy cancels it.
        if (clearTask == null || clearTask.getStatus() != AsyncTask.Status.RUNNING) {
            clearTask = new ClearTask(this);
            clearTask.execute();
        }
    }

    @Override protected void initListeners() {
        super.initListeners();
        forgetPasswordView.setOnClickListener(this);
    }

    @Override protected void handleIntent(Intent intent) {
        String action = intent.getAction();

        if (TextUtils.isEmpty(action)) {
            return;
        }
        // 验证用户
        if (action.equalsIgnoreCase("action.validateUser")) {
            // The validation spinner is closed whether the password was right or wrong.
            DialogUtils.dismissDialog(dialog);

            boolean result = intent.getBooleanExtra("extra.result", false);
            if (result) {
                DialogUtils.showTwoButtonDialog(activity, "", "数据初始化将清空除商品单位外的所有数据",
                        "取消", "确定", null, new DialogInterface.OnClickListener() {
                    // The dialog parameter here is the confirmation prompt and shadows the field,
                    // so dismiss closes only the prompt. The actual clearing runs in
                    // ClearDatabaseService, whose start and end intents drive the two branches
                    // below.
                    @Override public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(activity, ClearDatabaseService.class);
                        activity.startService(i);

                        dialog.dismiss();
                    }
                }).show();
            } else {
                ToastUtils.showToast(activity, "密码输入错误");
                // A wrong password empties the field so the user has to type it again.
                passwordEt.setText("");
            }
            // 数据清除开始
        } else if (action.equalsIgnoreCase("com.melvaren.app.clear.start")) {
            dialog = LoadingDialogs.showLoading(activity, "正在初始化");
            clearing = true;
            // 数据清除结束
        } else if (action.equalsIgnoreCase("com.melvaren.app.clear.end")) {
            DialogUtils.dismissDialog(dialog);
            clearing = false;
            // The page closes itself once the service reports that the clear has ended.
            finish();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_clear);

        initViews();
        initActionBar();
        initData();
        initListeners();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_finished, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override protected void onDestroy() {
        if (clearTask != null) {
            // cancel(true) also allows the AsyncTask thread to be interrupted if the task is still
            // running.
            clearTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_finished:
                if (!clearing) {
                    String password = passwordEt.getText().toString();

                    // Empty input is rejected before the network check. The password itself is
                    // sent without trimming.
                    if (TextUtils.isEmpty(passwordEt.getText().toString())) {
                        ToastUtils.showToast(activity, "请输入密码");
                        return true;
                    }

                    if (NetworkUtils.isConnected(activity)) {

                        // Validation needs both a network connection and a loaded userInfo with a
                        // phone. A null userInfo shows a toast, but an empty phone does nothing at
                        // all and shows no spinner.
                        if (userInfo != null) {
                            String phone = userInfo.getPhone();
                            if (!TextUtils.isEmpty(phone)) {
                                dialog = LoadingDialogs.showLoading(activity, "正在验证...");
                                UserService.validateUser(activity, phone, password);
                            }
                        } else {
                            ToastUtils.showToast(activity, "当前用户查询失败");
                        }
                    } else {
                        ToastUtils.showToast(activity, "您还没有连接网络");
                    }
                } else {
                    Log.d("ClearDataActivity", "清除数据中...");
                }
                break;
        }

        // Even after handling the finished item, control still falls through to the base class
        // handler.
        return super.onOptionsItemSelected(item);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_password_tv:
                FindPasswordActivity.start(activity, true);
                break;
            default:
                break;
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ClearDataActivity.class);
        context.startActivity(intent);
    }
}
