package com.melvaren.app.presenter.impl.user;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.LoginPresenter;
import com.melvaren.app.util.PhoneUtils;
import com.melvaren.app.view.LoginView;
import com.melvaren.lib.common.utils.NetworkUtils;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.service.UserService;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.result.LoginResult;

/**
 * 账号登录: 登录请求交给 UserService, 结果(action.login)成功后进入首页, 账号还没有店铺时去选择角色
 */
public class LoginPresenterImpl extends BasePresenter implements LoginPresenter {

    private LoginView view;

    public LoginPresenterImpl(LoginView view) {
        super(view);
        this.view = view;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{"action.login"};
    }

    @Override
    public void loadData() {
        UserInfo userInfo = UserManager.getInstance(context).getCurrentUserInfo();
        view.fillPhone(userInfo == null ? null : userInfo.getPhone());
    }

    @Override
    public boolean checkPhone(String phone) {
        boolean valid = PhoneUtils.isPhoneNumber(phone);
        if (!valid) {
            view.showPhoneError();
        }
        return valid;
    }

    @Override
    public boolean checkNetwork(Activity activity) {
        boolean connected = NetworkUtils.isNetworkConnected(activity);
        if (!connected) {
            view.showNoNetwork();
        }
        return connected;
    }

    @Override
    public void login(Activity activity, String phone, String password) {
        view.showLoading("正在登录...");
        UserService.login(activity, phone, password);
    }

    @Override
    public void handleIntent(Intent intent) {
        if (view == null || !"action.login".equals(intent.getAction())) {
            return;
        }
        view.dismissLoading();
        LoginResult result = intent.getParcelableExtra("extra.loginResult");
        if (result != null && result.isSuccess()) {
            if (view.isStartMainOnSuccess()) {
                // 账号已有店铺时进入首页, 否则先选择角色(开店或加入店铺)
                AbstractSession session = UserManager.getInstance(context).getCurrentUser();
                if (session instanceof SyncUserAgent && !TextUtils.isEmpty(((SyncUserAgent) session).getCurrentBookId())) {
                    view.goMain();
                } else {
                    view.goChooseRole();
                }
            }
            view.finishWithSuccess();
        } else {
            view.showToast(result == null || TextUtils.isEmpty(result.getMessage()) ? "登录失败" : result.getMessage());
            view.setLoginEnabled(true);
        }
    }

    @Override
    public void release() {
        view = null;
        super.release();
    }
}
