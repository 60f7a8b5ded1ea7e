package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.Manifest;

/**
 * 单据视图
 */

public interface ManifestInputView extends BaseView {

    /**
     * 显示已经存在的订单
     *
     * @param manifest 单据
     */
    void showExistingManifest(Manifest manifest);

    /**
     * 显示锁定/解锁
     *
     * @param date     日期
     * @param isLocked 是否锁定
     */
    void showToggle(String date, boolean isLocked);

    /**
     * 显示单据统计
     *
     * @param incomeSum     收入汇总
     * @param expenseSum    支出汇总
     * @param inventorySum  库存汇总额
     * @param clientBalance 客户余额
     */
    void showSummary(double incomeSum, double expenseSum, double inventorySum, double clientBalance);

    /**
     * 显示单笔单据
     *
     * @param manifestId     单据id
     * @param itemDesc       商品描述
     * @param timestamp      时间戳
     * @param accountName    账户
     * @param clientName     客户
     * @param discountAmount 折扣金额
     * @param isIncome       是否为收入
     */
    void showManifest(int manifestId, String itemDesc, long timestamp, String accountName, String clientName,
                      double discountAmount, boolean isIncome);

    /**
     * 选择会员
     */
    void selectVip();

    /**
     * 隐藏数据正在加载中
     */
    void hideLoading();

}
