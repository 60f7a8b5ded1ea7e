package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.Manifest;

/**
 * 说明: 微信结算界面
 */
public interface SettlementView extends BaseView {

    /**
     * 单据服务已绑定, 提交付款码
     *
     * @param actuallyPay 应收金额
     */
    void submitQrCode(double actuallyPay);

    void showLoading();

    void showResult(boolean isSuccess, String resultText);

    /**
     * @param manifest 保存的单据, null 表示保存失败
     */
    void onManifestSaved(Manifest manifest);

    void finishDelayed();
}
