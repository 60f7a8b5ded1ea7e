/*
 * Callbacks for showing a list of counting transactions and reporting an operation's outcome.
 */
package com.melvaren.app.counting;

import com.melvaren.app.view.BaseView;
import com.melvaren.lib.modcore.model.CountingTransaction;

import java.util.List;

public interface CountingTransactionView extends BaseView {

    /**
     * 显示盘点交易
     */
    void showTransactions(List<CountingTransaction> countingTransactions);

    /**
     * info carries the message that goes with isSuccess.
     */
    void onResult(boolean isSuccess, String info);

}
