package com.melvaren.app.manifest;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ManifestEditPresenter;
import com.melvaren.app.view.BaseView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 把界面上对当前单据的修改交给单据服务; 服务绑定之前的修改不生效
 */
public class ManifestEditHelper extends BasePresenter implements ManifestEditPresenter {

    private ManifestOperateService service;

    public ManifestEditHelper(BaseView view) {
        super(view);
    }

    @Override
    public void setOperateService(ManifestOperateService service) {
        this.service = service;
    }

    @Override
    public void updateRemark(String remark) {
        if (service != null) {
            service.setManifestDescription(remark);
        }
    }

    @Override
    public String getRemark() {
        return service == null ? "" : service.getManifestDescription();
    }

    @Override
    public void updateDate(long timeInMillis) {
        if (service != null) {
            service.setManifestDate(timeInMillis / 1000L);
        }
    }

    @Override
    public void updateTransaction(Manifest.ManifestTransaction transaction) {
        if (service != null) {
            service.addTransaction(transaction);
        }
    }

    @Override
    public void removeTransaction(Manifest.ManifestTransaction transaction) {
        if (service != null) {
            service.removeTransaction(transaction);
        }
    }

    @Override
    public int getPricePrecision() {
        // 金额按两位小数记
        return 2;
    }

    @Override
    public void release() {
        service = null;
        super.release();
    }
}
