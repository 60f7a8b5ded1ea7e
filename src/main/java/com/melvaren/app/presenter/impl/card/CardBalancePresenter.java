/*
 * Loads stored-value card balances from a content provider through the support LoaderManager and
 * passes them to a StoredValueBalanceView. Loader 303 queries the whole card-balance URI and
 * delivers a parsed list. Loader 304 queries that URI with a remark appended as a path segment and
 * delivers one double read from the first row. showName starts loader 304. release destroys both
 * loaders and then drops the view, and every callback checks the view for null.
 */
package com.melvaren.app.presenter.impl.card;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.warehouse.WarehouseNameView;
import com.melvaren.app.card.StoredValueBalanceView;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.List;

/**
 * description：储值卡余额Presenter
 */
public class CardBalancePresenter extends BasePresenter
        implements LoaderManager.LoaderCallbacks<Cursor>, WarehouseNameView {

    /**
     * Cleared in release; callbacks test it for null before use, so a result that arrives after
     * release is dropped.
     */
    private StoredValueBalanceView view;

    public CardBalancePresenter(StoredValueBalanceView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void showName(String remark) {
        // The old 304 loader must be destroyed first, because initLoader with an id that already
        // exists keeps the old loader and ignores the new arguments, so a second remark would
        // never be queried.
        cancelBalanceLoader();
        Bundle cardBalanceArgs = new Bundle();
        cardBalanceArgs.putString("cardBalance", remark);
        loaderManager.initLoader(304, cardBalanceArgs, this);
    }

    @Override
    public void release() {
        restartLoaders();
        view = null;
        super.release();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Loader<Cursor> loader = null;
        Uri baseUri = ProviderUris.ManifestUris.cardBalanceUri(context.getPackageName());
        // Returns null for any id other than 303 and 304, and for 304 when the bundle is null or
        // the remark is empty.
        if (303 == i) {
            loader = new CursorLoader(context, baseUri, null, null, null, null);
        } else if (304 == i) {
            if (bundle != null) {
                String remark = bundle.getString("cardBalance");
                if (!TextUtils.isEmpty(remark)) {
                    // The remark becomes a trailing path segment, e.g. remark "R1" turns the base
                    // URI into base/R1.
                    Uri queryUri = Uri.withAppendedPath(baseUri, remark);
                    loader = new CursorLoader(context, queryUri, null, null, null, null);
                }
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int id = loader.getId();
        switch (id) {
            case 303: {
                List<StoredValueCardBalance> cardBalances = CursorModelParser.parseCardBalances(cursor);
                if (view != null) {
                    view.showBalances(cardBalances);
                }
            }
            break;
            case 304: {
                if (cursor != null) {
                    // Only the first row is read; an empty cursor makes moveToFirst false, so
                    // nothing is shown.
                    int columnIndex = cursor.getColumnIndex("cardBalance");
                    if (view != null && cursor.moveToFirst()) {
                        double balance = cursor.getDouble(columnIndex);
                        view.showBalance(balance);
                    }
                }
            }
            break;
            default:
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Destroys loader 303 and then loader 304; release calls this before clearing the view.
     */
    private void restartLoaders() {
        destroyBalancesLoader();
        cancelBalanceLoader();
    }

    private void destroyBalancesLoader() {
        loaderManager.destroyLoader(303);
    }

    private void cancelBalanceLoader() {
        loaderManager.destroyLoader(304);
    }
}
