package com.melvaren.app.card;

import com.melvaren.app.view.BaseView;
import com.melvaren.lib.modcore.model.CardDiscount;

import java.util.List;

/**
 * Card Discount View
 */

public interface CardDiscountView extends BaseView {

    /**
     * 显示会员卡折扣
     *
     * @param cardDiscounts 会员卡折扣列表
     */
    void showDiscounts(List<CardDiscount> cardDiscounts);

    /**
     * 显示会员卡折扣
     *
     * @param discount 会员卡折扣
     */
    void showDiscount(double discount);

    /**
     * 显示会员卡错误信息
     *
     * @param extraInfo 错误信息
     */
    void showCardError(String extraInfo);

    /**
     * 显示会员卡消息
     *
     * @param extraInfo 会员卡消息
     */
    void showCardMessage(String extraInfo);

    /**
     * 取消注册receiver
     */
    void unregisterReceiver();

}
