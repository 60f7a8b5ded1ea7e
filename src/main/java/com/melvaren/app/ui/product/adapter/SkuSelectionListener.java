package com.melvaren.app.ui.product.adapter;

import com.melvaren.app.bean.ChooseProductItem;

/**
 * 商品列表里选中了一个商品
 */
public interface SkuSelectionListener {

    /**
     * @param adapter  该商品所在列表的适配器, 用来刷新这一行的库存
     * @param item     选中的商品
     * @param position 在适配器里的位置
     */
    void onSkuSelected(ProductAdapter adapter, ChooseProductItem item, int position);
}
