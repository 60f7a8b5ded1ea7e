/*
 * Cash payment screen: it shows the amount due, takes the tendered amount on a numeric keyboard,
 * shows change and saves the manifest. Keyboard input changes payAmountView, which reports to
 * onAmountChanged and then to payPresenter.setPayAmount. The presenter returns the change through
 * onChangeAmount. When the keyboard hides, the manifest is saved if the tendered amount covers the
 * amount due; otherwise the tendered amount is reset to the amount due. onManifestSaved then
 * either finishes the screen or shows the failure and dismisses the loading dialog.
 */
package com.melvaren.app.ui.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.ViewTransitionListener;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.listener.KeyboardActionListener;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.CashPayPresenter;
import com.melvaren.app.presenter.ManifestLoadPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.ManifestListener;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.keyboard.NumericKeyboardView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.app.widget.textview.MoneyTextView.OnAmountChangeListener;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

public class CashPayActivity extends BaseActivity implements KeyboardActionListener, OnAmountChangeListener,
        ManifestListener, ViewTransitionListener {

    private TextView costTitleView;

    private MoneyTextView costAmountView;

    private TextView payTitleView;

    private MoneyTextView payAmountView;

    private MoneyTextView changeView;

    private NumericKeyboardView keyboardView;

    private ManifestLoadPresenter presenter;

    private CashPayPresenter payPresenter;

    /**
     * Set only when a save starts. It is dismissed on a failed save or in onDestroy, which also
     * covers the success path through finish().
     */
    private Dialog loadingDialog = null;

    @Override
    protected String getPageName() {
        return "支付-现金收银";
    }

    @Override
    protected void initViews() {
        super.initViews();

        costTitleView = (TextView) findViewById(R.id.pay_cash_cost_title_tv);
        costAmountView = (MoneyTextView) findViewById(R.id.pay_cash_cost_tv);
        payTitleView = (TextView) findViewById(R.id.pay_cash_pay_title_tv);
        payAmountView = (MoneyTextView) findViewById(R.id.pay_cash_pay_tv);
        changeView = (MoneyTextView) findViewById(R.id.pay_cash_change_tv);

        keyboardView = (NumericKeyboardView) findViewById(R.id.pay_cash_keyboard_view);
    }

    @Override
    protected void initData() {
        super.initData();
        setTitleText("现金收银");
        // Binds the keyboard to the tendered-amount field, so typed digits go to payAmountView.
        keyboardView.show(payAmountView, payAmountView.getTransmitChannel());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        payAmountView.setOnAmountChangeListener(this);
        keyboardView.setOnKeyboardListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Presenters are assigned in bindPresenter during this call. load() runs last, after the
        // views exist, so its callbacks can write to them.
        PresenterBinder.bind(this, ManifestLoadPresenter.class, CashPayPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_cash);

        initViews();
        initData();
        initListeners();

        presenter.load();
    }

    @Override
    protected void bindPresenter(BasePresenter basePresenter) {
        super.bindPresenter(basePresenter);
        if (basePresenter instanceof ManifestLoadPresenter) {
            presenter = (ManifestLoadPresenter) basePresenter;
        } else if (basePresenter instanceof CashPayPresenter) {
            payPresenter = (CashPayPresenter) basePresenter;
        }
    }

    @Override
    public void setOperateService(ManifestOperateService manifestService) {
        payPresenter.setOperateService(manifestService);
    }

    @Override
    public void onShowTransition(View sender, View clickedView) {
        int viewId = clickedView.getId();
        switch (viewId) {
            case R.id.pay_cash_pay_tv:
                payAmountView.setAmount(0);
                break;
        }
    }

    @Override
    public void onRepeatCheckout() {
        ToastUtils.showToast(this, "不能重复结账");
    }

    @Override
    public void updateAmountLabels(int manifestType, double manifestAmount) {
        // Types 0 and 5 get the pay-out labels (应付/实付); every other type gets the receive labels
        // (应收/实收).
        if (manifestType == 0 || manifestType == 5) {
            costTitleView.setText("应付金额");
            payTitleView.setText("实付金额");
        } else {
            costTitleView.setText("应收金额");
            payTitleView.setText("实收金额");
        }
        costAmountView.setAmount(manifestAmount);
    }

    @Override
    public void onAmountChanged(MoneyTextView sender, double amount) {

        int viewId = sender.getId();
        switch (viewId) {
            case R.id.pay_cash_pay_tv:
                payPresenter.setPayAmount(amount);
                break;
        }
    }

    @Override
    public void onChangeAmount(double changeAmount) {
        changeView.setAmount(changeAmount);
    }

    @Override
    public void onHideTransition(View sender, View clickedView) {
        // Example: due 35.50 and tendered 40 starts the save. Tendered 20 resets the field to
        // 35.50 and saves nothing, so the user must confirm again.
        double payAmount = payAmountView.getAmount();
        double costAmount = costAmountView.getAmount();

        if (payAmount >= costAmount) {
            loadingDialog = LoadingDialogs.showLoading(context, "保存中..");
            payPresenter.save();
        } else {
            payAmountView.setAmount(costAmount);
        }
    }

    @Override
    public void onSwapTransition(View sender, View clickedView) {

    }

    @Override
    public void onManifestSaved(Manifest manifest) {
        // A null manifest means the save failed. The dialog is dismissed so the user can retry,
        // while success finishes the screen.
        if (manifest == null) {
            DialogUtils.dismissDialog(loadingDialog);
            ToastUtils.showToast(this, "保存货单失败.");
        } else {
            ToastUtils.showToast(this, "保存成功");
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        DialogUtils.dismissDialog(loadingDialog);
        super.onDestroy();
    }

    /**
     * No extras are passed; the manifest is read through the presenters.
     */
    public static void launch(final Context context) {
        context.startActivity(new Intent(context, CashPayActivity.class));
    }
}
