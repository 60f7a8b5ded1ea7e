package com.melvaren.app.presenter;

import com.melvaren.useragent.result.AppInfoResult;

/**
 * 描述：追加信息的显示Presenter
 */
public interface AppInfoPresenter extends Presenter {

    /**
     * Checks for an update at most once a day.
     */
    void checkUpdateDaily();

    void showAppInfo(AppInfoResult result);

    void showVersion(String versionInfo);

    /**
     * Checks for an update now.
     */
    void checkUpdate();
}
