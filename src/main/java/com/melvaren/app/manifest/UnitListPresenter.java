/*
 * Loads the units from the provider through loader 116 and shows the parsed list on a
 * UnitListView. onCreateLoader builds a CursorLoader for the units URI, and onLoadFinished parses
 * the cursor and passes the list on. release destroys the loader before dropping the view.
 */
package com.melvaren.app.manifest;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ImportPresenter;
import com.melvaren.app.view.UnitListView;
import com.melvaren.lib.modcore.model.Unit;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.List;

/**
 * 简述：加载基础档案中的单位
 */
public class UnitListPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, ImportPresenter {
    private UnitListView view;

    public UnitListPresenter(UnitListView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void release() {
        // The loader is destroyed while the view is still set, then the view reference is dropped.
        loaderManager.destroyLoader(116);
        view = null;
        super.release();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any other id gets null.
        Loader<Cursor> loader = null;
        if (116 == id) {
            Uri uri = ProviderUris.UnitUris.unitsUri(context.getPackageName());
            loader = new CursorLoader(context, uri, null, null, null, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (116 == loader.getId()) {
            // The cursor is parsed even when the view is gone; only the display is skipped.
            List<Unit> units = CursorModelParser.parseUnits(data);
            if (view != null) {
                view.showUnits(units);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
