/*
 * Credit-payment page where the cashier keys in a member number to look up a contact and sees the
 * amount owed. onAttach binds a RefreshPresenter and a SyncPresenter, and addListener stores each
 * one by type. checkoutPresenter is used in onActivityCreated, so it must have arrived by then.
 * Each digit or deletion updates the input and sends the number with customerId to the contacts
 * presenter, and hiding the keyboard triggers sync. Results return through showContact,
 * showContactRecord and showBalance. hideLoading marks the input red, and resetVipInputHint
 * restores it.
 */
package com.melvaren.app.ui.cashier;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaren.app.base.AnimatedFragment;
import com.melvaren.app.callback.ProgressView;
import com.melvaren.app.callback.ViewTransitionListener;
import com.melvaren.app.callback.view.ChooseProductView;
import com.melvaren.app.module.base.R;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.presenter.RefreshPresenter;
import com.melvaren.app.presenter.SyncPresenter;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.ContactRecordView;
import com.melvaren.app.view.ServiceBindView;
import com.melvaren.app.widget.TouchFeedbackListener;
import com.melvaren.app.widget.drawable.DrawableHelper;
import com.melvaren.app.widget.keyboard.CRKeyboardView;
import com.melvaren.app.widget.textview.CircleDrawableTextView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 赊账页
 */
