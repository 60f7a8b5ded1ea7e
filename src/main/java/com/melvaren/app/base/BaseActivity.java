/*
 * Base activity that links a local broadcast receiver to presenters, sets up the toolbar title and
 * back arrow, applies a screen orientation from app metadata, and runs runtime permission
 * requests. Presenters join through addListener. The actions they report via getPermissions form
 * the intent filter registered in onCreate. Each received intent goes to every presenter through
 * handleIntent and dispatchIntent, and onDestroy unregisters the receiver and releases every
 * presenter. Permission requests all use request code 100, so onRequestPermissionsResult can route
 * the outcome to onPermissionGranted or showPermissionDenied.
 */
package com.melvaren.app.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.view.BaseView;
import com.melvaren.lib.common.analytics.FlurryTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 说明: Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseView {

    /**
     * 页面名称,默认为标题文本(没有标题时为类名)
     */
    protected String getPageName() {
        // Falls back to the class's simple name when no title is given, so the analytics call in
        // onStart always gets a non-null name.
        String title = getTitleText();
        return title != null ? title : getClass().getSimpleName();
    }

    /**
     * 当前Activity
     */
    protected Context context = this;

    protected Activity activity = this;

    /**
     * 标题栏
     */
    protected Toolbar toolbar;
    /**
     * 标题栏文本
     */
    protected TextView titleView;
    /**
     * app图标
     */
    protected ImageView logoView;
    /**
     * 标题栏Action
     */
    protected ActionBar actionBar;

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the orientation from app metadata is applied again each time the
        // activity returns to the foreground.
        setRequestedOrientation(getScreenOrientation());
        FlurryTracker.onPageView(getPageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The filter is built once, inside registerReceiver, from the presenters listed at that
        // moment; presenters added later receive intents only for actions already in it.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleIntent(intent);
            }
        };
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before releasing the presenters stops any further intent from reaching a
        // released presenter.
        unregisterReceiver();
        //释放监听到的所有Presenter
        for (Presenter presenter : listeners) {
            presenter.release();
        }
        super.onDestroy();
    }

    /**
     * Finds the title bar views and then shows getTitleText; a null title leaves the layout's own
     * text as it is.
     */
    protected void initViews() {
        findTitleViews();
        String title = getTitleText();
        if (titleView != null && title != null) {
            titleView.setText(title);
        }
    }

    /**
     * 标题栏文本,子类重写
     */
    protected String getTitleText() {
        return null;
    }

    protected void findViews() {
        findTitleViews();
    }

    /**
     * Any of these stays null when the current layout lacks that id, which is why callers check
     * before use.
     */
    private void findTitleViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.title_tv);
        logoView = (ImageView) findViewById(R.id.logo_iv);
    }

    /**
     * 设置标题栏文本
     */
    protected void setTitleText(String title) {
        // Looks the views up lazily, so the title can be set even before initViews or findViews
        // has run.
        if (titleView == null) {
            findTitleViews();
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected void initData() {

    }

    protected void initFragments() {

    }

    protected void initListeners() {

    }

    protected void bindListeners() {

    }

    protected void initActionBar() {
        // Needs toolbar to have been found first, otherwise nothing is set up; the built-in title
        // is hidden because titleView shows it, and the up arrow uses icon_back.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.icon_back);
            }
        }
    }

    protected void initExtras() {

    }

    /**
     * 广播的接收器
     */
    private BroadcastReceiver receiver;

    /**
     * 需要监听广播的Presenter
     */
    private List<Presenter> listeners = new ArrayList<>();

    /**
     * 添加需要监听广播的Presenter
     */
    @Override
    public void addListener(Presenter presenter) {
        listeners.add(presenter);
        // The cast requires each presenter given here to be a BasePresenter; it is already in the
        // broadcast list when bindPresenter runs.
        bindPresenter((BasePresenter) presenter);
    }

    /**
     * 子类重写以持有绑定的Presenter
     */
    protected void bindPresenter(BasePresenter presenter) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandle = true;
        // The toolbar's up arrow acts as the back button, and the event counts as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            isHandle = super.onOptionsItemSelected(item);
        }
        return isHandle;
    }

    /**
     * 收到广播,子类重写时调用super以回调Presenter
     */
    protected void handleIntent(Intent intent) {
        // The receiver created in onCreate calls this once for each intent it gets.
        dispatchIntent(intent);
    }

    protected void dispatchIntent(Intent intent) {
        //回调广播
        for (Presenter listener : listeners) {
            listener.handleIntent(intent);
        }
    }

    /**
     * 获取需要注册的广播
     */
    protected String[] getActions() {
        ArrayList<String> actions = new ArrayList<>();
        for (Presenter listener : listeners) {
            // Concatenates each presenter's getPermissions strings in list order, keeping
            // duplicates; with no presenters the result is an empty array.
            actions.addAll(Arrays.asList(listener.getPermissions()));
        }
        return actions.toArray(new String[actions.size()]);
    }

    private void registerReceiver() {
        //使用本地广播管理器注册
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);

        //设置接收广播的类型
        IntentFilter intentFilter = new IntentFilter();
        String[] actions = getActions();
        for (String action : actions) {
            intentFilter.addAction(action);
        }

        //接收广播
        manager.registerReceiver(receiver, intentFilter);
    }

    private void unregisterReceiver() {
        //使用本地广播管理器注销广播
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * 获取应用的方向
     *
     * @return 屏幕方向,未配置时为竖屏
     */
    private int getScreenOrientation() {
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            // Missing metadata or a missing ACTIVITY_ORIENTATION key leaves portrait, and a
            // NameNotFoundException is ignored with the same result.
            if (info != null && info.metaData != null) {
                screenOrientation = info.metaData.getInt("ACTIVITY_ORIENTATION",
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return screenOrientation;
    }

    /**
     * 检查权限，如未授权请求授权
     *
     * @param permission 权限
     * @param tips       请求授权的弹出的提示语
     */
    public void requestPermission(final String permission, String tips) {
        int check = ContextCompat.checkSelfPermission(this, permission);
        // Three outcomes: if the permission is already granted, onPermissionGranted runs at once;
        // if the user denied it before, a dialog shows tips and its button starts the request;
        // otherwise the system request starts directly. All requests use code 100 to match
        // onRequestPermissionsResult.
        if (check != PackageManager.PERMISSION_GRANTED) {
            // 没有权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                //自动申请被拒绝，需要手动申请
                if (TextUtils.isEmpty(tips)) {
                    tips = "此项服务需要您授权对应权限,请您允许";
                }
                DialogUtils.showDialogWithListener(this.context, "应用授权", tips, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, 100);
                    }
                });
            } else {
                //直接请求授权
                ActivityCompat.requestPermissions(this, new String[]{permission}, 100);
            }
        } else {
            // 权限已被授予
            onPermissionGranted(new String[]{permission});
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // Only the first result is checked, so with several permissions the first decides
                // for all; an empty array, as from an interrupted request, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //权限已被授权
                    this.onPermissionGranted(permissions);
                } else {
                    //显示缺少权限提示
                    showPermissionDenied(permissions);
                }
                break;
            }
        }
    }

    /**
     * 子类重写该接口处理权限授权成功后的事务
     *
     * @param permissions 已授权的权限
     */
    protected void onPermissionGranted(String[] permissions) {

    }

    /**
     * 权限申请被拒绝则显示此对话框,子类重写该接口对此进行处理
     *
     * @param permissions 被拒绝的权限
     */
    protected AlertDialog showPermissionDenied(final String[] permissions) {
        // The positive button asks again for the same permissions with code 100, so the answer
        // comes back to onRequestPermissionsResult; the negative button is given no listener.
        return DialogUtils.showTwoButtonDialog(this.context, "应用授权",
                "请您先在应用管理或权限管理中授权应用权限",
                "重新授权", "不授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(BaseActivity.this, permissions, 100);
                    }
                }, null);
    }
}
