/*
 * View contract for the report list, adding nothing to Presenter.
 */
package com.melvaren.app.presenter.report;

import com.melvaren.app.presenter.Presenter;

public interface ReportListView extends Presenter {
}
