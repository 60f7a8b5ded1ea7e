package com.melvaren.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表: 适配器实现 PinnedSectionListAdapter 时, 当前分组的标题行固定画在列表顶部
 */
public class PinnedSectionListView extends ListView {

    /**
     * 哪些行类型是分组标题
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView;
    private int pinnedPosition = -1;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionListAdapter sections = (PinnedSectionListAdapter) adapter;
        // 第一可见行之前(含)最近的分组标题; 它本身就在顶部时不用另画
        int position = getFirstVisiblePosition();
        while (position >= 0 && !sections.isItemViewTypePinned(sections.getItemViewType(position))) {
            position--;
        }
        if (position < 0 || (position == getFirstVisiblePosition() && getChildAt(0).getTop() >= 0)) {
            return;
        }
        if (position != pinnedPosition || pinnedView == null) {
            pinnedView = sections.getView(position, pinnedPosition >= 0 ? pinnedView : null, this);
            pinnedPosition = position;
        }
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        pinnedView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        pinnedView.draw(canvas);
        canvas.restore();
    }
}
