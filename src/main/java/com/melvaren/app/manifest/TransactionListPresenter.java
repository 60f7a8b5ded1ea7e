/*
 * Shows the transaction list of one fund account. A CursorLoader with id 118 queries the
 * account-transaction provider by offset and account UUID and replaces the list and totals on each
 * result. LoadTask runs the same query off the main thread and appends its page. DescribeTask
 * fills in credit-related descriptions. Both tasks reach the shared list, totals and
 * savedManifestIds through their outer field, and release cancels any task still running.
 */
package com.melvaren.app.manifest;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.presenter.AccountingPresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.view.AccountTransactionView;
import com.melvaren.app.view.BaseView;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.AccountTransaction;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.account.AccountSummary;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 流水列表页面presenter
 *
 */
public class TransactionListPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, AccountingPresenter {

    /**
     * Stays set after an empty page and is cleared after a non-empty one. release cancels it if it
     * is still running.
     */
    private LoadTask loadTask;
    private DescribeTask describeTask;

    private AccountTransactionView view;

    /**
     * 加载页面所显示的单据所要的资金账户流水
     */
    class LoadTask extends AsyncTask<Void, Void, AccountSummary> {

        /**
         * Must reference the owning presenter before the task runs; every field access in both
         * callbacks goes through it.
         */
        TransactionListPresenter outer;

        private String accountUuid;
        private int offset;

        @Override
        protected AccountSummary doInBackground(Void... params) {
            // Same provider query as loader 118, run synchronously on the background thread with
            // this task's offset and UUID.
            Uri accTransactionUri = ProviderUris.ManifestUris.accountTransactionUri(outer.context.getPackageName());
            String[] selectionArguments = new String[] { String.valueOf(offset), accountUuid };
            String selection = "offset=?, accountUUID=?";
            Cursor query = outer.context.getContentResolver().query(accTransactionUri, null, selection, selectionArguments, null);
            return CursorModelParser.parseAccountTransactionStat(query);
        }

        @Override
        protected void onPostExecute(AccountSummary accountTransactions) {
            super.onPostExecute(accountTransactions);

            // An empty page shows the empty state and keeps this task referenced. A non-empty page
            // is appended rather than replacing the list, and is shown with the totals from the
            // last loader result. Example: 20 shown rows plus a page of 10 gives 30.
            List<AccountTransaction> transactions = accountTransactions.transactions;
            if (transactions == null || transactions.isEmpty()) {
                if (outer.view != null) {
                    outer.view.showEmptyState();
                }
                outer.loadTask = this;
                return;
            }

            outer.transactions.addAll(transactions);
            if (outer.view != null) {
                outer.view.showAccountTransactions(outer.incomeTotal, outer.expenseTotal, outer.transactions);
            }

            outer.loadTask = null;
        }
    }

    /**
     * 根据资金账户流水语言描述相应的单据类型
     */
    class DescribeTask extends AsyncTask<Void, Void, Void> {

        TransactionListPresenter outer;

        private List<AccountTransaction> transactions;

        @Override
        protected Void doInBackground(Void... params) {
            // Without a current session nothing is described, and only hideLoading runs
            // afterwards.
            AbstractSession session = UserManager.getInstance(outer.context).getCurrentUser();
            if (session == null) {
                return null;
            }

            ServiceManager manager = session.getManager();
            // Checks cancellation before each item so release stops the loop promptly. Manifests
            // already in savedManifestIds are skipped, so each one is looked up once across runs.
            for (AccountTransaction accountTransaction : transactions) {
                if (isCancelled()) {
                    return null;
                }

                String manifestId = accountTransaction.manifestId;
                if (outer.savedManifestIds.contains(manifestId)) {
                    continue;
                }

                // 单据类型
                int manifestType = accountTransaction.manifestType;
                // For manifest types 0 to 3, a credit manifest gets the matching credit
                // description. A non-credit manifest, or any other type, keeps its existing
                // description. E.g. type 1 with isCreditManifest true becomes the credit-sale
                // receipt text.
                boolean reverse = manager.getManifestService().isCreditManifest(manifestId, manifestType);
                if (accountTransaction.manifestType == 0) {
                    // 进货单据
                    if (reverse) {
                        accountTransaction.description = "赊购付款";
                    }
                } else if (1 == accountTransaction.manifestType) {
                    // 销售单据
                    if (reverse) {
                        accountTransaction.description = "赊销收款";
                    }
                } else if (2 == accountTransaction.manifestType) {
                    // 采购退款单据
                    if (reverse) {
                        accountTransaction.description = "赊购退款";
                    }
                } else if (3 == accountTransaction.manifestType) {
                    // 销售退款单据
                    if (reverse) {
                        accountTransaction.description = "赊销退款";
                    }
                }

                // Recorded even when the description was left unchanged, so later runs skip it.
                outer.savedManifestIds.add(manifestId);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (outer.view != null) {
                outer.view.hideLoading();
            }
        }
    }

    /**
     * 已加入列表过的资金账户流水
     */
    private List<String> savedManifestIds;

    /**
     * Shared list shown by the view: the loader replaces its contents and LoadTask appends to it.
     */
    private List<AccountTransaction> transactions;

    /**
     * Boxed and null until the first loader result; LoadTask shows whatever values are there.
     */
    private Double incomeTotal;
    private Double expenseTotal;

    public TransactionListPresenter(BaseView baseView) {
        super(baseView);
        // The cast throws ClassCastException when the view is not an AccountTransactionView.
        this.view = (AccountTransactionView) baseView;
        transactions = new ArrayList<>();
        savedManifestIds = new ArrayList<>();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only id 118 is served, and it reads "extra.Offset" and "accountUUid" from the bundle. A
        // missing offset reads as 0, and any other id gets a null loader.
        if (118 == id) {
            int offset = args.getInt("extra.Offset");
            String accountUuid = args.getString("accountUUid");

            Uri accTransactionUri = ProviderUris.ManifestUris.accountTransactionUri(context.getPackageName());
            String[] selectionArguments = new String[] { String.valueOf(offset), accountUuid };
            String selection = "offset=?, accountUUID=?";
            return new CursorLoader(context, accTransactionUri, null, selection, selectionArguments, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (118 == loader.getId()) {
            // Cleared before adding so each result replaces the previous contents instead of
            // appending.
            transactions.clear();

            AccountSummary accountTransactions = CursorModelParser.parseAccountTransactionStat(data);
            incomeTotal = accountTransactions.income;
            expenseTotal = accountTransactions.expense;
            transactions.addAll(accountTransactions.transactions);

            if (view != null) {
                view.showAccountTransactions(incomeTotal, expenseTotal, transactions);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void release() {
        // Unfinished tasks are cancelled with interruption and dropped; a finished task keeps its
        // reference.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (describeTask != null && describeTask.getStatus() != AsyncTask.Status.FINISHED) {
            describeTask.cancel(true);
            describeTask = null;
        }

        view = null;

        super.release();
    }
}
