/*
 * Extends a swipe-menu list so that chosen rows refuse the horizontal swipe. Each gesture is
 * classified once as vertical or horizontal from its first movement past a few pixels. For a
 * horizontal gesture over a disallowed row, the move event is rewritten to a cancel before the
 * parent handler sees it. Disallowed rows come from the list given to setCannotSwipePositionList
 * or, when no list is set, from the adapter if it is a BaseSwipListAdapter.
 */
package com.melvaren.app.widget.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.List;

/**
 * 滑动部分Item的菜单。
 */
public class SwipePartMenuListView extends SwipeMenuListView {

    /**
     * When non-null this list alone decides; entries are positions with header rows already
     * subtracted, matching what isSwipeAllowed computes.
     */
    private List<Integer> cannotSwipePositions; //不允许侧滑的位置集合

    public SwipePartMenuListView(Context context) {
        this(context, null);
    }

    public SwipePartMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipePartMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private float downX;
    private float downY;
    /**
     * Gesture class: 0 not yet decided, 1 horizontal, 2 vertical; reset on every ACTION_DOWN.
     */
    private int swipeState = 0;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swipeState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs(ev.getY() - downY);
                float dx = Math.abs(ev.getX() - downX);
                if (swipeState == 1) {
                    if (!isSwipeAllowed(ev)) {
                        // Once horizontal, every later move is checked again at the current point,
                        // so the cancel also applies if the finger drifts onto a disallowed row.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }
                } else if (swipeState == 0) {
                    // Vertical is tested first and needs more than 5 px, horizontal more than 3
                    // px: dy 6, dx 4 gives vertical; dx 4, dy 2 gives horizontal; dx 2, dy 2 stays
                    // undecided.
                    if (Math.abs(dy) > 5 && dy > dx) {
                        swipeState = 2;
                    } else if (dx > 3 && dx >= dy) {
                        swipeState = 1;
                        if (!isSwipeAllowed(ev)) {
                            // Rewriting the action on the event itself makes super see a cancel
                            // instead of a move, so the menu does not open.
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                        }
                    }
                }
                break;
        }

        // Every event, rewritten or not, still reaches the parent handler.
        return super.onTouchEvent(ev);
    }

    /**
     * 判断是否允许侧滑
     *
     * @param event MotionEvent
     * @return true：允许侧滑 false：不允许侧滑
     */
    private boolean isSwipeAllowed(MotionEvent event) {
        boolean result = true;
        // A point over no row (INVALID_POSITION, -1) or over a header row gives a negative
        // position here.
        int position = pointToPosition((int) event.getX(), (int) event.getY()) - getHeaderViewsCount();

        if (cannotSwipePositions == null) {
            ListAdapter adapter = getAdapter();
            // Without a list, only this adapter type can forbid a swipe; any other adapter leaves
            // the result true.
            if (adapter instanceof com.baoyz.swipemenulistview.BaseSwipListAdapter) {
                result = ((com.baoyz.swipemenulistview.BaseSwipListAdapter) adapter).getSwipEnableByPosition(position);
            }

        } else if (cannotSwipePositions.contains(position)) {
            result = false;
        }

        return result;
    }

    /**
     * 设置不滑动的位置
     */
    public void setCannotSwipePositionList(List<Integer> list) {
        cannotSwipePositions = list;
    }
}
