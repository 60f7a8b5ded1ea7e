package com.melvaren.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期和时间选择对话框, 确定后回调 OnDateSetListener(秒为 0)
 */
public class DateTimePickerDialog {

    private Context context;
    private OnDateSetListener listener;

    public DateTimePickerDialog(Context context) {
        this.context = context;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    /**
     * @param parent 打开对话框的界面(只用作上下文)
     * @param date   初始显示的时间
     */
    public void show(View parent, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        final DatePicker datePicker = new DatePicker(context);
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);

        new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar result = Calendar.getInstance();
                        result.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getHour(), timePicker.getMinute(), 0);
                        result.set(Calendar.MILLISECOND, 0);
                        if (listener != null) {
                            listener.onDateSet(result, datePicker.getYear(), datePicker.getMonth() + 1,
                                    datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute(), 0);
                        }
                    }
                })
                .show();
    }
}
