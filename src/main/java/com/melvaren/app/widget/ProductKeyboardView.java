package com.melvaren.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.bean.CartItem;
import com.melvaren.app.util.NumberFormatUtils;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

/**
 * 货单行的数字键盘: 选中数量、单价或折扣一栏输入, 确定后写回该行并交给 KeyboardListener
 */
public class ProductKeyboardView extends LinearLayout implements View.OnClickListener {

    private static final String[] KEYS = {"7", "8", "9", "4", "5", "6", "1", "2", "3", ".", "0", "←"};

    private KeyboardListener listener;
    private List<CartItem> items;
    private CartItem editingItem;
    private int precision = 2;

    private TextView nameView;
    private TextView[] fieldViews = new TextView[3];
    /** 0 数量, 1 单价, 2 折扣 */
    private int selectedField = 0;
    private StringBuilder input = new StringBuilder();
    private TextView cancelView;
    private TextView clearView;
    private TextView confirmView;

    public ProductKeyboardView(Context context) {
        this(context, null);
    }

    public ProductKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);

        nameView = new TextView(context);
        addView(nameView);

        LinearLayout fields = new LinearLayout(context);
        String[] titles = {"数量", "单价", "折扣"};
        for (int i = 0; i < fieldViews.length; i++) {
            TextView title = new TextView(context);
            title.setText(titles[i]);
            fields.addView(title);
            fieldViews[i] = new TextView(context);
            fieldViews[i].setTag(i);
            fieldViews[i].setOnClickListener(this);
            fields.addView(fieldViews[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(fields);

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(3);
        for (String key : KEYS) {
            TextView keyView = new TextView(context);
            keyView.setText(key);
            keyView.setGravity(Gravity.CENTER);
            keyView.setMinHeight(96);
            keyView.setOnClickListener(this);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                    GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            grid.addView(keyView, params);
        }
        addView(grid);

        LinearLayout actions = new LinearLayout(context);
        cancelView = addAction(actions, "取消");
        clearView = addAction(actions, "清空");
        confirmView = addAction(actions, "确定");
        addView(actions);
    }

    private TextView addAction(LinearLayout parent, String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(96);
        view.setOnClickListener(this);
        parent.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    public void setOnKeyBoardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * 编辑 items 中第 transactionIndex 行(越界时第一行)
     */
    public void setItems(List<CartItem> items, int transactionIndex) {
        this.items = items;
        if (items == null || items.isEmpty()) {
            editingItem = null;
        } else if (transactionIndex >= 0 && transactionIndex < items.size()) {
            editingItem = items.get(transactionIndex);
        } else {
            editingItem = items.get(0);
        }
        selectedField = 0;
        input.setLength(0);
        refresh();
    }

    /**
     * 编辑第一行, 单价保留 precision 位小数
     */
    public void setProducts(List<CartItem> items, int precision) {
        this.precision = precision;
        setItems(items, 0);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * 按正在编辑的行重画各栏
     */
    public void refresh() {
        if (editingItem == null) {
            nameView.setText("");
            for (TextView field : fieldViews) {
                field.setText("");
            }
            return;
        }
        Manifest.ManifestTransaction transaction = editingItem.getTransaction();
        nameView.setText(transaction.getProductName());
        fieldViews[0].setText(NumberFormatUtils.formatDecimals(transaction.getProductCount(), transaction.getUnitDigits()));
        fieldViews[1].setText(NumberFormatUtils.formatDecimals(transaction.getProductPrice(), precision));
        fieldViews[2].setText(NumberFormatUtils.formatDecimals(transaction.getProductDiscount(), 2));
        for (int i = 0; i < fieldViews.length; i++) {
            fieldViews[i].setSelected(i == selectedField);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            setVisibility(GONE);
            if (listener != null) {
                listener.onCancel();
            }
        } else if (v == confirmView) {
            setVisibility(GONE);
            if (listener != null && items != null) {
                listener.onItemsChanged(items);
                listener.onConfirm();
            }
        } else if (v == clearView) {
            input.setLength(0);
            apply();
            if (listener != null) {
                listener.onClear();
            }
        } else if (v.getTag() instanceof Integer) {
            selectedField = (Integer) v.getTag();
            input.setLength(0);
            refresh();
        } else if (v instanceof TextView) {
            String key = ((TextView) v).getText().toString();
            int action = 0;
            if ("←".equals(key)) {
                action = 1;
                if (input.length() > 0) {
                    input.deleteCharAt(input.length() - 1);
                }
            } else if (!(".".equals(key) && input.indexOf(".") >= 0)) {
                input.append(key);
            }
            apply();
            if (listener != null) {
                listener.onKeyPressed(action, input.toString());
            }
        }
    }

    /**
     * 把输入写进选中的一栏, 空输入或单独的小数点记为 0
     */
    private void apply() {
        if (editingItem == null) {
            return;
        }
        double value;
        try {
            value = input.length() == 0 ? 0 : Double.parseDouble(input.toString());
        } catch (NumberFormatException e) {
            value = 0;
        }
        Manifest.ManifestTransaction transaction = editingItem.getTransaction();
        if (selectedField == 0) {
            transaction.setProductCount(value);
        } else if (selectedField == 1) {
            transaction.setProductPrice(value);
        } else {
            transaction.setProductDiscount(value);
        }
        refresh();
        if (listener != null) {
            listener.onAmountChanged(transaction.getProductCount() * transaction.getProductPrice()
                    * transaction.getProductDiscount());
        }
    }
}
