package com.melvaren.app.ui.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.pay.CashPayActivity;
import com.melvaren.app.ui.pay.CreditPayActivity;
import com.melvaren.app.ui.pay.WxSettlementActivity;
import com.melvaren.app.ui.qrcode.ScanQRCodeActivity;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 结账: 显示当前单据的应收(应付)金额, 选择支付方式后进入现金、微信或赊账界面.
 * 单据保存后("action.addManifestFinished")关闭.
 */
public class CheckoutActivity extends BaseActivity {

    private static final int REQUEST_CODE_SCAN = 100;

    private ManifestOperateService manifestService;

    private TextView amountTitleView;
    private MoneyTextView amountView;
    private PayModeFragment payModeFragment;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            manifestService = ((ManifestOperateService.LocalBinder) service).getService();
            int type = manifestService.getManifestType();
            amountTitleView.setText(type == 0 || type == 5 ? "应付金额" : "应收金额");
            amountView.setAmount(manifestService.getTotalDiscount());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            manifestService = null;
        }
    };

    private PayModeListener payModeListener = new PayModeListener() {
        @Override
        public void onModeSelected(int mode) {
            if (manifestService == null) {
                return;
            }
            if (100 == mode) {
                CashPayActivity.launch(context);
            } else if (200 == mode) {
                ScanQRCodeActivity.startForResult(CheckoutActivity.this, REQUEST_CODE_SCAN,
                        getString(R.string.wx_settlement_scan_qr_code_title),
                        getString(R.string.wx_settlement_scan_qr_code_sub_title));
            } else if (300 == mode) {
                // 赊账需要往来对象
                Contacts contacts = manifestService.getCounterParty();
                if (contacts == null || TextUtils.isEmpty(contacts.getUuid())) {
                    ToastUtils.showToast(context, "赊账需要先选择往来对象");
                } else {
                    CreditPayActivity.launch(context);
                }
            }
        }

        @Override
        public void onModeHidden() {
            finish();
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, CheckoutActivity.class));
    }

    @Override
    protected String getTitleText() {
        return "结账";
    }

    @Override
    protected String[] getActions() {
        return new String[]{"action.addManifestFinished"};
    }

    @Override
    protected void handleIntent(Intent intent) {
        if ("action.addManifestFinished".equals(intent.getAction())
                && intent.getParcelableExtra("extra.manifest") != null) {
            finish();
        } else {
            super.handleIntent(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        initViews();
        amountTitleView = (TextView) findViewById(R.id.checkout_amount_title_tv);
        amountView = (MoneyTextView) findViewById(R.id.checkout_amount_tv);

        // 储值卡在手机版没有收款界面
        payModeFragment = PayModeFragment.newInstance(1);
        getSupportFragmentManager().beginTransaction().replace(R.id.checkout_mode_container, payModeFragment).commitNow();
        payModeFragment.setPayModeListener(payModeListener);

        if (!bindService(ManifestOperateService.createIntent(context), serviceConnection, BIND_AUTO_CREATE)) {
            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 面板的视图在 onStart 中才创建
        payModeFragment.setTitle("选择收款方式");
        payModeFragment.setSecondaryVisibility(android.view.View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SCAN) {
            String qrCode = data == null ? null : data.getStringExtra("extra.qrCode");
            if (resultCode == RESULT_OK && !TextUtils.isEmpty(qrCode)) {
                WxSettlementActivity.start(context, qrCode);
            } else {
                ToastUtils.showToast(context, "二维码有误,请重新扫描");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        unbindService(serviceConnection);
        super.onDestroy();
    }
}
