/*
 * Reads the device address book on a background thread and gives the contacts that have both a
 * phone number and a name to a contacts list view. A nested AsyncTask does the work. Its
 * background step walks every raw contact id, then reads that contact's data rows and folds the
 * phone, structured name and organization rows into one Contacts object. Its post-execute step
 * passes the list to the presenter's view if that view is still attached. release() cancels the
 * task and detaches the view, so a result that arrives after release never reaches the view.
 */
package com.melvaren.app.manifest;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.RegisterPresenter;
import com.melvaren.app.view.ContactsListView;
import com.melvaren.lib.modcore.model.Contacts;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表加载的实现
 */
public class ContactLoadPresenter extends BasePresenter implements RegisterPresenter {

    private ContactsListView view;
    /**
     * Wraps the inherited context weakly so a running load does not keep it alive; if the
     * reference has been cleared, loadContacts returns an empty list.
     */
    private WeakReference<Context> contextRef;
    private ContactLoadTask loadTask;

    public ContactLoadPresenter(ContactsListView view) {
        super(view);
        this.view = view;
        contextRef = new WeakReference<Context>(context);
    }


    @Override
    public void release() {
        if (loadTask != null) {
            // cancel(true) may interrupt doInBackground, and a cancelled AsyncTask runs
            // onCancelled instead of onPostExecute, so no result is delivered.
            loadTask.cancel(true);
            loadTask = null;
        }
        // Cleared before the base release so deliverResult sees null and drops any late list.
        view = null;
        super.release();
    }


    class ContactLoadTask extends AsyncTask<Void, Void, List<Contacts>> {

        private Context context;
        ContactLoadPresenter presenter;


        @Override
        protected List<Contacts> doInBackground(Void... params) {
            return loadContacts(params);
        }

        @Override
        protected void onPostExecute(List<Contacts> list) {
            deliverResult(list);
        }

        protected List<Contacts> loadContacts(Void... params) {
            List<Contacts> list = new ArrayList<>();
            // Read on the worker thread at load time, not at task creation, so a context collected
            // in between yields an empty result rather than a stale one.
            context = presenter.contextRef.get();
            if (context == null) {
                return list;
            }

            ContentResolver resolver = context.getContentResolver();
            Uri rawContactsUri = ContactsContract.RawContacts.CONTENT_URI;
            Cursor rawContactsCursor = resolver.query(rawContactsUri,
                    new String[]{ContactsContract.RawContacts._ID}, null, null, null);

            if (rawContactsCursor != null) {
                while (rawContactsCursor.moveToNext()) {
                    int id = rawContactsCursor.getInt(0);
                    // Each raw contact's data rows sit under its own URI, formed by appending
                    // "<id>/data" to the raw contacts URI.
                    Uri uri = Uri.withAppendedPath(rawContactsUri, id + "/data");
                    Cursor dataCursor = resolver.query(uri,
                            new String[]{ContactsContract.Data.DATA1, ContactsContract.Data.MIMETYPE},
                            null, null, null);
                    if (dataCursor != null) {
                        // Starts a fresh object per raw contact. Rows of other MIME types, such as
                        // email, are read but ignored.
                        Contacts contacts = new Contacts();
                        while (dataCursor.moveToNext()) {
                            String data = dataCursor.getString(0);
                            String mimeType = dataCursor.getString(1);

                            if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equalsIgnoreCase(mimeType)) {
                                // Removes dashes and spaces, e.g. "12-34 56" becomes "123456".
                                // When a contact has several phone rows, each one overwrites the
                                // last, so the final row's number is kept.
                                String phone = data.replaceAll("-", "").replace(" ", "");
                                contacts.setPhone(phone);

                            } else if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equalsIgnoreCase(mimeType)) {
                                contacts.setName(data);

                            } else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equalsIgnoreCase(mimeType)) {
                                contacts.setCompany(data);
                            }

                        }

                        // Each data cursor is closed inside the loop, so at most one is open
                        // alongside the raw contacts cursor.
                        dataCursor.close();

                        String phone = contacts.getPhone();
                        String name = contacts.getName();
                        //只有手机号和姓名都不为空的联系人才有效
                        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(name)) {
                            list.add(contacts);
                        }
                    }
                }

                rawContactsCursor.close();
            }
            return list;
        }

        protected void deliverResult(List<Contacts> results) {
            super.onPostExecute(results);
            // The view is null after release(), which makes a result that finishes late a no-op.
            if (presenter.view != null) {
                presenter.view.showContacts(results);
            }
        }
    }
}
