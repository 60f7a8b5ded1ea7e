/*
 * Converts between Date, formatted strings and second-based int timestamps, and moves timestamps
 * to the start or end of their day. The timestamp methods scale seconds to milliseconds for
 * Calendar and back. The day-bound helpers reuse setStartOfDay and setEndOfDay on a Calendar in
 * the default time zone.
 */
package com.melvaren.app.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * <p>Description: 日期处理工具类</p>
 */
public class DateUtils {
    private final static String TAG = DateUtils.class.getSimpleName();

    /**
     * 按指定格式格式化日期
     *
     * @param date 日期
     * @return 格式化后的日期
     */
    public static String formatDate(Date date, String formatPattern) {
        // A new formatter is built on each call, with the Chinese locale applied to
        // locale-dependent fields such as month names.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatPattern, Locale.CHINA);
        return simpleDateFormat.format(date);
    }

    /**
     * 执行格式化时间戳
     *
     * @param timestamp  时间戳
     * @param formatCode 格式化字符串
     */
    public static String formatTimestamp(int timestamp, String formatCode) {
        // The 1000L promotes the product to long; an int seconds value such as 1700000000 times
        // int 1000 would overflow.
        return formatDate(new Date(timestamp * 1000L), formatCode);
    }

    /**
     * date转换为时间戳
     *
     * @param date        日期
     * @param formatCode  格式化字符串
     * @return 时间戳
     */
    public static int parseToTimestamp(String date, String formatCode) {
        Calendar calendar = Calendar.getInstance();
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(formatCode);
            Date startDate = formatter.parse(date);
            calendar.setTime(startDate);
            // Returns seconds, or 0 when the text does not match the pattern; parsing uses the
            // default locale and time zone.
            return (int) (calendar.getTimeInMillis() / 1000);
        } catch (ParseException e) {
            Log.e(TAG, "时间转换失败");
        }
        return 0;
    }

    /**
     * 将日历的时间设置为一天的开始(00:00:00)
     *
     * @param calendar 设置时间的日历
     */
    public static Calendar setStartOfDay(Calendar calendar) {
        // Milliseconds are not cleared here; getStartOfDay still gets a whole-second boundary
        // because whole seconds times 1000 already leave them at 0.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    /**
     * 设置日历为一天的开始
     *
     * @param timestamp 时间戳
     * @return 提取该时间戳的开始
     */
    public static int getStartOfDay(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000L);
        calendar = setStartOfDay(calendar);
        return (int) (calendar.getTimeInMillis() / 1000L);
    }

    /**
     * 将日历的时间设置为一天的结束(23:59:59)
     *
     * @param calendar 设置时间的日历
     */
    public static Calendar setEndOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar;
    }

    /**
     * 设置日历为一天结束
     *
     * @param timestamp 时间戳
     * @return 提取该时间戳的结束
     */
    public static int getEndOfDay(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000L);
        calendar = setEndOfDay(calendar);
        return (int) (calendar.getTimeInMillis() / 1000L);
    }

    /**
     * 解析时间偏移量
     *
     * @param timeSetting 00:00
     * @return 偏移量时间戳
     */
    public static int parseTimeOffset(String timeSetting) {
        int seconds = 0;

        String[] times = timeSetting.split(":");
        if (times.length > 1) {
            int hour = 0; // 小时
            int minute = 0; // 分钟
            try {
                hour = Integer.parseInt(times[0]);
                minute = Integer.parseInt(times[1]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // For 08:30 this gives 8*60+30 = 510 minutes, or 30600 seconds. Text without a colon
            // gives 0, and a part that fails to parse counts as 0, as does any part after it.
            minute = hour * 60 + minute; // 得到分钟数
            seconds = minute * 60;
        }
        return seconds;
    }
}
