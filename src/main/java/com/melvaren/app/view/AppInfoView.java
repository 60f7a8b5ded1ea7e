package com.melvaren.app.view;

import com.melvaren.useragent.result.AppInfoResult;

/**
 * app信息视图
 */

public interface AppInfoView extends BaseView {

    /**
     * 显示app信息
     *
     * @param appInfoResult app信息
     */
    void showAppInfo(AppInfoResult appInfoResult);

    /**
     * 显示upgrade视图
     *
     * @param appInfoResult app信息
     * @param message       提示信息
     */
    void showUpdate(AppInfoResult appInfoResult, String message);

    /**
     * 显示不需要upgrade
     */
    void showNoUpdate();
}
