/*
 * Holds at most one partial wake lock per instance, which keeps the CPU running while the screen
 * may turn off. acquire() creates and takes a lock only when none is held, so the tag of a repeat
 * call is ignored. release() frees the lock and forgets it.
 */
package com.melvaren.app.helper;

import android.content.Context;
import android.os.PowerManager;

/**
 * 唤醒锁管理类
 */
public class WakeLockHelper {

    private PowerManager.WakeLock wakeLock = null;

    public void acquire(Context context, String tag) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            wakeLock.acquire();
        }
    }

    public void release() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

}
