/*
 * Shows a QR code inviting others to join the current user's book, with a 120-second countdown and
 * a refresh button. onCreate reads the store name and entrance type from the intent, binds the
 * views, then builds the content. If the current session is not a SyncUserAgent, the content is
 * empty and the screen closes at once. Otherwise an encode fragment draws the code, the countdown
 * starts, and the title and description follow the entrance type. Refresh rebuilds the content and
 * redraws it, restarting the countdown only when drawing succeeds.
 */
package com.melvaren.app.ui.store;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.qrcode.QrCodeEncodeFragment;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.TouchFeedbackListener;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.helper.QrCodeHelper;

public class QrCodeActivity extends BaseActivity implements View.OnClickListener {

    private QrCodeEncodeFragment encodeFragment;
    private CountdownTimer countDownTimer;

    private TextView storeNameView;
    private TextView descriptionView;

    /**
     * Rebuilt on every refresh click; an empty value means the session had no book to invite to.
     */
    private String qrCodeContent = null;
    private String storeName = null;
    private View refreshView;
    private TextView timerView;
    private Dialog loadingDialog;
    /**
     * Defaults to 2 when the extra is absent; only the value 1 switches to the find-member title
     * and description, so any other value gets the store QR title.
     */
    private int entranceType = 2;

    @Override
    protected String getPageName() {
        return "二维码";
    }

    private void readIntentExtras() {
        Intent extras = getIntent();
        if (extras != null) {
            storeName = extras.getStringExtra("key_value_store_name");
            entranceType = extras.getIntExtra("key_value_entrance_type", 2);
        }
    }

    private void applyEntranceTitle() {
        if (entranceType == 1) {
            titleView.setText(R.string.find_member);
        } else {
            titleView.setText(R.string.store_qr_code);
        }
        toolbar.setBackgroundResource(R.color.join_store_bg);
    }

    private void applyEntranceDescription() {
        if (entranceType == 1) {
            descriptionView.setText(R.string.show_qr_code_to_member);
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        storeNameView = (TextView) findViewById(R.id.activity_qr_code_store_name_tv);
        descriptionView = (TextView) findViewById(R.id.activity_qr_code_description_tv);
        refreshView = findViewById(R.id.activity_qr_code_refresh);
        timerView = (TextView) findViewById(R.id.activity_qr_code_timer);
    }

    @Override
    protected void initData() {
        super.initData();
        qrCodeContent = buildQrContent();
        if (TextUtils.isEmpty(qrCodeContent)) {
            //内容为空时返回上一页面
            finish();
        } else {
            encodeFragment = QrCodeEncodeFragment.newInstance(qrCodeContent);
            replaceFragment(encodeFragment, R.id.encode_fragment);
            // The 120 here matches the "120s" label set in initRefreshButton and the restart value
            // used in refreshQrCode.
            countDownTimer = new CountdownTimer(timerView);
            countDownTimer.start(120);

            applyEntranceTitle();
            initRefreshButton();
            applyEntranceDescription();
        }
    }

    private void refreshQrCode() {

        // The loading dialog is created on the first refresh and reused afterwards.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.showLoading(this, null);
        } else {
            loadingDialog.show();
        }

        // On failure the countdown is not restarted, so the old timer keeps running while a toast
        // reports the error.
        if (encodeFragment.showQrCode(qrCodeContent)) {
            countDownTimer.start(120);
        } else {
            ToastUtils.showToast(context, "二维码刷新失败");
        }

        // The dialog is dismissed after either outcome.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void initRefreshButton() {
        storeNameView.setText(storeName);
        timerView.setText("120s");
        refreshView.setOnClickListener(this);
        refreshView.setOnTouchListener(new TouchFeedbackListener());
    }

    private void onRefreshClicked() {
        qrCodeContent = buildQrContent();
        // With empty content the click does nothing visible: the previous code and timer stay on
        // screen, though qrCodeContent now holds the empty string.
        if (!TextUtils.isEmpty(qrCodeContent)) {
            refreshQrCode();
        }
    }

    /**
     * Returns "" for any session that is not a SyncUserAgent, including a null session, since
     * instanceof is false for null.
     */
    private String buildQrContent() {
        String qrContent = "";
        AbstractSession user = UserManager.getInstance(this).getCurrentUser();
        if (user instanceof SyncUserAgent) {
            qrContent = QrCodeHelper.buildJoinBookUrl(((SyncUserAgent) user).getCurrentBookId());
        }
        return qrContent;
    }

    protected void replaceFragment(Fragment fragment, int containerId) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(containerId, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);

        // The extras must be read before initData, because initData reads entranceType and
        // storeName; findViews must also run first, because initData writes into the bound views.
        readIntentExtras();

        findViews();
        initData();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_qr_code_refresh:
                onRefreshClicked();
                break;
        }
    }
}
