/*
 * Shows a QR code that the register owner scans to authorize this cash register or log in, all
 * driven by one BackupPresenter. onCreate binds the presenter before super.onCreate, builds the
 * views, adds the QR fragment, then shows a non-cancelable loading dialog and starts the
 * presenter. The view callbacks finish the flow: showName or showPhone close the loading dialog
 * and draw the code, showRole offers a retry, and showMember or navigateBack close the page. The
 * refresh button hides itself while a new request runs and comes back only through
 * showRefreshButton.
 */
package com.melvaren.app.ui.authorize;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.qrcode.QrCodeEncodeFragment;
import com.melvaren.app.presenter.BackupPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.view.MemberDetailView;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.modcore.model.BookMember;

/**
 * AuthorizeActivity 收银机授权界面
 */

public class AuthorizeActivity extends BaseActivity implements View.OnClickListener, MemberDetailView {

    private QrCodeEncodeFragment qrCodeFragment;
    private Button refreshButton;
    private TextView bottomTextView;

    /**
     * Set in bindPresenter to the same object as initPresenter, so start() through either field
     * acts on one presenter; it stays null until binding runs.
     */
    private BackupPresenter authorizePresenter;
    BackupPresenter initPresenter;

    /**
     * Created in onCreate and reused by the retry in showRole, which calls show() on it again
     * rather than building a new dialog.
     */
    Dialog loadingDialog = null;


    /**
     * 启动方法
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AuthorizeActivity.class);
        context.startActivity(intent);
    }

    /**
     * 绑定Presenter
     *
     * @param presenter presenter
     */
    @Override
    protected void bindPresenter(BasePresenter presenter) {
        super.bindPresenter(presenter);
        // 授权和初始化由同一个 BackupPresenter 完成
        if (presenter instanceof BackupPresenter) {
            this.initPresenter = (BackupPresenter) presenter;
            this.authorizePresenter = (BackupPresenter) presenter;
        }
    }

    @Override
    public void showName(String qrCode) {
        DialogUtils.dismissDialog(loadingDialog);

        // 更新页面
        bottomTextView.setText("用【示例助手】扫描授权");
        // Both callbacks draw the passed code the same way; only the prompt above it differs,
        // authorize here and login in showPhone.
        qrCodeFragment.showQrCode(qrCode);
    }

    @Override
    public void showPhone(String qrCode) {
        DialogUtils.dismissDialog(loadingDialog);

        // 更新页面
        bottomTextView.setText("用【示例助手】扫描登录");
        qrCodeFragment.showQrCode(qrCode);
    }

    @Override
    protected String getPageName() {
        return "收银机授权界面";
    }

    /**
     * Back is ignored, so this page only closes through showMember or navigateBack.
     */
    @Override
    public void onBackPressed() {
        // do not go back
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initViews() {
        super.initViews();

        refreshButton = (Button) this.findViewById(R.id.authorize_refresh_btn);
        bottomTextView = (TextView) this.findViewById(R.id.authorize_bottom_tv);
    }

    /**
     * 初始化碎片
     */
    @Override
    protected void initFragments() {
        super.initFragments();
        // Starts with empty content; the real code arrives later through showName or showPhone.
        qrCodeFragment = QrCodeEncodeFragment.newInstance("");
        getSupportFragmentManager().beginTransaction().add(R.id.authorize_qr_code_fy, qrCodeFragment).commit();
    }

    /**
     * 绑定监听器
     */
    @Override
    protected void bindListeners() {
        super.bindListeners();
        refreshButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Hidden so it can't be pressed again while the request runs; showRefreshButton makes it
        // visible again.
        refreshButton.setVisibility(View.GONE);
        authorizePresenter.start();
    }

    /**
     * 创建当前界面
     *
     * @param savedInstanceState 保存的实例
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //绑定Presenter
        PresenterBinder.bind(this, BackupPresenter.class);

        // Presenters are bound just above, before this call, so bindPresenter has already set
        // initPresenter by the time start() runs at the end of onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize);

        // This order matters: bindListeners uses refreshButton from initViews, and the presenter
        // callbacks need qrCodeFragment before start() runs.
        initViews();
        initFragments();
        bindListeners();

        //show init loading
        loadingDialog = LoadingDialogs.showLoading(context, "正在初始化");
        // Non-cancelable, and back is ignored too, so the user can't leave before init either
        // succeeds or fails.
        loadingDialog.setCancelable(false);
        initPresenter.start();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog doesn't outlive its window if the page closes while
        // loading.
        DialogUtils.dismissDialog(loadingDialog);
        super.onDestroy();
    }

    @Override
    public void showRole(String error) {
        // The error argument is not shown; the user always sees this fixed network message.
        String message = "初始化失败, 请保持网络通畅";
        String appName = getString(R.string.app_name);
        DialogUtils.showDialogWithButtonListener(context, appName, message, "重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Shows again the dialog that showName or showPhone dismissed, then repeats init.
                loadingDialog.show();
                initPresenter.start();
            }
        }).show();
    }

    /**
     * 授权完成, 店员已登录
     */
    @Override
    public void showMember(BookMember bookMember) {
        // The member argument is unused; closing returns to whichever screen started this page.
        finish();
    }

    @Override
    public void navigateBack() {
        finish();
    }

    public void showRefreshButton() {
        refreshButton.setVisibility(View.VISIBLE);
    }

    public void refreshAuthorize() {
        authorizePresenter.start();
    }

    public void u() {
        // Do nothing here
    }
}
