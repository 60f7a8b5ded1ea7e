package com.melvaren.app.ui.analysis.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.DateUtils;
import com.melvaren.app.util.NumberFormatUtils;
import com.melvaren.lib.modcore.model.ProfitReport;
import com.melvaren.lib.modcore.model.PurchaseShipmentReport;

import java.util.ArrayList;
import java.util.List;

/**
 * 分析报表的表格: 按交易日期、商品分类、商品名称三段列出, 每段一行表头.
 * 进货/出货每行 名称、数量、金额 三格; 毛利每行 名称、销售额、毛利、毛利率 四格.
 */
public class AnalysisGridFragment extends Fragment {

    private static final String KEY_REPORT = "report";
    /**
     * 1 进货, 2 出货, 0 毛利
     */
    private static final String KEY_TYPE = "type";

    /**
     * @param type 1 进货, 2 出货
     */
    public static AnalysisGridFragment forPurchaseShipmentReport(PurchaseShipmentReport report, int type) {
        return withArguments(report, type);
    }

    public static AnalysisGridFragment forProfitReport(ProfitReport report) {
        return withArguments(report, 0);
    }

    private static AnalysisGridFragment withArguments(android.os.Parcelable report, int type) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_REPORT, report);
        args.putInt(KEY_TYPE, type);
        AnalysisGridFragment fragment = new AnalysisGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analysis_grid, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.analysis_grid_gv);
        int type = getArguments().getInt(KEY_TYPE);
        List<String> cells = new ArrayList<>();
        if (type == 0) {
            gridView.setNumColumns(4);
            fillProfit(cells, (ProfitReport) getArguments().getParcelable(KEY_REPORT));
        } else {
            gridView.setNumColumns(3);
            fillPurchaseShipment(cells, type, (PurchaseShipmentReport) getArguments().getParcelable(KEY_REPORT));
        }
        gridView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_analysis_grid_cell, cells));
        return view;
    }

    private static String money(double value) {
        return NumberFormatUtils.formatTwoDecimals(value);
    }

    private static String day(long seconds) {
        return DateUtils.formatTimestamp((int) seconds, "yyyy-MM-dd");
    }

    private void fillPurchaseShipment(List<String> cells, int type, PurchaseShipmentReport report) {
        String count = getString(R.string.analysis_count);
        String amount = getString(type == 1 ? R.string.analysis_purchase_amount : R.string.analysis_shipment_amount);
        addRow(cells, getString(R.string.deal_date), "", amount);
        for (PurchaseShipmentReport.AmountReport item : report.getAmountReports()) {
            addRow(cells, day(item.getTime()), "", money(item.getTotalAmount()));
        }
        addRow(cells, getString(R.string.product_category), count, amount);
        for (PurchaseShipmentReport.CategoryReport item : report.getCategoryReports()) {
            addRow(cells, item.getCategoryName(), NumberFormatUtils.formatDecimals(item.getTotalCount(), 2),
                    money(item.getTotalAmount()));
        }
        addRow(cells, getString(R.string.product_name), count, amount);
        for (PurchaseShipmentReport.ProductReport item : report.getProductReports()) {
            addRow(cells, item.getProductName(),
                    NumberFormatUtils.formatDecimals(item.getTotalCount(), item.getUnitDigits()) + item.getUnitName(),
                    money(item.getTotalAmount()));
        }
    }

    private void fillProfit(List<String> cells, ProfitReport report) {
        String amount = getString(R.string.analysis_shipment_amount);
        String profit = getString(R.string.analysis_profit);
        String rate = getString(R.string.analysis_profit_rate);
        addRow(cells, getString(R.string.deal_date), amount, profit, rate);
        for (ProfitReport.AmountReport item : report.getAmountReports()) {
            addRow(cells, day(item.getTime()), money(item.getTotalAmount()), money(item.getTotalProfit()),
                    percent(item.getProfitRate()));
        }
        addRow(cells, getString(R.string.product_category), amount, profit, rate);
        for (ProfitReport.CategoryReport item : report.getCategoryReports()) {
            addRow(cells, item.getCategoryName(), money(item.getTotalAmount()), money(item.getTotalProfit()),
                    percent(item.getProfitRate()));
        }
        addRow(cells, getString(R.string.product_name), amount, profit, rate);
        for (ProfitReport.ProductReport item : report.getProductReports()) {
            addRow(cells, item.getProductName(), money(item.getTotalAmount()), money(item.getTotalProfit()),
                    percent(item.getProfitRate()));
        }
    }

    /**
     * 0.3636 显示为 36.36%
     */
    public static String percent(double rate) {
        return NumberFormatUtils.formatTwoDecimals(rate * 100) + "%";
    }

    private static void addRow(List<String> cells, String... row) {
        for (String cell : row) {
            cells.add(cell);
        }
    }
}
