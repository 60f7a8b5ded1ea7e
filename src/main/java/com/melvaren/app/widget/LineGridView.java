/*
 * Draws divider-colored grid lines over the cells after the GridView has drawn them. The column
 * count is derived from the view width divided by the first child's width. Each cell gets a bottom
 * line, and every cell except those in the last column also gets a right line. When the last row
 * is short, the missing vertical lines and a full-width bottom line are added.
 */
package com.melvaren.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.melvaren.app.cashRegister.pad.R;

/**
 * 为GridView的子View绘制分割线
 */
public class LineGridView extends GridView {

    public LineGridView(Context context) {
        super(context);
    }

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        // Example: a 600 px wide grid with 200 px cells gives column 600/200=3.
        View firstView = getChildAt(0);
        //列
        int column = getWidth() / firstView.getWidth();
        //子控件个数
        int childCount = getChildCount();

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);//不填充
        paint.setColor(getContext().getResources().getColor(R.color.divider));

        //循环绘制分割线
        //每个子控件下方划线，不在最后一列的子控件再在右侧划线
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            // With column 3, indexes 2, 5 and 8 are last-column cells and get only a bottom line.
            if ((i + 1) % column == 0) {
                canvas.drawLine(view.getLeft(), view.getBottom(), view.getRight(), view.getBottom(), paint);
            } else {
                canvas.drawLine(view.getRight(), view.getTop(), view.getRight(), view.getBottom(), paint);
                canvas.drawLine(view.getLeft(), view.getBottom(), view.getRight(), view.getBottom(), paint);
            }
        }
        //判断如果列表不是规则时
        if (childCount % column != 0) {
            //补齐最后一行空缺位置的竖线
            for (int j = 0; j < (column - childCount % column); j++) {
                // Example: 7 children in 3 columns leave 7%3=1 in the last row, so 2 lines are
                // drawn at the last cell's right edge plus 0 and plus one cell width.
                View lastView = getChildAt(childCount - 1);
                canvas.drawLine(lastView.getRight() + lastView.getWidth() * j, lastView.getTop(), lastView.getRight() + lastView.getWidth() * j, lastView.getBottom(), paint);
            }
            //处理列表不是用空白填满时补最后一行的底部边框
            View lastRowView = getChildAt(childCount - childCount % column); //最后一行第一个
            // With 7 children and 3 columns, index 7-1=6 is the first cell of the last row. Its
            // line runs from that cell's left edge for the full grid width.
            canvas.drawLine(lastRowView.getLeft(), lastRowView.getBottom(), lastRowView.getLeft() + getWidth(), lastRowView.getBottom(), paint);
        }
    }
}
