/*
 * Reads the app's own version code and name from the package manager, and falls back to fixed
 * values when the lookup fails.
 */
package com.melvaren.lib.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 获取应用信息。
 */
public class AppInfoUtils {

    public static int getVersionCode(Context context) {
        // -1 is returned when the package info can't be read.
        int versionCode = -1;
        PackageInfo packageInfo = getPackageInfo(context, context.getPackageName());
        if (packageInfo != null) {
            versionCode = packageInfo.versionCode;
        }
        return versionCode;
    }


    public static String getVersionName(Context context) {
        // This default name is returned when the package info can't be read.
        String versionName = "最新";
        PackageInfo packageInfo = getPackageInfo(context, context.getPackageName());
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
        }
        return versionName;
    }


    private static PackageInfo getPackageInfo(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            // Flags of 0 ask for no extra sections; a missing package is swallowed and reported as
            // null.
            pi = pm.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pi;
    }

}
