/*
 * Loads contacts from the content provider, keeps those whose relationships match a filter, sorts
 * them and shows them on a ContactsManageView, with keyword search over that list. showTitle sets
 * the relationship filter and starts loader 20. onLoadFinished rebuilds the filtered list and then
 * either shows all of it or re-runs the current search through showHint. showHint matches the
 * keyword against name or company and shows the hits through showDeletedContacts. The contacts
 * list is written only by onLoadFinished and read by searches.
 */
package com.melvaren.app.manifest;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.melvaren.app.comparator.ContactsComparator;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.TextPresenter;
import com.melvaren.app.view.ContactsManageView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ContactsPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, TextPresenter {
    private ContactsManageView view;

    /**
     * Searches read this list, never the provider, so they reflect the last completed load.
     */
    private List<Contacts> contacts = new ArrayList<>(); //按关系筛选后的联系人
    private String keyword;
    /**
     * Every relationship string contains "", so all contacts are kept until showTitle sets a
     * filter.
     */
    private String relationshipFilter = "";

    public ContactsPresenter(ContactsManageView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void release() {
        loaderManager.destroyLoader(20);
        view = null;
        super.release();
    }

    @Override
    public void showTitle(String title) {
        relationshipFilter = title;
        // initLoader keeps an existing loader with id 20 instead of creating a new one; the new
        // filter is applied when onLoadFinished runs.
        loaderManager.initLoader(20, null, this);
    }

    @Override
    public void showHint(String text) {
        // The keyword is kept so onLoadFinished can apply it again after a reload.
        keyword = text;
        List<Contacts> searchResult = new ArrayList<>();

        if (TextUtils.isEmpty(text)) {
            view.showDeletedContacts(contacts);
        }

        // Name is checked before company, and continue keeps a contact that matches both from
        // being added twice. For example, keyword "李" with name "李明" and company "李氏" adds the
        // contact once.
        for (Contacts contact : contacts) {
            String name = contact.getName();
            String company = contact.getCompany();

            // contains is a case-sensitive substring test.
            if (!TextUtils.isEmpty(name) && name.contains(keyword)) {
                searchResult.add(contact);
                continue;
            }

            if (!TextUtils.isEmpty(company) && company.contains(keyword)) {
                searchResult.add(contact);
            }
        }
        if (view == null) {
            return;
        }

        view.showDeletedContacts(searchResult);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        if (id == 20) {
            // The view shows loading as soon as the loader is created.
            view.showLoading();
            Uri uri = ProviderUris.ContactUris.contactsUri(context.getPackageName());
            loader = new CursorLoader(context, uri, null, null, null, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == 20) {
            if (view == null) {
                return;
            }
            view.showEmpty();
            contacts.clear();
            // A null or empty cursor leaves the list empty after showEmpty.
            if (data != null && data.getCount() > 0) {
                List<Contacts> lst = CursorModelParser.parseContacts(data);
                //按关系筛选联系人
                for (Contacts item : lst) {
                    // Arrays.toString gives text such as "[客户, 供应商]", so the filter is a substring
                    // match on that text. "客户" matches it, and a null array becomes "null".
                    String strRelationship = Arrays.toString(item.getRelationships());
                    if (strRelationship.contains(relationshipFilter)) {
                        contacts.add(item);
                    }
                }
            }
            //排序联系人
            Collections.sort(contacts,new ContactsComparator(true));

            //如果text有内容, 则只显示搜索结果, 否则显示全部联系人
            if (TextUtils.isEmpty(keyword)) {
                view.showContacts(contacts);
            } else {
                showHint(keyword);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
