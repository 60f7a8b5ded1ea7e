package com.melvaren.app.card;

import com.melvaren.app.view.BaseView;

/**
 * 卡操作View
 *
 */
public interface CardActionView extends BaseView {

    /**
     * 显示空View
     */
    void showEmpty();

    /**
     * 隐藏空View
     */
    void hideEmpty();

}