public class CreditPayFragment extends AnimatedFragment implements View.OnClickListener,
        ServiceBindView, ContactRecordView {

    private static final String TAG = CreditPayFragment.class.getSimpleName();

    private TextView vipNumInput;//会员号
    private CircleDrawableTextView vipIconView;//会员头像

    private MoneyTextView shouldPayText;

    /**
     * Read from a string resource in onActivityCreated and sent along with every setCredentials
     * call.
     */
    private String customerId;
    /**
     * Filled by getAvatarDrawable on first use and reused after that.
     */
    private Drawable[] avatarDrawables;
    /**
     * Last contact passed to showContact; it can be null.
     */
    private Contacts contact;

    private RefreshPresenter checkoutPresenter;
    private SyncPresenter contactsPresenter;

    private CRKeyboardView keyboard;
    /**
     * Set through onContactSelected; the avatar click toggles the list only while this is
     * non-null.
     */
    private ChooseProductView vipIconClickListener;

    public static CreditPayFragment newInstance() {
        Bundle bundle = new Bundle();

        CreditPayFragment fragment = new CreditPayFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_credit_pay, container, false);
        initViews(rootView);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();

        // Must be set before any keystroke, because the key listener sends it with each number.
        customerId = activity.getString(R.string.customer);

        checkoutPresenter.dismiss();
    }

    private void initListeners() {
        keyboard.setOnKeyboardListener(keyboardListener);
        // Typed digits go to numberKeyListener instead of straight into vipNumInput.
        keyboard.showKeyboard(vipNumInput, numberKeyListener, false);
        vipIconView.setOnClickListener(this);
        vipIconView.setOnTouchListener(new TouchFeedbackListener());
    }

    private void initViews(View rootView) {
        shouldPayText = (MoneyTextView) rootView.findViewById(R.id.fragment_credit_should_pay_tv);

        vipIconView = (CircleDrawableTextView) rootView.findViewById(R.id.fragment_credit_vip_icon);
        vipNumInput = (TextView) rootView.findViewById(R.id.fragment_credit_vip_num_input_tv);

        keyboard = (CRKeyboardView) rootView.findViewById(R.id.fragment_credit_keyboard);
    }

    @Override
    public void onAttach(Context context) {
        // The presenter fields stay null until addListener receives each presenter.
        PresenterBinder.attach(this, RefreshPresenter.class, SyncPresenter.class);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void addListener(Presenter presenter) {
        super.addListener(presenter);

        // Presenters are told apart by type; any other type goes only to the superclass.
        if (presenter instanceof RefreshPresenter) {
            checkoutPresenter = (RefreshPresenter) presenter;
        } else if (presenter instanceof SyncPresenter) {
            contactsPresenter = (SyncPresenter) presenter;
        }
    }

    //ViewTransitionListener
    ViewTransitionListener keyboardListener = new ViewTransitionListener() {

        @Override
        public void onShowTransition(View v, View v1) {
            // Only a non-empty number is cleared, so showing the keyboard over an empty input
            // sends no credentials update.
            if (!TextUtils.isEmpty(vipNumInput.getText().toString())) {
                vipNumInput.setText("");

                contactsPresenter.setCredentials("", customerId);
            }
        }

        @Override
        public void onHideTransition(View v, View v1) {
            // Leaving the keyboard asks the contacts presenter to sync using the credentials set
            // last.
            contactsPresenter.sync();
        }

        @Override
        public void onSwapTransition(View v, View v1) {

        }
    };

    //数字按键监听
    private ProgressView numberKeyListener = new ProgressView() {

        @Override
        public void showProgress(int progress) {
            String numStr = vipNumInput.getText().toString();
            // Caps the member number at 11 characters; once there are 11, a further key press
            // changes nothing and sends nothing.
            if (numStr.length() < 11) {
                // progress is appended as text, so "138" plus 5 becomes "1385".
                numStr = numStr + progress;
                vipNumInput.setText(numStr);

                contactsPresenter.setCredentials(numStr, customerId);

                // Any accepted digit clears the red warning state that hideLoading leaves.
                resetVipInputHint();
            }
        }

        @Override
        public void hideProgress() {
            String numStr = vipNumInput.getText().toString();
            int length = numStr.length();

            // On an empty input, deletion does nothing and no credentials are sent.
            if (length > 0) {
                // Drops the last character, so "138" becomes "13" and a single character becomes
                // empty.
                numStr = (length <= 1) ? "" : numStr.substring(0, length - 1);
                vipNumInput.setText(numStr);

                contactsPresenter.setCredentials(numStr, customerId);
            }
        }

        @Override
        public void showProgress() {

        }
    };

    @Override
    public void showManifest(Manifest manifest) {

    }

    @Override
    public void showBalance(double balance) {
        shouldPayText.setAmount(balance);
    }

    @Override
    public void showContactRecord(int type, double amount, Contacts contacts) {
        shouldPayText.setAmount(amount);
        showContact(contacts);
    }

    @Override
    public void showContact(Contacts contact) {
        this.contact = contact;

        // A contact counts as found only when it is non-null with a non-empty uuid. Otherwise the
        // default avatar is shown and the typed number is left as it is.
        if (this.contact != null && !TextUtils.isEmpty(contact.getUuid())) {
            String phone = contact.getPhone();
            vipNumInput.setText(phone);

            String name = contact.getName();
            Drawable drawable = getAvatarDrawable(name);

            vipIconView.setText(name);
            vipIconView.setBackgroundDrawable(drawable);

            resetVipInputHint();

        } else {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.cr_icon_default_avatar);
            vipIconView.setText("");
            vipIconView.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void showLoading() {
        ToastUtils.showToast(activity, "正在结账...");
    }

    @Override
    public void hideLoading() {
        // Marks the input as required with a red hint colour, a red background and a toast. The
        // padding is applied again because setBackgroundResource can replace it with the
        // drawable's own padding.
        vipNumInput.setHint("请先补充会员信息");
        ToastUtils.showToast(activity, "请先补充会员信息");

        vipNumInput.setHintTextColor(getResources().getColor(R.color.primary));
        vipNumInput.setBackgroundResource(R.drawable.bg_edit_red);
        int padding = getResources().getDimensionPixelOffset(R.dimen.padding_middle);
        vipNumInput.setPadding(padding, 0, padding, 0);
    }

    private void resetVipInputHint() {
        String hint = vipNumInput.getHint().toString();
        // Acts only when the hint is not already the default text, so calls made after the reset
        // leave the view untouched.
        if (!"请输入会员号".equals(hint)) {
            vipNumInput.setHintTextColor(getResources().getColor(R.color.font_hint));
            vipNumInput.setBackgroundResource(R.drawable.bg_edit);
            int padding = getResources().getDimensionPixelOffset(R.dimen.padding_middle);
            vipNumInput.setPadding(padding, 0, padding, 0);
            vipNumInput.setHint("请输入会员号");
        }
    }

    @Override
    public void bindService(ManifestOperateService manifestService) {
        // contactsPresenter must already have been received through addListener when the service
        // arrives.
        contactsPresenter.attachService(manifestService);
    }

    private Drawable getAvatarDrawable(String name) {
        if (avatarDrawables == null) {
            avatarDrawables = DrawableHelper.getColorfulDrawables(activity);
        }
        //根据name散列到drawable数组的不同位置
        final int length = avatarDrawables.length;
        // name must be non-null. The remainder is taken before abs, so negative hash codes still
        // land in range: a hash of -7 with 5 drawables gives -2 and then index 2.
        final int position = Math.abs(name.hashCode() % length);

        return avatarDrawables[position];
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragment_credit_vip_icon && vipIconClickListener != null) {
            vipIconClickListener.toggleVipList();
        }
    }

    /**
     * Stores the listener that the avatar click calls; null turns the click into a no-op.
     */
    public void onContactSelected(ChooseProductView contactSelectedListener) {
        this.vipIconClickListener = contactSelectedListener;
    }

}
