/*
 * Turns a file name into a drawable resource ID by cutting everything from the first dot, so
 * a.b.png looks up a, and searching the context's own package.
 */
package com.melvaren.app.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 资源工具
 */
public class ResourceUtils {

    /**
     * 根据资源名获取资源ID。没有资源时，返回0。
     *
     * @param context 上下文
     * @param name 资源名
     */
    public static int getDrawableId(Context context, String name) {

        // 去掉文件名后缀
        String drawableName = name.replaceAll("\\..*", "");

        return getResourceId(context, "drawable", drawableName);
    }

    private static int getResourceId(Context context, String type, String name) {

        Resources resources = context.getResources();
        // A null Resources object gives 0, the same value getIdentifier returns when nothing
        // matches.
        return resources != null ? resources.getIdentifier(name, type, context.getPackageName()) : 0;
    }

}
