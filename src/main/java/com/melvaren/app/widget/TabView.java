package com.melvaren.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动的分类标签, 跟随 ViewPager 的页选中
 */
public class TabView extends HorizontalScrollView {

    /**
     * 点了一个标签
     */
    public interface OnTabItemClickListener {
        void scrollToTab(View view, int index);
    }

    private LinearLayout tabContainer;
    private List<TextView> tabs = new ArrayList<>();
    private OnTabItemClickListener listener;
    private int selectedIndex = -1;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 换成这些标签, 选中第一个
     */
    public void setTabContents(List<String> contents) {
        tabContainer.removeAllViews();
        tabs.clear();
        selectedIndex = -1;
        int padding = DensityUtil.dpToPx(getContext(), 12);
        for (int i = 0; i < contents.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(contents.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                    if (listener != null) {
                        listener.scrollToTab(v, index);
                    }
                }
            });
            tabContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            tabs.add(tab);
        }
        selectTab(0);
    }

    /**
     * 页面滑动时调用: 滑过一半即选中下一个标签, 并滚到该标签
     */
    public void setScrollPosition(int position, float positionOffset) {
        int index = Math.round(position + positionOffset);
        selectTab(index);
    }

    private void selectTab(int index) {
        if (index < 0 || index >= tabs.size() || index == selectedIndex) {
            return;
        }
        selectedIndex = index;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == index);
            tabs.get(i).setTextColor(getResources().getColor(i == index ? R.color.primary : R.color.font_main));
        }
        TextView tab = tabs.get(index);
        smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
    }
}
