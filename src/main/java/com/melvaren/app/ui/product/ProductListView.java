package com.melvaren.app.ui.product;

import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.view.BaseView;
import com.melvaren.app.widget.TabView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.List;

/**
 * 商品列表页(分类页、搜索结果)所在的界面: 点了商品放进货单, 点了分类标签翻到该页
 */
public interface ProductListView extends BaseView, TabView.OnTabItemClickListener {

    /**
     * 商品(及其规格)的数量加 1
     */
    void addProductToCart(ChooseProductItem item);

    /**
     * 再卖一件是否有库存
     */
    boolean checkStock(Product product, SKUValue sku);

    /**
     * 把几行一起放进货单
     */
    void loadTransactions(List<Manifest.ManifestTransaction> transactions);
}
