/*
 * Computes dashboard totals and reports from one book database. Most figures start in loadSheets,
 * which reads the manifests of one type and its return type, oldest first, and has loadFacts
 * attach to each one Fact per product with its count, its share of the final amount and its stock
 * cost. The reports then add those Facts into Sum buckets keyed by day, category name or product
 * and order the buckets with byAmount. Stock figures are read from inventory and inventory_flow by
 * inventoryDetail and calculateInventoryReportData, and account balances come from
 * TradeBook.accountBalance. Sums are kept unrounded; TradeBook.round2 applies only when a figure
 * is written into a result, and ratios go through rate.
 */
package com.melvaren.lib.modcore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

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
import com.melvaren.lib.modcore.model.SKUInventory;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Report and total calculations over one book database, read from its orders (manifest,
 * manifest_transaction), stock (inventory, inventory_flow) and money moves (fund_flow). Times are
 * in seconds; a bound of 0 or less means no bound. Returns count against sales or purchases: a
 * return manifest enters the reports on its own date with its amount negated. Amounts of a
 * manifest are final amounts (total × discount − erase), shared out over its lines in proportion
 * to the line amounts; the cost of a sale is the stock cost its lines took out (inventory_flow,
 * the average cost at the time of sale), and gross profit is sales amount − cost.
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
        // Net purchases from local midnight today with no upper bound, so manifests dated later
        // than now also count.
        return calculateTodayPurchasesAmount(this.databasePath);
    }

    /**
     * 今日发货总金额
     */
    public double getTodayShipmentAmount() {
        // Same bounds as the purchase total, over sales minus sales returns.
        return calculateTodayShipmentAmount(this.databasePath);
    }

    /**
     * 本月发货总金额
     */
    public double getThisMonthShipmentAmount() {
        // Counted from midnight on the first day of the current month, with no upper bound.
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
        // The callers (CalculateProvider, InventoryLoader) pass a warehouse id as end; a negative
        // one counts every warehouse.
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
        // null when no product has productUuid; uintUuid chooses the unit in which counts and
        // prices are given.
        return calculateSingleProductInventoryInfo(this.databasePath, productUuid, uintUuid, end);
    }

    /** 单品库存信息（InventoryHandler 的调用名），warehouseId 为负时为全部仓库 */
    public InventoryDetail getInventoryDetail(String productUuid, String unitUuid, long warehouseId) {
        return getSingleProductInventoryInfo(productUuid, unitUuid, warehouseId);
    }

    /**
     * 所有商品库存信息
     */
    public InventoryDetail[] getAllProductInventoryInfo(long end) {
        // The private method's name starts with a capital C, as the native symbol did.
        return CalculateAllProductInventoryInfo(this.databasePath, end);
    }

    /** 所有商品库存信息（InventoryHandler 的调用名），warehouseId 为负时为全部仓库 */
    public InventoryDetail[] getInventoryDetails(long warehouseId) {
        return getAllProductInventoryInfo(warehouseId);
    }

    /**
     * 进货报表
     */
    public PurchaseShipmentReport getPurchaseReport(long start, long end) {
        // start and end may be seconds or milliseconds, since seconds() converts large values; 0
        // or less leaves that side open.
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
        // Only sales and sales returns enter the profit report.
        return calculateProfitReportData(this.databasePath, start, end);
    }

    /**
     * 库存报表
     */
    public InventoryReport getInventoryReport() {
        // -1 counts every warehouse. getInventoryReportByPeriod passes the caller's value to the
        // same call instead.
        return calculateInventoryReportData(this.databasePath, -1);
    }

    /**
     * 指定仓库的库存报表：its only caller (InventoryReportPresenter through
     * calculate/analysisInventory/<id>) passes a warehouse id, -1 for every warehouse.
     */
    public InventoryReport getInventoryReportByPeriod(long end) {
        return calculateInventoryReportData(this.databasePath, end);
    }

    /**
     * 钱款报表
     */
    public AccountBalance[] getAccountBalances() {
        // One entry per listed account in _id order, each balance read by
        // TradeBook.accountBalance.
        return calculateAccountBalance(this.databasePath);
    }

    /**
     * summary and reports are output parameters filled here, and the int is the result code (0,
     * or -1 when either is null). Callers must pass objects ready to be filled.
     */
    public int getCustomSummaryReport(long start, long end, CustomReportSummary summary, List<CustomReport> reports) {
        // The list is appended to and the summary fields are added to with +=, so a summary object
        // reused from an earlier call would carry its old totals into the new ones.
        return calculateCustomSummaryReport(this.databasePath, start, end, summary, reports);
    }

    /**
     * filter (the customer's contact uuid; empty for every customer) is passed in the parameter
     * named entryUUID. Results come back through summary and the three lists.
     */
    public int getCustomDetailReport(long start, long end, String filter, CustomDetailReport summary, List<Manifest> manifestReports, List<CustomCategoryReport> categoryReports, List<CustomProductReport> productReports) {
        // As with the summary report, the lists are appended to and the summary's counts and
        // amounts are added to, not reset.
        return calculateCustomDetailReport(this.databasePath, start, end, filter, summary, manifestReports, categoryReports, productReports);
    }

    public int getCustomReturnDetailReport(long start, long end, String filter, CustomDetailReport summary, List<Manifest> manifestReports, List<CustomCategoryReturnReport> categoryReports, List<CustomProductReturnReport> productReports) {
        // Reports sales returns only, with amounts and counts turned positive by fillDetail.
        return calculateCustomReturnDetailReport(this.databasePath, start, end, filter, summary, manifestReports, categoryReports, productReports);
    }

    /** 没有分类的商品在报表中的分类名 */
    private static final String NO_CATEGORY = "未分类";

    /** 没有往来单位的销售单在客户报表中的名称 */
    private static final String WALK_IN_CUSTOMER = "散客";

    private SQLiteDatabase db() {
        // Each call goes through BaseServiceManager.database, which reopens the handle if it was
        // closed since the last call.
        return BaseServiceManager.database(databasePath);
    }

    /** 今日进货额（进货 − 进货退货） */
    private double calculateTodayPurchasesAmount(String databasePath) {
        return netAmount(Manifest.TYPE_PURCHASES, Manifest.TYPE_PURCHASES_RETURN, startOfToday(), 0);
    }

    /** 今日销售额（销售 − 销售退货） */
    private double calculateTodayShipmentAmount(String databasePath) {
        return netAmount(Manifest.TYPE_SHIPMENT, Manifest.TYPE_SHIPMENT_RETURN, startOfToday(), 0);
    }

    private double calculateThisMonthShipmentAmount(String databasePath) {
        return netAmount(Manifest.TYPE_SHIPMENT, Manifest.TYPE_SHIPMENT_RETURN, startOfMonth(), 0);
    }

    private double calculateThisMonthPurchaseAmount(String databasePath) {
        return netAmount(Manifest.TYPE_PURCHASES, Manifest.TYPE_PURCHASES_RETURN, startOfMonth(), 0);
    }

    /** 库存金额（成本）之和；end 为仓库ID，负数为全部仓库 */
    private double calculateTotalInventoryAmount(String databasePath, long end) {
        // The WHERE clause and warehouseArgs both test end < 0, so the placeholder appears exactly
        // when its argument is supplied; the summed amount column is the stock's cost value.
        return TradeBook.round2(TradeBook.queryDouble(db(), "SELECT SUM(amount) FROM inventory"
                + (end < 0 ? "" : " WHERE warehouseID = ?"), warehouseArgs(end)));
    }

    /** 本月毛利：本月销售额 − 成本，退货冲减 */
    private double calculateThisMonthGrossProfit(String databasePath) {
        double profit = 0;
        // A return has sign -1 and negative costs, so its profit is negative: a return of 100
        // whose goods had cost 60 takes 40 off the month's profit.
        for (Sheet sheet : loadSheets(Manifest.TYPE_SHIPMENT, Manifest.TYPE_SHIPMENT_RETURN, startOfMonth(), 0, null)) {
            profit += sheet.profit();
        }
        return TradeBook.round2(profit);
    }

    /** 单品库存，uintUuid 为显示数量和价格的单位（空为基本单位），end 为仓库ID，负数为全部仓库 */
    private InventoryDetail calculateSingleProductInventoryInfo(String databasePath, String productUuid, String uintUuid, long end) {
        SQLiteDatabase db = db();
        // The same normalised uuid is used for the query and for the map lookup, so the lookup
        // finds the row the query returned.
        Goods goods = loadGoods(db, TradeBook.nonNull(productUuid)).get(TradeBook.nonNull(productUuid));
        return goods == null ? null : inventoryDetail(db, goods, uintUuid, end);
    }

    /** 每个商品一条库存（基本单位），按商品排序；end 为仓库ID，负数为全部仓库 */
    private InventoryDetail[] CalculateAllProductInventoryInfo(String databasePath, long end) {
        SQLiteDatabase db = db();
        List<InventoryDetail> details = new ArrayList<>();
        for (Goods goods : loadGoods(db, null).values()) {
            // Each product is given in its base unit, because goods.unitUUID is passed as the
            // display unit.
            details.add(inventoryDetail(db, goods, goods.unitUUID, end));
        }
        return details.toArray(new InventoryDetail[0]);
    }

    /** 进货分析：进货 − 进货退货，按天、分类、商品 */
    private PurchaseShipmentReport calculatePurchaseReport(String databasePath, long start, long end) {
        return tradeReport(Manifest.TYPE_PURCHASES, Manifest.TYPE_PURCHASES_RETURN, start, end);
    }

    /** 销售分析：销售 − 销售退货，按天、分类、商品 */
    private PurchaseShipmentReport calculateShipmentReportData(String databasePath, long start, long end) {
        return tradeReport(Manifest.TYPE_SHIPMENT, Manifest.TYPE_SHIPMENT_RETURN, start, end);
    }

    /** 毛利分析：销售额、成本和毛利，按天、分类、商品，退货冲减 */
    private ProfitReport calculateProfitReportData(String databasePath, long start, long end) {
        // LinkedHashMaps keep first-seen order; since sheets come oldest first, the day rows come
        // out in date order.
        Map<String, Sum> days = new LinkedHashMap<>();
        Map<String, Sum> categories = new LinkedHashMap<>();
        Map<String, Sum> products = new LinkedHashMap<>();
        double amount = 0;
        double cost = 0;
        for (Sheet sheet : loadSheets(Manifest.TYPE_SHIPMENT, Manifest.TYPE_SHIPMENT_RETURN, start, end, null)) {
            // The bucket key is the day's local midnight in seconds as text, and time keeps the
            // same value as a number.
            Sum day = sum(days, String.valueOf(dayOf(sheet.date)));
            day.time = dayOf(sheet.date);
            day.amount += sheet.amount();
            // cost() sums the facts' stock costs; for a return they are negative, which lowers the
            // period's cost.
            day.cost += sheet.cost();
            amount += sheet.amount();
            cost += sheet.cost();
            // Facts already carry the sheet's sign, so category and product sums are net of
            // returns.
            for (Fact fact : sheet.facts) {
                add(sum(categories, fact.category), fact);
                add(product(products, fact), fact);
            }
        }
        List<ProfitReport.AmountReport> amountReports = new ArrayList<>();
        for (Sum day : days.values()) {
            ProfitReport.AmountReport report = new ProfitReport.AmountReport();
            report.setTime(day.time);
            report.setTotalAmount(TradeBook.round2(day.amount));
            report.setTotalProfit(TradeBook.round2(day.profit()));
            // rate rounds to four places: profit 25 on an amount of 100 gives 0.25, and an amount
            // under 0.005 gives 0.
            report.setProfitRate(rate(day.profit(), day.amount));
            amountReports.add(report);
        }
        List<ProfitReport.CategoryReport> categoryReports = new ArrayList<>();
        for (Sum category : byAmount(categories)) {
            ProfitReport.CategoryReport report = new ProfitReport.CategoryReport();
            report.setCategoryName(category.name);
            report.setTotalAmount(TradeBook.round2(category.amount));
            report.setTotalProfit(TradeBook.round2(category.profit()));
            report.setProfitRate(rate(category.profit(), category.amount));
            categoryReports.add(report);
        }
        List<ProfitReport.ProductReport> productReports = new ArrayList<>();
        for (Sum product : byAmount(products)) {
            ProfitReport.ProductReport report = new ProfitReport.ProductReport();
            report.setProductName(product.name);
            report.setTotalAmount(TradeBook.round2(product.amount));
            report.setTotalProfit(TradeBook.round2(product.profit()));
            report.setProfitRate(rate(product.profit(), product.amount));
            productReports.add(report);
        }
        ProfitReport report = new ProfitReport();
        report.setAmountReports(amountReports.toArray(new ProfitReport.AmountReport[0]));
        report.setCategoryReports(categoryReports.toArray(new ProfitReport.CategoryReport[0]));
        report.setProductReports(productReports.toArray(new ProfitReport.ProductReport[0]));
        // Total profit is taken from the unrounded totals, so it can differ by a cent from the sum
        // of the rounded rows.
        report.setTotalProfitValue(TradeBook.round2(amount - cost));
        report.setTotalProfitRate(rate(amount - cost, amount));
        return report;
    }

    /**
     * 库存报表：每个商品的库存数量（基本单位）和金额（成本），各分类的金额，及其占总库存金额的比例。
     * end 为仓库ID（见 getInventoryReportByPeriod），负数为全部仓库。
     */
    private InventoryReport calculateInventoryReportData(String databasePath, long end) {
        SQLiteDatabase db = db();
        Map<String, double[]> stock = new HashMap<>();
        // One row per product with its stock count and cost amount; the warehouse filter and its
        // argument are added together.
        Cursor c = db.rawQuery("SELECT goodsUUID, SUM(count), SUM(amount) FROM inventory"
                + (end < 0 ? "" : " WHERE warehouseID = ?") + " GROUP BY goodsUUID", warehouseArgs(end));
        try {
            while (c.moveToNext()) {
                stock.put(c.getString(0), new double[]{c.getDouble(1), c.getDouble(2)});
            }
        } finally {
            c.close();
        }
        // Products come from the catalog, so stock rows whose goodsUUID has no product row are not
        // reported.
        List<Goods> goods = new ArrayList<>(loadGoods(db, null).values());
        double total = 0;
        Map<String, Sum> categories = new LinkedHashMap<>();
        for (Goods product : goods) {
            // A product without stock gets zeros, so every catalog product appears in the report.
            double[] figures = stock.containsKey(product.uuid) ? stock.get(product.uuid) : new double[2];
            // The total is completed in this first pass because the second pass needs it for every
            // product's rate.
            total += figures[1];
            // Categories are keyed by name, so two categories with the same name share one bucket.
            sum(categories, product.category).amount += figures[1];
        }
        List<InventoryReport.ProductReport> productReports = new ArrayList<>();
        for (Goods product : goods) {
            double[] figures = stock.containsKey(product.uuid) ? stock.get(product.uuid) : new double[2];
            InventoryReport.ProductReport report = new InventoryReport.ProductReport();
            report.setProductUUID(product.uuid);
            report.setProductName(product.name);
            report.setCategoryName(product.category);
            report.setUnitName(product.unitName);
            report.setUnitDigits(product.digits);
            report.setTotalCount(figures[0]);
            report.setTotalAmount(TradeBook.round2(figures[1]));
            // Example: a product holding 30 of a total of 120 gets a rate of 0.25.
            report.setRate(rate(figures[1], total));
            productReports.add(report);
        }
        List<InventoryReport.CategoryReport> categoryReports = new ArrayList<>();
        for (Sum category : byAmount(categories)) {
            InventoryReport.CategoryReport report = new InventoryReport.CategoryReport();
            report.setCategoryName(category.name);
            report.setTotalAmount(TradeBook.round2(category.amount));
            report.setRate(rate(category.amount, total));
            categoryReports.add(report);
        }
        InventoryReport report = new InventoryReport();
        report.setProductReports(productReports.toArray(new InventoryReport.ProductReport[0]));
        report.setCategoryReports(categoryReports.toArray(new InventoryReport.CategoryReport[0]));
        report.setTotalInventoryAmount(TradeBook.round2(total));
        return report;
    }

    /**
     * 钱款报表：现金（及其子账户）、微信和自建账户的余额（资金流水之和）；赊购、赊销、储值卡和收支
     * 类别账户不列出。
     */
    private AccountBalance[] calculateAccountBalance(String databasePath) {
        SQLiteDatabase db = db();
        // 系统账户被 clearAll 清空后先重建
        TradeBook.accountMark(db, TradeBook.CASH_ACCOUNT);
        // The self-join brings in the parent's name and uuid, blank for a top-level account; a
        // NULL accountType counts as blank, so such an account is listed.
        Cursor c = db.rawQuery("SELECT a.uuid, a.accountName, IFNULL(p.accountName, ''), IFNULL(p.uuid, '')"
                + " FROM account a LEFT JOIN account p ON p.uuid = a.accountParentUUID"
                + " WHERE IFNULL(a.accountType, '') NOT IN ('credit', 'card', 'income', 'expense')"
                + " ORDER BY a._id", null);
        List<AccountBalance> balances = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                AccountBalance balance = new AccountBalance();
                balance.setAccountUUID(c.getString(0));
                balance.setAccountName(TradeBook.nonNull(c.getString(1)));
                balance.setAccountParentName(c.getString(2));
                balance.setAccountParentUUID(c.getString(3));
                // One balance query per listed account.
                balance.setBalance(TradeBook.accountBalance(db, c.getString(0)));
                balances.add(balance);
            }
        } finally {
            c.close();
        }
        return balances.toArray(new AccountBalance[0]);
    }

    /**
     * 客户销售汇总：每个客户一条（销售、退货、净销售、毛利、赊销及尚欠金额），按净销售额从高到低；
     * 比例为占全部客户合计的比例，summary 为合计。
     */
    private int calculateCustomSummaryReport(String databasePath, long start, long end, CustomReportSummary summary, List<CustomReport> reports) {
        // Null outputs return -1 before the database is touched.
        if (summary == null || reports == null) {
            return -1;
        }
        SQLiteDatabase db = db();
        // One CustomReport per contact value, in order of first appearance; customerName names a
        // group WALK_IN_CUSTOMER when the contact lookup gives no name.
        Map<String, CustomReport> customs = new LinkedHashMap<>();
        double returnedCount = 0;
        for (Sheet sheet : loadSheets(Manifest.TYPE_SHIPMENT, Manifest.TYPE_SHIPMENT_RETURN, start, end, null)) {
            CustomReport custom = customs.get(sheet.contact);
            if (custom == null) {
                custom = new CustomReport();
                custom.customUUID = sheet.contact;
                custom.customName = customerName(db, sheet.contact);
                customs.put(sheet.contact, custom);
            }
            // Profit adds sales and subtracts returns, since sheet.profit() is signed.
            custom.totalProfitAmount += sheet.profit();
            if (sheet.sign > 0) {
                custom.totalSaleAmount += sheet.payable;
                custom.totalManifestCount++;
                // A credit sale counts as such only while the manifest is not marked returned.
                if (sheet.isCredit() && !sheet.returned) {
                    custom.totalCreditSaleAmount += sheet.payable;
                    custom.totalCreditSaleCount++;
                }
                // Outstanding debt counts only above 0.005, so a remaining 0.004 is treated as
                // settled.
                if (sheet.isCredit() && sheet.arapAmount > 0.005) {
                    custom.totalARAmount += sheet.arapAmount;
                    custom.totalARCount++;
                }
            } else {
                custom.totalReturnAmount += sheet.payable;
                custom.totalReturnManifestCount++;
                // A return's facts have negative counts, so subtracting count() adds up returned
                // units: a return of 3 units adds 3.
                returnedCount -= sheet.count();
            }
        }
        for (CustomReport custom : customs.values()) {
            custom.netSaleAmount = TradeBook.round2(custom.totalSaleAmount - custom.totalReturnAmount);
            custom.netSaleManifestCount = (int) custom.totalManifestCount - custom.totalReturnManifestCount;
            // divide gives 0 for a zero count, so a customer with only returns has a per-manifest
            // amount of 0.
            custom.perManifestAmount = TradeBook.round2(divide(custom.totalSaleAmount, custom.totalManifestCount));
            custom.manifestReturnAmount = TradeBook.round2(divide(custom.totalReturnAmount, custom.totalReturnManifestCount));
            summary.totalSaleAmount += custom.totalSaleAmount;
            summary.totalReturnAmount += custom.totalReturnAmount;
            summary.totalProfitAmount += custom.totalProfitAmount;
            summary.netCreditSaleAmount += custom.totalCreditSaleAmount;
            summary.totalARAmount += custom.totalARAmount;
            summary.totalSaleManifestCount += (int) custom.totalManifestCount;
            summary.totalReturnManifestCount += custom.totalReturnManifestCount;
            summary.netCreditSaleManifestCount += custom.totalCreditSaleCount;
            summary.aRManifestCount += custom.totalARCount;
        }
        // The totals are rounded before the net sale and the ratios are taken from them.
        summary.totalSaleAmount = TradeBook.round2(summary.totalSaleAmount);
        summary.totalReturnAmount = TradeBook.round2(summary.totalReturnAmount);
        summary.netSaleAmount = TradeBook.round2(summary.totalSaleAmount - summary.totalReturnAmount);
        summary.totalProfitAmount = TradeBook.round2(summary.totalProfitAmount);
        // The profit ratio is measured against net sales, not gross sales.
        summary.profitRatio = rate(summary.totalProfitAmount, summary.netSaleAmount);
        summary.netCreditSaleAmount = TradeBook.round2(summary.netCreditSaleAmount);
        summary.totalARAmount = TradeBook.round2(summary.totalARAmount);
        summary.totalCustomCount = customs.size();
        summary.perManifestAmount = TradeBook.round2(divide(summary.totalSaleAmount, summary.totalSaleManifestCount));
        summary.perCustomAmount = TradeBook.round2(divide(summary.netSaleAmount, summary.totalCustomCount));
        summary.netSaleManifestCount = summary.totalSaleManifestCount - summary.totalReturnManifestCount;
        summary.manifestReturnAmount = TradeBook.round2(divide(summary.totalReturnAmount, summary.totalReturnManifestCount));
        // Average returned units per return manifest, rounded to a whole number: 7 units over 2
        // returns is 3.5 and gives 4.
        summary.manifestReturnCount = (int) Math.round(divide(returnedCount, summary.totalReturnManifestCount));
        List<CustomReport> list = new ArrayList<>(customs.values());
        for (CustomReport custom : list) {
            custom.totalSaleAmount = TradeBook.round2(custom.totalSaleAmount);
            custom.totalReturnAmount = TradeBook.round2(custom.totalReturnAmount);
            custom.totalProfitAmount = TradeBook.round2(custom.totalProfitAmount);
            custom.totalCreditSaleAmount = TradeBook.round2(custom.totalCreditSaleAmount);
            custom.totalARAmount = TradeBook.round2(custom.totalARAmount);
            // Ratios use the rounded figures and the rounded summary totals set above.
            custom.saleAmountRatio = rate(custom.totalSaleAmount, summary.totalSaleAmount);
            custom.profitRatio = rate(custom.totalProfitAmount, summary.totalProfitAmount);
            custom.netSaleAmountRatio = rate(custom.netSaleAmount, summary.netSaleAmount);
            custom.returnAmountRatio = rate(custom.totalReturnAmount, summary.totalReturnAmount);
        }
        Collections.sort(list, new Comparator<CustomReport>() {
            @Override
            public int compare(CustomReport a, CustomReport b) {
                // Highest net sales first; Collections.sort is stable, so equal values keep
                // first-seen order.
                return Double.compare(b.netSaleAmount, a.netSaleAmount);
            }
        });
        // The sorted reports are appended to the caller's list.
        reports.addAll(list);
        return 0;
    }

    /**
     * 客户销售明细：该客户（entryUUID 为其往来单位 uuid，空为全部客户）在期间内的销售单（新的在前），
     * 按分类和商品的销售额、数量和毛利；summary 为单据数、金额，及仍有欠款的赊销单数和尚欠金额。
     */
    private int calculateCustomDetailReport(String databasePath, long start, long end, String entryUUID, CustomDetailReport summary, List<Manifest> manifestReports, List<CustomCategoryReport> categoryReports, List<CustomProductReport> productReports) {
        if (summary == null || manifestReports == null || categoryReports == null || productReports == null) {
            return -1;
        }
        // Passing TYPE_SHIPMENT for both types makes the IN clause match sales only, so returns
        // are left out.
        List<Sheet> sheets = loadSheets(Manifest.TYPE_SHIPMENT, Manifest.TYPE_SHIPMENT, start, end, entryUUID);
        Map<String, Sum> categories = new LinkedHashMap<>();
        Map<String, Sum> products = new LinkedHashMap<>();
        fillDetail(sheets, summary, manifestReports, categories, products);
        for (Sum category : byAmount(categories)) {
            CustomCategoryReport report = new CustomCategoryReport();
            report.categoryName = category.name;
            report.totalSaleAmount = TradeBook.round2(category.amount);
            report.totalProfitAmount = TradeBook.round2(category.profit());
            report.profitRatio = rate(category.profit(), category.amount);
            // The category's product count is its total quantity in base units, rounded to a whole
            // number.
            report.productCount = (int) Math.round(category.count);
            categoryReports.add(report);
        }
        for (Sum product : byAmount(products)) {
            CustomProductReport report = new CustomProductReport();
            report.productName = product.name;
            report.categoryName = product.category;
            report.totalSaleAmount = TradeBook.round2(product.amount);
            report.totalSaleCount = product.count;
            report.totalProfitAmount = TradeBook.round2(product.profit());
            report.profitRatio = rate(product.profit(), product.amount);
            report.productUnit = product.unitName;
            report.unitDigitsCount = product.digits;
            productReports.add(report);
        }
        return 0;
    }

    /**
     * 客户退货明细：同 calculateCustomDetailReport，但为销售退货单，金额和数量为退回的正数，
     * 比例为占全部退货金额的比例；summary 的应收应付项为赊销退货单。
     */
    private int calculateCustomReturnDetailReport(String databasePath, long start, long end, String entryUUID, CustomDetailReport summary, List<Manifest> manifestReports, List<CustomCategoryReturnReport> categoryReports, List<CustomProductReturnReport> productReports) {
        if (summary == null || manifestReports == null || categoryReports == null || productReports == null) {
            return -1;
        }
        // Both types are TYPE_SHIPMENT_RETURN, so only sales returns are read.
        List<Sheet> sheets = loadSheets(Manifest.TYPE_SHIPMENT_RETURN, Manifest.TYPE_SHIPMENT_RETURN, start, end, entryUUID);
        Map<String, Sum> categories = new LinkedHashMap<>();
        Map<String, Sum> products = new LinkedHashMap<>();
        fillDetail(sheets, summary, manifestReports, categories, products);
        // Ratios are against the unrounded total of all categories, which equals the total of all
        // products.
        double total = 0;
        for (Sum category : categories.values()) {
            total += category.amount;
        }
        for (Sum category : byAmount(categories)) {
            CustomCategoryReturnReport report = new CustomCategoryReturnReport();
            report.categoryName = category.name;
            report.totalSaleAmount = TradeBook.round2(category.amount);
            report.amountRatio = rate(category.amount, total);
            report.productCount = (int) Math.round(category.count);
            categoryReports.add(report);
        }
        for (Sum product : byAmount(products)) {
            CustomProductReturnReport report = new CustomProductReturnReport();
            report.productName = product.name;
            report.categoryName = product.category;
            report.totalSaleAmount = TradeBook.round2(product.amount);
            report.totalSaleCount = product.count;
            report.amountRatio = rate(product.amount, total);
            report.productUnit = product.unitName;
            report.unitDigitsCount = product.digits;
            productReports.add(report);
        }
        return 0;
    }

    /**
     * The detail reports' shared part: summary, the manifests newest first, and the lines summed by
     * category and product, all as positive figures (a return's own amounts).
     */
    private void fillDetail(List<Sheet> sheets, CustomDetailReport summary, List<Manifest> manifestReports,
                            Map<String, Sum> categories, Map<String, Sum> products) {
        // When ServiceManager.open gives null no manifests are listed, but the summary and sums
        // are still filled.
        ServiceManager manager = ServiceManager.open(databasePath);
        ManifestService manifestService = manager == null ? null : manager.getManifestService();
        // Walked backwards, since loadSheets returns oldest first and the report lists newest
        // first.
        for (int i = sheets.size() - 1; i >= 0; i--) {
            Sheet sheet = sheets.get(i);
            summary.totalManifestCount++;
            summary.totalManifestAmount += sheet.payable;
            // 销售单：仍有欠款的赊销单及尚欠金额；退货单：赊销的退货单及其金额
            if (sheet.isCredit() && (sheet.sign < 0 || sheet.arapAmount > 0.005)) {
                summary.totalARAPManifestCount++;
                // A sale adds what is still owed on it; a return adds its whole payable.
                summary.totalARAPManifestAmount += sheet.sign > 0 ? sheet.arapAmount : sheet.payable;
            }
            // One getManifest call per sheet; a null result leaves the manifest out of the list,
            // though it is already counted in the summary.
            Manifest manifest = manifestService == null ? null : manifestService.getManifest(sheet.id);
            if (manifest != null) {
                manifestReports.add(manifest);
            }
            for (Fact fact : sheet.facts) {
                // times(-1) turns a return's negative count, amount and cost positive; sales are
                // multiplied by 1 and stay as they are.
                Fact own = fact.times(sheet.sign);
                add(sum(categories, own.category), own);
                add(product(products, own), own);
            }
        }
        summary.totalManifestAmount = TradeBook.round2(summary.totalManifestAmount);
        summary.totalARAPManifestAmount = TradeBook.round2(summary.totalARAPManifestAmount);
    }

    /** 进货或销售分析（type 为进货或销售，returnType 为其退货） */
    private PurchaseShipmentReport tradeReport(int type, int returnType, long start, long end) {
        Map<String, Sum> days = new LinkedHashMap<>();
        Map<String, Sum> categories = new LinkedHashMap<>();
        Map<String, Sum> products = new LinkedHashMap<>();
        double total = 0;
        // Each sheet adds its signed amount, so returns reduce the day, category and product
        // totals.
        for (Sheet sheet : loadSheets(type, returnType, start, end, null)) {
            Sum day = sum(days, String.valueOf(dayOf(sheet.date)));
            day.time = dayOf(sheet.date);
            day.amount += sheet.amount();
            total += sheet.amount();
            for (Fact fact : sheet.facts) {
                add(sum(categories, fact.category), fact);
                add(product(products, fact), fact);
            }
        }
        List<PurchaseShipmentReport.AmountReport> amountReports = new ArrayList<>();
        for (Sum day : days.values()) {
            PurchaseShipmentReport.AmountReport report = new PurchaseShipmentReport.AmountReport();
            report.setTime(day.time);
            report.setTotalAmount(TradeBook.round2(day.amount));
            amountReports.add(report);
        }
        List<PurchaseShipmentReport.CategoryReport> categoryReports = new ArrayList<>();
        for (Sum category : byAmount(categories)) {
            PurchaseShipmentReport.CategoryReport report = new PurchaseShipmentReport.CategoryReport();
            report.setCategoryName(category.name);
            report.setTotalAmount(TradeBook.round2(category.amount));
            report.setTotalCount(category.count);
            categoryReports.add(report);
        }
        List<PurchaseShipmentReport.ProductReport> productReports = new ArrayList<>();
        for (Sum product : byAmount(products)) {
            PurchaseShipmentReport.ProductReport report = new PurchaseShipmentReport.ProductReport();
            report.setProductName(product.name);
            report.setProductUUID(product.goodsUUID);
            // Product rows carry the goods uuid, which is empty for lines without a catalog
            // product.
            report.setTotalAmount(TradeBook.round2(product.amount));
            report.setTotalCount(product.count);
            report.setUnitName(product.unitName);
            report.setUnitDigits(product.digits);
            productReports.add(report);
        }
        PurchaseShipmentReport report = new PurchaseShipmentReport();
        report.setAmountReports(amountReports.toArray(new PurchaseShipmentReport.AmountReport[0]));
        report.setCategoryReports(categoryReports.toArray(new PurchaseShipmentReport.CategoryReport[0]));
        report.setProductReports(productReports.toArray(new PurchaseShipmentReport.ProductReport[0]));
        report.setTotalAmount(TradeBook.round2(total));
        return report;
    }

    /** 期间内 type 单据的金额减去 returnType 单据的金额 */
    private double netAmount(int type, int returnType, long start, long end) {
        // Example: purchases of 300 and 120 and a purchase return of 50 give 370.
        double total = 0;
        for (Sheet sheet : loadSheets(type, returnType, start, end, null)) {
            total += sheet.amount();
        }
        return TradeBook.round2(total);
    }

    /** 一张单据在报表中的数字 */
    private static class Sheet {
        String id;
        int type;
        /** 退货单为 -1，其余为 1 */
        int sign;
        /**
         * Manifest time in seconds, as stored in dateInSecond.
         */
        long date;
        /** 应付金额：总额 × 折扣 − 抹零 − 抵消（正数） */
        double payable;
        /**
         * Contact uuid of the manifest, used as the customer key in the summary report.
         */
        String contact;
        /**
         * The manifest's payment account uuid, which isCredit tests.
         */
        String payAccount;
        /**
         * Read from arapAmount and treated by the reports as the amount still owed.
         */
        double arapAmount;
        /**
         * True when the manifest's isReturned flag is set; a credit sale so marked is not counted
         * as a credit sale.
         */
        boolean returned;
        /** 各商品的数字，退货单为负 */
        List<Fact> facts = new ArrayList<>();

        double amount() {
            // A return with payable 80 gives -80.
            return sign * payable;
        }

        double cost() {
            // Costs keep the sign loadFacts gave them: positive for stock taken out, negative for
            // stock put back or brought in.
            double cost = 0;
            for (Fact fact : facts) {
                cost += fact.cost;
            }
            return cost;
        }

        double profit() {
            return amount() - cost();
        }

        double count() {
            double count = 0;
            for (Fact fact : facts) {
                count += fact.count;
            }
            return count;
        }

        boolean isCredit() {
            // Delegates to TradeBook.isCreditAccount on the payment account's uuid.
            return TradeBook.isCreditAccount(payAccount);
        }
    }

    /** 单据中一个商品的数字：基本单位数量、分摊到的金额和出库成本，退货单为负 */
    private static class Fact {
        /**
         * Defaults are empty strings and NO_CATEGORY, so a Fact made without a product still gives
         * a usable key and category.
         */
        String goodsUUID = "";
        String name = "";
        String category = NO_CATEGORY;
        String unitName = "";
        int digits;
        double count;
        double amount;
        double cost;

        String key() {
            // Lines without a goods uuid are keyed by a leading # and their name, so they merge by
            // name and stay apart from uuid keys.
            return goodsUUID.isEmpty() ? "#" + name : goodsUUID;
        }

        Fact times(int sign) {
            // Returns a new Fact with count, amount and cost multiplied by sign; the original is
            // left unchanged.
            Fact fact = new Fact();
            fact.goodsUUID = goodsUUID;
            fact.name = name;
            fact.category = category;
            fact.unitName = unitName;
            fact.digits = digits;
            fact.count = count * sign;
            fact.amount = amount * sign;
            fact.cost = cost * sign;
            return fact;
        }
    }

    /** 按键（日期、分类或商品）累加的数字 */
    private static class Sum {
        /**
         * name is the bucket key, or the product name for product buckets; time is set only for
         * day buckets.
         */
        String name = "";
        String goodsUUID = "";
        String category = "";
        String unitName = "";
        int digits;
        long time;
        double count;
        double amount;
        double cost;

        double profit() {
            return amount - cost;
        }
    }

    /** 商品目录中的一个商品及其分类名、基本单位 */
    private static class Goods {
        String uuid;
        String name;
        String categoryUUID;
        /**
         * Category name, NO_CATEGORY when the product has none.
         */
        String category;
        String unitUUID;
        String unitName;
        int digits;
        double sellPrice;
        String memo;
        String image;
        String barCode;
        String merchantCode;
        String skuUUID;
    }

    /**
     * Manifests of the two types in the time range (and of the contact when given), oldest first,
     * each with its lines summed per product.
     */
    private List<Sheet> loadSheets(int type, int returnType, long start, long end, String contactUUID) {
        SQLiteDatabase db = db();
        StringBuilder where = new StringBuilder("type IN (?, ?)");
        List<String> args = new ArrayList<>(Arrays.asList(String.valueOf(type), String.valueOf(returnType)));
        // Both bounds may arrive in milliseconds; seconds() brings large values to seconds before
        // they are compared.
        start = seconds(start);
        end = seconds(end);
        // Only positive bounds add a condition, so 0 or less leaves that side of the range open.
        if (start > 0) {
            where.append(" AND dateInSecond >= ?");
            args.add(String.valueOf(start));
        }
        if (end > 0) {
            where.append(" AND dateInSecond <= ?");
            args.add(String.valueOf(end));
        }
        // The contact filter is added only for a non-empty uuid, so null and empty both mean every
        // contact.
        if (!TextUtils.isEmpty(contactUUID)) {
            where.append(" AND contactUUID = ?");
            args.add(contactUUID);
        }
        List<Sheet> sheets = new ArrayList<>();
        // The WHERE text is built only from constant fragments, and every value is bound as an
        // argument. Rows come oldest first, with ties broken by _id.
        Cursor c = db.rawQuery("SELECT uuid, type, dateInSecond, amount, discount, eraseAmount, lessAmount,"
                + " contactUUID, payAccountUUID, arapAmount, isReturned FROM manifest WHERE " + where
                + " ORDER BY dateInSecond, _id", args.toArray(new String[0]));
        try {
            while (c.moveToNext()) {
                Sheet sheet = new Sheet();
                sheet.id = c.getString(0);
                sheet.type = c.getInt(1);
                // Only the two return types get -1; any other type counts as 1.
                sheet.sign = sheet.type == Manifest.TYPE_PURCHASES_RETURN || sheet.type == Manifest.TYPE_SHIPMENT_RETURN ? -1 : 1;
                sheet.date = c.getLong(2);
                // Example: amount 200, discount 0.9, erase 3 and less 0 give a payable of 200 ×
                // 0.9 − 3 − 0 = 177.
                sheet.payable = TradeBook.round2(c.getDouble(3) * c.getDouble(4) - c.getDouble(5) - c.getDouble(6));
                sheet.contact = TradeBook.nonNull(c.getString(7));
                sheet.payAccount = TradeBook.nonNull(c.getString(8));
                sheet.arapAmount = c.getDouble(9);
                sheet.returned = c.getInt(10) != 0;
                sheets.add(sheet);
            }
        } finally {
            c.close();
        }
        // The catalog is loaded once for all sheets, and not at all when there are none.
        if (!sheets.isEmpty()) {
            Map<String, Goods> goods = loadGoods(db, null);
            for (Sheet sheet : sheets) {
                // Two queries per sheet: its stock moves and its lines.
                loadFacts(db, sheet, goods);
            }
        }
        return sheets;
    }

    /**
     * Sums the manifest's lines per product: the count in base units, the final amount shared out
     * in proportion to the line amounts (count × price × line discount), and the cost the
     * manifest's stock moves took out (a purchase's cost is negative: it put stock in).
     */
    private void loadFacts(SQLiteDatabase db, Sheet sheet, Map<String, Goods> goods) {
        Map<String, Double> costs = new HashMap<>();
        Cursor f = db.rawQuery("SELECT goodsUUID, SUM(amount) FROM inventory_flow WHERE manifestUUID = ?"
                + " GROUP BY goodsUUID", new String[]{sheet.id});
        try {
            while (f.moveToNext()) {
                // Stock taken out is a negative move, so negating it gives a positive cost: a sale
                // that moved -60 has a cost of 60.
                costs.put(TradeBook.nonNull(f.getString(0)), -f.getDouble(1));
            }
        } finally {
            f.close();
        }
        List<Object[]> lines = new ArrayList<>();
        double lineTotal = 0;
        Cursor c = db.rawQuery("SELECT goodsUUID, goodsName, category, unit, unitUUID, count, price, discount"
                + " FROM manifest_transaction WHERE manifestUUID = ? ORDER BY _id", new String[]{sheet.id});
        try {
            while (c.moveToNext()) {
                // A line discount of 0 is read as 1, that is, no discount.
                double discount = c.getDouble(7) == 0 ? 1 : c.getDouble(7);
                // Example: count 2 at price 50 with discount 0.8 gives a line amount of 80.
                double lineAmount = c.getDouble(5) * c.getDouble(6) * discount;
                lineTotal += lineAmount;
                lines.add(new Object[]{TradeBook.nonNull(c.getString(0)), TradeBook.nonNull(c.getString(1)),
                        TradeBook.nonNull(c.getString(2)), TradeBook.nonNull(c.getString(3)),
                        TradeBook.nonNull(c.getString(4)), c.getDouble(5), lineAmount});
            }
        } finally {
            c.close();
        }
        Map<String, Fact> facts = new LinkedHashMap<>();
        for (Object[] line : lines) {
            String goodsUUID = (String) line[0];
            Goods product = goods.get(goodsUUID);
            Fact fact = new Fact();
            fact.goodsUUID = goodsUUID;
            fact.name = product != null ? product.name : (String) line[1];
            // A second line of the same product joins the first Fact, which keeps the category,
            // unit and cost set when it was first seen.
            if (facts.containsKey(fact.key())) {
                fact = facts.get(fact.key());
            } else {
                // loadGoods already puts NO_CATEGORY in place of an empty category, so a catalog
                // product always gets its catalog category, and the line's own text is used only
                // for lines without one.
                String category = product != null && !product.category.isEmpty() ? product.category : (String) line[2];
                fact.category = category.isEmpty() ? NO_CATEGORY : category;
                fact.unitName = product != null ? product.unitName : (String) line[3];
                fact.digits = product != null ? product.digits : 0;
                // The cost is looked up by goods uuid and set once per product, so repeated lines
                // do not add it twice.
                Double cost = costs.get(goodsUUID);
                // 出库为负的库存变动，成本为其相反数；退货单的变动为正，成本即为负
                fact.cost = cost == null ? 0 : cost;
                facts.put(fact.key(), fact);
            }
            // Counts are in base units: 3 of a unit with ratio 12 adds 36, negated on a return.
            fact.count += sheet.sign * (Double) line[5] * ratio(db, product, (String) line[4]);
            // The payable is shared out by line amount, so a payable of 177 over lines of 80 and
            // 120 gives 70.8 and 106.2. If the lines total 0, each line gets an equal share.
            double share = lineTotal != 0 ? sheet.payable * (Double) line[6] / lineTotal : sheet.payable / lines.size();
            fact.amount += sheet.sign * share;
        }
        sheet.facts.addAll(facts.values());
    }

    /** 商品（goodsUUID 为空时为全部），按商品排序 */
    private static Map<String, Goods> loadGoods(SQLiteDatabase db, String goodsUUID) {
        Map<String, Goods> goods = new LinkedHashMap<>();
        // LEFT JOINs keep products without a category or unit; the unit name then falls back to
        // the product's own unit text and the digits to 0.
        Cursor c = db.rawQuery("SELECT p.uuid, p.name, p.categoryUUID, IFNULL(c.name, ''), p.unitUUID,"
                + " IFNULL(u.name, p.unit), IFNULL(u.decimalDigits, 0), p.sellPrice, p.memo, p.imageName1,"
                + " p.productBarCode, p.productMerchantCode, p.skuUUID FROM product p"
                + " LEFT JOIN category c ON c.uuid = p.categoryUUID LEFT JOIN unit u ON u.uuid = p.unitUUID"
                + (goodsUUID == null ? "" : " WHERE p.uuid = ?") + " ORDER BY p.sortIndex, p._id",
                goodsUUID == null ? new String[0] : new String[]{goodsUUID});
        try {
            while (c.moveToNext()) {
                Goods product = new Goods();
                product.uuid = c.getString(0);
                product.name = TradeBook.nonNull(c.getString(1));
                product.categoryUUID = TradeBook.nonNull(c.getString(2));
                // IFNULL made the category text non-null, so only the empty case needs
                // NO_CATEGORY.
                product.category = c.getString(3).isEmpty() ? NO_CATEGORY : c.getString(3);
                product.unitUUID = TradeBook.nonNull(c.getString(4));
                product.unitName = TradeBook.nonNull(c.getString(5));
                product.digits = c.getInt(6);
                product.sellPrice = c.getDouble(7);
                product.memo = TradeBook.nonNull(c.getString(8));
                product.image = TradeBook.nonNull(c.getString(9));
                product.barCode = TradeBook.nonNull(c.getString(10));
                product.merchantCode = TradeBook.nonNull(c.getString(11));
                product.skuUUID = TradeBook.nonNull(c.getString(12));
                // Keyed by product uuid, in sortIndex then _id order.
                goods.put(product.uuid, product);
            }
        } finally {
            c.close();
        }
        return goods;
    }

    /** How many base units one of unitUUID holds for the product (1 for its base unit or an unknown one). */
    private static double ratio(SQLiteDatabase db, Goods product, String unitUUID) {
        if (product == null || TextUtils.isEmpty(unitUUID) || unitUUID.equals(product.unitUUID)) {
            return 1;
        }
        // The ratio comes from product_unit; a value that is not above 0 gives 1.
        double ratio = TradeBook.queryDouble(db, "SELECT ratio FROM product_unit WHERE goodsUUID = ? AND unitUUID = ?",
                product.uuid, unitUUID);
        return ratio > 0 ? ratio : 1;
    }

    /**
     * A product's stock in one unit (unitUUID; empty for the base unit) and one warehouse (negative
     * for every warehouse): one SKUInventory per SKU combination that has stock or an item price
     * (one with an empty SKU for a product without SKUs). The purchases count is everything that
     * came in (opening stock included) and the shipment count everything that went out, so that
     * their difference is the stock.
     */
    private InventoryDetail inventoryDetail(SQLiteDatabase db, Goods product, String unitUUID, long warehouseId) {
        // An empty unitUUID means the base unit, for which ratio() gives 1.
        String unit = TextUtils.isEmpty(unitUUID) ? product.unitUUID : unitUUID;
        double ratio = ratio(db, product, unit);
        String unitName = product.unitName;
        int digits = product.digits;
        // For another unit, its own name and digits are read from unit; if it has no row, the base
        // unit's are kept.
        if (!unit.equals(product.unitUUID)) {
            Cursor u = db.rawQuery("SELECT name, decimalDigits FROM unit WHERE uuid = ?", new String[]{unit});
            try {
                if (u.moveToFirst()) {
                    unitName = TradeBook.nonNull(u.getString(0));
                    digits = u.getInt(1);
                }
            } finally {
                u.close();
            }
        }
        // The warehouse fragment and args are built from the same test, so the placeholder and its
        // argument always appear together.
        String warehouse = warehouseId < 0 ? "" : " AND warehouseID = ?";
        String[] args = warehouseId < 0 ? new String[]{product.uuid} : new String[]{product.uuid, String.valueOf(warehouseId)};
        // 各 SKU 的 {数量, 成本金额, 出库数量}（基本单位）
        Map<String, double[]> skus = new LinkedHashMap<>();
        Cursor c = db.rawQuery("SELECT skuUUID, SUM(count), SUM(amount) FROM inventory WHERE goodsUUID = ?" + warehouse
                + " GROUP BY skuUUID ORDER BY skuUUID", args);
        try {
            while (c.moveToNext()) {
                skus.put(TradeBook.nonNull(c.getString(0)), new double[]{c.getDouble(1), c.getDouble(2), 0});
            }
        } finally {
            c.close();
        }
        // Outgoing quantity per SKU: the negative moves summed and negated, so moves of -2 and -3
        // give 5.
        c = db.rawQuery("SELECT skuUUID, -SUM(count) FROM inventory_flow WHERE goodsUUID = ? AND count < 0" + warehouse
                + " GROUP BY skuUUID", args);
        try {
            while (c.moveToNext()) {
                String key = TradeBook.nonNull(c.getString(0));
                // A SKU that only has outgoing moves gets a zero stock entry, so its outflow is
                // still reported.
                if (!skus.containsKey(key)) {
                    skus.put(key, new double[3]);
                }
                skus.get(key)[2] = c.getDouble(1);
            }
        } finally {
            c.close();
        }
        // 各规格、单位的售价
        Map<String, Double> prices = new HashMap<>();
        c = db.rawQuery("SELECT skuUUIDs, unitUUID, itemPrice FROM product_item WHERE goodsUUID = ?", new String[]{product.uuid});
        try {
            while (c.moveToNext()) {
                // The key joins the SKU key and the unit with |, so one SKU can carry a different
                // price per unit.
                String key = CatalogSql.skuKey(CatalogSql.split(TradeBook.nonNull(c.getString(0))));
                // An empty unit on the item means the base unit.
                String itemUnit = TextUtils.isEmpty(c.getString(1)) ? product.unitUUID : c.getString(1);
                prices.put(key + "|" + itemUnit, c.getDouble(2));
                // A priced SKU with no stock and no moves still gets an entry; the empty key is
                // not added here.
                if (!key.isEmpty() && !skus.containsKey(key)) {
                    skus.put(key, new double[3]);
                }
            }
        } finally {
            c.close();
        }
        // With no stock, no moves and no priced SKU, one entry with an empty key stands for the
        // whole product.
        if (skus.isEmpty()) {
            skus.put("", new double[3]);
        }
        SKUService skuService = new SKUService(databasePath);
        List<SKUInventory> inventories = new ArrayList<>();
        double count = 0;
        double amount = 0;
        double out = 0;
        for (Map.Entry<String, double[]> entry : skus.entrySet()) {
            double[] figures = entry.getValue();
            count += figures[0];
            amount += figures[1];
            out += figures[2];
            SKUInventory inventory = new SKUInventory();
            inventory.setProductSKUUUID(entry.getKey());
            inventory.unitUUID = unit;
            inventory.unitName = unitName;
            // Stock is shown in the chosen unit: 24 base units with ratio 12 gives 2.
            inventory.currentTotalCount = figures[0] / ratio;
            inventory.setCurrentTotalShipmentCount(figures[2] / ratio);
            // Incoming is stock plus outgoing, so incoming minus outgoing equals the stock.
            inventory.setCurrentTotalPurchasesCount((figures[0] + figures[2]) / ratio);
            // Average cost per base unit times the ratio: a cost of 120 over 24 units with ratio
            // 12 gives 60 per display unit.
            inventory.setAverageCostPrice(figures[0] > 0 ? figures[1] / figures[0] * ratio : 0);
            Double price = prices.get(entry.getKey() + "|" + unit);
            // Without an item price for this SKU and unit, the product's sell price scaled by the
            // ratio is used.
            inventory.setShipmentPrice(price != null ? price : product.sellPrice * ratio);
            if (!entry.getKey().isEmpty()) {
                // The SKU values are joined with - in the order SKUService returns them, and their
                // uuids are kept alongside.
                SKUValue[] values = skuService.getGoodsSku(entry.getKey()).getSkuValues();
                String[] uuids = new String[values.length];
                StringBuilder names = new StringBuilder();
                for (int i = 0; i < values.length; i++) {
                    uuids[i] = values[i].getSkuValueUUID();
                    names.append(i == 0 ? "" : "-").append(values[i].getSkuValue());
                }
                inventory.setProductSkuValue(names.toString());
                inventory.skuUUIDs = uuids;
            }
            inventories.add(inventory);
        }
        InventoryDetail detail = new InventoryDetail();
        detail.setProductName(product.name);
        detail.setProductCategory(product.category);
        detail.setProductCategoryUUID(product.categoryUUID);
        detail.setProductUUID(product.uuid);
        detail.setProductUnit(unitName);
        detail.setProductUnitUUID(unit);
        detail.setUnitDigitCount(digits);
        detail.setProductSKUUUID(product.skuUUID);
        detail.setProductImageName(product.image);
        detail.setProductRemark(product.memo);
        detail.setProductBarCode(product.barCode);
        detail.setProductMerchantCode(product.merchantCode);
        detail.setSkuInventories(inventories.toArray(new SKUInventory[0]));
        // The product totals add up every SKU entry and are converted in the same way as each
        // entry.
        detail.currentTotalCount = count / ratio;
        detail.setCurrentTotalShipmentCount(out / ratio);
        detail.setCurrentTotalPurchasesCount((count + out) / ratio);
        detail.setCurrentTotalPurchaseCost(TradeBook.round2(amount));
        detail.setAverageCostPrice(count > 0 ? amount / count * ratio : 0);
        // The product-level price is the item price with an empty SKU key in this unit.
        Double price = prices.get("|" + unit);
        detail.setShipmentPrice(price != null ? price : product.sellPrice * ratio);
        // 最近一次进货的价格（折合到该单位）和时间，最近一次销售的时间
        c = db.rawQuery("SELECT t.price * (CASE WHEN t.discount = 0 THEN 1 ELSE t.discount END), t.unitUUID,"
                + " m.dateInSecond FROM manifest_transaction t JOIN manifest m ON m.uuid = t.manifestUUID"
                + " WHERE t.goodsUUID = ? AND m.type = ? ORDER BY m.dateInSecond DESC, m._id DESC LIMIT 1",
                new String[]{product.uuid, String.valueOf(Manifest.TYPE_PURCHASES)});
        try {
            if (c.moveToFirst()) {
                // The last purchase price is per unit of its own line: it is divided by that
                // unit's ratio to get a base-unit price, then multiplied by the display ratio, so
                // 60 per unit of ratio 12 shows as 5 in the base unit.
                detail.setPurchasesPrice(c.getDouble(0) / ratio(db, product, c.getString(1)) * ratio);
                detail.setProductLatestPurchaseTimeInSecond(c.getInt(2));
            }
        } finally {
            c.close();
        }
        // Latest sale time among sales that contain the product, narrowed to int.
        detail.setProductLatestShipmentTimeInSecond((int) TradeBook.queryDouble(db, "SELECT MAX(m.dateInSecond)"
                + " FROM manifest_transaction t JOIN manifest m ON m.uuid = t.manifestUUID"
                + " WHERE t.goodsUUID = ? AND m.type = ?", product.uuid, String.valueOf(Manifest.TYPE_SHIPMENT)));
        return detail;
    }

    private static String customerName(SQLiteDatabase db, String contactUUID) {
        // A missing or empty name falls back to WALK_IN_CUSTOMER.
        String name = TradeBook.queryString(db, "SELECT name FROM contacts WHERE uuid = ?", contactUUID);
        return TextUtils.isEmpty(name) ? WALK_IN_CUSTOMER : name;
    }

    private static Sum sum(Map<String, Sum> sums, String key) {
        // Gets the bucket for key, creating and naming it on first use.
        Sum sum = sums.get(key);
        if (sum == null) {
            sum = new Sum();
            sum.name = key;
            sums.put(key, sum);
        }
        return sum;
    }

    /** The product's sum, named after the product. */
    private static Sum product(Map<String, Sum> products, Fact fact) {
        // The product details are overwritten on each call with those of the Fact passed in.
        Sum sum = sum(products, fact.key());
        sum.name = fact.name;
        sum.goodsUUID = fact.goodsUUID;
        sum.category = fact.category;
        sum.unitName = fact.unitName;
        sum.digits = fact.digits;
        return sum;
    }

    private static void add(Sum sum, Fact fact) {
        // Counts, amounts and costs add with their signs.
        sum.count += fact.count;
        sum.amount += fact.amount;
        sum.cost += fact.cost;
    }

    /** 按金额从高到低 */
    private static List<Sum> byAmount(Map<String, Sum> sums) {
        // Sorts a copy of the buckets; equal amounts keep map order, since the sort is stable.
        List<Sum> list = new ArrayList<>(sums.values());
        Collections.sort(list, new Comparator<Sum>() {
            @Override
            public int compare(Sum a, Sum b) {
                return Double.compare(b.amount, a.amount);
            }
        });
        return list;
    }

    /** part / whole to four places, 0 when whole is 0 */
    private static double rate(double part, double whole) {
        // Example: 1 of 3 gives 0.3333.
        return Math.abs(whole) < 0.005 ? 0 : Math.round(part / whole * 10000) / 10000.0;
    }

    private static double divide(double total, double count) {
        // 0 for a zero count, instead of infinity or NaN.
        return count == 0 ? 0 : total / count;
    }

    private static String[] warehouseArgs(long warehouseId) {
        // No argument for a negative id, matching the WHERE clauses that drop the warehouse test.
        return warehouseId < 0 ? new String[0] : new String[]{String.valueOf(warehouseId)};
    }

    /** A time bound in seconds; a value past the year 5000 in seconds is taken as milliseconds. */
    private static long seconds(long time) {
        // Values above 100000000000 are divided by 1000, so 150000000000 becomes 150000000.
        return time > 100000000000L ? time / 1000L : time;
    }

    private static long dayOf(long seconds) {
        // Midnight of the day in the device's default time zone, in seconds.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000L;
    }

    private static long startOfToday() {
        return dayOf(System.currentTimeMillis() / 1000L);
    }

    private static long startOfMonth() {
        // The first day of the month at midnight, starting from today's midnight so the time
        // fields are already zero.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startOfToday() * 1000L);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() / 1000L;
    }
}
