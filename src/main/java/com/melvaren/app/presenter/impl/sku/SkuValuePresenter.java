/*
 * Loads the values for skuTypeUUID from the product SKU values URI with loader 108 and shows the
 * parsed list through a SkuValueListView.
 */
package com.melvaren.app.presenter.impl.sku;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.report.ReportView;
import com.melvaren.app.sku.SkuValueListView;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.List;

/**
 * SKU属性值Presenter
 */
public class SkuValuePresenter extends BasePresenter implements
        LoaderManager.LoaderCallbacks<Cursor>, ReportView {

    private SkuValueListView view;
    /**
     * Appended as the last path segment of the query URI, so it must be set before loader 108 is
     * created.
     */
    private String skuTypeUUID;

    public SkuValuePresenter(SkuValueListView view) {
        super(view);
        this.view = view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> loader = null;
        // Any other id yields a null loader.
        if (id == 108) {
            Uri uri = ProviderUris.SkuValueUris.productSkuValuesUri(context.getPackageName());
            uri = Uri.withAppendedPath(uri, skuTypeUUID);
            loader = new CursorLoader(context, uri, null, null, null, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        switch (id) {
            case 108:
                List<SKUValue> values = CursorModelParser.parseSkuValues(data);
                if (view != null) {
                    view.showSkuValues(values);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
