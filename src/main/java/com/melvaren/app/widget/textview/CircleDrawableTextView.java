package com.melvaren.app.widget.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 圆形头像文本: 背景裁剪为圆形,文字只显示名称的首字并居中
 */
public class CircleDrawableTextView extends TextView {

    private final Path circlePath = new Path();

    public CircleDrawableTextView(Context context) {
        this(context, null);
    }

    public CircleDrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleDrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // 头像只显示首字,如"张三"显示"张"
        if (!TextUtils.isEmpty(text)) {
            text = text.subSequence(0, Character.charCount(Character.codePointAt(text, 0)));
        }
        super.setText(text, type);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circlePath.reset();
        circlePath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        // 背景和文字都画在圆内; 单行居中的文字会让 TextView 横向滚动, 画布随之平移, 圆按滚动位置裁剪
        int save = canvas.save();
        if (!circlePath.isEmpty()) {
            canvas.translate(getScrollX(), getScrollY());
            canvas.clipPath(circlePath);
            canvas.translate(-getScrollX(), -getScrollY());
        }
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
