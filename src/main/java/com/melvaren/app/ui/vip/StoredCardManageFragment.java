/*
 * Shows and manages one member's stored-value card, using a Contacts passed in through the
 * arguments to fill the title, card number and discount label. The presenters are attached in
 * onAttach and handed back one at a time through addListener, which keeps each in a typed field;
 * onActivityCreated and the click handlers then use those fields, so the attach has to come first.
 * Balances shown in amountView arrive through showBalance. The refund button starts disabled and
 * is enabled only when bindService supplies the service the refund presenter needs. Charge,
 * transaction-detail and recharge events go to the CardManifestCallback set by setListener, and
 * pressing done on the card-number field writes the number into the contact and exports it.
 */
package com.melvaren.app.ui.vip;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.AnimatedFragment;
import com.melvaren.app.presenter.ContactEditPresenter;
import com.melvaren.app.presenter.ContactExportPresenter;
import com.melvaren.app.presenter.ContactsAmountPresenter;
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.RefreshPresenter;
import com.melvaren.app.presenter.warehouse.WarehouseNameView;
import com.melvaren.app.res.core.R;
import com.melvaren.app.util.FragmentUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.ContactsView;
import com.melvaren.app.view.NumberInputView;
import com.melvaren.app.view.ServiceBindView;
import com.melvaren.app.card.CardActionView;
import com.melvaren.app.card.StoredValueBalanceView;
import com.melvaren.app.widget.TouchFeedbackListener;
import com.melvaren.app.widget.fragment.AnimationConfig;
import com.melvaren.app.widget.fragment.HorizontalFadeAnimation;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.List;

