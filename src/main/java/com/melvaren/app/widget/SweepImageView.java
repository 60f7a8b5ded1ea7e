/*
 * Overlays a gray bitmap on an ImageView and sweeps it away from left to right. A linear
 * ValueAnimator from 0 to 1 invalidates the view on each frame, and onDraw splits the width at the
 * animated fraction, with the gray bitmap to the right of the split and the image to the left.
 */
package com.melvaren.app.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * 一个支持渐变操作的imageView
 */

public class SweepImageView extends ImageView implements ValueAnimator.AnimatorUpdateListener {
    private ValueAnimator animator;
    private Bitmap grayBitmap;
    private RectF clipBounds;

    public SweepImageView(Context context) {
        super(context);
        animator = ValueAnimator.ofFloat(0f, 1f);
        initAnimator();
    }

    public SweepImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator = ValueAnimator.ofFloat(0f, 1f);
        initAnimator();
    }

    public SweepImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        animator = ValueAnimator.ofFloat(0f, 1f);
        initAnimator();
    }

    public void setGrayBitmap(Bitmap grayBitmap) {
        if (grayBitmap != null) {
            this.grayBitmap = grayBitmap;
            invalidate();
        }
    }

    public void sweepIn(int animDuration, int offSet) {
        animator.setFloatValues(0f, 1f);
        animator.setDuration(animDuration);
        // The offset is a start delay in milliseconds.
        animator.setStartDelay(offSet);
        animator.start();
    }

    /*
        * 将状态重置为普通状态
        */
    public void reset() {
        // A zero-length run at 0 puts the split at the left edge, so with a gray bitmap set, only
        // gray shows.
        animator.setFloatValues(0f, 0f);
        animator.setDuration(0);
        animator.setStartDelay(0);
        animator.start();
    }

    private void initAnimator() {
        clipBounds = new RectF(0f, 0f, 0f, 0f);
        animator.addUpdateListener(this);
        animator.setInterpolator(new LinearInterpolator());
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The full-view destination stretches the gray bitmap over the image's area, so only the
        // clip decides which part shows.
        clipBounds.left = 0;
        clipBounds.right = getMeasuredWidth();
        clipBounds.top = 0;
        clipBounds.bottom = getMeasuredHeight();
    }

    /**
     * 采用最简单的裁剪+绘制的方式
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (grayBitmap != null) {
            canvas.save();
            int measuredWidth = getMeasuredWidth();
            // For example, a fraction of 0.25 on a 200 px view puts gray over x 50–200 and the
            // image over x 0–50.
            int grayStart = (int) ((float) animator.getAnimatedValue() * measuredWidth);
            canvas.clipRect(grayStart, 0, measuredWidth, getMeasuredHeight());
            canvas.drawBitmap(grayBitmap, null, clipBounds, null);
            canvas.restore();
            // The restore removed the gray clip, and this clip stays in force for super.onDraw, so
            // the image draws only left of the split.
            canvas.clipRect(0, 0, grayStart, getMeasuredHeight());
        }
        super.onDraw(canvas);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }
}
