/*
 * Builds and immediately shows AlertDialogs that the back key cannot dismiss, and returns each
 * dialog so callers can close it later with dismissDialog. The one-button variants all funnel into
 * showDialogWithButtonListener, with the shorter overloads filling in the default button text and
 * a null listener.
 */
package com.melvaren.app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

/**
 * <p>Description: 显示窗口的工具类</p>
 */
public class DialogUtils {

    /**
     * 显示提示框
     */
    public static AlertDialog showDialog(Context context, String title, String message) {
        return showDialogWithButton(context, title, message, "知道了");
    }

    /**
     * 显示带有事件的对话框
     */
    public static AlertDialog showDialogWithListener(Context context, String title, String message, final DialogInterface.OnClickListener listener) {
        return showDialogWithButtonListener(context, title, message, "知道了", listener);
    }

    /**
     * 显示提示
     */
    public static AlertDialog showDialogWithButton(Context context, String title, String message, String buttonName) {
        return showDialogWithButtonListener(context, title, message, buttonName, null);
    }

    /**
     * 显示提示框
     */
    public static AlertDialog showDialogWithButtonListener(Context context, String title, String message, String buttonName, final DialogInterface.OnClickListener listener) {
        // Shows the dialog and returns it. A null listener still lets the button close the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // An empty or null title leaves no title set instead of a blank one.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);   //设置警告框标题
        }

        builder.setMessage(message);  //设置警告框内容
        builder.setPositiveButton(buttonName, listener);    //设置警告框确定按钮

        // With cancel disabled, the button is the only way for the user to close the dialog.
        builder.setCancelable(false);   //设置不可按返回键

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * 含有两个按钮的提示框
     */
    public static AlertDialog showTwoButtonDialog(final Context context, String title, String message, String positive, String negative, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Unlike the one-button builder, this sets the title even when it is empty.
        builder.setTitle(title);   //设置警告框标题
        builder.setMessage(message);  //设置警告框内容
        builder.setPositiveButton(positive, positiveListener);    //设置警告框确定按钮
        builder.setNegativeButton(negative, negativeListener);    //设置警告框取消按钮

        builder.setCancelable(false);   //设置不可按返回键

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public static void dismissDialog(Dialog dialog) {
        // Null-safe, and dismisses only a dialog still on screen, so repeated calls do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
