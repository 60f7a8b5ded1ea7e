package com.melvaren.app.view;

import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 数据操作的Service绑定
 */
public interface ServiceBindView extends BaseView {

    /**
     * 绑定Service
     *
     * @param bindService 自定义数据操作的Service类
     */
    void bindService(ManifestOperateService bindService);
}
