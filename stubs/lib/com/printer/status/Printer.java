/*
 * Stand-in for the com.printer.status printer SDK (not served by any registry): the built-in
 * printer of the goodchip device. There is no such device here, so the printer opens on any
 * transport, accepts the bytes written to it and discards them (keeping a count); status bytes
 * that reach processBytes are parsed by StatusParser as on the device.
 */
package com.printer.status;

import android.util.Log;

import com.printer.status.PrinterConstants.ResultCode;

import java.util.Vector;

public class Printer extends StatusParser {

    private static final String TAG = "Printer";

    private boolean connected;

    private long bytesWritten;

    public Printer() {
        super(null);
    }

    public ResultCode setStatusCallback(StatusCallback callback) {
        return setCallback(callback);
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }

    public ResultCode open() {
        resultCode = connect();
        return resultCode;
    }

    public ResultCode close() {
        resultCode = disconnect();
        return resultCode;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * 写入打印数据
     */
    public ResultCode write(Vector<Byte> data) {
        if (!connected || data == null) {
            return ResultCode.FAILED;
        }
        checkRealtimeRequest(data);
        bytesWritten += data.size();
        Log.d(TAG, "write " + data.size() + " bytes, " + bytesWritten + " in all");
        return ResultCode.SUCCESS;
    }

    @Override
    ResultCode connect() {
        if (transport == null) {
            return ResultCode.FAILED;
        }
        connected = true;
        return ResultCode.SUCCESS;
    }

    @Override
    ResultCode processBytes(Vector<Byte> data) {
        ResultCode code = parseData(data);
        if (code == ResultCode.SUCCESS && callback != null) {
            callback.onStatus(statusInfo);
        }
        return code;
    }

    @Override
    ResultCode disconnect() {
        connected = false;
        return ResultCode.SUCCESS;
    }

    @Override
    protected ResultCode sendResponse(Vector<Byte> response) {
        return write(response);
    }
}
