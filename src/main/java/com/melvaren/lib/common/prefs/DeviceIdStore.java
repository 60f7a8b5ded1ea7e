/*
 * Stores a single device id string in the private "common.pre" preferences file under the
 * "device_id" key.
 */
package com.melvaren.lib.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * describe：存储设备ID
 */
public class DeviceIdStore {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("common.pre", Context.MODE_PRIVATE);
    }

    public static void saveDeviceId(Context context, String dId) {
        // apply writes to disk in the background, but getDeviceId sees the new value at once.
        getPrefs(context).edit().putString("device_id", dId).apply();
    }

    public static String getDeviceId(Context context) {
        // Returns "" when no id has been saved.
        return getPrefs(context).getString("device_id", "");
    }
}
