package com.melvaren.lib.modcore.utils;

import com.melvaren.lib.modcore.ServiceManager;

/**
 * Business helpers of the data core.
 */
public class BusinessUtils {

    /**
     * 生成uuid
     *
     * @return uuid
     */
    public static String generateUUID() {
        return ServiceManager.generateUUID();
    }
}
