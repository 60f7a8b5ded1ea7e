/*
 * Stored-value card payment screen: the member's phone number is typed on an on-screen keyboard
 * into vipNumInputView, and every edit is sent to the card presenter together with customerId. The
 * view callbacks showContact, showContactBalance and showBalance then fill in the avatar, discount
 * label, amount due and remaining balance. Presenters reach the fields only through addListener
 * after PresenterBinder.attach in onAttach, so most methods here assume they are already set. When
 * the keyboard hides, the displayed amount due and balance are handed to the card presenter's
 * showRange. The suspended flag set by suspendInput makes the next showContact reset the card
 * presenter first.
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
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.RefreshPresenter;
import com.melvaren.app.presenter.TransferPresenter;
import com.melvaren.app.presenter.warehouse.WarehouseNameView;
import com.melvaren.app.res.common.R;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.ContactInfoView;
import com.melvaren.app.view.ServiceBindView;
import com.melvaren.app.card.StoredValueBalanceView;
import com.melvaren.app.widget.TouchFeedbackListener;
import com.melvaren.app.widget.drawable.DrawableHelper;
import com.melvaren.app.widget.keyboard.CRKeyboardView;
import com.melvaren.app.widget.textview.CircleDrawableTextView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.List;

/**
 * 储值卡支付
 */
public class StoredCardPayFragment extends AnimatedFragment implements View.OnClickListener, ContactInfoView, ServiceBindView, StoredValueBalanceView {

    private static final String TAG = StoredCardPayFragment.class.getSimpleName();

    /** 应收金额控件 */
    private MoneyTextView shouldPayView;
    /** vip 图标 */
    private CircleDrawableTextView vipIconView;
    /** 输入手机号 */
    private TextView vipNumInputView;
    /** 会员折扣 */
    private TextView currentDiscountView;
    /** 余额 */
    private MoneyTextView leftAmountView;
    /** vip 折扣 */
    private TextView discountView;
    /**键盘*/
    private CRKeyboardView keyboardView;

    /** 头像背景颜色 */
    private Drawable[] avatarDrawables;
    /** 客户（string 资源） */
    private String customerId;
    /** 当前联系人*/
    private Contacts contacts;

    /**
     * Set by suspendInput and cleared by resumeInput; while true, showContact calls
     * cardPresenter.reset() before applying the new contact.
     */
    private boolean suspended = false;

    /**
     * Assigned in addListener and null before it; the keyboard callbacks, showContact,
     * bindService, suspendInput and resumeInput use it unchecked, while only resumePresenter and
     * stopPresenter guard against null.
     */
    private TransferPresenter cardPresenter;
    private WarehouseNameView contactPresenter;
    private RefreshPresenter balancePresenter;

    /**
     * Set through onContactSelected; until then onClick ignores taps on the avatar.
     */
    private ChooseProductView vipClickListener;

