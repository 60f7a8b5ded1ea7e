/*
 * Screen for refunding a manifest paid through WeChat: it shows the amount to return, walks a
 * three-step scan flow view, and sends the scanned code to a ManifestBatchPresenter. A code
 * arrives either from a hardware scanner registered with ScanManager while the fragment is
 * attached, or from ScanQRCodeActivity through onActivityResult. Both paths move the flow to step
 * two and call presenter.updateManifest. The presenter answers through onResult, which leaves the
 * screen on success or shows the retry view on failure.
 */
package com.melvaren.app.ui.weixinreturn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvaren.app.base.AnimatedFragment;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.helper.scan.KeyScanner;
import com.melvaren.app.helper.scan.ScanManager;
import com.melvaren.app.manifest2.ManifestView;
import com.melvaren.app.presenter.ManifestBatchPresenter;
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.ui.qrcode.ScanQRCodeActivity;
import com.melvaren.app.util.FragmentUtils;
import com.melvaren.app.util.MessageDispatcher;
import com.melvaren.app.widget.TouchFeedbackListener;
import com.melvaren.app.widget.WeixinScanView;
import com.melvaren.app.widget.fragment.AnimationConfig;
import com.melvaren.app.widget.fragment.HorizontalFadeAnimation;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

/**
 * Description:微信退款Fragment
 */
public class WeixinReturnFragment extends AnimatedFragment implements View.OnClickListener, ManifestView {

    private static final String EXTRA_KEY_MANIFEST = "extra_key_manifest";

    private static final int REQUEST_CODE_SCAN_QR_CODE = 1;

    private View backButton;
    private MoneyTextView amountView;
    private WeixinScanView scanFlowView;
    private View finishFailView;
    private View scanButton;

    private Manifest manifest;
    private ManifestBatchPresenter presenter;

    /**
     * Stores the manifest as a Parcelable argument so it is restored with the fragment.
     * onActivityCreated reads it back.
     */
    public static WeixinReturnFragment newInstance(Manifest manifest) {

        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_KEY_MANIFEST, manifest);

        WeixinReturnFragment fragment = new WeixinReturnFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_return_weixin_pay, container, false);
        backButton = root.findViewById(R.id.fragment_wx_return_back_btn);
        amountView = (MoneyTextView) root.findViewById(R.id.fragment_wx_return_should_return);
        scanFlowView = (WeixinScanView) root.findViewById(R.id.fragment_wx_return_scan_flow_view);
        finishFailView = root.findViewById(R.id.fragment_wx_return_finish_fail);
        scanButton = root.findViewById(R.id.fragment_wx_return_scan_btn);

        // Bound only after every view above is found, since bindListeners dereferences them all.
        bindListeners();

        return root;
    }

    private void bindListeners() {

        backButton.setOnClickListener(this);
        backButton.setOnTouchListener(new TouchFeedbackListener());

        finishFailView.setOnClickListener(this);
        finishFailView.setOnTouchListener(new TouchFeedbackListener());

        scanButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read here rather than in onCreateView; refreshAmount below needs both this manifest and
        // the inflated amountView.
        manifest = getArguments().getParcelable(EXTRA_KEY_MANIFEST);

        // 设置 文本
        setStepTexts();

        // 设置 金额
        refreshAmount();
    }

    private void setStepTexts() {
        scanFlowView.setStepOneText("请客户出示微信钱包交易详情条码");
        scanFlowView.setStepTwoText("等待收银员扫描用户二维码");
        scanFlowView.setStepThreeSuccessText("退款成功");
        scanFlowView.setStepThreeFailText("退款失败");
    }

    @Override
    public void onAttach(Context context) {

        // Binds the presenter before super.onAttach, and addListener keeps it only if it is a
        // ManifestBatchPresenter. The following unregisterReceiver call registers scanListener
        // with ScanManager, and onDetach undoes that registration.
        PresenterBinder.attach(this, ManifestBatchPresenter.class);
        super.onAttach(context);

        // 向bus 注册扫描监听器
        unregisterReceiver();
    }

    @Override
    public void onDestroy() {
        scanFlowView.stopAnimation();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Pairs with the registration made in onAttach, so scans stop reaching this fragment once
        // it is detached.
        ScanManager.getInstance().unregister();

        super.onDetach();
    }

    @Override
    public void addListener(Presenter presenter) {
        super.addListener(presenter);

        if (presenter instanceof ManifestBatchPresenter) {
            this.presenter = (ManifestBatchPresenter) presenter;
        }
    }

    @Override
    protected AnimationConfig registerReceiver() {

        return new HorizontalFadeAnimation();
    }

    /**
     * Replaces the manifest and redraws the amount. It must be called after onCreateView, because
     * refreshAmount writes to amountView.
     */
    public void setManifest(Manifest manifest) {
        this.manifest = manifest;

        refreshAmount();
    }

    private void refreshAmount() {

        // With no manifest the amount shown is 0.
        double shouldReturn = 0;

        if (manifest != null) {
            shouldReturn = manifest.calculateFinalAmount();
        }

        amountView.setAmount(shouldReturn);
    }

    @Override
    public void onClick(View v) {

        final int id = v.getId();

        if (id == R.id.fragment_wx_return_back_btn) {

            // 返回
            FragmentUtils.popChildFragment(this);

        } else if (id == R.id.fragment_wx_return_finish_fail) {

            // 重试
            finishFailView.setVisibility(View.INVISIBLE);
            // Retry hides the failure view and puts the flow back on its first step, so the next
            // scan starts a new refund attempt.
            scanFlowView.resetSteps();

        } else if (id == R.id.fragment_wx_return_scan_btn) {

            // 扫描
            ScanQRCodeActivity.startScan(this, REQUEST_CODE_SCAN_QR_CODE);
        }
    }

    @Override
    public void showManifests(List<Manifest> manifests) {

    }

    @Override
    public void appendManifests(List<Manifest> manifests) {

    }

    @Override
    public void showEmpty() {

    }


    @Override
    public void onResult(boolean success, String msg) {
        // On success the fragment pops itself and sends the message. On failure it stays open,
        // with step three showing failure and the retry view visible.
        if (success) {
            FragmentUtils.popChildFragment(this);
            MessageDispatcher.sendMessage(getContext(), "退款成功");
        } else {
            scanFlowView.showResult(false);

            finishFailView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideEmpty() {

    }

    public void unregisterReceiver() {
        // 向bus注册扫描监听器
        ScanManager.getInstance().register(scanListener);
    }

    /**
     * Receives codes from the hardware scanner. It relies on presenter already being delivered
     * through addListener and on manifest being set.
     */
    private KeyScanner.ScanListener scanListener = new KeyScanner.ScanListener() {
        @Override
        public void onScanned(String barCode) {

            // 扫描后 到下一步
            scanFlowView.showStepTwo();

            // 执行退款操作
            presenter.updateManifest(manifest, barCode);
        }
    };

    /**
     * 接收扫码页面的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result for this request code advances the flow; a cancelled scan
        // leaves it unchanged. The code is read from the "extra.qrCode" extra.
        if (requestCode == REQUEST_CODE_SCAN_QR_CODE && resultCode == Activity.RESULT_OK) {
            // 成功便到下一步
            scanFlowView.showStepTwo();

            if (data != null) {

                // 用扫描结果执行退款
                String result = data.getStringExtra("extra.qrCode");

                presenter.updateManifest(manifest, result);
            }
        }
    }
}
