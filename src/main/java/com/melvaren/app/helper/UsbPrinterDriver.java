/*
 * Drives a USB printer as a singleton. connect() opens a device, claims its first interface if it
 * is of printer class, and starts a thread that reads the input endpoint and writes to the output
 * endpoint in 16 KB chunks. The state field, either none or connected, gates every write, so
 * commands sent while disconnected are silently dropped. Connection results and state changes are
 * posted to the optional Handler as bundles with "flag" and, for state changes, "state". The
 * manager must be set with setUsbManager() before connect().
 */
package com.melvaren.app.helper;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sdk.core.base.error.SyncException;

import java.io.IOException;
import java.util.Arrays;

/**
 * USB打印机驱动
 */
public class UsbPrinterDriver {

    private final String TAG = "CRRtUsbPrintDriver";

    private Handler handler;
    private static UsbPrinterDriver instance;
    private UsbManager usbManager;

    /**
     * State is changed only through setState(), which also posts the change to the handler.
     */
    private int state = 0;    // STATE_NONE
    private ConnectedThread connectedThread;

    private String charset = "GBK";
    /**
     * 钱箱脉冲引脚
     */
    public static final byte DRAWER_PIN = 0;
    /**
     * 脉冲开启时间
     */
    public static final byte DRAWER_ON = 5;
    /**
     * 脉冲关闭时间
     */
    public static final byte DRAWER_OFF = 0;

    /**
     * constructor method
     */
    private UsbPrinterDriver() {}

    public static UsbPrinterDriver getInstance() {
        if (instance == null) {
            instance = new UsbPrinterDriver();
        }
        return instance;
    }

