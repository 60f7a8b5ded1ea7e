package com.melvaren.app.listener;

import com.melvaren.app.view.BaseView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.List;

/**
 * 说明: 挂单列表界面
 */
public interface ManifestListener extends BaseView {

    /**
     * 单据服务已绑定
     */
    void onOperateServiceReady(ManifestOperateService service);

    /**
     * 挂单列表(绑定后以及挂单变化时)
     */
    void onManifestsLoaded(List<Manifest> manifests);
}
