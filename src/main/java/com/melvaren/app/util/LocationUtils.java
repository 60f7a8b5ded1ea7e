package com.melvaren.app.util;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

/**
 * 描述:定位辅助工具类
 */

public class LocationUtils {

    private static AMapLocationClient locationClient;

    public static void stopLocationListening(AMapLocationListener listener) {
        // Does nothing without a client. The client is nulled after destroy, so a second call does
        // nothing.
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
