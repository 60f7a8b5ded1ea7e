/*
 * View contract with one callback that displays a warehouse name string.
 */
package com.melvaren.app.presenter.warehouse;

import com.melvaren.app.presenter.Presenter;

/**
 * 描述:仓库名称显示View
 */

public interface WarehouseNameView extends Presenter {
    void showName(String name);
}
