package com.melvaren.app.presenter.warehouse;

import com.melvaren.app.presenter.Presenter;

/**
 * 描述:仓库选择的View接口
 */

public interface WarehouseSelectView extends Presenter {
}
