/*
 * Currency amount field fed by a custom keypad through the ProgressView from getTransmitChannel:
 * delete key, decimal-point key and digit keys. The setText override prefixes ￥ to displayed text,
 * while getText strips it and thousand separators, so editing works on a bare number such as
 * "12.5". A decimal point pressed before its first fractional digit is not written to the text;
 * pendingDecimal holds it until the next digit. setAmount, appendDigit and deleteLastChar report
 * the resulting amount to the listener.
 */
package com.melvaren.app.widget.textview;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.melvaren.app.callback.ProgressView;
import com.melvaren.app.util.NumberFormatUtils;
import com.melvaren.app.util.RegexValidators;
import com.melvaren.app.widget.permission.MMRTextView;

/**
 * Description：货币输入框
 */

public class MoneyTextView extends MMRTextView {

    private ProgressView transmitChannel;

    private OnAmountChangeListener amountListener;
    /**
     * Set by enableDecimal and cleared once a digit is actually appended.
     */
    private boolean pendingDecimal = false;

    public MoneyTextView(Context context) {
        this(context, null);
    }

    public MoneyTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoneyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setSingleLine();
    }

    @Deprecated
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text already holding ￥ passes unchanged, avoiding a second prefix; empty text stays
        // empty.
        if (TextUtils.isEmpty(text) || text.toString().contains("￥")) {
            super.setText(text, type);
        } else {// 补上￥符号
            String tmpText = text.toString();
            // "12.5" becomes "￥12.5" and "-12.5" becomes "-￥12.5"; the one-argument super call
            // routes back into this override, which then sees ￥ and passes the text through.
            super.setText(tmpText.contains("-") ? tmpText.replace("-", "-￥") : "￥" + tmpText);
        }
    }

    /**
     * 自定义键盘控制接口实现类
     */
    public ProgressView getTransmitChannel() {
        if (transmitChannel == null) {
            transmitChannel = new ProgressView() {
                @Override
                public void showProgress() {
                    deleteLastChar();
                }

                @Override
                public void hideProgress() {
                    enableDecimal();
                }

                @Override
                public void showProgress(int digit) {
                    appendDigit(digit);
                }
            };
        }
        return transmitChannel;
    }

    @Override
    public CharSequence getText() {
        // Trims and removes ￥ before removeThousandSeparators, so callers and the editing methods
        // work on the bare number.
        String text = super.getText().toString().trim().replace("￥", "");
        return NumberFormatUtils.removeThousandSeparators(text);
    }

    /**
     * Displayed text, ￥ included.
     */
    public CharSequence getRawText() {
        return super.getText();
    }

    public void setAmount(double amount) {
        // Amounts of 10^10 or more are dropped with no text change and no callback.
        if (amount >= 10000000000D) {// 仅支持 9999999999.99 以内
            return;
        }
        String text = NumberFormatUtils.formatMoney(amount);
        setText(text);

        if (null != amountListener) {
            amountListener.onAmountChanged(this, getAmount());
        }
    }

    public double getAmount() {
        String strAmount = getText().toString();
        // Text that RegexValidators.isDecimal rejects, such as an empty field, reads as 0.
        return RegexValidators.isDecimal(strAmount) ? Double.parseDouble(strAmount) : 0d;
    }

    public void appendDigit(int digit) {
        if (digit < 0) {
            return;
        }
        String priceText = getText().toString();
        if (priceText.length() > 15) {
            return;
        }
        int index = priceText.indexOf(".");
        int left = 0;
        try {
            // Value in cents, truncated; used only to tell whether the current amount is zero.
            left = (int) (Double.parseDouble(priceText) * 100);
        } catch (NumberFormatException e) {
        }
        // A zero or empty amount with no point typed or pending is replaced, so "0" then 5 gives
        // "5", not "05".
        if ("0.00".equals(priceText) || TextUtils.isEmpty(priceText) || (left == 0 && !pendingDecimal && index < 0)) {
            priceText = String.valueOf(digit);
        } else {
            // "12" then the point key then 5 gives "12.5".
            if (pendingDecimal && index == -1) {
                priceText += ("." + digit);
            } else {

                // 已有两位小数时不再追加
                if (index != -1 && (priceText.length() - (index + 1)) >= 2) {
                    return;
                }
                priceText += digit;
            }
        }
        pendingDecimal = false;
        setText(priceText);

        // 回调监听器
        if (null != amountListener) {
            amountListener.onAmountChanged(this, getAmount());
        }
    }

    /**
     * 删除最后一个字符
     */
    public void deleteLastChar() {
        String text = getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (text.length() == 1) {
            text = "";
        } else {
            // "12.5" becomes "12."; the next digit then appends after the point, giving for
            // example "12.3".
            text = text.substring(0, text.length() - 1);
        }
        setText(text);

        // 回调监听器
        if (null != amountListener) {
            amountListener.onAmountChanged(this, getAmount());
        }
    }

    /**
     * 设置小数点可输入
     */
    public void enableDecimal() {
        String strAmount = getText().toString();
        // On empty text, or text already holding a point, the point key has no effect.
        if (!TextUtils.isEmpty(strAmount) && !strAmount.contains(".")) {
            pendingDecimal = true;
        }
    }

    /**
     * 设置当前输入框价格改变时的监听
     *
     * @param listener 监听
     */
    public void setOnAmountChangeListener(OnAmountChangeListener listener) {
        amountListener = listener;
    }

    /**
     * Description：输入框数值改变事件
     */
    public interface OnAmountChangeListener {

        /**
         * 输入框金额内容改变，即使相同值也会回调
         * @param moneyTextView 金额输入框
         * @param newAmount 当前值
         */
        void onAmountChanged(MoneyTextView moneyTextView, double newAmount);

    }

}
