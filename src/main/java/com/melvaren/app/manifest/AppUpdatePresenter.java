/*
 * Checks for, downloads and installs newer builds of the "android-cashRegister-pad" app through
 * AppService and an AppInfoView. checkUpdate and checkUpdateDaily start a query. The
 * "action.queryAppInfo" broadcast records the check time and either offers the newer version or
 * reports no update. showAppInfo starts the download, the "action.downloadApp" broadcast hands the
 * APK path to the view, and showVersion opens that file with the package installer.
 */
package com.melvaren.app.manifest;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melvaren.app.application.AppPrefs;
import com.melvaren.app.presenter.AppInfoPresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.view.AppInfoView;
import com.melvaren.lib.common.utils.AppInfoUtils;
import com.melvaren.lib.modservice.service.AppService;
import com.melvaren.useragent.result.AppInfoResult;

/**
 * 简述：用于应用更新Presenter
 */
public class AppUpdatePresenter extends BasePresenter implements AppInfoPresenter {
    private AppInfoView view;

    public AppUpdatePresenter(AppInfoView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void checkUpdateDaily() {
        // The stored time and the current time are both whole seconds since the epoch, held as
        // int.
        int lastCheckTime = AppPrefs.getLastCheckUpdateTime();
        int curTime = (int) (System.currentTimeMillis()/1000);
        // 24 * 60 * 60 = 86400 seconds. For example, a last check at 1000 and a current time of
        // 87400 gives exactly 86400, so the query runs.
        if ((curTime - lastCheckTime) >= (24 * 60 * 60)) {
            AppService.startQueryAppInfo(context, "android-cashRegister-pad");
        }
    }

    @Override
    public void checkUpdate() {
        AppService.startQueryAppInfo(context, "android-cashRegister-pad");
    }

    @Override
    public void showAppInfo(AppInfoResult appInfo) {
        AppService.startDownloadApp(context, appInfo);
    }

    @Override
    public void showVersion(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + filePath),
                "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public String[] getPermissions() {
        return new String[]{
                "action.queryAppInfo", //获取升级信息
                "action.downloadApp" //下载安装包
        };
    }

    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("action.queryAppInfo".equals(action)) {
            if (view != null) {
                //更新查询的时间
                AppPrefs.updateLastCheckTime();
                AppInfoResult appInfo = intent.getParcelableExtra("extra.appInfo");
                //如果发现更新
                if (appInfo != null && context != null) {
                    int versionCode = AppInfoUtils.getVersionCode(context);
                    // The name must match case-insensitively and the offered versionCode must be
                    // strictly higher. For example, installed 42 and offered 42 counts as no
                    // update.
                    boolean flag1 = appInfo.getAppName().equalsIgnoreCase("android-cashRegister-pad");
                    boolean flag2 = appInfo.getVersionCode() > versionCode;
                    //判断应用标识和版本号
                    if (flag1 && flag2) {
                        view.showAppInfo(appInfo);
                        return;
                    }
                }
                // Reached for a null result, a missing context, another app name or a version that
                // is not newer.
                view.showNoUpdate();
            }
        } else if ("action.downloadApp".equals(action)) {
            if (view != null) {
                AppInfoResult appInfo = intent.getParcelableExtra("extra.appInfo");
                String filePath = intent.getStringExtra("extra.apkFilePath");
                // An empty or missing path shows nothing, with no failure callback.
                if (!TextUtils.isEmpty(filePath)) {
                    view.showUpdate(appInfo, filePath);
                }
            }
        } else {
            super.handleIntent(intent);
        }
    }
}
