/*
 * Form for adding a new member or editing an existing one. The arguments decide the mode: a
 * Contacts sets MODE_UPDATE and fills the five fields, no contact sets MODE_ADD with blank fields,
 * and canBack decides whether the back button is visible. On save, the fields are read and copied
 * into the existing or a fresh Contacts, name and phone are checked, an empty relationship list
 * gets a customer entry, and the contact goes to the export presenter. The result comes back
 * through showError, which posts the saved message and closes the form, or clearInput, which posts
 * the failure message. setContacts can switch the mode and refill the form once the view exists.
 */
package com.melvaren.app.ui.vip;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.AnimatedFragment;
import com.melvaren.app.presenter.ContactExportPresenter;
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.res.core.R;
import com.melvaren.app.util.FragmentUtils;
import com.melvaren.app.util.MessageDispatcher;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.NumberInputView;
import com.melvaren.app.widget.fragment.AnimationConfig;
import com.melvaren.app.widget.fragment.HorizontalFadeAnimation;
import com.melvaren.lib.modcore.model.Contacts;

public class VipEditorFragment extends AnimatedFragment implements View.OnClickListener, NumberInputView {

    public static VipEditorFragment newInstance(Contacts contacts, boolean canBack) {
        Bundle arguments = new Bundle();
        // A null contact is simply left out, so onActivityCreated finds none under the key and
        // picks MODE_ADD.
        if (contacts != null) {
            arguments.putParcelable("extra_key_contacts", contacts);
        }
        arguments.putBoolean("extra_key_can_back", canBack);
        VipEditorFragment fragment = new VipEditorFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    private static final int MODE_ADD = 0;
    private static final int MODE_UPDATE = 1;

    /**
     * The mode decides both how bindData fills the form and whether save edits the held contact or
     * builds a new one.
     */
    private int mode = MODE_ADD;
    private Contacts contacts;
    /**
     * The default true applies only when there are no arguments; with arguments, Bundle.getBoolean
     * returns false for a missing key.
     */
    private boolean canBack = true;

    private View backButton;
    private TextView titleView;
    private View saveButton;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText companyEdit;
    private EditText addressEdit;
    private EditText memoEdit;

    private ContactExportPresenter contactsSavePresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_editor, container, false);

        backButton = view.findViewById(R.id.fragment_vip_editor_back_btn);
        titleView = (TextView) view.findViewById(R.id.fragment_vip_editor_title_tv);
        saveButton = view.findViewById(R.id.fragment_vip_editor_save_btn);

        nameEdit = (EditText) view.findViewById(R.id.fragment_vip_editor_name_tv);
        phoneEdit = (EditText) view.findViewById(R.id.fragment_vip_editor_phone_et);
        companyEdit = (EditText) view.findViewById(R.id.fragment_vip_editor_company_name_et);
        addressEdit = (EditText) view.findViewById(R.id.fragment_vip_editor_address_et);
        memoEdit = (EditText) view.findViewById(R.id.fragment_vip_editor_memo_et);

        return view;
    }

    @Override
    public void onAttach(Context activity) {
        // Only the export presenter is attached; addListener keeps it in contactsSavePresenter for
        // saveContacts.
        PresenterBinder.attach(this, ContactExportPresenter.class);
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        // With no arguments, the form opens in add mode and canBack keeps its default of true.
        if (arguments == null) {
            mode = MODE_ADD;
        } else {
            contacts = arguments.getParcelable("extra_key_contacts");
            if (contacts == null) {
                mode = MODE_ADD;
            } else {
                mode = MODE_UPDATE;
            }
            canBack = arguments.getBoolean("extra_key_can_back");
        }

        // bindData needs the views from onCreateView and the mode set above, so it must run after
        // both.
        bindData();
        bindListeners();
    }

    @Override
    public void addListener(Presenter presenter) {
        super.addListener(presenter);
        if (presenter instanceof ContactExportPresenter) {
            contactsSavePresenter = (ContactExportPresenter) presenter;
        }
    }

    @Override
    protected AnimationConfig registerReceiver() {
        return new HorizontalFadeAnimation();
    }

    private void bindData() {
        if (mode == MODE_UPDATE) {
            titleView.setText("编辑");

            nameEdit.setText(contacts.getName());
            phoneEdit.setText(contacts.getPhone());
            companyEdit.setText(contacts.getCompany());
            addressEdit.setText(contacts.getCompanyAddress());
            memoEdit.setText(contacts.getMemo());
        } else {
            titleView.setText("添加");

            nameEdit.setText("");
            phoneEdit.setText("");
            companyEdit.setText("");
            addressEdit.setText("");
            memoEdit.setText("");
        }

        if (canBack) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the button but keeps the space it takes in the layout.
            backButton.setVisibility(View.INVISIBLE);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fragment_vip_editor_back_btn) {
            FragmentUtils.popChildFragment(this);
        } else if (id == R.id.fragment_vip_editor_save_btn) {
            String name = nameEdit.getText().toString();
            String phone = phoneEdit.getText().toString();
            String company = companyEdit.getText().toString();
            String address = addressEdit.getText().toString();
            String memo = memoEdit.getText().toString();

            // In update mode the held contact is changed in place before validation, so a rejected
            // save still leaves the typed values on that object.
            if (mode ==  MODE_UPDATE) {
                contacts.setName(name);
                contacts.setPhone(phone);
                contacts.setCompany(company);
                contacts.setCompanyAddress(address);
                contacts.setMemo(memo);
                saveContacts(contacts);
            } else {
                // Add mode always starts from a new Contacts, so a contact left over from
                // setContacts is not reused.
                Contacts newContacts = new Contacts();
                newContacts.setName(name);
                newContacts.setPhone(phone);
                newContacts.setCompany(company);
                newContacts.setCompanyAddress(address);
                newContacts.setMemo(memo);
                saveContacts(newContacts);
            }
        }
    }

    @Override
    public void unregisterReceiver() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError() {
        // Here showError is the save-success path: it posts the saved message and closes the
        // editor.
        MessageDispatcher.sendMessage(getActivity(), "会员保存成功");
        FragmentUtils.popChildFragment(this);
    }

    @Override
    public void clearInput() {
        // After a failed save the form stays open with the typed values.
        MessageDispatcher.sendMessage(getActivity(), "会员保存失败");
    }

    @Override
    public void submitInput() {

    }

    @Override
    public void showCount(Integer count) {

    }

    public void setContacts(Contacts contacts) {
        // A null switches to add mode but keeps the previous contact in the field, and bindData
        // then clears the form; bindData touches the views, so call this only after onCreateView.
        if (contacts == null) {
            mode = MODE_ADD;
        } else {
            this.contacts = contacts;
            mode = MODE_UPDATE;
        }
        bindData();
    }

    private void saveContacts(Contacts contacts) {
        // Name is checked before phone, so only the first missing field gets the toast and the
        // focus.
        if (TextUtils.isEmpty(contacts.getName())) {
            ToastUtils.showToast(getContext(), "名称不能为空");
            nameEdit.requestFocus();
        } else if (TextUtils.isEmpty(contacts.getPhone())) {
            ToastUtils.showToast(getContext(), "电话不能为空");
            phoneEdit.requestFocus();
        } else {
            String[] relationships = contacts.getRelationships();
            // A null or empty relationship list gets a single customer entry before export, and a
            // non-empty one is kept as it is.
            if (relationships == null || relationships.length == 0) {
                contacts.setRelationships(new String[] { getString(R.string.customer) });
            }
            contactsSavePresenter.exportContact(contacts, null);
        }
    }
}
