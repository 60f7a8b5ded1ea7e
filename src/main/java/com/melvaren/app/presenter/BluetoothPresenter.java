/*
 * Bluetooth presenter: scanning, enabling, discovery, connecting and disconnecting devices, and
 * status queries.
 */
package com.melvaren.app.presenter;

import android.bluetooth.BluetoothDevice;

/**
 * 描述：蓝牙操作Presenter
 */
public interface BluetoothPresenter extends Presenter {

    void startScan();

    void requestEnable();

    void startDiscovery();

    void connect(BluetoothDevice device);

    void disconnect(BluetoothDevice device);

    boolean isConnected(BluetoothDevice device);

    boolean isDiscovering();
}
