package com.melvaren.app.presenter.guide;

import com.melvaren.app.presenter.Presenter;

/**
 * 引导页: 选择店铺类型
 */
public interface ChooseStoreTypePresenter extends Presenter {

    /**
     * 进入店铺类型页时调用: 开店需要已登录的账号, 没有账号时提示并关闭页面
     */
    void loadStoreTypes();

    /**
     * 记下所选的店铺类型, 进入填写店铺信息
     */
    void chooseStoreType(String storeType);
}
