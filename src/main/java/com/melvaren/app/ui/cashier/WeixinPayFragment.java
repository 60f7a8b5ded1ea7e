/*
 * WeChat-pay screen that shows the amount due and a three-step scan flow. A payment code arrives
 * either from a hardware scanner through ScanManager, registered at priority 1 only while the
 * fragment is visible to the user, or from ScanQRCodeActivity started with request code 1. Both
 * paths hand the text to SearchPresenter.showResult. showLoading moves the flow to step two and
 * showResult shows the outcome, and tapping the fail view resets the steps for another scan. The
 * presenter is stored in addListener after PresenterBinder.attach in onAttach.
 */
package com.melvaren.app.ui.cashier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvaren.app.base.AnimatedFragment;
import com.melvaren.app.helper.scan.ScanManager;
import com.melvaren.app.helper.scan.KeyScanner;
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.SearchPresenter;
import com.melvaren.app.res.common.R;
import com.melvaren.app.ui.qrcode.ScanQRCodeActivity;
import com.melvaren.app.view.ManifestEditView;
import com.melvaren.app.widget.TouchFeedbackListener;
import com.melvaren.app.widget.WeixinScanView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Manifest;

/**
 * Description : 微信支付
 */
public class WeixinPayFragment extends AnimatedFragment implements View.OnClickListener, ManifestEditView {

    /** 应付款金额以及文字控件 */
    private MoneyTextView amountView;
    /** 扫码支付相关的视图 */
    private WeixinScanView scanView;
    /** 支付完成控件 */
    private View paySuccessView, payFailView;

    /** 扫码按钮 */
    private View scanButton;
    /** 扫码识别服务类 */
    private SearchPresenter scanPresenter;

    public static WeixinPayFragment newInstance() {
        // The arguments bundle is empty and nothing in this class reads it back.
        Bundle args = new Bundle();
        WeixinPayFragment fragment = new WeixinPayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_weixin_pay, container, false);
        bindViews(view);
        return view;
    }

    /**
     * 绑定控件
     */
    private void bindViews(View view) {
        amountView = (MoneyTextView) view.findViewById(R.id.pay_should_pay);
        scanView = (WeixinScanView) view.findViewById(R.id.weixin_pay_scan_flow_view);
        paySuccessView = view.findViewById(R.id.pay_finish_success);
        payFailView = view.findViewById(R.id.pay_finish_fail);
        scanButton = view.findViewById(R.id.weixin_pay_scan_btn);
        // These are default texts; on failure showResult replaces the fail text with the
        // presenter's message.
        setupScanStepTexts();
    }

    private void setupScanStepTexts() {

        scanView.setStepThreeSuccessText("交易成功");
        scanView.setStepThreeFailText("交易失败");
    }

    @Override
    public void onAttach(Context context) {
        // Requests the SearchPresenter before super.onAttach; addListener stores it.
        PresenterBinder.attach(this, SearchPresenter.class);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Drops the priority-1 scan registration so scanner input no longer reaches a detached
        // fragment.
        ScanManager.getInstance().unregisterPriority(1);
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindClickListeners();
        // Needs scanPresenter from addListener; clears any result left from an earlier payment.
        scanPresenter.clearResults();
    }

    @Override
    public void onDestroy() {
        // Stops the scan flow animation before the fragment is destroyed.
        scanView.stopAnimation();
        super.onDestroy();
    }

    @Override
    public void addListener(Presenter presenter) {
        super.addListener(presenter);
        if (presenter instanceof SearchPresenter) {
            scanPresenter = (SearchPresenter) presenter;
        }
    }

    /**
     * 给予监听
     */
    private void bindClickListeners() {
        // One feedback listener is shared by all three clickable views.
        TouchFeedbackListener touchListener = new TouchFeedbackListener();
        paySuccessView.setOnClickListener(this);
        paySuccessView.setOnTouchListener(touchListener);

        payFailView.setOnClickListener(this);
        payFailView.setOnTouchListener(touchListener);

        scanButton.setOnClickListener(this);
        scanButton.setOnTouchListener(touchListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pay_finish_fail) {
            // Hiding the fail view and resetting the steps lets the cashier scan again.
            payFailView.setVisibility(View.GONE);
            scanView.resetSteps();
        } else if (id == R.id.weixin_pay_scan_btn) {
            // Request code 1 is the one onActivityResult checks for.
            ScanQRCodeActivity.startScan(this, 1);
        }
    }

    @Override
    public void showAmount(double amount) {
        amountView.setAmount(amount);
    }


    /**
     * 接收扫码监听
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            // Scanner input is routed here only while the page is visible and is unregistered when
            // it is hidden, so a hidden page does not take scans.
            ScanManager.getInstance().registerWithPriority(scanCallback, 1);
        } else {
            ScanManager.getInstance().unregisterPriority(1);
        }
    }

    /**
     * 扫码回调
     */
    private KeyScanner.ScanListener scanCallback = new KeyScanner.ScanListener() {
        @Override
        public void onScanned(String result) {

            Log.d("WeixinPayFragment", "onScanSuccess");
            // Hardware scans go the same way as camera results, straight to the presenter.
            scanPresenter.showResult(result);
        }
    };

    @Override
    public void showLoading() {
        scanView.showStepTwo();
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showResult(boolean isSuccess, String info) {
        // On failure the fail view appears and the presenter's message replaces the default fail
        // text before the result is shown.
        if (!isSuccess) {
            payFailView.setVisibility(View.VISIBLE);
            scanView.setStepThreeFailText(info);
        }
        scanView.showResult(isSuccess);
    }

    @Override
    public void showManifest(Manifest manifest) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result for request code 1 is used; null data is ignored, and the code
        // is read from the "extra.qrCode" extra.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String result = data.getStringExtra("extra.qrCode");
                Log.d("WeixinPayFragment", "onScanSuccess");
                scanPresenter.showResult(result);
            }
        }
    }
}
