/*
 * Loads an inventory analysis for one warehouse through a CursorLoader with id 201 and turns it
 * into chart data for a ChartView. The warehouse id comes from key_warehouse_id in the loader
 * bundle and becomes the last segment of the analysisInventory URI. applyReport keeps products
 * with a positive total count and the category reports. It then charts each category's total
 * amount with the overall inventory amount, or clears the chart when there are no categories.
 * release destroys the loader.
 */
package com.melvaren.app.manifest;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ReceiptPresenter;
import com.melvaren.app.view.ChartView;
import com.melvaren.lib.modcore.model.InventoryReport;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description: 进销存报表
 */
public class InventoryReportPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, ReceiptPresenter
{
    private ChartView view;
    /**
     * Rebuilt on each load and holds only products whose total count is above zero.
     */
    private List<InventoryReport.ProductReport> productReports;
    /**
     * A fixed-size list backed by the parsed array, replaced on each load.
     */
    private List<InventoryReport.CategoryReport> categoryReports;

    public InventoryReportPresenter(ChartView view)
    {
        super(view);
        this.view = view;
    }

    private void notifyEmpty()
    {
        if (view != null)
        {
            view.clearChart();
        }
    }

    /**
     * 是否有报表信息。
     *
     * @return 返回true，有报表信息；否则false。
     */
    private boolean hasReports()
    {
        // Null or empty category reports both count as no report.
        return categoryReports != null && !categoryReports.isEmpty();
    }

    /**
     * 获取分类报表里各分类的总额。
     *
     * @return 返回各分类的总额余额。
     */
    private double[] getTotalAmounts()
    {
        // Must run only after hasReports returns true. Index i matches categoryReports; for
        // example, categories totalling 12.5 and 7.0 give {12.5, 7.0}.
        int categoryNum = categoryReports.size();
        double[] totalAmounts = new double[categoryNum];
        for (int i = 0; i < categoryNum; i++)
        {
            InventoryReport.CategoryReport report = categoryReports.get(i);
            totalAmounts[i] = report.getTotalAmount();
        }
        return totalAmounts;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle)
    {
        Loader<Cursor> loader = null;
        if (201 == i)
        {
            // Stays -1 only when there is no bundle. A bundle without the key makes getLong return
            // 0.
            long warehouseId = -1;
            if (bundle != null)
            {
                warehouseId = bundle.getLong("key_warehouse_id");
            }
            String rootUri = ProviderUris.CalculateUris.calculateRootUri(context.getPackageName()).toString();
            // The root string and the id are joined directly; for example, warehouse 7 gives the
            // root followed by calculate/analysisInventory/7.
            String uriString = rootUri + "calculate/analysisInventory/" + warehouseId;
            Uri uri = Uri.parse(uriString);
            loader = new CursorLoader(context, uri, null, null, null, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> lCursorLoader, Cursor cursor)
    {
        int loaderId = lCursorLoader.getId();
        if (201 == loaderId)
        {
            InventoryReport report = CursorModelParser.parseInventoryReport(cursor);
            applyReport(report);
        }
    }

    private void applyReport(InventoryReport report)
    {
        InventoryReport.ProductReport[] array = report.getProductReports();
        productReports = new ArrayList<>();
        for (InventoryReport.ProductReport productReport : array)
        { // 换成报表里需要展示的列表
            // Products with a count of 0 or below are left out; counts 3, 0 and -1 keep only the
            // first.
            if (productReport.getTotalCount() > 0)
            {
                productReports.add(productReport);
            }
        }
        categoryReports = Arrays.asList(report.getCategoryReports());

        if (hasReports())
        {
            double[] totalAmounts = getTotalAmounts();
            if (view != null)
            {
                view.showChart(totalAmounts, report.getTotalInventoryAmount());
            }
        }
        else
        {
            notifyEmpty();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> lCursorLoader)
    {

    }

    @Override
    public void release()
    {
        // Destroying loader 201 stops further callbacks before the view is cleared.
        reloadReport();
        view = null;
        super.release();
    }

    private void reloadReport()
    {
        // Skipped when no loaderManager is set.
        if (this.loaderManager != null)
        {
            this.loaderManager.destroyLoader(201);
        }
    }
}
