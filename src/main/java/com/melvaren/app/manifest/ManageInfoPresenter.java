/*
 * Loads one manage-info record for a book through a CursorLoader and hands the parsed ManageInfo
 * to the view. The caller starts loader 115 with a Bundle holding "bookId". onCreateLoader builds
 * the query from that Bundle, and onLoadFinished parses the cursor. release drops the view and
 * destroys the loader.
 */
package com.melvaren.app.manifest;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ManagementPresenter;
import com.melvaren.app.view.ManageInfoView;
import com.melvaren.lib.modcore.model.ManageInfo;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

public class ManageInfoPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, ManagementPresenter {

    private ManageInfoView view;

    public ManageInfoPresenter(ManageInfoView view) {
        super(view);
        this.view = view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        // Only loader 115 is handled and any other id yields null. args must not be null here,
        // because "bookId" is read from it directly.
        if (id == 115) {
            String[] args2 = {args.getString("bookId")};
            Uri uri = ProviderUris.CalculateUris.manageInfoUri(activity.getPackageName());
            // The column name "bookId" is passed as the selection, with the id as its single
            // argument. How the two are paired is up to the provider behind manageInfoUri.
            loader = new CursorLoader(activity, uri, null, "bookId", args2, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // view is null after release, so a result that arrives after that is dropped.
        if (view != null && loader.getId() == 115) {
            ManageInfo manageInfo = CursorModelParser.parseManageInfo(data);
            view.showManageInfo(manageInfo);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void release() {
        view = null;
        loaderManager.destroyLoader(115);
        super.release();
    }

}
