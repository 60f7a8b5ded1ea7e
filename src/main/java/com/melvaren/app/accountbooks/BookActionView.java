package com.melvaren.app.accountbooks;

import com.melvaren.app.view.BaseView;

/**
 * 账本操作View
 */

public interface BookActionView extends BaseView {

    /**
     * 显示进度
     */
    void showProgress();

    /**
     * 隐藏进度
     */
    void hideProgress();

}
