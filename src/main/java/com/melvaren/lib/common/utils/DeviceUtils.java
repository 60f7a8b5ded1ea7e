package com.melvaren.lib.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.melvaren.lib.common.prefs.DeviceIdStore;

import java.util.UUID;

/**
 * 设备标识工具类
 */
public class DeviceUtils {

    /**
     * 获取设备ID: 首次调用时生成并保存, 之后一直返回同一个ID
     */
    public static String getDeviceId(Context context) {
        String deviceId = DeviceIdStore.getDeviceId(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            DeviceIdStore.saveDeviceId(context, deviceId);
        }
        return deviceId;
    }
}
