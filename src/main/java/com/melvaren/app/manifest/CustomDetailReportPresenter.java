/*
 * Loads one customer's sales and return details for a date range from the calculation provider and
 * hands the parsed models to the report view. Each of the two loaders queries its own calculate
 * path, passing the start date, end date and customer id as selection arguments. onLoadFinished
 * builds fresh containers for each result, lets CursorModelParser fill them from the cursor and
 * passes them to the matching view method. The detail report and manifest list fields are shared
 * by both loaders, so whichever load finishes later replaces the other's. release destroys both
 * loaders before dropping the view.
 */
package com.melvaren.app.manifest;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.SearchResultPresenter;
import com.melvaren.app.view.CustomReportView;
import com.melvaren.lib.modcore.model.CustomCategoryReport;
import com.melvaren.lib.modcore.model.CustomCategoryReturnReport;
import com.melvaren.lib.modcore.model.CustomDetailReport;
import com.melvaren.lib.modcore.model.CustomProductReport;
import com.melvaren.lib.modcore.model.CustomProductReturnReport;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.ArrayList;

/**
 * 客户详情数据服务。
 * <p>
 * Loaders for sales order/products and returned order/products details; onLoadFinished creates each contents model.
 */
public class CustomDetailReportPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, SearchResultPresenter {

    private static final int LOADER_ID_SALES = 501;
    private static final int LOADER_ID_RETURN = 502;

    private CustomReportView view;

    private CustomDetailReport detailReport;
    private ArrayList<Manifest> manifests;
    private ArrayList<CustomCategoryReport> categoryReports;
    private ArrayList<CustomProductReport> productReports;
    private ArrayList<CustomCategoryReturnReport> categoryReturnReports;
    private ArrayList<CustomProductReturnReport> productReturnReports;

    public CustomDetailReportPresenter(CustomReportView view) {
        super(view);
        this.view = view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        if (LOADER_ID_SALES == id) {
            // The URI is the calculate root plus a fixed path. The selection "time" and the three
            // arguments, in the order start, end, customer, are passed to the provider unchanged.
            String url = ProviderUris.CalculateUris.calculateRootUri(activity.getPackageName()) + "calculate/customDetail";
            Uri uri = Uri.parse(url);
            // args must not be null for these ids. A missing date reads as 0, and a missing
            // customer id as an empty string.
            long startDate = args.getLong("start_date");
            long endDate = args.getLong("end_date");
            String customId = args.getString("custom_id", "");
            String[] selectArgs = new String[]{String.valueOf(startDate), String.valueOf(endDate), customId};
            loader = new CursorLoader(activity, uri, null, "time", selectArgs, null);
        } else if (LOADER_ID_RETURN == id) {
            String uriString = ProviderUris.CalculateUris.calculateRootUri(activity.getPackageName()) + "calculate/customReturnDetail";
            Uri uri = Uri.parse(uriString);
            long startDate = args.getLong("start_date");
            long endDate = args.getLong("end_date");
            String customId = args.getString("custom_id", "");
            String[] selectArgs = new String[]{String.valueOf(startDate), String.valueOf(endDate), customId};
            loader = new CursorLoader(activity, uri, null, "time", selectArgs, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_ID_SALES:
                // New objects are created on every load, so a view that kept the previous ones is
                // not changed by a reload.
                detailReport = new CustomDetailReport();
                manifests = new ArrayList<>();
                categoryReports = new ArrayList<>();
                productReports = new ArrayList<>();
                CursorModelParser.parseCustomDetailReport(cursor, detailReport, manifests, categoryReports, productReports);
                if (view != null) {
                    view.showSalesReport(detailReport, manifests, categoryReports, productReports);
                }
                break;
            case LOADER_ID_RETURN:
                detailReport = new CustomDetailReport();
                manifests = new ArrayList<>();
                // Return loads fill the return-specific category and product lists, leaving the
                // sales lists from the last sales load untouched.
                categoryReturnReports = new ArrayList<>();
                productReturnReports = new ArrayList<>();
                CursorModelParser.parseCustomDetailReturnReport(cursor, detailReport, manifests, categoryReturnReports, productReturnReports);
                if (view != null) {
                    view.showReturnReport(detailReport, manifests, categoryReturnReports, productReturnReports);
                }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void release() {
        // Both loaders are destroyed, including one that was never started.
        loaderManager.destroyLoader(LOADER_ID_SALES);
        loaderManager.destroyLoader(LOADER_ID_RETURN);
        view = null;
        super.release();
    }
}
