/*
 * Callbacks for showing either one product or a whole list of products.
 */
package com.melvaren.app.product;

import com.melvaren.app.view.BaseView;
import com.melvaren.lib.modcore.model.Product;

import java.util.List;

public interface ProductListView extends BaseView{

    //显示商品
    void showProduct(Product product);

    void showProducts(List<Product> list);

}
