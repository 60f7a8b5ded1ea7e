/*
 * Extends ManifestListView, so implementers also take a plain manifest list. It adds a four-number
 * summary, a titled transaction list with bill count and update date, and an amount.
 */
package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

/**
 * 报表
 */

public interface ReportView extends ManifestListView {

    void showSummary(double incomeTotal, double expenseTotal, double balance, double clientTotal);

    void showManifests(int billCount, String updateDate, long reportId, String title, List<Manifest.ManifestTransaction> manifestTransactions);

    void showAmount(String incomeTotal, double count);

}
