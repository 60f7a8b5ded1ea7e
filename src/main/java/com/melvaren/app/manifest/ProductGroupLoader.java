package com.melvaren.app.manifest;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ProductPresenter;
import com.melvaren.app.view.ProductView;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 选商品界面的商品: 从内容提供者读商品(103)和分类(105), 按 "分类名|分类uuid" 分组交给界面.
 * 分组方式同 ManifestGoodsPresenter.
 */
public class ProductGroupLoader extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, ProductPresenter {

    private ProductView view;

    private List<Product> products;
    private List<Category> categories;
    private boolean productsLoaded;
    private boolean categoriesLoaded;

    public ProductGroupLoader(ProductView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void loadProducts() {
        if (view != null) {
            view.showLoading();
        }
        loaderManager.initLoader(103, null, this);
        loaderManager.initLoader(105, null, this);
    }

    private static String makeGroupKey(String groupName, String categoryUuid) {
        return String.format("%s|%s", groupName, categoryUuid);
    }

    /**
     * 商品和分类都读到后分组. 与分类对上的组按分类倒序排在最后, 界面显示标签时再倒过来.
     */
    private void tryShowGroups() {
        if (!productsLoaded || !categoriesLoaded || view == null) {
            return;
        }
        LinkedHashMap<String, ArrayList<ChooseProductItem>> groupedItems = new LinkedHashMap<>();
        if (products != null && categories != null) {
            for (Product product : products) {
                if (product.isGoodsHidden()) {
                    continue;
                }
                String key = makeGroupKey(product.getCategoryPath(), product.getCategoryUUID());
                ArrayList<ChooseProductItem> values = groupedItems.get(key);
                if (values == null) {
                    values = new ArrayList<>();
                    groupedItems.put(key, values);
                }
                values.add(new ChooseProductItem(product));
            }
            for (int index = categories.size() - 1; index >= 0; index--) {
                String key = makeGroupKey(categories.get(index).getName(), categories.get(index).getUuid());
                if (groupedItems.containsKey(key)) {
                    groupedItems.put(key, groupedItems.remove(key));
                }
            }
        }
        // 同 ManifestGoodsPresenter: 两者都重新读到后才再分组
        productsLoaded = false;
        categoriesLoaded = false;
        view.hideLoading();
        view.showCategories(groupedItems);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String packageName = context.getPackageName();
        if (id == 103) {
            return new CursorLoader(context, ProviderUris.ProductUris.productsUri(packageName), null, null, null, null);
        } else if (id == 105) {
            return new CursorLoader(context, ProviderUris.CategoryUris.categoriesUri(packageName), null, null, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == 103) {
            products = CursorModelParser.parseProducts(data);
            productsLoaded = true;
        } else if (loader.getId() == 105) {
            categories = CursorModelParser.parseCategories(data);
            categoriesLoaded = true;
        }
        tryShowGroups();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void release() {
        view = null;
        loaderManager.destroyLoader(103);
        loaderManager.destroyLoader(105);
        super.release();
    }
}
