/*
 * Recharge screen for a stored-value card. onAttach binds four presenters, and addListener sorts
 * them into fields by type. onActivityCreated reads the contact from the arguments and then starts
 * the presenters. The balance arrives in showBalance, and the first arrival selects the smallest
 * preset. Choosing a preset or typing an amount goes through updateTotal, which shows the new
 * balance and passes it to amountView. The confirm button passes the selected amount to
 * amountView.showIncrease. The unregisterReceiver callback sends the selected amount to
 * contactsAmountPresenter.
 */
package com.melvaren.app.ui.vip;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.AnimatedFragment;
import com.melvaren.app.presenter.ContactsAmountPresenter;
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.RefreshPresenter;
import com.melvaren.app.presenter.warehouse.WarehouseAmountView;
import com.melvaren.app.presenter.warehouse.WarehouseNameView;
import com.melvaren.app.res.main.R;
import com.melvaren.app.util.FragmentUtils;
import com.melvaren.app.util.NumberFormatUtils;
import com.melvaren.app.util.RegexValidators;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.ServiceBindView;
import com.melvaren.app.card.CardActionView;
import com.melvaren.app.card.CardDiscountView;
import com.melvaren.app.card.StoredValueBalanceView;
import com.melvaren.app.widget.fragment.AnimationConfig;
import com.melvaren.app.widget.fragment.HorizontalFadeAnimation;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.common.utils.KeyboardUtils;
import com.melvaren.lib.modcore.model.CardDiscount;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.List;

/**
 * Description: 储值卡充值页面
 */

