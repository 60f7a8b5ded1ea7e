/*
 * Adds the pull check to a swipe-menu list: canPull() is true when the list is empty, or when
 * position 0 is the first visible item and its view's top is at or below the list's top edge.
 */
package com.melvaren.app.widget.draggable;

import android.content.Context;
import android.util.AttributeSet;

import com.melvaren.app.widget.swipemenu.SwipePartMenuListView;

/**
 * Description: 可侧滑菜单的列表
 */
public class CanPullSwipeMenuListView extends SwipePartMenuListView implements CanPullView {
    public CanPullSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanPullSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPull() {
        return getCount() == 0 || (getChildAt(0) != null && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0);
    }
}
