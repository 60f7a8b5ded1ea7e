package com.melvaren.app.util;

import android.content.Context;

import com.melvaren.app.cashRegister.pad.R;

/**
 * 屏幕、状态栏和商品键盘的高度(像素)
 */
public class DisplayUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 系统没有给出状态栏高度时为 0
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * ProductKeyboardView 展开时的高度
     */
    public static int getKeyboardHeight(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.product_keyboard_height);
    }
}
