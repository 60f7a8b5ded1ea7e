/*
 * Filters a held list of contacts against a search key that arrives as a Handler message and shows
 * the matches in a contacts picker view. The handler is created in the constructor and sends each
 * message to filterContacts. filterContacts keeps a contact when its name or its pinyin form
 * contains the key. release() detaches the view, so any later message updates nothing.
 */
package com.melvaren.app.manifest;

import android.os.Handler;
import android.os.Message;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.SettingsPresenter;
import com.melvaren.app.util.PinyinHelper;
import com.melvaren.app.view.ContactsPickerView;
import com.melvaren.lib.modcore.model.Contacts;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 用以处理搜索功能。
 */
public class ContactSearchPresenter extends BasePresenter implements SettingsPresenter {

    private List<Contacts> contacts;
    /**
     * Weak reference to the handler; the handler field keeps it reachable.
     */
    private WeakReference<Handler> handlerRef;
    private Handler handler;
    private ContactsPickerView view;

    public ContactSearchPresenter(ContactsPickerView view) {
        super(view);
        this.view = view;
        contacts = new ArrayList<>();
        // The no-argument Handler constructor binds to the calling thread's Looper, so the
        // presenter has to be built on a thread that has one, and filtering then runs on that
        // thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                filterContacts(msg);
            }
        };
        handlerRef = new WeakReference<Handler>(handler);
    }

    private void filterContacts(Message msg) {
        // A message is treated as a search only when what is 0 and the payload is a String; all
        // other messages are ignored.
        if (msg.what != 0 || !(msg.obj instanceof String)) {
            return;
        }
        String key = (String) msg.obj;

        List<Contacts> results = new ArrayList<>();
        for (Contacts contacts : this.contacts) {
            String name = contacts.getName();
            String pinyin = PinyinHelper.toPinyin(name);
            // Both checks are case-sensitive substring tests, so an empty key matches every
            // contact.
            if (name.contains(key) || pinyin.contains(key)) {
                results.add(contacts);
            }
        }
        if (view != null) {
            view.showContacts(results);
        }
    }


    @Override
    public void release() {

        view = null;
        super.release();
    }
}
