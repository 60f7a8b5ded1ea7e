/*
 * Holds an EmptyView for the BasePresenter lifecycle and adds no behavior beyond clearing that
 * reference in release.
 */
package com.melvaren.app.manifest;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ShippingPresenter;
import com.melvaren.app.view.EmptyView;

public class ViewBoundPresenter extends BasePresenter implements ShippingPresenter {
    private EmptyView view;

    public ViewBoundPresenter(EmptyView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void release() {
        this.view = null;
        super.release();
    }
}
