/*
 * Shows one member's details and stored-value card balance and routes the card actions. The
 * Contacts from the arguments fills the header and detail fields in showContact, which also calls
 * the name and amount presenters; showContact runs again whenever onContactChanged supplies a new
 * contact. Discount rules come in through showDiscounts and gate entry to card management, and
 * balances come in through showBalance, which forwards a changed balance to discountPresenter.
 * Presenters are attached in onAttach and stored by type in addListener, and the refund button is
 * enabled only once bindService supplies the service. User actions go to the CardManifestCallback
 * set by setListener.
 */
package com.melvaren.app.ui.vip;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaren.app.base.AnimatedFragment;
import com.melvaren.app.presenter.ContactEditPresenter;
import com.melvaren.app.presenter.ContactsAmountPresenter;
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.RefreshPresenter;
import com.melvaren.app.presenter.warehouse.WarehouseAmountView;
import com.melvaren.app.presenter.warehouse.WarehouseNameView;
import com.melvaren.app.res.core.R;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.FragmentUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.ContactsView;
import com.melvaren.app.view.ServiceBindView;
import com.melvaren.app.card.CardActionView;
import com.melvaren.app.card.CardDiscountView;
import com.melvaren.app.card.StoredValueBalanceView;
import com.melvaren.app.widget.TouchFeedbackListener;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.CardDiscount;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.List;

