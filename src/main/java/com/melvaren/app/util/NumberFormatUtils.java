/*
 * Turns doubles into money text: it rounds to two decimals, adds or removes comma thousands
 * separators, and formats to a chosen number of decimals. formatMoney chains the first two steps,
 * so 1234567.891 becomes 1234567.89 and then 1,234,567.89.
 */
package com.melvaren.app.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 千分位数值格式转换类
 */
public class NumberFormatUtils {

    /**
     * 将给定的数值格式化为小数点后两位的输出字符串,并不进行千分位处理。
     *
     * @param money 金额
     * @return 小数点后两位输出字符串
     */
    public static String formatTwoDecimals(double money) {
        // valueOf goes through the double's shortest decimal string, so 2.675 rounds half up to
        // 2.68 rather than following its slightly smaller binary value.
        BigDecimal bigDecimal = BigDecimal.valueOf(money);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);

        DecimalFormat format = new DecimalFormat("###0.00");
        return format.format(bigDecimal.doubleValue());
    }

    /**
     * 将给定的金额格式化为小数点后两位的输出字符串,并进行千分位处理。
     *
     * @param money 金额
     * @return 千分位处理后的金额
     */
    public static String formatMoney(double money) {
        return addThousandSeparators(formatTwoDecimals(money));
    }

    /**
     * 千分位处理
     *
     * @param sourceNumber 原字符串
     * @return 经千分位处理的字符串
     */
    public static String addThousandSeparators(String sourceNumber) {
        // The sign is removed so it is not grouped as a digit, then put back in front at the end.
        boolean isNegativeNumber = sourceNumber.startsWith("-");
        if (isNegativeNumber) {
            sourceNumber = sourceNumber.substring(1);
        }

        String tmpDecimal = null;
        // The fraction, dot included, is set aside and appended unchanged.
        if (sourceNumber.indexOf('.') != -1) {
            tmpDecimal = sourceNumber.substring(sourceNumber.indexOf('.'));
            sourceNumber = sourceNumber.substring(0, sourceNumber.indexOf('.'));
        }

        StringBuilder stringBuilder = new StringBuilder(sourceNumber);
        // On the reversed digits a comma goes after every three. Each insert shifts the later
        // digits by one, hence the step of 4: 7654321 becomes 765,432,1, which reverses to
        // 1,234,567.
        stringBuilder.reverse();
        for (int i = 3; i < stringBuilder.length(); i += 4) {
            stringBuilder.insert(i, ',');
        }
        stringBuilder.reverse();

        if (isNegativeNumber) {
            stringBuilder.insert(0, '-');
        }
        if (tmpDecimal != null) {
            stringBuilder.append(tmpDecimal);
        }
        return stringBuilder.toString();
    }

    /**
     * 去除千分位的逗号
     *
     * @param sourceNumber 含有逗号的字符串
     * @return 去掉千分位的逗号后的字符串
     */
    public static String removeThousandSeparators(String sourceNumber) {
        return sourceNumber.replace(",", "");
    }

    /**
     * 保留小数点后的位数(不进行千分位处理)
     *
     * @param value   double值
     * @param decimal 要保留的小数个数
     * @return 小数点位数处理后的字符串
     */
    public static String formatDecimals(double value, int decimal) {
        StringBuilder pattern = new StringBuilder("0");
        // Decimal 3 gives the pattern 0.000; decimal 0 leaves out the dot, so the value prints as
        // a whole number.
        if (decimal != 0) {
            pattern.append(".");
            for (int i = 0; i < decimal; i++) {
                pattern.append("0");
            }
        }

        DecimalFormat df = new DecimalFormat(pattern.toString());

        return df.format(value);
    }


}
