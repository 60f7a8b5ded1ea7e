/*
 * View contract with one callback that displays a remark string.
 */
package com.melvaren.app.presenter.warehouse;

import com.melvaren.app.presenter.Presenter;

/**
 * 描述:备注显示View
 */

public interface WarehouseRemarkView extends Presenter{
    void showRemark(String remark);
}
