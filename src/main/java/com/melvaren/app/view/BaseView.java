package com.melvaren.app.view;

import com.melvaren.app.presenter.Presenter;

/**
 * MVP 中的 View 接口的根接口
 */

public interface BaseView {

    /**
     * Every view interface here extends BaseView and gets its presenter through this.
     */
    void addListener(Presenter presenter);

    void finish();
}
