package com.melvaren.app.view;

/**
 * 设置
 */

public interface SettingsView extends BaseView {
    /**
     * 显示操作员
     *
     * @param name 操作员
     */
    void showName2(String name);

    /**
     * 显示邮箱地址
     *
     * @param email 邮箱地址
     */
    void showEmail(String email);

    /**
     * 显示主界面
     */
    void showMainView();

    /**
     * 显示数据升级中
     */

    void showUpgrading();

    /**
     * 显示数据升级成功
     */
    void showUpgradeSuccess();

    /**
     * 显示保存失败
     */
    void showSaveFailure();

    /**
     * 导航回上一个页面
     */
    void navigateBack();

    /**
     * 刷新数据
     */
    void refreshData();

}
