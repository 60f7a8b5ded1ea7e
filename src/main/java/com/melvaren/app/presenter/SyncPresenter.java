/*
 * Sync presenter that takes a user and password, attaches a manifest service, and runs sync.
 */
package com.melvaren.app.presenter;

import com.melvaren.lib.modservice.service.ManifestOperateService;

public interface SyncPresenter extends Presenter {

    void setCredentials(String user, String pass);

    /**
     * 附加数据服务
     *
     * @param manifestService 数据服务
     */
    void attachService(ManifestOperateService manifestService);

    void sync();
}
