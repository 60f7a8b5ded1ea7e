/*
 * Relays manifest broadcasts to a counting-transaction view. Every intent goes to the base handler
 * first, and nothing more happens while manifestService is null. "action.addCountManifestFinished"
 * reports success to the view. "action.manifestChanged" pulls the current transactions from the
 * service and shows them. release drops the view so that later broadcasts cause no view calls.
 */
package com.melvaren.app.presenter.manifest.counting;

import android.content.Intent;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.selection.DismissListener;
import com.melvaren.app.counting.CountingTransactionView;
import com.melvaren.lib.modcore.model.CountingTransaction;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountingTransactionPresenter extends BasePresenter implements DismissListener {

    private CountingTransactionView view;

    private ManifestOperateService manifestService;
    private List<CountingTransaction> transactions;
    private Map<Integer, CountingTransaction> transactionsById;


    public CountingTransactionPresenter(CountingTransactionView view) {
        super(view);

        this.view = view;
        this.transactions = new ArrayList<>();
        this.transactionsById = new HashMap<>();
    }


    @Override
    public String[] getPermissions() {
        // Both actions listed here are the only ones handleIntent acts on beyond the base
        // handling.
        return new String[]{"action.manifestChanged", "action.addCountManifestFinished"};
    }

    @Override
    public void handleIntent(Intent intent) {
        // Runs before the service check, so the base handler sees every intent even when this
        // presenter can do nothing with it.
        super.handleIntent(intent);

        if (this.manifestService == null) {
            return;
        }

        String action = intent.getAction();
        if ("action.addCountManifestFinished".equalsIgnoreCase(action)) {
            if (this.view != null) {
                // Success is reported with an empty message.
                this.view.onResult(true, "");
            }
        } else if ("action.manifestChanged".equalsIgnoreCase(action)) {
            if (this.view != null) {
                // The list is fetched from the service on each change notification, and only while
                // a view is attached.
                List<CountingTransaction> countingTransactionList = this.manifestService.getCountingTransactions();
                this.view.showTransactions(countingTransactionList);
            }
        }
    }

    @Override
    public void release() {
        this.view = null;
        super.release();
    }
}
