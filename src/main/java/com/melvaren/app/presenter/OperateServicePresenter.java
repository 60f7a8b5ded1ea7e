/*
 * Presenter that adds a single bindService call for a manifest service.
 */
package com.melvaren.app.presenter;

import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 描述：OperateService
 */
public interface OperateServicePresenter extends Presenter {

    void bindService(ManifestOperateService manifestService);

}
