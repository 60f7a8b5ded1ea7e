package com.melvaren.lib.common.util;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * 用分隔符连接各项,如 join("-", [a, b]) 为 "a-b"
     */
    public static String join(String delimiter, Iterable<?> items) {
        StringBuilder builder = new StringBuilder();
        for (Object item : items) {
            if (builder.length() > 0) {
                builder.append(delimiter);
            }
            builder.append(item);
        }
        return builder.toString();
    }
}
