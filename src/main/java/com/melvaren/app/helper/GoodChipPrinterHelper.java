/*
 * Manages a USB receipt printer through a lazily created singleton that wraps one Printer. init()
 * gives the printer a USB transport with the application context and opens it, unless it is
 * already connected. printOrder() formats the receipt at 47 columns, encodes it as GBK, boxes the
 * bytes into a Vector and writes it, followed by a command built from an empty string. release()
 * closes the printer and drops the singleton, so the next getInstance() builds a fresh one.
 */
package com.melvaren.app.helper;

import android.content.Context;
import android.util.Log;

import com.melvaren.app.widget.bluetooth.ReceiptFormatter;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Manifest;
import com.printer.status.CommandBuilder;
import com.printer.status.Printer;
import com.printer.status.StatusCallback;
import com.printer.status.StatusInfo;
import com.printer.status.Transport;
import com.printer.status.constants.ConnectionType;
import com.printer.status.PrinterConstants.ResultCode;

import hdx.HdxUtil;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Vector;

/**
 * USB打印模块的管理类
 */
public class GoodChipPrinterHelper {

    private Printer printer;

    /**
     * The status callback only logs the status code and returns null.
     */
    StatusCallback callback = new StatusCallback() {
        @Override
        public ResultCode onStatus(StatusInfo status) {
            Log.d("GoodChipPrinterHelper", status.code + "");
            return null;
        }
    };

    private GoodChipPrinterHelper() {
        printer = new Printer();
        printer.setStatusCallback(callback);
    }

    private static GoodChipPrinterHelper instance;

    public static GoodChipPrinterHelper getInstance() {
        if (instance == null) {
            instance = new GoodChipPrinterHelper();
        }
        return instance;
    }

    public static void init(Context context) {
        GoodChipPrinterHelper helper = getInstance();
        if (!helper.printer.isConnected()) {
            Transport trans = new Transport();
            trans.type = ConnectionType.USB;
            // The transport keeps the application context, not the caller's context.
            trans.context = context.getApplicationContext();
            helper.printer.setTransport(trans);
            helper.printer.open();
        }
    }

    public static void release() {
        // The singleton is dropped only when the printer was connected. Otherwise the same
        // instance, with its transport, is kept.
        if (instance != null && instance.printer.isConnected()) {
            instance.printer.close();
            instance = null;
        }
    }

    public void powerOn()
    {
        HdxUtil.SetV12Power(1);
    }
    public void printOrder(BookInfo bookInfo, Manifest manifest, ReceiptFormatter.PrintOptions options) {
        // This overwrites the caller's line width, so the options object is changed after the
        // call.
        options.lineWidth = 47;
        String gbkText = ReceiptFormatter.buildReceipt(bookInfo, manifest, options).toString();

        byte[] gbk;
        try {
            gbk = gbkText.getBytes("GBK");
            // If the link has dropped, this reopens it with the transport set in init(). If it
            // still fails, nothing is printed and nothing is reported.
            if(!printer.isConnected()) printer.open();
            if (printer.isConnected()) {
                // Vector<Byte> needs boxed values, so the primitive array is converted first.
                Byte[] rev = boxBytes(gbk);
                Vector<Byte> vector = new Vector<Byte>(Arrays.asList(rev));
                Vector<Byte> vector_reset = CommandBuilder.build("");
                ResultCode m_nDownload = printer.write(vector);
                // The second command is written whatever the result of the receipt write was.
                printer.write(vector_reset);
                if (m_nDownload != ResultCode.SUCCESS) {
                    Log.d("GoodChipPrinterHelper", "");
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private Byte[] boxBytes(byte[] value) {
        Byte[] result = new Byte[value.length];
        int i = 0;
        for (byte item : value) {
            result[i] = item;
            i++;
        }
        return result;
    }

}
