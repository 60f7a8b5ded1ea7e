/*
 * Loads the account book list from the content provider through a CursorLoader and hands it to the
 * view, after fixing up names and checking the current book. refresh() restarts the loader. The
 * loader callbacks then create a CursorLoader on the account book URI and post-process the parsed
 * rows in onLoadFinished. The "action.connect" broadcast leads to refresh(). reset() either starts
 * a service connection or refreshes directly when offline. release() clears the view field, and
 * each method that touches the view checks it first.
 */
package com.melvaren.app.accountbook.presenter;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.listener.ViewActions;
import com.melvaren.app.accountbooks.AccountBooksLoadView;
import com.melvaren.lib.common.utils.NetworkUtils;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.lib.modservice.service.MMRDataService;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

import java.util.ArrayList;
import java.util.List;

public class AccountBookListPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, ViewActions {

    //加载账本
    private static final int LOADER_ID_ACCOUNT_BOOK = 101;

    private AccountBooksLoadView view;

    public AccountBookListPresenter(AccountBooksLoadView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void refresh() {
        // Without a token the view gets an empty list at once, with an empty current-book ID. The
        // load is still restarted, but onLoadFinished ignores its result while no token exists.
        if (!hasToken() && view != null) {
            // 未登录时，显示空列表
            view.onAccountBooksLoaded("", new ArrayList<AccountBooksInfo>());
        }
        cancelLoading();
        // Destroying before initLoader forces a fresh query, because initLoader alone would reuse
        // an existing loader with the same ID and redeliver its old cursor.
        loaderManager.destroyLoader(LOADER_ID_ACCOUNT_BOOK);
        loaderManager.initLoader(LOADER_ID_ACCOUNT_BOOK, null, this);
    }

    @Override
    public void reset() {
        // Online, a connection to the data service is started instead of an immediate reload;
        // offline, the local provider data is reloaded right away.
        if (NetworkUtils.isNetworkAvailable(context)) {
            MMRDataService.connect(context);
        } else {
            refresh();
        }
    }

    /**
     * 切换账本
     */
    public void switchToAccountBook(String accountID) {
        MMRDataService.switchAccountBook(activity, accountID);
    }

    @Override
    public String[] getPermissions() {
        // handleIntent below reacts to this same action string.
        return new String[]{"action.connect"};
    }

    @Override
    public void handleIntent(Intent intent) {
        if (view == null) {
            return;
        }

        String action = intent.getAction();
        if ("action.connect".equals(action)) {
            // 连接刷新
            refresh();
        } else {
            super.handleIntent(intent);
        }
    }

    public void cancelLoading() {
        if (loaderManager != null) {
            loaderManager.destroyLoader(LOADER_ID_ACCOUNT_BOOK);
        }
    }

    @Override
    public void release() {
        cancelLoading();
        view = null;
        super.release();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_ID_ACCOUNT_BOOK) {
            // All columns are queried, with no selection or sort order, so the row order is
            // whatever the provider returns.
            Uri uri = ProviderUris.UserInfoUris.AccountBookInfoUris.accountBookInfoUri(activity.getPackageName());
            return new CursorLoader(activity, uri, null, null, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results that arrive after release() or belong to another loader ID are dropped.
        if (view == null || loader.getId() != LOADER_ID_ACCOUNT_BOOK) {
            return;
        }

        if (hasToken()) {
            // 解析账本
            List<AccountBooksInfo> accountBooks = CursorModelParser.parseAccountBooksInfos(data);
            String currentBookID = ((SyncUserAgent) UserManager.getInstance(context).getCurrentUser()).getCurrentBookId();
            AccountBooksInfo myCreated = null;
            int myShopCount = 0;
            AccountBooksInfo currentBook = null;
            // A single pass counts books with the fixed role ID, names nameless books and finds
            // the current book.
            for (AccountBooksInfo item : accountBooks) {
                // 统计指定角色的账本
                String roleId = item.getRoleUUID();
                // The count covers every matching row, but myCreated ends up holding the last
                // matching row.
                if ("05A7D86A-99B7-11E5-A26A-6D60D60F6875".equals(roleId)) {
                    myCreated = item;
                    myShopCount++;
                }
                // 修改未命名的账本名称
                if (TextUtils.isEmpty(item.getAccountBookName())) {
                    // A book with a null or empty name shows its ID as its name.
                    item.setAccountBookName(item.getAccountBooksId());
                }
                // 当前账本
                if (currentBookID.equals(item.getAccountBooksId())) {
                    currentBook = item;
                }
            }

            // The rename happens only when exactly one book has that role; for example, two
            // matching books both keep their own names.
            if (myCreated != null && myShopCount == 1) {
                myCreated.setAccountBookName("我的店");
            }

            // 通知view
            view.onAccountBooksLoaded(currentBookID, accountBooks);

            // 当前账本被禁用时，切换到第一个已连接的账本
            if (currentBook != null && currentBook.getStatus() == AccountBooksInfo.STATUS_DISABLE) {
                // The first connected book in provider order is chosen; if there is none, no
                // switch is requested. The view has already received the list before this point.
                for (AccountBooksInfo accountBook : accountBooks) {
                    if (AccountBooksInfo.STATUS_CONNECTED == accountBook.getStatus()) {
                        switchToAccountBook(accountBook.getAccountBooksId());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * 检测是否有Token
     */
    private boolean hasToken() {
        // Only a SyncUserAgent session with a non-empty token counts as logged in; any other
        // session type returns false.
        AbstractSession session = UserManager.getInstance(activity).getCurrentUser();
        if (session instanceof SyncUserAgent) {
            return !TextUtils.isEmpty(((SyncUserAgent) session).getUserInfo().getToken());
        }
        return false;
    }
}
