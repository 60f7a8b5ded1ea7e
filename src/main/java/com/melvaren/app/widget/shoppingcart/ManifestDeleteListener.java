package com.melvaren.app.widget.shoppingcart;

import com.melvaren.app.bean.CartItem;

import java.util.List;

/**
 * 购物车里点了一行: 在键盘上改这一行, 数量改为 0 即从货单删除
 */
public interface ManifestDeleteListener {

    /**
     * @param selectedItems    购物车的各行
     * @param transactionIndex 点的那一行
     */
    void updateSelectedItems(List<CartItem> selectedItems, int transactionIndex);
}
