package com.melvaren.app.presenter;

import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 描述：现金收银
 */
public interface CashPayPresenter extends Presenter {

    void setOperateService(ManifestOperateService service);

    /**
     * 实收金额改变, 回调找零
     */
    void setPayAmount(double amount);

    /**
     * 以现金账户保存单据
     */
    void save();
}
