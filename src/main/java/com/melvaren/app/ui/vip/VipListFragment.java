/*
 * Shows a searchable list of contacts in one of two modes. Normal mode has an add button and
 * preselects the first contact. Choose mode shows a title bar and an empty-view title instead.
 * Contacts arrive through showContacts and showDeletedContacts, are copied into the contacts
 * field, and are rendered by a VipAdapter that is handed that same list object, so both sides read
 * and write one shared list. A row selection flows from the adapter to onContactSelected, which
 * remembers the uuid so later refreshes can restore it, and then to the outside VipSelectListener.
 * Search text goes to the TextPresenter received in addListener.
 */
package com.melvaren.app.ui.vip;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.melvaren.app.base.AnimatedFragment;
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.TextPresenter;
import com.melvaren.app.resources.generated.R;
import com.melvaren.app.ui.vip.adapter.VipAdapter;
import com.melvaren.app.util.FragmentUtils;
import com.melvaren.app.view.ContactsManageView;
import com.melvaren.app.widget.TouchFeedbackListener;
import com.melvaren.app.widget.fragment.AnimationConfig;
import com.melvaren.app.widget.fragment.HorizontalFadeAnimation;
import com.melvaren.lib.common.utils.KeyboardUtils;
import com.melvaren.lib.modcore.model.Contacts;

import java.util.ArrayList;
import java.util.List;

public class VipListFragment extends AnimatedFragment implements View.OnClickListener, ContactsManageView, VipAdapter.OnContactSelectedListener {

    public static VipListFragment newInstance() {
        return newInstance(false);
    }

    /**
     * Choose mode is stored in the arguments bundle so it survives re-creation of the fragment;
     * onActivityCreated reads it back.
     */
    public static VipListFragment newInstance(boolean isChooseMode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_key_is_choose_mode", isChooseMode);

        VipListFragment fragment = new VipListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Called with true when the add button is clicked and with false when showContacts receives a
     * null or empty list.
     */
    public interface ListStateListener {
        void onListStateChanged(boolean empty);
    }

    public interface VipSelectListener extends VipAdapter.OnContactSelectedListener {
    }

    /**
     * Shared with the adapter: VipAdapter keeps this exact list object, so its updateContacts
     * clears and refills this field too.
     */
    private List<Contacts> contacts = new ArrayList<>();

    private View titleContainer;
    private View backButton;
    private EditText searchEditText;
    private View contentView;
    private ListView contactListView;

    private View emptyView;
    private View emptyViewTitle;

    private View addButton;

    private VipSelectListener selectListener;
    private ListStateListener stateListener;
    private VipAdapter adapter;

    /**
     * Uuid of the last selected contact, used to restore the selection after a refresh; it stays
     * null until the first selection.
     */
    private String selectedUuid;
    private boolean isChooseMode = false;

    /**
     * Assigned only in addListener, and showTitle and the search watcher call it without a null
     * check, so a TextPresenter must have arrived before onActivityCreated runs.
     */
    private TextPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The local contentView is the inflated root; the field this.contentView is the inner list
        // container that is toggled against emptyView.
        View contentView = inflater.inflate(R.layout.fragment_vip_list, container, false);

        contactListView = (ListView) contentView.findViewById(R.id.fragment_vip_lv);

        emptyView = contentView.findViewById(R.id.fragment_vip_list_empty_view);
        emptyViewTitle = contentView.findViewById(R.id.fragment_vip_list_empty_view_title);
        this.contentView = contentView.findViewById(R.id.fragment_vip_list_content_view);

        addButton = contentView.findViewById(R.id.fragment_vip_add);
        searchEditText = (EditText) contentView.findViewById(R.id.fragment_vip_list_search_et);

        titleContainer = contentView.findViewById(R.id.fragment_vip_list_title_container);
        backButton = contentView.findViewById(R.id.fragment_vip_list_back_btn);
        return contentView;
    }

    @Override
    public void onAttach(Context context) {
        PresenterBinder.attach(this, TextPresenter.class);
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments set in newInstance decide the mode; without arguments the field keeps its
        // current value.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isChooseMode = bundle.getBoolean("extra_key_is_choose_mode", false);
        }
        // The title and the add button are opposites: choose mode shows the title, and normal mode
        // shows the add button.
        setTitleVisibility(isChooseMode);
        setAddButtonVisibility(!isChooseMode);

