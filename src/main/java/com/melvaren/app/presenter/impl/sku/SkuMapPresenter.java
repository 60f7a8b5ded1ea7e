/*
 * Builds a map from each SKU type's uuid to that type's values, queried in the background by
 * LoadSkuValuesTask, and passes the map to a SkuValueMapView. The task runs one provider query per
 * type, stamps every value with its type's uuid and name, and closes each cursor. release cancels
 * the task with interruption before clearing the view. The result callback checks presenter.view
 * for null.
 */
package com.melvaren.app.presenter.impl.sku;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.report.ReportDetailView;
import com.melvaren.app.sku.SkuValueMapView;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.HashMap;
import java.util.List;

/**
 * SKU属性Map Presenter
 */
public class SkuMapPresenter extends BasePresenter implements ReportDetailView {

    private SkuValueMapView view;

    private LoadSkuValuesTask loadTask;

    public SkuMapPresenter(SkuValueMapView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void release() {
        if (loadTask != null) {
            // Once cancelled, AsyncTask skips onPostExecute, so a late result never reaches the
            // view.
            loadTask.cancel(true);
        }
        view = null;
        super.release();
    }

    /**
     * The presenter field must be set before execute; the background thread reads
     * presenter.context through it.
     */
    private class LoadSkuValuesTask extends AsyncTask<SKUType, Void, HashMap<String, List<SKUValue>>> {

        SkuMapPresenter presenter;

        @Override
        protected HashMap<String, List<SKUValue>> doInBackground(SKUType... params) {
            return queryValuesByType(params);
        }

        @Override
        protected void onPostExecute(HashMap<String, List<SKUValue>> data) {
            onValuesLoaded(data);
        }

        protected HashMap<String, List<SKUValue>> queryValuesByType(SKUType... skuTypes) {
            Uri uri = ProviderUris.SkuValueUris.typeSkuValuesUri(presenter.context.getPackageName());
            ContentResolver resolver = presenter.context.getContentResolver();
            HashMap<String, List<SKUValue>> skuValuesMap = new HashMap<>();
            for (SKUType skuType : skuTypes) {
                // Cancellation is checked before each type, so a query already running finishes
                // and the loop then stops, leaving the map partly filled.
                if (isCancelled()) {
                    break;
                }
                String skuTypeUUID = skuType.getSkuTypeUUID();
                Uri uri2 = Uri.withAppendedPath(uri, skuTypeUUID);
                Cursor cursor = resolver.query(uri2, null, null, null, null);
                List<SKUValue> skuValues = CursorModelParser.parseSkuValues(cursor);
                for (SKUValue skuValue : skuValues) {
                    // The parsed rows carry only value data here, so the type uuid and name are
                    // copied onto each value for the view.
                    skuValue.setSkuTypeUUID(skuTypeUUID);
                    skuValue.setSkuType(skuType.getSkuTypeName());
                }
                // Example: types A and B give {A: values of A, B: values of B}. A type uuid passed
                // twice keeps only the later query's list.
                skuValuesMap.put(skuTypeUUID, skuValues);
                if (cursor != null) {
                    cursor.close();
                }
            }
            return skuValuesMap;
        }

        protected void onValuesLoaded(HashMap<String, List<SKUValue>> skuValuesMap) {
            super.onPostExecute(skuValuesMap);
            if (presenter.view != null) {
                presenter.view.showSkuValueMap(skuValuesMap);
            }
        }
    }
}
