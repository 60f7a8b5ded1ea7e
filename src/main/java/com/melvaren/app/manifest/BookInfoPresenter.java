/*
 * Loads book information through a CursorLoader on the book-info content URI and passes the parsed
 * BookInfo to a BookDetailView. finish destroys any loader with id 104 and creates a new one, so
 * each call runs a fresh query. onLoadFinished acts only on results from that id, and release
 * destroys the loader before clearing the view.
 */
package com.melvaren.app.manifest;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.presenter.ActionPresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.view.BaseView;
import com.melvaren.app.view.BookDetailView;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

/**
 * Description: 账本信息presenter，负责更新视图和关闭查询账本子任务。
 */
public class BookInfoPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, ActionPresenter
{
    /**
     * Stays null when the constructor gets a view that is not a BookDetailView. onLoadFinished
     * calls it directly, so loading needs a BookDetailView.
     */
    private BookDetailView view;

    public BookInfoPresenter(BaseView baseView)
    {
        super(baseView);
        if (baseView instanceof BookDetailView)
        {
            this.view = (BookDetailView) baseView;
        }
    }

    @Override
    public void finish()
    {
        // initLoader alone would reuse an existing loader and its cached cursor; destroying it
        // first forces a new query.
        cancelBookInfoLoader();
        loaderManager.initLoader(104, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle)
    {
        // The same URI is used whatever the id, and the bundle is ignored.
        Uri uri = ProviderUris.BookInfoUris.bookInfoUri(context.getPackageName());
        return new CursorLoader(context, uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> lCursorLoader, Cursor cursor)
    {
        if (104 == lCursorLoader.getId())
        {
            BookInfo bookInfo = CursorModelParser.parseBookInfo(cursor);
            view.showBookInfo(bookInfo);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> lCursorLoader)
    {

    }

    @Override
    public void release()
    {
        cancelBookInfoLoader();
        view = null;
        super.release();
    }

    /**
     * 取消查询
     */
    private void cancelBookInfoLoader()
    {
        loaderManager.destroyLoader(104);
    }
}
