/*
 * A numeric keypad that inflates its key layout, walks it to attach a click handler and press
 * feedback to each key, and turns clicks into listener calls. Digit keys pass their parsed value
 * to the ProgressView, and the delete and point keys call its showProgress and hideProgress. The
 * function and OK keys pass the current header and anchor views to the ViewTransitionListener.
 * show records the active anchor and input listener and animates the keypad up from below, while
 * setHeaderView inserts a header at the top of the key layout and grows that layout by the
 * header's height.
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

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.callback.ViewTransitionListener;
import com.melvaren.app.callback.ProgressView;
import com.melvaren.app.widget.TouchFeedbackListener;

public class NumericKeyboardView extends FrameLayout implements View.OnClickListener {

    /**
     * Replaced on each show call, so key input goes to the listener passed to the most recent
     * show.
     */
    private ProgressView inputListener;
    /**
     * Set only through setOnKeyboardListener; while it is null, the function and OK keys do
     * nothing.
     */
    private ViewTransitionListener keyboardListener;

    /**
     * 功能按钮
     */
    private TextView funKeyText;

    /**
     * 头部布局
     */
    private View headerView;

    /**
     * The view the keypad was last shown for, passed to the transition listener together with the
     * header.
     */
    private View anchorView;

    public NumericKeyboardView(Context context) {
        super(context);
        initView(context);
    }

    public NumericKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NumericKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with a null parent, so the root's layout attributes are not turned into
        // LayoutParams; addView then supplies FrameLayout defaults.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.widget_keyboard_numeric, null, false);

        funKeyText = (TextView) viewGroup.findViewById(R.id.keyboard_fun_tv);

        addView(viewGroup);
        setListener(viewGroup);
    }

    private void setListener(ViewGroup viewGroup) {
        TouchFeedbackListener pressFeedbackListener = new TouchFeedbackListener();
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = viewGroup.getChildAt(i);
            // 没有id的容器继续向下查找按键
            if (itemView.getId() == -1 && itemView instanceof ViewGroup) {
                setListener((ViewGroup) itemView);
            } else {
                // Any view with an id, or any id-less view that is not a ViewGroup, is treated as
                // a key; all keys share one TouchFeedbackListener instance.
                itemView.setOnClickListener(this);
                itemView.setOnTouchListener(pressFeedbackListener);
            }
        }
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    public void show(View anchor, ProgressView listener) {
        // A repeated show for the same anchor and listener while already on screen returns early,
        // so the entry animation does not replay.
        if (anchorView == anchor && listener == inputListener && isShown()) return;

        inputListener = listener;
        anchorView = anchor;

        AlphaAnimation animation = new AlphaAnimation(0.7f, 1.0f);
        animation.setDuration(200);
        startAnimation(animation);

        // Starts one measured height below its place, for example 400 px down, and slides to 0 in
        // 300 ms with a slight overshoot; before the first measure the height is 0, so there is no
        // slide.
        TranslateAnimation transAnimation = new TranslateAnimation(0, 0, getMeasuredHeight(), 0);
        transAnimation.setDuration(300);
        transAnimation.setInterpolator(new OvershootInterpolator(0.7f));
        transAnimation.setFillAfter(false);
        startAnimation(transAnimation);

        setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Keys are told apart by id; any other key falls to the default branch, which reads its
        // label as a TextView.
        switch (view.getId()) {
            case R.id.keyboard_delete_tv:
                if (inputListener != null) {
                    inputListener.showProgress();
                }
                break;
            case R.id.keyboard_fun_tv:
                if (keyboardListener != null) {
                    keyboardListener.onShowTransition(headerView, anchorView);
                }
                break;
            case R.id.keyboard_point_tv:
                if (inputListener != null) {
                    inputListener.hideProgress();
                }
                break;
            case R.id.keyboard_ok_tv:
                if (keyboardListener != null) {
                    keyboardListener.onHideTransition(headerView, anchorView);
                }
                break;
            default: {
                String text = ((TextView) view).getText().toString();
                // Only all-digit labels are forwarded; for example, a key labelled 7 calls
                // showProgress(7), and any other label is ignored.
                if (TextUtils.isDigitsOnly(text)) {
                    if (inputListener != null) {
                        inputListener.showProgress(Integer.parseInt(text));
                    }
                }
            }
        }
    }

    public void setFunKeyText(String text) {
        funKeyText.setText(text);
    }

    /**
     * Needs the keypad to be measured already, since the base comes from getMeasuredHeight, and
     * the header must carry LayoutParams whose height is added to the key layout.
     */
    public void setHeaderView(View header) {
        ViewGroup viewGroup = (ViewGroup) getChildAt(0);
        ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
        int baseHeight = getMeasuredHeight();
        // A previous header's height is subtracted and the view removed first, so repeated calls
        // swap headers without compounding the height.
        if (headerView != null) {
            ViewGroup.LayoutParams headerParams = headerView.getLayoutParams();
            baseHeight -= headerParams.height;
            viewGroup.removeViewInLayout(headerView);
        }
        headerView = header;
        // Index 0 places the header above all keys.
        viewGroup.addView(headerView, 0, headerView.getLayoutParams());
        // The new height is the measured height without any earlier header plus the header height.
        // For example, 400 + 60 = 460 px.
        params.height = baseHeight + headerView.getLayoutParams().height;
        viewGroup.setLayoutParams(params);
        invalidate();
    }

    public void setOnKeyboardListener(ViewTransitionListener listener) {
        keyboardListener = listener;
    }
}
