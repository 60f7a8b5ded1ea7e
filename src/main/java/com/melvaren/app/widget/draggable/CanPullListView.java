package com.melvaren.app.widget.draggable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Description: ListView Implementing This interface means The view can be overdraged
 */
public class CanPullListView extends ListView implements CanPullView {
    public CanPullListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanPullListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 列表长度为0，或者当前第一个item滑动到了顶部，这两种情况都可以下拉
     *
     * @return boolean 可否下拉
     */
    @Override
    public boolean canPull() {
        // Pulling is allowed when the list is empty, or when item 0 is the first visible item and
        // its top has not gone above the list's top edge.
        return getCount() == 0 || (getChildAt(0) != null && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0);
    }
}
