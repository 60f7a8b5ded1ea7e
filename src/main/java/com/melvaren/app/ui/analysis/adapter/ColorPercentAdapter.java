package com.melvaren.app.ui.analysis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.NumberFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 饼图旁的图例: 每行一个色块和它的百分比, 两个列表按下标对应.
 */
public class ColorPercentAdapter extends BaseAdapter {

    private final Context context;
    private List<Integer> colorList = new ArrayList<>();
    private List<Double> percentList = new ArrayList<>();

    public ColorPercentAdapter(Context context) {
        this.context = context;
    }

    public void setColorList(List<Integer> colorList) {
        this.colorList = colorList;
    }

    public void setPercentList(List<Double> percentList) {
        this.percentList = percentList;
    }

    @Override
    public int getCount() {
        return Math.min(colorList.size(), percentList.size());
    }

    @Override
    public Object getItem(int position) {
        return percentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_analysis_color_percent, parent, false);
        }
        convertView.findViewById(R.id.item_color_v).setBackgroundColor(colorList.get(position));
        ((TextView) convertView.findViewById(R.id.item_percent_tv))
                .setText(NumberFormatUtils.formatDecimals(percentList.get(position), 2) + "%");
        return convertView;
    }
}
