/*
 * Serves read-only inventory analysis through content URIs. The constructor binds two paths under
 * the given authority. Query pulls one InventoryReport from the finance calculation service and
 * turns either its category entries or its product entries into a MatrixCursor. Insert, delete and
 * update pass straight to the base provider.
 */
package com.melvaren.lib.modservice.providers;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MatrixCursor.RowBuilder;
import android.net.Uri;

import com.melvaren.lib.modcore.FinanceCalculateService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.InventoryReport;
import com.melvaren.lib.modservice.provider.ProviderUris;

/**
 * 数据统计业务处理类
 *
 */
public class AnalysisHandler extends BaseProvider {

    /**
     * Maps "analysis/category" to code 1 and "analysis/product" to code 2; any other URI gives
     * NO_MATCH (-1), which is what lets the registry skip this handler.
     */
    private UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    public AnalysisHandler(Context context, String authority) {
        super(context);
        matcher.addURI(authority, "analysis/category", 1);
        matcher.addURI(authority, "analysis/product", 2);
    }

    @Override
    public int matchCode(Uri uri) {
        // The field is set when the object is built, so the matcher branch is the one taken; the
        // base class's matching is only a fallback for a null matcher.
        return matcher != null ? matcher.match(uri) : super.matchCode(uri);
    }

    @Override
    protected Uri insert(ServiceManager serviceManager, Uri uri, ContentValues values) {
        return super.insert(serviceManager, uri, values);
    }

    @Override
    protected int delete(ServiceManager serviceManager, Uri uri, String selection, String[] selectionArgs) {
        return super.delete(serviceManager, uri, selection, selectionArgs);
    }

    @Override
    protected int update(ServiceManager serviceManager, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return super.update(serviceManager, uri, values, selection, selectionArgs);
    }

    @Override
    protected Cursor query(ServiceManager serviceManager, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Starts as a zero-column cursor, so a missing manager, a null report or an unmatched code
        // all give an empty result rather than null.
        MatrixCursor cursor = new MatrixCursor(new String[]{});

        // 如果管理器未成功初始化
        if (serviceManager == null) {
            return cursor;
        }

        FinanceCalculateService service = serviceManager.getFinanceCalculateService();
        // One report feeds both paths; the matched code only decides which of its arrays is turned
        // into rows.
        InventoryReport report = service.getInventoryReport();
        if (report != null) {
            String[] columns;
            InventoryReport.CategoryReport cReport;
            InventoryReport.ProductReport pReport;
            // In each case the column array and the builder.add calls must stay in the same order,
            // because RowBuilder fills columns left to right.
            switch (matcher.match(uri)) {
                case 1: { //商品类别
                    InventoryReport.CategoryReport[] categoryReports = report.getCategoryReports();
                    columns = new String[]{"categoryTotalAmount", "categoryRate", "categoryName"};
                    cursor = new MatrixCursor(columns);
                    // Each category becomes one three-column row, so a report with two categories
                    // gives a 2 by 3 cursor.
                    for (InventoryReport.CategoryReport categoryReport : categoryReports) {
                        cReport = categoryReport;
                        RowBuilder builder = cursor.newRow();
                        builder.add(cReport.getTotalAmount());
                        builder.add(cReport.getRate());
                        builder.add(cReport.getCategoryName());
                    }
                    break;
                }
                case 2: { //商品详情
                    InventoryReport.ProductReport[] productReports = report.getProductReports();
                    columns = new String[]{"productTotalAmount", "productTotalCount", "productRate", "productName", "productCategoryName",
                            "productUUID", "productUnitName", "productUnitDigits"};
                    cursor = new MatrixCursor(columns);
                    for (InventoryReport.ProductReport productReport : productReports) {
                        pReport = productReport;
                        RowBuilder builder = cursor.newRow();
                        builder.add(pReport.getTotalAmount());
                        builder.add(pReport.getTotalCount());
                        builder.add(pReport.getRate());
                        builder.add(pReport.getProductName());
                        builder.add(pReport.getCategoryName());
                        builder.add(pReport.getProductUUID());
                        builder.add(pReport.getUnitName());
                        builder.add(pReport.getUnitDigits());
                    }
                    break;
                }
            }
            // Registered only when a report exists, and on the shared analysis URI rather than the
            // request URI, so a change announced on that URI reaches cursors from either path.
            cursor.setNotificationUri(context.getContentResolver(), ProviderUris.AnalysisUris.analysisUri(packageName));
        }

        return cursor;
    }

}
