package com.melvaren.app.presenter;

import com.melvaren.useragent.result.AppInfoResult;

/**
 * 描述：追加信息的显示Presenter
 */
public interface AppInfoPresenter extends Presenter {

    /**
     * Shows app info and version, and can open an update.
     */
    void openUpdate();

    void showAppInfo(AppInfoResult result);

    void showVersion(String versionInfo);

    void close();
}
