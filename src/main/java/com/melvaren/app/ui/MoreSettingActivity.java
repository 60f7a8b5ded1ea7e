/*
 * Serves as a menu page of basic settings. onCreate inflates the layout, then binds seven
 * clickable rows, sets the visible title and registers this activity as their shared click
 * listener, in that order. onClick tells the rows apart by view id and opens the matching screen,
 * such as the product, category, specification or unit list, device management, online pay way
 * application or cash register authorization, passing the inherited context. This page is not
 * finished when another screen opens, so going back returns here.
 */
package com.melvaren.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.applypayway.OnlinePayWayListActivity;
import com.melvaren.app.ui.authorize.AuthorizeActivity;
import com.melvaren.app.ui.devices.DeviceManageActivity;
import com.melvaren.app.ui.product.ProductListActivity;
import com.melvaren.app.ui.sku.SkuTypeListActivity;
import com.melvaren.app.ui.type.CategoryListActivity;
import com.melvaren.app.ui.unit.UnitListActivity;
import com.melvaren.app.widget.permission.MMRLinearLayout;

/**
 * 更多基础设置Activity
 */
public class MoreSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 单位设置
     */
    private MMRLinearLayout unitLayout;

    /**
     * 商品管理布局
     */
    private MMRLinearLayout goodsLayout;

    /**
     * 商品分类布局
     */
    private MMRLinearLayout categoryLayout;

    /**
     * 规格管理布局
     */
    private MMRLinearLayout specificationLayout;

    /**
     * 设备管理
     */
    private LinearLayout deviceLayout;

    /**
     * 开通线上支付
     */
    private LinearLayout onlinePayWayLayout;

    /**
     * 开通智能收银
     */
    private LinearLayout cashRegisterLayout;

    /**
     * 当前Activity标题
     * @return 需显示的标题
     */
    @Override
    protected String getPageName() {
        // This name is separate from the visible title, which initData sets to 基础设置.
        return "更多基础设置";
    }

    /**
     * 创建时调用
     * @param savedInstanceState 内容
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById searches the content view
        // that this call installs.
        setContentView(R.layout.activity_more_settting);

        // Views must be bound before initData and initListeners run, because both use the fields
        // set in initViews.
        this.initViews();
        this.initData();
        this.initListeners();
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initViews() {
        super.initViews();

        // Each cast must match the view type declared in the layout for that id, or onCreate fails
        // with a ClassCastException.
        unitLayout = (MMRLinearLayout) findViewById(R.id.more_settings_unit_ly);
        goodsLayout = (MMRLinearLayout) findViewById(R.id.more_settings_goods_ly);
        categoryLayout = (MMRLinearLayout) findViewById(R.id.more_settings_category_ly);
        specificationLayout = (MMRLinearLayout) findViewById(R.id.more_settings_specification_ly);
        deviceLayout = (LinearLayout) findViewById(R.id.more_settings_device_ly);
        onlinePayWayLayout = (LinearLayout) findViewById(R.id.more_settings_online_pay_way_ly);
        cashRegisterLayout = (LinearLayout) findViewById(R.id.more_settings_cash_register_ly);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        super.initData();

        setTitleText("基础设置");
    }

    /**
     * 设置监听
     */
    @Override
    protected void initListeners() {
        super.initListeners();

        // Registering the one activity for all seven rows is what lets onClick switch on the view
        // id instead of using separate listeners.
        unitLayout.setOnClickListener(this);
        goodsLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        specificationLayout.setOnClickListener(this);
        deviceLayout.setOnClickListener(this);
        onlinePayWayLayout.setOnClickListener(this);
        cashRegisterLayout.setOnClickListener(this);
    }

    /**
     * 视图点击
     * @param v 被点击的View
     */
    @Override
    public void onClick(View v) {
        // Each case must match an id registered in initListeners. Clicks from any other view fall
        // through and do nothing.
        switch (v.getId()) {
            case R.id.more_settings_goods_ly:
                // The goods, category, specification and unit rows each open their list screen
                // with no extras.
                ProductListActivity.start(context);
                break;

            case R.id.more_settings_category_ly:
                CategoryListActivity.start(context);
                break;

            case R.id.more_settings_specification_ly:
                SkuTypeListActivity.start(context);
                break;

            case R.id.more_settings_unit_ly:
                UnitListActivity.start(context);
                break;

            case R.id.more_settings_device_ly:
                // 跳转到设备管理界面
                DeviceManageActivity.start(context);
                break;

            case R.id.more_settings_online_pay_way_ly:
                // 跳转到申请开通支付方式列表界面
                OnlinePayWayListActivity.start(context);
                break;

            case R.id.more_settings_cash_register_ly:
                // 收银机授权
                AuthorizeActivity.start(context);
                break;
        }
    }

}
