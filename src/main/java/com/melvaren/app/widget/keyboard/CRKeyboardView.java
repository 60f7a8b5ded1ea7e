/*
 * A numeric keypad view that inflates its key layout, registers itself as the click handler of
 * each leaf view that has an id, and sends key presses to two optional listeners. Digit keys give
 * their value to the ProgressView input listener and then ask the ViewTransitionListener to swap.
 * Delete, function, ok and point keys map to fixed callbacks. showKeyboard records which anchor
 * view and input listener the keypad serves. setHeaderView puts an extra view above the keys and
 * grows the container to fit. Each listener is null-checked before use.
 */
package com.melvaren.app.widget.keyboard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvaren.app.callback.ProgressView;
import com.melvaren.app.callback.ViewTransitionListener;
import com.melvaren.app.resource.base.R;

/**
 * 数字键盘
 */
public class CRKeyboardView extends FrameLayout implements View.OnClickListener {
    // 整个View
    private ViewGroup container;
    // Ok键
    private TextView okView;
    // 功能键
    private TextView funView;
    // 键盘上方的视图
    private View headerView;
    // 按键监听器
    private ViewTransitionListener keyboardListener;
    // 输入监听器
    private ProgressView inputListener;
    // 锚View，用于标识当前点击的view
    private View anchorView;

    public CRKeyboardView(Context context) {
        this(context, null);
    }

    public CRKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CRKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without attaching, so the layout params come from this FrameLayout, then added
        // as the only direct child.
        container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.include_numeric, this, false);
        okView = (TextView) container.findViewById(R.id.keyboard_ok_tv);
        funView = (TextView) container.findViewById(R.id.keyboard_fun_tv);
        addView(container);

        // 设置接口
        setListener(container);
    }

    /**
     * 添加监听器到子元素中
     * @param group ViewGroup
     */
    public void setListener(ViewGroup group) {
        // Recursion reaches every nested ViewGroup; groups themselves never get the listener, and
        // leaf views without an id are skipped.
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View childAt = group.getChildAt(i);
            int id = childAt.getId();
            if (childAt instanceof ViewGroup) {
                // 如果是ViewGroup则递归设置
                setListener((ViewGroup) childAt);
            } else if (id != View.NO_ID) {
                // 添加监听器
                childAt.setOnClickListener(this);
            }
        }
    }

    public void setFunText(String funText) {
        funView.setText(funText);
    }

    public void setOkText(String okText) {
        okView.setText(okText);
    }

    /**
     * 为键盘上方添加一个View
     *
     * @param header 需要显示的View
     */
    public int setHeaderView(View header) {
        // Returns 0 when the same header is passed again; otherwise it returns the container's new
        // height.
        int height = 0;
        if (headerView != header) {
            if (headerView != null) {
                // 切换视图
                height = headerView.getLayoutParams().height;
                // removeViewInLayout skips a layout request; the setLayoutParams call below
                // triggers one.
                container.removeViewInLayout(headerView);
            }
            headerView = header;
            // The header goes in at index 0, and its layout params must be set, since their height
            // joins the sum below.
            container.addView(headerView, 0, headerView.getLayoutParams());
            // 增大container高度
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            // Example: measured container 600, old header 80, new header 120 gives 600 + 120 − 80
            // = 640, which is returned; an unmeasured container counts as 0.
            layoutParams.height = container.getMeasuredHeight() + headerView.getLayoutParams().height - height;
            container.setLayoutParams(layoutParams);
            invalidate();
            height = layoutParams.height;
        }
        return height;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Delete calls the no-argument showProgress, then asks for a swap transition.
        if (id == R.id.keyboard_delete_tv) {
            if (inputListener != null) {
                inputListener.showProgress();
            }
            if (keyboardListener != null) {
                keyboardListener.onSwapTransition(headerView, anchorView);
            }
        } else if (id == R.id.keyboard_fun_tv) {
            if (keyboardListener != null) {
                keyboardListener.onShowTransition(headerView, anchorView);
            }
        } else if (id == R.id.keyboard_ok_tv) {
            if (keyboardListener != null) {
                keyboardListener.onHideTransition(headerView, anchorView);
            }
        } else if (id == R.id.keyboard_point_tv) {
            // The point key only calls hideProgress; no transition is requested.
            if (inputListener != null) {
                inputListener.hideProgress();
            }
        } else if (id == R.id.keyboard_numeric_shadow) {
            hideKeyboard();
        } else {
            if (v instanceof TextView) {
                String text = ((TextView) v).getText().toString();
                // Text made only of digits is parsed, so a key reading "7" calls showProgress(7);
                // the swap below runs for any other TextView key too.
                if (TextUtils.isDigitsOnly(text)) {
                    if (inputListener != null) {
                        inputListener.showProgress(Integer.parseInt(text));
                    }
                }
                // 点击提示切换
                if (keyboardListener == null) return;
                keyboardListener.onSwapTransition(headerView, anchorView);
            }
        }
    }

    /**
     * 显示键盘
     *
     * @param anchorView 需要显示的具体View
     * @param listener   监听器
     */
    public void showKeyboard(View anchorView, ProgressView listener, boolean showAnim) {
        // Runs only when the anchor or listener changed or the keypad is not showing, so a repeat
        // call for the same target while visible does nothing.
        if (this.anchorView != anchorView || this.inputListener != listener || !isShown()) {
            this.inputListener = listener;
            this.anchorView = anchorView;
            if (showAnim) {
                // 动画
                AlphaAnimation alpha = new AlphaAnimation(0.7f, 1.0f);
                alpha.setDuration(200);
                startAnimation(alpha);
                // Slides the keypad up from its own measured height below its place, with a mild
                // overshoot.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        0, 0, getMeasuredHeight(), 0);
                translateAnimation.setDuration(300);
                translateAnimation.setInterpolator(new OvershootInterpolator(0.7f));
                translateAnimation.setFillAfter(false);
                startAnimation(translateAnimation);
            }
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示键盘
     *
     * @param anchorView 需要显示的具体View
     * @param lis        监听器
     */
    public void showKeyboard(View anchorView, final ProgressView lis) {
        showKeyboard(anchorView, lis, true);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // INVISIBLE keeps its layout space; anchor and listener stay stored, but isShown is now
        // false, so the same showKeyboard call shows it again.
        setVisibility(INVISIBLE);
    }

    /**
     * 设置键盘中按钮监听器
     *
     * @param listener 监听器
     */
    public void setOnKeyboardListener(ViewTransitionListener listener) {
        this.keyboardListener = listener;
    }

}
