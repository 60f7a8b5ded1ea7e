package com.melvaren.app.ui.contacts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.comparator.ContactsComparator;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 某一关系(客户、供应商或同事)的联系人列表, 点一行查看联系人详情
 */
public class RelationshipActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private ListView listView;
    private ContactsAdapter adapter;
    private String relationship;

    public static void start(Activity activity, String relationship) {
        Intent intent = new Intent(activity, RelationshipActivity.class);
        intent.putExtra("extra_key_relationship", relationship);
        activity.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return relationship;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relationship);
        relationship = getIntent().getStringExtra("extra_key_relationship");
        initViews();
        initActionBar();
        listView = (ListView) findViewById(R.id.relationship_lv);
        listView.setOnItemClickListener(this);
        getSupportLoaderManager().initLoader(1, null, this);
    }

    @Override
    protected void onDestroy() {
        getSupportLoaderManager().destroyLoader(1);
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(context, ProviderUris.ContactUris.contactsUri(getPackageName()), null, null, null, null);
    }

    /**
     * 与通讯录的计数相同: 关系文本出现在联系人的关系中即算
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        List<Contacts> contacts = new ArrayList<>();
        for (Contacts contact : CursorModelParser.parseContacts(data)) {
            if (Arrays.toString(contact.getRelationships()).contains(relationship)) {
                contacts.add(contact);
            }
        }
        Collections.sort(contacts, new ContactsComparator(true));
        if (adapter == null) {
            adapter = new ContactsAdapter(context, contacts, true);
            listView.setAdapter(adapter);
        } else {
            adapter.setContacts(contacts, true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Contacts contact = (Contacts) adapter.getItems().get(position);
        ContactsDetailActivity.start(context, contact, position % 6);
    }
}
