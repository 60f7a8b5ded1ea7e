/*
 * Callback through which the card screens report a chosen manifest or contact, contact edits,
 * deletions and changes, and the start or cancellation of a recharge.
 */
package com.melvaren.app.ui.vip;

import com.melvaren.lib.modcore.model.CardManifest;
import com.melvaren.lib.modcore.model.Contacts;

/**
 * Description: 和卡有关的操作，充值、修改、删除
 */

public interface CardManifestCallback {

    void onManifestSelected(CardManifest manifest);

    void onContactEdited(Contacts contacts);

    void onUuidSelected(String contactUUID);

    void onContactDeleted(Contacts contacts);

    void onContactChanged(Contacts contacts);

    void onRechargeRequested();

    void onRechargeCancelled();
}
