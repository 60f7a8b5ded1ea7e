package com.melvaren.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 饼图: 每个数据一个扇区, 从12点方向顺时针排列; 颜色按顺序循环使用; 点击扇区回调其下标.
 */
public class PieChartView extends View {

    private final List<Integer> colorList = new ArrayList<>(Arrays.asList(
            Color.parseColor("#FF42A5F5"), Color.parseColor("#FF66BB6A"), Color.parseColor("#FFFFCA28"),
            Color.parseColor("#FFEF5350"), Color.parseColor("#FFAB47BC")));

    /**
     * 各扇区所占百分比, 0 到 100
     */
    private final List<Double> dataPercentList = new ArrayList<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private OnClickItemListener onClickItemListener;

    public PieChartView(Context context) {
        this(context, null);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (200 * context.getResources().getDisplayMetrics().density));
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.onClickItemListener = listener;
    }

    /**
     * 数据全为0时各扇区平分
     */
    public void setData(Double[] data) {
        dataPercentList.clear();
        double total = 0;
        for (Double value : data) {
            total += value;
        }
        for (Double value : data) {
            dataPercentList.add(total > 0 ? value * 100 / total : 100.0 / data.length);
        }
        invalidate();
    }

    public List<Integer> getColorList() {
        return colorList;
    }

    public List<Double> getDataPercentList() {
        return dataPercentList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layoutOval();
        float start = -90;
        for (int i = 0; i < dataPercentList.size(); i++) {
            float sweep = (float) (dataPercentList.get(i) * 360 / 100);
            paint.setColor(colorList.get(i % colorList.size()));
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }

    /**
     * 饼图是内容区居中的最大圆
     */
    private void layoutOval() {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left, top, left + size, top + size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return !dataPercentList.isEmpty();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = indexAt(event.getX(), event.getY());
            if (index >= 0 && onClickItemListener != null) {
                performClick();
                onClickItemListener.onCategorySelected(index);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * 触点所在的扇区, 圆外为 -1
     */
    private int indexAt(float x, float y) {
        layoutOval();
        float dx = x - oval.centerX();
        float dy = y - oval.centerY();
        float radius = oval.width() / 2;
        if (dx * dx + dy * dy > radius * radius) {
            return -1;
        }
        // 从12点方向顺时针的角度
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
        double start = 0;
        for (int i = 0; i < dataPercentList.size(); i++) {
            start += dataPercentList.get(i) * 360 / 100;
            if (angle < start) {
                return i;
            }
        }
        return dataPercentList.size() - 1;
    }
}
