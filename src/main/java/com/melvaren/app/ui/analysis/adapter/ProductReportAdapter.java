package com.melvaren.app.ui.analysis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.NumberFormatUtils;
import com.melvaren.lib.modcore.model.InventoryReport;

import java.util.ArrayList;
import java.util.List;

/**
 * 库存分析中一个分类的商品: 名称、库存数量、库存金额.
 */
public class ProductReportAdapter extends BaseAdapter {

    private final Context context;
    private List<InventoryReport.ProductReport> productReports = new ArrayList<>();

    public ProductReportAdapter(Context context) {
        this.context = context;
    }

    public void setProductReports(List<InventoryReport.ProductReport> productReports) {
        this.productReports = productReports;
    }

    /**
     * 列表中商品的库存金额合计
     */
    public double getTotalAmount() {
        double total = 0;
        for (InventoryReport.ProductReport report : productReports) {
            total += report.getTotalAmount();
        }
        return total;
    }

    @Override
    public int getCount() {
        return productReports.size();
    }

    @Override
    public Object getItem(int position) {
        return productReports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_analysis_product_report, parent, false);
        }
        InventoryReport.ProductReport report = productReports.get(position);
        ((TextView) convertView.findViewById(R.id.item_product_name_tv)).setText(report.getProductName());
        ((TextView) convertView.findViewById(R.id.item_product_count_tv)).setText(
                NumberFormatUtils.formatDecimals(report.getTotalCount(), report.getUnitDigits()) + report.getUnitName());
        ((TextView) convertView.findViewById(R.id.item_product_amount_tv)).setText(
                NumberFormatUtils.formatTwoDecimals(report.getTotalAmount()));
        return convertView;
    }
}
