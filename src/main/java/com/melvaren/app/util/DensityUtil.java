package com.melvaren.app.util;

import android.content.Context;

/**
 * 屏幕密度换算工具类
 */
public class DensityUtil {

    /**
     * dp转换为px,四舍五入
     *
     * @param context 上下文
     * @param dp      dp值
     * @return 当前屏幕密度下的像素值
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
