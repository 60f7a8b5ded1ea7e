/*
 * Shows a numeric status with its description and toggles a loading indicator.
 */
package com.melvaren.app.view;

/**
 * 显示账簿状态的视图
 */

public interface StatusView extends BaseView {

    void showStatus(int status, String description);

    void showLoading2();

    void hideLoading2();

}
