package com.melvaren.app.presenter.impl.guide;

import android.text.TextUtils;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.guide.ChooseStoreTypePresenter;
import com.melvaren.app.view.guide.ChooseStoreTypeView;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.UserManager;

/**
 * 选择店铺类型: 所选类型留给下一步(填写店铺信息)开店时写入店铺
 */
public class ChooseStoreTypePresenterImpl extends BasePresenter implements ChooseStoreTypePresenter {

    /**
     * 本次引导中选择的店铺类型, StoreInfoPresenterImpl 开店时读取
     */
    static String storeType = "";

    private ChooseStoreTypeView view;

    public ChooseStoreTypePresenterImpl(ChooseStoreTypeView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void loadStoreTypes() {
        UserInfo userInfo = UserManager.getInstance(context).getCurrentUserInfo();
        if (userInfo == null || TextUtils.isEmpty(userInfo.getToken())) {
            view.showMessage("请先登录账号");
            view.finish();
        }
    }

    @Override
    public void chooseStoreType(String type) {
        if (TextUtils.isEmpty(type)) {
            view.showMessage("请选择店铺类型");
            return;
        }
        storeType = type;
        view.toStoreInfo();
    }

    @Override
    public void release() {
        view = null;
        super.release();
    }
}
