/*
 * Keeps the device lists shown by a BluetoothView in step with the default adapter,
 * PrinterConnectionManager and system broadcasts. pairedDevices and newDevices are this
 * presenter's own lists, changed in startScan, disconnect, handleActivityResult, the receiver and
 * the runnables connect posts. The connected list is fetched from PrinterConnectionManager each
 * time it is shown. connect does its work on a new thread and posts each view update through
 * activity.runOnUiThread. The receiver is registered in getPermissions and unregistered in
 * release, and a bond reaching BOND_BONDED feeds back into connect.
 */
package com.melvaren.app.manifest;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.BluetoothPresenter;
import com.melvaren.app.util.BluetoothUtils;
import com.melvaren.app.view.BluetoothView;
import com.melvaren.app.widget.bluetooth.PrinterConnectionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists and pairs Bluetooth printers across three lists: devices held by PrinterConnectionManager,
 * system-paired devices not held by it, and devices found by discovery. startScan refreshes the
 * lists. requestEnable asks the system to turn Bluetooth on. startDiscovery starts it. connect
 * bonds a device or removes it from the manager. disconnect adds a device to the manager.
 */
public class BluetoothPrinterPresenter extends BasePresenter implements BluetoothPresenter
{

    /**
     * Nulled in release. Runnables posted from the worker thread check it again because they may
     * run after that.
     */
    private BluetoothView view;

    /**
     * After startScan, holds the system-paired devices minus those PrinterConnectionManager
     * reports as connected. handleActivityResult refills it with all paired devices and does not
     * subtract the connected ones.
     */
    private List<BluetoothDevice> pairedDevices = new ArrayList<>(); // 已配对的设备
    /**
     * Filled only by the receiver and never cleared by startScan. Entries are removed only by
     * connect and handleActivityResult.
     */
    private List<BluetoothDevice> newDevices = new ArrayList<>(); // 新发现的设备

    public BluetoothPrinterPresenter(BluetoothView printerView)
    {
        super(printerView);
        view = printerView;
    }

    @Override
    public void startScan()
    {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter leads to showScanning and a disabled adapter to hideScanning; the view
        // methods are used under these names.
        if (null == bluetoothAdapter)
        {
            if (view != null)
            {
                view.showScanning();
            }
        }
        else if (BluetoothUtils.isBluetoothEnabled(bluetoothAdapter))
        {
            List<BluetoothDevice> connectedDevices = PrinterConnectionManager.getInstance().getConnectedDevices();
            List<BluetoothDevice> tmpPairedDevices = BluetoothUtils.getPairedDevices(bluetoothAdapter);
            // Refill from the system first, then drop connected devices, so a connected printer
            // appears only in the connected list. Example: paired {A,B,C} and connected {B} give
            // pairedDevices {A,C}.
            pairedDevices.clear();
            pairedDevices.addAll(tmpPairedDevices);
            pairedDevices.removeAll(connectedDevices);

            if (view != null)
            {
                view.showDevices(connectedDevices, pairedDevices, newDevices);
            }
        }
        else
        {
            if (view != null)
            {
                view.hideScanning();
            }
        }
    }

