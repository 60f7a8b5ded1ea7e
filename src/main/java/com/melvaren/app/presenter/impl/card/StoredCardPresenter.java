/*
 * Presenter bound to a CardBaseView that keeps an initially empty balances list; release clears
 * the view reference and then runs BasePresenter's release.
 */
package com.melvaren.app.presenter.impl.card;

import java.util.ArrayList;
import java.util.List;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.warehouse.WarehouseListView;
import com.melvaren.app.card.CardBaseView;

/**
 * description：会员卡Presenter
 */
public class StoredCardPresenter extends BasePresenter implements WarehouseListView {

    private CardBaseView view;

    private List<Object> balances = new ArrayList<>();

    public StoredCardPresenter(CardBaseView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void release() {
        view = null;
        super.release();
    }
}
