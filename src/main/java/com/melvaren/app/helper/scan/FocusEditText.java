/*
 * An EditText that keeps its own touch, click and focus listeners installed and passes each event
 * on to any listener a caller sets later. Touching it while unfocused tells FocusManager to stop
 * pulling focus back to its bound view. Clicking it while focused clears focus. Losing focus makes
 * FocusManager request focus for the bound view again and hides the keyboard. The overridden
 * setters only store the caller's listener, so the built-in handling runs before the caller's.
 */
package com.melvaren.app.helper.scan;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.melvaren.lib.common.utils.KeyboardUtils;

public class FocusEditText extends EditText {
    public FocusEditText(Context context) {
        this(context, null);
    }

    public FocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public FocusEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners();
    }

    /**
     * Uses the super setters because the overrides below only store a caller listener; calling
     * them here would leave the internal listeners uninstalled.
     */
    private void initListeners() {
        super.setOnTouchListener(touchListener);
        super.setOnClickListener(clickListener);
        super.setOnFocusChangeListener(focusListener);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        // A later call replaces the earlier caller listener; the internal touch listener stays
        // installed and calls whichever is stored.
        userTouchListener = l;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        userClickListener = l;
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        userFocusListener = l;
    }

    private OnTouchListener userTouchListener;
    private OnClickListener userClickListener;
    private OnFocusChangeListener userFocusListener;

    private View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d("ehart", "onTouch");
            // Without this, FocusManager's listener on the bound view would post a focus request
            // as soon as that view lost focus, and pull focus straight back from this field.
            if (!v.hasFocus()) {
                FocusManager.getInstance().suppressFocusRestore();
            }
            if (userTouchListener != null) {
                return userTouchListener.onTouch(v, event);
            }
            // Returning false leaves the touch to normal handling, which gives the field focus and
            // fires the click.
            return false;
        }
    };

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("ehart", "onClick");
            // clearFocus fires focusListener with hasFocus false, which hands focus back to the
            // bound view, so a second tap leaves the field.
            if (FocusEditText.this.hasFocus()) {
                FocusEditText.this.clearFocus();
            }
            if (userClickListener != null) {
                userClickListener.onClick(v);
            }
        }
    };

    private View.OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Log.d("ehart", "onFocusChange");
            // restoreFocus also resets the suppression set on touch, so the bound view again
            // reclaims focus whenever it loses it.
            if (!hasFocus) {
                FocusManager.getInstance().restoreFocus();
                KeyboardUtils.hideKeyboard(getContext(), v);
            }
            if (userFocusListener != null) {
                userFocusListener.onFocusChange(v, hasFocus);
            }
        }
    };

}
