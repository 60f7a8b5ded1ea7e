package com.melvaren.app.presenter;

import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.HashMap;
import java.util.List;

/**
 * Edits the products of a manifest transaction through the attached ManifestOperateService.
 * updatePrice sets sale, wholesale and purchase prices in one call. updateSkus takes lists of SKU
 * values keyed by String.
 */
public interface ProductEditPresenter extends Presenter {

    /**
     * 显示账务条目
     *
     * @param transaction 账务条目
     */
    void showTransaction(Manifest.ManifestTransaction transaction);

    /**
     * 显示选中的商品
     * @param products 选中的商品
     */
    void showChosenProducts(final List<ChooseProductItem> products);

    /**
     * 显示警告错误信息
     * @param message 警告信息
     */
    void showWarning(String message);

    /**
     * 显示商品属性
     *
     * @param product 商品
     */
    void showProduct(Product product);

    /**
     * 更新价格
     *
     * @param product 更新的商品
     * @param salePrice 售价
     * @param lowerPrice 批发价
     * @param purchasePrice 进价
     */
    void updatePrice(Product product, double salePrice, double lowerPrice, double purchasePrice);

    /**
     * 更新SKU
     * @param product 商品
     * @param skuHashMap sku数值映射
     */
    void updateSkus(Product product, HashMap<String, List<SKUValue>> skuHashMap);

    /**
     * 附加数据服务
     *
     * @param manifestService 数据服务
     */
    void attachService(ManifestOperateService manifestService);

    /**
     * 显示提示信息
     *
     * @param msg 提示信息
     */
    void showMessage(String msg);

    /**
     * 显示单据条目
     *
     * @param transactions 单据条目列表
     */
    void showTransactions(List<Manifest.ManifestTransaction> transactions);

    /**
     * 显示错误信息
     *
     * @param errorInfo 错误信息
     */
    void showError(String errorInfo);

    /**
     * 关闭进度条
     */
    void hideProgress();

}
