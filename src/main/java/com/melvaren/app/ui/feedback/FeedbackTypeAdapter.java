package com.melvaren.app.ui.feedback;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvaren.app.util.DensityUtil;

/**
 * 反馈类型下拉列表, 选中的一项以主题色显示
 */
class FeedbackTypeAdapter extends BaseAdapter {

    private final Context context;
    private final String[] typeNames;
    private int selected;

    FeedbackTypeAdapter(Context context, String[] typeNames) {
        this.context = context;
        this.typeNames = typeNames;
    }

    void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return typeNames.length;
    }

    @Override
    public String getItem(int position) {
        return typeNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            int padding = DensityUtil.dpToPx(context, 12);
            textView.setPadding(padding, padding, padding, padding);
            textView.setBackgroundColor(Color.WHITE);
        }
        textView.setText(typeNames[position]);
        textView.setTextColor(position == selected ? Color.parseColor("#FF2196F3") : Color.DKGRAY);
        return textView;
    }
}
