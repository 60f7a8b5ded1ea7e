/*
 * Cash checkout screen showing the amount due, the amount tendered (typed on the on-screen
 * keyboard) and the change. PresenterBinder.attach in onAttach leads to addListener, which keeps
 * the RefreshPresenter and AmountPresenter, and onActivityCreated relies on both being set. Every
 * change to realPayView goes through onAmountChanged to paymentPresenter.showAmount, and the
 * change figure comes back through showTotal. The keyboard callbacks open a cash drawer or clear
 * the tendered amount, and compare tendered with due in cents before asking paymentPresenter to
 * refresh.
 */
package com.melvaren.app.ui.cashier;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvaren.app.base.AnimatedFragment;
import com.melvaren.app.callback.ViewTransitionListener;
import com.melvaren.app.helper.GoodChipPrinterHelper;
import com.melvaren.app.helper.PrinterMode;
import com.melvaren.app.helper.RTPrinterHelper;
import com.melvaren.app.presenter.AmountPresenter;
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.RefreshPresenter;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.CashBoxUtils;
import com.melvaren.app.util.MessageDispatcher;
import com.melvaren.app.view.ManifestDetailView;
import com.melvaren.app.view.ServiceBindView;
import com.melvaren.app.widget.keyboard.CRKeyboardView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 现金结账
 */
public class PayCashFragment extends AnimatedFragment implements View.OnClickListener, ManifestDetailView, ServiceBindView, MoneyTextView.OnAmountChangeListener {

    private MoneyTextView shouldPayView;
    private MoneyTextView realPayView;
    private MoneyTextView changeView;
    private CRKeyboardView keyboardView;

    /**
     * Both presenter fields are filled only by addListener, matched by type.
     */
    private RefreshPresenter transactionPresenter;
    private AmountPresenter paymentPresenter;

    /**
     * Receives manifests passed to showManifest; stays null until setManifestListener is called.
     */
    private CashierDeskFragment.ManifestCallback manifestListener;


    public static PayCashFragment newInstance() {
        Bundle args = new Bundle();
        PayCashFragment fragment = new PayCashFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pay_cash, container, false);

        shouldPayView = (MoneyTextView) rootView.findViewById(R.id.fragment_cashier_desk_should_pay_tv);
        realPayView = (MoneyTextView) rootView.findViewById(R.id.fragment_cashier_desk_real_pay_et);
        changeView = (MoneyTextView) rootView.findViewById(R.id.fragment_cashier_desk_give_change_tv);
        keyboardView = (CRKeyboardView) rootView.findViewById(R.id.fragment_cashier_desk_keyboard);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        // Requests the two presenter types before the base attach; the instances are stored when
        // addListener sees them.
        PresenterBinder.attach(this, RefreshPresenter.class, AmountPresenter.class);
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();

        bindListeners();

        // Needs transactionPresenter to have been stored by addListener, otherwise this throws
        // NullPointerException.
        transactionPresenter.dismiss();

    }

    @Override
    public void bindService(ManifestOperateService service) {
        paymentPresenter.bindService(service);
    }

    /**
     * 初始化视图
     */
    private void initViews() {

        // 绑定输入框与键盘
        keyboardView.showKeyboard(realPayView, realPayView.getTransmitChannel(), false);
        keyboardView.setOkText("结账");

        // 处于监听开启钱箱模式
        if (PrinterMode.isModeSet()) {
            // The label matches onShowTransition, which opens the drawer when a mode is set and
            // clears the tendered amount otherwise.
            keyboardView.setFunText("打开钱箱");
        } else {
            keyboardView.setFunText("清除");
        }
    }

    /**
     * 绑定各种监听器
     */
    private void bindListeners() {

        // 监听实际收款和找零
        realPayView.setOnAmountChangeListener(this);

        // 键盘监听结账确认
        keyboardView.setOnKeyboardListener(keyboardListener);
    }

    /**
     * 展示某项目金额
     *
     * @param viewId       视图id
     * @param initialValue 新金额
     */
    @Override
    public void showItemAmount(int viewId, double initialValue) {
        // viewId is not consulted, so any item amount overwrites the due field and change is
        // recalculated from the current tendered amount.
        shouldPayView.setAmount(initialValue);

        // 刷新找零
        paymentPresenter.showAmount(realPayView.getAmount());
    }

    /**
     * 展示找零金额
     *
     * @param change 找零
     */
    @Override
    public void showTotal(double change) {
        changeView.setAmount(change);

    }


    /**
     * 金额发生改变时候计算找零
     *
     * @param moneyView 金额控件
     * @param aDouble   金额数值
     */
    @Override
    public void onAmountChanged(MoneyTextView moneyView, double aDouble) {
        // Only realPayView registers this listener, so aDouble is always the tendered amount.
        paymentPresenter.showAmount(aDouble);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void hideLoading() {
        // Each hideLoading call from a presenter shows the duplicate-checkout message.
        MessageDispatcher.sendMessage(getContext(), "不能重复结账");
    }

    @Override
    public void showManifest(Manifest manifest) {
        // The callback is optional, and the manifest is dropped when none has been set.
        if (manifestListener != null) {
            manifestListener.onManifestReady(manifest);
        }
    }

    @Override
    public void addListener(Presenter presenter) {
        super.addListener(presenter);
        // Presenters of other types are passed only to the base class.
        if (presenter instanceof RefreshPresenter) {
            transactionPresenter = (RefreshPresenter) presenter;
        } else if (presenter instanceof AmountPresenter) {
            paymentPresenter = (AmountPresenter) presenter;
        }
    }

    /**
     * 金额键盘控件回调
     */
    ViewTransitionListener keyboardListener = new ViewTransitionListener() {

        // USB and Bluetooth drawer actions are chosen first. The isModeSet check runs
        // independently after them, so in set mode the RT drawer call also runs.
        @Override
        public void onShowTransition(View previousView, View nextView) {
            // 打开钱箱
            if (PrinterMode.isUsbMode()) {
                CashBoxUtils.openCashBox();
            } else if (PrinterMode.isBluetoothMode()) {
                GoodChipPrinterHelper.getInstance().powerOn();
            }

            // 监听开启钱箱
            if (PrinterMode.isModeSet()) {
                RTPrinterHelper.getInstance().openDrawer();
            } else {
                // 清除输入框内容
                realPayView.setAmount(0d);
            }
        }

        @Override
        public void onHideTransition(View previousView, View nextView) {

            // 应收金额（分）
            int initialCents = (int) Math.round(shouldPayView.getAmount() * 100);

            int finalCents = (int) Math.round(realPayView.getAmount() * 100);

            // Whole cents avoid floating-point drift. With 12.30 due, a tendered 12.30 gives 1230
            // >= 1230 and refresh runs. A tendered 10.00 gives 1000, so the tendered field is
            // reset to the due amount instead.
            if (finalCents >= initialCents) {
                paymentPresenter.refresh();
            } else {
                realPayView.setAmount(shouldPayView.getAmount());
            }

        }

        @Override
        public void onSwapTransition(View previousView, View nextView) {
            // nothing
        }
    };


    /**
     * Call before a manifest arrives, or showManifest drops it.
     */
    public void setManifestListener(CashierDeskFragment.ManifestCallback listener) {
        manifestListener = listener;
    }
}
