/*
 * Confirmation screen for settling a manifest on credit, as a credit purchase or a credit sale.
 * onCreate binds to ManifestOperateService. initData first runs with no service and only clears
 * the title, then runs again from onServiceConnected to fill the labels, counterparty and amount.
 * The OK button sets the manifest note and starts AddManifestTask. The result comes back as the
 * "action.addManifestFinished" intent, which handleIntent turns into a toast before closing the
 * screen.
 */
package com.melvaren.app.ui.pay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.widget.textview.CircleDrawableTextView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

public class CreditPayActivity extends BaseActivity implements View.OnClickListener {

    private CircleDrawableTextView avatarView;

    private TextView nameView;

    private TextView addressView;

    private MoneyTextView amountView;

    private TextView amountTitleView;

    private Button okButton;

    private TextView tipsView;

    /**
     * Null until the service connects and again after it disconnects. initData and onClick read it
     * through this field.
     */
    ManifestOperateService manifestService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast requires the service to return its LocalBinder, which holds only for an
            // in-process bound service.
            ManifestOperateService.LocalBinder binder = (ManifestOperateService.LocalBinder) iBinder;
            manifestService = binder.getService();
            // Without a service there is nothing to show or save, so the screen closes.
            if (manifestService == null) {
                finish();
            } else {
                initData();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            manifestService = null;
        }
    };

    @Override
    protected String[] getActions() {
        // Intent action this screen listens for, handled in handleIntent.
        return new String[]{"action.addManifestFinished"};
    }

    @Override
    protected void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("action.addManifestFinished".equals(action)) {
            // A missing manifest extra means the save failed. The screen finishes in both cases.
            Manifest manifest = intent.getParcelableExtra("extra.manifest");
            if (manifest == null) {
                ToastUtils.showToast(this, "保存货单失败.");
            } else {
                ToastUtils.showToast(this, "保存成功");
            }
            finish();
        } else {
            super.handleIntent(intent);
        }
    }

    @Override
    protected String getPageName() {
        return "支付-赊购赊销";
    }

    @Override
    protected void initViews() {
        super.initViews();
        avatarView = (CircleDrawableTextView) findViewById(R.id.debt_info_avatar_view);
        nameView = (TextView) findViewById(R.id.debt_info_name_tv);
        addressView = (TextView) findViewById(R.id.debt_info_address_tv);
        amountTitleView = (TextView) findViewById(R.id.debt_info_amount_title_tv);
        amountView = (MoneyTextView) findViewById(R.id.debt_info_amount_tv);

        okButton = (Button) findViewById(R.id.credit_pay_ok_btn);

        tipsView = (TextView) findViewById(R.id.credit_pay_bottom_tips_tv);
    }

    @Override
    protected void initData() {
        super.initData();

        // Clears the title while the service is not yet connected; the real title is set once it
        // is.
        setTitleText("");

        if (manifestService == null) {
            return;
        }

        String title;

        // Type 0 is shown as a credit purchase (payable account); any other type as a credit sale
        // (receivable account).
        if (manifestService.getManifestType() == 0) {
            title = "赊购";
            amountTitleView.setText("应付金额");
            tipsView.setText("确定后，请在“负债账户”下查看本单");
        } else {
            title = "赊销";
            amountTitleView.setText("应收金额");
            tipsView.setText("确定后，请在“债权账户”下查看本单");
        }
        setTitleText(title);

        Contacts contacts = manifestService.getCounterParty();

        // The same name is used as the avatar text and the name line.
        String name = contacts.getName();
        String address = contacts.getCompanyAddress();

        avatarView.setText(name);
        nameView.setText(name);
        // An empty address hides its line instead of showing a blank.
        if (TextUtils.isEmpty(address)) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setText(address);
        }

        // The amount shown is the service's total discount figure.
        double amount = manifestService.getTotalDiscount();

        amountView.setAmount(amount);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        okButton.setOnClickListener(this);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, CreditPayActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {

        int manifestType = manifestService.getManifestType();

        switch (view.getId()) {
            case R.id.credit_pay_ok_btn:
                // Disabled so repeated taps cannot start more saves. It is not re-enabled because
                // the result always finishes the screen.
                okButton.setEnabled(false);
                // Type 0 takes the manifest address and any other type the manifest status;
                // whichever is chosen is stored as the note before saving.
                String accountName = manifestType == 0 ?
                        manifestService.getManifestAddress() :
                        manifestService.getManifestStatus();
                manifestService.setManifestNote(accountName);
                new AddManifestTask(context, manifestService).execute();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_pay);
        initViews();
        initData();
        initListeners();

        // Binding happens after initViews, so the initData call from onServiceConnected can fill
        // existing views. A failed bind closes the screen.
        Intent intent = ManifestOperateService.createIntent(context);
        boolean bindSuccess = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        if (!bindSuccess) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate before the base class tears down.
        unbindService(serviceConnection);
        super.onDestroy();
    }
}
