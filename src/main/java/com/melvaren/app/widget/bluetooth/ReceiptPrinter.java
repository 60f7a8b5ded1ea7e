/*
 * Turns a manifest or an analysis report into printable text and hands it to the shared printer
 * connection. Receipts go through ReceiptFormatter.buildReceipt; the inventory, purchase/shipment
 * and profit reports are first flattened into string rows, whose first cell is a name or date and
 * whose other cells are formatted numbers, and then laid out by ReceiptFormatter.buildTable under
 * a header with the same number of cells. Every path ends in sendToPrinter, which passes the
 * finished string and the caller's callback to PrinterConnectionManager. The class holds no state
 * of its own; one lazily created instance is shared.
 */
package com.melvaren.app.widget.bluetooth;

import com.melvaren.app.util.DateUtils;
import com.melvaren.app.util.NumberFormatUtils;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.InventoryReport;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ProfitReport;
import com.melvaren.lib.modcore.model.PurchaseShipmentReport;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印小票，并请求打印机打印.
 * Receipt formatting is done by {@link ReceiptFormatter}.
 */
public class ReceiptPrinter {

    private static ReceiptPrinter instance;

    private ReceiptPrinter() {
    }

    /**
     * synchronized makes the check-and-create atomic, so concurrent first calls share one
     * instance.
     */
    public static synchronized ReceiptPrinter getInstance() {
        if (instance == null) {
            instance = new ReceiptPrinter();
        }
        return instance;
    }

    /**
     * 对单据进行打印.
     */
    public void printReceipt(BookInfo bookInfo, Manifest manifest,
                             boolean showParty, boolean showRemark,
                             PrinterConnectionManager.ConnectionCallback callback) {
        // One showParty flag fills both the seller and buyer options, and showRemark both remark
        // options; buildReceipt only reads the member of each pair that matches the manifest's
        // type.
        printReceiptWithOptions(bookInfo, manifest, showParty, showParty, showRemark, showRemark, callback);
    }

    /**
     * 对单据进行打印（支持分别控制供应商、客户、供应商单据备注、客户单据备注）.
     */
    public void printReceiptWithOptions(BookInfo bookInfo, Manifest manifest,
                                         boolean showSeller, boolean showBuyer,
                                         boolean showSellerRemark, boolean showBuyerRemark,
                                         PrinterConnectionManager.ConnectionCallback callback) {
        // lineWidth keeps its default of 30.
        ReceiptFormatter.PrintOptions options = new ReceiptFormatter.PrintOptions();
        options.showSeller = showSeller;
        options.showBuyer = showBuyer;
        options.showSellerRemark = showSellerRemark;
        options.showBuyerRemark = showBuyerRemark;
        StringBuilder receipt = ReceiptFormatter.buildReceipt(bookInfo, manifest, options);
        sendToPrinter(receipt, callback);
    }

    /*
     * 发送到小票打印机.
     */
    private void sendToPrinter(StringBuilder receipt, PrinterConnectionManager.ConnectionCallback callback) {
        // The connection receives the finished text as a String along with the caller's callback.
        PrinterConnectionManager.getInstance().print(receipt.toString(), callback);
    }

    /**
     * 打印库存分析: 一个分类的商品 (名称、数量、金额) 和库存总额.
     */
    public void printInventoryReport(List<InventoryReport.ProductReport> products, String totalAmount,
                                     PrinterConnectionManager.ConnectionCallback callback) {
        List<String[]> rows = new ArrayList<>();
        for (InventoryReport.ProductReport product : products) {
            // Quantity uses the product's own decimal digits followed by its unit name; the amount
            // always has two decimals.
            rows.add(new String[]{product.getProductName(),
                    NumberFormatUtils.formatDecimals(product.getTotalCount(), product.getUnitDigits()) + product.getUnitName(),
                    NumberFormatUtils.formatDecimals(product.getTotalAmount(), 2)});
        }
        // totalAmount is appended exactly as passed in, while the other report totals are
        // formatted here.
        printTable("库存分析", new String[]{"商品名称", "数量", "金额"}, rows, "库存总额:￥" + totalAmount, callback);
    }

    /**
     * 进货 (type 1) 或出货 (type 2) 分析按交易日期打印.
     */
    public void printPurchaseShipmentByDate(int type, PurchaseShipmentReport report,
                                            PrinterConnectionManager.ConnectionCallback callback) {
        List<String[]> rows = new ArrayList<>();
        for (PurchaseShipmentReport.AmountReport item : report.getAmountReports()) {
            // Each date row pairs the day with that day's amount.
            rows.add(new String[]{day(item.getTime()), money(item.getTotalAmount())});
        }
        printPurchaseShipment(type, report, new String[]{"交易日期", "金额"}, rows, callback);
    }

