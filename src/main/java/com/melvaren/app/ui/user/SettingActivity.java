/*
 * Shows the store settings menu and opens sub-pages for basic info, data initialization and clerk
 * management. onCreate binds a StoreSettings presenter first, then sets the layout and runs
 * initViews, initData and initListeners in that order. bindPresenter keeps the presenter only if
 * it is a StoreSettings. initData then uses it to hide the data initialization row and its divider
 * for a personal edition that is not a clerk edition.
 */
package com.melvaren.app.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.StoreSettings;
import com.melvaren.app.view.AppInfoListener;
import com.melvaren.useragent.result.AppInfoResult;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, AppInfoListener {


    private LinearLayout basicInfoLayout;// 基础信息
    private LinearLayout inventoryManagerLayout;// 库存管理
    private LinearLayout costCalculateLayout;// 进货价核算
    private LinearLayout clerkManagerLayout;// 店员管理
    private LinearLayout deleteStoreLayout;// 删除店铺
    private LinearLayout initDataLayout;// 数据初始化
    private TextView costCalculateTv;

    private View divider;//消除分割线

    /**
     * Null until bindPresenter receives a StoreSettings; while it is null, initData skips the
     * visibility logic and the layout defaults stay in place.
     */
    private StoreSettings storeState;
    @Override
    public void bindPresenter(BasePresenter presenter) {
        super.bindPresenter(presenter);
        // The instanceof check ignores presenters of any other type, so storeState keeps its prior
        // value for them.
        if (presenter instanceof StoreSettings){
            storeState = (StoreSettings) presenter;
        }
    }

    @Override
    public void onAppInfoLoaded(AppInfoResult result) {

    }

    @Override
    public void onAppInfoError(AppInfoResult result, String error) {

    }


    @Override
    protected String getPageName() {
        return "店铺设置";
    }

    @Override
    protected void initViews() {
        super.initViews();

        basicInfoLayout = (LinearLayout) findViewById(R.id.settings_basic_info_ll);// 基础信息

        initDataLayout = (LinearLayout) findViewById(R.id.activity_safe_center_init_data_ly);// 数据初始化

        inventoryManagerLayout = (LinearLayout) findViewById(R.id.settings_inventory_manager_ll);

        costCalculateLayout = (LinearLayout) findViewById(R.id.settings_store_cost_calculate_ll);

        clerkManagerLayout = (LinearLayout) findViewById(R.id.settings_clerk_manager_ll);

        deleteStoreLayout = (LinearLayout) findViewById(R.id.settings_delete_store_ll);

        costCalculateTv = (TextView) findViewById(R.id.settings_store_cost_calculate_tv);

        divider = findViewById(R.id.activity_setting_basic_info_divider_view);
    }

    @Override
    protected void initData() {
        super.initData();
        setTitleText(getString(R.string.setting));

        if (storeState != null){
            boolean personalEdition = storeState.isPersonalEdition();
            boolean clerkEdition = storeState.isClerkEdition();
            // Worked cases: personal true and clerk false hides the row. Personal true with clerk
            // true, or personal false with either clerk value, shows it.
            if (personalEdition && !clerkEdition){
                initDataLayout.setVisibility(View.GONE);
                // The divider is hidden along with the row so that no stray separator line is left
                // behind.
                divider.setVisibility(View.GONE);
            }else {
                initDataLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void initListeners() {
        super.initListeners();

        basicInfoLayout.setOnClickListener(this);

        initDataLayout.setOnClickListener(this);

        inventoryManagerLayout.setOnClickListener(this);

        costCalculateLayout.setOnClickListener(this);

        clerkManagerLayout.setOnClickListener(this);

        deleteStoreLayout.setOnClickListener(this);

        costCalculateTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            //点击基础信息
            case R.id.settings_basic_info_ll:

                // The sub-pages are started with the base class context field and no result
                // request, so nothing flows back to this page.
                BookInfoActivity.start(context);
                break;


            //点击数据初始化界面
            case R.id.activity_safe_center_init_data_ly:
                ClearDataActivity.start(context);
                break;
            //点击店员管理
            case R.id.settings_clerk_manager_ll:
                ClerkManageActivity.start(context);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first in onCreate, ahead of initData, which reads storeState.
        PresenterBinder.bind(this, StoreSettings.class);
        super.onCreate(savedInstanceState);
        // setContentView comes before initViews so the findViewById lookups resolve; initData and
        // initListeners then rely on those views.
        setContentView(R.layout.activity_setting);
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