public class VipDetailFragment extends AnimatedFragment implements View.OnClickListener, ServiceBindView,
        StoredValueBalanceView, CardDiscountView, CardActionView, ContactsView {

    public static VipDetailFragment newInstance(Contacts contacts) {
        Bundle arguments = new Bundle();
        // Stored under the key "contacts", which onActivityCreated reads back;
        // StoredCardManageFragment uses contactsKey instead.
        arguments.putParcelable("contacts", contacts);
        VipDetailFragment fragment = new VipDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private TextView titleView;
    private View cardLayout;
    private MoneyTextView amountView;
    private View chargeButton;
    private View returnButton;
    private View editButton;
    private TextView phoneView;
    private TextView companyView;
    private TextView addressView;
    private TextView memoView;

    private Contacts contacts;
    private List<CardDiscount> cardDiscounts;
    private CardManifestCallback listener;

    private WarehouseNameView balancePresenter;
    private WarehouseAmountView discountPresenter;
    private ContactsAmountPresenter refundPresenter;
    private ContactEditPresenter contactsStore;
    private RefreshPresenter loadPresenter;
    /**
     * Holds the last balance seen by showBalance; starts at -1 until the first balance arrives.
     */
    private double lastAmount = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_detail, container, false);

        titleView = (TextView) view.findViewById(R.id.common_backable_fragment_title_tv);
        cardLayout = view.findViewById(R.id.fragment_vip_stored_card_manage_ll);
        amountView = (MoneyTextView) view.findViewById(R.id.fragment_vip_store_card_amount_tv);
        chargeButton = view.findViewById(R.id.fragment_vip_store_card_charge_btn);
        returnButton = view.findViewById(R.id.fragment_vip_store_card_return_btn);
        editButton = view.findViewById(R.id.fragment_vip_detail_edit_btn);
        phoneView = (TextView) view.findViewById(R.id.fragment_vip_detail_phone);
        companyView = (TextView) view.findViewById(R.id.fragment_vip_detail_company_name);
        addressView = (TextView) view.findViewById(R.id.fragment_vip_detail_address);
        memoView = (TextView) view.findViewById(R.id.fragment_vip_detail_memo);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        contacts = arguments.getParcelable("contacts");
        // With no contact the fragment stays open but shows nothing and binds no listeners, so
        // onClick is never reached with a null contacts.
        if (contacts != null) {
            showContact();
            bindListeners();
            // Refund stays disabled until bindService passes the service to refundPresenter.
            returnButton.setEnabled(false);
            loadPresenter.dismiss();
        }
    }

    @Override
    public void onAttach(Context activity) {
        // Attached before the base onAttach; the presenters come back through addListener, and
        // showContact needs balancePresenter and discountPresenter set by the time
        // onActivityCreated runs.
        PresenterBinder.attach(this, WarehouseNameView.class, WarehouseAmountView.class,
                ContactEditPresenter.class, ContactsAmountPresenter.class, RefreshPresenter.class);
        super.onAttach(activity);
    }

    @Override
    public void addListener(Presenter presenter) {
        super.addListener(presenter);
        if (presenter instanceof WarehouseNameView) {
            balancePresenter = (WarehouseNameView) presenter;
        } else if (presenter instanceof WarehouseAmountView) {
            discountPresenter = (WarehouseAmountView) presenter;
        } else if (presenter instanceof ContactEditPresenter) {
            contactsStore = (ContactEditPresenter) presenter;
        } else if (presenter instanceof ContactsAmountPresenter) {
            refundPresenter = (ContactsAmountPresenter) presenter;
        } else if (presenter instanceof RefreshPresenter) {
            loadPresenter = (RefreshPresenter) presenter;
        }
    }

    private void showContact() {
        titleView.setText(contacts.getName());
        phoneView.setText(contacts.getPhone());
        companyView.setText(contacts.getCompany());
        addressView.setText(contacts.getCompanyAddress());
        // The memo line always carries the prefix, even when the memo itself is empty.
        String memo = "备注：" + contacts.getMemo();
        memoView.setText(memo);

        // Every showContact call issues both presenter calls again, so each onContactChanged
        // triggers them anew.
        balancePresenter.showName(contacts.getUuid());
        discountPresenter.clearAmount();
    }

    private void bindListeners() {
        // One TouchFeedbackListener instance is shared by the charge and return buttons, while the
        // card row and edit button get click handling only.
        TouchFeedbackListener listener = new TouchFeedbackListener();
        editButton.setOnClickListener(this);
        cardLayout.setOnClickListener(this);
        chargeButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        chargeButton.setOnTouchListener(listener);
        returnButton.setOnTouchListener(listener);
    }

    @Override
    public void showContacts(List<Contacts> contactsList) {

    }

    @Override
    public void onContactChanged(Contacts newContacts) {
        contacts = newContacts;
        showContact();
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void onListStateChanged(boolean hasNext) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fragment_vip_stored_card_manage_ll) {
            // Entering card management needs a phone number first, then at least one discount
            // rule; until showDiscounts delivers a non-empty list, the dialog is shown instead.
            if (TextUtils.isEmpty(contacts.getPhone())) {
                ToastUtils.showToast(activity, "请填写电话号码");
            } else if (cardDiscounts == null || cardDiscounts.isEmpty()) {
                DialogUtils.showDialog(activity, "温馨提示", "储值卡充值前必须由店主设置储值卡折扣规则");
            } else {
                if (listener != null) {
                    listener.onContactEdited(contacts);
                }
            }
        } else if (id == R.id.fragment_vip_store_card_charge_btn) {
            if (listener != null) {
                listener.onContactDeleted(contacts);
            }
        } else if (id == R.id.fragment_vip_store_card_return_btn) {
            double cardAmount = amountView.getAmount();
            // Only a positive balance goes to refund; zero or a negative amount just shows the
            // toast.
            if (cardAmount > 0) {
                refundPresenter.subtractContactAmount(contacts, cardAmount);
            } else {
                ToastUtils.showToast(activity, "不需要退卡");
            }
        } else if (id == R.id.fragment_vip_detail_edit_btn) {
            if (listener != null) {
                // The edit button hands the contact to the callback's onContactChanged, not to
                // this fragment's method of the same name.
                listener.onContactChanged(contacts);
            }
        }
    }

    @Override
    public void bindService(ManifestOperateService service) {
        returnButton.setEnabled(true);
        refundPresenter.attachService(service);
    }

    @Override
    public void showBalances(List<StoredValueCardBalance> balanceList) {

    }

    @Override
    public void showBalance(double balance) {
        amountView.setAmount(balance);
        // The first balance is only recorded. After that, with 100 recorded, a balance of 80 sets
        // lastAmount to 80 and then calls showDecrease(80) with the new value, while a repeated 80
        // does nothing.
        if (this.lastAmount == -1) {
            this.lastAmount = balance;
        } else if (lastAmount != balance) {
            this.lastAmount = balance;
            discountPresenter.showDecrease(lastAmount);
        }
    }

    @Override
    public void showDiscounts(List<CardDiscount> discountList) {
        // Kept as given, possibly null; onClick treats null and empty alike.
        cardDiscounts = discountList;
    }

    @Override
    public void showCardError(String error) {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void hideEmpty() {
        if (listener != null) {
            listener.onRechargeCancelled();
        }
    }

    @Override
    public void unregisterReceiver() {

    }

    @Override
    public void showCardMessage(String message) {

    }

    @Override
    public void finish() {
        super.finish();
        // Closes with popChildFragment after the base finish.
        FragmentUtils.popChildFragment(this);
    }

    @Override
    public void showDiscount(double discount) {
        // The discount is written into the held contact, and the whole contact is then passed to
        // contactsStore.showContact.
        contacts.cardDiscount = discount;
        contactsStore.showContact(contacts);
    }

    public void setListener(CardManifestCallback listener) {
        this.listener = listener;
    }

}
