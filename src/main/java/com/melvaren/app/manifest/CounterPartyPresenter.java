/*
 * Manages the counterparty (the linked contact) of the manifest held by a bound
 * ManifestOperateService. It links a contact by phone and relationship, swaps in that contact's
 * card discount, and refreshes the view when broadcasts arrive. bindService must run first,
 * because every other method dereferences manifestService. reset() applies the card discount and
 * caches the discount it replaced, together with the manifest id it belonged to. submit(), which
 * release() also calls, restores that discount only if the same manifest is still current.
 * cancel() marks the contact list stale, so the next refreshManifest reloads it and replaces the
 * counterparty with the fresh copy.
 */
package com.melvaren.app.manifest;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.TransferPresenter;
import com.melvaren.app.ui.task.ManifestPrintTask;
import com.melvaren.app.view.ContactInfoView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 对方信息功能的实现类
 */
public class CounterPartyPresenter extends BasePresenter implements TransferPresenter {

    /**
     * -1.0 is the sentinel for "no original discount cached". reset() fills the cache only while
     * the sentinel is set, and submit() puts the sentinel back.
     */
    private double cachedDiscount = -1.0;
    /**
     * The manifest id that cachedDiscount belongs to. submit() compares it so that a discount is
     * never restored onto a different manifest.
     */
    private String cachedKey = "";
    /**
     * Set by cancel() and consumed by the next refreshManifest, which then reloads contacts
     * instead of updating the view.
     */
    private boolean needReload;

    private ContactInfoView view;
    private ManifestOperateService manifestService;
    private List<Contacts> contactList;
    private ManifestPrintTask saveTask;

    public CounterPartyPresenter(ContactInfoView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void bindService(ManifestOperateService service) {
        this.manifestService = service;
        // Starts the cache key at the current manifest id, so a submit() before any reset()
        // compares against a real id.
        cachedKey = service.getManifestId();

        notifyCounterParty();
        refreshManifest();
    }

    /**
     * 新值小于原值时隐藏加载，否则应用对方的卡折扣并启动任务
     *
     * @param oldValue 原值
     * @param newValue 新值
     */
    @Override
    public void showRange(double oldValue, double newValue) {
        Contacts contacts = manifestService.getCounterParty();
        if (contacts != null && !TextUtils.isEmpty(contacts.getUuid())) {
            if (newValue < oldValue) {
                view.hideLoading();
            } else {
                double discount = contacts.cardDiscount;
                manifestService.setDiscount(discount);
                String note = manifestService.getManifestCategory();
                manifestService.setManifestNote(note);
                // An AsyncTask can execute only once, so a new task is created each time. The
                // status check stops a second save from starting while one is still running.
                if (saveTask == null || saveTask.getStatus() != AsyncTask.Status.RUNNING) {
                    saveTask = new ManifestPrintTask(context, manifestService);
                    saveTask.execute();
                }
            }

        } else {
            view.showLoading();
        }

    }

    /**
     * 关联联系人
     *
     * @param phone 电话
     * @param name  需匹配的关系
     */
    @Override
    public void showDateRange(String phone, String name) {
        // Any phone number that is not exactly 11 characters long clears the link by storing an
        // empty Contacts.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            saveContact(null);
        } else {
            if (contactList == null)
                contactList = queryContacts();

            if (contactList != null) {
                for (Contacts contacts : contactList) {
                    if (contacts.getPhone().equals(phone)) {//查找相同电话联系人
                        // Matches a substring of the array's text form. For example, relationships
                        // {"friend","client"} become "[friend, client]", so name "client" matches,
                        // and so does "end". The first matching contact wins.
                        if (Arrays.toString(contacts.getRelationships()).contains(name)) {
                            //关系中包含该值的联系人则保存
                            saveContact(contacts);
                            return;
                        }
                    }
                }
                saveContact(null);
            } else {
                saveContact(null);
            }
        }
    }

    /**
     * 从联系人列表中查询联系人
     *
     * @param id 联系人id
     * @return Contacts
     */
    private Contacts findContactByUuid(String id) {
        if (contactList == null) {
            contactList = queryContacts();
        }
        Contacts contacts = null;
        // Linear scan that returns null when no uuid matches; null entries are skipped.
        for (Contacts c : contactList) {
            if (c != null && c.getUuid().equals(id)) {
                contacts = c;
                break;
            }
        }
        return contacts;
    }

