package com.melvaren.app.presenter;

import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 描述：挂单操作
 */
public interface ManifestOperateHelper extends Presenter {

    /**
     * 交给已绑定的单据服务
     */
    void attach(ManifestOperateService service);

    /**
     * 取出挂单作为当前单据(挂单保留到结账为止)
     */
    void select(String manifestId);

    /**
     * 删除挂单
     */
    void delete(String manifestId);
}
