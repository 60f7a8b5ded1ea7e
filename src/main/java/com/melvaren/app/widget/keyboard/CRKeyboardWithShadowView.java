/*
 * Puts a CRKeyboardView and a shadow view in one inflated layout, and hides the whole wrapper when
 * the shadow is tapped. Text, header and listener setters pass through to the inner keyboard.
 * setHeaderView also applies the height the keyboard reports to the keyboard's own layout params.
 */
package com.melvaren.app.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melvaren.app.callback.ViewTransitionListener;
import com.melvaren.app.resource.base.R;

/**
 * 带阴影背景的数字键盘View
 */
public class CRKeyboardWithShadowView extends FrameLayout implements View.OnClickListener {

    // 键盘
    private CRKeyboardView keyboardView;
    // 阴影
    private View shadowView;

    public CRKeyboardWithShadowView(Context context) {
        this(context, null);
    }

    public CRKeyboardWithShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CRKeyboardWithShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        ViewGroup group = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.cr_widget_keyboard_numeric, this, false);
        shadowView = group.findViewById(R.id.keyboard_numeric_shadow);
        // The layout must hold a CRKeyboardView with this id and the shadow view, or the
        // pass-through calls fail on null.
        keyboardView = (CRKeyboardView) group.findViewById(R.id.keyboard_type_in_container);
        addView(group);

        bindShadowClick();
    }

    /**
     * 设置背景点击事件
     */
    public void bindShadowClick() {
        this.shadowView.setOnClickListener(this);
    }

    /**
     * 设置OK键
     *
     * @param okText text
     */
    public void setOkText(String okText) {
        keyboardView.setOkText(okText);
    }

    /**
     * 设置阴影是否可见
     *
     * @param visibility 可见性
     */
    public void setShadowVisibility(int visibility) {
        shadowView.setVisibility(visibility);
    }

    /**
     * 设置键盘上方的View头
     *
     * @param header 具体的头View
     */
    public void setHeaderView(View header) {
        int i = keyboardView.setHeaderView(header);
        // A 0 result means the header was unchanged, so no resize; a positive result, such as 640,
        // becomes the keyboard's height.
        if (i > 0) {
            ViewGroup.LayoutParams params = keyboardView.getLayoutParams();
            params.height = i;
            keyboardView.setLayoutParams(params);
            invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.keyboard_numeric_shadow) {
            // 点击阴影区域关闭键盘
            hide();
        }
    }

    public void hide() {
        // Hides the whole wrapper, keyboard included, without calling the keyboard's own
        // hideKeyboard, so its visibility value is unchanged.
        setVisibility(INVISIBLE);
    }

    /**
     * 设置监听器
     *
     * @param listener 监听器
     */
    public void setOnKeyboardListener(ViewTransitionListener listener) {
        keyboardView.setOnKeyboardListener(listener);
    }

}
