/*
 * Ties a contact record view to a ManifestOperateService that holds the current manifest and its
 * counterparty. Nothing reaches the view until attachService supplies the service and refreshView
 * pushes the manifest type, total discount and counterparty. setCredentials looks up a contact by
 * phone and relationship and stores the match, or an empty Contacts, as the service's
 * counterparty. sync writes a note and starts a print task when the counterparty has a uuid.
 * Broadcast actions later update the manifest, balance or contact on the view.
 */
package com.melvaren.app.manifest;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.SyncPresenter;
import com.melvaren.app.ui.task.ManifestPrintTask;
import com.melvaren.app.view.ContactRecordView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 对象管理者
 */
public class CounterPartyPresenter2 extends BasePresenter implements SyncPresenter {

    private ContactRecordView view;
    private ManifestOperateService service;
    private ManifestPrintTask saveTask;

    private List<Contacts> contacts;

    public CounterPartyPresenter2(ContactRecordView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void attachService(ManifestOperateService service) {
        this.service = service;
        refreshView();
    }

    @Override
    public void release() {
        view = null;
        super.release();
    }

    private void refreshView() {
        // Both the view and the service are needed, so before attachService or after release this
        // does nothing.
        if (view == null || service == null) {
            return;
        }
        int manifestType = service.getManifestType();
        double amount = service.getTotalDiscount();
        Contacts cp = service.getCounterParty();
        view.showContactRecord(manifestType, amount, cp);
    }

    @Override
    public void sync() {
        Contacts cp = service.getCounterParty();
        if (cp == null || TextUtils.isEmpty(cp.getUuid())) {
            if (view != null) {
                view.hideLoading();
            }
        } else {
            // A running task is not restarted; the view just shows loading again.
            if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
                view.showLoading();
            } else {
                String summary;
                // Manifest type 0 uses the manifest address as the note, and every other type uses
                // the manifest status.
                if (service.getManifestType() == 0) {
                    summary = service.getManifestAddress();
                } else {
                    summary = service.getManifestStatus();
                }
                service.setManifestNote(summary);
                saveTask = new ManifestPrintTask(context, service);
                saveTask.execute();
            }
        }
    }

    @Override
    public void setCredentials(String phone, String relationship) {
        // Only an 11-character phone is looked up; anything else clears the counterparty at once
        // without loading contacts.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            //手机号码无效
            setCounterParty(null);
            return;
        }

        // Contacts are read from the provider once and cached for later calls, so contacts added
        // afterwards are not seen by this presenter.
        if (contacts == null) {
            contacts = loadContacts();
        }
        if (contacts == null) {
            //通讯簿联系人无效
            setCounterParty(null);
            return;
        }

        for (Contacts contact : contacts) {
            if (contact.getPhone().equals(phone)) {
                String[] relationships = contact.getRelationships();
                String relationshipsText = Arrays.toString(relationships);
                // Matching is a substring test on the array's text form; for example, {"A", "B"}
                // becomes "[A, B]". The first contact whose phone matches and whose text contains
                // the relationship wins.
                if (relationshipsText.contains(relationship)) {
                    setCounterParty(contact);
                    return;
                }
            }
        }

        // 无匹配联系人
        setCounterParty(null);
    }

    private void setCounterParty(Contacts cp) {
        // A missing match is stored as a new, empty Contacts rather than null, so the service
        // always receives an object.
        if (cp == null) {
            cp = new Contacts();
        }
        service.setCounterParty(cp);
    }

    private List<Contacts> loadContacts() {
        List<Contacts> contacts;
        Uri uri = ProviderUris.ContactUris.contactsUri(context.getPackageName());
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        // A null cursor gives an empty list, which is then cached like any other result.
        if (cursor != null) {
            contacts = CursorModelParser.parseContacts(cursor);
            cursor.close();
        } else {
            contacts = new ArrayList<>();
        }
        return contacts;
    }

    @Override
    public String[] getPermissions() {
        super.getPermissions();
        return new String[]{
                "action.addManifestFinished",
                "action.manifestChanged",
                "action.counterPartyChanged"
        };
    }

    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        // 添加新货单完成。
        if ("action.addManifestFinished".equals(action)) {
            Manifest addManifest = intent.getParcelableExtra("extra.manifest");
            if (view != null) {
                view.showManifest(addManifest);
            }
        }
        // 货单改变。
        else if ("action.manifestChanged".equals(action)) {
            if (view != null) {
                double amount = service.getTotalDiscount();
                view.showBalance(amount);
            }
        }
        // 货单对象改变。
        else if ("action.counterPartyChanged".equals(action)) {
            if (view != null) {
                Contacts cp = service.getCounterParty();
                view.showContact(cp);
            }
        } else {
            super.handleIntent(intent);
        }
    }

}
