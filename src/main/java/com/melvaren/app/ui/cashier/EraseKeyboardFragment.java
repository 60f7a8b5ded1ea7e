/*
 * Rounding-off page where the cashier chooses how much of an original amount to drop. newInstance
 * stores the original amount in the arguments. onActivityCreated reads it, shows the shortcut
 * buttons and keyboard, and wires the clicks. Shortcut buttons fill in the part below one, ten or
 * a hundred, and the keyboard lets a value be typed. clampAmount caps a typed value at the
 * original and displays the original beside it. Confirming or choosing none reports the amount to
 * the listener set with onContactSelected, then closes the page through the back button.
 */
package com.melvaren.app.ui.cashier;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaren.app.base.AnimatedFragment;
import com.melvaren.app.callback.ViewTransitionListener;
import com.melvaren.app.module.base.R;
import com.melvaren.app.util.FragmentUtils;
import com.melvaren.app.widget.fragment.AnimationConfig;
import com.melvaren.app.widget.fragment.HorizontalFadeAnimation;
import com.melvaren.app.widget.keyboard.CRKeyboardView;
import com.melvaren.app.widget.textview.MoneyTextView;

/**
 * 抹零键盘界面
 */
public class EraseKeyboardFragment extends AnimatedFragment implements View.OnClickListener {

    private TextView titleText;
    private View backButton;
    private CRKeyboardView keyboard;
    private MoneyTextView amountText;
    private MoneyTextView shouldPayText;

    private ViewGroup topFunctionContainer;
    private View jiaoButton;
    private View yuanButton;
    private View tenYuanButton;
    private View noneButton;

    /**
     * Upper bound for the entered amount; set from the arguments and by setOriginalAmount.
     */
    private double originalAmount;

    private OnEraseConfirmListener eraseListener;

    public static EraseKeyboardFragment newInstance(double amount) {

        Bundle args = new Bundle();
        args.putDouble("extra_key_amount", amount);

        EraseKeyboardFragment fragment = new EraseKeyboardFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_checkout_erase_keyboard, container, false);

        titleText = (TextView) rootView.findViewById(R.id.fragment_keyboard_erase_title_tv);
        backButton = rootView.findViewById(R.id.fragment_keyboard_erase_back_btn);

        keyboard = (CRKeyboardView) rootView.findViewById(R.id.fragment_keyboard_erase_view);
        topFunctionContainer = (ViewGroup) rootView.findViewById(R.id.keyboard_top_func_fl);

        amountText = (MoneyTextView) rootView.findViewById(R.id.fragment_keyboard_erase_tv);
        shouldPayText = (MoneyTextView) rootView.findViewById(R.id.fragment_keyboard_erase_should_pay_tv);

        initTopFunctionViews(topFunctionContainer);

        return rootView;
    }

    private void initTopFunctionViews(ViewGroup viewGroup) {
        // Inflated without attaching and then added, so its buttons can be found through the
        // container.
        viewGroup.addView(LayoutInflater
                .from(getContext())
                .inflate(R.layout.fragment_checkout_erase_keyboard_top_function, viewGroup, false));

        jiaoButton = viewGroup.findViewById(R.id.keyboard_function_erase_jiao_tv);
        yuanButton = viewGroup.findViewById(R.id.keyboard_function_erase_yuan_tv);
        tenYuanButton = viewGroup.findViewById(R.id.keyboard_function_erase_ten_yuan_tv);
        noneButton = viewGroup.findViewById(R.id.keyboard_function_erase_none_tv);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        // Without arguments there is no amount to work on, so the page removes itself.
        if (arguments == null) {
            FragmentUtils.popChildFragment(this);
            return;
        }

        originalAmount = arguments.getDouble("extra_key_amount", 0);

        setupKeyboard();
        unregisterReceiver();
    }

    private void unregisterReceiver() {
        backButton.setOnClickListener(this);
        jiaoButton.setOnClickListener(this);
        yuanButton.setOnClickListener(this);
        tenYuanButton.setOnClickListener(this);
        noneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.fragment_keyboard_erase_back_btn) {
            FragmentUtils.popChildFragment(this);
        } else if (viewId == R.id.keyboard_function_erase_jiao_tv) {
            // The part below one unit is the amount dropped: 123.45 gives about 0.45. For a
            // non-negative original the remainder never exceeds it, so no clamp is needed here.
            amountText.setAmount(originalAmount % 1.0 );
        } else if (viewId == R.id.keyboard_function_erase_yuan_tv) {
            // 123.45 gives about 3.45.
            amountText.setAmount(originalAmount % 10.0 );
        } else if (viewId == R.id.keyboard_function_erase_ten_yuan_tv) {
            // 123.45 gives about 23.45.
            amountText.setAmount(originalAmount % 100.0 );
        } else if (viewId == R.id.keyboard_function_erase_none_tv) {
            if (eraseListener != null) {
                // Choosing none reports 0 and closes at once, without a keyboard confirmation.
                eraseListener.onAmountConfirmed(0);
            }
            backButton.performClick();
        }
    }

    @Override
    protected AnimationConfig registerReceiver() {
        return new HorizontalFadeAnimation();
    }

    private void setupKeyboard() {

        topFunctionContainer.setVisibility(View.VISIBLE);

        titleText.setText("抹零");

        // Goes through setOriginalAmount so that clampAmount also fills the should-pay view.
        setOriginalAmount(originalAmount);

        keyboard.setOnKeyboardListener(keyboardListener);
        keyboard.showKeyboard(amountText, amountText.getTransmitChannel());
    }

    ViewTransitionListener keyboardListener = new ViewTransitionListener() {

        @Override
        public void onShowTransition(View from, View to) {
            // Clears the entry, then clampAmount refreshes the displayed original.
            amountText.setText("");

            clampAmount();
        }

        @Override
        public void onHideTransition(View from, View to) {
            // Reports whatever amount the view holds at this moment.
            double ditchAmount = amountText.getAmount();

            if (eraseListener != null) {
                eraseListener.onAmountConfirmed(ditchAmount);
            }

            backButton.performClick();
        }

        @Override
        public void onSwapTransition(View from, View to) {
            clampAmount();
        }
    };

    /**
     * 限制输入金额，不能大于原金额
     */
    private void clampAmount() {
        // Only an amount above the original is changed: 150 typed against 120 becomes 120, while
        // equal or lower values stay.
        if (amountText.getAmount() > originalAmount) {
            double amount = originalAmount;
            amountText.setAmount(amount);
        }

        // Refreshes the displayed original on every clamp.
        if (shouldPayText != null) {
            shouldPayText.setAmount(originalAmount);
        }
    }

    /**
     * Needs the views from onCreateView, because clampAmount reads amountText.
     */
    public void setOriginalAmount(double originalAmount) {
        this.originalAmount = originalAmount;

        clampAmount();
    }

    public void onContactSelected(OnEraseConfirmListener eraseConfirmListener) {
        // Replaces any earlier listener; with none set, confirmations still close the page.
        this.eraseListener = eraseConfirmListener;
    }

    /**
     * 抹零监听接口
     */
    public interface OnEraseConfirmListener {
        void onAmountConfirmed(double amount);
    }

}
