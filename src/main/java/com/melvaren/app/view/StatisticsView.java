/*
 * Statistics view contract taking grouped entries with a type, four summary totals, a count, and
 * transactions with their bill count. It also shows one record by position with its date, manifest
 * ID and title.
 */
package com.melvaren.app.view;

import com.melvaren.app.bean.ManifestEntry;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

/**
 * 单据
 */

public interface StatisticsView extends BaseView {

    void showGroups(final List<ManifestEntry> entries, final int type);

    void showSummary(double incomeTotal, double expenseTotal, double balance, double clientTotal);

    void showCount(final int count);

    void showTransactions(final int billCount, final List<Manifest.ManifestTransaction> manifestTransactions);

    void showRecord(final int position, final String date, final long manifestId, final String title);

}