    public void setUsbManager(UsbManager usbManager) {
        this.usbManager = usbManager;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    // 意思是连接成功或失败
    public static final int FLAG_FAIL_CONNECT = 33;
    public static final int FLAG_SUCCESS_CONNECT = 34;

    private static final int FLAG_STATE_CHANGE = 32;

    // 代表读取到数据
    public static final int FLAG_MSG_READ = 35;

    /**
     * If no handler is set, flags are silently discarded.
     */
    private void sendFlag(int flag) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("flag", flag);

            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    // == STATE ================
    /**
     * STATE_NONE 当前连接状态 : 0 代表没有任何状态
     */
    public static final int STATE_NONE = 0;         // we're doing nothing
    /**
     * STATE_CONNECTED 当前连接状态 : 1 代表已经连接
     */
    public static final int STATE_CONNECTED = 1;    // now connected to a remote device

    private synchronized void setState(int st)
    {
        state = st;

        switch (state)
        {
            case STATE_NONE:
                sendFlagState(FLAG_STATE_CHANGE, STATE_NONE);
                break;
            case STATE_CONNECTED:
                sendFlagState(FLAG_STATE_CHANGE, STATE_CONNECTED);
                break;
            default:
                break;
        }
    }


    private void sendFlagState(int flag, int state) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("flag", flag);
            bundle.putInt("state", state);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    public synchronized void disconnect() {
        if(connectedThread!=null) {
            // Closing releases the interface and the connection and stops the read loop. The state
            // then falls back to none.
            connectedThread.close();
            connectedThread = null;
        }
        setState(STATE_NONE);
    }

    public void connect(UsbDevice dev) {
        // State is set to none before the attempt, so isConnected() is false while connecting and
        // stays false if the attempt fails.
        setState(STATE_NONE);

        if (this.usbManager == null) {
            throw new SyncException("the UsbManager has not been set,please invoke setUsbManager mothod to set UsbManager");
        }

        UsbInterface usbInterface = dev.getInterface(0);
        UsbDeviceConnection conn = usbManager.openDevice(dev);
        // Force-claiming lets claimInterface detach a kernel driver that holds the interface. It
        // is requested only for this vendor id.
        boolean forceClaim = (dev.getVendorId() == 4070);

        // Interface class 7 is the USB printer class. Because of short-circuit evaluation, the
        // interface is claimed only when the connection opened and the class matches.
        if (conn != null && usbInterface != null && usbInterface.getInterfaceClass() == 7 && conn.claimInterface(usbInterface, forceClaim)) {
            connectedThread = new ConnectedThread(conn, usbInterface);
            connectedThread.start();
            // The success flag is posted before the state change, so the handler sees it first.
            sendFlag(FLAG_SUCCESS_CONNECT);
            setState(STATE_CONNECTED);
        } else {
            sendFlag(FLAG_FAIL_CONNECT);
        }
    }

    public void write(byte[] buf) {
        if(state == STATE_CONNECTED) {
            connectedThread.write(buf);
        }
    }

    public boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    /**
     * Both steps are no-ops when disconnected, though flushBuffer still sleeps for 100 ms.
     */
    public void reset() {
        flushBuffer();
        initPrinter();
    }

    public boolean initPrinter() {
        boolean b = false;
        // ESC @
        byte[] buffer = {0x1B, 0x40};
        if (state != STATE_CONNECTED) {
            b = false;
        }
        else
        {
            write(buffer);
            b = true;
        }
        return b;
    }

    public void flushBuffer() {
        // Three zero bytes are written, then the calling thread blocks for 100 ms.
        byte[] flushBuffer = {0, 0, 0};
        try {
            write(flushBuffer);
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendPulse(byte pin, byte on_time, byte off_time) {
        byte[] buffer = {0x1B, 0x70, pin, on_time, off_time};
        write(buffer);
    }

    public void cutPaper() {
        //ESC i
        byte[] buffer = {0x1B, 0x69};
        write(buffer);
    }

    public void printText(String text) {
        byte[] buf;
        try {
            // An unknown charset raises UnsupportedEncodingException, which is an IOException. In
            // that case neither the text nor the line feed is written.
            buf = text.getBytes(charset);
            write(buf);
            // when text print over,should nextline
            buf = new byte[]{0x0a};
            write(buf);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 连接线程：接收数据，并向打印机发送指令
    private class ConnectedThread extends Thread {
        private UsbDeviceConnection connection;
        private UsbInterface usbInterface;
        private UsbEndpoint epBulkOut;
        private UsbEndpoint epBulkIn;
        /**
         * Volatile so the read loop sees a close() called from another thread.
         */
        private volatile boolean bClose = false;

        public ConnectedThread(UsbDeviceConnection connection, UsbInterface usbInterface) {
            super("ConnectedThread");

            this.connection = connection;
            this.usbInterface = usbInterface;
            // Endpoint 0 is taken as the bulk input and endpoint 1 as the bulk output. An
            // interface with fewer endpoints makes the constructor throw.
            this.epBulkIn = this.usbInterface.getEndpoint(0);
            this.epBulkOut = this.usbInterface.getEndpoint(1);
            this.bClose = false;
        }

        @Override
        public void run() {
            //单独开启一个线程监听数据输入流
            byte[] buffer = new byte[1024];
            int SEND_TIMEOUT = 3000;
            // close() clears the field while this loop may still run; a closed connection only
            // fails the transfer.
            UsbDeviceConnection readConnection = connection;

            // Data read here is neither used nor forwarded. Each transfer waits up to 3000 ms, so
            // the loop checks the close flag at least that often.
            while (!bClose) {
                synchronized (this) {
                    readConnection.bulkTransfer(epBulkIn, buffer, buffer.length, SEND_TIMEOUT);
                }
            }
        }

        /*
         *
         * 输出数据指令
         * */
        public void write(byte[] buffer) {
            int SEND_TIMEOUT = 3000;
            byte[] cache;
            int nStartPos = 0;
            int nEndPos = 0;
            int nMaxLength = 16 * 1024;

            // For example, 40000 bytes go out as 16384, 16384 and 7232. An empty buffer skips the
            // loop and sends nothing.
            while (nEndPos != buffer.length) {
                if ((nStartPos + nMaxLength) < buffer.length) {
                    nEndPos = nStartPos + nMaxLength;
                } else {
                    nEndPos = buffer.length;
                }
                cache = Arrays.copyOfRange(buffer, nStartPos, nEndPos);
                // The transfer result is ignored, so a failed or timed-out chunk is not retried or
                // reported.
                connection.bulkTransfer(epBulkOut, cache, cache.length, SEND_TIMEOUT);
                nStartPos = nEndPos;
            }
        }

        /*
         *
         * 停止线程的一些处理
         * */
        public void close() {
            // The flag is set before the connection is closed, so the read loop stops at its next
            // check.
            bClose = true;

            if (connection != null) {
                if (usbInterface != null) {
                    connection.releaseInterface(usbInterface);
                    usbInterface = null;
                }

                connection.close();
                connection = null;
            }
        }
    }
}
