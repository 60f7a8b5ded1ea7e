package com.melvaren.app.presenter.report;

import com.melvaren.app.presenter.Presenter;

/**
 * 描述:报表明细的View
 */

public interface ReportDetailView extends Presenter {
}
