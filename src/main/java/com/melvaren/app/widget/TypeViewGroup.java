/*
 * Lays children out left to right and wraps them into rows. onMeasure sizes each child at its
 * natural size, counts rows against the available width, and records each child's zero-based row
 * in rowByChild. onLayout reads those rows to place children, so it relies on a measure pass over
 * the same children. Height is rows times the tallest child, plus the vertical spacing between
 * rows.
 */
package com.melvaren.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.melvaren.app.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：类目控件集合
 */

public class TypeViewGroup extends RelativeLayout {

    /**
     * 控件水平间距
     */
    private int horizontalSpacing;

    /**
     * 控件垂直间距
     */
    private int verticalSpacing;

    /**
     * 每个子控件所在的行号
     */
    private Map<Integer, Integer> rowByChild = new HashMap<>();

    /**
     * constructor
     */
    public TypeViewGroup(Context context) {
        this(context, null);
    }

    public TypeViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypeViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Spacing is given in dp and converted to pixels, so it scales with density. No attributes
        // are read.
        horizontalSpacing = DensityUtil.dpToPx(context, 12.0F);
        verticalSpacing = DensityUtil.dpToPx(context, 8.0F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        if (count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int row = 1; // 记录行数
        int lineWidth = 0; // 记录行宽度
        int childHeight = -1; // 子控件的最大高度

        int realTotalWidth = MeasureSpec.getSize(widthMeasureSpec); // 容器的实际宽度

        // 开始遍历所有的子控件
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            // A zero spec is UNSPECIFIED with size 0, so each child reports its natural size
            // whatever the group's width.
            child.measure(0, 0);
            childHeight = Math.max(childHeight, getChildAt(index).getMeasuredHeight());

            int width = child.getMeasuredWidth();
            // Spacing goes before every child except the first in a row. With 300 px, 12 px
            // spacing and three 100 px children, the row width grows 100, then 212, then 324,
            // which exceeds 300, so the third child starts row 2 at 100.
            if (lineWidth != 0) {
                lineWidth += horizontalSpacing;
            }

            int temp = lineWidth + width;
            if (temp <= realTotalWidth) {
                lineWidth = temp;
            } else {
                // 即开启一个新行
                row++;
                lineWidth = width;
            }

            // Keys are child indices, overwritten on each pass. Entries at or above the current
            // child count are never read by onLayout.
            rowByChild.put(index, row - 1);
        }

        // Every row takes the tallest child's height. With two rows, 40 px children and 8 px
        // spacing: 40*2+8=88.
        int totalHeight = childHeight * row + verticalSpacing * (row - 1) ;
        applyMeasuredSize(MeasureSpec.getSize(widthMeasureSpec),
                totalHeight,
                widthMeasureSpec,
                heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int lPos = 0; // 当前布局的子view的left取值
        for (int i = 0; i < getChildCount(); i++) {
            int childHeight = getChildAt(i).getMeasuredHeight();
            int childWidth = getChildAt(i).getMeasuredWidth();
            // The row offset uses this child's own measured height plus verticalSpacing per row.
            int childTop = rowByChild.get(i) * (verticalSpacing + childHeight);
            getChildAt(i).layout(lPos, childTop, lPos + childWidth, childTop + childHeight);
            lPos += childWidth + horizontalSpacing;

            // lPos already includes the trailing spacing, so this matches the spacing-inclusive
            // check in onMeasure. getMeasuredWidth equals the spec size used there.
            if ((i < (getChildCount() - 1)) && (getChildAt(i + 1).getMeasuredWidth() + lPos > getMeasuredWidth())) {
                lPos = 0;
            }
        }
    }

    /**
     * The first argument is always the width spec's own size, so every width branch yields that
     * size. Only the height follows the mode, with AT_MOST capping totalHeight.
     */
    private void applyMeasuredSize(int realTotalWidth, int totalHeight, int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth;
        int measuredHeight;

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (modeWidth == MeasureSpec.EXACTLY) {
            measuredWidth = sizeWidth;
        } else if (modeWidth == MeasureSpec.AT_MOST) {
            measuredWidth = Math.min(realTotalWidth, sizeWidth);
        } else {
            measuredWidth = realTotalWidth;
        }

        if (modeHeight == MeasureSpec.EXACTLY) {
            measuredHeight = sizeHeight;
        } else if (modeHeight == MeasureSpec.AT_MOST) {
            measuredHeight = Math.min(totalHeight, sizeHeight);
        } else {
            measuredHeight = totalHeight;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
