/*
 * Shows numbers with an optional prefix and suffix, rounding and thousand separators, and hides or
 * shows itself by a permission code. The setText override strips prefix, suffix and separators,
 * parses the rest and rebuilds the display by valueType and keepNumber; getText strips them again
 * so callers read the bare number. setCheckPermission registers the view with PermissionHelper as
 * a StartCallback and runs onStart, which posts the permission check that sets visibility.
 */
package com.melvaren.app.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.NumberFormatUtils;
import com.melvaren.useragent.PermissionHelper;
import com.melvaren.useragent.callback.StartCallback;

import java.text.DecimalFormat;

public class UnitTextView extends TextView implements StartCallback{
    /**
     * Permission code checked in onStart; 0 unless setCheckPermission is called.
     */
    private int checkPermission = 0; // 权限对应的标记, 默认 0
    //头部字符
    protected String headerCharacter = "";
    //尾部字符
    protected String tailCharacter = "";
    //小数点保留位数
    protected int keepNumber = 2;
    //是否负责千分位
    private boolean allowComma = true;
    //此Value用于表示当前Value值是哪一种类型值
    private int valueType = -1;// 0:浮点型,1:整型

    public UnitTextView(Context context) {
        this(context, null);
    }

    public UnitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UnitTextView);
            keepNumber = typedArray.getInt(R.styleable.UnitTextView_keepNumber, 2);
            // Unset attributes come back null and are normalized below.
            headerCharacter = typedArray.getString(R.styleable.UnitTextView_headerCharacter);
            tailCharacter = typedArray.getString(R.styleable.UnitTextView_tailCharacter);
            typedArray.recycle();
        }

        if (TextUtils.isEmpty(headerCharacter)){
            headerCharacter = "";
        }
        if (TextUtils.isEmpty(tailCharacter)){
            tailCharacter = "";
        }
        // A negative decimal count falls back to 2.
        if (keepNumber < 0){
            keepNumber = 2;
        }
    }

    public void setHeaderCharacter(String headerCharacter) {
        this.headerCharacter = headerCharacter;
    }

    public void setTailCharacter(String tailCharacter) {
        this.tailCharacter = tailCharacter;
    }

    /**
     * 设置是否负责千位
     *
     * @param isAllowComma true 启用千位 false 不启用
     */
    public void setmIsAllowComma(boolean isAllowComma) {
        allowComma = isAllowComma;
    }

    /**
     * 设置小数保留位数
     *
     * @param keepNumber 保留位数
     */
    public void setKeepNumber(int keepNumber) {
        this.keepNumber = keepNumber;
    }

    /**
     * 格式化
     *
     * @param value      待格式化的value
     * @param keepNumber 位数
     */
    private String formatDecimal(double value, int keepNumber) {
        // keepNumber 3 gives pattern "0.000" and 0 gives "0", so 3.14159 with 2 formats as "3.14".
        StringBuilder pattern = new StringBuilder("0");

        if (keepNumber != 0) {
            pattern.append(".");
            for (int i = 0; i < keepNumber; i++) {
                pattern.append("0");
            }
        }

        DecimalFormat decimalFormat = new DecimalFormat(pattern.toString());

        return decimalFormat.format(value);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {

        // A superclass constructor calling this override runs before the field initializers, when
        // these strings are still null, so they are normalized on every call.
        if (TextUtils.isEmpty(headerCharacter)){
            headerCharacter = "";
        }
        if (TextUtils.isEmpty(tailCharacter)){
            tailCharacter = "";
        }
        if (keepNumber < 0){
            keepNumber = 2;
        }

        if (TextUtils.isEmpty(text)) {
            super.setText("", type);
            return;
        }

        String tmpText = text.toString().trim();
        // With an empty prefix or suffix, replace with "" leaves the text unchanged.
        tmpText = tmpText.replace(headerCharacter, "");
        tmpText = tmpText.replace(tailCharacter, "");

        double number;
        try {
            tmpText = NumberFormatUtils.removeThousandSeparators(tmpText);  // 去逗号
            // 转浮点型
            number = Double.parseDouble(tmpText);
        } catch (NumberFormatException e) {
            // Text that does not parse as a number is shown as given, with no prefix, suffix or
            // formatting.
            e.printStackTrace();
            super.setText(text, type);
            return;
        }

        // 是否是浮点型 0 浮点,1 整形 , 其他智能判断
        switch (valueType) {
            case 0:// 浮点型,按保留位数格式化
                tmpText = formatDecimal(number, keepNumber);
                break;
            case 1: // 整型
                // The cast truncates: 12.9 shows "12".
                tmpText = String.valueOf((int) number);
                break;
            default:
                // Whole values drop the fraction: 12.0 gives 1200, so "12"; 12.5 gives 1250, so
                // formatDecimal yields "12.50" with keepNumber 2; 12.001 truncates to 1200 and
                // shows "12".
                int intValue = (int) (number * 100);
                if (intValue % 100 == 0) {
                    tmpText = String.valueOf((int) number);
                } else {
                    tmpText = formatDecimal(number, keepNumber);
                }
                break;
        }
        //根据标记位,去判断是否要处理千分位
        if (allowComma) {
            tmpText = NumberFormatUtils.addThousandSeparators(tmpText);  // 显示逗号
        }

        // getText removes this prefix and suffix again.
        super.setText(headerCharacter + tmpText + tailCharacter, type);
    }

    /**
     * 设定保存数值类型
     *
     * @param valueType 类型
     */
    public void setValueType(int valueType) {
        this.valueType = valueType;
    }

    @Override
    public CharSequence getText() {
        String text = super.getText().toString().trim();
        text = text.replace(headerCharacter, "");//去头
        text = text.replace(tailCharacter, "");//去尾

        return NumberFormatUtils.removeThousandSeparators(text);
    }

    public void setCheckPermission(int checkPermission) {
        this.checkPermission = checkPermission;
        // The view is registered again on each call.
        PermissionHelper.addListener(this);
        onStart();
    }

    @Override
    public void onStart() {
        // Posting runs the check later on the UI thread; the view is VISIBLE when checkPermission
        // passes and GONE otherwise.
        post(new Runnable() {
            @Override
            public void run() {
                if (PermissionHelper.checkPermission(checkPermission)){
                    setVisibility(VISIBLE);
                }else{
                    setVisibility(GONE);
                }
            }
        });
    }
}
