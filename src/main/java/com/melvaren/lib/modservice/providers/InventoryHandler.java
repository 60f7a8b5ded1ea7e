/*
 * Answers inventory queries from the finance calculation service on a single "inventory" path.
 * Filter values come from the selection and its arguments, which WhereArgsJsonBuilder turns into a
 * JSON object. An empty goods uuid asks for every product in a warehouse; otherwise one product's
 * detail is fetched, and each SKU inventory in it is labelled with its joined SKU value names.
 * Results are JSON strings in a single "inventoryDetail" column, and the cursor is bound to both
 * the manifests URI and the inventory URI.
 */
package com.melvaren.lib.modservice.providers;

import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.melvaren.lib.modcore.FinanceCalculateService;
import com.melvaren.lib.modcore.SKUService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.SKUInventory;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.converter.WhereArgsJsonBuilder;
import com.melvaren.lib.modservice.provider.ProviderUris;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * 库存业务处理类
 *
 */
public class InventoryHandler extends BaseProvider {

    /**
     * The only registered code; any other URI gives NO_MATCH.
     */
    private static final int CODE_DIR = 1;

    private UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    public InventoryHandler(Context context, String authority) {
        super(context);
        matcher.addURI(authority, "inventory", CODE_DIR);
    }

    @Override
    public int matchCode(Uri uri) {
        return matcher.match(uri);
    }

    @Override
    public Cursor query(ServiceManager serviceManager, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{});
        if (serviceManager == null) {
            return cursor;
        }

        switch (matcher.match(uri)) {
            case CODE_DIR:
                JSONObject jsonObject = WhereArgsJsonBuilder.buildJsonArgs(selection, selectionArgs);
                // optString gives "" and optLong gives 0 for an absent key, so a missing uuid
                // selects the full listing and a missing warehouse passes 0.
                String goodsUUID = jsonObject.optString("uuid");
                String unitUUID = jsonObject.optString("unitUUID");
                long warehouseID = jsonObject.optLong("warehouseId");
                if (TextUtils.isEmpty(goodsUUID)) {
                    cursor = queryAllInventory(serviceManager, warehouseID);
                } else {
                    cursor = queryInventoryDetail(serviceManager, goodsUUID, unitUUID, warehouseID);
                }
                break;
        }
        // The list form of setNotificationUris exists from API 29 (Q) on; older versions call the
        // single-URI method once for each URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cursor.setNotificationUris(context.getContentResolver(), Arrays.asList(
                    ProviderUris.ManifestUris.manifestsUri(packageName),
                    ProviderUris.InventoryUris.inventoryUri(packageName)));
        } else {
            cursor.setNotificationUri(context.getContentResolver(), ProviderUris.ManifestUris.manifestsUri(packageName));
            cursor.setNotificationUri(context.getContentResolver(), ProviderUris.InventoryUris.inventoryUri(packageName));
        }
        return cursor;
    }

    /**
     * One row per product, each holding the whole InventoryDetail as JSON; a null array gives a
     * cursor that has the column but no rows.
     */
    private MatrixCursor queryAllInventory(ServiceManager serviceManager, long warehouseID) {
        String[] projection = new String[]{"inventoryDetail"};
        MatrixCursor cursor = new MatrixCursor(projection);
        FinanceCalculateService service = serviceManager.getFinanceCalculateService();
        InventoryDetail[] inventoryDetails = service.getAllProductInventoryInfo(warehouseID);
        if (inventoryDetails != null) {
            for (InventoryDetail detail : inventoryDetails) {
                String detailsJson = JSON.toJSONString(detail);
                cursor.newRow().add(detailsJson);
            }
        }

        return cursor;
    }

    private MatrixCursor queryInventoryDetail(ServiceManager serviceManager, String goodsUUID, String unitUUID, long warehouseID) {
        // Stays zero-column if the service returns null for the product.
        MatrixCursor cursor = new MatrixCursor(new String[]{});
        FinanceCalculateService service = serviceManager.getFinanceCalculateService();
        InventoryDetail inventoryDetail = service.getSingleProductInventoryInfo(goodsUUID, unitUUID, warehouseID);
        if (inventoryDetail != null) {
            SKUInventory[] inventories = inventoryDetail.getSkuInventories();
            if (inventories != null && inventories.length > 0) {
                SKUService skuService = serviceManager.getSkuService();
                for (SKUInventory inventory : inventories) {
                    // Each SKU inventory's SKU is looked up by its uuid to collect value names and
                    // value uuids, kept at matching positions.
                    SKUValue[] skuValues = skuService.getGoodsSku(inventory.getProductSKUUUID()).getSkuValues();
                    // The length check ensures substring(1) never runs on an empty string.
                    if (skuValues.length > 0) {
                        String[] skuUUIDs = new String[skuValues.length];
                        String aggregationName = "";
                        for (int i = 0; i < skuValues.length; i++) {
                            // Builds a string such as "-Red-L", and the substring below drops the
                            // leading dash to give "Red-L".
                            aggregationName += "-" + skuValues[i].getSkuValue();
                            skuUUIDs[i] = skuValues[i].getSkuValueUUID();
                        }
                        aggregationName = aggregationName.substring(1);
                        inventory.setProductSkuValue(aggregationName);
                        inventory.skuUUIDs = skuUUIDs;
                    }
                }
            }

            // Serialized after the labelling above and returned as a single row.
            String detailsJson = JSON.toJSONString(inventoryDetail);
            String[] projection = new String[]{"inventoryDetail"};
            cursor = new MatrixCursor(projection);
            cursor.newRow().add(detailsJson);
        }

        return cursor;
    }
}
