/*
 * Stand-in for com.baoyz.swipemenulistview (SwipeMenuListView library, not served by any
 * registry): an adapter that tells, row by row, whether the row may swipe.
 */
package com.baoyz.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}
