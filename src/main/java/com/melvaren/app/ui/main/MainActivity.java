/*
 * Hosts the main screen. A RadioGroup of four tabs drives a ViewPager of ShowHideFragment pages.
 * Around it sit a login/authorization panel, loading and retry dialogs, and a mirror of sale data
 * on a second display. Presenters are bound in onCreate and stored by addListener; the
 * view-interface callbacks below let them move the screen between the authorization panel, loading
 * dialogs and the main view. The firstLaunch flag, set again on logout or scan-login, decides
 * whether showMainView plays the logo animation and starts the sync. Printer helpers are set up in
 * onCreate and released in onDestroy, each according to PrinterMode.
 */
package com.melvaren.app.ui.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.melvaren.app.AppState;
import com.melvaren.app.adapter.TabAdapter;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.base.ShowHideFragment;
import com.melvaren.app.callback.HintView;
import com.melvaren.app.callback.ManifestListener;
import com.melvaren.app.helper.GoodChipPrinterHelper;
import com.melvaren.app.helper.PrinterMode;
import com.melvaren.app.helper.RTPrinterHelper;
import com.melvaren.app.presenter.AppInfoPresenter;
import com.melvaren.app.presenter.BackupPresenter;
import com.melvaren.app.presenter.CountPresenter;
import com.melvaren.app.presenter.LoadingPresenter;
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.ProductListPresenter;
import com.melvaren.app.presenter.ScrollPresenter;
import com.melvaren.app.presenter.listener.ViewActions;
import com.melvaren.app.qrcode.QrCodeEncodeFragment;
import com.melvaren.app.res.cashier.R;
import com.melvaren.app.ui.authorize.AuthorizeView;
import com.melvaren.app.ui.main.checkout.CheckoutFragment;
import com.melvaren.app.ui.main.checkout.CheckoutFragment2;
import com.melvaren.app.ui.main.checkout.ManifestFragment;
import com.melvaren.app.ui.main.checkout.SettingFragment;
import com.melvaren.app.ui.secondscreen.SecondScreenData;
import com.melvaren.app.ui.secondscreen.SecondScreenPresentation;
import com.melvaren.app.util.BitmapUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.FragmentUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.AppInfoView;
import com.melvaren.app.view.MemberDetailView;
import com.melvaren.app.view.SettingsView;
import com.melvaren.app.view.StatusView;
import com.melvaren.app.view.UserView;
import com.melvaren.app.accountbooks.AccountBooksLoadView;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.TipView;
import com.melvaren.app.widget.TouchFeedbackListener;
import com.melvaren.app.widget.fragment.HierarchyViewContainer;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.result.AppInfoResult;

import java.util.List;

