package com.melvaren.app.widget;

import java.util.Calendar;

/**
 * DateTimePickerDialog 选定日期时间后回调, month 从 1 开始
 */
public interface OnDateSetListener {

    void onDateSet(Calendar calendar, int year, int month, int day, int hour, int minute, int second);
}
