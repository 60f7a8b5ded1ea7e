/*
 * Lists Bluetooth devices and lets the user search, enable Bluetooth, connect and disconnect,
 * acting as the BluetoothView of a BluetoothPresenter. onCreate binds the presenter, sets up the
 * views and asks it to start scanning. Row actions from DeviceAdapter arrive through the click and
 * action listener methods, which show a loading dialog and call the presenter. The presenter
 * answers through the show and hide methods, which close the shared progressDialog and then
 * refresh the adapter or show a toast or a dialog. progressDialog is one field reused by every
 * step, so each new loading dialog replaces the previous reference.
 */
package com.melvaren.app.ui.devices;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.BluetoothPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.BluetoothView;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.bluetooth.PrinterConnectionManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceManageActivity extends BaseActivity implements BluetoothView, DeviceClickListener,
        DeviceActionListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, DeviceManageActivity.class);
        context.startActivity(intent);
    }

    /**
     * Set only by bindPresenter; every user action, onActivityResult and startScan dereference it.
     */
    BluetoothPresenter presenter;
    DeviceAdapter deviceAdapter;

    /**
     * One loading dialog shared by search, pairing and connecting; the show methods dismiss
     * whatever it currently holds.
     */
    private Dialog progressDialog;
    private ListView devicesListView;

    /**
     * Built once in showDisconnectDialog and reused; the two text fields below belong to its view.
     */
    AlertDialog disconnectDialog;
    private TextView disconnectTitleText;
    private TextView disconnectConfirmText;

    /**
     * Built on the first failure report and reused afterwards.
     */
    AlertDialog failedDialog;

    /**
     * Cancel is wired once when the dialog is built, but confirm is rebound on every call because
     * it must capture the device passed in; otherwise it would disconnect the first device ever
     * shown.
     */
    private void showDisconnectDialog(final BluetoothDevice device) {
        if (disconnectDialog == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            View view = View.inflate(context, R.layout.dialog_device_disconnect, null);
            disconnectTitleText = (TextView) view.findViewById(R.id.dialog_disconnect_title_tv);
            TextView cancelText = (TextView) view.findViewById(R.id.dialog_disconnect_cancel_tv);
            disconnectConfirmText = (TextView) view.findViewById(R.id.dialog_disconnect_confirm_tv);

            dialogBuilder.setView(view);
            // The dialog is not cancelable, so only its two buttons close it.
            dialogBuilder.setCancelable(false);
            disconnectDialog = dialogBuilder.create();

            cancelText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    disconnectDialog.dismiss();
                }
            });
        }

        // The title uses the device name and falls back to its address; if both are empty, the
        // title keeps its previous text.
        String name = device.getName();
        if (TextUtils.isEmpty(name)) {
            name = device.getAddress();
        }
        if (!TextUtils.isEmpty(name)) {
            disconnectTitleText.setText("是否断开与" + name + "的连接");
        }

        disconnectConfirmText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                disconnectDialog.dismiss();

                presenter.disconnect(device);
            }
        });

        disconnectDialog.show();
    }

    @Override
    public void bindPresenter(BasePresenter presenter) {
        super.bindPresenter(presenter);
        // Presenters of other types go to the base class but are not kept here.
        if (presenter instanceof BluetoothPresenter) {
            this.presenter = (BluetoothPresenter) presenter;
        }
    }

    @Override
    public void onSearchClick() {
        // The search spinner stays until a presenter callback dismisses progressDialog.
        progressDialog = LoadingDialogs.showLoading(context, "正在进行搜索");
        presenter.startDiscovery();
    }

    @Override
    public void onEnableBluetoothClick() {
        ToastUtils.showToast(context, "正在启用蓝牙");
        presenter.requestEnable();
    }

    @Override
    public void onDisconnectClick(BluetoothDevice disconnectDevice) {
        showDisconnectDialog(disconnectDevice);
    }

    @Override
    public void showDevices(List<BluetoothDevice> connectedDevices, List<BluetoothDevice> pairedDevices, List<BluetoothDevice> newDevices) {
        // Paired devices come first, then newly found ones, in one unconnected list; connected
        // devices go to the adapter separately.
        List<BluetoothDevice> unConnectedDevices = new ArrayList<>();
        unConnectedDevices.addAll(pairedDevices);
        unConnectedDevices.addAll(newDevices);
        // The first call creates and attaches the adapter with both listeners; later calls swap
        // its lists and notify it.
        if (deviceAdapter == null) {
            deviceAdapter = new DeviceAdapter(context);
            deviceAdapter.setConnectedDevices(connectedDevices);
            deviceAdapter.setUnconnectedDevices(unConnectedDevices);
            deviceAdapter.setDeviceClickListener((DeviceClickListener) this);
            deviceAdapter.setDeviceActionListener((DeviceActionListener) this);
            devicesListView.setAdapter(deviceAdapter);
        } else {
            deviceAdapter.setConnectedDevices(connectedDevices);
            deviceAdapter.setUnconnectedDevices(unConnectedDevices);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showScanning() {
        // Closes the spinner and shows a toast saying the phone lacks Bluetooth support.
        DialogUtils.dismissDialog(progressDialog);
        ToastUtils.showToast(context, "当前手机不支持蓝牙功能");
    }

    @Override
    public void showConnecting(BluetoothDevice pairedDevice) {
        DialogUtils.dismissDialog(progressDialog);
        // Any current spinner, such as the one from onConnectClick, is replaced by a pairing
        // spinner.
        progressDialog = LoadingDialogs.showLoading(context, "正在配对");
    }

    @Override
    public void showConnected(BluetoothDevice pairedDevice) {
        DialogUtils.dismissDialog(progressDialog);
    }

    @Override
    public void showDisconnected(BluetoothDevice failDevice) {
        DialogUtils.dismissDialog(progressDialog);
        // Built lazily; its single button redraws the device list before closing.
        if (failedDialog == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            View view = View.inflate(context, R.layout.dialog_device_failed_connect, null);
            TextView cancelText = (TextView) view.findViewById(R.id.dialog_device_failed_connect_tv);

            dialogBuilder.setView(view);
            dialogBuilder.setCancelable(false);

            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deviceAdapter.notifyDataSetChanged();
                    failedDialog.dismiss();
                }
            });
            failedDialog = dialogBuilder.create();
        }
        failedDialog.show();
    }

    @Override
    public void onConnectClick(BluetoothDevice connectDevice) {
        progressDialog = LoadingDialogs.showLoading(context, "正在连接中");
        presenter.connect(connectDevice);
    }

    @Override
    public void showDevice(BluetoothDevice connectFailedDevice) {
        DialogUtils.dismissDialog(progressDialog);
        // A toast reports failed pairing, and the list is redrawn.
        ToastUtils.showToast(context, "配对失败");
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void showEmpty() {
        DialogUtils.dismissDialog(progressDialog);
        ToastUtils.showToast(context, "蓝牙打开失败");
    }

    @Override
    public void showError() {
        DialogUtils.dismissDialog(progressDialog);
    }

    /**
     * 蓝牙未开启: 列表只有打开蓝牙的操作
     */
    @Override
    public void hideScanning() {
        DialogUtils.dismissDialog(progressDialog);
        // The paired and new lists are the same empty list, so only connected devices from the
        // PrinterConnectionManager singleton are shown.
        List<BluetoothDevice> none = new ArrayList<>();
        showDevices(PrinterConnectionManager.getInstance().getConnectedDevices(), none, none);
    }

    @Override
    protected String getPageName() {
        return "蓝牙设备管理";
    }

    @Override
    protected void findViews() {
        super.findViews();
        devicesListView = (ListView) findViewById(R.id.devices_manage_lv);
    }

    @Override
    protected void initData() {
        super.initData();
        String title = context.getResources().getString(R.string.settings_devices);
        titleView.setText(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, goes to the presenter.
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is bound before super.onCreate; startScan at the end of this method relies
        // on presenter being set by then.
        PresenterBinder.bind(this, BluetoothPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manage);
        findViews();
        initActionBar();
        initData();
        bindListeners();

        // startScan runs only after findViews, so any device callback finds devicesListView
        // already set.
        presenter.startScan();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // All three dialogs are dismissed so none leaks its window after the activity is gone.
        DialogUtils.dismissDialog(progressDialog);
        DialogUtils.dismissDialog(failedDialog);
        DialogUtils.dismissDialog(disconnectDialog);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The settings item opens DeviceManageSettingActivity; other items go to the base
            // class.
            case R.id.menu_device_item_setting:
                DeviceManageSettingActivity.start(context);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
