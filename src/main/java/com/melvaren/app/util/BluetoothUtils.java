/*
 * Null-tolerant wrappers over a BluetoothAdapter for enabled checks, bonded device lists and
 * discovery control, plus a reflective call to start pairing with a device. A missing or disabled
 * adapter makes each query return false or an empty list, and each action do nothing.
 */
package com.melvaren.app.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * Description: 蓝牙工具类
 */
public class BluetoothUtils {

    /**
     * 判断蓝牙是否可用
     *
     * @param adapter 蓝牙适配器
     * @return 结果
     */
    public static boolean isBluetoothEnabled(BluetoothAdapter adapter) {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 获取当前的已配对蓝牙设备
     *
     * @param btAdapter 蓝牙适配器
     * @return 已配对设备
     */
    public static List<BluetoothDevice> getPairedDevices(BluetoothAdapter btAdapter) {
        // Starts empty and is returned as is when the adapter is missing or disabled or has no
        // bonded devices, so callers never get null.
        List<BluetoothDevice> bondedDevices = new ArrayList<>();
        if (btAdapter != null && isBluetoothEnabled(btAdapter)) {
            Set<BluetoothDevice> devices = btAdapter.getBondedDevices();
            if (devices != null && devices.size() > 0) {
                bondedDevices = new ArrayList<>();
                for (BluetoothDevice device : devices) {
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        bondedDevices.add(device);
                    }
                }
            }
        }
        return bondedDevices;
    }

    /**
     * 判断蓝牙设备是否在搜索设备
     *
     * @param btAdapter 蓝牙适配器
     * @return true：正在搜索设备 false: 没在搜索设备
     */
    public static boolean isDiscovering(BluetoothAdapter btAdapter) {
        return btAdapter != null && isBluetoothEnabled(btAdapter) && btAdapter.isDiscovering();
    }

    /**
     * 开始搜索设备
     */
    public static void startDiscovery(BluetoothAdapter btAdapter) {
        if (btAdapter != null && isBluetoothEnabled(btAdapter)) {
            // An ongoing discovery is cancelled before a new one is started.
            if (isDiscovering(btAdapter)) {
                cancelDiscovery(btAdapter);
            }
            btAdapter.startDiscovery();
        }
    }

    /**
     * 取消搜索设备
     */
    public static void cancelDiscovery(BluetoothAdapter adapter) {
        if (adapter != null) {
            if (isBluetoothEnabled(adapter) && isDiscovering(adapter)) {
                adapter.cancelDiscovery();
            }
        }
    }

    /**
     * 与指定蓝牙设备配对
     *
     * @param device 要配对的蓝牙设备
     * @return 是否成功发起配对
     */
    public static boolean createBond(BluetoothDevice device) {
        boolean result = false;
        try {
            // createBond is looked up by name through reflection and invoked on the device; any
            // lookup or invocation exception is printed and leaves the result false.
            result = (boolean) BluetoothDevice.class.getMethod("createBond").invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