    /**
     * 保存新增或修改的联系人
     *
     * @param contacts Contacts
     */
    private void saveContact(Contacts contacts) {
        // A null argument becomes an empty Contacts, so the service never has its counterparty set
        // to null through this method.
        contacts = contacts == null ? new Contacts() : contacts;
        manifestService.setCounterParty(contacts);
    }

    /**
     * 查询联系人
     *
     * @return List<Contacts>
     */
    private List<Contacts> queryContacts() {
        Uri uri = ProviderUris.ContactUris.contactsUri(context.getPackageName());
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        List<Contacts> list = new ArrayList<>();
        // A null cursor leaves the list empty, so callers get an empty list rather than null.
        if (cursor != null) {
            list = CursorModelParser.parseContacts(cursor);
            cursor.close();
        }

        return list;
    }

    /**
     * 通知对方信息更新
     */
    private void notifyCounterParty() {
        Contacts contacts = manifestService.getCounterParty();
        if (view != null) {
            view.showContact(contacts);
        }
    }

    /**
     * 刷新交易
     */
    private void refreshManifest() {
        double amount = manifestService.getTotalAmount();
        Contacts contact = manifestService.getCounterParty();
        // After cancel(), the cached list is reloaded and the counterparty is replaced by its
        // fresh copy found by uuid. If that uuid is gone, findContactByUuid returns null and the
        // counterparty becomes an empty Contacts. This branch does not update the view.
        if (needReload) {
            contactList = queryContacts();
            needReload = false;
            if (contact != null) {
                saveContact(findContactByUuid(contact.getUuid()));
            }
        } else {
            if (view != null) {
                view.showContactBalance(amount, contact);
            }
        }
    }


    @Override
    public String[] getPermissions() {
        return new String[]{"action.addManifestFinished", "action.manifestChanged",
                "action.counterPartyChanged"};
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        String action = intent.getAction();
        if ("action.addManifestFinished".equalsIgnoreCase(action)) {
            if (view != null) {
                Intent dataIntent = intent;
                Manifest manifest = dataIntent.getParcelableExtra("extra.manifest");
                view.showManifest(manifest);
            }

            // Drops the cached original discount without restoring it, so the finished manifest
            // keeps the discount that was applied.
            cachedDiscount = -1.0;
        } else if ("action.manifestChanged".equalsIgnoreCase(action)) {
            if (view != null) {
                refreshManifest();
            }
        } else if ("action.counterPartyChanged".equalsIgnoreCase(action)) {
            if (view != null) {
                notifyCounterParty();
            }
        } else {
            super.handleIntent(intent);
        }
    }


    //应用对方的卡折扣，并临时保存原值以便恢复
    @Override
    public void reset() {
        Contacts contact = manifestService.getCounterParty();
        if (contact != null && !TextUtils.isEmpty(contact.getUuid())) {
            double oldDiscount = manifestService.getDiscount();
            double newDiscount = contact.cardDiscount;
            if (oldDiscount != newDiscount) {
                // Only the first reset() caches the original. For example, discount 1.0 with card
                // 0.9 caches 1.0 and sets 0.9. A repeat call sees the two values equal and changes
                // nothing.
                if (cachedDiscount == -1.0) {
                    cachedDiscount = oldDiscount;
                    cachedKey = manifestService.getManifestId();
                }
                manifestService.setDiscount(newDiscount);
            }
        }
    }

    @Override
    public void submit() {
        if (cachedDiscount != -1.0) {
            // The cache is cleared even when the manifest id differs, so a stale original is never
            // applied later.
            if (cachedKey.equals(manifestService.getManifestId())) {
                manifestService.setDiscount(cachedDiscount);
            }
            cachedDiscount = -1.0;
            cachedKey = "";
        }
    }

    @Override
    public void cancel() {
        needReload = true;
    }

    @Override
    public void release() {
        // Restores any temporarily applied card discount before the view is detached.
        submit();
        view = null;
        super.release();
    }
}
