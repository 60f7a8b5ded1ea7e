/*
 * Runs a WeChat QR payment screen. It is opened with a scanned code, shows a waiting state, and
 * drives PaymentPresenter, which reports back through the SettlementView callbacks. onCreate
 * rejects an empty code before building any views, then starts the presenter. A failed result
 * reveals retry and cancel buttons; retry rescans with request code 100, and onActivityResult pays
 * with the new code. A saved manifest closes the screen after two seconds, while a null one is
 * shown as a failure.
 */
package com.melvaren.app.ui.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.PaymentPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.SettlementView;
import com.melvaren.app.ui.qrcode.ScanQRCodeActivity;
import com.melvaren.lib.modcore.model.Manifest;

/**
 * 描述: 微信结算
 */

public class WxSettlementActivity extends BaseActivity implements View.OnClickListener, SettlementView {

    /**
     * Assigned only in bindPresenter; every pay and start call in this class goes through it.
     */
    private PaymentPresenter presenter;

    /**
     * Code being paid. A successful rescan replaces it, so submitQrCode pays the most recently
     * scanned code.
     */
    private String qrCode;

    private RelativeLayout topLayout;
    private ImageView resultIcon;
    private TextView resultTitle;
    private Button retryButton;
    private Button cancelButton;
    private LinearLayout bottomLayout;

    /**
     * Callers must pass a non-empty code under the extra.qrCode key, or onCreate shows an error
     * toast and finishes at once.
     */
    public static void start(Context context, String qrCode) {
        Intent intent = new Intent(context, WxSettlementActivity.class);
        intent.putExtra("extra.qrCode", qrCode);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return "微信结算";
    }

    @Override
    protected void initViews() {
        super.initViews();

        topLayout = (RelativeLayout)findViewById(R.id.weixin_settlement_top_rly);
        resultIcon = (ImageView)findViewById(R.id.weixin_settlement_result_iv);
        resultTitle = (TextView)findViewById(R.id.weixin_settlement_result_title_tv);
        bottomLayout = (LinearLayout)findViewById(R.id.weixin_settlement_bottom_ly);
        retryButton = (Button)findViewById(R.id.weixin_settlement_retry_btn);
        cancelButton = (Button)findViewById(R.id.weixin_settlement_cancel_btn);
    }

    @Override
    protected void initData() {
        super.initData();

        resultIcon.setVisibility(View.GONE);
        resultTitle.setText("收款中,请稍等...");
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        cancelButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code the retry button passes to the scanner, so only rescans are
        // handled here. An empty code or a cancelled scan shows the error toast and leaves the
        // failure screen up, so the user can retry again.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                qrCode = data.getStringExtra("extra.qrCode");
                if (TextUtils.isEmpty(qrCode)) {
                    ToastUtils.showToast(context, "二维码有误,请重新扫描");
                } else
                    presenter.pay(qrCode);
            } else {
                ToastUtils.showToast(context, "二维码有误,请重新扫描");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back is swallowed so the payment screen can't be left mid-payment. The cancel button in the
     * bottom bar is the way out, and showLoading and a successful result hide that bar.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weixin_settlement_cancel_btn:
                finish();
                break;
            case R.id.weixin_settlement_retry_btn:
                ScanQRCodeActivity.startForResult(WxSettlementActivity.this, 100
                        , getString(R.string.wx_settlement_scan_qr_code_title)
                        , getString(R.string.wx_settlement_scan_qr_code_sub_title));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binding comes before super.onCreate so the presenter field is assigned through
        // bindPresenter before anything below uses it.
        PresenterBinder.bind(this, PaymentPresenter.class);
        super.onCreate(savedInstanceState);

        //微信结算界面
        setContentView(R.layout.activity_weixin_settlement);

        //获取扫描的二维码字符串
        qrCode = getIntent().getStringExtra("extra.qrCode");

        // Finishing before initViews means no view field is set on this path, so nothing after the
        // return may run.
        if(TextUtils.isEmpty(qrCode)){
            ToastUtils.showToast(context, "二维码有误,请重新扫描");
            finish();
            return;
        }

        initViews();

        initData();

        bindListeners();

        presenter.start();
    }

    @Override
    public void bindPresenter(BasePresenter presenter) {
        super.bindPresenter(presenter);
        if(presenter instanceof PaymentPresenter){
            this.presenter = (PaymentPresenter) presenter;
        }
    }

    //////////////////////////////
    /////////实现SettlementView的接口
    @Override
    public void submitQrCode(double actuallyPay) {
        //提交二维码
        presenter.pay(qrCode);
    }

    @Override
    public void showLoading() {
        topLayout.setBackgroundResource(R.drawable.dialog_round_white_bg);
        resultIcon.setVisibility(View.GONE);
        resultTitle.setText("收款中,请稍等...");
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Success keeps the fully rounded background and hides the button bar. Failure switches to the
     * top-rounded background and shows the retry/cancel bar.
     */
    @Override
    public void showResult(boolean isSuccess, String resultText) {
        if (isSuccess) {
            topLayout.setBackgroundResource(R.drawable.dialog_round_white_bg);
            resultIcon.setVisibility(View.VISIBLE);
            resultIcon.setImageResource(R.drawable.icon_dialog_result_success);
            resultTitle.setText(resultText);
            bottomLayout.setVisibility(View.GONE);
        } else {
            topLayout.setBackgroundResource(R.drawable.dialog_top_round_white_bg);
            resultIcon.setVisibility(View.VISIBLE);
            resultIcon.setImageResource(R.drawable.icon_dialog_result_fail);
            resultTitle.setText(resultText);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null manifest means the save failed, so it is shown as a failure with retry and cancel
     * instead of closing the screen.
     */
    @Override
    public void onManifestSaved(Manifest manifest) {
        if (manifest == null) {
            showResult(false, "货单保存失败");
            return;
        }
        finishDelayed();
    }

    /**
     * Posting on resultTitle runs finish on the UI thread after 2000 ms, which leaves the result
     * visible for two seconds first.
     */
    @Override
    public void finishDelayed() {
        resultTitle.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }
}
