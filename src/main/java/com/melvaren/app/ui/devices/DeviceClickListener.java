package com.melvaren.app.ui.devices;

import android.bluetooth.BluetoothDevice;

/**
 * 点击设备: 未连接的去连接, 已连接的询问是否断开
 */
public interface DeviceClickListener {

    void onConnectClick(BluetoothDevice device);

    void onDisconnectClick(BluetoothDevice device);
}
