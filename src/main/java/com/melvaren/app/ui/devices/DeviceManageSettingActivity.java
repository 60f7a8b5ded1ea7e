/*
 * Shows seven print-option check boxes for manifests, shipments and purchases, each paired with
 * one boolean in AppPrefs. onCreate finds the boxes, then initData sets the title and copies the
 * stored values into the boxes. Only after that does bindListeners attach this activity as their
 * listener. This order keeps the initial setChecked calls from writing back into AppPrefs, and
 * onCheckedChanged then routes each user toggle by view id to the matching setter.
 */
package com.melvaren.app.ui.devices;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.melvaren.app.application.AppPrefs;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;

/**
 * Edits the manifest options stored in AppPrefs. Each check box maps to one flag and writes it
 * as soon as it is toggled.
 */
public class DeviceManageSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, DeviceManageSettingActivity.class);
        context.startActivity(intent);
    }

    private CheckBox detailCheckBox;
    private CheckBox shipmentCheckBox;
    private CheckBox shipmentCustomerInfoCheckBox;
    private CheckBox shipmentRemarkCheckBox;
    private CheckBox purchaseCheckBox;
    private CheckBox purchaseSupplierCheckBox;
    private CheckBox purchaseRemarkCheckBox;

    /**
     * Reads each flag from AppPrefs into its box; it needs findViews to have run and must run
     * before listeners are attached.
     */
    private void loadCheckBoxStates() {
        boolean detailCheckBoxState = AppPrefs.isManifestDetailCanPrint();
        detailCheckBox.setChecked(detailCheckBoxState);

        boolean shipmentCheckBoxState = AppPrefs.isShipmentCanPrint();
        shipmentCheckBox.setChecked(shipmentCheckBoxState);

        boolean shipmentCustomerInfoCheckBoxState = AppPrefs.isManifestShipmentCustomerInfoEnabled();
        shipmentCustomerInfoCheckBox.setChecked(shipmentCustomerInfoCheckBoxState);

        boolean shipmentRemarkCheckBoxState = AppPrefs.isManifestShipmentRemarkEnabled();
        shipmentRemarkCheckBox.setChecked(shipmentRemarkCheckBoxState);

        boolean purchaseCheckBoxState = AppPrefs.isPurchaseCanPrint();
        purchaseCheckBox.setChecked(purchaseCheckBoxState);

        boolean purchaseSupplierCheckBoxState = AppPrefs.isManifestPurchaseSupplierEnabled();
        purchaseSupplierCheckBox.setChecked(purchaseSupplierCheckBoxState);

        boolean purchaseRemarkCheckBoxState = AppPrefs.isManifestPurchaseRemarkEnabled();
        purchaseRemarkCheckBox.setChecked(purchaseRemarkCheckBoxState);
    }

    @Override
    protected String getPageName() {
        return "蓝牙设备设置页面";
    }

    @Override
    protected void findViews() {
        super.findViews();
        detailCheckBox = (CheckBox) findViewById(R.id.device_manifest_detail_cb);
        shipmentCheckBox = (CheckBox) findViewById(R.id.device_manifest_shipment_cb);
        shipmentCustomerInfoCheckBox = (CheckBox) findViewById(R.id.device_manifest_shipment_customer_info_cb);
        shipmentRemarkCheckBox = (CheckBox) findViewById(R.id.device_manifest_shipment_remark_cb);
        purchaseCheckBox = (CheckBox) findViewById(R.id.device_manifest_purchase_cb);
        purchaseSupplierCheckBox = (CheckBox) findViewById(R.id.device_manifest_purchase_supplier_cb);
        purchaseRemarkCheckBox = (CheckBox) findViewById(R.id.device_manifest_purchase_remark_cb);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText("设置");
        // loadCheckBoxStates runs here, so initData must follow findViews in onCreate.
        loadCheckBoxStates();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // One listener serves all seven boxes, and onCheckedChanged tells them apart by id.
        detailCheckBox.setOnCheckedChangeListener(this);
        shipmentCheckBox.setOnCheckedChangeListener(this);
        shipmentCustomerInfoCheckBox.setOnCheckedChangeListener(this);
        shipmentRemarkCheckBox.setOnCheckedChangeListener(this);
        purchaseCheckBox.setOnCheckedChangeListener(this);
        purchaseSupplierCheckBox.setOnCheckedChangeListener(this);
        purchaseRemarkCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case pairs with one getter in loadCheckBoxStates; a new box needs a field, a load
        // line and a case here, or its state is not saved. Unknown ids are ignored.
        switch (buttonView.getId()) {
            case R.id.device_manifest_detail_cb:
                AppPrefs.setManifestDetailCanPrint(isChecked);
                break;
            case R.id.device_manifest_shipment_cb:
                AppPrefs.setShipmentCanPrint(isChecked);
                break;
            case R.id.device_manifest_shipment_customer_info_cb:
                AppPrefs.setManifestShipmentCustomerInfoEnabled(isChecked);
                break;
            case R.id.device_manifest_shipment_remark_cb:
                AppPrefs.setManifestShipmentRemarkEnabled(isChecked);
                break;
            case R.id.device_manifest_purchase_cb:
                AppPrefs.setPurchaseCanPrint(isChecked);
                break;
            case R.id.device_manifest_purchase_supplier_cb:
                AppPrefs.setManifestPurchaseSupplierEnabled(isChecked);
                break;
            case R.id.device_manifest_purchase_remark_cb:
                AppPrefs.setManifestPurchaseRemarkEnabled(isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manage_setting);
        findViews();
        initData();
        bindListeners();
    }
}
