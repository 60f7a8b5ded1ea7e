/*
 * Queries book members through two CursorLoaders and hands the parsed BookMember data to a
 * BookMemberView. Id 111 loads the whole member list. Id 113 loads the members matching a user id
 * passed in the bundle under key.UserId. Neither loader is started in this class, and release
 * destroys both before clearing the view.
 */
package com.melvaren.app.manifest;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.FilterPresenter;
import com.melvaren.app.view.BookMemberView;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

public class BookMemberPresenter extends BasePresenter implements
        LoaderManager.LoaderCallbacks<Cursor>, FilterPresenter
{

    private BookMemberView view;

    public BookMemberPresenter(BookMemberView view)
    {
        super(view);
        this.view = view;
    }

    @Override
    public void release()
    {
        cancelMemberLoader();
        cancelMembersLoader();
        view = null;
        super.release();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle)
    {
        // Unknown ids, or id 113 with a null bundle, return null.
        Loader<Cursor> loader = null;
        if (111 == i)
        {
            Uri uri = ProviderUris.BookMemberUris.bookMembersUri(context.getPackageName());
            loader = new CursorLoader(context, uri, null, null, null, null);
        }
        else if (113 == i && bundle != null)
        {
            Uri uri = ProviderUris.BookMemberUris.bookMemberByUserIdUri(context.getPackageName());
            // The user id becomes the final path segment of the member-by-user URI.
            String userId = bundle.getString("key.UserId");
            uri = Uri.withAppendedPath(uri, userId);
            loader = new CursorLoader(context, uri, null, null, null, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // Results that arrive after release are dropped.
        if (view != null)
        {
            int loaderId = loader.getId();
            if (111 == loaderId)
            {
                BookMember[] bookMembers = CursorModelParser.parseBookMembers(cursor);
                view.showMembers(bookMembers);
            }
            else if (113 == loaderId)
            {
                BookMember[] bookMembers = CursorModelParser.parseBookMembers(cursor);
                // Exactly one match shows that member. Zero matches, several matches or a null
                // parse result all show null.
                if (bookMembers != null && bookMembers.length == 1)
                {
                    view.showMember(bookMembers[0]);
                }
                else
                {
                    view.showMember(null);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader)
    {

    }

    /**
     * 取消账本成员列表查询
     */
    private void cancelMembersLoader()
    {
        loaderManager.destroyLoader(111);
    }

    /**
     * 取消账本成员查询
     */
    private void cancelMemberLoader()
    {
        loaderManager.destroyLoader(113);
    }

}
