package com.melvaren.app.widget.printer;

import android.bluetooth.BluetoothDevice;

/**
 * 打印结果
 */
public interface PrintCallback {

    /**
     * 所有已连接的打印机都已回复
     */
    void onPrintSuccess();

    /**
     * 一台打印机打印失败
     */
    void onPrintError(BluetoothDevice device);
}
