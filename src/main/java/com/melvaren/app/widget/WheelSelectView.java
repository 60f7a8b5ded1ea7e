package com.melvaren.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;

/**
 * 滚轮选择: showItems 显示标题和可滚动选择的选项, 点"完成"回调选中项并收起。平时隐藏。
 */
public class WheelSelectView extends LinearLayout {

    private TextView titleView;
    private NumberPicker picker;
    private String[] items = new String[0];
    private OnCompleteClickedListener completeClickedListener;

    public WheelSelectView(Context context) {
        this(context, null);
    }

    public WheelSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        titleView = new TextView(context);
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView completeView = new TextView(context);
        completeView.setText(R.string.wheel_select_complete);
        completeView.setGravity(Gravity.CENTER);
        completeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                complete();
            }
        });
        header.addView(completeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setVisibility(GONE);
    }

    public void setOnCompleteClickedListener(OnCompleteClickedListener listener) {
        this.completeClickedListener = listener;
    }

    /**
     * 收起并清空选项
     */
    public void reset() {
        setVisibility(GONE);
        items = new String[0];
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(0);
        picker.setValue(0);
    }

    /**
     * 显示标题和选项, 选中第一项
     */
    public void showItems(String title, String[] items) {
        this.items = items == null ? new String[0] : items;
        titleView.setText(title);
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, this.items.length - 1));
        if (this.items.length > 0) {
            picker.setDisplayedValues(this.items);
        }
        picker.setValue(0);
        setVisibility(VISIBLE);
    }

    private void complete() {
        setVisibility(GONE);
        if (completeClickedListener == null) {
            return;
        }
        if (items.length == 0) {
            completeClickedListener.onCompleteClicked(-1, null);
        } else {
            int index = picker.getValue();
            completeClickedListener.onCompleteClicked(index, items[index]);
        }
    }
}
