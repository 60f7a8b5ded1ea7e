/*
 * Lays out children left to right and wraps to a new row when the next one would pass the
 * available width, then widens the children of each row to fill it. onMeasure measures visible
 * children, groups them into Line objects and adds up the row heights. onLayout walks the same
 * lines, so positions always come from the last measure pass. Spacing defaults to 10 px each way
 * and can be changed from XML or with setSpacing.
 */
package com.melvaren.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.melvaren.app.cashRegister.pad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 按可用宽度自动换行排列子View的布局
 */
public class FlowLayout extends ViewGroup {

    // 所有的line
    private List<Line> lines = new ArrayList<>();

    // 水平间距
    private int horizontalSpace = 10;
    // 垂直间距
    private int verticalSpace = 10;

    // 当前的line
    private Line currentLine;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        // getDimension returns pixels as a float, and the cast truncates it, so 10.7 px becomes
        // 10. The current field value is the fallback, so a missing attribute keeps 10.
        int horizontal = (int) a.getDimension(R.styleable.FlowLayout_horizontalSpace, horizontalSpace);
        int vertical = (int) a.getDimension(R.styleable.FlowLayout_verticalSpace, verticalSpace);
        a.recycle();

        if (horizontal == horizontalSpace && vertical == verticalSpace) {
            // 使用默认值
            return;
        }

        // 使用自定义值
        setSpacing(horizontal, vertical);
    }

    /**
     * 设置View间距
     *
     * @param horizontalSpace int 水平间距
     * @param verticalSpace   int 垂直间距
     */
    public void setSpacing(int horizontalSpace, int verticalSpace) {
        // No layout is requested here. Lines read horizontalSpace when onMeasure creates them, so
        // new values show after the next measure and layout.
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 清除数据
        lines.clear();
        // Resetting currentLine makes the first visible child start a fresh row on every measure
        // pass.
        currentLine = null;

        // 总宽度
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // 子View可用宽度
        int availableWidth = maxWidth - getPaddingLeft() - getPaddingRight();

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            // GONE children are kept out of every Line, so they take no space. INVISIBLE ones
            // still take their slot.
            if (child.getVisibility() == GONE) {
                continue;
            }

            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            // 还没有Line时创建Line,并添加到Line中
            if (currentLine == null) {
                // The first child is always placed, even when it is wider than availableWidth.
                // Line.addChild caps its counted width.
                currentLine = new Line(availableWidth, horizontalSpace);
                lines.add(currentLine);
                currentLine.addChild(child);
                continue;
            }

            // 已有Line时,放不下则换行
            boolean canAdd = currentLine.canAddChild(child);
            // Example: availableWidth 300, spacing 10 and widths 120, 120, 60. After two children
            // usedWidth is 250, and 250+10+60=320>300, so the third starts a new row.
            if (canAdd) {
                currentLine.addChild(child);
            } else {
                currentLine = new Line(availableWidth, horizontalSpace);
                lines.add(currentLine);
                currentLine.addChild(child);
            }
        }

        // 遍历所有的line
        float totalHeight = 0;
        // Example: two rows of height 40 and 50 with verticalSpace 10 give 40+10+50=100, before
        // padding.
        for (int i = 0; i < lines.size(); i++) {
            // Line高度
            totalHeight += lines.get(i).lineHeight;
            // 不包含首行
            if (i != 0) {
                totalHeight += verticalSpace;
            }
        }

        totalHeight += getPaddingTop() + getPaddingBottom();

        // The measured width is always the spec size, whatever its mode. The height is rounded by
        // adding 0.5 before truncation.
        setMeasuredDimension(maxWidth, (int) (totalHeight + 0.5f));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();

        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            // The coordinates start at the padding and are relative to this view, which is what
            // child.layout expects.
            line.layoutChildren(left, top);
            // 偏移
            top += line.lineHeight + verticalSpace;
        }
    }

    /**
     * One row of children, tracking the width they use and the height of the tallest. It is built
     * in onMeasure and positioned in onLayout.
     */
    class Line {
        /**
         * Line最大可用宽度
         */
        private float maxWidth;

        /**
         * Line高度
         */
        private float lineHeight;

        /**
         * 已经用掉的宽度
         */
        private float usedWidth;
        /**
         * Line中View的间距
         */
        private float spacing;

        /**
         * Line中的子Views
         */
        private List<View> children = new ArrayList<>();

        public Line(int maxWidth, int spacing) {
            this.maxWidth = maxWidth;
            this.spacing = spacing;
        }

        /**
         * 添加子View
         *
         * @param child View 子View
         */
        public void addChild(View child) {
            // 子View数量
            int count = children.size();

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // 第一个子View,宽度不超过最大可用宽度
            if (count == 0) {
                // A first child wider than the row is counted as maxWidth, so a row holding only
                // that child leaves no extra width to share.
                usedWidth = childWidth > maxWidth ? maxWidth : childWidth;
                lineHeight = childHeight;
            } else {
                usedWidth += childWidth + spacing;
                // The row height is the tallest child seen so far.
                lineHeight = lineHeight < childHeight ? childHeight : lineHeight;
            }

            children.add(child);
        }

        /**
         * 判断能否添加子View
         */
        public boolean canAddChild(View child) {
            if (children.size() == 0) {
                // 空的Line,可添加子View
                return true;
            }

            // 加上后不超过最大可用宽度才可添加
            float w = usedWidth + spacing + child.getMeasuredWidth();
            return w <= maxWidth;
        }

        /**
         * 布局Views
         */
        public void layoutChildren(int l, int t) {
            // Leftover row width is shared equally among the children, which are re-measured with
            // EXACTLY specs and then centered vertically.
            int size = children.size();

            // 所有的Views 已占用的大小
            float totalWidth = usedWidth;
            // 未占满时,平均分配的剩余宽度
            float extraW = 0;
            // 左偏移量
            int left = l;

            if (maxWidth > totalWidth) {
                // Example: maxWidth 300, usedWidth 250 (120+10+120) and two children give extraW
                // 25, so each becomes 145, and 145+10+145=300.
                extraW = (maxWidth - totalWidth) / size;
            }

            for (int i = 0; i < size; i++) {
                View child = children.get(i);

                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();

                if (extraW != 0) {
                    // Only the width changes. The height is re-specified as EXACTLY at its
                    // measured value, so the row height computed in measure still holds.
                    child.measure(MeasureSpec.makeMeasureSpec((int) (width + extraW + 0.5f), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

                    width = child.getMeasuredWidth();
                    height = child.getMeasuredHeight();
                }

                // 居中计算
                int t1 = (int) (t + (lineHeight - height) / 2 + 0.5f);

                // The vertical offset is (lineHeight-height)/2 rounded, so a 40 px child in a 50
                // px row sits 5 px down.
                child.layout(left, t1, left + width, t1 + height);

                left += width + spacing;
            }
        }
    }
}
