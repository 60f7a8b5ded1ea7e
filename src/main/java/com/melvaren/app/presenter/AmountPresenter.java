/*
 * Presenter that shows an amount, binds a manifest service and refreshes.
 */
package com.melvaren.app.presenter;

import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 描述：Amount
 */
public interface AmountPresenter extends Presenter {

    void showAmount(double amount);

    void bindService(ManifestOperateService manifestService);

    void refresh();
}
