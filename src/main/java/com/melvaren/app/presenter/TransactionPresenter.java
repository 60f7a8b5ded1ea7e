/*
 * Presenter that shows a single manifest transaction and attaches the manifest operate service it
 * works against.
 */
package com.melvaren.app.presenter;

import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

public interface TransactionPresenter extends Presenter {

    /**
     * 显示账务条目
     *
     * @param transaction 账务条目
     */
    void showTransaction(Manifest.ManifestTransaction transaction);

    /**
     * 附加数据服务
     *
     * @param service 数据服务
     */
    void attachService(ManifestOperateService service);
}
