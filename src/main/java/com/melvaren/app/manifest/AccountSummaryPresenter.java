/*
 * Loads bookkeeping statistics for the current account book and pushes formatted results into an
 * ImportProgressView. It reads them through CursorLoaders on the app's calculate content provider.
 * Loader ids are bookOffset plus 1 to 4: onCreateLoader maps each id to a calculate endpoint, and
 * onLoadFinished routes each result to a different view method. loadSummary drives only id 4, the
 * management info for the current book. It runs again after a book-clear broadcast, once the
 * cached info for that book is dropped. release detaches the view before destroying loaders, so
 * callbacks that arrive late return early.
 */
package com.melvaren.app.manifest;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.application.AppPrefs;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ExportPresenter;
import com.melvaren.app.util.NumberFormatUtils;
import com.melvaren.app.view.ImportProgressView;
import com.melvaren.lib.modcore.model.ManageInfo;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

/**
 * 描述: 账簿相关的一些统计信息, 如今日采购金额, 本月毛利..
 */
public class AccountSummaryPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor> , ExportPresenter {

    /**
     * Base added to every loader id. With 0, ids run from 1 to 4, and onCreateLoader and
     * onLoadFinished subtract it back out.
     */
    private int bookOffset = 0;

    private ImportProgressView view;

    public AccountSummaryPresenter(ImportProgressView view) {
        super(view);
        this.view = view;
    }

    /**
     * Destroying the id before initLoader matters: initLoader reuses an existing loader with the
     * same id, so a second call would otherwise return old data instead of querying with the
     * current book id. Does nothing after release.
     */
    public void loadSummary() {
        if (view == null) {
            return;
        }

        //经营信息
        loaderManager.destroyLoader(bookOffset + 4);

        String bookId = getBookId();
        Bundle extra = new Bundle();
        extra.putString("bookId", bookId);

        loaderManager.initLoader(bookOffset + 4, extra, this);
    }

    @Override
    public String[] getPermissions() {
        return new String[] {"com.melvaren.app.clear.end"};
    }

    @Override
    public void handleIntent(Intent intent) {
        // After a book has been cleared, its stored manage info is removed so the reload cannot
        // show it. The intent is then forwarded to the base class whether it matched or not.
        if ("com.melvaren.app.clear.end".equals(intent.getAction())) {
            // 清空账簿完成
            AppPrefs.removeManageInfo(getBookId());
            loadSummary();
        }
        super.handleIntent(intent);
    }

    /**
     * Destroys all four loader ids without starting any again. Loaders come back only through a
     * later initLoader, such as the one in loadSummary.
     */
    public void restartLoaders() {
        if (loaderManager != null) {
            loaderManager.destroyLoader(bookOffset + 1);
            loaderManager.destroyLoader(bookOffset + 2);
            loaderManager.destroyLoader(bookOffset + 3);
            loaderManager.destroyLoader(bookOffset + 4);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        int newId = id - bookOffset;
        // Each URI is the root string with a path appended, e.g. root + "calculate/manageInfo" for
        // id 4. Ids outside 1 to 4 get a null loader.
        Uri calculateUri = ProviderUris.CalculateUris.calculateRootUri(activity.getPackageName());
        CursorLoader loader = null;

        if (newId == 1) { // 加载本日采购金额
            loader = new CursorLoader(activity, Uri.parse(calculateUri + "calculate/todayPurchasesAmount"), null, null, null, null);
        } else if (newId == 2) { //加载本月毛利
            loader = new CursorLoader(activity, Uri.parse(calculateUri + "calculate/thisMonthGrossProfit"), null, null, null, null);
        } else if (newId == 3) { // 加载本日发货总金额
            loader = new CursorLoader(activity, Uri.parse(calculateUri + "calculate/todayShipmentAmount"), null, null, null, null);
        } else if (newId == 4) { // 加载经营信息
            // The manage-info query passes the column name as its selection and the book id from
            // the bundle as its single argument.
            String andClause = "bookId";
            String bookId = args.getString("bookId");
            String andArgs[] = {bookId};
            loader = new CursorLoader(activity, Uri.parse(calculateUri + "calculate/manageInfo"), null, andClause, andArgs, null);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (view == null) { return; }

        // Ids 1 to 3 read one amount from column 0 of the first row and format it as money; an
        // empty cursor leaves the view unchanged. Purchases go to showStatus, gross profit to
        // showSuccess and shipments to showFailure.
        int newId = loader.getId() - bookOffset;
        if (newId == 1) { // 显示本日采购金额
            if (data.moveToFirst()) {
                double amount = data.getDouble(0);
                view.showStatus(NumberFormatUtils.formatMoney(amount));
            }
        } else if (newId == 2) { //显示本月毛利
            if (data.moveToFirst()) {
                double amount = data.getDouble(0);
                view.showSuccess(NumberFormatUtils.formatMoney(amount));
            }
        } else if (newId == 3) { // 显示本日发货总金额
            if (data.moveToFirst()) {
                double amount = data.getDouble(0);
                view.showFailure(NumberFormatUtils.formatMoney(amount));
            }
        } else if (newId == 4) { // 显示经营信息
            // Id 4 parses the cursor into ManageInfo and shows its update date, with the index
            // narrowed to float.
            ManageInfo manageInfo = CursorModelParser.parseManageInfo(data);
            view.showProgress(manageInfo.updateDate, (float) manageInfo.getManageIndex());
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void release() {
        this.view = null;

        restartLoaders();

        super.release();
    }

    /**
     * Book id of the signed-in SyncUserAgent session; any other session type yields an empty
     * string.
     */
    private String getBookId() {
        AbstractSession session = UserManager.getInstance(context).getCurrentUser();
        return session instanceof SyncUserAgent ? ((SyncUserAgent) session).getCurrentBookId() : "";
    }
}
