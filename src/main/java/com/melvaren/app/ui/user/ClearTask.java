package com.melvaren.app.ui.user;

import android.os.AsyncTask;

import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.UserManager;

/**
 * 数据初始化页面打开时在后台查询当前登录用户, 其手机号用于验证密码
 */
class ClearTask extends AsyncTask<Void, Void, UserInfo> {

    private final ClearDataActivity activity;

    ClearTask(ClearDataActivity activity) {
        this.activity = activity;
    }

    @Override
    protected UserInfo doInBackground(Void... params) {
        return UserManager.getInstance(activity).getCurrentUserInfo();
    }

    @Override
    protected void onPostExecute(UserInfo userInfo) {
        activity.userInfo = userInfo;
    }
}
