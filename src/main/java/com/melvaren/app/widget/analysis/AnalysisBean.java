package com.melvaren.app.widget.analysis;

import com.melvaren.lib.modcore.model.ProfitReport;
import com.melvaren.lib.modcore.model.PurchaseShipmentReport;

/**
 * 分析页头部显示的汇总数据: 总额, 毛利分析另有毛利和毛利率.
 */
public class AnalysisBean {

    /**
     * 总额 (进货额、销售额)
     */
    public double totalAmount;

    /**
     * 是否显示毛利和毛利率
     */
    public boolean hasProfit;

    /**
     * 毛利
     */
    public double totalProfit;

    /**
     * 毛利率, 0.25 即 25%
     */
    public double profitRate;

    public static AnalysisBean fromPurchaseShipmentReport(PurchaseShipmentReport report) {
        AnalysisBean bean = new AnalysisBean();
        bean.totalAmount = report.getTotalAmount();
        return bean;
    }

    /**
     * 销售额是各天销售额之和.
     */
    public static AnalysisBean fromProfitReport(ProfitReport report) {
        AnalysisBean bean = new AnalysisBean();
        for (ProfitReport.AmountReport day : report.getAmountReports()) {
            bean.totalAmount += day.getTotalAmount();
        }
        bean.hasProfit = true;
        bean.totalProfit = report.getTotalProfitValue();
        bean.profitRate = report.getTotalProfitRate();
        return bean;
    }
}
