/*
 * Reports the ScrollView as pullable only while it is scrolled to its top: canPull() is true when
 * getScrollY() is 0 or less, so a parent layout may start a pull-down drag.
 */
package com.melvaren.app.widget.draggable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Description: ScrollView Implementing This interface means The view can be overdraged
 */
public class CanPullScrollView extends ScrollView implements CanPullView {
    public CanPullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanPullScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPull() {
        return getScrollY() <= 0;
    }
}
