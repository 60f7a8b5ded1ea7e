/*
 * Drives the manifest (货单) screen from a bound ManifestOperateService. attachService stores the
 * service, pushes the record, transaction list and totals to a StatisticsView, and starts loader
 * 104 for the book settings. Broadcasts reload the whole manifest when it starts, refresh the
 * transactions and totals when it changes, and close the view when it is finished or put on hold.
 * InventoryLoadTask queries one transaction's inventory off the main thread, caches it by product
 * UUID and shows one row with the stock count. release clears the view first, so later callbacks
 * do nothing, then cancels loadTask if it is running and destroys the loader.
 */
package com.melvaren.app.manifest;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.bean.ManifestEntry;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.TransactionPresenter;
import com.melvaren.app.view.StatisticsView;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 货单界面的 Presenter
 */

public class ManifestPresenter extends BasePresenter
        implements LoaderManager.LoaderCallbacks<Cursor>, TransactionPresenter {

    /**
     * Set by attachService. showTransaction and refreshSummary call it without a null check, so
     * they need attachService first.
     */
    private ManifestOperateService manifestService;

    private StatisticsView view;
    /**
     * Maps product UUID to the last loaded InventoryDetail; applyInventoryDetail fills it.
     */
    private Map<String, InventoryDetail> inventoryDetails;
    /**
     * Stays true until loader 104 delivers a BookInfo, which then supplies the setting.
     */
    private boolean enableNegativeInventory;

    private ManifestPresenter.InventoryLoadTask loadTask;

    public ManifestPresenter(StatisticsView view) {
        super(view);
        this.inventoryDetails = new HashMap<>();
        this.view = view;
        this.enableNegativeInventory = true;
    }

    @Override
    public void attachService(ManifestOperateService service) {
        manifestService = service;
        loadManifest();
        // The manifest is shown before the book info arrives; the loader delivers it later.
        loaderManager.initLoader(104, null, this);
    }

    private void loadManifest() {
        if (view == null || manifestService == null) {
            return;
        }
        int manifestType = manifestService.getManifestType();
        String manifestId = manifestService.getManifestId();
        // getManifestDate returns the manifest date in seconds, so 1500000000 becomes 1500000000000
        // ms. The 1000L keeps the product in long arithmetic.
        long recordTime = manifestService.getManifestDate() * 1000L; // 以毫秒为单位
        String memo = manifestService.getManifestDescription();
        List<Manifest.ManifestTransaction> transactions = manifestService.getTransactions();
        // The warehouse comes from the first transaction; with an empty list the service keeps
        // whatever warehouse it already had.
        if (transactions.size() > 0) { // 获取货单中的第一个流水的仓库id作为当前仓库
            long warehouseID = transactions.get(0).warehouseID;
            manifestService.setWarehouseId(warehouseID);
        }

        // 刷新货单的基本信息
        view.showRecord(manifestType, manifestId, recordTime, memo);
        // 刷新流水
        view.showTransactions(manifestType, transactions);
        // 刷新统计选项信息
        refreshSummary();
    }

    /**
     * 载入商品分组的库存信息
     */
    private class InventoryLoadTask extends AsyncTask<Void, Void, InventoryDetail> {
        /**
         * 引用的presenter对象, 用于在不同线程中访问view
         */
        ManifestPresenter presenter;

        private Context context;
        /**
         * 需要载入库存信息的商品分组
         */
        private Manifest.ManifestTransaction transaction;

        @Override
        protected void onPreExecute() {
            // With the view gone, the task is cancelled before it starts, and a cancelled
            // AsyncTask skips onPostExecute.
            if (presenter.view == null) {
                this.cancel(false);
                return;
            }
            super.onPreExecute();
        }

        @Override
        protected InventoryDetail doInBackground(Void... params) {
            // Runs on a worker thread and only queries, touching no view.
            return loadInventoryDetail(params);
        }

        @Override
        protected void onPostExecute(InventoryDetail detail) {
            // Runs on the main thread, so the view may be updated here.
            applyInventoryDetail(detail);
        }

        protected InventoryDetail loadInventoryDetail(Void... params) {
            // The argument order must match the placeholders: product UUID, unit UUID, then
            // warehouse id as a string.
            String[] selectionArgs = {
                    transaction.getProductUUID(),
                    transaction.getProductUnitUUID(),
                    String.valueOf(transaction.warehouseID)};
            String packageName = context.getPackageName();
            Cursor cursor = context.getContentResolver().query(ProviderUris.InventoryUris.inventoryUri(packageName), null, "uuid=? , unitUUID=? , warehouseId = ?", selectionArgs, null);

            List<InventoryDetail> detailList = CursorModelParser.parseInventoryDetails(cursor);
            // The cursor is closed only after parsing, and only when the query returned one.
            if (cursor != null) {
                cursor.close();
            }

            InventoryDetail detail = null;
            // Only the first matching row is used.
            if (detailList != null && detailList.size() > 0) {
                detail = detailList.get(0);
            }
            return detail;
        }

        protected void applyInventoryDetail(InventoryDetail detail) {
            // A null detail, meaning no row was found, leaves the cache and the list unchanged.
            if (presenter.view == null || detail == null) {
                return;
            }
            String productUUID = transaction.getProductUUID();
            // This replaces any earlier detail for the same product.
            presenter.inventoryDetails.put(productUUID, detail);
            List<ManifestEntry> groups = presenter.buildDisplayItems(transaction, detail);
            int mfType = presenter.manifestService.getManifestType();
            // 刷新后面的列表
            presenter.view.showGroups(groups, mfType);
        }
    }

    /**
     * 构建商品分组的显示项, 附带库存数量
     *
     * @param transaction 某个商品分组的流水
     * @param detail      商品的库存信息
     */
    private List<ManifestEntry> buildDisplayItems(Manifest.ManifestTransaction transaction, InventoryDetail detail) {
        // "0" is shown when there are no SKU values and no detail.
        String inventoryCount = "0";
        SKUValue[] skuValues = transaction.getSkuValues();
        // 具有多规格属性
        if (skuValues != null && skuValues.length != 0) {
            List<Manifest.ManifestTransaction> transactions = new ArrayList<>();
            transactions.add(transaction);
            Map<String, String> transactionsStringMap = manifestService.buildInventoryMap(detail, transactions);
            String formatTransactionString = manifestService.formatTransaction(transaction);
            inventoryCount = transactionsStringMap.get(formatTransactionString);
        } else if (detail != null) {
            // Single-spec products show the product total; for example, currentTotalCount 12 gives
            // "12".
            inventoryCount = String.valueOf(detail.currentTotalCount);
        }

        ManifestEntry group = new ManifestEntry(transaction, inventoryCount);
        List<ManifestEntry> groups = new ArrayList<>();
        // The result always holds exactly one entry.
        groups.add(group);
        return groups;
    }

    /********************** 流水分组相关 ************************/

    @Override
    public void showTransaction(Manifest.ManifestTransaction transaction) {
        // The transaction is removed in the service first, so the redraw that follows already
        // reflects the removal.
        manifestService.removeTransaction(transaction);
        refreshTransactions();
    }

    private void refreshTransactions() {
        if (view == null || manifestService == null) {
            return;
        }
        int manifestType = manifestService.getManifestType();
        // 刷新流水列表
        List<Manifest.ManifestTransaction> transactions = manifestService.getTransactions();
        view.showTransactions(manifestType, transactions);
        // 刷新统计选项信息
        refreshSummary();
    }

    private void refreshSummary() {
        if (view == null) {
            return;
        }
        double changeAmount = manifestService.getChangeAmount();
        double totalAmount = manifestService.getTotalAmount();
        double totalDiscount = manifestService.getTotalDiscount();
        double discount = manifestService.getDiscount();
        // The count is shown apart from the amounts.
        int count = manifestService.getTransactionCount();
        view.showCount(count);
        view.showSummary(totalAmount, discount, changeAmount, totalDiscount);
    }

    /*************************** 事件相关 **********************/

    @Override
    public String[] getPermissions() {
        return new String[] {"action.addManifestStart", "action.addManifestFinished", "action.pendingManifest", "action.manifestChanged"};
    }

    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        // Starting a manifest reloads everything, including the warehouse taken from the first
        // transaction.
        if ("action.addManifestStart".equals(action)) { // 开单流程工作开始
            if (view != null) {
                loadManifest();
            }
        } else if ("action.addManifestFinished".equals(action)) { // 打单完成
            if (view != null) {
                view.finish(); // 退出此界面
            }
        } else if ("action.pendingManifest".equals(action)) { // 挂单
            if (view != null) {
                view.finish(); // 退出此界面
            }
        } else if ("action.manifestChanged".equals(action)) { // 货单被修改， 此时应刷新相关view
            // No view check is needed here because refreshTransactions checks the view and the
            // service itself.
            refreshTransactions();
        }
    }

    @Override
    public void release() {
        // Clearing the view first makes applyInventoryDetail, loadManifest and the refresh methods
        // return early.
        view = null;
        // cancel(false) does not interrupt a query already in progress; the finished task then
        // skips onPostExecute.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(false);
        }
        loaderManager.destroyLoader(104);
        super.release();
    }

    /************************ loader logic ***********************/

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case 104:
                String packageName = context.getPackageName();
                // Queries all book-info rows with no selection or sort.
                loader = new CursorLoader(context, ProviderUris.BookInfoUris.bookInfoUri(packageName),
                        null, null, null, null);

            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 104: {
                BookInfo info = CursorModelParser.parseBookInfo(cursor);
                // Only a parsed BookInfo updates the flag; otherwise the previous value stays.
                if (info != null) {
                    enableNegativeInventory = info.isEnableNegativeInventory();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
