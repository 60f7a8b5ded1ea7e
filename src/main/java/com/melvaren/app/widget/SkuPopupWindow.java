package com.melvaren.app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvaren.app.bean.SkuBean;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 规格筛选弹窗: 每个规格类别一行, 行内的规格值可多选; 点"确定"把选中的值(按类别分组)回调并关闭,
 * 点"重置"清空选择。可选的类别和值来自 setSkuBean。
 */
public class SkuPopupWindow extends PopupWindow {

    private Context context;
    private LinearLayout container;
    private List<TextView> valueViews = new ArrayList<>();
    private List<SKUValue> values = new ArrayList<>();
    private OnSkuSelectedListener skuSelectedListener;

    public SkuPopupWindow(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_sku, null);
        container = (LinearLayout) view.findViewById(R.id.popup_sku_container_ll);
        view.findViewById(R.id.popup_sku_reset_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        view.findViewById(R.id.popup_sku_ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skuSelectedListener != null) {
                    skuSelectedListener.onSkuSelected(getSelectedSku());
                }
                dismiss();
            }
        });

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    /**
     * 用 skuBean 的类别和值生成选项, 之前的选择清空
     */
    public void setSkuBean(SkuBean skuBean) {
        container.removeAllViews();
        valueViews.clear();
        values.clear();
        if (SkuBean.isEmpty(skuBean)) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        for (String typeUuid : skuBean.getTypeUuids()) {
            List<SKUValue> typeValues = skuBean.getValues(typeUuid);
            if (typeValues == null || typeValues.isEmpty()) {
                continue;
            }
            View row = inflater.inflate(R.layout.item_product_sku, container, false);
            row.findViewById(R.id.item_product_sku_add).setVisibility(View.GONE);
            ((TextView) row.findViewById(R.id.item_product_sku_header)).setText(typeValues.get(0).getSkuType());
            TypeViewGroup group = (TypeViewGroup) row.findViewById(R.id.item_product_sku_vg);
            for (SKUValue value : typeValues) {
                TextView valueView = (TextView) inflater.inflate(R.layout.item_product_sku_tv_gray_and_red, group, false);
                valueView.setText(value.getSkuValue());
                valueView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setSelected(!v.isSelected());
                    }
                });
                group.addView(valueView);
                valueViews.add(valueView);
                values.add(value);
            }
            container.addView(row);
        }
    }

    public void setDismissListener(OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    public void setOnSkuSelectedListener(OnSkuSelectedListener listener) {
        this.skuSelectedListener = listener;
    }

    /**
     * 清空选择, 不回调
     */
    public void reset() {
        for (TextView view : valueViews) {
            view.setSelected(false);
        }
    }

    /**
     * 显示在锚点下方
     */
    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    private SkuBean getSelectedSku() {
        List<SKUValue> selected = new ArrayList<>();
        for (int i = 0; i < valueViews.size(); i++) {
            if (valueViews.get(i).isSelected()) {
                selected.add(values.get(i));
            }
        }
        return SkuBean.fromSkuValues(selected);
    }
}
