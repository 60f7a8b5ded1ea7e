/*
 * Loads contacts from the app's content provider through support-library cursor loaders and saves
 * edits on a background task. showName starts the single-contact loader for a given uuid.
 * onLoadFinished parses each cursor into Contacts and routes the result by loader id: the whole
 * list goes to showContacts and a lone match to onContactChanged. showContact runs an update in
 * the background and reports the outcome as a list-state change. release cancels any delete task,
 * destroys both loaders and drops the view, so callbacks that arrive later skip the view.
 */
package com.melvaren.app.manifest;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ContactEditPresenter;
import com.melvaren.app.view.ContactsView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.converter.ModelConverter;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.List;

/**
 * 联系人数据服务。
 * <p>
 * Includes creation of contact list loader and contact loader.
 * Also Includes creation of two tasks for update contact data and delete contact.
 */
public class ContactPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, ContactEditPresenter {

    private static final String TAG = "ContactPresenter";

    /**
     * Loader ids; onCreateLoader and onLoadFinished use them to tell the contact-list query from
     * the single-contact query.
     */
    private static final int LOADER_ID_CONTACT = 109;
    private static final int LOADER_ID_CONTACT_BY_UUID = 110;

    private ContactsView view;
    private DeleteContactTask deleteTask;
    private SaveContactTask saveTask;

    public ContactPresenter(ContactsView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void showName(String uuid) {
        // The loader is destroyed first because initLoader reuses an existing loader with the same
        // id and would ignore the new uuid bundle.
        destroyContactLoader();
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        loaderManager.initLoader(LOADER_ID_CONTACT_BY_UUID, bundle, ContactPresenter.this);
    }

    @Override
    public void showContact(Contacts contact) {
        // A new save starts only when no earlier save is running; a call made during a running
        // save is dropped, not queued.
        if (saveTask == null || saveTask.getStatus() != AsyncTask.Status.RUNNING) {
            saveTask = new SaveContactTask(contact);
            saveTask.execute();
        }
    }

    private void destroyContactLoader() {
        loaderManager.destroyLoader(LOADER_ID_CONTACT_BY_UUID);
    }

    private void destroyLoaders() {
        destroyListLoader();
        destroyContactLoader();
    }

    private void destroyListLoader() {
        loaderManager.destroyLoader(LOADER_ID_CONTACT);
    }

    @Override
    public void release() {
        if (deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask = null;
        }
        destroyLoaders();
        view = null;
        super.release();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        if (LOADER_ID_CONTACT == id) {
            Uri uri = ProviderUris.ContactUris.contactsUri(context.getPackageName());
            cursorLoader = new CursorLoader(context, uri, null, null, null, null);
        } else if (LOADER_ID_CONTACT_BY_UUID == id) {
            Uri uri = ProviderUris.ContactUris.contactByUuidUri(context.getPackageName());
            // With no arguments no loader is built, and null is returned for this id.
            if (args != null) {
                uri = Uri.withAppendedPath(uri, args.getString("uuid"));
                cursorLoader = new CursorLoader(context, uri, null, null, null, null);
            }
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        if (LOADER_ID_CONTACT == id) {
            List<Contacts> contacts = CursorModelParser.parseContacts(data);
            if (view != null) {
                view.showContacts(contacts);
            }
        } else if (LOADER_ID_CONTACT_BY_UUID == id) {
            List<Contacts> list = CursorModelParser.parseContacts(data);
            // Only exactly one row counts as a match. Zero rows or several rows report null to the
            // view; for example, a uuid with no row yields an empty list and
            // onContactChanged(null).
            if (list != null && list.size() == 1) {
                Contacts contact = list.get(0);
                if (view != null) {
                    view.onContactChanged(contact);
                }
            } else {
                if (view != null) {
                    view.onContactChanged((Contacts) null);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    class DeleteContactTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Outer presenter whose context and view the task uses; deleteContact and
         * handleDeleteResult read it, so it must be set before execute.
         */
        ContactPresenter presenter;

        private Contacts contact;

        @Override
        protected Integer doInBackground(Void... params) {
            return deleteContact(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleDeleteResult(result);
        }

        /**
         * Builds the target by appending the contact uuid to the by-uuid URI. It returns the
         * provider's delete result, which handleDeleteResult reads as a status code.
         */
        protected Integer deleteContact(Void... params) {
            Uri uri = ProviderUris.ContactUris.contactByUuidUri(presenter.context.getPackageName());
            uri = Uri.withAppendedPath(uri, contact.getUuid());

            return presenter.context.getContentResolver().delete(uri, null, null);
        }

        protected void handleDeleteResult(Integer result) {
            super.onPostExecute(result);
            String message = "";
            // Provider results -1002 and -1003 each map to their own message. A result of 1 counts
            // as success: it is logged and leaves the message empty. Any other value, for example
            // 0, maps to a generic failure message. The view receives the message in every case,
            // including the empty one.
            switch (result) {
                case -1002:
                    message = "uuid参数未进行传递";
                    break;
                case -1003:
                    message = "该联系人被货单使用,不能删除";
                    break;
                case 1:
                    Log.d(TAG, "onPostExecute: 删除成功");
                    break;
                default:
                    message = "删除失败";
                    break;
            }
            if (presenter.view != null) {
                presenter.view.showMessage(message);
            }
        }
    }

    class SaveContactTask extends AsyncTask<Void, Void, Integer> {

        private Contacts contact;

        @Override
        protected Integer doInBackground(Void... params) {
            return updateContact(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleSaveResult(result);
        }

        public SaveContactTask(Contacts contact) {
            this.contact = contact;
        }

        protected Integer updateContact(Void... params) {
            // -1 stands for no update. It is returned when the context is gone, and
            // handleSaveResult treats it as failure.
            int updatedCount = -1;
            if (context != null) {
                ContentValues values = ModelConverter.contactsToValues(contact);
                updatedCount = context.getContentResolver().update(ProviderUris.ContactUris.contactsUri(context.getPackageName()),
                        values,
                        null,
                        null);
            }
            return updatedCount;
        }

        protected void handleSaveResult(Integer result) {
            super.onPostExecute(result);
            if (view != null) {
                // Any count other than -1 is reported as success, including 0 rows updated.
                if (result != -1) {
                    view.onListStateChanged(true);
                } else {
                    view.onListStateChanged(false);
                }
            }
        }
    }
}