        initListeners();
        presenter.showTitle(getString(R.string.customer));
    }

    @Override
    public void addListener(Presenter presenter) {
        super.addListener(presenter);

        // Other presenter types go to the base class only.
        if (presenter instanceof TextPresenter) {
            this.presenter = (TextPresenter) presenter;
        }
    }

    private void initListeners() {
        // One TouchFeedbackListener instance is shared by both buttons.
        TouchFeedbackListener touchFeedbackListener = new TouchFeedbackListener();

        addButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        emptyViewTitle.setOnClickListener(this);

        addButton.setOnTouchListener(touchFeedbackListener);
        backButton.setOnTouchListener(touchFeedbackListener);

        searchEditText.addTextChangedListener(searchWatcher);
        searchEditText.setOnFocusChangeListener(focusListener);

        searchEditText.setOnClickListener(this);
    }

    @Override
    public void activate() {
        super.activate();
        // Clearing focus triggers focusListener, which hides the soft keyboard.
        searchEditText.clearFocus();
    }

    @Override
    protected AnimationConfig registerReceiver() {
        return new HorizontalFadeAnimation();
    }

    @Override
    public void onClick(View v) {
        // The back button and the empty-view title both pass this fragment to
        // FragmentUtils.popChildFragment; the add button only reports to stateListener.
        int id = v.getId();
        if (id == R.id.fragment_vip_add) {
            if (stateListener != null) {
                stateListener.onListStateChanged(true);
            }
        }
        else if (id == R.id.fragment_vip_list_back_btn) {
            FragmentUtils.popChildFragment(this);
        }
        else if (id == R.id.fragment_vip_list_empty_view_title) {
            FragmentUtils.popChildFragment(this);
        }
        else if (id == R.id.fragment_vip_list_search_et) {
            // Tapping the search box while it has focus drops the focus, and with it the keyboard.
            if (searchEditText.hasFocus()) {
                searchEditText.clearFocus();
            }
        }
    }

    @Override
    public void showLoading() {
        // ignore
    }

    @Override
    public void showEmpty() {
        // ignore
    }

    @Override
    public void showContacts(List<Contacts> contacts) {
        // The old contents are cleared first, so a null argument leaves the shared list empty.
        this.contacts.clear();
        if (contacts != null) {
            this.contacts.addAll(contacts);
        }

        if (contacts == null || contacts.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            this.contentView.setVisibility(View.GONE);
            if (stateListener != null) {
                stateListener.onListStateChanged(false);
            }
        }
        else {
            emptyView.setVisibility(View.GONE);
            this.contentView.setVisibility(View.VISIBLE);
            // At this point this.contacts already holds a copy of the input, and refreshContacts
            // either builds the adapter around it or reloads it.
            refreshContacts(contacts);
        }
    }

    @Override
    public void showDeletedContacts(List<Contacts> contacts) {
        // Skips the empty-view switch; the refresh goes through the adapter, which refills the
        // shared contacts list.
        refreshContacts(contacts);
    }

    private void refreshContacts(List<Contacts> contacts) {
        // On the first call the adapter wraps the contacts field itself, so the argument is not
        // read. Outside choose mode the first row is selected, which runs onContactSelected and so
        // informs selectListener.
        if (adapter == null) {
            adapter = new VipAdapter(getContext(), this.contacts);
            adapter.setSelectListener(this);
            contactListView.setAdapter(adapter);

            if (this.contacts.size() > 0 && !isChooseMode) {
                adapter.selectPosition(0);
            }
        } else {
            // Later calls reload the shared list and reselect the remembered uuid. If that uuid is
            // gone or was never set, the index falls back to 0, so a non-empty list always ends
            // with a selection, in choose mode too. Example: the selected uuid at the third
            // position gives index 2, and a removed uuid gives 0.
            adapter.updateContacts(contacts);
            if (contacts != null && contacts.size() > 0) {
                int indexOfSelectedUuid = indexOfContact(this.contacts, selectedUuid);
                adapter.selectPosition(indexOfSelectedUuid);
            }
        }
    }

    @Override
    public void onContactSelected(Contacts contact, int pos) {
        // The uuid is stored before forwarding so that the next refresh can find this contact
        // again.
        selectedUuid = contact.getUuid();
        if (selectListener != null) {
            selectListener.onContactSelected(contact, pos);
        }
    }

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit, including clearing the box, sends the full current text to the
            // presenter.
            presenter.showHint(s.toString());
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus opens the soft keyboard and losing it closes it, so clearFocus
            // elsewhere also hides the keyboard.
            if (hasFocus) {
                KeyboardUtils.showKeyboard(activity, v);
            }
            else {
                KeyboardUtils.hideKeyboard(activity, v);
            }
        }
    };

    /**
     * Returns the position of the first non-null contact whose uuid equals the given one. It
     * returns 0 when the list is null, when the uuid is null or empty, or when nothing matches.
     */
    private int indexOfContact(List<Contacts> contacts, String uuid) {
        if (contacts == null || TextUtils.isEmpty(uuid)) {
            return 0;
        }

        for (Contacts contact : contacts) {
            if (contact != null && contact.getUuid().equals(uuid)) {
                return contacts.indexOf(contact);
            }
        }

        return 0;
    }

    public void setSelectListener(VipSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setStateListener(ListStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Changes the title, empty-view title and add button views, so it must be called after
     * onCreateView; it does not reselect or rebind any rows.
     */
    public void setChooseMode(boolean isChooseMode) {
        this.isChooseMode = isChooseMode;
        setTitleVisibility(isChooseMode);
        setAddButtonVisibility(!isChooseMode);
    }

    private void setTitleVisibility(boolean visible) {
        if (visible) {
            titleContainer.setVisibility(View.VISIBLE);
            emptyViewTitle.setVisibility(View.VISIBLE);
        }
        else {
            titleContainer.setVisibility(View.GONE);
            emptyViewTitle.setVisibility(View.GONE);
        }
    }

    private void setAddButtonVisibility(boolean visible) {
        if (visible) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
    }
}
