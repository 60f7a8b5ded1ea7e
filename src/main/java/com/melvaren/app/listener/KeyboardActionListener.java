package com.melvaren.app.listener;

import com.melvaren.app.view.BaseView;
import com.melvaren.lib.modcore.model.Manifest;

/**
 * 说明: 现金收银界面(CashPayPresenter 的回调)
 */
public interface KeyboardActionListener extends BaseView {

    /**
     * 单据已经结过账
     */
    void onRepeatCheckout();

    /**
     * @param manifestType   单据类型
     * @param manifestAmount 应收(应付)金额
     */
    void updateAmountLabels(int manifestType, double manifestAmount);

    /**
     * 找零
     */
    void onChangeAmount(double changeAmount);

    /**
     * @param manifest 保存的单据, null 表示保存失败
     */
    void onManifestSaved(Manifest manifest);
}
