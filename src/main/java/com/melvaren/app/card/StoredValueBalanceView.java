package com.melvaren.app.card;

import com.melvaren.app.view.BaseView;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;

import java.util.List;

/**
 * 储值卡的余额View
 */

public interface StoredValueBalanceView extends BaseView {

    /**
     * 显示储值卡余额
     *
     * @param balances 余额列表
     */
    void showBalances(List<StoredValueCardBalance> balances);

    /**
     * 显示单张储值卡的余额
     *
     * @param balance 余额
     */
    void showBalance(double balance);

}
