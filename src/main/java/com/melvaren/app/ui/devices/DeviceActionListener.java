package com.melvaren.app.ui.devices;

/**
 * 设备列表底部的操作: 蓝牙开启时搜索设备, 关闭时打开蓝牙
 */
public interface DeviceActionListener {

    void onSearchClick();

    void onEnableBluetoothClick();
}
