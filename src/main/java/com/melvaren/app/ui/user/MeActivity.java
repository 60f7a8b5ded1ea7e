/*
 * Shows the current user's profile header, membership state and links to settings, feedback, about
 * and the purchase page. User data comes from a CursorLoader with id 0 on the user-info provider
 * URI. onLoadFinished parses each cursor into userInfo and then either closes the page or redraws
 * the header through refreshUserInfo. refreshUserInfo also asks the MePresenter to load data, and
 * the presenter can answer through the MeView methods showMember and setBackgroundNormal. When
 * online, onCreate also requests fresh user info from UserService, separately from the loader.
 */
package com.melvaren.app.ui.user;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.MePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.util.BitmapUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.MeView;
import com.melvaren.app.ui.AboutActivity;
import com.melvaren.app.ui.WebViewActivity;
import com.melvaren.app.ui.feedback.FeedbackActivity;
import com.melvaren.app.widget.draggable.HeadRelativeLayout;
import com.melvaren.lib.common.utils.NetworkUtils;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.lib.modservice.service.UserService;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

/**
 * Shows the current user read from UserInfoProvider, member status, and links to the settings pages.
 */
public class MeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
        MeView {

    /**
     * Null until the loader first delivers. While it is null, refreshUserInfo keeps the user row
     * hidden.
     */
    private UserInfo userInfo;

    private ImageView backgroundIv;
    private TextView descriptionTv;
    private ImageView userIconIv;
    private RelativeLayout userInfoRl;

    private RelativeLayout memberRl;
    private ImageView memberIconIv;
    private TextView memberTv;

    private LinearLayout feedbackLy;
    private LinearLayout aboutLy;
    private LinearLayout safeCenterLy;

    private HeadRelativeLayout headLayout;

    private MePresenter presenter;

    @Override protected String getPageName() {
        return "我";
    }

    @Override protected void initViews() {
        super.initViews();
        backgroundIv = (ImageView) findViewById(R.id.activity_me_title_bg);
        descriptionTv = (TextView) findViewById(R.id.me_title_user_description_tv);
        userIconIv = (ImageView) findViewById(R.id.settings_user_icon_iv);
        userInfoRl = (RelativeLayout) findViewById(R.id.me_user_info_rl);
        backgroundIv = (ImageView) findViewById(R.id.activity_me_title_bg);
        memberIconIv = (ImageView) findViewById(R.id.me_member_icon);
        memberTv = (TextView) findViewById(R.id.me_member_tv);
        memberRl = (RelativeLayout) findViewById(R.id.me_member_rl);
        feedbackLy = (LinearLayout) findViewById(R.id.settings_feedback_ly);
        aboutLy = (LinearLayout) findViewById(R.id.settings_about_ly);
        safeCenterLy = (LinearLayout) findViewById(R.id.settings_safe_center_ly);
        headLayout = (HeadRelativeLayout) findViewById(R.id.activity_me_head_rl);
    }

    @Override protected void initData() {
        super.initData();
        // The first refresh runs before the loader is started, so userInfo is still null here and
        // the user row starts out hidden.
        refreshUserInfo();
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        // The presenter reloads on every refresh, both from initData and after each loader result.
        presenter.loadData();

        headLayout.setDampingEffect(true);
        headLayout.setHeadOffset(185);

        if (userInfo == null) {
            userInfoRl.setVisibility(View.GONE);
        } else {
            String displayName = userInfo.getDisplayName();
            // The row is shown only when both the token and the display name are non-empty. For
            // example, a token with an empty display name hides the row.
            if (TextUtils.isEmpty(userInfo.getToken()) || TextUtils.isEmpty(displayName)) {
                userInfoRl.setVisibility(View.GONE);
            } else {
                userInfoRl.setVisibility(View.VISIBLE);
                // With display name "Ann" and user id 42, this sets the text to "Ann  (麦号:42)",
                // with two spaces before the bracket.
                descriptionTv.setText(String.format("%s  (麦号:%s)", displayName, userInfo.getUserId()));
                String icon = userInfo.getAvatarUrl();
                if (!TextUtils.isEmpty(icon)) {
                    // The avatar string is mapped to a local drawable id. An empty avatar string
                    // leaves the current icon in place.
                    int res = BitmapUtils.getAvatarDrawableId(activity, icon);
                    userIconIv.setImageResource(res);
                }
            }
        }
    }

    @Override protected void initListeners() {
        feedbackLy.setOnClickListener(this);
        aboutLy.setOnClickListener(this);
        safeCenterLy.setOnClickListener(this);
        userInfoRl.setOnClickListener(this);
        memberRl.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            // 安全中心
            case R.id.settings_safe_center_ly:
                startActivity(new android.content.Intent(activity, SettingActivity.class));
                break;
            // 意见反馈
            case R.id.settings_feedback_ly:
                FeedbackActivity.launch(activity);
                break;
            // 关于
            case R.id.settings_about_ly:
                AboutActivity.start(activity);
                break;
            // 个人信息
            case R.id.me_user_info_rl:
                UserInfoActivity.start(activity);
                break;
            case R.id.me_member_rl:
                AbstractSession account = UserManager.getInstance(this).getCurrentUser();
                // Only a SyncUserAgent session has a current book id. Any other session, including
                // no session, gets the login toast.
                if (account instanceof SyncUserAgent) {
                    String url;
                    // The base address is chosen by the server debug flag, and the current book id
                    // is then appended as the value of the bid parameter.
                    if (com.melvaren.useragent.server.ServerConfig.isDebug()) {
                        url = "http://203.0.113.9:8088/paycenter/terminal/h5?page=professional&bid=";
                    } else {
                        url = "http://shop.example/terminal/h5?page=professional&bid=";
                    }
                    url += ((SyncUserAgent) account).getCurrentBookId();

                    WebViewActivity.startWithCache(MeActivity.this, url, "购买服务", true);
                } else {
                    ToastUtils.showToast(this, "请先登录云铺账号");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.bind(this, MePresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);

        initViews();
        initData();
        initListeners();

        // Id 0 is the only id onCreateLoader builds a loader for, and it is the same id that
        // onDestroy destroys.
        getSupportLoaderManager().initLoader(0, null, this);

        // 有网络时更新用户信息
        if (NetworkUtils.isConnected(activity)) {
            // A network request is made only when a connection exists. Otherwise the page shows
            // whatever the provider already holds.
            UserService.startRequestUserInfo(activity);
        }
    }

    @Override
    protected void onDestroy() {
        getSupportLoaderManager().destroyLoader(0);
        super.onDestroy();
    }

    @Override public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == 0) {
            Uri uri = ProviderUris.UserInfoUris.userInfoUri(getPackageName());

            return new CursorLoader(this, uri, null, null, null, null);
        }

        // Any id other than 0 gets no loader.
        return null;
    }

    @Override public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
        // The page closes when the token is empty but a display name exists. With an empty token
        // and an empty name it only redraws, which hides the user row. With a token and a name it
        // shows the row.
        userInfo = CursorModelParser.parseUserInfo(data);

        if (TextUtils.isEmpty(userInfo.getToken()) && !TextUtils.isEmpty(userInfo.getDisplayName())) {
            finish();
        } else {
            refreshUserInfo();
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
    }

    @Override
    public void bindPresenter(BasePresenter presenter) {
        super.bindPresenter(presenter);
        if (presenter instanceof MePresenter) {
            this.presenter = (MePresenter) presenter;
        }
    }

    @Override
    public void showMember(String name) {
        // Switches the member icon, label and header background to the member variant.
        memberIconIv.setImageResource(R.drawable.professional_active);
        memberTv.setText("银麦会员");
        backgroundIv.setImageResource(R.drawable.bg_homepage_vip);
    }

    @Override
    public void setBackgroundNormal() {
        // Resets only the header background. The member icon and label are left unchanged.
        backgroundIv.setImageResource(R.drawable.bg_homepage_normal);
    }
}
