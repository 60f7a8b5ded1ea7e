package com.melvaren.app.presenter.guide;

import com.melvaren.app.presenter.Presenter;

/**
 * 引导页: 填写店铺名称和地址, 开店
 */
public interface StoreInfoPresenter extends Presenter {

    /**
     * 显示上一步选择的店铺类型
     */
    void initData();

    /**
     * 定位前检查定位权限, 没有时请求
     */
    void prepareLocate();

    /**
     * 有定位权限时开始定位, 定到的地址填入地址栏
     */
    void startLocate();

    /**
     * 名称或地址被修改
     */
    void onInputChanged();

    /**
     * 用所填的名称和地址开店, 成功后进入首页
     */
    void saveStoreInfo();
}