    /**
     * Returns the default adapter only when it exists and is enabled, otherwise null. connect
     * calls it from a worker thread, so its view updates are posted to the UI thread, and they are
     * skipped when activity is null.
     */
    private BluetoothAdapter getEnabledAdapter()
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
        {
            if (view != null && activity != null)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        view.showScanning();
                    }
                });
            }
        }
        else if (!BluetoothUtils.isBluetoothEnabled(adapter))
        {
            adapter = null;
            if (view != null && activity != null)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        view.hideScanning();
                    }
                });
            }
        }
        return adapter;
    }

    @Override
    public void requestEnable()
    {
        if (view != null)
        {
            // The result returns to handleActivityResult with request code 100 through the
            // Fragment or Activity that sent it. A view that is neither sends no request.
            if (view instanceof Fragment)
            {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((Fragment) view).startActivityForResult(intent, 100);
            }
            else if (view instanceof Activity)
            {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((Activity) view).startActivityForResult(intent, 100);
            }
        }
    }

    @Override
    public void startDiscovery()
    {
        // Found devices and the end of discovery arrive through ACTION_FOUND and
        // ACTION_DISCOVERY_FINISHED in discoveryReceiver.
        BluetoothAdapter adapter = getEnabledAdapter();
        if (adapter != null)
        {
            BluetoothUtils.startDiscovery(adapter);
        }
    }

    @Override
    public void connect(final BluetoothDevice device)
    {
        if (view != null)
        {
            // Bond checks and PrinterConnectionManager.connect run off the UI thread. The view is
            // checked before the thread starts and again inside the posted runnables, since
            // release may null it in between.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (getEnabledAdapter() != null)
                    {
                        int bondedState = device.getBondState();
                        // BOND_NONE asks the system to pair, BOND_BONDING only shows progress, and
                        // any other state hands the device to PrinterConnectionManager.
                        if (bondedState == BluetoothDevice.BOND_NONE)
                        { // 未绑定 ==> 配对
                            // When pairing completes, the BOND_BONDED broadcast calls connect
                            // again, and that call takes the bonded branch.
                            final boolean success = BluetoothUtils.createBond(device);
                            if (view != null && activity != null)
                            {
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (view == null)
                                        {
                                            return;
                                        }
                                        if (success)
                                        {
                                            view.showConnecting(device);
                                        }
                                        else
                                        { // 调用系统配对接口失败时，更新列表项
                                            view.showDevice(device);
                                        }
                                    }
                                });
                            }
                        }
                        else if (bondedState == BluetoothDevice.BOND_BONDING)
                        { // 正在绑定中
                            if (view != null && activity != null)
                            {
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (view != null)
                                        {
                                            view.showConnecting(device);
                                        }
                                    }
                                });
                            }
                        }
                        else
                        { // 已绑定
                            // A true result (stored in removePairing) moves the device out of both
                            // presenter lists and redraws from the manager's connected list. A
                            // false result reports the device as disconnected.
                            boolean removePairing = PrinterConnectionManager.getInstance().connect(device);
                            if (removePairing)
                            {
                                // The list is fetched on the worker thread, while the presenter
                                // lists are changed only inside the posted runnable on the UI
                                // thread.
                                final List<BluetoothDevice> connectedDevices = PrinterConnectionManager.getInstance()
                                        .getConnectedDevices();
                                // With no activity nothing is posted, so the lists and the view
                                // stay unchanged.
                                if (activity != null)
                                {
                                    activity.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            pairedDevices.remove(device);
                                            newDevices.remove(device);
                                            if (view != null)
                                            {
                                                view.showDevices(connectedDevices, pairedDevices, newDevices);
                                                view.showConnected(device);
                                            }
                                        }
                                    });
                                }
                            }
                            else
                            {
                                if (activity != null)
                                {
                                    activity.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            if (view != null)
                                            {
                                                view.showDisconnected(device);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    public void disconnect(BluetoothDevice device)
    {
        // Runs on the caller's thread, unlike connect. The device is appended to pairedDevices
        // without a duplicate check.
        PrinterConnectionManager.getInstance().disconnect(device);
        List<BluetoothDevice> connectedDevices = PrinterConnectionManager.getInstance().getConnectedDevices();

        pairedDevices.add(device);
        if (view != null)
        {
            view.showDevices(connectedDevices, pairedDevices, newDevices);
        }
    }

    @Override
    public boolean isConnected(BluetoothDevice device)
    {
        List<BluetoothDevice> devices = PrinterConnectionManager.getInstance().getConnectedDevices();
        // Counts as paired only if the device is held by PrinterConnectionManager, whatever its
        // system bond state.
        return devices.contains(device);
    }

    @Override
    public boolean isDiscovering()
    {
        // Because getEnabledAdapter is used, a missing or disabled adapter returns false and also
        // triggers its showScanning or hideScanning update.
        BluetoothAdapter adapter = getEnabledAdapter();
        return adapter != null && BluetoothUtils.isDiscovering(adapter);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        boolean handled = true;

        // This is the answer to the enable request sent from requestEnable.
        if (requestCode == 100)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // pairedDevices gets every system-paired device. The connected-device removal
                // below acts only on tmpPairedDevices, so pairedDevices keeps connected devices
                // until the next startScan.
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                List<BluetoothDevice> tmpPairedDevices = BluetoothUtils.getPairedDevices(defaultAdapter);
                pairedDevices.clear();
                pairedDevices.addAll(tmpPairedDevices);

                if (view != null)
                {
                    List<BluetoothDevice> connectedDevices = PrinterConnectionManager.getInstance().getConnectedDevices();
                    // Removes from newDevices anything now connected or paired, and this runs only
                    // when a view is attached. Example: newDevices {D,E}, paired {E,F} and
                    // connected {F} give tmp {E} and leave newDevices as {D}.
                    tmpPairedDevices.removeAll(connectedDevices);
                    newDevices.removeAll(connectedDevices);
                    newDevices.removeAll(tmpPairedDevices);
                    view.showDevices(connectedDevices, pairedDevices, newDevices);
                }
            }
            else
            { // 被手动阻止或失败
                if (view != null)
                {
                    view.showEmpty();
                }
            }
        }
        else
        {
            // Any other request code is left to BasePresenter.
            handled = super.handleActivityResult(requestCode, resultCode, data);
        }
        return handled;
    }

    /**
     * Registered in getPermissions and unregistered in release. A receiver registered this way
     * gets onReceive on the main thread.
     */
    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equalsIgnoreCase(action))
            { // 发现设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                List<BluetoothDevice> connectedDevices = PrinterConnectionManager.getInstance().getConnectedDevices();
                // A found device is added only when it is absent from all three lists and, on API
                // 18 and later, is not an LE-only device. Below API 18 the short-circuit means
                // getType is never called.
                if (!connectedDevices.contains(device) && !pairedDevices.contains(device)
                        && !newDevices.contains(device) && (Build.VERSION.SDK_INT < 18
                        || device.getType() != BluetoothDevice.DEVICE_TYPE_LE))
                { // 可连接的新设备
                    newDevices.add(device);
                    if (view != null)
                    {
                        view.showDevices(connectedDevices, pairedDevices, newDevices);
                    }
                }
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equalsIgnoreCase(action))
            { // 扫描结束
                if (view != null)
                {
                    // The end of discovery is reported through showError, under that name.
                    view.showError();
                }
            }
            else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
            { // 绑定状态改变
                // A missing state extra defaults to BOND_NONE and lands in the unpaired branch.
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (state == BluetoothDevice.BOND_BONDED)
                {
                    if (device != null)
                    {
                        // Pairing has finished, so connect runs again for this device.
                        connect(device);
                    }
                }
                else if (state == BluetoothDevice.BOND_NONE)
                {
                    if (view != null)
                    {
                        // The device may be null here; only the bonded branch checks it.
                        view.showDevice(device);
                    }
                }
            }
        }
    };

    @Override
    public String[] getPermissions()
    {
        // Besides returning the base permissions, this registers discoveryReceiver for the three
        // broadcasts, so activity must be non-null here. release unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        activity.registerReceiver(discoveryReceiver, intentFilter);
        return super.getPermissions();
    }

    @Override
    public void release()
    {
        Log.d("jdoe", "BluetoothPrinterPresenter onDestroyView");
        // Discovery is cancelled and the receiver unregistered before the view is cleared.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothUtils.cancelDiscovery(adapter);
        activity.unregisterReceiver(discoveryReceiver);
        view = null;
        super.release();
    }

}
