/*
 * Shows short toasts on the main thread through one shared Toast field, so each new message
 * cancels the one before it. Debug toasts bypass that field and appear only once
 * AppState.initialized is set.
 */
package com.melvaren.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.melvaren.app.AppState;

/**
 * Toast 工具类
 */
public class ToastUtils {

    /**
     * Holds only the most recently posted toast; it is set inside the posted runnable and cleared
     * by cancelToast.
     */
    private static Toast toast;

    public static void showToastRes(Context context, int strId) {

        showToast(context, context.getString(strId));

    }

    public static void showToast(Context context, final String message) {

        cancelToast();

        // The application context is captured so the posted runnable does not hold the caller's
        // context.
        final Context appContext = context.getApplicationContext();

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                toast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT);
                toast.show();

            }
        });
    }

    public static void showDebugToast(Context context, String content) {

        if (AppState.initialized) {

            Context applicationContext = context.getApplicationContext();
            Toast.makeText(applicationContext, "Debug: " + content, Toast.LENGTH_LONG).show();
        }
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

}
