package com.melvaren.app.presenter;

/**
 * 选商品界面的商品: 按分类分组载入
 */
public interface ProductPresenter extends Presenter {

    /**
     * 载入商品和分类, 分好组后交给界面
     */
    void loadProducts();
}
