package com.melvaren.app.presenter;

import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * Sale entry for a contact with amounts, using the attached ManifestOperateService. setRange takes
 * its start and end dates as doubles, not date strings.
 */
public interface SalePresenter extends Presenter {

    /**
     * 显示联系人视图
     *
     * @param contact 联系人
     */
    void setContact(Contacts contact);

    /**
     * 显示金额
     *
     * @param amount 金额
     */
    void setAmount(double amount);

    /**
     * 附加数据服务
     *
     * @param manifestService 数据服务
     */
    void attachService(ManifestOperateService manifestService);

    /**
     * 设置选中的日期范围
     * @param startDate 开始日期
     * @param endDate 结束日期
     */
    void setRange(double startDate, double endDate);

    /**
     * 设置是否完成已还款
     * @param enabled 是否完成已还款
     */
    void setEnabled(boolean enabled);

    /**
     * 添加账务
     * @param amount 数额
     */
    void addAmount(double amount);

    /**
     * 重置状态
     */
    void reset();

    /**
     * 提交账务
     */
    void submit();

    /**
     * 取消设置
     */
    void cancel();
}
