/*
 * Keeps one static AMap location client. Starting stops any previous client and builds a new one
 * on the application context. Stopping unregisters the given listener, stops and destroys the
 * client, and clears the field, so a second stop does nothing.
 */
package com.melvaren.app.util;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

/**
 * 描述:定位辅助工具类
 */

public class LocationUtils {

    private static AMapLocationClient locationClient;

    /**
     * 开始定位, 定位结果回调给 listener; 之前的定位先停止
     */
    public static void startLocationListening(Context context, AMapLocationListener listener) {
        stopLocationListening(null);
        locationClient = new AMapLocationClient(context.getApplicationContext());
        locationClient.setLocationListener(listener);
        locationClient.startLocation();
    }

    public static void stopLocationListening(AMapLocationListener listener) {
        if (locationClient != null) {
            if (listener != null) {
                locationClient.unRegisterLocationListener(listener);
            }
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }

}
