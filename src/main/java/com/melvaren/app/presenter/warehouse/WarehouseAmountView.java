/*
 * View contract that displays warehouse amount increases and decreases, and can clear the shown
 * amount.
 */
package com.melvaren.app.presenter.warehouse;

import com.melvaren.app.presenter.Presenter;

/**
 * 描述:仓库数量显示View
 */

public interface WarehouseAmountView extends Presenter {
    void showIncrease(double amount);
    void showDecrease(double amount);

    void clearAmount();
}
