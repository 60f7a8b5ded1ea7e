/*
 * View contract for choosing products into a manifest. It receives income and expense amounts,
 * counts and records, and transactions with a bill count. It also takes product items as a flat
 * list or grouped under string keys, groups and categories built from ManifestEntry, and one
 * product with its inventory detail, with or without SKU values keyed by string.
 */
package com.melvaren.app.view;

import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.bean.ManifestEntry;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品信息视图
 */

public interface ProductChooseView extends BaseView {

    void showAmounts(double income, double expense);

    void showCount(int count);

    void showRecord(int position, String counts, long id, String title, long categoryId);

    /**
     * 显示单据
     *
     * @param billCount           单据笔数
     * @param manifestTransactions 单据列表
     */
    void showTransactions(int billCount, List<Manifest.ManifestTransaction> manifestTransactions);

    void showItem(ChooseProductItem item);

    void showItems(List<ChooseProductItem> items);

    void showGroups(List<ManifestEntry> entries, int type);

    void showGroupedItems(Map<String, ArrayList<ChooseProductItem>> items);

    void showProductWithSkus(Product product, HashMap<String, List<SKUValue>> skuValuesMap, InventoryDetail
            detail);

    void showProduct(Product product, InventoryDetail detail);

    /**
     * addItem, addItems and addGroupedItems take the same argument types as showItem, showItems
     * and showGroupedItems.
     */
    void addItem(ChooseProductItem item);

    void addItems(List<ChooseProductItem> items);

    void addGroupedItems(Map<String, ArrayList<ChooseProductItem>> items);

    void showCategories(List<ManifestEntry> entries);

    /**
     * 显示数据正在加载中
     */
    void showLoading();

    /**
     * 隐藏数据正在加载中
     */
    void hideLoading();
}
