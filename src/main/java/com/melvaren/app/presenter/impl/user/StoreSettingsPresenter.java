package com.melvaren.app.presenter.impl.user;

import android.text.TextUtils;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.StoreSettings;
import com.melvaren.app.view.BaseView;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.PermissionHelper;
import com.melvaren.useragent.UserManager;

/**
 * 店铺设置页的版本判断: 没有登录账号为个人版; 已登录但不是店长为店员版
 */
public class StoreSettingsPresenter extends BasePresenter implements StoreSettings {

    public StoreSettingsPresenter(BaseView view) {
        super(view);
    }

    @Override
    public boolean isPersonalEdition() {
        UserInfo userInfo = UserManager.getInstance(context).getCurrentUserInfo();
        return userInfo == null || TextUtils.isEmpty(userInfo.getToken());
    }

    @Override
    public boolean isClerkEdition() {
        return !isPersonalEdition() && !PermissionHelper.isOwnerRole();
    }
}
