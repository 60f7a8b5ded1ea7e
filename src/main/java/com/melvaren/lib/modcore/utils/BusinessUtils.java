package com.melvaren.lib.modcore.utils;

/**
 * Implemented in native code, so calling it before its native library is loaded throws
 * UnsatisfiedLinkError.
 */
public class BusinessUtils {

    /**
     * 生成uuid
     *
     * @return uuid
     */
    public static native String generateUUID();
}
