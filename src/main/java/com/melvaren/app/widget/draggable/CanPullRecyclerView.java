package com.melvaren.app.widget.draggable;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CanPullRecyclerView extends RecyclerView implements CanPullView {
    public CanPullRecyclerView(Context context) {
        super(context);
    }

    public CanPullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanPullRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPull() {
        Adapter adapter = getAdapter();
        if (adapter != null) {
            // With no adapter this always returns false; when getItemCount() is 0 it returns true
            // whatever the layout manager is.
            if (adapter.getItemCount() == 0) {
                return true;
            } else {
                LayoutManager layoutManager = getLayoutManager();
                // Only a LinearLayoutManager is checked further: getChildAt(0) must exist, findFirstVisibleItemPosition() must be 0
                // and that view's top must be 0 or more. Any other manager returns false.
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    return linearLayoutManager.getChildAt(0) != null && linearLayoutManager.findFirstVisibleItemPosition() == 0 && linearLayoutManager.getChildAt(0).getTop() >= 0;
                }
            }
        }
        return false;
    }
}
