package com.melvaren.app.view.guide;

import com.melvaren.app.view.BaseView;

/**
 * 引导页: 选择店铺类型
 */
public interface ChooseStoreTypeView extends BaseView {

    void showLoading(String msg);

    void dismissLoading();

    void showMessage(String msg);

    void toStoreInfo();
}
