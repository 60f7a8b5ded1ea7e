/*
 * Passes a hint message to the context only when it implements HintView; otherwise the message is
 * dropped.
 */
package com.melvaren.app.util;

import android.content.Context;

import com.melvaren.app.callback.HintView;

/**
 * Message 分发
 */
public class MessageDispatcher {

    public static void sendMessage(Context context, String msg) {

        if (context instanceof HintView) {

            ((HintView) context).showHint(msg);
        }
    }
}
