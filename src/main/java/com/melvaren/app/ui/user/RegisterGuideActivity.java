/*
 * Onboarding page that lists three cloud features and offers register and login buttons. initData
 * fills the toolbar and then binds each feature item by looking up an included item layout and
 * setting its icon, title and description. Every time the page resumes, it checks the current
 * UserManager session and closes itself if a SyncUserAgent user is logged in. As a result, coming
 * back from a successful login or registration leaves the guide closed.
 */
package com.melvaren.app.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.useragent.AbstractSession;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

public class RegisterGuideActivity extends BaseActivity implements View.OnClickListener {

    private View loginView;
    private View registerView;


    /**
     * Fills one included guide item. itemResId selects the item container, and the other three ids
     * are the resources for its icon, title and description.
     */
    private void bindGuideItem(int itemResId, int iconRes, int titleRes, int descriptionRes) {
        View guideItemView = findViewById(itemResId);
        // The assert is checked only when Java assertions are enabled. Otherwise a missing item
        // shows up as a NullPointerException on the next findViewById call.
        assert guideItemView != null;

        ImageView guideIconView = (ImageView) guideItemView.findViewById(R.id.activity_register_guide_item_icon);
        TextView guideTitleView = (TextView) guideItemView.findViewById(R.id.activity_register_guide_item_title);
        TextView guideDescriptionView = (TextView) guideItemView.findViewById(R.id.activity_register_guide_item_description);

        guideIconView.setImageResource(iconRes);
        guideTitleView.setText(titleRes);
        guideDescriptionView.setText(descriptionRes);
    }

    private void initToolbar() {
        titleView.setText(R.string.register_guide_title);
        // titleView and toolbar come from BaseActivity. The close icon replaces the default
        // navigation icon.
        toolbar.setNavigationIcon(R.drawable.close_white);
    }

    private void initItems() {
        // The three items are bound in the same way: multi-store, cloud backup and
        // synchronization, each with its own icon, title and description.
        bindGuideItem(R.id.activity_register_guide_multi_store, R.drawable.guide_muiti_store, R.string.title_multi_store,
                R.string.description_multi_store);
        bindGuideItem(R.id.activity_register_guide_cloud_save, R.drawable.guide_cloud_backup, R.string.title_cloud_backup,
                R.string.description_cloud_backup);
        bindGuideItem(R.id.activity_register_guide_synchronized, R.drawable.guide_synchronized, R.string.title_synchronized,
                R.string.description_synchronized);
    }

    @Override protected String getPageName() {
        return "RegisterGuideActivity";
    }

    @Override protected void initViews() {
        super.initViews();
        loginView = findViewById(R.id.activity_register_guide_login);
        registerView = findViewById(R.id.activity_register_guide_register);
    }

    @Override protected void initData() {
        super.initData();
        initToolbar();
        initItems();
    }

    @Override protected void initListeners() {
        super.initListeners();
        loginView.setOnClickListener(this);
        registerView.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_register_guide_register:
                RegisterActivity.start(activity);
                break;
            case R.id.activity_register_guide_login:
                LoginActivity.start(activity);
                break;
            default:
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_guide);

        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AbstractSession account = UserManager.getInstance(this).getCurrentUser();

        // Counts as logged in only when the session is a SyncUserAgent whose user info reports
        // isLogin. Any other session type counts as logged out.
        boolean isLogin = account instanceof SyncUserAgent && ((SyncUserAgent) account).getUserInfo().isLogin();

        if (isLogin) {
            // Runs on every resume, so a login completed on another page closes the guide as soon
            // as the user comes back to it.
            finish();
        }
    }
}
