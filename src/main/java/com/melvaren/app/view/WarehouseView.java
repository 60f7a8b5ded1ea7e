package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.Warehouse;

import java.util.List;

/**
 * 显示Warehouse详细数据
 */

public interface WarehouseView extends BaseView {
    /**
     * 显示Warehouse详细数据
     *
     * @param warehouse Warehouse对象
     */
    void showWarehouse(Warehouse warehouse);

    /**
     * 显示搜索的Warehouse列表
     *
     * @param warehouseList Warehouse列表
     */
    void showWarehouses(List<Warehouse> warehouseList);

    /**
     * 显示结果信息
     *
     * @param isSuccessful 是否请求成功
     * @param message      提供信息
     */
    void showResult(boolean isSuccessful, String message);
}
