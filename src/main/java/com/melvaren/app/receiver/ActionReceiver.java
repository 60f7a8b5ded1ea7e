package com.melvaren.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 锁屏广播：屏幕关闭时调用 onAction，ActivityLifecycleTracker 据此在下次回到前台时提示输入保护密码。
 */
public class ActionReceiver extends BroadcastReceiver {

    public static final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            onAction();
        }
    }

    public void onAction() {
    }
}
