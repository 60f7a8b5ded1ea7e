package com.melvaren.app.view.guide;

import com.melvaren.app.view.BaseView;

/**
 * 引导页: 加入店铺
 */
public interface JoinStoreView extends BaseView {

    void showLoading(String msg);

    void dismissLoading();

    void showMessage(String msg);

    void toMain();
}
