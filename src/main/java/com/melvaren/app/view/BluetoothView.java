/*
 * Bluetooth view contract for discovery and connection. It shows one device or three grouped
 * lists, scanning start and stop, connecting, connected and disconnected states per device, and
 * empty or error screens.
 */
package com.melvaren.app.view;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * 蓝牙设备
 */

public interface BluetoothView extends BaseView {

    void showDevice(BluetoothDevice device);

    /**
     * 配对/扫描到的设备
     *
     * @param paired 已配对的设备
     * @param bond   正在配对的设备
     * @param others 扫描到的"其他"设备
     */
    void showDevices(List<BluetoothDevice> paired, List<BluetoothDevice> bond, List<BluetoothDevice> others);

    void showConnecting(BluetoothDevice device);

    void showConnected(BluetoothDevice device);

    void showDisconnected(BluetoothDevice device);

    void showScanning();

    void hideScanning();

    void showEmpty();

    void showError();

}
