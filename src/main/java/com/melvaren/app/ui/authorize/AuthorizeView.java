/*
 * Controls a login screen that has a QR-code scan tab and an account/password tab, built on an
 * inflated root view. The constructor looks up the child views and sets the starting state: scan
 * tab selected, account tab disabled, and the last saved account prefilled. It then registers
 * itself as the click listener. The host injects a QrCodeEncodeFragment, a refresh listener and an
 * AuthorizeCallback. Taps become onTabChanged and onLogin calls, while the host drives the screen
 * through showActivationPending, showScanLoginSuccess, showRefreshButton and the login setters.
 * The active tab is kept only in the tabs' selected flags, which both onClick and rememberAccount
 * read.
 */
package com.melvaren.app.ui.authorize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.application.AppPrefs;
import com.melvaren.app.qrcode.QrCodeEncodeFragment;
import com.melvaren.app.resources.main.R;
import com.melvaren.app.widget.SweepImageView;

/**
 * Serves as the one click listener for the refresh button, both tabs and the login button, and
 * tells them apart by view id.
 */
public class AuthorizeView implements View.OnClickListener {
    //根视图
    private View rootView;
    //Load Presenter (QrCodeEncodeFragment)
    private QrCodeEncodeFragment presenter;
    //Authorize Callback
    private AuthorizeCallback callback;
    //刷新点击Listener
    private QrCodeEncodeFragment.ClickListener refreshListener;
    //账号登录中的账号
    private EditText accountEdit;
    //账号登录中的密码
    private EditText passwordEdit;
    //登录按钮
    private View loginButton;
    //扫码Tab
    private View scanTab;
    //账户登录Tab
    private View accountLoginTab;
    //账户登录布局
    private View accountLoginLayout;
    //扫码登录布局
    private View scanLayout;
    //密码登录的下方描述
    private TextView accountLoginDescText;
    //账号登录（通常状态）
    private View accountLoginNormalIcon;
    //账号登录（不可用状态）
    private View accountLoginDisableIcon;
    //扫描线
    private ImageView scanLineImage;
    //二维码容器
    private FrameLayout qrCodeFrame;
    //刷新按钮
    private Button refreshButton;
    //验证指引
    private TextView tipsText;
    //下方灰色背景
    private ImageView grayBgImage;
    //下方红色背景
    private ImageView bgImage;
    //下方两肩图案（红变灰）
    private SweepImageView bottomImage;
    //context
    private Context context;

    public AuthorizeView(View rootView) {
        this.rootView = rootView;
        // Kept so initViews can decode the bottom drawable from this view's resources.
        context = rootView.getContext();
        // The root view must already contain every authorize_* child id. The three steps must run
        // in this order, because initViews and bindListeners use the fields that bindViews fills.
        bindViews();
        initViews();
        bindListeners();
    }

    //绑定视图
    private void bindViews() {
        scanTab = rootView.findViewById(R.id.authorize_tab_scan);
        accountLoginTab = rootView.findViewById(R.id.authorize_tab_account_login);
        accountLoginLayout = rootView.findViewById(R.id.authorize_account_login_layout);
        scanLayout = rootView.findViewById(R.id.authorize_scan_layout);

        accountLoginNormalIcon = rootView.findViewById(R.id.authorize_tab_account_login_normal_iv);
        accountLoginDisableIcon = rootView.findViewById(R.id.authorize_tab_account_login_disable_iv);

        scanLineImage = (ImageView) rootView.findViewById(R.id.authorize_scan_line_iv);
        qrCodeFrame = (FrameLayout) rootView.findViewById(R.id.authorize_qr_code_fy);
        refreshButton = (Button) rootView.findViewById(R.id.authorize_refresh_btn);
        tipsText = (TextView) rootView.findViewById(R.id.authorize_tips_tv);
        grayBgImage = (ImageView) rootView.findViewById(R.id.authorize_bottom_gray_bg_iv);
        bgImage = (ImageView) rootView.findViewById(R.id.authorize_bottom_bg_iv);
        // Cast directly, so authorize_bottom_iv in the layout must be a SweepImageView.
        bottomImage = (SweepImageView) rootView.findViewById(R.id.authorize_bottom_iv);

        accountEdit = (EditText) rootView.findViewById(R.id.authorize_account_et);
        passwordEdit = (EditText) rootView.findViewById(R.id.authorize_psw_et);
        loginButton = rootView.findViewById(R.id.authorize_login_btn);

        accountLoginDescText = (TextView) rootView.findViewById(R.id.authorize_account_login_desc_tv);
    }

