/*
 * Holds one open Bluetooth RFCOMM connection to a bonded device and writes text to it from its own
 * looper thread. The constructor connects on the caller's thread and throws if the device is not
 * bonded or the connection fails. run() then creates the handler, releases handlerReady and loops.
 * print and quit post to that handler, so writes happen one at a time in posting order, and after
 * quit, run closes the stream and socket.
 */
package com.melvaren.app.widget.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * Description:打印线程
 */

public class PrintThread extends Thread {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothDevice device;
    private BluetoothSocket socket;
    private OutputStream outputStream;
    private Handler handler;
    /**
     * Set from other threads through setCallback and read on this thread when a write finishes;
     * the callback serves whichever write completes next.
     */
    private PrintCallback callback;
    private final CountDownLatch handlerReady = new CountDownLatch(1);

    public PrintThread(BluetoothDevice device) throws Exception {
        this.device = device;
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            throw new Exception("BluetoothDevice has not bonded.");
        }

        try {
            // connect blocks the constructing thread until the link is up or fails.
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            outputStream = socket.getOutputStream();

        } catch (IOException e) {
            // On failure the socket is closed before the error is rethrown, so a failed
            // constructor leaves no connection open.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            throw new Exception("BluetoothDevice connect fail. " + e.getMessage());
        }
    }

    public void quit() {
        awaitHandler();
        if (handler != null) {
            // what=-1 marks quit; any other what is treated as a print.
            handler.sendEmptyMessage(-1);
        }
    }

    public void print(String data) {
        awaitHandler();
        if (handler != null) {
            Message msg = handler.obtainMessage(0);
            msg.obj = data;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == -1) {
                    Looper looper = Looper.myLooper();
                    if (null != looper) {
                        looper.quit();
                    }

                    // Prints queued behind the quit are dropped, and nulling handler turns later
                    // print and quit calls into no-ops.
                    removeCallbacksAndMessages(null);
                    handler = null;
                } else {
                    String data = (String) msg.obj;
                    try {
                        // An unsupported charset raises UnsupportedEncodingException, which is an
                        // IOException, so it also reaches onError.
                        byte[] chars = data.getBytes("GBK");
                        outputStream.write(chars);
                        if (callback != null) {
                            callback.onSuccess(device);
                        }
                    } catch (IOException e) {
                        if (callback != null) {
                            callback.onError(device);
                        }
                    }
                }
            }
        };
        handlerReady.countDown();
        // Blocks until the quit message stops the looper; only then are the stream and socket
        // closed.
        Looper.loop();

        try {
            outputStream.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The handler exists only once run() has prepared the looper: a print or quit right after
     * start waits for it, so it is not dropped.
     */
    private void awaitHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void setCallback(PrintCallback callback) {
        this.callback = callback;
    }

    interface PrintCallback {

        void onSuccess(BluetoothDevice device);

        void onError(BluetoothDevice device);
    }

}
