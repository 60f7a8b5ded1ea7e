/*
 * Loads inventory data through five cursor loaders and reports each result to the inventory view.
 * onCreateLoader maps each id to a provider query: 102 for one product's stock in a warehouse, 114
 * for category names, 204 and 205 for this month's purchase and shipment totals, and 203 for the
 * total inventory amount in a warehouse. onLoadFinished parses each cursor and calls the matching
 * view method. Stock rows from 102 are also kept as pinyin-wrapped details, which a background
 * task can refresh one by one from the provider. release destroys all five loaders, cancels the
 * task and detaches the view.
 */
package com.melvaren.app.manifest;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.bean.PinYinInventoryDetail;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.PreviewPresenter;
import com.melvaren.app.view.InventoryView;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * InventoryLoader
 * <p>Description: 库存及金额数据加载
 *
 */
public class InventoryLoader extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, PreviewPresenter {

    /**
     * 查询任务
     */
    private InventoryDetailTask inventoryTask;

    /**
     * Holds the warehouse id of the latest 102 query as text; it is sent back with the stock list
     * so the view knows which warehouse the list covers.
     */
    private String warehouseId;

    private InventoryView listener;

    /**
     * 带拼音的库存列表
     */
    private List<PinYinInventoryDetail> inventoryDetails;


    public InventoryLoader(InventoryView baseView) {
        super(baseView);
        listener = baseView;
        // Created empty here so the 102 callback and the refresh task can use it without null
        // checks.
        inventoryDetails = new ArrayList<>();
    }

