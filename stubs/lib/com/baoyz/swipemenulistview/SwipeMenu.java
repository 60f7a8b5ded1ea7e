/*
 * Stand-in for com.baoyz.swipemenulistview (SwipeMenuListView library, not served by any
 * registry): the menu of one row, filled by a SwipeMenuCreator. Only the members the app calls.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    private final Context context;
    private final List<SwipeMenuItem> items = new ArrayList<>();
    private final int viewType;

    public SwipeMenu(Context context, int viewType) {
        this.context = context;
        this.viewType = viewType;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public SwipeMenuItem getMenuItem(int index) {
        return items.get(index);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }

    /**
     * The adapter's item view type of the row the menu belongs to.
     */
    public int getViewType() {
        return viewType;
    }
}
