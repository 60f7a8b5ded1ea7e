/*
 * Inventory view contract taking a total, cost and value figures, a list of names, and item lists
 * either as PinYinInventoryDetail or as InventoryDetail with a message.
 */
package com.melvaren.app.view;

import com.melvaren.app.bean.PinYinInventoryDetail;
import com.melvaren.lib.modcore.model.InventoryDetail;

import java.util.List;

/**
 * 商品库存中心
 */

public interface InventoryView extends BaseView {

    void showTotal(double total);

    void showInventory(List<PinYinInventoryDetail> inventoryDetails);

    void showInventory(List<InventoryDetail> inventoryDetails, String message);

    void showNames(List<String> inventoryDetails);

    void showCost(double cost);

    void showValue(double value);

}
