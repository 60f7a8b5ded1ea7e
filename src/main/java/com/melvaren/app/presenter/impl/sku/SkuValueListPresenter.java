/*
 * Lists the values of one SKU type via loader 107, building SKUValue objects directly from the
 * cursor's "valueUUID" and "value" columns. The loaded values are shown, followed by
 * extraSkuValues, as one option list. Each load also rebuilds skuNameMap, which maps uuids to
 * display names for every value and for the type itself. skuType must be set before loader 107 is
 * created or finishes, since both dereference it.
 */
package com.melvaren.app.presenter.impl.sku;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.report.ReportListView;
import com.melvaren.app.sku.SkuValueOptionView;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SKU属性值列表Presenter
 */
public class SkuValueListPresenter extends BasePresenter
        implements LoaderManager.LoaderCallbacks<Cursor>, ReportListView {

    private SkuValueOptionView view;

    /**
     * Read without a null check in onCreateLoader and onLoadFinished, so it must be assigned
     * before loader 107 starts.
     */
    private SKUType skuType;

    private List<SKUValue> skuValues = new ArrayList<>();

    private List<SKUValue> extraSkuValues = new ArrayList<>();

    /**
     * Keys are value uuids plus the type's uuid. The type entry is written last, so it wins if a
     * value uuid equals the type uuid.
     */
    private HashMap<String, String> skuNameMap = new HashMap<>();

    public SkuValueListPresenter(SkuValueOptionView view) {
        super(view);
        this.view = view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> loader = null;
        if (id == 107) {
            Uri uri = ProviderUris.SkuValueUris.typeSkuValuesUri(context.getPackageName());
            uri = Uri.withAppendedPath(uri, skuType.getSkuTypeUUID());
            loader = new CursorLoader(context, uri, null, null, null, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        switch (id) {
            case 107:
                // A fresh list is assigned instead of clearing the old one, so a list kept from an
                // earlier load is not changed.
                skuValues = new ArrayList<>();
                skuNameMap.clear();
                if (data != null) {
                    int indexValueUUID = data.getColumnIndex("valueUUID");
                    int indexValue = data.getColumnIndex("value");
                    // Rewinding before the loop makes iteration start at the first row even when a
                    // delivered cursor was moved earlier.
                    data.moveToPosition(-1);
                    while (data.moveToNext()) {
                        SKUValue skuValue = new SKUValue();
                        skuValue.setSkuTypeUUID(skuType.getSkuTypeUUID());
                        skuValue.setSkuType(skuType.getSkuTypeName());
                        skuValue.setSkuValueUUID(data.getString(indexValueUUID));
                        skuValue.setSkuValue(data.getString(indexValue));
                        skuValues.add(skuValue);
                        skuNameMap.put(skuValue.getSkuValueUUID(), skuValue.getSkuValue());
                    }
                }
                // The type's own name is added even when the cursor is null.
                skuNameMap.put(skuType.getSkuTypeUUID(), skuType.getSkuTypeName());
                if (view != null) {
                    // Example: 3 loaded values and 1 extra give 4 options, with the loaded values
                    // first; the copy leaves skuValues unchanged.
                    List<SKUValue> options = new ArrayList<>();
                    options.addAll(skuValues);
                    options.addAll(extraSkuValues);
                    view.showSkuValueOptions(options);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void release() {
        loaderManager.destroyLoader(107);
        view = null;
        super.release();
    }
}
