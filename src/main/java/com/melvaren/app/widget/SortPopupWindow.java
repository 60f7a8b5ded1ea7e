package com.melvaren.app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melvaren.app.cashRegister.pad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选筛选弹窗(如商品分类、单位): 在锚点下方列出选项, 点选一项即回调并关闭。
 * 当前选中项打勾, 初始和 reset 后为第一项。
 */
public class SortPopupWindow extends PopupWindow {

    private ListView listView;
    private List<String> items = new ArrayList<>();
    private OnFilterSelectedListener filterSelectedListener;

    public SortPopupWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_sort, null);
        listView = (ListView) view.findViewById(R.id.popup_sort_lv);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                listView.setItemChecked(position, true);
                if (filterSelectedListener != null) {
                    filterSelectedListener.onFilterSelected(position, items.get(position));
                }
                dismiss();
            }
        });

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    /**
     * 设置选项(持有该列表, 不复制), 并选中第一项
     */
    public void setItems(List<String> items) {
        this.items = items;
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_single_choice, items));
        reset();
    }

    public void setDismissListener(OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.filterSelectedListener = listener;
    }

    /**
     * 选中第一项, 不回调
     */
    public void reset() {
        if (!items.isEmpty()) {
            listView.setItemChecked(0, true);
        }
    }

    /**
     * 显示在锚点下方
     */
    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
