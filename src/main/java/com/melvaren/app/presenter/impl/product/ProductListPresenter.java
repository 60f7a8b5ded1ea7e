/*
 * Loads products from the provider for a ProductListView. Loader 103 returns every product as a
 * list, which is cached in products and shown through showProducts. Loader 117 returns one product
 * whose uuid comes from the "extra.uuid" bundle entry, appended to the by-uuid URI. release
 * destroys both loaders before clearing the view, and each result is forwarded only while the view
 * is non-null.
 */
package com.melvaren.app.presenter.impl.product;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.card.CardRefundView;
import com.melvaren.app.product.ProductListView;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.List;

/**
 * description：商品列表Presenter
 */
public class ProductListPresenter extends BasePresenter implements
        LoaderManager.LoaderCallbacks<Cursor>, CardRefundView {

    private ProductListView view;
    /**
     * Holds the most recent result of loader 103; loader 117 does not change it.
     */
    private List<Product> products;

    public ProductListPresenter(ProductListView view) {
        super(view);
        this.view = view;
    }

    private void destroyLoaders() {
        loaderManager.destroyLoader(103);
        loaderManager.destroyLoader(117);
    }

    @Override
    public void release() {
        destroyLoaders();
        view = null;
        super.release();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Loader<Cursor> loader = null;
        if (103 == i) {
            // With no context, no loader is created and null is returned.
            if (context != null) {
                Uri uri = ProviderUris.ProductUris.productsUri(context.getPackageName());
                loader = new CursorLoader(context, uri, null, null, null, null);
            }
        } else if (117 == i) {
            if (context != null) {
                Uri uri = ProviderUris.ProductUris.productByUuidUri(context.getPackageName());
                // The bundle must be non-null and carry "extra.uuid", since neither is checked
                // before use.
                uri = Uri.withAppendedPath(uri, bundle.getString("extra.uuid"));
                loader = new CursorLoader(context, uri, null, null, null, null);
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int id = loader.getId();
        if (103 == id) {
            products = CursorModelParser.parseProducts(cursor);
            if (view != null) {
                view.showProducts(products);
            }
        } else if (117 == id) {
            // The single-product result is passed straight to the view and is not cached.
            Product product = CursorModelParser.parseProduct(cursor);
            if (view != null) {
                view.showProduct(product);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
