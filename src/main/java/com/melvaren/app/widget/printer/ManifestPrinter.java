package com.melvaren.app.widget.printer;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.melvaren.app.widget.bluetooth.PrinterConnectionManager;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Manifest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 货单小票: 按所选的列(商品名、数量、单价)和备注排版, 发给已连接的蓝牙打印机
 */
public class ManifestPrinter {

    private static ManifestPrinter instance;

    public static synchronized ManifestPrinter getInstance() {
        if (instance == null) {
            instance = new ManifestPrinter();
        }
        return instance;
    }

    public void print(BookInfo bookInfo, Manifest manifest, boolean printProductName, boolean printPrice,
                      boolean printRemark, boolean printQuantity, final PrintCallback callback) {
        if (manifest == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (bookInfo != null && !TextUtils.isEmpty(bookInfo.getBookName())) {
            text.append(bookInfo.getBookName()).append('\n');
        }
        text.append("单号：").append(manifest.getId()).append('\n');
        text.append("日期：").append(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                .format(new Date(manifest.getDateInSecond() * 1000L))).append('\n');
        if (manifest.getManifestTransactions() != null) {
            for (Manifest.ManifestTransaction transaction : manifest.getManifestTransactions()) {
                StringBuilder line = new StringBuilder();
                if (printProductName) {
                    line.append(transaction.getProductName());
                }
                if (printQuantity) {
                    line.append(" ×").append(transaction.getProductCount());
                }
                if (printPrice) {
                    line.append(" ").append(String.format(Locale.CHINA, "%.2f", transaction.getProductPrice()));
                }
                if (line.length() > 0) {
                    text.append(line.toString().trim()).append('\n');
                }
            }
        }
        text.append("合计：").append(String.format(Locale.CHINA, "%.2f", manifest.calculateFinalAmount())).append('\n');
        if (printRemark && !TextUtils.isEmpty(manifest.getManifestRemark())) {
            text.append("备注：").append(manifest.getManifestRemark()).append('\n');
        }
        PrinterConnectionManager.getInstance().print(text.toString(), new PrinterConnectionManager.ConnectionCallback() {
            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.onPrintSuccess();
                }
            }

            @Override
            public void onFailure(BluetoothDevice device) {
                if (callback != null) {
                    callback.onPrintError(device);
                }
            }
        });
    }
}
