/*
 * Shows the contact list with a search field, a letter side bar and a header row of customer,
 * supplier and colleague counts. onCreate sets up the views, and initData starts CursorLoader 1.
 * onLoadFinished parses and sorts the cursor into allContacts, copies it into filteredContacts,
 * and feeds the adapter and the three counts. Typing schedules a delayed message that rebuilds
 * filteredContacts from allContacts. The side bar reads filteredContacts and item clicks read the
 * adapter's items, so both must keep the same sorted order. The list header shifts every adapter
 * index by one in the list view.
 */
package com.melvaren.app.ui.contacts;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.comparator.ContactsComparator;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.PinyinHelper;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.SideBar.OnTouchChangedListener;
import com.melvaren.app.widget.PinnedSectionListView;
import com.melvaren.app.widget.SideBar;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ContactsListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener, OnTouchChangedListener {

    private SideBar sideBar;
    EditText searchEditText;
    private PinnedSectionListView listView;
    private Dialog loadingDialog;

    private View customerLayout;
    private TextView customerCountText;
    private View supplierLayout;
    private TextView supplierCountText;
    private View colleagueLayout;
    private TextView colleagueCountText;

    ContactsAdapter contactsAdapter;
    /**
     * The list currently shown. Each non-empty load replaces it with a new list, and each search
     * refills it in place, so it stays a subset of allContacts in the same sorted order.
     */
    List<Contacts> filteredContacts = new ArrayList<>();
    /**
     * Full sorted result of the last non-empty load. Every search starts from a copy of it, and
     * the import option passes it unfiltered.
     */
    List<Contacts> allContacts = new ArrayList<>();

    /**
     * Screen size in pixels, measured in initData and used only as the popup's horizontal offset.
     */
    private Point screenSize;

    /**
     * The handler is created with the activity on the main thread, so message 1 runs the filter
     * there and may touch views directly.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The text is re-read from the field when the message runs and trimmed, so
                    // surrounding spaces do not affect matching; an empty query skips filtering
                    // and restores every contact.
                    String str = searchEditText.getText().toString().trim();
                    filteredContacts.clear();
                    filteredContacts.addAll(allContacts);
                    if (!TextUtils.isEmpty(str)) {
                        // Removing through the iterator keeps the remaining contacts in
                        // allContacts' sorted order, which onTouchChanged relies on to find the
                        // first contact for a letter.
                        Iterator<Contacts> it = filteredContacts.iterator();
                        while (it.hasNext()) {
                            Contacts contact = it.next();
                            String name = contact.getName();
                            String company = contact.getCompany();
                            // Matching is a case-sensitive substring test. With query "Li", a
                            // contact named "Zhang" whose company is "Li Trading" is kept, while a
                            // contact with no company is judged by its name alone.
                            if (TextUtils.isEmpty(company)) {
                                if (!name.contains(str)) {
                                    it.remove();
                                }
                            } else {
                                if (!name.contains(str) && !company.contains(str)) {
                                    it.remove();
                                }
                            }
                        }
                    }
                    // The adapter is null after an empty load; the filtered list is then built but
                    // not shown.
                    if (contactsAdapter != null) {
                        contactsAdapter.setContacts(filteredContacts, true);
                    }
                    break;
            }
        }
    };

    @Override
    protected String getPageName() {
        return "通讯录";
    }

    @Override
    protected void findViews() {
        super.findViews();
        sideBar = (SideBar) findViewById(R.id.sideBar);
        searchEditText = (EditText) findViewById(R.id.communication_et);
        listView = (PinnedSectionListView) findViewById(R.id.communication_lv);
        // head
        View headView = View.inflate(context, R.layout.communication_head_view, null);
        customerLayout = headView.findViewById(R.id.communication_customer_ll);
        customerCountText = (TextView) headView.findViewById(R.id.communication_customer_count_tv);
        supplierLayout = headView.findViewById(R.id.communication_supplier_ll);
        supplierCountText = (TextView) headView.findViewById(R.id.communication_supplier_tv);
        colleagueLayout = headView.findViewById(R.id.communication_colleague_ll);
        colleagueCountText = (TextView) headView.findViewById(R.id.communication_colleague_tv);
        // The header is added before onLoadFinished sets any adapter, as older ListView versions
        // require, and it becomes list position 0.
        listView.addHeaderView(headView);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(getString(R.string.communication));
        titleView.setTextColor(Color.WHITE);

        // The display size is captured here because showAddPopup later reads screenSize as its
        // offset.
        Display display = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);

        // The loading dialog stays up until onLoadFinished dismisses it.
        loadingDialog = LoadingDialogs.showLoading(context, "正在加载");
        // initLoader with id 1 reuses an existing loader of that id or else calls onCreateLoader;
        // a CursorLoader delivers again when the provider's data changes.
        getSupportLoaderManager().initLoader(1, null, this);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        searchEditText.addTextChangedListener(this);
        sideBar.setOnTouchChangedListener(this);

        customerLayout.setOnClickListener(this);
        supplierLayout.setOnClickListener(this);
        colleagueLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are found before initData starts the loader whose results write into listView and
        // the count views, and listeners are bound last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communication);
        findViews();
        initActionBar();
        initData();
        bindListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Destroying loader 1 and dropping any pending search message stops both callbacks from
        // running against a destroyed activity.
        getSupportLoaderManager().destroyLoader(1);
        searchHandler.removeMessages(1);
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Debounce the search by one second.
        searchHandler.removeMessages(1);
        // A new keystroke removes the pending message above; for example, three letters typed
        // quickly give a single filter pass over the field's final text.
        Message msg = searchHandler.obtainMessage(1);
        msg.obj = s.toString();
        searchHandler.sendMessageDelayed(msg, 1000);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case 1:// 全部
                // Loader 1 queries the contacts URI for the app's own package with no projection,
                // selection or sort order, so all columns come back unsorted and ordering happens
                // in onLoadFinished; any other id returns null.
                Uri allUri = ProviderUris.ContactUris.contactsUri(context.getPackageName());

                loader = new CursorLoader(context, allUri,
                        null, null, null, null);

                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 1:
                // The list is cleared first, so a null or empty cursor leaves it empty and the
                // three counts below show 0.
                filteredContacts.clear();
                if (data != null && data.getCount() > 0) {
                    // The parser's list replaces filteredContacts, is sorted with
                    // ContactsComparator(true), and is then copied into allContacts, so both start
                    // in identical order.
                    filteredContacts = CursorModelParser.parseContacts(data);
                    ContactsComparator contactsComparator = new ContactsComparator(true);
                    Collections.sort(filteredContacts, contactsComparator);

                    allContacts.clear();
                    allContacts.addAll(filteredContacts);

                    // The adapter is created on a non-empty load when none is attached and reused
                    // after that.
                    if (contactsAdapter == null) {
                        contactsAdapter = new ContactsAdapter(context, filteredContacts, true);
                        listView.setAdapter(contactsAdapter);
                    } else {
                        contactsAdapter.setContacts(filteredContacts, true);
                    }
                } else {
                    // With no rows, the adapter is detached and dropped; the next non-empty load
                    // builds a new one.
                    listView.setAdapter(null);
                    contactsAdapter = null;
                }

                // Counts come from filteredContacts right after the load, when it holds either
                // every contact or none.
                List<Contacts> customers = filterByRelationship(getString(R.string.customer));
                customerCountText.setText(String.valueOf(customers.size()));
                List<Contacts> suppliers = filterByRelationship(getString(R.string.supplier));
                supplierCountText.setText(String.valueOf(String.valueOf(suppliers.size())));
                List<Contacts> colleagues = filterByRelationship(getString(R.string.colleague));
                colleagueCountText.setText(String.valueOf(String.valueOf(colleagues.size())));

                // The dialog is dismissed on both the empty and the non-empty path.
                DialogUtils.dismissDialog(loadingDialog);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onTouchChanged(int item) {
        // Indices outside the side bar's item list are ignored.
        if (item < 0 || item >= sideBar.slideBarItems.size()) {
            return;
        }
        Object obj = sideBar.slideBarItems.get(item);

        // String entries are letters or "#"; any other entry scrolls to position 0, which is the
        // header.
        if (obj instanceof String) {
            String tag = (String) obj;
            int position = -1;

            if (!tag.equals("#")) {
                for (int index = 0; index < filteredContacts.size(); index++) {
                    Contacts contactInfo = filteredContacts.get(index);
                    String name = contactInfo.getName();
                    // The section key is the first character of PinyinHelper.toPinyin applied to
                    // the name's first character, compared ignoring case; if toPinyin returns
                    // "zhang", the key "z" matches tag "Z".
                    String selection = PinyinHelper.toPinyin(name.charAt(0)).substring(0, 1);
                    if (selection.equalsIgnoreCase(tag)) {
                        // Offset by one for the list header view.
                        position = index + 1;
                        break;
                    }
                }
            } else {
                for (int index = 0; index < filteredContacts.size(); index++) {
                    Contacts contactInfo = filteredContacts.get(index);
                    String name = contactInfo.getName();
                    // The "#" tag finds the first contact whose lower-cased key falls outside a to
                    // z, such as a key that is a digit.
                    char firstLetter = PinyinHelper.toPinyin(name.charAt(0)).toLowerCase().charAt(0);
                    if (!(firstLetter >= ('a' + 0) && firstLetter <= ('z' + 0))) {
                        position = index;
                        break;
                    }
                }
            }
            // With no matching contact, position stays -1 and the list does not move.
            if (position != -1) {
                listView.setSelection(position);
            }
        } else {
            listView.setSelection(0);
        }
    }

    @Override
    public void onClick(View view) {
        // Each header row opens RelationshipActivity with the same localized label that
        // filterByRelationship counts by.
        switch (view.getId()) {
            case R.id.communication_customer_ll:
                RelationshipActivity.start(this, getString(R.string.customer));
                break;
            case R.id.communication_supplier_ll:
                RelationshipActivity.start(this, getString(R.string.supplier));
                break;
            case R.id.communication_colleague_ll:
                RelationshipActivity.start(this, getString(R.string.colleague));
                break;
        }
    }

    /**
     * Returns the contacts whose relationships array, rendered by Arrays.toString as for example
     * "[customer, colleague]", contains the label as a substring. A null array renders as "null",
     * and a label that is part of a longer one also matches.
     */
    private List<Contacts> filterByRelationship(String relationship) {
        List<Contacts> result = new ArrayList<>();
        for (Contacts contact : filteredContacts) {
            String[] relationships = contact.getRelationships();
            if (Arrays.toString(relationships).contains(relationship)) {
                result.add(contact);
            }
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view.
        if (position == 0) {
            return;
        }
        // position - 1 maps list rows to adapter items; only entries that are Contacts open the
        // detail page, and other objects are ignored.
        Object object = contactsAdapter.getItems().get(position - 1);
        if (object instanceof Contacts) {
            Contacts contact = (Contacts) object;
            // The third argument is the item index modulo 6; for example, list position 8 gives (8
            // - 1) % 6 = 1.
            ContactsDetailActivity.start(context, contact, (position - 1) % 6);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add item opens the popup, and the method still returns the base handler's result.
        if (item.getItemId() == R.id.menu_item_add) {
            showAddPopup();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showAddPopup() {
        View popView = View.inflate(context, R.layout.dialog_communication, null);
        TextView importContactText = (TextView) popView.findViewById(R.id.dialog_communication_import_contact_tv);
        TextView createContactText = (TextView) popView.findViewById(R.id.dialog_communication_create_contact_tv);
        // A new popup is built on each call and sized to its content; it is focusable so it takes
        // key input such as back.
        final PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setContentView(popView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        importContactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Import passes the full allContacts, not the searched subset.
                CommunicationChooseActivity.start(context, allContacts);
            }
        });
        createContactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Create opens the editor with no contact and 0.
                ContactsEditActivity.start(context, null, 0);
            }
        });
        // The popup is anchored below the toolbar with an x offset equal to the screen width taken
        // in initData.
        popupWindow.showAsDropDown(toolbar, screenSize.x, 0);
    }
}
