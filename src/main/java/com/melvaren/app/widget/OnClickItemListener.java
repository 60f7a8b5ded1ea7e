package com.melvaren.app.widget;

/**
 * 饼图扇区的点击
 */
public interface OnClickItemListener {

    /**
     * @param index 被点击的扇区, 与 setData 的顺序相同
     */
    void onCategorySelected(int index);
}
