package com.melvaren.app.widget;

/**
 * 筛选弹窗选中一项时回调
 */
public interface OnFilterSelectedListener {

    /**
     * @param position 选项下标
     * @param name     选项文本
     */
    void onFilterSelected(int position, String name);
}
