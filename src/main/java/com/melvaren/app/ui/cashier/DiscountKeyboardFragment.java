/*
 * Discount entry page that keeps a discount rate and its matching amount in step for a fixed
 * amount due. newInstance stores the amount due in the arguments. onActivityCreated reads it,
 * shows the keyboard on the discount view and wires the clicks. Tapping either view moves the
 * keyboard to it, and a swap recomputes one value from the other using shouldPayAmount. Confirming
 * reports the discount and a derived amount to the listener set with onContactSelected, then
 * closes the page by clicking back.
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
import com.melvaren.app.widget.textview.DiscountTextView;
import com.melvaren.app.widget.textview.MoneyTextView;

/**
 * 折扣键盘页面
 */
public class DiscountKeyboardFragment extends AnimatedFragment implements View.OnClickListener {

    private TextView titleText;
    private View backButton;
    private CRKeyboardView keyboard;
    private DiscountTextView discountText;
    private MoneyTextView amountText;

    /**
     * Amount due, taken from the arguments; setShouldPayAmount can replace it later.
     */
    private double shouldPayAmount;

    private OnDiscountConfirmListener discountListener;

    public static DiscountKeyboardFragment newInstance(double amount) {
        Bundle args = new Bundle();
        args.putDouble("extra_key_should_pay_amount", amount);

        DiscountKeyboardFragment fragment = new DiscountKeyboardFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discount_keyboard, container, false);

        titleText = (TextView) rootView.findViewById(R.id.fragment_discount_keyboard_title_tv);
        backButton = rootView.findViewById(R.id.fragment_discount_keyboard_back_btn);

        keyboard = (CRKeyboardView) rootView.findViewById(R.id.fragment_discount_keyboard_view);

        discountText = (DiscountTextView) rootView.findViewById(R.id.fragment_discount_keyboard_discount_tv);
        amountText = (MoneyTextView) rootView.findViewById(R.id.fragment_discount_keyboard_discount_amount_tv);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments == null) {
            FragmentUtils.popChildFragment(this);
            return;
        }

        // Falls back to 0 when the key is missing.
        shouldPayAmount = arguments.getDouble("extra_key_should_pay_amount", 0);

        setupKeyboard();
        // Runs after setupKeyboard; both need the views from onCreateView.
        unregisterReceiver();
    }

    private void unregisterReceiver() {
        backButton.setOnClickListener(this);

        discountText.setOnClickListener(this);
        amountText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.fragment_discount_keyboard_back_btn) {
            FragmentUtils.popChildFragment(this);
        } else if (viewId == R.id.fragment_discount_keyboard_discount_tv) {
            // The selected state marks which view the keyboard now edits, and the two views are
            // toggled so that one is selected.
            discountText.setSelected(true);
            amountText.setSelected(false);
            keyboard.showKeyboard(discountText, discountText.getTransmitChannel());
        } else if (viewId == R.id.fragment_discount_keyboard_discount_amount_tv) {
            discountText.setSelected(false);
            amountText.setSelected(true);
            keyboard.showKeyboard(amountText, amountText.getTransmitChannel());
        }
    }

    @Override
    protected AnimationConfig registerReceiver() {
        return new HorizontalFadeAnimation();
    }

    private void setupKeyboard() {
        titleText.setText("打折");

        keyboard.setFunText("清零");

        discountText.setVisibility(View.VISIBLE);
        keyboard.showKeyboard(discountText, discountText.getTransmitChannel());
        keyboard.setOnKeyboardListener(keyboardListener);

        discountText.setSelected(true);
    }

    private ViewTransitionListener keyboardListener = new ViewTransitionListener() {

        @Override
        public void onShowTransition(View from, View to) {
            // Showing the keyboard clears both fields, so entry starts empty.
            discountText.setText("");
            amountText.setText("");
        }

        // Confirms, then closes through the back button. amount is the entered amount minus
        // shouldPayAmount * (1 - discount), rounded to cents like the amount shown. For example,
        // with 100, 0.8 and 20 entered, totalPrice is 20 and amount is 0.
        @Override
        public void onHideTransition(View from, View to) {
            double ditchAmount = amountText.getAmount();
            double discount = discountText.getDiscount();

            double totalPrice = Math.round(shouldPayAmount * (1.0d - discount) * 100) / 100d;
            double amount = ditchAmount - totalPrice;

            if (discountListener != null) {
                discountListener.onDiscountConfirmed(discount, amount);
            }

            backButton.performClick();
        }

        @Override
        public void onSwapTransition(View from, View to) {
            // When the swap target is the discount view, the amount is recomputed from the current
            // discount: 100 due at 0.8 gives an amount of 20.
            if (to instanceof DiscountTextView) {
                double discount = discountText.getDiscount();
                double ditchAmount = (1.0d - discount) * shouldPayAmount;
                amountText.setAmount(ditchAmount);
            }
            if (to instanceof MoneyTextView) {
                double amountPrice = amountText.getAmount();
                // When the target is the amount view, an amount of at least 90% of the due is
                // capped there and the discount is set to 0.1. For example, 100 due with 95
                // entered gives an amount of 90 and a discount of 0.1.
                if (amountPrice >= (shouldPayAmount * 0.9)) {
                    double amount = shouldPayAmount * 0.9d;
                    amountText.setAmount(amount);
                    discountText.setDiscount(0.1d);
                } else {
                    // Below the cap, the ratio is truncated rather than rounded to two decimals:
                    // 100 due with 37.5 entered gives 0.37, so the discount is 0.63.
                    double discountTemp = (int) (amountPrice / shouldPayAmount * 100) / 100d;
                    discountText.setDiscount(1.0d - discountTemp);
                }
            }
        }
    };

    /**
     * 设置应付金额
     *
     * @param shouldPayAmount 金额
     */
    public void setShouldPayAmount(double shouldPayAmount) {
        // Needs the views from onCreateView, since it reads discountText and writes amountText. It
        // recomputes the amount from the current discount, so 200 due at 0.9 gives about 20.
        this.shouldPayAmount = shouldPayAmount;

        double discount = discountText.getDiscount();
        double discountAmount = (1.0 - discount) * this.shouldPayAmount;
        amountText.setAmount(discountAmount);
    }

    public void onContactSelected(OnDiscountConfirmListener discountConfirmListener) {
        // Replaces any earlier listener; with null, confirmation still closes the page.
        this.discountListener = discountConfirmListener;
    }

    /**
     * 打折监听接口
     */
    public interface OnDiscountConfirmListener {
        /**
         * Called once per confirmation, before the page closes itself.
         */
        void onDiscountConfirmed(double discount, double amount);
    }
}
