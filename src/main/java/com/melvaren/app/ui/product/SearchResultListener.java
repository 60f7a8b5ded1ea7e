package com.melvaren.app.ui.product;

import com.melvaren.app.bean.ChooseProductItem;

import java.util.List;

/**
 * 商品列表页把自己的商品交出去筛选, 结果交给 handler
 */
public interface SearchResultListener {

    void onSearch(List<ChooseProductItem> result, SearchHandler handler);
}
