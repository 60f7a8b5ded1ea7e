/*
 * Transfer presenter: shows a date range and a numeric range, submits, cancels, resets and binds a
 * manifest service.
 */
package com.melvaren.app.presenter;

import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 描述：转账Presenter
 */
public interface TransferPresenter extends Presenter {

    void showDateRange(String startDate, String endDate);

    void showRange(double min, double max);

    void submit();

    void cancel();

    void reset();

    void bindService(ManifestOperateService manifestService);
}
