package com.melvaren.app.presenter;

/**
 * 描述：微信结算当前单据
 */
public interface PaymentPresenter extends Presenter {

    /**
     * 绑定单据服务, 绑定后界面提交付款码
     */
    void start();

    /**
     * 用顾客的付款码收款
     */
    void pay(String qrCode);
}
