/*
 * Finishes the current manifest off the UI thread and, when printing is enabled, prints a receipt
 * for it. onPreExecute runs on the UI thread and sets printEnabled from the Bluetooth state and
 * the manifest type. doInBackground delegates to checkPrintable, which loads the book info and
 * completes the manifest. onPostExecute hands the result to onPrintResult, which either shows a
 * failure toast or prints. The fields printEnabled, manifest and bookInfo carry state between
 * these stages, so they only mean something within one execution, in that order.
 */
package com.melvaren.app.ui.task;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.melvaren.app.application.AppPrefs;
import com.melvaren.app.helper.NoopPrinterHelper;
import com.melvaren.app.util.BluetoothUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.widget.bluetooth.ReceiptCallback;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * Description:单据打印异步任务
 * 输出小票
 */
public class ManifestPrintTask extends AsyncTask<Void, Void, Boolean> implements ReceiptCallback {

    private Context context;

    private final NoopPrinterHelper printHelper;

    private ManifestOperateService manifestService;

    private Manifest manifest;

    private BookInfo bookInfo;

    private boolean printEnabled = false;

    /**
     * 构造函数
     */
    public ManifestPrintTask(Context context, ManifestOperateService manifestService) {

        // Keeps the application context, so the task holds no reference to the caller's activity
        // or fragment context.
        this.context = context.getApplicationContext();
        this.manifestService = manifestService;

        printHelper = new NoopPrinterHelper();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // 蓝牙未开启时不打印
        if (!BluetoothUtils.isBluetoothEnabled(BluetoothAdapter.getDefaultAdapter())) {
            printEnabled = false;
        } else {
            // Type 1 reads the shipment print switch and type 0 reads the purchase switch. Any
            // other type leaves printEnabled at its false default.
            int manifestType = this.manifestService.getManifestType();
            if (manifestType == 1) {
                printEnabled = AppPrefs.isShipmentCanPrint();
            } else if (manifestType == 0) {
                printEnabled = AppPrefs.isPurchaseCanPrint();
            }
        }
    }

    /**
     * Runs on the background thread, and book info is loaded only when printing is on. finishArAp
     * is tried first; finishManifest is tried only if finishArAp returns false, and then success
     * means it returned a non-null manifest. When finishArAp succeeds, manifest stays null, so
     * onPrintResult prints nothing.
     */
    protected Boolean checkPrintable(Void... params) {

        // 启用状态
        if (printEnabled) {
            loadBookInfo(context);
        }

        boolean manifestFinished = manifestService.finishArAp();

        if (!manifestFinished) {

            manifest = manifestService.finishManifest();

            boolean saved = manifest != null;

            if (saved) {
                manifestFinished = true;
            } else {
                manifestFinished = false;
            }
        }

        return manifestFinished;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        return checkPrintable(params);
    }

    private void loadBookInfo(Context context) {

        // Reads the book info through the content provider URI built from the package name. A null
        // cursor leaves bookInfo null, which later suppresses printing.
        Uri uri = ProviderUris.BookInfoUris.bookInfoUri(context.getPackageName());
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor != null) {

            bookInfo = CursorModelParser.parseBookInfo(cursor);

            cursor.close();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onPrintResult(result);
    }

    /**
     * 单据完成后打印小票
     *
     * @param result true为单据已完成
     */
    protected void onPrintResult(Boolean result) {
        super.onPostExecute(result);

        if (!result) {
            // 单据未能完成(如没有可结算的欠款)
            ToastUtils.showToast(context, "交易失败");
        }

        // Printing needs four things: a finished manifest, the print switch, a manifest set by
        // finishManifest, and loaded book info. The task itself is passed as the ReceiptCallback.
        if (result && printEnabled && manifest != null && bookInfo != null) {
            printHelper.printOrder(bookInfo, manifest, this);
        }
    }
}
