/*
 * Loads the single book-info record through cursor loader 104 and pushes the parsed BookInfo to
 * whichever of the two view interfaces the view implements. load starts the loader, and
 * onCreateLoader builds the query on the book-info URI. onLoadFinished parses the cursor, stores
 * the result and notifies the views. release destroys the loader and clears both view references.
 */
package com.melvaren.app.manifest;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.listener.BookInfoListener;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ManifestPrintPresenter;
import com.melvaren.app.presenter.ReportPresenter;
import com.melvaren.app.view.BaseView;
import com.melvaren.app.view.BookInfoView;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

public class BookInfoLoader extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, ReportPresenter,
        ManifestPrintPresenter {

    private BookInfo bookInfo;
    private BookInfoView listener;
    private BookInfoListener infoListener;

    /**
     * Loaded book info reaches the screen only when the view implements BookInfoView or
     * BookInfoListener. Otherwise results are kept but not shown.
     */
    public BookInfoLoader(BaseView baseView) {
        super(baseView);

        if (baseView instanceof BookInfoView) {
            listener = (BookInfoView) baseView;
        }
        if (baseView instanceof BookInfoListener) {
            infoListener = (BookInfoListener) baseView;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id is not checked here, so every id gets the same book-info query; only
        // onLoadFinished filters for 104.
        Uri uri = ProviderUris.BookInfoUris.bookInfoUri(context.getPackageName());
        return new CursorLoader(context, uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Cursors from other loader ids are ignored, leaving bookInfo unchanged.
        if (104 == loader.getId()) {

            bookInfo = CursorModelParser.parseBookInfo(data);

            if (listener != null) {
                listener.showBookInfo(bookInfo);
            }
            if (infoListener != null) {
                infoListener.setBookInfo(bookInfo);
            }

        }

    }

    /**
     * 开始加载店铺信息(加载器104)
     */
    @Override
    public void load() {
        // If a loader with id 104 already exists, initLoader reuses it and its last result instead
        // of starting a new query.
        loaderManager.initLoader(104, null, this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Runs loaderManager.destroyLoader(104) through requestBookInfo, then drops the view before the base class
     * releases.
     */
    @Override
    public void release() {

        // 取消所有的请求
        requestBookInfo();
        // 释放View
        listener = null;
        infoListener = null;
        super.release();
    }

    private void requestBookInfo() {
        // This uses the same loader id as load, so it stops the query that load started.
        loaderManager.destroyLoader(104);
    }
}
