package com.melvaren.app.presenter.listener;

import com.melvaren.app.presenter.Presenter;

/**
 * Presenter contract that adds reset and refresh operations for a screen.
 */
public interface ViewActions extends Presenter {

    /**
     * 重置
     */
    void reset();

    /**
     * 刷新
     */
    void refresh();

}
