/*
 * Stand-in for com.baoyz.swipemenulistview (SwipeMenuListView library, not served by any
 * registry): one button of a row's swipe menu. Only the members the app calls.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {

    private final Context context;
    private int id;
    private String title;
    private int titleColor;
    private int titleSize;
    private int icon;
    private int background;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    /**
     * 标题字号(sp)
     */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * 图标的drawable资源
     */
    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getBackground() {
        return background;
    }

    /**
     * 背景的资源(颜色或drawable)
     */
    public void setBackground(int background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    /**
     * 宽度(px)
     */
    public void setWidth(int width) {
        this.width = width;
    }
}
