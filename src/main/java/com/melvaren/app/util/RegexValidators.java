package com.melvaren.app.util;

import java.util.regex.Pattern;

/**
 * 常用正则表达式验证
 */
public final class RegexValidators {

    /**
     * 验证小数或整数
     *
     * @param value 待验证字符串
     * @return true 验证通过, false 验证未通过
     */
    public static boolean isDecimal(String value) {

        // Accepts "0", "-12", "3." and "0.50". Rejects "01", ".5" and "+1".
        return Pattern.matches("^-?(([1-9]\\d*|0)(\\.\\d*)?)$", value);
    }

    /**
     * 验证纯字母
     *
     * @param value 待验证字符串
     * @return true 验证通过, false 验证未通过
     */
    public static boolean isLetters(String value) {

        return Pattern.matches("^[A-Za-z]+$", value);
    }

    public static boolean isChinese(String value) {

        return Pattern.matches("^[\u4e00-\u9fa5]+$", value);
    }

}
