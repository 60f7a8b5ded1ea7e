package com.melvaren.app.ui.account;

/**
 * 支付方式选择的回调
 */
public interface PayModeListener {

    /**
     * @param mode 100 现金, 200 微信, 300 赊账, 500 储值卡
     */
    void onModeSelected(int mode);

    /**
     * 支付方式面板被关闭
     */
    void onModeHidden();
}