    //绑定视图监听
    private void bindListeners() {
        refreshButton.setOnClickListener(this);
        scanTab.setOnClickListener(this);
        accountLoginTab.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    //初始化视图
    private void initViews() {
        //灰色背景初始化
        Bitmap grayBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.authorize_bottom_gray);
        // Decoded once at startup and handed to bottomImage before any later reset or sweepIn
        // call.
        bottomImage.setGrayBitmap(grayBitmap);
        //Tab初始化
        scanTab.setSelected(true);
        // The account tab stays disabled until showScanLoginSuccess enables it, and
        // showActivationPending disables it again.
        accountLoginTab.setEnabled(false);
        // Panels are swapped with INVISIBLE rather than GONE, so the hidden panel still keeps its
        // layout space.
        accountLoginLayout.setVisibility(View.INVISIBLE);
        scanLayout.setVisibility(View.VISIBLE);
        //输入的账号
        String account = AppPrefs.getLastDeviceLoginAccount();
        // Prefills the account that rememberAccount saved on an earlier login.
        accountEdit.setText(account);
        //账号登录说明
        Spanned spanned = Html.fromHtml("用手机安装<font color='#DD4041'>示例应用</font>并注册再登录");
        // Html.fromHtml turns the font tag into a colored span inside the description text.
        accountLoginDescText.setText(spanned);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The refresh button hides itself before the listener runs and stays hidden until
        // showRefreshButton is called. The listener is invoked even if no presenter has been set.
        if (id == R.id.authorize_refresh_btn) {
            refreshButton.setVisibility(View.GONE);
            if (refreshListener != null) {
                refreshListener.onClick();
            }
        } else if (id == R.id.authorize_tab_scan) {
            // Tapping the tab that is already selected does nothing, so onTabChanged fires only on
            // a real switch; index 0 is the scan tab and index 1 the account tab.
            if (!scanTab.isSelected()) {
                scanTab.setSelected(true);
                accountLoginTab.setSelected(false);
                accountLoginLayout.setVisibility(View.INVISIBLE);
                scanLayout.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onTabChanged(0);
                }
            }
        } else if (id == R.id.authorize_tab_account_login) {
            // Mirrors the scan branch. A disabled account tab gets no touch clicks, so this branch
            // can run from a tap only after showScanLoginSuccess.
            if (!accountLoginTab.isSelected()) {
                accountLoginTab.setSelected(true);
                scanTab.setSelected(false);
                accountLoginLayout.setVisibility(View.VISIBLE);
                scanLayout.setVisibility(View.INVISIBLE);
                if (callback != null) {
                    callback.onTabChanged(1);
                }
            }
        } else if (id == R.id.authorize_login_btn) {
            // Account and password are passed exactly as typed, including empty strings; any
            // checking is left to the callback.
            String account = accountEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            if (callback != null) {
                callback.onLogin(account, password);
            }
        }
    }

    /**
     * 记住账号
     */
    public void rememberAccount() {
        // Saves only while the account tab is active and the field is non-empty, so a blank field
        // never overwrites the stored account.
        if (accountLoginTab.isSelected()) {
            String account = accountEdit.getText().toString();
            if (!TextUtils.isEmpty(account)) {
                AppPrefs.setLastDeviceLoginAccount(account);
            }
        }
    }

    /**
     * 设置刷新Listener
     *
     * @param refreshListener 点击刷新回调
     */
    public void setQrClickListener(QrCodeEncodeFragment.ClickListener refreshListener) {
        this.refreshListener = refreshListener;
        // The listener is forwarded only if a presenter already exists. setQrCodeFragment does
        // not forward it, so call setQrCodeFragment before this.
        if (presenter != null) {
            presenter.setClickListener(this.refreshListener);
        }
    }

    /**
     * 设置Presenter
     *
     * @param presenter 二维码数据Fragment
     */
    public void setQrCodeFragment(QrCodeEncodeFragment presenter) {
        this.presenter = presenter;
    }

    /**
     * 显示未激活状态
     */
    public void showActivationPending(String deskCode) {
        // performClick runs onClick, which switches panels and reports onTabChanged(0) only if the
        // account tab was selected.
        scanTab.performClick();
        qrCodeFrame.setBackgroundResource(R.drawable.gray_white_rounded_rect);
        tipsText.setText("示例终端尚未激活,请店主扫码激活");
        grayBgImage.setVisibility(View.VISIBLE);
        // Hiding the red background makes bgImage.isShown() false, so the next
        // showScanLoginSuccess plays the full animation again.
        bgImage.setVisibility(View.GONE);
        bottomImage.reset();
        bottomImage.setBackgroundResource(R.drawable.authorize_bottom_gray);
        accountLoginTab.setEnabled(false);
        dispatchScanCode(deskCode);
    }

    /**
     * 展示ScanCode
     *
     * @param scanCode ScanCode
     */
    public void dispatchScanCode(String scanCode) {
        // Does nothing until setQrCodeFragment has supplied a presenter, so codes dispatched
        // before then are dropped.
        if (presenter != null) {
            presenter.showQrCode(scanCode);
        }
    }

    /**
     * 登录失败，清空密码
     */
    public void clearPassword() {
        // Also re-enables the login button, so the user can submit again after a failed attempt.
        setLoginEnabled(true);
        passwordEdit.setText("");
    }

    /**
     * 设置登录可用
     *
     * @param enable 可用
     */
    public void setLoginEnabled(boolean enable) {
        loginButton.setEnabled(enable);
    }

    /**
     * 展示扫码登录后的效果
     *
     * @param scanCode 新的ScanCode
     */
    public void showScanLoginSuccess(String scanCode) {
        //Tab当前不是账号登录Tab，且下方红色背景尚未被展示出来，那么播放全部动画
        if (!accountLoginTab.isSelected() && !bgImage.isShown()) {
            // isShown is also false while rootView or any ancestor is not visible, so a call made
            // then also takes the animation path.
            playScanAnimation();
        } else {
            //更新提示文字
            Spanned spanned = Html.fromHtml("请店员通过<font color='#DD4041'>示例应用</font>扫码登录");
            tipsText.setText(spanned);
        }
        //Tab可以切换
        accountLoginTab.setEnabled(true);
        //显示新的ScanCode
        dispatchScanCode(scanCode);
    }

    /**
     * 显示刷新按钮
     */
    public void showRefreshButton() {
        refreshButton.setVisibility(View.VISIBLE);
    }

    /**
     * 播放扫码登录动画
     */
    private void playScanAnimation() {
        // The scan line moves from one of its own widths to the left of its place to one width to
        // the right, over 2000 ms at constant speed; vertical offsets stay 0.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(2000);
        animation.setInterpolator(new LinearInterpolator());
        scanLineImage.setVisibility(View.VISIBLE);
        scanLineImage.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes the line once the sweep ends so it is not left on screen.
                scanLineImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The red background slides in from one width to the left to its own place in 1000 ms,
        // with the gray strip shown beneath it for the duration.
        TranslateAnimation ta2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0);
        ta2.setDuration(1000);
        ta2.setInterpolator(new LinearInterpolator());
        bgImage.setVisibility(View.VISIBLE);
        grayBgImage.setVisibility(View.VISIBLE);
        bgImage.startAnimation(ta2);
        bottomImage.setBackgroundResource(R.drawable.authorize_bottom_red);
        //横向移动比例
        float ratio = ((float) (grayBgImage.getWidth() - bottomImage.getWidth()) / (float) bottomImage.getWidth());
        //光线超出两翼部分用时
        int lightOutDelay = (int) (ratio * ta2.getDuration());
        // ratio is how much wider the gray strip is than bottomImage, relative to bottomImage's
        // width. For example, gray 1000 px and bottom 800 px give ratio 0.25 and lightOutDelay 250
        // ms, so sweepIn gets 750 and 300 (250 × 1.2). Both widths come from the last layout pass.
        bottomImage.sweepIn((int) (ta2.getDuration() - lightOutDelay), (int) (lightOutDelay * 1.2f));
        ta2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The QR frame turns red as soon as the background starts sliding.
                qrCodeFrame.setBackgroundResource(R.drawable.red_white_rounded_rect);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the red background is in place, the tip text changes and the gray strip
                // beneath it is hidden.
                Spanned spanned = Html.fromHtml("请店员通过<font color='#DD4041'>示例应用</font>扫码登录");
                tipsText.setText(spanned);
                grayBgImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The normal account icon slides in from one width to the left in 500 ms after a 500 ms
        // start offset, so it finishes together with the red background at 1000 ms.
        TranslateAnimation ta3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        ta3.setDuration(500);
        ta3.setStartOffset(500);
        ta3.setInterpolator(new LinearInterpolator());
        ta3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing the disabled icon at the end leaves only the normal icon visible.
                accountLoginDisableIcon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Both icons are shown before the slide starts, so the disabled icon stays visible under
        // the moving normal icon until ta3 ends.
        accountLoginDisableIcon.setVisibility(View.VISIBLE);
        accountLoginNormalIcon.setVisibility(View.VISIBLE);
        accountLoginNormalIcon.startAnimation(ta3);
    }


    /**
     * 设置回调
     *
     * @param callback 回调
     */
    public void setCallback(AuthorizeCallback callback) {
        // Every use checks for null, so passing null silences tab and login reports.
        this.callback = callback;
    }

    /**
     * 显示布局
     *
     * @param visibility 是否显示View
     */
    public void setPanelVisibility(int visibility) {
        // Shows or hides the whole panel and takes a View visibility constant such as VISIBLE,
        // INVISIBLE or GONE.
        rootView.setVisibility(visibility);
    }

    /**
     * 授权方式回调
     */
    public interface AuthorizeCallback {
        //Tab被切换 0:扫码Tab 1:账号登录Tab
        void onTabChanged(int index);

        //准备登录
        void onLogin(String account, String password);
    }
}
