package com.melvaren.app.ui.product;

import com.melvaren.app.view.BaseView;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 要用货单服务的界面
 */
public interface ManifestOperationView extends BaseView {

    /**
     * 货单服务已绑定
     */
    void onManifestOperated(ManifestOperateService service);
}
