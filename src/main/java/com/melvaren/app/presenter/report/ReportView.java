package com.melvaren.app.presenter.report;

import com.melvaren.app.presenter.Presenter;

/**
 * 描述:报表View接口
 */

public interface ReportView extends Presenter {

}
