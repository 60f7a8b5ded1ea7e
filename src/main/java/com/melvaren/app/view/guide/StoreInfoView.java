package com.melvaren.app.view.guide;

import com.melvaren.app.view.BaseView;

/**
 * 引导页: 填写店铺信息
 */
public interface StoreInfoView extends BaseView {

    void setStoreTypeName(String storeTypeName);

    void setAddress(String address);

    String getStoreName();

    String getAddress();

    void showLoading(String msg);

    void dismissLoading();

    void showMessage(String msg);

    /**
     * 没有定位权限时的提示
     */
    void showLocationRequiredDialog();

    void toMain();
}
