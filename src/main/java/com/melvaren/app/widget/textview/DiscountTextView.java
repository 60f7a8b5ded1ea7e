/*
 * Discount display field fed by a custom keypad through the ProgressView from getTransmitChannel,
 * whose delete key calls deleteLastDigit and digit keys call appendDigit. Text holds one or two
 * digits followed by the unit, such as "8折" or "85折", and getDiscount reads it back as a fraction,
 * 0.8 or 0.85, with 1 meaning no discount. setDiscount writes the reverse mapping, and an empty
 * text shows the no-discount hint. After the text changes, the listener receives the value
 * getDiscount reads back.
 */
package com.melvaren.app.widget.textview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.melvaren.app.callback.ProgressView;
import com.melvaren.app.widget.permission.MMRTextView;

/**
 * Description：折扣专用输入框
 */

public class DiscountTextView extends MMRTextView {

    /**
     * Shown only as the hint, so an empty text, which setDiscount writes for no discount, displays
     * this string.
     */
    private String noDiscountText = "无折扣";
    private String unit = "折";
    private int discountFlag = 0;

    /**
     * Created on first request and then reused.
     */
    private ProgressView transmitChannel;
    private OnDiscountChangeListener discountListener;

    public DiscountTextView(Context context) {
        super(context);
        updateHint();
    }

    public DiscountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateHint();
    }

    public DiscountTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateHint();
    }

    private void updateHint(){
        // A hint already present, from XML or an earlier call, is kept, so setNoDiscountText
        // changes the hint only while none is set.
        if (TextUtils.isEmpty(getHint())) {
            setHint(noDiscountText);
        }
    }

    /**
     * 设置无折扣的文本
     */
    public void setNoDiscountText(String text){
        noDiscountText = text;
        updateHint();
    }
    /**
     * 设置折扣所带单位
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * 自定义键盘控制接口实现类
     */
    public ProgressView getTransmitChannel() {
        if (transmitChannel == null) {
            // Key mapping: the no-argument call deletes a digit, the int call appends one, and
            // hideProgress does nothing.
            transmitChannel = new ProgressView() {
                @Override
                public void showProgress() {
                    deleteLastDigit();
                }

                @Override
                public void hideProgress() {
                }

                @Override
                public void showProgress(int digit) {
                    appendDigit(digit);
                }
            };
        }
        return transmitChannel;
    }

    public void setDiscount(double discount) {
        // => 1
        if (discount >= 1) {
            setText("");
        }
        // 1 ～ 0
        else {
            // Rounds to hundredths: 0.85 becomes 85 and shows "85折"; 0.8 becomes 80, which divides
            // by 10, so it shows "8折".
            int d = (int) Math.round(discount * 100);
            if (d % 10 == 0) {
                setText(String.valueOf(d / 10) + unit);
            } else {
                setText(String.valueOf(d) + unit);
            }
        }

        if (discountListener != null) {
            discountListener.onDiscountChanged(getDiscount());
        }
    }

    /**
     * 获取当前输入框折扣
     */
    public double getDiscount() {
        String d = getText().toString();
        double absDiscount = 1d;

        if (!noDiscountText.equals(d)) {
            d = d.replace(unit, "");
            try {
                // One digit is tenths and two digits are hundredths: "8" gives 0.8 and "85" gives
                // 0.85; empty text, longer text or a parse failure leaves 1.
                if (d.length() == 1) {
                    absDiscount = Double.parseDouble(d) / 10d;
                } else if (d.length() == 2) {
                    absDiscount = Double.parseDouble(d) / 100d;
                }
            } catch (NumberFormatException ignore) {
            }
        }

        return absDiscount;
    }

    /**
     * 追加数字
     * @param digit 1～9 之间
     */
    public void appendDigit(int digit) {
        // Only 1 to 9 are taken; 0 and out-of-range values are ignored.
        if (digit < 10 && digit > 0) {
            String d = getText().toString();

            if (noDiscountText.equals(d)) {
                setText(String.valueOf(digit) + unit);
            } else {
                d = d.replace(unit, "");
                // Two digits already present restart the entry: "85" then 3 gives "3折"; one digit
                // gets the new one appended, "8" then 5 gives "85折"; empty gives "5折".
                if (d.length() >= 2) {
                    setText(String.valueOf(digit) + unit);
                } else if (d.length() == 1) {
                    setText(d + String.valueOf(digit) + unit);
                } else {
                    setText(String.valueOf(digit) + unit);
                }

                if (discountListener != null) {
                    discountListener.onDiscountChanged(getDiscount());
                }
            }
        }
    }

    /**
     * 删除最后一个字符
     */
    public void deleteLastDigit(){
        String d = getText().toString();
        if (noDiscountText.equals(d)) {
            return;
        }

        d = d.replace(unit, "");
        // "85折" becomes "8折"; a single digit or empty text becomes empty, showing the hint.
        if (d.length() == 2) {// 2个字符串变一个
            setText(d.charAt(0) + unit);
        } else {// 其余情况清空
            setText("");
        }

        if (discountListener != null) {
            discountListener.onDiscountChanged(getDiscount());
        }
    }

    public void setOnDiscountChangeListener(OnDiscountChangeListener listener) {
        discountListener = listener;
    }

    /**
     * Description：折扣编辑输入框折扣值改变时的监听
     */
    public interface OnDiscountChangeListener {
        /**
         * 折扣值改变时的回调
         */
        void onDiscountChanged(double discount);

    }

}
