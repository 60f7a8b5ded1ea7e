package com.melvaren.app.presenter;

import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 描述：联系人金额Presenter
 */
public interface ContactsAmountPresenter extends Presenter {

    /**
     * 为客户增加金额
     *
     * @param contact 客户联系人
     * @param needAdd 需要添加的金额
     */
    void addContactAmount(Contacts contact, double needAdd);

    /**
     * 为客户减少金额
     *
     * @param contact    客户联系人
     * @param needSubtract 需要减少的金额
     */
    void subtractContactAmount(Contacts contact, double needSubtract);

    /**
     * 附加服务
     *
     * @param manifestService 账务操作服务
     */
    void attachService(ManifestOperateService manifestService);
}
