package com.melvaren.app.callback.view;

import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.callback.BaseView;
import com.melvaren.app.callback.ViewTransitionListener;
import com.melvaren.app.ui.cashier.DiscountKeyboardFragment;
import com.melvaren.app.ui.cashier.EraseKeyboardFragment;
import com.melvaren.lib.modcore.model.Manifest;

/**
 * 说明: 选择商品界面（收银主界面，左边订单、右边商品/收银台/键盘）
 */
public interface ChooseProductView extends BaseView {
    /**
     * 打开或关闭收银台
     */
    void toggleCashierDesk();

    /**
     * 打开商品编辑界面
     *
     * @param item     商品
     * @param count    数量
     * @param discount 折扣
     * @param price    单价
     * @param transaction 已在订单中的交易项, 新选商品为null
     */
    void onProductSelected(ChooseProductItem item, double count, double discount, double price, Manifest.ManifestTransaction transaction);

    /**
     * 打开或关闭会员列表
     */
    void toggleVipList();

    /**
     * 打开数字键盘
     */
    void showCheckoutKeyboard(ViewTransitionListener listener, String title, double payableAmount, int payType);

    /**
     * 关闭数字键盘
     */
    void hidePaymentFragment();

    /**
     * 打开抹零弹出框
     */
    void showEraseKeyboard(double price, EraseKeyboardFragment.OnEraseConfirmListener listener);

    /**
     * 打开折扣弹出框
     */
    void showDiscountKeyboard(DiscountKeyboardFragment.OnDiscountConfirmListener listener, double originalPrice);

    /**
     * 订单金额变化
     *
     * @param shouldDiscount 可打折的金额（总额）
     * @param shouldPay      抹零前应付金额
     */
    void updateAmounts(double shouldDiscount, double shouldPay);

    /**
     * 收银台切换了付款页面, -1 表示收银台已关闭
     */
    void onPageSelected(int position);

    /**
     * 刷新储值卡
     */
    void refreshStoredCard();

    /**
     * 订单列表滚动到该商品的交易项
     *
     * @param productUuid 商品uuid
     */
    void scrollToTransaction(String productUuid);

    /**
     * 关闭右边的界面（开单后）
     */
    void hideFragments();

    /**
     * 挂单/开单: 关闭右边的界面, 当前订单由订单栏挂起并开新单
     */
    void openPending();
}
