/*
 * Settles a counterparty's selected manifests as a payment (debtType 0) or a collection (any other
 * type). onCreate reads the counterparty, manifests and type from the extras, shows the name,
 * address and signed total, places a PayModeFragment in the mode container, and binds
 * ManifestOperateService. On connection the manifests are converted to ManifestARAP records,
 * settleARAP is called, and the service is handed to the TransactionController. The pay button
 * reveals the modes, and the mode listener then drives the controller's pay calls. The
 * "action.manifestARAPFinished" intent ends the page with RESULT_OK.
 */
package com.melvaren.app.ui.account;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.impl.TransactionController;
import com.melvaren.app.view.ResultCallback;
import com.melvaren.app.widget.textview.CircleDrawableTextView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestARAP;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.ArrayList;
import java.util.List;

/**
 * 债务结算界面
 */
public class DebtSettlementActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    /**
     * Set on connection and cleared on disconnect; the controller receives the same instance.
     */
    ManifestOperateService operateService;
    int debtType;
    Contacts counterParty;
    ArrayList<Manifest> manifests;

    /**
     * Settlement starts here: settleARAP is called with all passed-in manifests as soon as the
     * service is bound, before any pay mode is picked.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            operateService = ((ManifestOperateService.LocalBinder) service).getService();
            if (operateService == null)
                finish();

            ManifestARAP[] manifestARAPs = toArapArray(manifests);

            operateService.settleARAP(debtType, counterParty.getUuid(), manifestARAPs);
            transactionController.setManifestOperateService(operateService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            operateService = null;
        }
    };

    // 应收应付显示控制器
    private PayModeFragment payModeFragment;
    /**
     * Mode 100 calls pay() and mode 200 calls payWithMode(100); any other mode does nothing here.
     * Hiding the fragment's modes also hides their container.
     */
    private PayModeListener payModeListener = new PayModeListener() {
        @Override
        public void onModeSelected(int mode) {
            if (100 == mode) {
                transactionController.pay();
            } else if (200 == mode) {
                transactionController.payWithMode(100);
            }
        }

        @Override
        public void onModeHidden() {
            modeContainer.setVisibility(View.GONE);
        }
    };

    // 头像
    private CircleDrawableTextView avatarTv;
    // 昵称
    private TextView nameTv;
    // 地址
    private TextView addressTv;
    // 待付金额
    private MoneyTextView amountTv;
    // 待付金额描叙
    private TextView amountTitleTv;
    // 付款按钮
    private TextView payBtn;
    // 支付方式容器
    View modeContainer;

    // 交易控制
    TransactionController transactionController;

    /**
     * Captures the TransactionController from the presenters handed to the base class. Other
     * presenter types only go to super.
     */
    @Override
    public void bindPresenter(BasePresenter presenter) {
        super.bindPresenter(presenter);

        if (presenter instanceof TransactionController)
            transactionController = (TransactionController) presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate; addListener hands it to bindPresenter, which sets
        // transactionController before base setup runs.
        addListener(new TransactionController(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_debt_transaction);

        Intent intent = getIntent();
        // These keys match the ones written by start. A missing type (-1), counterparty or
        // manifest list triggers finish.
        debtType = intent.getIntExtra("debt_type", -1);
        counterParty = intent.getParcelableExtra("counter_party");
        manifests = intent.getParcelableArrayListExtra("manifest");
        if (debtType == -1 || counterParty == null || manifests == null)
            finish();

        findViews();
        initViews();
        initListeners();

        // BIND_AUTO_CREATE starts the service if needed. A false return means no connection will
        // arrive, so the page closes.
        boolean result = context.bindService(
                ManifestOperateService.createIntent(context),
                serviceConnection,
                Context.BIND_AUTO_CREATE
        );

        if (!result)
            finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * Lists the action that handleIntent treats as settlement completion.
     */
    @Override
    protected String[] getActions() {
        return new String[]{"action.manifestARAPFinished"};
    }

    @Override
    protected String getPageName() {
        return "债务结算-收款付款";
    }

    @Override
    protected void findViews() {
        super.findViews();
        avatarTv = (CircleDrawableTextView) findViewById(R.id.debt_info_avatar_view);
        nameTv = (TextView) findViewById(R.id.debt_info_name_tv);
        addressTv = (TextView) findViewById(R.id.debt_info_address_tv);
        amountTv = (MoneyTextView) findViewById(R.id.debt_info_amount_tv);
        amountTitleTv = (TextView) findViewById(R.id.debt_info_amount_title_tv);
        payBtn = (TextView) findViewById(R.id.debt_transaction_pay_btn);
        modeContainer = findViewById(R.id.debt_transaction_mode_container);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // 0表示付款，其它表示收款
        if (debtType == 0) {
            setTitleText("付款");
            amountTitleTv.setText("应付金额");
        } else {
            setTitleText("收款");
            amountTitleTv.setText("应收金额");
        }

        // s1.显示头像和名字
        showAvatar(counterParty);
        // s2.显示联系人信息
        showNameAndPhone(counterParty);
        // s3.显示联系人地址
        if (!TextUtils.isEmpty(counterParty.getCompanyAddress()))
            addressTv.setText(counterParty.getCompanyAddress());
        else
            addressTv.setVisibility(View.GONE);


        // s4.待付金额
        double totalAmount = 0;
        // A signed sum of final amounts, unlike the magnitudes shown on the list page; for
        // example, 120 and 80 show 200.
        for (Manifest manifest : manifests) {
            totalAmount += manifest.calculateFinalAmount();
        }
        amountTv.setAmount(totalAmount);

        // s5.支付方式
        payModeFragment = PayModeFragment.newInstance(debtType);
        // commit schedules the transaction rather than running it at once, but the fragment
        // instance already exists for initListeners.
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.debt_transaction_mode_container, payModeFragment);
        transaction.commit();
    }

    /**
     * Must run after initViews, which creates payModeFragment; before that the listener call
     * would throw NullPointerException.
     */
    @Override
    protected void initListeners() {
        payBtn.setOnClickListener(this);
        payModeFragment.setPayModeListener(payModeListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The controller gets the first chance at every result. Only results it reports as
        // unhandled reach the base class.
        if (!transactionController.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.debt_transaction_pay_btn: {
                // 显示付款模式
                modeContainer.setVisibility(View.VISIBLE);
                if (debtType == 0)
                    payModeFragment.setTitle("选择支付方式");
                else
                    payModeFragment.setTitle("选择收款方式");
                payModeFragment.setPrimaryVisibility(View.VISIBLE);
                payModeFragment.setSecondaryVisibility(View.VISIBLE);
                payModeFragment.setExtraVisibility(View.GONE);
                // Mode 500 is always disabled here, and mode 200 only when more than one manifest
                // is being settled. For example, 3 manifests disable both, while 1 manifest leaves
                // 200 enabled.
                payModeFragment.setModeEnabled(500, false);
                int itemCount = manifests.size();
                if (itemCount > 1)
                    payModeFragment.setModeEnabled(200, false);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("action.manifestARAPFinished".equals(action)) {
            // RESULT_OK is returned to the caller without a data intent.
            setResult(RESULT_OK);
            finish();
        } else {
            super.handleIntent(intent);
        }
    }

    /**
     * Starts this page for a result under requestCode, writing the three extras that onCreate
     * requires.
     */
    public static void start(Activity activity, int requestCode, int debtType, Contacts contacts, ArrayList<Manifest> manifests) {
        Intent intent = new Intent(activity, DebtSettlementActivity.class);
        intent.putExtra("debt_type", debtType);
        intent.putExtra("counter_party", contacts);
        intent.putParcelableArrayListExtra("manifest", manifests);
        activity.startActivityForResult(intent, requestCode);
    }

    private void showAvatar(Contacts contacts) {
        String txt = contacts.getName();
        avatarTv.setText(txt);
    }

    /**
     * The label is the name, or name/phone when a phone exists, or the UUID when the name is
     * blank.
     */
    private void showNameAndPhone(Contacts contacts) {
        String txt = "";
        if (!TextUtils.isEmpty(contacts.getName())) {
            txt += contacts.getName();
            if (!TextUtils.isEmpty(contacts.getPhone()))
                txt += "/" + contacts.getPhone();
        } else {
            txt += contacts.getUuid();
        }

        nameTv.setText(txt);
    }

    /**
     * Builds one ManifestARAP per manifest in list order, carrying its id, type and signed final
     * amount. An empty list gives an empty array.
     */
    private ManifestARAP[] toArapArray(List<Manifest> list) {
        int count = list.size();
        ManifestARAP[] result = new ManifestARAP[count];
        for (int i = 0; i < count; i++) {
            Manifest manifest = list.get(i);
            result[i] = new ManifestARAP();
            result[i].setManifestID(manifest.getId());
            result[i].setManifestType(manifest.getType());
            result[i].setManifestRealPayAmount(manifest.calculateFinalAmount());
        }

        return result;
    }
}
