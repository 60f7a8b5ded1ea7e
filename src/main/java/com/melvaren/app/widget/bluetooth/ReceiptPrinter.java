package com.melvaren.app.widget.bluetooth;

import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Manifest;

/**
 * 打印小票，并请求打印机打印.
 * Receipt formatting is done by {@link ReceiptFormatter}.
 */
public class ReceiptPrinter {

    private static ReceiptPrinter instance;

    private ReceiptPrinter() {
    }

    /**
     * Lazily created singleton. The class lock keeps concurrent first calls from creating two
     * instances.
     */
    public static synchronized ReceiptPrinter getInstance() {
        if (instance == null) {
            instance = new ReceiptPrinter();
        }
        return instance;
    }

    /**
     * 对单据进行打印.
     */
    public void printReceipt(BookInfo bookInfo, Manifest manifest,
                             boolean showParty, boolean showRemark,
                             PrinterConnectionManager.ConnectionCallback callback) {
        // showParty drives both the seller and buyer flags and showRemark both remark flags. Only
        // the one matching the manifest type takes effect.
        printReceiptWithOptions(bookInfo, manifest, showParty, showParty, showRemark, showRemark, callback);
    }

    /**
     * 对单据进行打印（支持分别控制供应商、客户、供应商单据备注、客户单据备注）.
     */
    public void printReceiptWithOptions(BookInfo bookInfo, Manifest manifest,
                                         boolean showSeller, boolean showBuyer,
                                         boolean showSellerRemark, boolean showBuyerRemark,
                                         PrinterConnectionManager.ConnectionCallback callback) {
        // Line width stays at the default of 30.
        ReceiptFormatter.PrintOptions options = new ReceiptFormatter.PrintOptions();
        options.showSeller = showSeller;
        options.showBuyer = showBuyer;
        options.showSellerRemark = showSellerRemark;
        options.showBuyerRemark = showBuyerRemark;
        StringBuilder receipt = ReceiptFormatter.buildReceipt(bookInfo, manifest, options);
        sendToPrinter(receipt, callback);
    }

    /*
     * 发送到小票打印机.
     */
    private void sendToPrinter(StringBuilder receipt, PrinterConnectionManager.ConnectionCallback callback) {
        PrinterConnectionManager.getInstance().print(receipt.toString(), callback);
    }
}
