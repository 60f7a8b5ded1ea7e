package com.melvaren.app.presenter;

import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 描述：编辑当前单据(备注、日期、商品行)
 */
public interface ManifestEditPresenter extends Presenter {

    /**
     * 交给已绑定的单据服务
     */
    void setOperateService(ManifestOperateService service);

    void updateRemark(String remark);

    String getRemark();

    /**
     * @param timeInMillis 单据日期(毫秒)
     */
    void updateDate(long timeInMillis);

    /**
     * 写回改过的一行(数量不大于0时移除)
     */
    void updateTransaction(Manifest.ManifestTransaction transaction);

    void removeTransaction(Manifest.ManifestTransaction transaction);

    /**
     * 单价保留的小数位数
     */
    int getPricePrecision();
}
