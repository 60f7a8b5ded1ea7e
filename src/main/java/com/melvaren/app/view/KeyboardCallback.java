package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

/**
 * 说明: 显示当前单据(单号、日期、备注、商品和金额), 单据服务绑定后及单据变化时回调
 */
public interface KeyboardCallback extends BaseView {

    void onPriceChanged(double price);

    /**
     * @param cost   合计
     * @param amount 应收(应付)金额
     */
    void onAmountChanged(double cost, double amount);

    void onOrderChanged(int orderType, String orderId);

    /**
     * @param manifestTime 日期(毫秒)
     */
    void showManifestInfo(int manifestType, String orderId, long manifestTime, String remark);

    void showTransactions(int manifestType, List<Manifest.ManifestTransaction> transactions);
}
