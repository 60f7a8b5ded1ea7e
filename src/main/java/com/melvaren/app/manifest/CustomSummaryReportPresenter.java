/*
 * Loads a customer summary report for a date range through one cursor loader and passes the parsed
 * summary and customer rows to the view. onCreateLoader builds the query from the start and end
 * dates in its arguments. onLoadFinished creates a fresh summary and list for CursorModelParser to
 * fill before showing them. release destroys the loader and drops the view.
 */
package com.melvaren.app.manifest;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.PickerPresenter;
import com.melvaren.app.view.SummaryReportView;
import com.melvaren.lib.modcore.model.CustomReport;
import com.melvaren.lib.modcore.model.CustomReportSummary;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户汇总数据服务。
 * <p>
 * Loader for report summary and customer item contents; onLoadFinished creates each contents model.
 */
public class CustomSummaryReportPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, PickerPresenter {

    private static final int LOADER_ID_CUSTOM_SUMMARY = 500;

    private SummaryReportView view;

    private CustomReportSummary summary;
    private List<CustomReport> reports;

    public CustomSummaryReportPresenter(SummaryReportView view) {
        super(view);
        this.view = view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        if (LOADER_ID_CUSTOM_SUMMARY == id) {
            String uriString = ProviderUris.CalculateUris.calculateRootUri(activity.getPackageName()) + "calculate/customSummary";
            Uri uri = Uri.parse(uriString);
            // Dates arrive as longs in the bundle and are sent as decimal strings, start then end,
            // with "time" as the selection; a missing key reads as 0.
            long startDate = args.getLong("start_date");
            long endDate = args.getLong("end_date");
            String[] selectArgs = new String[]{String.valueOf(startDate), String.valueOf(endDate)};
            loader = new CursorLoader(activity, uri, null, "time", selectArgs, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Ids other than the summary loader are ignored.
        switch (loader.getId()) {
            case LOADER_ID_CUSTOM_SUMMARY:
                summary = new CustomReportSummary();
                reports = new ArrayList<>();
                CursorModelParser.parseCustomReportSummary(cursor, summary, reports);
                if (view != null) {
                    view.showSummary(summary, reports);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void release() {
        loaderManager.destroyLoader(LOADER_ID_CUSTOM_SUMMARY);
        view = null;
        super.release();
    }
}
