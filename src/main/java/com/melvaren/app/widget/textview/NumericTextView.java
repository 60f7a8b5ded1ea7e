/*
 * TextView that is itself the keypad receiver: showProgress() deletes, hideProgress() arms a
 * decimal point, and showProgress(int) appends a digit. A point is kept in decimalPending until a
 * digit arrives, since a bare trailing point is never written. digitCount caps the fractional
 * digits while typing and sets the formatting in setNumber; getNumber parses the text and yields 0
 * when it cannot.
 */
package com.melvaren.app.widget.textview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melvaren.app.callback.ProgressView;
import com.melvaren.app.util.NumberFormatUtils;

/**
 * Description：数字输入框
 */
public class NumericTextView extends TextView implements ProgressView {

    /**
     * 是否有未输入的小数点
     */
    private boolean decimalPending = false;
    /**
     * 允许输入的小数点后的位数
     */
    private int digitCount = 2;

    public NumericTextView(Context context) {
        super(context);
    }

    public NumericTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumericTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void showProgress() {
        String oldNumberString = getText().toString();

        if (!TextUtils.isEmpty(oldNumberString)) {
            // Deleting the last remaining character leaves "0", not an empty field.
            if (oldNumberString.length() == 1) {
                oldNumberString = "0";
            } else {
                // Trailing fractional zeros go first, then one more character: "12.00" drops to
                // "12." and then "12"; "12.5" becomes "12.".
                while (oldNumberString.matches("^\\d*\\.\\d*0$")) {
                    oldNumberString = oldNumberString.substring(0, oldNumberString.length() - 1);
                }
                oldNumberString = oldNumberString.substring(0, oldNumberString.length() - 1);
            }
            setText(oldNumberString);
        }
    }

    @Override
    public void hideProgress() {
        // With digitCount 0 the point key is ignored, keeping input whole.
        if (digitCount != 0) {
            String newNumberString = getText().toString();
            if (!TextUtils.isEmpty(newNumberString) && !newNumberString.contains(".")) {
                decimalPending = true;
            }
        }
    }

    @Override
    public void showProgress(int digit) {
        if (digit < 0)
            return;

        String newNumberString = getText().toString();

        // A single decimal followed by 0, as setNumber may produce, loses the 0 so typing
        // continues: "3.50" then 7 gives "3.57".
        if (newNumberString.matches("^\\d*\\.\\d0$")) {
            newNumberString = newNumberString.substring(0, newNumberString.length() - 1);
        }

        // Text over 15 characters accepts no more digits.
        if (newNumberString.length() > 15) {
            return;
        }
        int indexOfDot = newNumberString.indexOf(".");

        // A leading '0' with no point, such as "0", is replaced by the new digit unless a point
        // is pending.
        if (!decimalPending && (TextUtils.isEmpty(newNumberString) || (newNumberString.charAt(0) == '0' && indexOfDot == -1))) {
            newNumberString = String.valueOf(digit);
        } else if (decimalPending && indexOfDot == -1) {
            newNumberString += ("." + digit);
        } else {
            if (indexOfDot != -1) {
                // Once digitCount decimals exist, further digits are ignored and decimalPending is
                // left unchanged.
                if (newNumberString.length() - (indexOfDot + 1) >= digitCount) {
                    return;
                }
            }
            newNumberString += digit;
        }
        decimalPending = false;
        setText(newNumberString);

    }

    public double getNumber() {
        double value = 0.0;
        try {
            value = Double.parseDouble(getText().toString());
        } catch (NumberFormatException ignore) {
        }
        return value;
    }

    public void setDigit(int digit) {
        // Affects later input and setNumber only; current text is not reformatted.
        this.digitCount = digit;
    }

    public void setNumber(double number) {
        setText(NumberFormatUtils.formatDecimals(number, digitCount));
    }

}
