/*
 * View contract for the warehouse list, adding nothing to Presenter.
 */
package com.melvaren.app.presenter.warehouse;

import com.melvaren.app.presenter.Presenter;

public interface WarehouseListView extends Presenter {
}
