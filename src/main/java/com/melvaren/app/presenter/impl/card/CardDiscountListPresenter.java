/*
 * Presenter bound to a CardEmptyView that holds three lists of discount data and indexes, each
 * created empty in the constructor. Its release only drops the view reference and then runs
 * BasePresenter's release.
 */
package com.melvaren.app.presenter.impl.card;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.warehouse.WarehouseSelectView;
import com.melvaren.app.card.CardEmptyView;
import com.melvaren.lib.modcore.model.CardDiscount;

import java.util.ArrayList;
import java.util.List;

/**
 * description：展示储值卡满减规则表
 */
public class CardDiscountListPresenter extends BasePresenter implements WarehouseSelectView {

    private List<CardDiscount> pendingDiscounts;
    private List<CardDiscount> discounts;
    private List<Integer> indexes;

    private CardEmptyView view;

    public CardDiscountListPresenter(CardEmptyView view) {
        super(view);
        this.view = view;
        discounts = new ArrayList<>();
        pendingDiscounts = new ArrayList<>();
        indexes = new ArrayList<>();
    }

    @Override
    public void release() {
        view = null;
        super.release();
    }

}
