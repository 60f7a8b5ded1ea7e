/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView (not served by any registry): a
 * ListView whose rows open a menu when swiped to the left. Only the members the app calls. The
 * menu of the swiped row is built by the SwipeMenuCreator and shown over the row's right end; a
 * tap on a button reports (position, menu, index) to the OnMenuItemClickListener, which closes
 * the menu by returning false or by calling smoothCloseMenu().
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * @return false to close the menu, true to leave it open
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private PopupWindow menuWindow;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    /**
     * 关闭打开的菜单
     */
    public void smoothCloseMenu() {
        if (menuWindow != null) {
            menuWindow.dismiss();
            menuWindow = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                smoothCloseMenu();
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_UP:
                float dx = downX - ev.getX();
                float dy = Math.abs(ev.getY() - downY);
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (downPosition != INVALID_POSITION && dx > slop && dx > dy) {
                    // 向左滑动:打开该行的菜单
                    openMenu(downPosition);
                    downPosition = INVALID_POSITION;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                downPosition = INVALID_POSITION;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void openMenu(final int position) {
        if (menuCreator == null) {
            return;
        }
        ListAdapter adapter = getAdapter();
        int viewType = adapter == null ? 0 : adapter.getItemViewType(position);
        final SwipeMenu menu = new SwipeMenu(getContext(), viewType);
        menuCreator.create(menu);
        if (menu.getMenuItems().isEmpty()) {
            return;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return;
        }
        final int itemPosition = position - getHeaderViewsCount();
        LinearLayout menuLayout = new LinearLayout(getContext());
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        int totalWidth = 0;
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItem(i);
            View itemView = createItemView(item);
            final int index = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean keepOpen = menuItemClickListener != null
                            && menuItemClickListener.onMenuItemClick(itemPosition, menu, index);
                    if (!keepOpen) {
                        smoothCloseMenu();
                    }
                }
            });
            menuLayout.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), row.getHeight()));
            totalWidth += item.getWidth();
        }
        menuWindow = new PopupWindow(menuLayout, totalWidth, row.getHeight(), false);
        menuWindow.setOutsideTouchable(true);
        menuWindow.showAsDropDown(row, row.getWidth() - totalWidth, -row.getHeight());
    }

    private View createItemView(SwipeMenuItem item) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        if (item.getBackground() != 0) {
            layout.setBackgroundResource(item.getBackground());
        }
        if (item.getIcon() != 0) {
            ImageView iconView = new ImageView(getContext());
            iconView.setImageResource(item.getIcon());
            layout.addView(iconView);
        }
        if (item.getTitle() != null) {
            TextView titleView = new TextView(getContext());
            titleView.setText(item.getTitle());
            titleView.setGravity(Gravity.CENTER);
            if (item.getTitleColor() != 0) {
                titleView.setTextColor(item.getTitleColor());
            }
            if (item.getTitleSize() > 0) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            layout.addView(titleView);
        }
        return layout;
    }
}
