package com.melvaren.app.view;

import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;

import java.util.List;

/**
 * 显示当前货单(购物车)的界面
 */
public interface CartView extends BaseView {

    /**
     * @param type        货单类型
     * @param manifestId  货单号
     * @param warehouseId 仓库id
     * @param description 货单备注
     */
    void setManifestType(int type, String manifestId, long warehouseId, String description);

    /**
     * @param totalAmount   货单总额
     * @param payableAmount 应付金额
     */
    void setCostAmount(double totalAmount, double payableAmount);

    /**
     * @param totalItemCount 货单的行数
     */
    void updateCartBadge(int totalItemCount);

    void updateCart(int manifestType, List<Manifest.ManifestTransaction> transactions);

    void onInventoryLoaded(Product product, InventoryDetail inventoryDetail);

    /**
     * filterItems 的结果
     */
    void onSearchResult(List<ChooseProductItem> result);
}
