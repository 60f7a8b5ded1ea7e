/*
 * Loads card transaction records from the provider and hands the parsed lists to a
 * CardManifestView. Loader 301 queries all records. Loader 302, started by showRemark, queries the
 * same URI with a remark appended as a path segment. Both ids go through the same parser and the
 * same view call. release destroys both loaders before dropping the view.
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
import com.melvaren.app.presenter.warehouse.WarehouseRemarkView;
import com.melvaren.app.card.CardManifestView;
import com.melvaren.lib.modcore.model.CardManifest;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.List;

/**
 * description：会员卡业务流水记录Presenter
 */
public class CardManifestPresenter extends BasePresenter
        implements LoaderManager.LoaderCallbacks<Cursor>, WarehouseRemarkView {

    private CardManifestView view;

    public CardManifestPresenter(CardManifestView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void showRemark(String remark) {
        // initLoader would otherwise reuse an existing 302 loader with its old remark, so the
        // earlier loader is destroyed first.
        destroyManifestLoader();
        Bundle manifestArgs = new Bundle();
        manifestArgs.putString("cardManifest", remark);
        loaderManager.initLoader(302, manifestArgs, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> loader = null;
        Uri baseUri = ProviderUris.ManifestUris.allCardManifestUri(context.getPackageName());
        // A null bundle or an empty remark for 302, and any id other than 301 or 302, give a null
        // loader.
        if (301 == id) {
            loader = new CursorLoader(context, baseUri, null, null, null, null);
        } else if (302 == id) {
            if (bundle != null) {
                String remark = bundle.getString("cardManifest");
                if (!TextUtils.isEmpty(remark)) {
                    // For example, remark "R1" queries the base URI with /R1 appended.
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
            // The two cases fall through to one branch, so filtered and unfiltered results are
            // parsed and shown identically.
            case 301:
            case 302: {
                List<CardManifest> manifests = CursorModelParser.parseCardManifests(cursor);
                if (view != null) {
                    view.showCards(manifests);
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

    private void destroyManifestLoader() {
        loaderManager.destroyLoader(302);
    }

    private void destroyLoaders() {
        loaderManager.destroyLoader(301);
        loaderManager.destroyLoader(302);
    }

    @Override
    public void release() {
        destroyLoaders();
        view = null;
        super.release();
    }
}
