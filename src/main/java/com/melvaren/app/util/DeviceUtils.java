/*
 * Both checks test a fixed string, so isPad always returns true and isCashRegister always returns
 * false.
 */
package com.melvaren.app.util;

/**
 * <p>Description: 设备工具类</p>
 */
public class DeviceUtils {

    /**
     * 是否为Pad设备
     */
    public static boolean isPad() {
        return "pad_baidu".contains("pad");
    }

    /**
     * 是否是智能收银机器端
     */
    public static boolean isCashRegister() {
        return "pad_baidu".contains("cashRegister");
    }
}
