/*
 * Answers content-provider queries for financial figures. It matches the URI against sixteen paths
 * registered in the constructor, asks the FinanceCalculateService from the given ServiceManager
 * for the figure or report, and packs the result into a MatrixCursor, either as numeric columns or
 * as fastjson-serialized strings. Most paths end by watching the package's manifests URI, so a
 * manifest change prompts observers to re-query. The manage-info path watches its own URI instead
 * and may start a ManageInfoSyncThread, which fetches fresh data, stores it through
 * ManageInfoStore and notifies that URI. Customer detail reports turn each manifest's operator id
 * into a display label through getMemberLabel before serializing.
 */
package com.melvaren.lib.modservice.providers;

import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.common.utils.NetworkUtils;
import com.melvaren.lib.modcore.FinanceCalculateService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.AccountBalance;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.CustomCategoryReport;
import com.melvaren.lib.modcore.model.CustomCategoryReturnReport;
import com.melvaren.lib.modcore.model.CustomDetailReport;
import com.melvaren.lib.modcore.model.CustomProductReport;
import com.melvaren.lib.modcore.model.CustomProductReturnReport;
import com.melvaren.lib.modcore.model.CustomReport;
import com.melvaren.lib.modcore.model.CustomReportSummary;
import com.melvaren.lib.modcore.model.InventoryReport;
import com.melvaren.lib.modcore.model.ManageInfo;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ProfitReport;
import com.melvaren.lib.modcore.model.PurchaseShipmentReport;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.provider.ProviderUris.CalculateUris;
import com.melvaren.lib.modservice.provider.ProviderUris.ManifestUris;
import com.melvaren.lib.modservice.converter.ManageInfoStore;
import com.melvaren.lib.modservice.converter.WhereArgsJsonBuilder;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.request.ManageRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CalculateProvider extends BaseProvider {

    /**
     * Match codes produced by uriMatcher; each one selects a branch of the switch in query.
     */
    private static final int CALCULATE_ALL = 1;
    private static final int CALCULATE_TODAY_PURCHASES_AMOUNT = 2;
    private static final int CALCULATE_TODAY_SHIPMENT_AMOUNT = 3;
    private static final int CALCULATE_THIS_MONTH_PURCHASE_AMOUNT = 4;
    private static final int CALCULATE_THIS_MONTH_SHIPMENT_AMOUNT = 5;
    private static final int CALCULATE_TOTAL_INVENTORY_AMOUNT = 6;
    private static final int CALCULATE_THIS_MONTH_GROSS_PROFIT = 7;
    private static final int CALCULATE_MANAGE_INFO = 8;
    private static final int CALCULATE_ANALYSIS_PURCHASE = 9;
    private static final int CALCULATE_ANALYSIS_SHIPMENT = 10;
    private static final int CALCULATE_ANALYSIS_GROSS_PROFIT = 11;
    private static final int CALCULATE_ANALYSIS_INVENTORY = 12;
    private static final int CALCULATE_ACCOUNT_BALANCE = 13;
    private static final int CALCULATE_CUSTOM_SUMMARY = 14;
    private static final int CALCULATE_CUSTOM_DETAIL = 15;
    private static final int CALCULATE_CUSTOM_RETURN_DETAIL = 16;

    /**
     * Unregistered paths match as UriMatcher.NO_MATCH, which no case in query handles, so such a
     * query gets the empty column-less cursor.
     */
    private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);


    /**
     * The caller supplies the authority, so the same paths are registered under whatever host it
     * passes; every path must match exactly except the inventory one, which takes one extra
     * segment.
     */
    public CalculateProvider(Context context, String authority) {
        super(context);


        uriMatcher.addURI(authority, "calculate", CALCULATE_ALL);
        uriMatcher.addURI(authority, "calculate/todayPurchasesAmount", CALCULATE_TODAY_PURCHASES_AMOUNT);
        uriMatcher.addURI(authority, "calculate/todayShipmentAmount", CALCULATE_TODAY_SHIPMENT_AMOUNT);
        uriMatcher.addURI(authority, "calculate/thisMonthPurchaseAmount", CALCULATE_THIS_MONTH_PURCHASE_AMOUNT);
        uriMatcher.addURI(authority, "calculate/thisMonthShipmentAmount", CALCULATE_THIS_MONTH_SHIPMENT_AMOUNT);
        uriMatcher.addURI(authority, "calculate/totalInventoryAmount", CALCULATE_TOTAL_INVENTORY_AMOUNT);
        uriMatcher.addURI(authority, "calculate/thisMonthGrossProfit", CALCULATE_THIS_MONTH_GROSS_PROFIT);

        uriMatcher.addURI(authority, "calculate/manageInfo", CALCULATE_MANAGE_INFO);
        uriMatcher.addURI(authority, "calculate/analysisPurchase", CALCULATE_ANALYSIS_PURCHASE);
        uriMatcher.addURI(authority, "calculate/analysisShipment", CALCULATE_ANALYSIS_SHIPMENT);
        uriMatcher.addURI(authority, "calculate/analysisGrossProfit", CALCULATE_ANALYSIS_GROSS_PROFIT);
        // The "*" matches exactly one path segment. query parses that segment as the warehouse id
        // (InventoryReportPresenter), -1 for every warehouse.
        uriMatcher.addURI(authority, "calculate/analysisInventory/*", CALCULATE_ANALYSIS_INVENTORY);

        uriMatcher.addURI(authority, "calculate/accountBalance", CALCULATE_ACCOUNT_BALANCE);

        uriMatcher.addURI(authority, "calculate/customSummary", CALCULATE_CUSTOM_SUMMARY);
        uriMatcher.addURI(authority, "calculate/customDetail", CALCULATE_CUSTOM_DETAIL);
        uriMatcher.addURI(authority, "calculate/customReturnDetail", CALCULATE_CUSTOM_RETURN_DETAIL);
    }

    /**
     * Returns the code registered in the constructor, or UriMatcher.NO_MATCH (-1) for any path not
     * registered there.
     */
    @Override
    public int matchCode(Uri uri) {
        return uriMatcher.match(uri);
    }

    @Override
    public Cursor query(ServiceManager serviceManager, Uri uri, String[] projection, String selection, String[]
            selectionArgs, String sortOrder) {
        // Default result: a cursor with no columns and no rows. It is returned unchanged by the
        // early exits below, and also when serviceManager is null or the URI matches no case.
        Cursor cursor = new MatrixCursor(new String[]{});
        if (serviceManager != null) {

            FinanceCalculateService calculateService = serviceManager.getFinanceCalculateService();

            switch (uriMatcher.match(uri)) {
                // Three separate service calls fill one row, and the values are added in the same
                // order as the column names below.
                case CALCULATE_ALL: {
                    double todayPurchasesAmount, thisMonthGrossProfit, todayShipmentAmount;

                    todayPurchasesAmount = calculateService.getTodayPurchasesAmount();
                    thisMonthGrossProfit = calculateService.getThisMonthGrossProfit();
                    todayShipmentAmount = calculateService.getTodayShipmentAmount();

                    String[] columnNames = {
                            "todayPurchasesAmount",
                            "thisMonthGrossProfit",
                            "todayShipmentAmount"
                    };
                    cursor = new MatrixCursor(columnNames);
                    MatrixCursor.RowBuilder builder = ((MatrixCursor) cursor).newRow();
                    builder.add(todayPurchasesAmount);
                    builder.add(thisMonthGrossProfit);
                    builder.add(todayShipmentAmount);
                }
                break;
                // This case and the other single-figure cases return a one-row, one-column cursor
                // named after the figure.
                case CALCULATE_TODAY_PURCHASES_AMOUNT: {
                    double todayPurchasesAmount = calculateService.getTodayPurchasesAmount();

                    String[] columnNames = {
                            "todayPurchasesAmount"
                    };
                    cursor = new MatrixCursor(columnNames);
                    ((MatrixCursor) cursor).addRow(new Object[]{todayPurchasesAmount});
                }
                break;
                case CALCULATE_TODAY_SHIPMENT_AMOUNT: {
                    double todayShipmentAmount = calculateService.getTodayShipmentAmount();

                    String[] columnNames = {
                            "todayShipmentAmount"
                    };
                    cursor = new MatrixCursor(columnNames);
                    ((MatrixCursor) cursor).addRow(new Object[]{todayShipmentAmount});
                }
                break;
                case CALCULATE_THIS_MONTH_PURCHASE_AMOUNT: {
                    double amount = calculateService.getThisMonthPurchaseAmount();

                    String[] columnNames = {
                            "thisMonthPurchaseAmount"
                    };
                    cursor = new MatrixCursor(columnNames);
                    ((MatrixCursor) cursor).addRow(new Object[]{amount});

                }
                break;
                case CALCULATE_THIS_MONTH_SHIPMENT_AMOUNT: {
                    double amount = calculateService.getThisMonthShipmentAmount();

                    String[] columnNames = {
                            "thisMonthShipmentAmount"
                    };
                    cursor = new MatrixCursor(columnNames);
                    ((MatrixCursor) cursor).addRow(new Object[]{amount});
                }
                break;
                case CALCULATE_TOTAL_INVENTORY_AMOUNT: {
                    // Selection and arguments are merged into a JSON object. optLong yields 0 when
                    // no warehouseId key is present, so an absent filter passes 0 to the service.
                    org.json.JSONObject jsonObject = WhereArgsJsonBuilder.buildJsonArgs(selection, selectionArgs);

                    long warehouseId = 0;

                    warehouseId = jsonObject.optLong("warehouseId");

                    double amount = calculateService.getTotalInventoryAmount(warehouseId);

                    String[] columnNames = {
                            "totalInventoryAmount"
                    };
                    cursor = new MatrixCursor(columnNames);
                    ((MatrixCursor) cursor).addRow(new Object[]{amount});
                }
                break;
                case CALCULATE_THIS_MONTH_GROSS_PROFIT: {
                    double profit = calculateService.getThisMonthGrossProfit();

                    String[] columnNames = {
                            "thisMonthGrossProfit"
                    };
                    cursor = new MatrixCursor(columnNames);
                    ((MatrixCursor) cursor).addRow(new Object[]{profit});
                }
                break;

                case CALCULATE_MANAGE_INFO: {
                    String accountUuid = "";
                    // A non-null selection means selectionArgs must hold the account UUID at index
                    // 0. Otherwise the empty UUID is used both for the store lookup and for the
                    // sync.
                    if (selection != null) {
                        accountUuid = selectionArgs[0];
                    }
                    ManageInfo info = ManageInfoStore.getManageInfo(context, accountUuid);

                    String[] columnNames = {
                            "manageInfo"
                    };
                    cursor = new MatrixCursor(columnNames);
                    MatrixCursor.RowBuilder builder = ((MatrixCursor) cursor).newRow();
                    // The stored info is returned at once, even when stale; the refresh below only
                    // changes what later queries read.
                    builder.add(JSONObject.toJSONString(info));

                    // 有网络且距上次更新超过一周时，后台拉取云端数据
                    int currentTime = (int) (System.currentTimeMillis() / 1000);
                    // 604800 seconds is seven days, and both values are compared in whole seconds.
                    // For example, updateDate 1,000,000 and currentTime 1,700,000 differ by
                    // 700,000, which exceeds 604800 and starts a sync.
                    if (NetworkUtils.isNetworkAvailable(context) && (currentTime - info.updateDate > 604800)) {
                        UserManager userInfoManager = UserManager.getInstance(context);
                        UserInfo userInfo = userInfoManager.getCurrentUserInfo();
                        // Without a current user there is no token, so no sync starts.
                        if (userInfo != null) {
                            String token = userInfo.getToken();
                            new ManageInfoSyncThread(context, token, accountUuid, uri).start();
                        }
                    }
                    // Watching the query URI lets the sync thread's notifyChange on that same URI
                    // reach this cursor. The early return skips the manifests notification URI set
                    // at the end of query.
                    cursor.setNotificationUri(context.getContentResolver(), uri);
                    return cursor;
                }

                case CALCULATE_ANALYSIS_PURCHASE:
                case CALCULATE_ANALYSIS_SHIPMENT: {

                    // Both time bounds come from the URI through CalculateUris.toLongMap. A null
                    // map or one with fewer than two entries returns the empty cursor.
                    Map<String, Long> times = CalculateUris.toLongMap(uri);
                    if ((times == null) || (times.size() < 2)) {
                        return cursor;
                    }
                    long beginning = times.get("beginning_date_in_second");
                    long ending = times.get("ending_date_in_second");


                    PurchaseShipmentReport report = null;
                    if (uriMatcher.match(uri) == CalculateProvider.CALCULATE_ANALYSIS_PURCHASE) {
                        report = calculateService.getPurchaseReport(beginning, ending);
                    } else if (uriMatcher.match(uri) == CalculateProvider.CALCULATE_ANALYSIS_SHIPMENT) {
                        report = calculateService.getShipmentReport(beginning, ending);
                    } else {
                        return cursor;
                    }

                    if (report == null) {
                        return cursor;
                    }

                    // Three lists of different sizes are flattened into one table. The row count
                    // is the longest list, and each row carries every list's size followed by that
                    // list's i-th entry, or placeholders (0 or "") once the list runs out.
                    // Example: 3 amounts, 2 categories and 5 products give 5 rows; rows 2 to 4
                    // hold category placeholders and rows 3 and 4 hold amount placeholders. The
                    // add order must line up with CalculateUris.salesColumns.
                    String[] columnNames = CalculateUris.salesColumns;
                    cursor = new MatrixCursor(columnNames);
                    int amountSize = report.getAmountReports().length;
                    int productSize = report.getProductReports().length;
                    int categorySize = report.getCategoryReports().length;
                    int rowSize = Math.max(Math.max(amountSize, productSize), categorySize);
                    for (int i = 0; i < rowSize; i++) {

                        MatrixCursor.RowBuilder builder = ((MatrixCursor) cursor).newRow();

                        // Because each row repeats the section size, a reader can stop at the real
                        // entries of this section and skip the placeholder rows.
                        builder.add(amountSize);
                        if (amountSize > i) {
                            builder.add(report.getAmountReports()[i].getTime());
                            builder.add(report.getAmountReports()[i].getTotalAmount());
                        } else {
                            builder.add(0);
                            builder.add(0);
                        }
                        builder.add(categorySize);
                        if (categorySize > i) {
                            builder.add(report.getCategoryReports()[i].getCategoryName());
                            builder.add(report.getCategoryReports()[i].getTotalCount());
                            builder.add(report.getCategoryReports()[i].getTotalAmount());
                        } else {
                            builder.add("");
                            builder.add(0);
                            builder.add(0);
                        }
                        builder.add(productSize);
                        if (productSize > i) {
                            builder.add(report.getProductReports()[i].getProductName());
                            builder.add(report.getProductReports()[i].getTotalCount());
                            builder.add(report.getProductReports()[i].getTotalAmount());
                            builder.add(report.getProductReports()[i].getUnitName());
                            builder.add(report.getProductReports()[i].getUnitDigits());
                        } else {
                            builder.add("");
                            builder.add(0);
                            builder.add(0);
                            builder.add("");
                            builder.add(0);
                        }
                        // The report-wide total is repeated on every row.
                        builder.add(report.getTotalAmount());
                    }
                }
                break;
                case CALCULATE_ANALYSIS_GROSS_PROFIT: {

                    // Time bounds are read as in the sales case, with the same early exit.
                    Map<String, Long> times = CalculateUris.toLongMap(uri);
                    if ((times == null) || (times.size() < 2)) {
                        return cursor;
                    }
                    long beginning = times.get("beginning_date_in_second");
                    long ending = times.get("ending_date_in_second");

                    ProfitReport report = calculateService.getProfitReport(beginning, ending);

                    if (report == null) {
                        return cursor;
                    }

                    // Laid out like the sales table, but each section carries amount, profit and
                    // profit rate, in an order that must match CalculateUris.profitColumns. The
                    // last two values on every row are the report's overall profit and rate.
                    String[] columnNames = CalculateUris.profitColumns;
                    cursor = new MatrixCursor(columnNames);
                    int amountSize = report.getAmountReports().length;
                    int productSize = report.getProductReports().length;
                    int categorySize = report.getCategoryReports().length;

                    int rowSize = Math.max(Math.max(amountSize, productSize), categorySize);
                    for (int i = 0; i < rowSize; i++) {

                        MatrixCursor.RowBuilder builder = ((MatrixCursor) cursor).newRow();

                        builder.add(amountSize);
                        if (amountSize > i) {
                            builder.add(report.getAmountReports()[i].getTime());
                            builder.add(report.getAmountReports()[i].getTotalAmount());
                            builder.add(report.getAmountReports()[i].getTotalProfit());
                            builder.add(report.getAmountReports()[i].getProfitRate());
                        } else {
                            builder.add(0);
                            builder.add(0);
                            builder.add(0);
                            builder.add(0);
                        }

                        builder.add(categorySize);
                        if (categorySize > i) {
                            builder.add(report.getCategoryReports()[i].getCategoryName());
                            builder.add(report.getCategoryReports()[i].getTotalAmount());
                            builder.add(report.getCategoryReports()[i].getTotalProfit());
                            builder.add(report.getCategoryReports()[i].getProfitRate());
                        } else {
                            builder.add("");
                            builder.add(0);
                            builder.add(0);
                            builder.add(0);
                        }

                        builder.add(productSize);
                        if (productSize > i) {
                            builder.add(report.getProductReports()[i].getProductName());
                            builder.add(report.getProductReports()[i].getTotalAmount());
                            builder.add(report.getProductReports()[i].getTotalProfit());
                            builder.add(report.getProductReports()[i].getProfitRate());
                        } else {
                            builder.add("");
                            builder.add(0);
                            builder.add(0);
                            builder.add(0);
                        }
                        builder.add(report.getTotalProfitValue());
                        builder.add(report.getTotalProfitRate());
                    }
                }
                break;
                case CALCULATE_ANALYSIS_INVENTORY: {
                    String string = uri.getLastPathSegment();
                    // The segment is a warehouse id; an empty segment becomes -1 (every warehouse).
                    // A non-numeric segment throws NumberFormatException out of query.
                    long warehouseId = TextUtils.isEmpty(string) ? -1 : Long.parseLong(string);

                    // A null report leaves the empty cursor. Otherwise the whole report goes out
                    // as one fastjson string in a single row.
                    InventoryReport report = calculateService.getInventoryReportByPeriod(warehouseId);
                    if (report == null) {
                        return cursor;
                    }

                    String[] columnNames = new String[]{
                            "inventoryReport"
                    };
                    cursor = new MatrixCursor(columnNames);
                    MatrixCursor.RowBuilder builder = ((MatrixCursor) cursor).newRow();
                    builder.add(JSONObject.toJSONString(report));
                }
                break;
                case CALCULATE_ACCOUNT_BALANCE: {

                    // A null result returns the empty cursor. An empty array still yields a cursor
                    // holding only the added cash entry.
                    AccountBalance[] balances = calculateService.getAccountBalances();

                    if (balances == null) {
                        return cursor;
                    }

                    // The copy into an ArrayList matters: Arrays.asList is fixed-size, and adding
                    // the cash entry to it would throw UnsupportedOperationException.
                    List<AccountBalance> balanceList = (balances.length == 0)? new ArrayList<AccountBalance>():  new ArrayList<>(Arrays.asList(balances));
                    boolean hasCash = false;
                    // An account counts as cash when its name is a substring of the literal; for
                    // example, the name given to the added entry below is such a substring. The
                    // loop keeps going after a match, so hasCash ends true if any account matches.
                    for (AccountBalance balance : balanceList) {
                        hasCash = "现金账户".contains(balance.getAccountName()) || hasCash;
                    }
                    if (!hasCash) {
                        // When no account matches, an entry is built from the manifest service's
                        // cash account UUID with only UUID and name set. As a result, every
                        // non-null result lists a cash account.
                        String accountUuid = serviceManager.getManifestService().getCashAccountUUID();

                        AccountBalance balance = new AccountBalance();
                        balance.setAccountUUID(accountUuid);
                        balance.setAccountName("现金");
                        balanceList.add(balance);
                    }

                    String[] columnNames = new String[]{
                            "accountName", "accountUUID",
                            "accountParentName", "accountParentUUID",
                            "balance"
                    };
                    cursor = new MatrixCursor(columnNames);
                    for (AccountBalance balance : balanceList) {
                        MatrixCursor.RowBuilder builder = ((MatrixCursor) cursor).newRow();
                        builder.add(balance.getAccountName());
                        builder.add(balance.getAccountUUID());
                        builder.add(balance.getAccountParentName());
                        builder.add(balance.getAccountParentUUID());
                        builder.add(balance.getBalance());
                    }
                }
                break;
                case CALCULATE_CUSTOM_SUMMARY: {
                    // With a null selection both bounds stay 0. Otherwise selectionArgs[0] and [1]
                    // must parse as longs, or Long.valueOf throws NumberFormatException out of
                    // query.
                    long startTime = 0, endTime = 0;
                    if (selection != null) {
                        startTime = Long.valueOf(selectionArgs[0]);
                        endTime = Long.valueOf(selectionArgs[1]);
                    }
                    CustomReportSummary customReportSummary = new CustomReportSummary();
                    ArrayList<CustomReport> customReports = new ArrayList<>();
                    // The service fills the summary object and list passed in and returns a
                    // status. Any non-zero status returns the empty cursor.
                    int result = calculateService.getCustomSummaryReport(startTime, endTime, customReportSummary, customReports);
                    if (result != 0) {
                        return cursor;
                    }

                    String[] columnNames = new String[]{
                            "customReportSummary", "customReport"
                    };
                    cursor = new MatrixCursor(columnNames);
                    MatrixCursor.RowBuilder builder = ((MatrixCursor) cursor).newRow();
                    builder.add(JSON.toJSONString(customReportSummary));
                    builder.add(JSONArray.toJSONString(customReports));
                }
                break;
                case CALCULATE_CUSTOM_DETAIL: {
                    long startTime = 0, endTime = 0;
                    String customUUID = "";
                    // Arguments are read by position: start time, end time, then the customer UUID
                    // at index 2.
                    if (selection != null) {
                        startTime = Long.valueOf(selectionArgs[0]);
                        endTime = Long.valueOf(selectionArgs[1]);
                        customUUID = selectionArgs[2];
                    }
                    CustomDetailReport customDetailReport = new CustomDetailReport();
                    List<Manifest> manifests = new ArrayList<>();
                    ArrayList<CustomCategoryReport> customCategoryReports = new ArrayList<>();
                    ArrayList<CustomProductReport> customProductReports = new ArrayList<>();
                    int result = calculateService.getCustomDetailReport(startTime, endTime, customUUID, customDetailReport, manifests, customCategoryReports, customProductReports);
                    if (result != 0) {
                        return cursor;
                    }

                    // Operator labels are written into the manifests before serializing, so the
                    // JSON carries the readable label along with the id.
                    for (Manifest manifest : manifests) {
                        String operatorLabel = getMemberLabel(serviceManager, manifest.getOperatorId());
                        manifest.setOperator(operatorLabel);
                    }

                    String[] columnNames = new String[]{
                            "customDetailReport", "manifest", "customCategoryReport", "customReport"
                    };
                    cursor = new MatrixCursor(columnNames);
                    MatrixCursor.RowBuilder builder = ((MatrixCursor) cursor).newRow();
                    builder.add(JSON.toJSONString(customDetailReport));
                    builder.add(JSONArray.toJSONString(manifests));
                    builder.add(JSONArray.toJSONString(customCategoryReports));
                    builder.add(JSONArray.toJSONString(customProductReports));
                }
                break;
                // Same flow as the customer detail case, but it calls the return-report service
                // and uses return-specific category and product lists.
                case CALCULATE_CUSTOM_RETURN_DETAIL: {
                    long startTime = 0, endTime = 0;
                    String customUUID = "";
                    if (selection != null) {
                        startTime = Long.valueOf(selectionArgs[0]);
                        endTime = Long.valueOf(selectionArgs[1]);
                        customUUID = selectionArgs[2];
                    }
                    CustomDetailReport customDetailReport = new CustomDetailReport();
                    List<Manifest> manifests = new ArrayList<>();
                    ArrayList<CustomCategoryReturnReport> customCategoryReturnReports = new ArrayList<>();
                    ArrayList<CustomProductReturnReport> customProductReturnReports = new ArrayList<>();
                    int result = calculateService.getCustomReturnDetailReport(startTime, endTime, customUUID, customDetailReport, manifests, customCategoryReturnReports, customProductReturnReports);
                    if (result != 0) {
                        return cursor;
                    }

                    for (Manifest manifest : manifests) {
                        String operatorLabel = getMemberLabel(serviceManager, manifest.getOperatorId());
                        manifest.setOperator(operatorLabel);
                    }

                    String[] columnNames = new String[]{
                            "customDetailReport", "manifest", "customCategoryReturnReport", "customProductReturnReport"
                    };
                    cursor = new MatrixCursor(columnNames);
                    MatrixCursor.RowBuilder builder = ((MatrixCursor) cursor).newRow();
                    builder.add(JSON.toJSONString(customDetailReport));
                    builder.add(JSONArray.toJSONString(manifests));
                    builder.add(JSONArray.toJSONString(customCategoryReturnReports));
                    builder.add(JSONArray.toJSONString(customProductReturnReports));
                }
                break;
            }
            // Every case that reaches this point watches the package's manifests URI, so a change
            // notified there prompts observers to re-query these figures.
            cursor.setNotificationUri(context.getContentResolver(), ManifestUris.manifestsUri(packageName));
        }
        return cursor;
    }

    /**
     * Runs the two network fetches off the querying thread. The context is held weakly; if it has
     * been collected by the time the fetches finish, nothing is saved or notified.
     */
    private class ManageInfoSyncThread extends Thread {

        private WeakReference<Context> contextRef;
        private String token;
        private String accountUuid;
        private Uri notifyUri;

        public ManageInfoSyncThread(Context context, String token, String accountUuid, Uri notifyUri) {
            this.token = token;
            this.accountUuid = accountUuid;
            this.notifyUri = notifyUri;
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            ManageRequest manageRequest = new ManageRequest();
            // The two requests run one after the other, and each result is saved on its own, so a
            // null from one does not block storing the other.
            ManageInfo newManageInfo = manageRequest.fetchEfficiency(token, accountUuid);
            ManageInfo newAnalysisInfo = manageRequest.fetchManageDetail(token, accountUuid);

            Context context = contextRef.get();
            if (context != null) {
                if (newManageInfo != null) {
                    ManageInfoStore.saveManageInfo(context, accountUuid, newManageInfo);
                }
                if (newAnalysisInfo != null) {
                    ManageInfoStore.saveAnalysisInfo(context, accountUuid, newAnalysisInfo);
                }

                if ((context != null) && ((newManageInfo != null) || (newAnalysisInfo != null))) {
                    // Notifies the URI that the manage-info cursor registered, so its observers
                    // re-query and query reads the store again.
                    context.getContentResolver().notifyChange(notifyUri, null);
                }
            }
        }
    }

    /**
     * Builds an operator's display label by taking the first non-empty value among remarks,
     * nickname, phone and user id. For example, a member with empty remarks and a nickname gets
     * the nickname. Id 0 or an unknown member gives the empty string.
     */
    private String getMemberLabel(ServiceManager serviceManager, int memberId) {
        String labelName = "";
        if (memberId != 0) {
            // The permission service is queried with the id's decimal string form.
            BookMember member = serviceManager.getPermissionService().getBookMember(String.valueOf(memberId));
            if (member != null) {
                labelName = member.getRemarks();
                if (TextUtils.isEmpty(labelName)) {
                    labelName = member.getNickname();
                    if (TextUtils.isEmpty(labelName)) {
                        labelName = member.getPhone();
                        if (TextUtils.isEmpty(labelName)) {
                            labelName = member.getUserId();
                        }
                    }
                }
            }
        }
        return labelName;
    }
}
