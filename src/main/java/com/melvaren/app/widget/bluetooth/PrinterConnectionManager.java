/*
 * Keeps one PrintThread per connected Bluetooth device in a single process-wide instance and sends
 * the same text to all of them. A print call first waits until every callback of the previous
 * print has arrived, then sets pendingCount to the number of threads. Each thread's success or
 * error callback decrements the count under the class lock, and the callback that brings it to
 * zero reports onFinished. connect, disconnect and disconnectAll add and remove entries in the map
 * that print iterates.
 */
package com.melvaren.app.widget.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrinterConnectionManager {

    private Map<BluetoothDevice, PrintThread> threads;
    private int pendingCount = 0;

    private static PrinterConnectionManager instance = null;

    private PrinterConnectionManager() {
        threads = new HashMap<>();
    }

    public static synchronized PrinterConnectionManager getInstance() {
        if (instance == null) {
            instance = new PrinterConnectionManager();
        }

        return instance;
    }

    public boolean connect(BluetoothDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Discovery is stopped before connecting, and the PrintThread constructor then opens the
        // socket on this calling thread.
        adapter.cancelDiscovery();

        // An existing entry counts as connected and returns true without opening a new link. A
        // failed connect stores nothing and returns false.
        if (threads.get(device) == null) {
            try {
                PrintThread thread = new PrintThread(device);
                thread.start();
                threads.put(device, thread);
                return true;
            } catch (Exception e) {
            }

            return false;
        }

        return true;
    }

    public void disconnect(BluetoothDevice device) {
        PrintThread thread = threads.get(device);
        if (thread != null) {
            thread.quit();
            threads.remove(device);
        }
    }

    public void disconnectAll() {
        for (PrintThread thread : threads.values()) {
            thread.quit();
        }
        threads.clear();
    }

    public List<BluetoothDevice> getConnectedDevices() {
        List<BluetoothDevice> devices = new ArrayList<>();
        // Builds a new list, so callers can change it without touching the map's keys.
        devices.addAll(threads.keySet());
        return devices;
    }

    public boolean hasConnections() {
        return !threads.isEmpty();
    }

    /**
     * 等待上一次打印的回调全部完成, 然后记录本次需要等待的回调数量
     */
    private void waitForPending() {
        // Spins without blocking until the previous print's count reaches zero. With no
        // connections pendingCount becomes 0, this loop exits at once, nothing is posted, and
        // onFinished is never called.
        while (true) {
            int count;
            synchronized (PrinterConnectionManager.class) {
                count = pendingCount;
                if (count <= 0) {
                    pendingCount = threads.size();
                }
            }

            if (count <= 0) {
                break;
            }
        }
    }

    public void print(String text, ConnectionCallback callback) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        waitForPending();

        for (final PrintThread thread : threads.values()) {
            // Callbacks run on each PrintThread's looper thread, not on the caller's thread. Each
            // callback clears itself first, so a write that finishes later on that thread does not
            // run it again.
            thread.setCallback(new PrintThread.PrintCallback() {

                @Override
                public void onSuccess(BluetoothDevice device) {
                    thread.setCallback(null);
                    synchronized (PrinterConnectionManager.class) {
                        pendingCount--;
                        if (pendingCount <= 0) {
                            if (callback != null) {
                                callback.onFinished();
                            }
                        }
                    }

                }

                @Override
                public void onError(BluetoothDevice device) {
                    thread.setCallback(null);
                    if (callback != null) {
                        // Failures are reported per device and still count toward completion. With
                        // three printers and one failure: onFailure runs once, the count goes 3,
                        // 2, 1, 0, and onFinished runs once.
                        callback.onFailure(device);
                    }

                    synchronized (PrinterConnectionManager.class) {
                        pendingCount--;
                        if (pendingCount <= 0) {
                            if (callback != null) {
                                callback.onFinished();
                            }
                        }
                    }

                }
            });
            thread.print(text);
        }
    }

    public interface ConnectionCallback {
        void onFinished();

        void onFailure(BluetoothDevice device);
    }
}