    public static StoredCardPayFragment newInstance() {

        // The arguments bundle is empty and nothing in this class reads it back.
        Bundle args = new Bundle();
        StoredCardPayFragment fragment = new StoredCardPayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false, so the fragment manager places the view in the container.
        View view = inflater.inflate(R.layout.fragment_stored_card_pay, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so bindViews has already filled keyboardView, vipNumInputView
        // and vipIconView.
        setupKeyboard();
        // Passed as the second argument of every showDateRange call made by the keyboard
        // listeners.
        customerId = activity.getString(R.string.customer);
        // balancePresenter must already have been stored by addListener during attach, or this
        // call throws a NullPointerException.
        balancePresenter.dismiss();
    }


    private void setupKeyboard() {
        keyboardView.setOnKeyboardListener(keyboardListener);
        // Binds the keyboard to the phone field; digits and the delete key are delivered to
        // keyboardInputListener below.
        keyboardView.showKeyboard(vipNumInputView, keyboardInputListener, false);

        vipIconView.setOnClickListener(this);
        vipIconView.setOnTouchListener(new TouchFeedbackListener());
    }

    private void bindViews(View view) {

        shouldPayView = (MoneyTextView) view.findViewById(R.id.fragment_stored_card_should_pay_tv);
        vipIconView = (CircleDrawableTextView) view.findViewById(R.id.fragment_stored_card_vip_icon);
        vipNumInputView = (TextView) view.findViewById(R.id.fragment_stored_card_vip_num_input_tv);
        currentDiscountView = (TextView) view.findViewById(R.id.fragment_stored_card_current_discount_tv);
        leftAmountView = (MoneyTextView) view.findViewById(R.id.fragment_stored_card_left_tv);
        discountView = (TextView) view.findViewById(R.id.fragment_stored_card_discount_tv);
        keyboardView = (CRKeyboardView) view.findViewById(R.id.fragment_stored_card_keyboard);

    }

    @Override
    public void onAttach(Context context) {
        // Presenters are requested before super.onAttach; addListener stores whichever of the
        // three types it is given.
        PresenterBinder.attach(this, RefreshPresenter.class, TransferPresenter.class, WarehouseNameView.class);
        super.onAttach(context);
    }

    @Override
    public void addListener(Presenter presenter) {
        // Dispatches on the presenter's type; a presenter matching none of the three is ignored
        // after the superclass call.
        super.addListener(presenter);
        if (presenter instanceof RefreshPresenter) {
            balancePresenter = (RefreshPresenter) presenter;
        }else if (presenter instanceof TransferPresenter) {
            cardPresenter = (TransferPresenter) presenter;
        }else if (presenter instanceof WarehouseNameView) {
            contactPresenter = (WarehouseNameView) presenter;
        }
    }


    @Override
    public void showBalances(List<StoredValueCardBalance> balances) {

    }

    @Override
    public void showContactBalance(double balance, Contacts contacts) {
        this.contacts = contacts;

        // A null contact or one without a uuid counts as a non-member and pays the full amount.
        double discount = 1;
        if (this.contacts != null && !TextUtils.isEmpty(this.contacts.getUuid())) {
            discount = this.contacts.cardDiscount;
        }

        // Only a rate strictly between 0 and 1 counts as a discount: with balance 100 and rate
        // 0.85 the amount due is 85.0, while 0 or 1 leaves 100. INVISIBLE keeps the label's layout
        // space.
        if (discount <= 0 || discount >= 1) {
            currentDiscountView.setVisibility(View.INVISIBLE);
            shouldPayView.setAmount(balance);
        } else {
            currentDiscountView.setVisibility(View.VISIBLE);
            // The rate is rounded to a percent and whole tens are shortened: 0.85 gives 85 and "85折后",
            // 0.8 gives 80, then 8 and "8折后".
            int pp = (int) Math.round(discount * 100);
            pp = (pp % 10 == 0) ? (pp / 10) : pp;
            currentDiscountView.setText(pp + "折后");
            shouldPayView.setAmount(balance * discount);
        }
    }

    @Override
    public void showBalance(double balance) {
        // This displayed value is read back in onHideTransition and sent to showRange.
        leftAmountView.setAmount(balance);
    }

    @Override
    public void showLoading() {
        // Marks the phone field as missing with a red hint and background plus a toast;
        // resetNumberHint undoes this style.
        vipNumInputView.setHint("请先补充会员信息");
        ToastUtils.showToast(activity, "请先补充会员信息");
        vipNumInputView.setHintTextColor(getResources().getColor(R.color.primary));
        vipNumInputView.setBackgroundResource(R.drawable.bg_edit_red);
        // Padding is reapplied because setBackgroundResource replaces it with the new background
        // drawable's padding.
        int px = getResources().getDimensionPixelOffset(R.dimen.padding_middle);
        vipNumInputView.setPadding(px, 0, px, 0);

    }

    @Override
    public void showContact(Contacts contacts) {

        // Clears the presenter's previous state when input was suspended before this contact
        // arrived.
        if (suspended) {
            cardPresenter.reset();
        }

        this.contacts = contacts;
        // A contact without a uuid is treated as no member: default avatar, zero balance and
        // "不打折".
        if (this.contacts != null && !TextUtils.isEmpty(this.contacts.getUuid())) {

            String phone = this.contacts.getPhone();
            vipNumInputView.setText(phone);

            String storeValueCard = this.contacts.getName();
            // The avatar colour comes from a hash of the name, so the same name always picks the
            // same palette entry.
            Drawable drawable = getAvatarDrawable(storeValueCard);
            vipIconView.setText(storeValueCard);
            vipIconView.setBackgroundDrawable(drawable);

            contactPresenter.showName(this.contacts.getUuid());

            double discount = this.contacts.cardDiscount;

            if (discount <= 0 || discount >= 1) {
                discountView.setText("不打折");
            } else {
                // Same rounding as showContactBalance: 0.75 gives "享受75折", and 0.9 gives 90,
                // shortened to "享受9折".
                int pp = (int) Math.round(discount * 100);
                pp = (pp % 10 == 0) ? (pp / 10) : pp;
                discountView.setText("享受" + pp + "折");
            }

            // A found member clears any red "missing member" style set by showLoading.
            resetNumberHint();
        } else {

            Drawable drawable = activity.getResources().getDrawable(R.drawable.cr_icon_default_avatar);
            vipIconView.setText("");
            vipIconView.setBackgroundDrawable(drawable);
            // A zero balance here is what onHideTransition later sends to showRange.
            leftAmountView.setAmount(0);
            discountView.setText("不打折");
        }
    }

    @Override
    public void showManifest(Manifest manifest) {

    }

    @Override
    public void hideLoading() {

        // Despite its name, this shows a dialog telling the user the stored-value balance is too
        // low and must be topped up.
        DialogUtils.showDialog(activity, "温馨提示", "储值卡余额不足,请先进行充值");
    }


    /**
     * 恢复会员号输入框的默认提示样式
     */
    private void resetNumberHint() {
        // The style is rebuilt only when the hint differs, so repeated keystrokes do not reset the
        // background each time.
        if (!"请输入会员号".equals(vipNumInputView.getHint().toString())) {
            vipNumInputView.setHint("请输入会员号");
            vipNumInputView.setHintTextColor(getResources().getColor(R.color.font_hint));
            vipNumInputView.setBackgroundResource(R.drawable.bg_edit);
            int px = getResources().getDimensionPixelOffset(R.dimen.padding_middle);
            vipNumInputView.setPadding(px, 0, px, 0);
        }

    }

    @Override
    public void bindService(ManifestOperateService service) {
        // Forwards the service to the card presenter, which must already be attached.
        cardPresenter.bindService(service);
    }

    private Drawable getAvatarDrawable(String customerName) {

        if (avatarDrawables == null) {
            // The palette is loaded once and cached for later avatars.
            avatarDrawables = DrawableHelper.getColorfulDrawables(activity);
        }

        int length = avatarDrawables.length;
        // The remainder of hashCode lies strictly between -length and length, so abs gives a valid
        // index: a hash of -7 with 5 colours gives -2, then index 2.
        int index = Math.abs(customerName.hashCode() % length);

        return avatarDrawables[index];
    }

    /**
     * 键盘的监听，处理隐藏等到的回调
     */
    ViewTransitionListener keyboardListener = new ViewTransitionListener() {
        @Override
        public void onShowTransition(View view, View targetView) {
            // Showing the keyboard starts a new entry: a non-empty number is cleared and the
            // presenter is queried with an empty number.
            if (!TextUtils.isEmpty(vipNumInputView.getText().toString())) {
                vipNumInputView.setText("");
                cardPresenter.showDateRange("", customerId);
            }
        }

        @Override
        public void onHideTransition(View view, View targetView) {
            // Once entry ends, the currently displayed amount due and balance are passed to the
            // presenter to compare.
            double accountsReceivableAmount = shouldPayView.getAmount();
            double prestoreBalanceAmount = leftAmountView.getAmount();
            cardPresenter.showRange(accountsReceivableAmount, prestoreBalanceAmount);
        }

        @Override
        public void onSwapTransition(View view, View targetView) {

        }
    };

    @Override
    public void onClick(View v) {
        // Avatar taps toggle the member list only after onContactSelected has supplied a listener.
        if (v.getId() == R.id.fragment_stored_card_vip_icon && vipClickListener != null) {
            vipClickListener.toggleVipList();
        }
    }

    /**
     * CRkeyboard 监听
     */
    private ProgressView keyboardInputListener = new ProgressView() {
        @Override
        public void showProgress() {
            // This callback acts as delete: it drops the last character, turns a single character
            // into an empty string, and does nothing on an empty field.
            String phoneNum = vipNumInputView.getText().toString();
            int length = phoneNum.length();
            if (length > 0) {
                if (length <= 1) {
                    phoneNum = "";
                } else {
                    phoneNum = phoneNum.substring(0, length - 1);
                }
                vipNumInputView.setText(phoneNum);

                // The shortened number is re-queried at once, so each deletion triggers a new
                // lookup.
                cardPresenter.showDateRange(phoneNum, customerId);
            }
        }

        @Override
        public void hideProgress() {

        }

        @Override
        public void showProgress(int count) {
            String phoneNum = vipNumInputView.getText().toString();
            // Digits are appended only below 11 characters: a 10-digit entry plus 5 becomes the
            // 11-digit query, and any further digit is ignored.
            if (phoneNum.length() < 11) {
                phoneNum += count;
                vipNumInputView.setText(phoneNum);
                cardPresenter.showDateRange(phoneNum, customerId);
                // Typing a digit clears any red "missing member" hint.
                resetNumberHint();
            }
        }
    };

    /**
     * 停止使用cardPresenter
     * */
    public void suspendInput() {

        // Marks input as paused so the next showContact resets the presenter again.
        suspended = true;
        cardPresenter.reset();
    }

    /**
     * 恢复使用cardPresenter
     * */
    public void resumeInput() {
        suspended = false;
        // Unlike resumePresenter, this calls submit without a null check.
        cardPresenter.submit();
    }


    /**
     * 设置会员头像的点击监听
     */
    public void onContactSelected(ChooseProductView listener) {
        vipClickListener = listener;
    }

    /**
     * Null-safe restart, usable before the presenter has been attached.
     */
    public void resumePresenter() {
        if (cardPresenter != null) {
            cardPresenter.submit();
        }
    }

    public void stopPresenter() {
        // Null-safe cancel, usable before the presenter has been attached.
        if (cardPresenter != null) {
            cardPresenter.cancel();
        }
    }

}
