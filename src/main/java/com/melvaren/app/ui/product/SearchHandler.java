package com.melvaren.app.ui.product;

import com.melvaren.app.bean.ChooseProductItem;

import java.util.List;

/**
 * 接收筛选后的商品
 */
public interface SearchHandler {

    void onResults(List<ChooseProductItem> result);
}
