package com.melvaren.app.presenter;

import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.HashMap;
import java.util.List;

/**
 * 选商品界面的购物车: 往当前货单里放商品、改行, 并把货单内容交给界面
 */
public interface CartPresenter extends Presenter {

    /**
     * 货单服务绑定后交进来
     */
    void setService(ManifestOperateService service);

    /**
     * 用货单服务里的当前货单刷新界面(类型、购物车、金额)
     */
    void refresh();

    /**
     * 当前货单的类型, 服务还没绑定时为 -1
     */
    int getManifestType();

    /**
     * 商品(及所选规格)的数量加 1
     */
    void addProduct(Product product, HashMap<String, List<SKUValue>> skuMap);

    /**
     * 放入一行, 同一商品同一规格的行被替换, 数量为 0 时删除该行
     */
    void addTransaction(Manifest.ManifestTransaction transaction);

    /**
     * 逐行放入(数量为 0 的行即删除)
     */
    void addTransactions(List<Manifest.ManifestTransaction> transactions);

    /**
     * 再卖一件是否有库存: 只有出货单且账本不允许负库存时才会是 false
     */
    boolean checkStock(Product product, SKUValue sku);

    /**
     * 查商品的库存, 查到后交给界面
     */
    void loadInventory(Product product);

    /**
     * 按关键字搜索已交进来的商品, 结果交给界面
     */
    void search(String keyword);

    /**
     * 交进一批商品: 记入搜索范围, 其中符合当前关键字的交给界面
     */
    void filterItems(List<ChooseProductItem> items);
}
