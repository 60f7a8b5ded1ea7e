/*
 * Loads the expense and income account lists through two cursor loaders and passes each parsed
 * list to the account view. Loader id 700 queries the expense-account URI and 701 queries the
 * income-account URI, both built from the package name. onLoadFinished parses the cursor into
 * Account objects, keeps the list in the matching field and hands it to the view if one is still
 * attached. A background task type can insert one income or expense record and reports success to
 * the same view. release destroys both loaders and cancels any pending task before detaching the
 * view.
 */
package com.melvaren.app.manifest;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ToastPresenter;
import com.melvaren.app.view.AccountView;
import com.melvaren.lib.modcore.model.Account;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.converter.ModelConverter;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.List;

/**
 * AccountListLoader
 * <p>Description:
 * 账户列表及其加载策略
 */
public class AccountListLoader extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, ToastPresenter {

    private AccountView listener;

    /**
     * 支出账户列表
     */
    private List<Account> primaryAccounts;

    /**
     * 收入账户列表
     */
    private List<Account> secondaryAccounts;

    /**
     * 收支记录保存任务
     */
    private AccountInsertTask saveTask;

    public AccountListLoader(AccountView accountView) {
        super(accountView);
        listener = accountView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than 700 or 701 yields a null loader.
        CursorLoader cursorLoader = null;
        if (700 == id) {
            Uri uri = ProviderUris.AccountUris.extraExpenseUri(context.getPackageName());
            cursorLoader = new CursorLoader(context, uri, null, null, null, null);
        } else if (701 == id) {
            Uri uri = ProviderUris.AccountUris.extraIncomeUri(context.getPackageName());
            cursorLoader = new CursorLoader(context, uri, null, null, null, null);
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        if (700 == id) {
            // The parsed list is kept in the field as well as shown; view calls are skipped once
            // release has nulled the listener.
            primaryAccounts = CursorModelParser.parseAccounts(data);
            if (listener != null) {
                listener.showAccounts(primaryAccounts);
            }

        } else if (701 == id) {
            secondaryAccounts = CursorModelParser.parseAccounts(data);
            if (listener != null) {
                listener.showAccountChanges(secondaryAccounts);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void release() {
        // Destroying both loaders first stops further onLoadFinished callbacks before the listener
        // is cleared.
        loaderManager.destroyLoader(700);
        loaderManager.destroyLoader(701);

        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }

        listener = null;
        super.release();
    }

    private class AccountInsertTask extends AsyncTask<Void, Void, Boolean> {

        private boolean income;
        private double amount;
        private long date;
        private Account account;
        private String note;

        @Override
        protected Boolean doInBackground(Void... params) {

            // Returns false without touching the provider when the presenter's context is gone.
            if (context == null) {
                return false;
            }

            Uri uri = ProviderUris.ManifestUris.extraIncomeExpenseUri(context.getPackageName());
            ContentValues values;
            // 收入记录类型为 22，支出为 21
            if (income) {
                // The account uuid goes in the fifth argument for income and the fourth for
                // expense, with an empty string in the other slot.
                values = ModelConverter.transferToValues(22, amount, date, "", account.getUuid(), note);
            } else {
                values = ModelConverter.transferToValues(21, amount, date, account.getUuid(), "", note);
            }
            if (uri != null) {
                Uri insert = context.getContentResolver().insert(uri, values);
                // Success means the resolver returned a row URI; a null result from insert counts
                // as failure.
                return insert != null;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (listener != null) {
                listener.showResult(result);
            }
        }
    }
}
