package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.CustomReport;
import com.melvaren.lib.modcore.model.CustomReportSummary;

import java.util.List;

/**
 * 账簿利润概览/自定义报表ids
 */

public interface SummaryReportView extends BaseView {

    /**
     * @param report      汇总
     * @param reportsList 概览/自定义报表ids
     */
    void showSummary(CustomReportSummary report, List<CustomReport> reportsList);

}
