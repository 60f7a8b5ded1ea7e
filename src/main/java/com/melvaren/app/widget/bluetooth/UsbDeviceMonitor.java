/*
 * Requests USB permission for every attached device and reports, through a DeviceListener, which
 * were granted and which denied. requestPermissions counts the attached devices, passes those
 * already permitted straight to handleDevice and asks the system for the rest; each answer returns
 * as a broadcast that permissionReceiver forwards to handleDevice. handleDevice collects devices
 * until it holds as many as were counted, then rechecks each one's permission and makes at most
 * two listener calls, one for granted and one for denied devices. register has to be called before
 * requesting so the answers are received, and unregister releases the receiver.
 */
package com.melvaren.app.widget.bluetooth;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbDeviceMonitor {

    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    private Context context;
    private DeviceListener listener;
    private UsbManager usbManager;

    /**
     * Devices reported so far in the current round, shared by requestPermissions and the receiver;
     * deviceCount is how many must arrive before the listener is told.
     */
    private List<UsbDevice> pendingDevices = new ArrayList<>();
    private int deviceCount;

    public UsbDeviceMonitor(Context context) {
        this.context = context;
        this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
    }

    public interface DeviceListener {
        void onDevicesResult(List<UsbDevice> devices, boolean isGranted);
    }

    /**
     * 请求所有已连接USB设备的权限, 结果通过监听回调返回.
     */
    public void requestPermissions(DeviceListener listener) {
        this.listener = listener;
        // Clearing drops devices from an earlier round so they aren't counted again.
        pendingDevices.clear();

        Intent intent = new Intent(ACTION_USB_PERMISSION);
        PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        // Counted before the loop so handleDevice compares against this round's total; with no
        // devices attached nothing reaches handleDevice and the listener is never called.
        deviceCount = usbManager.getDeviceList().size();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (usbManager.hasPermission(device)) {
                // Already permitted devices count toward the total at once; the rest arrive later
                // through permissionReceiver.
                handleDevice(device);
            } else {
                usbManager.requestPermission(device, permissionIntent);
            }
        }
    }

    /**
     * 注册权限回调.
     */
    public void register() {
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        context.registerReceiver(permissionReceiver, filter);
    }

    /**
     * 取消权限回调.
     */
    public void unregister() {
        context.unregisterReceiver(permissionReceiver);
    }

    private void handleDevice(UsbDevice device) {
        List<UsbDevice> granted = new ArrayList<>();
        List<UsbDevice> denied = new ArrayList<>();
        pendingDevices.add(device);
        // Only once the count is reached are permissions read again, so a device refused in its
        // broadcast ends up in denied.
        if (pendingDevices.size() >= deviceCount) {
            for (UsbDevice usbDevice : pendingDevices) {
                // A broadcast without a device extra adds null, which still counts toward the
                // total but is left out of both lists.
                if (usbDevice == null) {
                    continue;
                }
                if (usbManager.hasPermission(usbDevice)) {
                    granted.add(usbDevice);
                } else {
                    denied.add(usbDevice);
                }
            }
            if (listener != null && granted.size() > 0) {
                listener.onDevicesResult(granted, true);
            }
            if (listener != null && denied.size() > 0) {
                listener.onDevicesResult(denied, false);
            }
        }
    }

    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                // this is the receiver object, not the monitor, so the lock is on the receiver.
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    handleDevice(device);
                }
            }
        }
    };
}
