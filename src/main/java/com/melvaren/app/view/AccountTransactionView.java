/*
 * Account transaction view contract: it takes income and expense totals with the list, or an empty
 * state.
 */
package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.AccountTransaction;

import java.util.List;

/**
 * 具体账户交易视图
 */

public interface AccountTransactionView extends BaseView {

    void showEmptyState();

    void showAccountTransactions(Double accountTotalIncome, Double accountTotalExpense, List<AccountTransaction> accountTransactions);

    void hideLoading();

}
