/*
 * Wraps a NumericKeyboardView and a shadow view from one inflated layout, and a tap on the shadow
 * hides the whole wrapper. The function-key text, header view and keyboard listener are passed
 * straight to the inner keypad, so the wrapper adds only the dismiss-on-shadow behaviour.
 */
package com.melvaren.app.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.callback.ViewTransitionListener;

public class NumericKeyboardWithShadowView extends FrameLayout implements View.OnClickListener {

    NumericKeyboardView keyboardView;

    private View shadowView;

    public NumericKeyboardWithShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.widget_keyboard_numeric_with_shadow, this, false);

        keyboardView = (NumericKeyboardView) viewGroup.findViewById(R.id.keyboard_numeric);
        shadowView = viewGroup.findViewById(R.id.keyboard_numeric_shadow);

        addView(viewGroup);
        bindListeners();
    }

    private void bindListeners() {
        shadowView.setOnClickListener(this);
    }

    /**
     * Hides the wrapper, including shadow and keypad, without changing the inner keypad's own
     * visibility.
     */
    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.keyboard_numeric_shadow:
                hide();
                break;

            default:
                break;
        }
    }

    public void setFunKeyText(String text) {
        keyboardView.setFunKeyText(text);
    }

    public void setHeaderView(View header) {
        keyboardView.setHeaderView(header);
    }

    public void setOnKeyboardListener(ViewTransitionListener listener) {
        keyboardView.setOnKeyboardListener(listener);
    }
}
