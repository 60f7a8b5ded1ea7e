/*
 * Draws a vertical index strip of 28 equal slots, a search icon followed by A to Z and '#', and
 * reports presses and drags as slot positions to one listener. Drawing and hit-testing both divide
 * the height by the list size, so slot indices match list indices.
 */
package com.melvaren.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.BitmapUtils;
import com.melvaren.app.util.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 滑动字母索引条
 */

public class SideBar extends View {

    /**
     * 滑动字母索引条项目
     */
    public List<Object> slideBarItems;
    /**
     * 搜索图标
     */
    private Bitmap searchIcon = BitmapFactory.decodeResource(getResources(),
            R.drawable.icon_maillist_search);
    private Paint paint;
    /**
     * 触屏状态监听器
     */
    private OnTouchChangedListener touchChangedListener;
    /**
     * 图片变换的matrix类
     */
    private Matrix matrix;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        String[] items = new String[]{
                "A", "B", "C", "D", "E", "F", "G", "H",
                "I", "J", "K", "L", "M", "N", "O", "P",
                "Q", "R", "S", "T", "U", "V", "W", "X",
                "Y", "Z", "#"};
        // Index 0 holds the icon Bitmap, and each later entry must be a String because onDraw
        // casts them.
        slideBarItems = new ArrayList<>();
        slideBarItems.add(searchIcon);
        Collections.addAll(slideBarItems, items);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(DensityUtil.dpToPx(getContext(), 10f));
        paint.setColor(Color.parseColor("#4a4a4a"));
        matrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer slot height; for example, 560 px over 28 items gives 20 px.
        int itemHeight = height / slideBarItems.size();
        // Requests an icon three quarters of a slot tall using integer math: 20 / 4 * 3 = 15.
        searchIcon = BitmapUtils.scaleBitmap(searchIcon, 0f,
                itemHeight / 4 * 3);
        // Centres the icon horizontally and sets its top at half a slot minus a third of its
        // height, here 10 − 5 = 5 px.
        matrix.setTranslate(width / 2 - searchIcon.getWidth() / 2,
                itemHeight / 2 - searchIcon.getHeight() / 3);
        canvas.drawBitmap(searchIcon, matrix, paint);

        for (int i = 1; i < slideBarItems.size(); i++) {
            String s = (String) slideBarItems.get(i);
            float x = width * 1f / 2 - paint.measureText(s) / 2;
            // Item i's baseline sits on the bottom edge of slot i, so 'A' (i = 1) lands at 40 px.
            canvas.drawText(s, x, (i + 1) * itemHeight, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        float y = event.getY();
        // Truncates to a slot: y = 45 gives 45 / 560 × 28 = 2.25, which is position 2, 'B'. The
        // result is not clamped, so drags far outside the bar report out-of-range indices.
        int position = (int) (y / getHeight() * slideBarItems.size());
        boolean eventConsumed = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                eventConsumed = true;
                if (touchChangedListener != null) {
                    touchChangedListener.onTouchChanged(position);
                }
                break;
            default:
                // Only down and move are consumed and reported; other actions use normal dispatch.
                eventConsumed = super.dispatchTouchEvent(event);
                break;
        }
        return eventConsumed;
    }

    public void setOnTouchChangedListener(OnTouchChangedListener listener) {
        this.touchChangedListener = listener;
    }

    public List<Object> getSlideBarItemList() {
        return slideBarItems;
    }

    /**
     * 触屏事件回调
     */
    public interface OnTouchChangedListener {
        void onTouchChanged(int position);
    }
}
