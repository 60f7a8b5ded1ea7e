/*
 * Loads account books for the switch screen, drops system books and reports the result of a switch
 * request to the view. The loader callbacks query the account book URI, parse the cursor, remove
 * books whose type matches a fixed system type and pass the remaining list to the view.
 * handleIntent turns the "action.switchAccountBook" result broadcast into either an error message
 * or a loading state. The view is kept only when the constructor gets an AccountBooksView; with
 * any other view, neither the list nor switch results are shown.
 */
package com.melvaren.app.accountbook.presenter;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.listener.ActionListener;
import com.melvaren.app.view.BaseView;
import com.melvaren.app.accountbooks.AccountBooksView;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 显示切换账本的处理
 */
public class AccountBookSwitchPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, ActionListener {

    private static final int LOADER_ID_ACCOUNT_BOOK_LIST = 0;

    private AccountBooksView view;

    /**
     * Replaced on every load and then filtered in place; it starts empty so the field is never
     * null.
     */
    private List<AccountBooksInfo> accountBooks = new ArrayList<>();


    /**
     * 显示切换账本的控制器
     */
    public AccountBookSwitchPresenter(BaseView view) {
        super(view);
        if (view instanceof AccountBooksView) {
            this.view = (AccountBooksView) view;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_ID_ACCOUNT_BOOK_LIST) {
            Uri uri = ProviderUris.UserInfoUris.AccountBookInfoUris.accountBookInfoUri(activity.getPackageName());
            return new CursorLoader(activity, uri, null, null, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each load replaces the previous list completely; nothing is merged.
        accountBooks = CursorModelParser.parseAccountBooksInfos(data);

        // 去除系统账本
        removeSystemBooks();

        if (view != null) {
            view.showAccountBooks(accountBooks);
        }
    }

    /**
     * 去除系统账本
     */
    private void removeSystemBooks() {
        // Removal goes through the iterator, because removing from the list during a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<AccountBooksInfo> iterator = accountBooks.iterator();
        while (iterator.hasNext()) {
            BookInfo bookInfo = iterator.next().getBookInfo();
            // Books without a BookInfo are kept.
            if (bookInfo != null) {
                String bookType = bookInfo.getBookType();
                // The match ignores case, so any casing of this type string is removed.
                if ("系统注册初始化001".equalsIgnoreCase(bookType)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public String[] getPermissions() {
        return new String[]{"action.switchAccountBook"};
    }

    @Override
    public void handleIntent(Intent intent) {
        // The base class sees the intent first; the switch result is then handled here.
        super.handleIntent(intent);

        String action = intent.getAction();
        if ("action.switchAccountBook".equalsIgnoreCase(action)) {
            // A missing result extra counts as a failure.
            boolean result = intent.getBooleanExtra("extra.result", false);
            if (view == null) {
                return;
            }
            if (!result) {
                String errorMsg = intent.getStringExtra("extra.resultDescription");
                // errorMsg is null when the broadcast carries no description.
                view.showError(errorMsg);
            } else {
                view.showLoading();
            }
        }
    }

    @Override
    public void release() {
        if (loaderManager != null) {
            // The loader is stopped so that no further cursor is delivered after release.
            loaderManager.destroyLoader(LOADER_ID_ACCOUNT_BOOK_LIST);
        }
        view = null;
        super.release();
    }
}
