/*
 * Collects an account name and a merchant number, sends them through WxSettleService.bindWx, and
 * reports the result that arrives as an action.bindWx intent. The merchant-number field is
 * prefilled from the clipboard during initData and again on every clipboard change. That happens
 * through the listener that bindListeners registers and onDestroy removes. A bind tap opens a
 * loading dialog and keeps it in progressDialog, and handleIntent closes it when the result
 * arrives. Success shows a dialog that finishes the screen, and failure shows a toast.
 */
package com.melvaren.app.ui.applypayway;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.modservice.service.WxSettleService;

/**
 * 微信签约页
 */
public class WeixinSignActivity extends BaseActivity implements ClipboardManager.OnPrimaryClipChangedListener, View.OnClickListener {
    private EditText accountNameEdit;
    private EditText partnerIdEdit;
    private TextView tipsView;
    private Button bindButton;

    private ClipboardManager clipboardManager;

    /**
     * Holds the one loading dialog opened by a bind tap, so handleIntent can close it and a later
     * tap can close it before opening another. It stays null until the first tap.
     */
    private Dialog progressDialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, WeixinSignActivity.class);
        context.startActivity(intent);
    }

    /**
     * Fills the field only when the primary clip is plain text, its first item is non-empty and
     * all digits, and the field is still empty. For example, a copied 123456 fills an empty field,
     * but 12-34 is ignored, and a field that already holds any text is never overwritten.
     */
    private void fillPartnerIdFromClipboard() {
        if (clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            ClipData.Item item = clipData.getItemAt(0);
            CharSequence text = item.getText();
            String partnerId = text.toString();
            if (!TextUtils.isEmpty(partnerId) && TextUtils.isDigitsOnly(partnerId) && TextUtils.isEmpty(partnerIdEdit.getText().toString())) {
                partnerIdEdit.setText(partnerId);
            }
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        if ("action.bindWx".equals(intent.getAction())) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A missing extra reads as false, so an intent without a result takes the failure
            // branch and shows the extra.resultDesc text.
            boolean result = intent.getBooleanExtra("extra.result", false);
            if (result) {
                // The screen finishes only when the user taps the success dialog's button, not as
                // soon as the result arrives.
                DialogUtils.showDialogWithListener(context, "账户绑定", "绑定成功", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                }).show();
            } else {
                String resultDesc = intent.getStringExtra("extra.resultDesc");
                ToastUtils.showToast(context, resultDesc);
            }
        } else {
            super.handleIntent(intent);
        }
    }

    @Override
    protected String getPageName() {
        return "微信-账户绑定";
    }

    @Override
    protected void initViews() {
        super.initViews();
        accountNameEdit = (EditText) findViewById(R.id.weixin_sign_account_name_et);
        partnerIdEdit = (EditText) findViewById(R.id.weixin_sign_partner_id_et);
        tipsView = (TextView) findViewById(R.id.weixin_sign_tips_tv);
        bindButton = (Button) findViewById(R.id.weixin_sign_bind_btn);
    }

    @Override
    protected void initData() {
        super.initData();
        setTitleText("账户绑定");
        fillPartnerIdFromClipboard();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        tipsView.setOnClickListener(this);
        bindButton.setOnClickListener(this);

        clipboardManager.addPrimaryClipChangedListener(WeixinSignActivity.this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 说明
            case R.id.weixin_sign_tips_tv:
                WeixinSignTipsActivity.start(context);
                break;
            // 绑定
            case R.id.weixin_sign_bind_btn:
                String accountName = accountNameEdit.getText().toString();
                // The checks run in order, account name first, so only the first empty field is
                // reported, and nothing is sent until both fields have text.
                if (TextUtils.isEmpty(accountName)) {
                    ToastUtils.showToast(context, "请填写账户名称");
                    break;
                }
                String partnerId = partnerIdEdit.getText().toString();
                if (TextUtils.isEmpty(partnerId)) {
                    ToastUtils.showToast(context, "请填写商户号");
                    break;
                }
                // Any earlier dialog is closed before the field is overwritten on the next line,
                // so at most one loading dialog stays open and referenced.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = LoadingDialogs.showLoading(context, "绑定中..");
                WxSettleService.bindWx(context, accountName, partnerId);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_sign);

        // The clipboard service is fetched before initData and bindListeners, because both
        // use it.
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // This undoes the registration from bindListeners, so no clipboard callbacks arrive
        // after the screen is destroyed.
        clipboardManager.removePrimaryClipChangedListener(WeixinSignActivity.this);
        super.onDestroy();
    }

    /**
     * Runs on each clipboard change while the listener is registered, so digits copied after the
     * screen opens still fill an empty merchant-number field.
     */
    @Override
    public void onPrimaryClipChanged() {
        fillPartnerIdFromClipboard();
    }

    @Override
    protected String[] getActions() {
        return new String[]{"action.bindWx"};
    }
}
