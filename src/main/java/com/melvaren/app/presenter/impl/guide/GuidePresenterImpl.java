package com.melvaren.app.presenter.impl.guide;

import android.text.TextUtils;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.GuidePresenter;
import com.melvaren.app.view.GuideView;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.UserManager;

/**
 * 引导页结束: 已登录账号(有 token)进入首页, 否则进入注册/登录页
 */
public class GuidePresenterImpl extends BasePresenter implements GuidePresenter {

    private GuideView view;

    public GuidePresenterImpl(GuideView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void enterApp() {
        UserInfo userInfo = UserManager.getInstance(context).getCurrentUserInfo();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
            view.gotoMain();
        } else {
            view.gotoLoginSplash();
        }
    }

    @Override
    public void release() {
        view = null;
        super.release();
    }
}
