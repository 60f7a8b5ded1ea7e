/*
 * Connects the USB printer driver to device discovery and prints receipts through a singleton.
 * init() sets up the driver, registers a receiver for USB attach and detach, and registers the
 * device monitor. A print with no connection stores the text and asks the monitor for permitted
 * devices. onDevicesResult then tries each device until one connects, prints the stored text,
 * reports to the one-shot connection callback and notifies every weakly held state listener.
 * release() undoes init(). printOrder, addListener and openDrawer all rely on the driver and
 * monitor set in setup, so init() must come first.
 */
package com.melvaren.app.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.melvaren.app.widget.bluetooth.ReceiptFormatter;
import com.melvaren.app.widget.bluetooth.UsbDeviceMonitor;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Manifest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RTPrinterHelper implements UsbDeviceMonitor.DeviceListener {

    private Context context;
    private UsbManager usbManager;

    private UsbPrinterDriver usbDriver;
    private UsbDeviceMonitor usbScanner;

    private RTPrinterHelper() {}


    private static RTPrinterHelper instance;

    public static RTPrinterHelper getInstance() {
        if (instance == null) {
            instance = new RTPrinterHelper();
        }
        return instance;
    }



    public static void init(Context context) {
        getInstance().setup(context);
    }

    public static void release() {
        getInstance().teardown();
    }

    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action) ||
                    UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // Any attach or detach starts a rescan with empty text and no callback, so nothing
                // is printed, but state listeners learn the new connection state.
                connect(null);
            }
        }
    };

    private void setup(Context context) {
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        this.usbDriver = UsbPrinterDriver.getInstance();
        this.usbScanner = new UsbDeviceMonitor(context);

        // The handler is created on the calling thread's Looper and only logs the driver's flags.
        UsbMessageHandler handler = new UsbMessageHandler();
        this.usbDriver.setHandler(handler);
        this.usbDriver.setUsbManager(usbManager);

        initialized = true;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(usbReceiver, intentFilter);

        this.usbScanner.register();
    }

    private void teardown() {
        context.unregisterReceiver(usbReceiver);
        if (usbScanner != null) {
            usbScanner.unregister();
        }
        if(usbDriver != null) {
            usbDriver.disconnect();
        }
        initialized = false;

        // usbDriver is left set. It was disconnected just above.
        context = null;
        usbScanner = null;
        usbManager = null;

        clearListeners();
    }


    private boolean initialized = false;

    public void printOrder(BookInfo bookInfo, Manifest manifest, ReceiptFormatter.PrintOptions options,
                                    ConnectionListener callback) {
        // Before init(), or after release(), the call does nothing and the callback is never
        // invoked.
        if (initialized) {
            options.lineWidth = 47;
            String text = ReceiptFormatter.buildReceipt(bookInfo, manifest, options).toString();
            // 如果设备存在
            if (usbDriver.isConnected()) {
                printText(text);
            } else {
                // 否则重新搜索设备后再打印
                scanAndPrint(text, callback);
            }
        }
    }

    /**
     * 在打印之前要连接USB打印机
     *
     */
    public void connect(ConnectionListener callback) {
        // Scanning with empty text makes onDevicesResult connect without printing anything.
        scanAndPrint("", callback);
    }

    /**
     * This is the pending text for the next scan result. Each scan overwrites it, so a connect()
     * issued before the result arrives replaces pending receipt text with an empty string.
     */
    private String printText;

    /**
     * Held weakly so the helper does not keep a caller alive. If it has been collected, the scan
     * result is reported only to state listeners.
     */
    private WeakReference<ConnectionListener> connectionListener = new WeakReference<>(null);

    // 查询USB设备
    private void scanAndPrint(String text, ConnectionListener callback) {
        printText = text;
        usbScanner.requestPermissions(this);
        connectionListener = new WeakReference<>(callback);
    }

    private boolean printText(String text) {
        boolean isSuccess = false;

        if (usbDriver.isConnected()) {
            // Success here means only that the driver was connected. The driver's writes return no
            // transfer result.
            usbDriver.printText(text);
            usbDriver.cutPaper();
            isSuccess = true;
        }

        return isSuccess;
    }

    private void notifyListeners(boolean connected) {
        // An iterator is used so collected listeners can be removed while the list is walked.
        Iterator<WeakReference<StateListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<StateListener> listenerWeakReference = iterator.next();
            StateListener current = listenerWeakReference.get();
            if (current == null) {
                iterator.remove();
                continue;
            }
            current.onStateChanged(connected);
        }
    }

    private List<WeakReference<StateListener>> listeners = new ArrayList<>();

    public void addListener(StateListener listener) {
        listeners.add(new WeakReference<>(listener));
        // Adding a listener while disconnected starts a scan. The immediate notify below then
        // gives every listener the current state, and the scan result notifies them again later.
        if (!usbDriver.isConnected()) {
            connect(null);
        }
        notifyListeners(usbDriver.isConnected());
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    public boolean openDrawer() {
        boolean isSuccess = false;

        if (usbDriver.isConnected()) {
            // Returns true whenever the driver is connected, without confirming the drawer opened.
            usbDriver.sendPulse(UsbPrinterDriver.DRAWER_PIN, UsbPrinterDriver.DRAWER_ON, UsbPrinterDriver.DRAWER_OFF);
            isSuccess = true;
        }

        return isSuccess;
    }




    @Override
    public void onDevicesResult(List<UsbDevice> availableDevices, boolean isPermitted) {
        if (isPermitted) {
            // reset() writes only if a connection already exists, because the driver drops writes
            // otherwise.
            usbDriver.reset();

            for (UsbDevice current : availableDevices) {
                // Each connect() first sets the state to none, and the loop stops at the first
                // device that connects. If none connects, the state ends as disconnected.
                usbDriver.connect(current);
                if (usbDriver.isConnected()) {
                    // 连接成功后打印待打印的内容
                    if (!TextUtils.isEmpty(printText)) {
                        printText(printText);
                    }
                    break;
                }
            }
        }
        // get() is read again into a local because the weak reference can be cleared between the
        // two calls.
        if (connectionListener.get() != null) {
            ConnectionListener listener = connectionListener.get();
            if (listener != null) {
                listener.onConnectionChanged(usbDriver.isConnected());
            }
        }

        notifyListeners(usbDriver.isConnected());
    }



    private static void logDebug(String message) {
        Log.d("RTPrinterHelper", message);
    }


    public interface ConnectionListener {
        void onConnectionChanged(boolean isConnected);
    }

    public interface StateListener {
        void onStateChanged(boolean connected);
    }

    private static class UsbMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();

            if (bundle != null) {
                int flag = bundle.getInt("flag");
                switch (flag) {
                    case UsbPrinterDriver.FLAG_FAIL_CONNECT:
                        logDebug("FLAG_FAIL_CONNECT");
                        break;
                    case UsbPrinterDriver.FLAG_SUCCESS_CONNECT:
                        logDebug("FLAG_SUCCESS_CONNECT");
                        break;
                    case UsbPrinterDriver.FLAG_MSG_READ:
                        logDebug("FLAG_MSG_READ");
                        break;
                    // 32 is the driver's private state-change flag, sent together with the new
                    // state in the bundle.
                    case 32:    // 状态改变
                        logDebug("FLAG_STATE_CHANGE :" + bundle.getInt("state"));
                        break;
                }
            }
        }
    }
}
