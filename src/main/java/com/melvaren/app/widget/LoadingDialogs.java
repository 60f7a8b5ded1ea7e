package com.melvaren.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.melvaren.app.res.base.R;
import com.melvaren.app.widget.loading.LoadingDialog;

public class LoadingDialogs {

    /**
     * 加载中, 使用小布局
     *
     * @param context 上下文
     * @param message 显示的消息
     * @return 对话框, context为空时返回null
     */
    public static Dialog showLoading(Context context, String message) {
        return showLoading(context, message, false);
    }

    /**
     * 加载中
     *
     * @param context 上下文
     * @param message 显示的消息
     * @param large   小布局还是大布局
     * @return 对话框, context为空时返回null
     */
    public static Dialog showLoading(Context context, String message, boolean large) {
        // A null context yields null instead of a dialog, so callers must check the result.
        if (context == null) {
            return null;
        }

        LoadingDialog dialog;
        dialog = new LoadingDialog(context, R.style.progress_loading);
        if (large) { // 大布局
            dialog.setLargeLayout();
        }
        // A null or empty message falls back to the loading string resource.
        if (TextUtils.isEmpty(message)) {
            message = context.getString(R.string.loading);
        }
        dialog.setMessage(message);
        // The dialog is already showing, and the caller is responsible for dismissing it.
        dialog.show();
        return dialog;
    }
}
