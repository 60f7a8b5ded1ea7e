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
     * 注册广播接收器
     */
    void registerReceiver();

    /**
     * 解除广播接收器注册
     */

    void unregisterReceiver();

    /**
     * 获取屏幕方向
     */
    void getScreenOrientation();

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
