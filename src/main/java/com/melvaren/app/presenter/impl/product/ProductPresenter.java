/*
 * Presenter bound to a ProductBaseView whose only behaviour is release: it clears the view
 * reference and then runs BasePresenter's release.
 */
package com.melvaren.app.presenter.impl.product;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.card.CardRechargeView;
import com.melvaren.app.product.ProductBaseView;

/**
 * description：商品管理Presenter
 */
public class ProductPresenter extends BasePresenter implements CardRechargeView {

    private ProductBaseView view;

    public ProductPresenter(ProductBaseView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void release() {
        view = null;
        super.release();
    }
}