    public void printPurchaseShipmentByCategory(int type, PurchaseShipmentReport report,
                                                PrinterConnectionManager.ConnectionCallback callback) {
        List<String[]> rows = new ArrayList<>();
        for (PurchaseShipmentReport.CategoryReport item : report.getCategoryReports()) {
            // Category counts always use two decimals and carry no unit.
            rows.add(new String[]{item.getCategoryName(), NumberFormatUtils.formatDecimals(item.getTotalCount(), 2),
                    money(item.getTotalAmount())});
        }
        printPurchaseShipment(type, report, new String[]{"商品分类", "数量", "金额"}, rows, callback);
    }

    public void printPurchaseShipmentByProduct(int type, PurchaseShipmentReport report,
                                               PrinterConnectionManager.ConnectionCallback callback) {
        List<String[]> rows = new ArrayList<>();
        for (PurchaseShipmentReport.ProductReport item : report.getProductReports()) {
            rows.add(new String[]{item.getProductName(),
                    NumberFormatUtils.formatDecimals(item.getTotalCount(), item.getUnitDigits()) + item.getUnitName(),
                    money(item.getTotalAmount())});
        }
        printPurchaseShipment(type, report, new String[]{"商品名称", "数量", "金额"}, rows, callback);
    }

    private void printPurchaseShipment(int type, PurchaseShipmentReport report, String[] header, List<String[]> rows,
                                       PrinterConnectionManager.ConnectionCallback callback) {
        // Any type other than 1 gets the shipment title.
        String title = type == 1 ? "进货分析" : "出货分析";
        printTable(title, header, rows, "合计:￥" + money(report.getTotalAmount()), callback);
    }

    public void printProfitByDate(ProfitReport report, PrinterConnectionManager.ConnectionCallback callback) {
        List<String[]> rows = new ArrayList<>();
        for (ProfitReport.AmountReport item : report.getAmountReports()) {
            rows.add(profitRow(day(item.getTime()), item.getTotalAmount(), item.getTotalProfit(), item.getProfitRate()));
        }
        printProfit(report, "交易日期", rows, callback);
    }

    public void printProfitByCategory(ProfitReport report, PrinterConnectionManager.ConnectionCallback callback) {
        List<String[]> rows = new ArrayList<>();
        for (ProfitReport.CategoryReport item : report.getCategoryReports()) {
            rows.add(profitRow(item.getCategoryName(), item.getTotalAmount(), item.getTotalProfit(), item.getProfitRate()));
        }
        printProfit(report, "商品分类", rows, callback);
    }

    public void printProfitByProduct(ProfitReport report, PrinterConnectionManager.ConnectionCallback callback) {
        List<String[]> rows = new ArrayList<>();
        for (ProfitReport.ProductReport item : report.getProductReports()) {
            rows.add(profitRow(item.getProductName(), item.getTotalAmount(), item.getTotalProfit(), item.getProfitRate()));
        }
        printProfit(report, "商品名称", rows, callback);
    }

    private void printProfit(ProfitReport report, String firstColumn, List<String[]> rows,
                             PrinterConnectionManager.ConnectionCallback callback) {
        // The total line reads like "毛利:￥12.00 毛利率:36.36%", with profit at two decimals and the
        // rate formatted by percent.
        String total = "毛利:￥" + money(report.getTotalProfitValue()) + " 毛利率:" + percent(report.getTotalProfitRate());
        printTable("毛利分析", new String[]{firstColumn, "销售额", "毛利", "毛利率"}, rows, total, callback);
    }

    private static String[] profitRow(String name, double amount, double profit, double rate) {
        // Cells follow the four-column profit header: name or date, sales amount, profit and rate.
        return new String[]{name, money(amount), money(profit), percent(rate)};
    }

    private static String money(double value) {
        return NumberFormatUtils.formatDecimals(value, 2);
    }

    /**
     * 0.3636 打印为 36.36%
     */
    private static String percent(double rate) {
        return NumberFormatUtils.formatDecimals(rate * 100, 2) + "%";
    }

    private static String day(long seconds) {
        // Item times are seconds, narrowed to int for DateUtils and printed as a date without
        // time.
        return DateUtils.formatTimestamp((int) seconds, "yyyy-MM-dd");
    }

    private void printTable(String title, String[] header, List<String[]> rows, String total,
                            PrinterConnectionManager.ConnectionCallback callback) {
        StringBuilder receipt = ReceiptFormatter.buildTable(title, header, rows, total,
                new ReceiptFormatter.PrintOptions().lineWidth);
        sendToPrinter(receipt, callback);
    }
}
