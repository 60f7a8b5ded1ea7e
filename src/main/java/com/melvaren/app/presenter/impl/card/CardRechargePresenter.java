/*
 * Bridges the card action view to the manifest service: adding a contact amount starts a card
 * recharge, subtracting one starts a card refund, and an intent carrying either card action closes
 * the view. attachService must run before either amount call, since both use the service field
 * without a null check.
 */
package com.melvaren.app.presenter.impl.card;

import android.content.Intent;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ContactsAmountPresenter;
import com.melvaren.app.card.CardActionView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 描述:储值卡充值/退卡的 presenter
 */

public class CardRechargePresenter extends BasePresenter implements ContactsAmountPresenter {

    private ManifestOperateService manifestService;
    private CardActionView view;

    public CardRechargePresenter(CardActionView cardView) {
        super(cardView);

        this.view = cardView;
    }

    @Override
    public void attachService(ManifestOperateService service) {
        this.manifestService = service;
    }

    /**
     * The recharge starts before the view update, and showEmpty is skipped once release has
     * cleared the view.
     */
    @Override
    public void addContactAmount(Contacts contacts, double amount) {
        manifestService.beginCardRecharge(contacts, amount);

        if (view != null) {
            view.showEmpty();
        }
    }

    @Override
    public void subtractContactAmount(Contacts contacts, double amount) {
        manifestService.beginCardRefund(contacts, amount);

        if (view != null) {
            view.hideEmpty();
        }
    }

    @Override
    public void handleIntent(Intent data) {
        String action = data.getAction();
        // Action names are compared ignoring case; any other action goes to the base handling.
        if ("action.cardManifestRecharge".equalsIgnoreCase(action) ||
                "action.refundStoredValueCard".equalsIgnoreCase(action)) {

            if (view != null) {
                view.finish();
            }

        } else {
            super.handleIntent(data);
        }
    }

    @Override
    public String[] getPermissions() {
        // These are the same two actions that handleIntent reacts to.
        return new String[]{"action.cardManifestRecharge", "action.refundStoredValueCard"};
    }

    @Override
    public void release() {
        // 释放View
        this.view = null;

        super.release();
    }
}