public class StoredCardChargeFragment extends AnimatedFragment implements View.OnClickListener, ServiceBindView,
        StoredValueBalanceView, CardDiscountView, CardActionView {

    /**
     * Kept so resetInput can move focus away from the input and hide the keyboard.
     */
    private View rootView;
    private TextView titleTv;
    private View leftBtn;
    private MoneyTextView currentAmountTv;
    private View fewTv;
    private View mediumTv;
    private View manyTv;
    private EditText inputEt;
    private MoneyTextView selectedAmountTv;
    private TextView totalAmountTv;
    private TextView discountTv;
    private View confirmBtn;

    private Contacts contacts;
    private RefreshPresenter refreshPresenter;
    private WarehouseAmountView amountView;
    private WarehouseNameView nameView;
    private ContactsAmountPresenter contactsAmountPresenter;
    /**
     * Set only through setListener, and may stay null.
     */
    private CardManifestCallback callback;

    /**
     * Makes sure the 200 preset is clicked automatically on the first balance update only, and not
     * on later refreshes.
     */
    private boolean firstSelection = true;

    /**
     * Stores the contact under the key that onActivityCreated reads back.
     */
    public static StoredCardChargeFragment newInstance(Contacts contacts) {
        Bundle args = new Bundle();
        args.putParcelable("extra_key_contacts", contacts);
        StoredCardChargeFragment fragment = new StoredCardChargeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stored_card_charge, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contacts = getArguments().getParcelable("extra_key_contacts");

        // Without a contact there is nothing to recharge, so the fragment pops itself.
        if (contacts == null) {
            FragmentUtils.popChildFragment(this);
        } else {
            setTitle();
            bindEvents();
            // Listeners are bound before the presenters are started, so presets and input already
            // react when results arrive.
            refreshPresenter.dismiss();
            amountView.clearAmount();
        }
    }

    @Override
    public void onAttach(Context context) {
        PresenterBinder.attach(this,
                RefreshPresenter.class,
                WarehouseAmountView.class,
                WarehouseNameView.class,
                ContactsAmountPresenter.class);
        super.onAttach(context);
    }

    /**
     * The if/else chain stores a presenter only in the first field whose type it matches.
     */
    @Override
    public void addListener(Presenter presenter) {
        super.addListener(presenter);
        if (presenter instanceof RefreshPresenter) {
            refreshPresenter = (RefreshPresenter) presenter;
        } else if (presenter instanceof WarehouseAmountView) {
            amountView = (WarehouseAmountView) presenter;
        } else if (presenter instanceof WarehouseNameView) {
            nameView = (WarehouseNameView) presenter;
        } else if (presenter instanceof ContactsAmountPresenter) {
            contactsAmountPresenter = (ContactsAmountPresenter) presenter;
        }
    }

    @Override
    protected AnimationConfig registerReceiver() {
        return new HorizontalFadeAnimation();
    }

    private void initViews(View root) {
        titleTv = (TextView) root.findViewById(R.id.common_backable_fragment_title_tv);
        leftBtn = root.findViewById(R.id.common_backable_fragment_title_left_btn);
        currentAmountTv = (MoneyTextView) root.findViewById(R.id.fragment_stored_card_charge_current_amount_tv);
        fewTv = root.findViewById(R.id.fragment_stored_card_charge_few_tv);
        mediumTv = root.findViewById(R.id.fragment_stored_card_charge_medium_tv);
        manyTv = root.findViewById(R.id.fragment_stored_card_charge_many_tv);
        inputEt = (EditText) root.findViewById(R.id.fragment_stored_card_charge_input_et);
        selectedAmountTv = (MoneyTextView) root.findViewById(R.id.fragment_stored_card_charge_selected_amount_tv);
        totalAmountTv = (TextView) root.findViewById(R.id.fragment_stored_card_charge_total_amount_tv);
        discountTv = (TextView) root.findViewById(R.id.fragment_stored_card_charge_discount_tv);
        confirmBtn = root.findViewById(R.id.fragment_stored_card_charge_btn);
    }

    private void setTitle() {
        titleTv.setText("储值卡充值");
    }

    private void bindEvents() {
        leftBtn.setOnClickListener(this);
        fewTv.setOnClickListener(this);
        mediumTv.setOnClickListener(this);
        manyTv.setOnClickListener(this);
        inputEt.addTextChangedListener(amountWatcher);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_backable_fragment_title_left_btn) {
            FragmentUtils.popChildFragment(this);
        } else if (id == R.id.fragment_stored_card_charge_few_tv) {
            // The input is cleared on every preset tap. If that preset is already selected, the
            // method returns without recomputing the total.
            resetInput();
            if (fewTv.isSelected()) {
                return;
            }
            clearPresetSelection();
            fewTv.setSelected(true);
            updateTotal(200D);
        } else if (id == R.id.fragment_stored_card_charge_medium_tv) {
            resetInput();
            if (mediumTv.isSelected()) {
                return;
            }
            clearPresetSelection();
            mediumTv.setSelected(true);
            updateTotal(500D);
        } else if (id == R.id.fragment_stored_card_charge_many_tv) {
            resetInput();
            if (manyTv.isSelected()) {
                return;
            }
            clearPresetSelection();
            manyTv.setSelected(true);
            updateTotal(1000D);
        } else if (id == R.id.fragment_stored_card_charge_btn) {
            // Sends whatever amount selectedAmountTv holds, whether it came from a preset or from
            // typed input.
            double totalAmount = selectedAmountTv.getAmount();
            amountView.showIncrease(totalAmount);
        }

    }

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs only while the input has focus. That is why resetInput moves focus before
            // clearing the text: clearing the field must not undo the preset that was just chosen.
            if (inputEt.hasFocus()) {
                clearPresetSelection();

                String amountStr = s.toString();
                // Text that is not a valid decimal, such as an empty field, keeps the previous
                // total. "150" leads to updateTotal(150).
                boolean isAmountValid = RegexValidators.isDecimal(s.toString());
                if (isAmountValid) {
                    float amount = Float.parseFloat(amountStr);
                    updateTotal(amount);
                }
            }
        }
    };

    private void clearPresetSelection() {
        fewTv.setSelected(false);
        mediumTv.setSelected(false);
        manyTv.setSelected(false);
    }

    private void resetInput() {
        // Focus moves to the root before setText, so the watcher's focus check skips its logic.
        rootView.requestFocus();
        KeyboardUtils.hideKeyboard(activity, rootView);
        inputEt.setText("");
    }

    private void updateTotal(double inputAmount) {
        selectedAmountTv.setAmount(inputAmount);
        double originAmount = currentAmountTv.getAmount();

        // The new balance is the current balance plus the chosen amount. A balance of 100 with the
        // 200 preset gives 300, shown with two decimals.
        double totalAmount = originAmount + inputAmount;

        //充值后账户余额调整为￥11，
        StringBuilder sb = new StringBuilder();
        sb.append("充值后账户余额调整为￥");
        sb.append(NumberFormatUtils.formatTwoDecimals(totalAmount));
        sb.append("，");
        totalAmountTv.setText(sb.toString());

        // Passes the resulting balance, not the recharge amount, to amountView.
        amountView.showDecrease(totalAmount);
    }

    @Override
    public void bindService(ManifestOperateService service) {
        // Passes the service on to the presenter that performs the recharge.
        contactsAmountPresenter.attachService(service);
    }

    @Override
    public void showBalance(double balance) {
        // Every balance update changes the displayed balance. Later totals are computed from this
        // value.
        currentAmountTv.setAmount(balance);
        if (firstSelection) {
            fewTv.performClick();
            firstSelection = false;
        }
    }

    @Override
    public void showBalances(List<StoredValueCardBalance> balances) {
        // nothing to do
    }

    @Override
    public void showDiscounts(List<CardDiscount> cardDiscountList) {
        // Ignores the list and asks nameView to show this contact's name by uuid.
        nameView.showName(contacts.uuid);
    }

    @Override
    public void showCardError(String message) {
        // nothing to do now
    }

    @Override
    public void unregisterReceiver() {
        // Sends the chosen amount, as it is shown, for the current contact.
        double amount = selectedAmountTv.getAmount();
        contactsAmountPresenter.addContactAmount(contacts, amount);
    }

    @Override
    public void showCardMessage(String message) {
        ToastUtils.showToast(activity, message);
    }

    @Override
    public void showDiscount(double discount) {
        String discountStr;
        // Only an exact factor of 1 counts as no discount.
        if (discount == 1D) {
            discountStr = "不享受折扣优惠";
        } else {
            // The factor is scaled to a whole number, and a trailing zero is dropped. So 0.8 gives
            // 80, shown as 8, and 0.85 gives 85, shown as 85.
            int value = (int) Math.round(discount * 100);
            int intValue = value % 10 == 0 ? value / 10 : value;
            StringBuilder sb = new StringBuilder();
            sb.append("享受");
            sb.append(intValue);
            sb.append("折优惠");
            discountStr = sb.toString();
        }
        discountTv.setText(discountStr);
    }

    @Override
    public void showEmpty() {
        // Tells the listener, if one is set, that a recharge was requested.
        if (callback != null) {
            callback.onRechargeRequested();
        }
    }

    @Override
    public void hideEmpty() {
        //nothing to do
    }

    @Override
    public void finish() {
        super.finish();
        // After the base finish, the fragment removes itself with popFragment, not
        // popChildFragment.
        FragmentUtils.popFragment(this);
    }

    public void setListener(CardManifestCallback callback) {
        this.callback = callback;
    }
}
