/*
 * Loads every SKU type with loader 106 and shows the parsed list through a SkuTypeView. release
 * destroys loader 106 before clearing the view.
 */
package com.melvaren.app.presenter.impl.sku;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.report.ReportConsumer;
import com.melvaren.app.sku.SkuTypeView;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.List;

/**
 * sku类型Presenter
 */
public class SkuTypePresenter extends BasePresenter implements
        LoaderManager.LoaderCallbacks<Cursor>, ReportConsumer {

    private SkuTypeView view;

    public SkuTypePresenter(SkuTypeView view) {
        super(view);
        this.view = view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> loader = null;
        // Any other id yields a null loader.
        if (id == 106) {
            Uri uri = ProviderUris.SkuTypeUris.skuTypesUri(context.getPackageName());
            loader = new CursorLoader(context, uri, null, null, null, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == 106) {
            List<SKUType> skuTypes = CursorModelParser.parseSkuTypes(data);
            if (view != null) {
                view.showSkuTypes(skuTypes);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void release() {
        // The loader is destroyed before the view is cleared, so no result is delivered
        // afterwards.
        loaderManager.destroyLoader(106);
        view = null;
        super.release();
    }
}
