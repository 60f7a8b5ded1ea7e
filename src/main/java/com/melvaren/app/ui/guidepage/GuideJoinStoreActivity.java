/*
 * Lets a user join a store on a guide screen, either by scanning a QR code or by typing an invite
 * code. The activity only collects input and forwards it to a JoinStorePresenter. The presenter
 * reports back through the JoinStoreView callbacks: loading start and end, messages and the switch
 * to the main screen. In onCreate the presenter is bound first, then the layout is inflated, then
 * views, view setup and listeners are wired in that order.
 */
package com.melvaren.app.ui.guidepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.guide.JoinStorePresenter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.guide.JoinStoreView;
import com.melvaren.app.ui.main.MainActivity;
import com.melvaren.app.ui.qrcode.ScanQRCodeActivity;
import com.melvaren.app.widget.LoadingDialogs;

/**
 * 引导页--加入小店
 */
public class GuideJoinStoreActivity extends BaseActivity implements View.OnClickListener, JoinStoreView {
    private Button scanButton;
    private EditText inviteEdit;
    private ImageButton nextButton;


    private LayoutInflater inflater;
    private View contentView;

    /**
     * Stays null unless bindPresenter receives a JoinStorePresenter, which is why every use of it
     * below is null-checked.
     */
    private JoinStorePresenter presenter;

    /**
     * Holds the dialog from the latest showLoading call so that dismissLoading can close that same
     * dialog.
     */
    private Dialog dialog;

    @Override
    public void bindPresenter(BasePresenter basePresenter) {
        super.bindPresenter(basePresenter);
        // Any other presenter type is passed to the base class only, leaving this field unset so
        // clicks and scan results do nothing.
        if (basePresenter instanceof JoinStorePresenter) {
            this.presenter = (JoinStorePresenter) basePresenter;
        }
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.showToast(context, msg);
    }

    @Override
    public void showLoading(String msg) {
        dialog = LoadingDialogs.showLoading(context, msg);
    }

    @Override
    protected String getPageName() {
        return "加入小店";
    }

    @Override
    protected void findViews() {
        super.findViews();
        scanButton = (Button) findViewById(R.id.guide_scan_code_bt);
        inviteEdit = (EditText) findViewById(R.id.guide_invite_et);
        nextButton = (ImageButton) findViewById(R.id.guide_invite_next_ib);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        scanButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the one passed to ScanQRCodeActivity in onClick; cancelled scans
        // and results without data are ignored.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            if (presenter != null) {
                presenter.handleScanResult(data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (R.id.guide_scan_code_bt == vId) {
            ScanQRCodeActivity.startForResult(this, 0);

        } else if (R.id.guide_invite_next_ib == vId) {
            if (presenter != null) {
                // The text is passed exactly as typed, possibly empty or with spaces, so any
                // checking is left to the presenter.
                presenter.joinByInviteCode(inviteEdit.getText().toString());
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binding runs before super.onCreate so the presenter is in place before the base class's
        // creation steps.
        PresenterBinder.bind(this, JoinStorePresenter.class);

        super.onCreate(savedInstanceState);

        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.activity_guide_join_store, null);
        setContentView(contentView);
        // findViews must run before initListeners, which calls setOnClickListener on the buttons
        // it assigns.
        findViews();
        initViews();
        initListeners();
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, GuideJoinStoreActivity.class));
    }

    @Override
    public void toMain() {
        Intent intent = new Intent(context, MainActivity.class);
        // Together these flags start MainActivity as the root of a fresh task, clearing this guide
        // screen from the back stack so Back cannot return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public void dismissLoading() {
        DialogUtils.dismissDialog(dialog);
    }
}
