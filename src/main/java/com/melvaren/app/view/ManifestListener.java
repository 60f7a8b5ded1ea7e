package com.melvaren.app.view;

import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 说明: 需要单据服务的界面
 */
public interface ManifestListener extends BaseView {

    /**
     * 单据服务已绑定
     */
    void setOperateService(ManifestOperateService manifestService);
}