public class StoredCardManageFragment extends AnimatedFragment implements View.OnClickListener, ServiceBindView,
        StoredValueBalanceView, CardActionView, NumberInputView, ContactsView {

    /** extra_key_contacts */
    private static String contactsKey = "extra_key_contacts";

    /** 根据联系人信息创建StoredCardManageFragment */
    public static StoredCardManageFragment newInstance(Contacts contact) {
        // The contact travels as a Parcelable under contactsKey, and onActivityCreated reads it
        // back with the same key.
        Bundle arguments = new Bundle();
        arguments.putParcelable(contactsKey, contact);
        StoredCardManageFragment fragment = new StoredCardManageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private TextView titleView;
    private View backButton;
    private TextView functionView;

    private MoneyTextView amountView;
    private TextView discountView;
    private View chargeButton;
    private View returnButton;
    private EditText cardNumberEdit;

    private WarehouseNameView balancePresenter;
    private ContactExportPresenter cardPresenter;
    private ContactsAmountPresenter refundPresenter;
    private ContactEditPresenter contactsStore;
    private RefreshPresenter loadPresenter;

    private Contacts contacts;

    private CardManifestCallback listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stored_card_manage, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onAttach(Context activity) {
        // Registers the five presenter types before the base attach; each presenter that reaches
        // addListener is stored in its matching field, and the later lifecycle steps and click
        // handlers rely on those fields being set.
        PresenterBinder.attach(this, WarehouseNameView.class, ContactExportPresenter.class,
                ContactsAmountPresenter.class, ContactEditPresenter.class, RefreshPresenter.class);
        super.onAttach(activity);
    }

    @Override
    public void addListener(Presenter presenter) {
        super.addListener(presenter);
        // Each presenter lands in at most one field, chosen by the first instanceof test that
        // matches; any other type is left to the base class alone.
        if (presenter instanceof WarehouseNameView) {
            balancePresenter = (WarehouseNameView) presenter;
        } else if (presenter instanceof ContactExportPresenter) {
            cardPresenter = (ContactExportPresenter) presenter;
        } else if (presenter instanceof ContactsAmountPresenter) {
            refundPresenter = (ContactsAmountPresenter) presenter;
        } else if (presenter instanceof ContactEditPresenter) {
            contactsStore = (ContactEditPresenter) presenter;
        } else if (presenter instanceof RefreshPresenter) {
            loadPresenter = (RefreshPresenter) presenter;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        // Without a contact there is nothing to show, so the fragment removes itself before any
        // view binding or presenter call.
        contacts = arguments.getParcelable(contactsKey);
        if (contacts == null) {
            FragmentUtils.popChildFragment(this);
            return;
        }
        // 绑定数据
        showCardInfo();
        // 绑定监听
        bindListeners();

        // The presenter calls go out with the contact's uuid only after the views are filled and
        // the listeners wired.
        balancePresenter.showName(contacts.getUuid());
        loadPresenter.dismiss();
    }

    @Override
    protected AnimationConfig registerReceiver() {
        return new HorizontalFadeAnimation();
    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.common_backable_fragment_title_tv);
        backButton = view.findViewById(R.id.common_backable_fragment_title_left_btn);
        functionView = (TextView) view.findViewById(R.id.common_fragment_title_function_tv);

        amountView = (MoneyTextView) view.findViewById(R.id.fragment_store_card_manage_amount_tv);
        discountView = (TextView) view.findViewById(R.id.fragment_store_card_manage_discount_tv);

        chargeButton = view.findViewById(R.id.fragment_store_card_manage_charge_btn);
        returnButton = view.findViewById(R.id.fragment_store_card_manage_return_btn);
        cardNumberEdit = (EditText) view.findViewById(R.id.fragment_store_card_manage_card_num_tv);
    }

    private void bindListeners() {
        cardNumberEdit.setOnEditorActionListener(editorActionListener);

        backButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        functionView.setOnClickListener(this);
        chargeButton.setOnClickListener(this);

        chargeButton.setOnTouchListener(new TouchFeedbackListener());
    }

    private void showCardInfo() {
        titleView.setText("储值卡管理");

        functionView.setText("交易明细");
        functionView.setVisibility(View.VISIBLE);
        // Refund stays disabled until bindService hands the service to refundPresenter, so a
        // refund click cannot reach the presenter before that.
        returnButton.setEnabled(false);

        String cardNum = contacts.cardID;
        double cardDiscount = contacts.cardDiscount;

        if (!TextUtils.isEmpty(cardNum)) {
            cardNumberEdit.setText(cardNum);
        }

        // The factor is compared exactly with 1 to mean no discount; any other value goes to the
        // percent formatting below.
        if (cardDiscount == 1) {
            discountView.setText("不享受折扣优惠");
        } else {
            // A product of 80 is a whole tenth and shows as 8 ("享受8折优惠"). A product of 85 is
            // rounded to a whole percent and shows 85.
            int temp = (int) Math.round(100 * cardDiscount);
            int discount = temp % 10 == 0 ? temp / 10 : temp;
            String discountStr = "享受" + discount + "折优惠";
            discountView.setText(discountStr);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The view id picks the action; a click from any other view falls through every branch and
        // does nothing.
        if (id == R.id.fragment_store_card_manage_charge_btn) {
            if (listener != null) {
                // The charge button forwards the whole contact to the listener through
                // onContactDeleted; nothing happens if no listener was set.
                listener.onContactDeleted(contacts);
            }
        } else if (id == R.id.fragment_store_card_manage_return_btn) {
            // The amount is what showBalance last put into amountView; any nonzero value is sent
            // for refund, and only zero shows the toast.
            double cardAmount = amountView.getAmount();
            if (cardAmount != 0) {
                refundPresenter.subtractContactAmount(contacts, cardAmount);
            } else {
                ToastUtils.showToast(activity, "无需退卡");
            }
        } else if (id == R.id.common_fragment_title_function_tv) {
            if (listener != null) {
                // The transaction-details title action passes just the contact's uuid to the
                // listener.
                listener.onUuidSelected(contacts.getUuid());
            }
        } else if (id == R.id.common_backable_fragment_title_left_btn) {
            FragmentUtils.popChildFragment(this);
        }
    }

    @Override
    public void bindService(ManifestOperateService service) {
        // Together with the disabled state set in showCardInfo, enabling the button here makes the
        // service arrive before a refund can be requested.
        returnButton.setEnabled(true);
        refundPresenter.attachService(service);
    }

    @Override
    public void showContacts(List<Contacts> contactsList) {

    }

    @Override
    public void onContactChanged(Contacts newContacts) {
        // Only the field is replaced; the card number and discount already on screen are not
        // redrawn.
        contacts = newContacts;
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void onListStateChanged(boolean hasNext) {

    }

    @Override
    public void showBalances(List<StoredValueCardBalance> balanceList) {

    }

    @Override
    public void showBalance(double balance) {
        // A balance of exactly 0 hides the discount label, and any other value shows it again.
        amountView.setAmount(balance);

        if (balance == 0) {
            discountView.setVisibility(View.GONE);
        } else {
            discountView.setVisibility(View.VISIBLE);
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

    }

    @Override
    public void clearInput() {

    }

    @Override
    public void submitInput() {

    }

    @Override
    public void showCount(Integer count) {

    }

    @Override
    public void finish() {
        super.finish();
        // Closes through popFragment after the base finish, whereas the back button and the
        // missing-contact path use popChildFragment.
        FragmentUtils.popFragment(this);
    }

    @Override
    public void showEmpty() {
        if (listener != null) {
            // showEmpty and hideEmpty are turned into recharge-requested and recharge-cancelled
            // events on the listener.
            listener.onRechargeRequested();
        }
    }

    @Override
    public void hideEmpty() {
        if (listener != null) {
            listener.onRechargeCancelled();
        }
    }

    public void setListener(CardManifestCallback listener) {
        this.listener = listener;
    }

    /** 卡号输入框 完成输入*/
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // On the done action, the typed number overwrites contacts.cardID and the contact
                // is exported with a null second argument.
                contacts.cardID = cardNumberEdit.getText().toString();
                cardPresenter.exportContact(contacts, null);
            }
            // Returning false leaves the action unconsumed, so the editor's default handling for
            // done still runs.
            return false;
        }
    };

}
