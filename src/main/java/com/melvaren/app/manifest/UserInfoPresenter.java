/*
 * Loads the stored user record through a CursorLoader with id 100. It then tells a UserInfoView
 * either to show the login page or that the user is logged in. reloadUserInfo only destroys that
 * loader, so a later initLoader runs a fresh query, and release calls it after clearing the view.
 */
package com.melvaren.app.manifest;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.Tagged;
import com.melvaren.app.view.UserInfoView;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

public class UserInfoPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, Tagged
{

    private UserInfoView view;

    public UserInfoPresenter(UserInfoView loginView)
    {
        super(loginView);
        view = loginView;
    }

    public void reloadUserInfo()
    {
        // Skipped when no loaderManager is set.
        if (loaderManager != null) loaderManager.destroyLoader(100);
    }

    @Override
    public void release()
    {
        view = null;
        reloadUserInfo();
        super.release();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle)
    {
        Loader<Cursor> loader = null;
        if (100 == i)
        {
            Uri uri = ProviderUris.UserInfoUris.userInfoUri(context.getPackageName());
            loader = new CursorLoader(context, uri, null, null, null, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> lCursorLoader, Cursor cursor)
    {
        // Results that arrive after release are dropped.
        if (view != null)
        {
            UserInfo userInfo = CursorModelParser.parseUserInfo(cursor);
            // The login page appears only when there is a display name but no token. A record with
            // both empty, or with a token, goes to onLoginSuccess.
            if (TextUtils.isEmpty(userInfo.getToken()) && !TextUtils.isEmpty(userInfo.getDisplayName()))
            {
                view.showLoginPage();
            }
            else
            {
                view.onLoginSuccess(userInfo);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> lCursorLoader)
    {

    }

}
