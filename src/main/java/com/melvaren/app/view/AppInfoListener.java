package com.melvaren.app.view;

import com.melvaren.useragent.result.AppInfoResult;

/**
 * 应用版本信息的结果
 */
public interface AppInfoListener {

    void onAppInfoLoaded(AppInfoResult result);

    void onAppInfoError(AppInfoResult result, String error);
}
