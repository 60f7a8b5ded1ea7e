/*
 * Displays profile fields and sends edits back through UserService. onCreate sets the layout, then
 * runs initViews, initData (which starts the loader) and initListeners. Clicking the avatar or
 * name row starts a child page with request code 0 or 1. onActivityResult then copies the returned
 * value into the cached userInfo, shows a progress dialog and calls UserService.updateUserInfo.
 * progressDialog is shared between those flows and logout, and handleIntent dismisses and clears
 * it whenever any subscribed broadcast arrives.
 */
package com.melvaren.app.ui.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.BitmapUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.lib.modservice.service.UserService;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Shows the logged-in user's profile, read from UserInfoProvider through loader 0. Starts the avatar,
 * nickname and logout flows. Avatar, nickname and logout results come back as broadcasts, handled
 * in handleIntent.
 */
public class UserInfoActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener{

    private RoundedImageView iconView;
    private TextView nickNameTv;
    private TextView userIdTv;
    private TextView cityTv;
    private TextView jobTv;

    private Button logoutButton;

    private LinearLayout headPicLayout,editNameLayout;

    /**
     * The avatar and name flows read and change this cached model, so they rely on onLoadFinished
     * having set it first.
     */
    private UserInfo userInfo;

    /**
     * handleIntent resets this to null, so the logout click creates a new dialog only when none is
     * showing.
     */
    private Dialog progressDialog = null;

    public static void start(Context context){
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initViews();
        initData();
        initListeners();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only id 0 is served, which is the id initData requests; any other id returns null.
        if (id == 0){
            return new CursorLoader(this, ProviderUris.UserInfoUris.userInfoUri(getPackageName()), null, null, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The views are filled only when the token is non-empty; with an empty token the fields
        // keep their layout text.
        userInfo = CursorModelParser.parseUserInfo(data);
        if (!TextUtils.isEmpty(userInfo.getToken())){
            nickNameTv.setText(userInfo.getDisplayName());
            userIdTv.setText(userInfo.getUserId());
            cityTv.setText(userInfo.getCity());
            jobTv.setText(userInfo.getJob());
            // BitmapUtils maps the avatar URL to a local drawable id, and that resource is set on
            // the image view.
            int avatarId = BitmapUtils.getAvatarDrawableId(context, userInfo.getAvatarUrl());
            iconView.setImageResource(avatarId);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    protected String[] getActions() {
        // Both actions must stay listed here for handleIntent to receive them.
        return new String[]{"action.logout", "action.updateUserInfo"};
    }

    @Override
    protected void handleIntent(Intent intent) {
        // The dialog is dismissed before the action is inspected, so any subscribed broadcast,
        // success or failure, ends the spinner.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        String action = intent.getAction();
        boolean result = intent.getBooleanExtra("extra.result", false);
        String resultDescription = intent.getStringExtra("extra.resultDescription");

        if (action.equals("action.logout")) {
            if (result) {
                ToastUtils.showToast(this, "退出登录成功");
                finish();
            } else {
                // A failure with no description falls back to a fixed message; otherwise the
                // returned description is shown.
                ToastUtils.showToast(this, TextUtils.isEmpty(resultDescription) ? "退出登录失败" : resultDescription);
            }
        } else if (action.equals("action.updateUserInfo")) {
            // A successful update shows no toast here; the views are refilled only by
            // onLoadFinished.
            if (!result) {
                ToastUtils.showToast(this, TextUtils.isEmpty(resultDescription) ? "更新失败" : resultDescription);
            }
        } else {
            super.handleIntent(intent);
        }
    }

    @Override
    protected String getPageName() {
        return "个人信息";
    }

    @Override
    protected void initViews() {
        super.initViews();

        iconView = (RoundedImageView) findViewById(R.id.activity_user_info_icon_iv);
        nickNameTv = (TextView) findViewById(R.id.activity_user_info_nick_tv);
        userIdTv = (TextView) findViewById(R.id.activity_user_info_id_tv);
        cityTv = (TextView) findViewById(R.id.activity_user_info_city_tv);
        jobTv = (TextView) findViewById(R.id.activity_user_info_job_tv);

        logoutButton = (Button) findViewById(R.id.activity_user_info_logout_bt);

        headPicLayout = (LinearLayout) findViewById(R.id.activity_user_info_head_pic_ll);
        editNameLayout = (LinearLayout) findViewById(R.id.activity_user_info_edit_name_ll);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText("个人信息");
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        logoutButton.setOnClickListener(this);
        headPicLayout.setOnClickListener(this);
        editNameLayout.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A child page that returns no data intent leaves userInfo unchanged and sends no update.
        if (data == null) {
            return;
        }

        // Request codes 0 and 1 match the codes passed in onClick for the avatar and name pages.
        switch (requestCode) {
            case 0:
                // 修改头像
                String avatarUrl = data.getStringExtra("extra.avatarUrl");

                // The field is set before updateUserInfo because the service receives the whole
                // userInfo object, not just the changed value.
                userInfo.setAvatarUrl(avatarUrl);

                progressDialog = LoadingDialogs.showLoading(this, "正在更新");

                UserService.updateUserInfo(this, userInfo);


                break;
            case 1:
                // 修改名字
                String nickName = data.getStringExtra("extra.editNickName");
                userInfo.setNickname(nickName);
                progressDialog = LoadingDialogs.showLoading(this, "正在更新");
                UserService.updateUserInfo(this, userInfo);
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //点击头像
            case R.id.activity_user_info_head_pic_ll:
                // The current avatar URL goes to the chooser, and its result returns to
                // onActivityResult under code 0.
                ChooseAvatarActivity.startForResult(this, 0, userInfo.getAvatarUrl());
                break;
            //点击名字
            case R.id.activity_user_info_edit_name_ll:
                // The editor's initial text is the name currently displayed, not userInfo's
                // nickname field; its result returns under code 1.
                EditNickNameActivity.start(this, 1, nickNameTv.getText().toString());
                break;
            //点击退出登录
            case R.id.activity_user_info_logout_bt:
                // The logout request is sent before the dialog appears, and the null check avoids
                // stacking a second dialog over one that is still showing.
                UserService.logout(this);
                if (progressDialog == null) {
                    progressDialog = LoadingDialogs.showLoading(this, null);
                }
                break;
            default:
                break;
        }
    }



}
