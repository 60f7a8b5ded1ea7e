package com.melvaren.app.callback.view;

import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.callback.BaseView;
import com.melvaren.app.callback.ViewTransitionListener;
import com.melvaren.app.ui.cashier.DiscountKeyboardFragment;
import com.melvaren.app.ui.cashier.EraseKeyboardFragment;
import com.melvaren.lib.modcore.model.Manifest;

/**
 * 说明: 选择商品界面
 */
public interface ChooseProductView extends BaseView {
    /**
     * 切换为搜索结果列表
     */
    void showSearchResult();

    /**
     * 结束view
     */
    void finishView();

    /**
     * 显示商品数量角标
     *
     * @param count 商品数量
     */
    void showCount(int count);

    /**
     * 清空商品列表
     */
    void clearProducts();

    /**
     * 显示扫描数量为空的提示图
     */
    void showEmpty();

    /**
     * 添加扫描的商品信息
     */
    void addProductView(ChooseProductItem chooseProductItem, double sellPrice, double inStock, double receivableAmount, Manifest.ManifestTransaction transaction);

    /**
     * 添加商品视图(带过渡动画监听)
     */
    void addProductView(ViewTransitionListener transitionListener, String name, double salePrice, int count);

    /**
     * 展示当前商品的名称（从分类选择商品的界面显示）
     *
     * @param productName 商品名称
     */
    void showName(String productName);

    /**
     * 显示商品金额
     *
     * @param sTotalPrice 总商品金额
     * @param sTotalCount 总商品数量
     */
    void showAmounts(double sTotalPrice, double sTotalCount);

    /**
     * 打开抹零弹出框
     */
    void showEraseKeyboard(double price, EraseKeyboardFragment.OnEraseConfirmListener listener);

    /**
     * 打开折扣弹出框
     */
    void showDiscountKeyboard(DiscountKeyboardFragment.OnDiscountConfirmListener listener, double originalPrice);
}
