package com.melvaren.app.widget;

/**
 * 滚轮选择点击完成时回调
 */
public interface OnCompleteClickedListener {

    /**
     * @param index 选中项下标, 没有可选项时为 -1
     * @param entry 选中项文本, 没有可选项时为 null
     */
    void onCompleteClicked(int index, String entry);
}
