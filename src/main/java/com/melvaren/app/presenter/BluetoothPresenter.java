package com.melvaren.app.presenter;

import android.bluetooth.BluetoothDevice;

/**
 * 描述：蓝牙操作Presenter
 */
public interface BluetoothPresenter extends Presenter {

    /**
     * Device discovery, connection and pairing state for Bluetooth devices.
     */
    void startScan();

    void stopScan();

    void clearDevices();

    void connect(BluetoothDevice device);

    void disconnect(BluetoothDevice device);

    boolean isPaired(BluetoothDevice device);

    boolean isEnabled();
}
