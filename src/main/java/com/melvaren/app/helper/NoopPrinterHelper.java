/*
 * printOrder takes the same order data as the real printer helpers but does nothing, and it never
 * calls the callback.
 */
package com.melvaren.app.helper;

import com.melvaren.app.widget.bluetooth.ReceiptCallback;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Manifest;

/**
 *
 * 类说明：什么都不做的
 * <p>
 */
public class NoopPrinterHelper {

    public void printOrder(BookInfo bookInfo, Manifest manifest, ReceiptCallback callback) {
        // do nothing
    }

}
