package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.AccountBalance;
import com.melvaren.lib.modcore.model.CustomCategoryReport;
import com.melvaren.lib.modcore.model.CustomCategoryReturnReport;
import com.melvaren.lib.modcore.model.CustomDetailReport;
import com.melvaren.lib.modcore.model.CustomProductReport;
import com.melvaren.lib.modcore.model.CustomProductReturnReport;
import com.melvaren.lib.modcore.model.CustomReport;
import com.melvaren.lib.modcore.model.CustomReportSummary;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.InventoryReport;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ProfitReport;
import com.melvaren.lib.modcore.model.PurchaseShipmentReport;

import java.util.List;

/**
 * Report and total calculations, all done in native code against one database path. Time bounds
 * are passed through as longs without range checks.
 */
public class FinanceCalculateService {

    private String databasePath;

    public FinanceCalculateService(String databasePath) {

        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = databasePath;
    }

    /**
     * 今日进货总金额
     */
    public double getTodayPurchasesAmount() {
        return calculateTodayPurchasesAmount(this.databasePath);
    }

    /**
     * 今日发货总金额
     */
    public double getTodayShipmentAmount() {
        return calculateTodayShipmentAmount(this.databasePath);
    }

    /**
     * 本月发货总金额
     */
    public double getThisMonthShipmentAmount() {
        return calculateThisMonthShipmentAmount(this.databasePath);
    }

    /**
     * 本月进货总金额
     */
    public double getThisMonthPurchaseAmount() {
        return calculateThisMonthPurchaseAmount(this.databasePath);
    }

    /**
     * 总库存金额
     */
    public double getTotalInventoryAmount(long end) {
        // end is forwarded unchanged; there is no check that it is non-negative.
        return calculateTotalInventoryAmount(this.databasePath, end);
    }

    /**
     * 本月毛利
     */
    public double getThisMonthGrossProfit() {
        return calculateThisMonthGrossProfit(this.databasePath);
    }

    /**
     * 单品库存信息
     */
    public InventoryDetail getSingleProductInventoryInfo(String productUuid, String uintUuid, long end) {
        return calculateSingleProductInventoryInfo(this.databasePath, productUuid, uintUuid, end);
    }

    /**
     * 所有商品库存信息
     */
    public InventoryDetail[] getAllProductInventoryInfo(long end) {
        // The native method name starts with a capital C. JNI matches names exactly, so it cannot
        // be renamed to match the others without also changing the native symbol.
        return CalculateAllProductInventoryInfo(this.databasePath, end);
    }

    /**
     * 进货报表
     */
    public PurchaseShipmentReport getPurchaseReport(long start, long end) {
        // start and end are passed unchanged; there is no check that start comes before end.
        return calculatePurchaseReport(this.databasePath, start, end);
    }

    /**
     * 发货报表
     */
    public PurchaseShipmentReport getShipmentReport(long start, long end) {
        return calculateShipmentReportData(this.databasePath, start, end);
    }

    /**
     * 利润报表
     */
    public ProfitReport getProfitReport(long start, long end) {
        return calculateProfitReportData(this.databasePath, start, end);
    }

    /**
     * 库存报表
     */
    public InventoryReport getInventoryReport() {
        // -1 is passed in place of an end time. getInventoryReportByPeriod passes the caller's
        // value to the same native call instead.
        return calculateInventoryReportData(this.databasePath, -1);
    }

    /**
     * 截至指定时间的库存报表
     */
    public InventoryReport getInventoryReportByPeriod(long end) {
        return calculateInventoryReportData(this.databasePath, end);
    }

    /**
     * 钱款报表
     */
    public AccountBalance[] getAccountBalances() {
        return calculateAccountBalance(this.databasePath);
    }

    /**
     * summary and reports are output parameters that the native code fills, and the int is the
     * result code. Callers must pass objects ready to be filled, not null.
     */
    public int getCustomSummaryReport(long start, long end, CustomReportSummary summary, List<CustomReport> reports) {
        return calculateCustomSummaryReport(this.databasePath, start, end, summary, reports);
    }

    /**
     * filter is passed in the native parameter named entryUUID. Results come back through summary
     * and the three lists.
     */
    public int getCustomDetailReport(long start, long end, String filter, CustomDetailReport summary, List<Manifest> manifestReports, List<CustomCategoryReport> categoryReports, List<CustomProductReport> productReports) {
        return calculateCustomDetailReport(this.databasePath, start, end, filter, summary, manifestReports, categoryReports, productReports);
    }

    /**
     * Same shape as getCustomDetailReport, but it fills the return-specific category and product
     * report types.
     */
    public int getCustomReturnDetailReport(long start, long end, String filter, CustomDetailReport summary, List<Manifest> manifestReports, List<CustomCategoryReturnReport> categoryReports, List<CustomProductReturnReport> productReports) {
        return calculateCustomReturnDetailReport(this.databasePath, start, end, filter, summary, manifestReports, categoryReports, productReports);
    }

    private native double calculateTodayPurchasesAmount(String databasePath);

    private native double calculateTodayShipmentAmount(String databasePath);

    private native double calculateThisMonthShipmentAmount(String databasePath);

    private native double calculateThisMonthPurchaseAmount(String databasePath);

    private native double calculateTotalInventoryAmount(String databasePath, long end);

    private native double calculateThisMonthGrossProfit(String databasePath);

    private native InventoryDetail calculateSingleProductInventoryInfo(String databasePath, String productUuid, String uintUuid, long end);

    private native InventoryDetail[] CalculateAllProductInventoryInfo(String databasePath, long end);

    private native PurchaseShipmentReport calculatePurchaseReport(String databasePath, long start, long end);

    private native PurchaseShipmentReport calculateShipmentReportData(String databasePath, long start, long end);

    private native ProfitReport calculateProfitReportData(String databasePath, long start, long end);

    private native InventoryReport calculateInventoryReportData(String databasePath, long end);

    private native AccountBalance[] calculateAccountBalance(String databasePath);

    private native int calculateCustomSummaryReport(String databasePath, long start, long end, CustomReportSummary summary, List<CustomReport> reports);

    private native int calculateCustomDetailReport(String databasePath, long start, long end, String entryUUID, CustomDetailReport summary, List<Manifest> manifestReports, List<CustomCategoryReport> categoryReports, List<CustomProductReport> productReports);

    private native int calculateCustomReturnDetailReport(String databasePath, long start, long end, String entryUUID, CustomDetailReport summary, List<Manifest> manifestReports, List<CustomCategoryReturnReport> categoryReports, List<CustomProductReturnReport> productReports);
}
