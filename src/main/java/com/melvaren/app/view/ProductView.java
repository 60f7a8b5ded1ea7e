package com.melvaren.app.view;

import com.melvaren.app.bean.ChooseProductItem;

import java.util.ArrayList;
import java.util.Map;

/**
 * 按分类显示商品的界面
 */
public interface ProductView extends BaseView {

    /**
     * @param categories 键为 "分类名|分类uuid", 值为该分类的商品
     */
    void showCategories(Map<String, ArrayList<ChooseProductItem>> categories);

    void showLoading();

    void hideLoading();
}
