/*
 * Shows an on-screen keyboard page in one of two modes: discount entry or product count entry.
 * newInstance packs the product name, default count and digit into the arguments.
 * onActivityCreated reads them and picks count mode when a name is present, otherwise discount
 * mode. It then wires the back button and configures the keyboard for that mode. The listener
 * given to setKeyboardListener receives the keyboard's transitions, and it can be set before or
 * after the views exist.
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
import com.melvaren.app.widget.textview.NumericTextView;

/**
 * 结账键盘界面
 */
public class CheckoutKeyboardFragment extends AnimatedFragment implements View.OnClickListener {

    private TextView titleText;
    private View backButton;
    private CRKeyboardView keyboard;
    private DiscountTextView discountText;
    private NumericTextView numberText;

    private ViewTransitionListener keyboardListener;

    /**
     * Chosen in onActivityCreated: 0 when the arguments hold no product name, 1 otherwise;
     * setupKeyboard branches on it.
     */
    private int mode = 0; //0-discount mode, 1-products count mode.

    private String productName;
    private double defaultCount;
    private double defaultDiscount;

    /**
     * Passed to the count view through setDigit, and only in count mode.
     */
    private int digit;

    /**
     * A null productName makes the page open in discount mode.
     */
    public static CheckoutKeyboardFragment newInstance(String productName, double defaultCount, int digit) {

        Bundle args = new Bundle();
        args.putString("extra_key_product_name", productName);
        args.putDouble("extra_key_product_default_count", defaultCount);
        args.putInt("extra_key_product_digit", digit);


        CheckoutKeyboardFragment fragment = new CheckoutKeyboardFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_checkout_keyboard, container, false);

        titleText = (TextView) rootView.findViewById(R.id.fragment_keyboard_title_tv);
        backButton = rootView.findViewById(R.id.fragment_keyboard_back_btn);

        keyboard = (CRKeyboardView) rootView.findViewById(R.id.fragment_keyboard_view);
        discountText = (DiscountTextView) rootView.findViewById(R.id.fragment_keyboard_discount_tv);
        numberText = (NumericTextView) rootView.findViewById(R.id.fragment_keyboard_number_tv);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        // Without arguments there is nothing to edit, so the page removes itself and skips all
        // view setup.
        if (arguments == null) {
            FragmentUtils.popChildFragment(this);
            return;
        }

        productName = arguments.getString("extra_key_product_name");
        defaultCount = arguments.getDouble("extra_key_product_default_count");
        digit = arguments.getInt("extra_key_product_digit");
        // Bundle.getDouble gives 0.0 when the key is absent.
        defaultDiscount = arguments.getDouble("extra_key_default_discount");

        if (productName == null) {
            mode = 0;
        } else {
            mode = 1;
        }

        // Needs backButton from onCreateView; it makes this fragment the back button's click
        // handler.
        unregisterReceiver();

        setupKeyboard();
    }

    private void unregisterReceiver() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.fragment_keyboard_back_btn) {
            FragmentUtils.popChildFragment(this);
        }
    }

    @Override
    protected AnimationConfig registerReceiver() {
        return new HorizontalFadeAnimation();
    }

    private void setupKeyboard() {
        if (mode == 0) {
            titleText.setText("打折");

            keyboard.setFunText("不打折");

            discountText.setVisibility(View.VISIBLE);
            numberText.setVisibility(View.GONE);
            // Discount mode feeds keys through the discount view's own transmit channel, while
            // count mode below passes the count view as both target and receiver.
            keyboard.showKeyboard(discountText, discountText.getTransmitChannel());
        } else {
            titleText.setText(productName);

            discountText.setVisibility(View.GONE);
            numberText.setVisibility(View.VISIBLE);
            keyboard.showKeyboard(numberText, numberText);

            numberText.setDigit(digit);
        }
        // Applies whatever listener was stored earlier; this is null if setKeyboardListener has
        // not been called yet.
        keyboard.setOnKeyboardListener(keyboardListener);
    }

    public void setKeyboardListener(ViewTransitionListener keyboardListener) {
        this.keyboardListener = keyboardListener;

        // Before onCreateView the keyboard is null, so the listener is only stored here and
        // applied later by setupKeyboard.
        if (keyboard != null) {
            keyboard.setOnKeyboardListener(this.keyboardListener);
        }
    }
}