/**
 * Implements many view callbacks itself, so every presenter reports back to this one activity.
 * Each callback usually dismisses the shared loadingDialog before showing the next state.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, ManifestListener, HintView, AccountBooksLoadView, SettingsView, AppInfoView, UserView, StatusView, MemberDetailView {

    /**
     * Shared by all loading states. Each new loading dialog replaces the reference, so callers
     * dismiss the old one first where they can.
     */
    private Dialog loadingDialog = null;

    private AuthorizeView authorizeView;
    private ViewPager viewPager;
    private RadioGroup tabGroup;

    private ImageView logoImage;

    private Dialog logoutDialog;
    private View logoutCloseView;
    private Animation rotateAnimation;

    private View debugButton;

    // auth
    private QrCodeEncodeFragment authorizeFragment;

    // 悬浮提示
    private TipView tipView;

    /**
     * Holds exactly four pages in tab order (checkout, manifest, CheckoutFragment2, setting). The
     * index is the same as the ViewPager position and the currentTab value.
     */
    private ShowHideFragment[] fragments;
    private TabAdapter pagerAdapter;
    /**
     * Counts back presses within a two-second window; a delayed task sets it back to 0.
     */
    private int backPressCount;
    /**
     * Index into fragments of the page currently shown. onCheckedChanged uses it to hide the old
     * page before it changes.
     */
    private int currentTab = 0; // 默认显示收银页面

    private ProductListPresenter mainPresenter;
    private ViewActions registerPresenter;
    private ScrollPresenter initPresenter;
    private BackupPresenter loginPresenter;
    private LoadingPresenter syncPresenter;
    private CountPresenter settingsPresenter;
    private AppInfoPresenter appUpdatePresenter;

    private MediaRouter mediaRouter;
    private SecondScreenPresentation presentationDialog;
    /**
     * Keeps the latest data for the second display even when no presentation is showing, so a
     * presentation created later can be filled at once.
     */
    private SecondScreenData presentationState = new SecondScreenData();
    /**
     * Set by onNewIntent and cleared at the end of onResume, so it is only true for the resume
     * that follows a new intent.
     */
    private boolean newIntentReceived;
    /**
     * Number of display lookups tried in the current retry chain; the chain stops once it would
     * pass 20.
     */
    private int presentationRetryCount;
    /**
     * Non-null only while a retry chain is active. onPause clears it, which stops the chain and
     * makes updatePresentationDisplay return false.
     */
    private Runnable presentationCheckTask;

    /**
     * True until showMainView has run once. Logging out and showPhone set it again, so the next
     * showMainView repeats the first-run steps.
     */
    private boolean firstLaunch = true;

    private BookMember bookMember;  // 店员信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter fields are assigned only in addListener. They must be set before load(),
        // scrollToTop() and getCount() are called further down.
        PresenterBinder.attach(this, ProductListPresenter.class, ViewActions.class);
        PresenterBinder.attach(this, ScrollPresenter.class, BackupPresenter.class, LoadingPresenter.class, CountPresenter.class, AppInfoPresenter.class);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cr_activity_main);
        // 防止锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // initViews must run before initFragments, which needs viewPager. initFragments must run
        // before initActionBar, which reuses any restored authorizeFragment.
        initViews();
        initFragments(savedInstanceState);
        initActionBar();
        initExtras();

        mainPresenter.load();
        initPresenter.scrollToTop();

        // The printer mode comes from the presenter's count. Only after it is set do the isModeSet
        // and isBluetoothMode checks below choose which printer helper to start.
        PrinterMode.setMode(settingsPresenter.getCount());
        if (PrinterMode.isModeSet()) {
            RTPrinterHelper.init(this);
        }
        if (PrinterMode.isBluetoothMode()) {
            GoodChipPrinterHelper.init(this);
        }
    }

    @SuppressLint("NewApi")
    private boolean updatePresentationDisplay() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        }
        if (presentationCheckTask == null) {
            return false;
        }

        mediaRouter = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
        MediaRouter.RouteInfo route = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
        Display presentationDisplay = route != null ? route.getPresentationDisplay() : null;

        // An open presentation on a different display is dismissed before one is created on the
        // new display.
        if (presentationDialog != null && presentationDialog.getDisplay() != presentationDisplay) {
            presentationDialog.dismiss();
        }

        if (presentationDisplay != null) {
            presentationDialog = new SecondScreenPresentation(this, presentationDisplay);
            try {
                presentationDialog.show();
                if (SecondScreenData.isValid(presentationState)) {
                    presentationDialog.bindSaleData(presentationState);
                }
                return true;
            } catch (WindowManager.InvalidDisplayException ex) {
                presentationDialog = null;
            }
        }

        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        newIntentReceived = true;
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The second-display retry chain is only started in bluetooth printer mode, from a count
        // of 0.
        if (PrinterMode.isBluetoothMode()) {
            schedulePresentationCheck(0);
        }

        // 检测应用升级
        if (PrinterMode.isModeSet()) {
            // 非当前应用调起
            if (!newIntentReceived) {
                appUpdatePresenter.checkUpdate();
            }
        }
        newIntentReceived = false;
    }

    @Override
    protected void onPause() {
        // Removing the posted task and nulling the field stops any retry chain: a run already
        // queued finds the field null and resets the count.
        viewPager.removeCallbacks(presentationCheckTask);
        presentationCheckTask = null;
        if (presentationDialog != null && presentationDialog.isShowing()) {
            presentationDialog.dismiss();
            presentationDialog = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Presenter state is saved first, then printer helpers are released with the same mode
        // checks used in onCreate, then any open dialogs are dismissed.
        mainPresenter.save();
        if (PrinterMode.isModeSet()) {
            RTPrinterHelper.release();
        }
        if (PrinterMode.isBluetoothMode()) {
            GoodChipPrinterHelper.release();
        }
        DialogUtils.dismissDialog(appUpdateDialog);
        DialogUtils.dismissDialog(loadingDialog);
        DialogUtils.dismissDialog(logoutDialog);
        super.onDestroy();
    }

    @Override
    public void addListener(Presenter listener) {
        // Goes through the types in order and stores the listener in the first field whose type
        // matches; later branches are not checked. Listeners of any other type are only passed to
        // super.
        super.addListener(listener);
        if (listener instanceof ProductListPresenter) {
            mainPresenter = (ProductListPresenter) listener;
        } else if (listener instanceof ViewActions) {
            registerPresenter = (ViewActions) listener;
        } else if (listener instanceof ScrollPresenter) {
            initPresenter = (ScrollPresenter) listener;
        } else if (listener instanceof BackupPresenter) {
            loginPresenter = (BackupPresenter) listener;
        } else if (listener instanceof LoadingPresenter) {
            syncPresenter = (LoadingPresenter) listener;
        } else if (listener instanceof CountPresenter) {
            settingsPresenter = (CountPresenter) listener;
        } else if (listener instanceof AppInfoPresenter) {
            appUpdatePresenter = (AppInfoPresenter) listener;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        viewPager = (ViewPager) findViewById(R.id.activity_main_vp);
        tabGroup = (RadioGroup) findViewById(R.id.activity_main_tab_container);
        logoImage = (ImageView) findViewById(R.id.activity_main_logo_top);
        tipView = (TipView) findViewById(R.id.activity_main_tip_tv);
        debugButton = findViewById(R.id.activity_debug_fragment_btn);

        View authorizePanel = findViewById(R.id.activity_main_authorize_view);
        authorizeView = new AuthorizeView(authorizePanel);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // Checking the checkout tab fires onCheckedChanged only if a listener is already set.
        // initExtras registers it after this, so the first selection here does not go through
        // onCheckedChanged.
        tabGroup.check(R.id.main_tab_checkout);
        authorizeView.setQrClickListener(authorizeCallback);
        authorizeView.setCallback(tabViewCallback);
        // A QR fragment restored by initFragments and still added is reused; otherwise a new one
        // is created with an empty payload and added to its container.
        if (authorizeFragment == null || !authorizeFragment.isAdded()) {
            authorizeFragment = QrCodeEncodeFragment.newInstance("");
            FragmentUtils.addFragment(getSupportFragmentManager(), authorizeFragment, R.id.authorize_qr_code_fy);
        }
        authorizeView.setQrCodeFragment(authorizeFragment);

        authorizeView.setQrClickListener(authorizeCallback);

        // The debug button that opens showHierarchyView is only visible when AppState.initialized
        // is true.
        if (AppState.initialized) {
            debugButton.setVisibility(View.VISIBLE);
        } else {
            debugButton.setVisibility(View.GONE);
        }
    }


    @Override
    protected void initExtras() {
        tabGroup.setOnCheckedChangeListener(this);

        tipView.setOnClickListener(this);
        logoImage.setOnClickListener(this);
        debugButton.setOnClickListener(this);
    }

    private QrCodeEncodeFragment.ClickListener authorizeCallback = new QrCodeEncodeFragment.ClickListener() {
        @Override
        public void onClick() {
            loginPresenter.stop();
        }
    };

    private AuthorizeView.AuthorizeCallback tabViewCallback = new AuthorizeView.AuthorizeCallback() {
        @Override
        public void onLogin(String account, String password) {
            // Empty or null account or password shows a toast and returns before anything is
            // disabled or sent.
            if (TextUtils.isEmpty(account)) {
                ToastUtils.showToast(MainActivity.this, "请输入账号");
                return;
            }
            if (TextUtils.isEmpty(password)) {
                ToastUtils.showToast(MainActivity.this, "请输入密码");
                return;
            }

            // The login button stays disabled after this. The other branches shown here,
            // showMember and showRole, clear the password but do not enable it again.
            authorizeView.setLoginEnabled(false);
            loadingDialog = LoadingDialogs.showLoading(context, "登录中..");
            loginPresenter.resume();
            loginPresenter.setCredentials(account, password);
        }

        @Override
        public void onTabChanged(int position) {
            // Position 1 resumes the login presenter. Position 0 stops it on a later pass of the
            // message loop through viewPager.post. Other positions are ignored.
            if (position == 1) {
                loginPresenter.resume();
            } else if (position == 0) {
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        loginPresenter.stop();
                    }
                });
            }
        }

    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // save 4 fragment's state
        int len = fragments.length;
        // Fragments are saved only if all of them are added. If any is not, the count 0 is stored,
        // and initFragments then builds a fresh set instead of restoring a partial one.
        boolean savable = true;
        for (int i = 0; i < len; i++) {
            if (!fragments[i].isAdded()) {
                savable = false;
                break;
            }
        }

        len = savable ? len : 0;
        outState.putInt("extra.fragmentLen", len);

        for (int i = 0; i < len; i++) {
            // Tags are the class simple name plus the index, e.g. "MainActivity0" to
            // "MainActivity3". initFragments must build the same tags to read them back.
            String fragmentTag = MainActivity.class.getSimpleName() + String.valueOf(i);
            getSupportFragmentManager().putFragment(outState, fragmentTag, fragments[i]);
        }

        super.onSaveInstanceState(outState);
    }

    private void initFragments(Bundle savedInstanceState) {
        // A missing bundle or a stored count of 0 both lead to four new fragments. Otherwise each
        // fragment is looked up by its saved tag.
        int len = savedInstanceState == null ? 0 : savedInstanceState.getInt("extra.fragmentLen");
        if (len == 0) {
            fragments = new ShowHideFragment[]{
                    CheckoutFragment.newInstance(),
                    ManifestFragment.newInstance(),
                    CheckoutFragment2.newInstance(),
                    SettingFragment.newInstance()
            };
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragments = new ShowHideFragment[len];
            for (int i = 0; i < len; i++) {
                String fragmentTag = MainActivity.class.getSimpleName() + String.valueOf(i);
                fragments[i] = (ShowHideFragment) fragmentManager.getFragment(savedInstanceState, fragmentTag);
            }
        }

        // Each page is passed this activity through onContactSelected, whether it was created or
        // restored.
        for (ShowHideFragment f : fragments) {
            f.onContactSelected(this);
        }

        pagerAdapter = new TabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 keeps every page alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(4);

        // Picks up a QR fragment the fragment manager restored by its class-name tag.
        // initActionBar then decides whether to reuse it.
        authorizeFragment = (QrCodeEncodeFragment) getSupportFragmentManager().findFragmentByTag(FragmentUtils.getClassName(QrCodeEncodeFragment.class));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_main_tip_tv) {
            tipView.hide();
        } else if (id == R.id.activity_main_logo_top) {
            showLogoutDialog();
        } else if (id == R.id.dialog_logout_ok) {
            loginPresenter.pause();
            logoutDialog.dismiss();
            firstLaunch = true;
        } else if (id == R.id.dialog_logout_cancel) {

            if (logoutDialog != null) {
                logoutDialog.dismiss();
            }

        } else if (id == R.id.dialog_logout_close) {

            if (logoutDialog != null) {
                logoutDialog.dismiss();
            }

        } else if (id == R.id.activity_debug_fragment_btn) {
            showHierarchyView();
        }
    }

    // 页面选择
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any unknown id maps to position 0.
        int position = 0;
        if (checkedId == R.id.main_tab_checkout) {
            position = 0;
        } else if (checkedId == R.id.main_tab_manifest) {
            position = 1;
        } else if (checkedId == R.id.main_tab_vip) {
            position = 2;
        } else if (checkedId == R.id.main_tab_setting) {
            position = 3;
        }
        // Switching tabs calls onHide on the old page, moves the pager without animation, and
        // activates the new page if it is added. Only when the tab actually changed does it call
        // unregisterReceiver on the new page and update currentTab. Re-selecting the same tab only
        // re-activates it.
        if (position != currentTab) {
            fragments[currentTab].onHide();
        }

        viewPager.setCurrentItem(position, false);
        if (fragments[position].isAdded()) {
            fragments[position].activate();
        }

        if (position != currentTab) {
            fragments[position].unregisterReceiver();
            currentTab = position;
        }

    }


    @Override
    public void showMember(BookMember member) {
        Log.d("MainActivity", "showAuthorizeSuccess");
        // Stores the member, which showMainView later uses for the avatar, and keeps the account
        // but clears the password in the panel.
        mainPresenter.refresh();
        bookMember = member;
        if (authorizeView != null) {
            authorizeView.rememberAccount();
            authorizeView.clearPassword();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled only when no mode is set and the mode is none; otherwise the press does
        // nothing here. Example: a press at 0 s shows a toast, and a second press before 2 s calls
        // mainPresenter.clear(). After 2 s the count goes back to 0.
        if (!PrinterMode.isModeSet() && PrinterMode.isNoneMode()) {
            backPressCount++;
            if (backPressCount < 2) {
                ToastUtils.showToast(context, "再按一次退出应用");
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressCount = 0;
                    }
                }, 2000);
            } else {
                mainPresenter.clear();
            }
        }
    }

    @Override
    protected String getPageName() {
        return "收银机首页";
    }

    @Override
    public void showMainView() {

        Log.d("MainActivity", "showMainView");
        DialogUtils.dismissDialog(loadingDialog);
        authorizeView.setPanelVisibility(View.GONE);
        // Assumes page 0 is a CheckoutFragment, as initFragments creates it. An inactive fragment
        // triggers isValid and save; an active one has its inner fragments hidden and isEditable
        // called.
        CheckoutFragment fragment = (CheckoutFragment) fragments[0];
        if (!fragment.isActive()) {
            mainPresenter.isValid();
            mainPresenter.save();
        } else {
            fragment.hideFragments();
            mainPresenter.isEditable();
        }
        if (fragment.isAdded()) {
            fragment.activate();
        }

        if (bookMember != null) {
            final String avatarUrl = bookMember.getAvatarUrl();

            if (!TextUtils.isEmpty(avatarUrl)) {
                // The avatar drawable is applied to the logo and, in bluetooth mode with a
                // presentation present, copied into presentationState and the second display.
                int drawableResId = BitmapUtils.getAvatarDrawableId(context, avatarUrl);
                logoImage.setImageResource(drawableResId);

                if (firstLaunch) {
                    // 播放收银机logo
                    logoImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation scaleWave = AnimationUtils.loadAnimation(MainActivity.this, R.animator.scale_wave);
                            logoImage.startAnimation(scaleWave);
                        }
                    }, 1000);

                }

                if (PrinterMode.isBluetoothMode() && presentationDialog != null) {
                    presentationState.setAvatarRes(drawableResId);
                    presentationDialog.setAvatar(drawableResId);
                }
            }
        }

        // On first launch only, a cancelable loading dialog appears and the presenter's
        // showLoading runs one second later. firstLaunch is then cleared, so later calls skip both
        // the logo animation and this step.
        if (firstLaunch && syncPresenter != null) {
            Log.d("MainActivity", "startSync");
            loadingDialog = LoadingDialogs.showLoading(context, "初始化数据中...", true);
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncPresenter.showLoading();
                }
            }, 1000);
        }


        firstLaunch = false;
    }

    @Override
    public void showUpgrading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
        loadingDialog = LoadingDialogs.showLoading(context, "正在升级数据..");
        // Upgrade progress dialogs cannot be dismissed by the user; they stay until the next state
        // replaces them.
        loadingDialog.setCancelable(false);
    }

    @Override
    public void showUpgradeSuccess() {
        Log.d("MainActivity", "showUpgradeSuccess");
        if (loadingDialog != null)
            loadingDialog.dismiss();
        loadingDialog = LoadingDialogs.showLoading(context, "初始化..");
        loadingDialog.setCancelable(false);
    }

    @Override
    public void showName2(String errorMsg) {
        Log.d("MainActivity", "showUpgradeFailDialog");
        if (loadingDialog != null)
            loadingDialog.dismiss();
        String buttonText = "重试";
        // The retry button calls refresh, which restarts the same load that led here.
        DialogUtils.showDialogWithButtonListener(context, "数据升级", errorMsg, buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mainPresenter.refresh();
            }
        });
    }

    @Override
    public void showEmail(String deviceId) {
        if (loadingDialog != null)
            loadingDialog.dismiss();
        String buttonText = "重试";
        String info;
        // TextUtils.isEmpty covers both null and "", so either one gives the device-reset text
        // instead of the device-ID text.
        if (!TextUtils.isEmpty(deviceId)) {
            info = "你当前设备ID为" + deviceId + ",请联系客服解决. 客服群: 123456789";
        } else {
            info = "建议您重置此设备";
        }
        DialogUtils.showDialogWithButtonListener(context, "升级失败", info, buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mainPresenter.refresh();
            }
        });
    }

    @Override
    public void showSaveFailure() {
        if (loadingDialog != null)
            loadingDialog.dismiss();

        // After a save failure the login presenter is started again.
        loginPresenter.start();
    }

    @Override
    public void navigateBack() {
        logout();
    }

    @Override
    public void showName(String name) {
        Log.d("MainActivity", "showAuthQrCode");
        DialogUtils.dismissDialog(loadingDialog);
        authorizeView.setPanelVisibility(View.VISIBLE);
        // Shows the authorization panel again over the main view and passes the name to the
        // pending-activation state.
        authorizeView.showActivationPending(name);
    }

    @Override
    public void showPhone(String phone) {
        Log.d("MainActivity", "showBookMemberLoginQrCode");
        DialogUtils.dismissDialog(loadingDialog);
        authorizeView.setPanelVisibility(View.VISIBLE);
        // Scan-login puts the screen back into its first-run state, so the next showMainView plays
        // the logo animation and starts the sync again.
        firstLaunch = true;

        authorizeView.showScanLoginSuccess(phone);
    }

    @Override
    public void showRole(String msg) {
        // Error path: shows the message, clears the password and shows the panel with a refresh
        // button; the null check covers calls made before initViews.
        ToastUtils.showToast(context, msg);
        DialogUtils.dismissDialog(loadingDialog);
        if (authorizeView != null) {
            authorizeView.clearPassword();
            authorizeView.setPanelVisibility(View.VISIBLE);
            authorizeView.showRefreshButton();
        }
    }

    @Override
    public void refreshData() {
        // The first button's listener is empty, so choosing it only closes the dialog and keeps
        // the activity. The second button calls finish.
        DialogUtils.showTwoButtonDialog(context, "温馨提示", "你还有未处理的挂单,是否结束应用?"
                , "处理挂单", "结束", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    @Override
    public void showHint(String tip) {
        tipView.showTextDelayed(tip);
    }

    @Override
    public void onAccountBooksLoaded(String account, List<AccountBooksInfo> books) {

        Log.d("MainActivity", "showAccountBookList");
        // The loaded books are not used here; only the login presenter is started.
        loginPresenter.start();
    }

    private void showLogoutDialog() {

        // The dialog is built once and then reused. Its three buttons send clicks to onClick, and
        // the close button plays the rotate animation each time the dialog is shown.
        if (logoutDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Translucent_NoTitle);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null);
            logoutDialog = builder.setView(view).setCancelable(true).create();
            logoutCloseView = view.findViewById(R.id.dialog_logout_close);
            View accountOut = view.findViewById(R.id.dialog_logout_ok);
            View cancel = view.findViewById(R.id.dialog_logout_cancel);

            logoutCloseView.setOnClickListener(this);
            accountOut.setOnClickListener(this);
            cancel.setOnClickListener(this);

            TouchFeedbackListener touchListener = new TouchFeedbackListener();
            logoutCloseView.setOnTouchListener(touchListener);
            accountOut.setOnTouchListener(touchListener);
            cancel.setOnTouchListener(touchListener);

            rotateAnimation = AnimationUtils.loadAnimation(this, R.animator.rotating_once);
            logoutDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    logoutCloseView.startAnimation(rotateAnimation);
                }
            });
        }

        logoutDialog.show();
    }

    @Override
    public void showUserInfo(UserInfo memberInfo) {
        Log.d("MainActivity", "showAutoRegisterResult");
        // A null user shows the retry dialog from logout; otherwise the register presenter is
        // reset.
        if (memberInfo == null) {
            logout();
        } else {
            registerPresenter.reset();
        }
    }

    @Override
    public void showStatus(int code, String message) {
        DialogUtils.dismissDialog(loadingDialog);
        Log.d("MainActivity", "showSyncResult");
    }

    @Override
    public void showLoading2() {
        Log.d("MainActivity", "showSyncing");
    }

    @Override
    public void hideLoading2() {
        Log.d("MainActivity", "showBgSyncFinished");
    }

    @Override
    public void logout() {
        DialogUtils.dismissDialog(loadingDialog);
        String buttonText = "重试";
        // Despite its name, this shows an init-failure retry dialog. Retry opens a loading dialog
        // and calls scrollToTop, the same call onCreate makes to start.
        DialogUtils.showDialogWithButtonListener(context, "初始化失败", "请保持网络畅通后重试",
                buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadingDialog = LoadingDialogs.showLoading(context, "初始化");
                        initPresenter.scrollToTop();
                    }
                });
    }

    private void schedulePresentationCheck(int delay) {
        // The argument is the attempt count, not a delay; every attempt waits 200 ms. Example:
        // starting from 0 with no display found, attempts 0 to 20 run, 21 in total about 200 ms
        // apart, then a call with 21 posts nothing.
        presentationRetryCount = delay;
        if (presentationRetryCount <= 20) {
            // The field is set before posting, so the null check in updatePresentationDisplay
            // passes on this run.
            presentationCheckTask = new Runnable() {
                public void run() {
                    if (presentationCheckTask != null) {
                        boolean found = updatePresentationDisplay();
                        if (!found) {
                            schedulePresentationCheck(presentationRetryCount + 1);
                        } else {
                            presentationRetryCount = 0;
                        }
                    } else {
                        presentationRetryCount = 0;
                    }
                }
            };
            viewPager.postDelayed(presentationCheckTask, 200);
        }
    }


    @Override
    public void showTransactions(List<Manifest.ManifestTransaction> items) {
        // Items are cached first so a presentation created by updatePresentationDisplay can bind
        // them through presentationState. That lookup returns false unless a retry chain is
        // active.
        presentationState.setTransactions(items);
        if (presentationDialog != null && presentationDialog.isShowing()) {
            presentationDialog.showTransactions(items);
        } else {
            updatePresentationDisplay();
        }
    }

    @Override
    public void showSummary(double money, String remarks, double discountMoney, double changeMoney, double totalMoney) {
        // Like showAmount and showMessage below, the value is always cached and only pushed to the
        // second display when a presentation reference exists.
        presentationState.setTotals(money, remarks, discountMoney, changeMoney, totalMoney);
        if (presentationDialog != null) {
            presentationDialog.setAmounts(money, remarks, discountMoney, changeMoney, totalMoney);
        }
    }

    @Override
    public void showAmount(String name, double restTotalPrice) {
        presentationState.setVip(name, restTotalPrice);
        if (presentationDialog != null) {
            presentationDialog.setVipInfo(name, restTotalPrice);
        }
    }

    @Override
    public void showMessage(String name) {
        presentationState.setBookName(name);
        if (presentationDialog != null) {
            presentationDialog.setBookName(name);
        }
    }

    public void showHierarchyView() {
        HierarchyViewContainer container = new HierarchyViewContainer(this);
        // Lists this activity's fragment stack in a full-size container inside a closable dialog;
        // it is reached only from the debug button.
        container.setItems(FragmentUtils.buildFragmentStack(this));
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        new AlertDialog.Builder(this).setTitle("fragment列表").setView(container)
                .setPositiveButton("关闭", null).setCancelable(true).show();
    }

    @Override
    public void showAppInfo(AppInfoResult result) {
        appUpdatePresenter.showAppInfo(result);
    }

    private AlertDialog appUpdateDialog;

    @Override
    public void showUpdate(AppInfoResult result, final String version) {
        // Opens a new update dialog only when none is showing. Install sends the version to the
        // presenter; the ignore button has no listener and only closes the dialog.
        if (appUpdateDialog == null || !appUpdateDialog.isShowing()) {
            appUpdateDialog = DialogUtils.showTwoButtonDialog(this, "应用更新", "发现新版本, 建议您安装", "安装",
                    "暂时忽略", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            appUpdatePresenter.showVersion(version);
                        }
                    }, null);
        }
    }

    @Override
    public void showNoUpdate() {

    }
}