    /**
     * Destroys the category-name loader 114; it is called only from cancelAll.
     */
    private void requestProductNames() {
        loaderManager.destroyLoader(114);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        CursorLoader loader = null;

        if (102 == id) {
            // Without args, the query uses warehouse -1 and empty uuid and unit strings.
            long warehouse = -1;
            String uuid = "", unit = "";
            if (args != null) {
                warehouse = args.getLong("wareHouse");
                uuid = args.getString("uuid", "");
                unit = args.getString("unitUUid", "");
            }
            String selection = "uuid = ? , unitUUID = ? ,warehouseId = ? ";

            Uri uri = ProviderUris.InventoryUris.inventoryUri(context.getPackageName());
            // Recorded when the query is created, before results arrive, so a later load with
            // other args replaces it.
            warehouseId = String.valueOf(warehouse);
            String[] selectionArgs = new String[]{uuid, unit, warehouseId};
            loader = new CursorLoader(
                    activity,
                    uri,
                    null,
                    selection,
                    selectionArgs,
                    null
            );
        } else if (114 == id) {
            Uri uri = ProviderUris.CategoryUris.categoriesUri(activity.getPackageName());
            loader = new CursorLoader(
                    activity,
                    uri,
                    null,
                    null,
                    null,
                    null
            );
        } else if (204 == id) {
            Uri uri = ProviderUris.CalculateUris.calculateRootUri(activity.getPackageName());
            // The calculate root gets a path suffix naming the figure; branch 205 below differs
            // only in its suffix.
            Uri calculateUri = Uri.withAppendedPath(uri, "calculate/thisMonthPurchaseAmount");
            loader = new CursorLoader(
                    activity,
                    calculateUri,
                    null,
                    null,
                    null,
                    null
            );
        } else if (205 == id) {
            Uri uri = ProviderUris.CalculateUris.calculateRootUri(activity.getPackageName());
            Uri calculateUri = Uri.withAppendedPath(uri, "calculate/thisMonthShipmentAmount");
            loader = new CursorLoader(
                    activity,
                    calculateUri,
                    null,
                    null,
                    null,
                    null
            );
        } else if (203 == id) {

            // Falls back to -1 when no args are given, the same default as loader 102.
            String[] args2 = new String[]{String.valueOf(args != null ? args.getLong("wareHouse") : -1L)};

            Uri uriCalculate = Uri.withAppendedPath(
                    ProviderUris.CalculateUris.calculateRootUri(activity.getPackageName()),
                    "calculate/totalInventoryAmount"
            );

            loader = new CursorLoader(
                    activity,
                    uriCalculate,
                    null,
                    "warehouseId = ?",
                    args2,
                    null
            );
        }

        // Ids other than the five handled above yield null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Ids without a case here are ignored.
        switch (loader.getId()) {

            // 库存明细
            case 102:
                List<InventoryDetail> list = CursorModelParser.parseInventoryDetails(data);

                // Clearing first keeps a reload from appending duplicates to the wrapped list.
                inventoryDetails.clear();

                for (InventoryDetail detail : list) {
                    PinYinInventoryDetail pinyinDetail = new PinYinInventoryDetail(detail);
                    inventoryDetails.add(pinyinDetail);
                }

                // 显示
                if (listener != null) {
                    // The view gets the raw parsed list here; the wrapped copies are shown only
                    // after the refresh task finishes.
                    listener.showInventory(list, warehouseId);
                }
                break;

            // 名称列表
            case 114:
                List<String> names = new ArrayList<>();
                // The name column of each row is collected in cursor order.
                int column = data.getColumnIndex("name");
                while (data.moveToNext()) {
                    String name = data.getString(column);
                    names.add(name);
                }

                // 显示
                if (listener != null) {
                    listener.showNames(names);
                }
                break;

            // 本月进货金额
            case 204:
                double cost = 0;
                // An empty cursor leaves the amount at 0, so the view is still given a value.
                if (data.moveToFirst()) {
                    cost = data.getDouble(0);
                }
                // 显示
                if (listener != null) {
                    listener.showCost(cost);
                }
                break;

            // 本月出货金额
            case 205:
                double value = 0;
                if (data.moveToFirst()) {
                    value = data.getDouble(0);
                }
                // 显示
                if (listener != null) {
                    listener.showValue(value);
                }
                break;

            // 库存总金额
            case 203:
                // Unlike 204 and 205, a null or empty cursor here sends nothing to the view.
                if (data != null && data.moveToFirst()) {
                    double total = data.getDouble(0);
                    // 显示
                    if (listener != null) {
                        listener.showTotal(total);
                    }
                }
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void requestTotalAmount() {
        loaderManager.destroyLoader(203);
    }

    private void requestInventory() {
        loaderManager.destroyLoader(102);
    }

    // 取消请求。
    private void cancelAll() {
        // Together with the three helper methods, this covers all five ids that onCreateLoader
        // handles.
        loaderManager.destroyLoader(204);
        loaderManager.destroyLoader(205);
        requestProductNames();
        requestTotalAmount();
        requestInventory();
    }

    @Override
    public void release() {
        // 取消所有的请求
        cancelAll();
        // 取消任务
        if (inventoryTask != null) {
            inventoryTask.cancel(true);
            inventoryTask = null;
        }
        // 释放view
        listener = null;
        super.release();
    }

    /**
     * Refreshes the wrapped stock entries. For each entry whose SKU uuid appears among all SKU
     * values, it re-queries stock by product uuid, unit uuid and warehouse, then swaps in the
     * first row found.
     */
    private class InventoryDetailTask extends AsyncTask<String, Void, Void> {

        private WeakReference<Context> contextRef;

        @Override
        protected Void doInBackground(String... params) {

            Void reply = null;

            // If the referenced context is gone, nothing is queried and the list is left as it
            // was.
            Context context = contextRef.get();
            if (context != null) {

                // 内容解析器和资源路径
                ContentResolver resolver = context.getContentResolver();
                Uri skuValueUri = ProviderUris.SkuValueUris.skuValuesUri(context.getPackageName());
                Uri inventoryUri = ProviderUris.InventoryUris.inventoryUri(context.getPackageName());

                // 查询所有的SKU
                Cursor cursor = resolver.query(skuValueUri, null, null, null, null);

                // A null cursor leaves this list empty, so no entry matches and none is
                // re-queried.
                List<String> skus = new ArrayList<>();
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex("productSkuUUID");
                    while (cursor.moveToNext()) {
                        skus.add(cursor.getString(columnIndex));
                    }
                    cursor.close();
                }

                // 更新所有库存数据
                for (int i = 0; i < inventoryDetails.size() && !isCancelled(); i++) {

                    PinYinInventoryDetail detail = inventoryDetails.get(i);

                    InventoryDetail inventoryDetail = detail.getInventoryDetail();

                    if (skus.contains(inventoryDetail.getProductSKUUUID())) {

                        String selection = "uuid = ? , unitUUID = ? ,warehouseId = ? ";

                        String warehouseId = "0";

                        // Only a single parameter is taken as the warehouse id; no parameters or
                        // several fall back to "0".
                        if (params != null && params.length == 1) {
                            warehouseId = params[0];
                        }

                        Cursor stockCursor = resolver.query(
                                inventoryUri,
                                null,
                                selection,
                                new String[]{inventoryDetail.getProductUUID(), inventoryDetail.getProductUnitUUID(), warehouseId},
                                null
                        );

                        if (stockCursor != null) {
                            List<InventoryDetail> details = CursorModelParser.parseInventoryDetails(stockCursor);
                            // An entry with no matching stock row keeps its previous detail.
                            if (details != null && details.size() > 0) {
                                detail.setInventoryDetail(details.get(0));
                            }
                            stockCursor.close();
                        }
                    }

                }

                // 任务不再存在
                inventoryTask = null;
            }
            return reply;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (listener != null) {
                // Passes the wrapped list rather than raw InventoryDetail objects, unlike the 102
                // callback.
                listener.showInventory(inventoryDetails);
            }
        }
    }
}
