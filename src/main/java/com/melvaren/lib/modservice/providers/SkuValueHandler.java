/*
 * Routes product-related content URIs to ProductService and SkuService. It covers products and
 * their sort order, SKU-value links, product UUIDs referenced by manifests, opening inventory
 * info, secondary units and multi-spec product items. The constructor maps eleven path patterns to
 * integer codes, and query, insert, update and delete each switch on the code. Most query results
 * are packed as a single row holding a fastjson string, while the count-style returns of update
 * and delete mix row counts with negative status codes. After a successful write the handler calls
 * notifyChange on the product, manifest, inventory or secondary-unit URIs so that cursors
 * registered on them reload.
 */
package com.melvaren.lib.modservice.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.modcore.ProductService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.BeginningInventoryInfo;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.ProductUnit;
import com.melvaren.lib.modservice.provider.ProviderUris.InventoryUris;
import com.melvaren.lib.modservice.provider.ProviderUris.ManifestUris;
import com.melvaren.lib.modservice.provider.ProviderUris.ProductUris;
import com.melvaren.lib.modservice.converter.ModelConverter;
import com.melvaren.lib.modservice.converter.WhereArgsJsonBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 商品、sku、单位 provider处理器
 *
 */
public class SkuValueHandler extends BaseProvider {

    /**
     * Codes are not in path order: "products/sortIndex" is 7 while "skus" is 4. Because "#" only
     * accepts digits, products/sortIndex can never be taken for products/#.
     */
    private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * The authority must be the one clients use; "*" patterns capture one segment, so for example
     * beginningInventoryInfo/p1 resolves to 6 with "p1" as the product UUID.
     */
    public SkuValueHandler(Context context, String authority) {
        super(context);
        // uri 模式的添加 商品
        uriMatcher.addURI(authority, "products", 1);
        uriMatcher.addURI(authority, "products/#", 2);
        uriMatcher.addURI(authority, "products/uuid/*", 3);
        uriMatcher.addURI(authority, "products/sortIndex", 7);

        // sku 的添加
        uriMatcher.addURI(authority, "skus", 4);

        // 已在流水单中使用的商品UUID
        uriMatcher.addURI(authority, "productUUID/usedInManifest", 5);

        // 获取期初信息
        uriMatcher.addURI(authority, "beginningInventoryInfo/*", 6);

        // 添加商品第二单位
        uriMatcher.addURI(authority, "secondaryUnit", 8);

        // 商品-多规格
        uriMatcher.addURI(authority, "productItems", 9);
        // 规格ID-多规格
        uriMatcher.addURI(authority, "skuItems/*", 10);
        // 单位ID-多规格
        uriMatcher.addURI(authority, "unitItems/*", 11);
    }

    /**
     * Exposes the same codes the switches below use, or -1 for an unregistered path.
     */
    @Override
    public int matchCode(Uri uri) {
        return uriMatcher.match(uri);
    }

    /**
     * Returns JSON-packed rows rather than one column per field; projection and sortOrder are
     * never read, and selection is only used by the secondary-unit branch.
     */
    @Override
    public Cursor query(ServiceManager serviceMgr, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // The zero-column cursor is the result whenever a branch finds nothing or a lookup returns
        // null.
        MatrixCursor cursor = new MatrixCursor(new String[0]);
        if (serviceMgr == null) {
            return cursor;
        }

        ProductService productSvr = serviceMgr.getProductService();
        String args[];
        switch (uriMatcher.match(uri)) {
            case 1: // products
                Product[] products = productSvr.getProducts();
                if (products == null) {
                    return cursor;
                }
                args = new String[]{"product"};
                cursor = new MatrixCursor(args);
                // The whole product array goes into one cell as a JSON array string, so clients
                // parse that single value instead of iterating rows.
                cursor.newRow().add(JSONArray.toJSONString(products));
                break;

            case 2: // products/#
                break;

            case 3: // products/uuid/*
                Product product = productSvr.getProductByUUID(uri.getLastPathSegment());
                if (product == null) {
                    return cursor;
                }
                args = new String[]{"product"};
                cursor = new MatrixCursor(args);
                cursor.newRow().add(JSONObject.toJSONString(product));
                return cursor;

            case 4: // skus
                break;

            case 7: // products/sortIndex
                break;

            case 5: // productUUID/usedInManifest
                Set<String> productUUIDSet = new HashSet<>();
                // Walks every transaction of every manifest; the HashSet keeps each product UUID
                // once, so a product used in three manifests yields one row, and row order follows
                // the set's iteration, not manifest order.
                Manifest[] manifests = serviceMgr.getManifestService().queryAllManifests().getManifests();
                for (Manifest manifest: manifests) {
                    Manifest.ManifestTransaction[] mt = manifest.getManifestTransactions();
                    for (Manifest.ManifestTransaction iMT: mt) {
                        productUUIDSet.add(iMT.getProductUUID());
                    }
                }
                String[] str = new String[]{"uuid"};
                cursor = new MatrixCursor(str);
                for (String uuid: productUUIDSet) {
                    cursor.newRow().add(uuid);
                }
                break;

            case 6: // beginningInventoryInfo/*
                String productUUID = uri.getLastPathSegment();
                ArrayList<BeginningInventoryInfo> infoList = new ArrayList<>();
                // The service fills infoList and returns a code; only code 0 replaces the empty
                // cursor, otherwise the column-less cursor still gets a notification URI below.
                int errorCode = productSvr.getBeginningInventoryInfos(productUUID, infoList);
                if (errorCode == 0) {
                    cursor = new MatrixCursor(new String[]{"beginningInventoryInfoList"});
                    cursor.newRow().add(JSONArray.toJSONString(infoList));
                }
                break;

            case 8: // secondaryUnit
                // The where clause is turned into a JSON object; optString returns "" for a
                // missing key, which is why the emptiness checks below treat absent and empty keys
                // the same.
                org.json.JSONObject wjo = WhereArgsJsonBuilder.buildJsonArgs(selection, selectionArgs);
                String unitGoodsUUID = wjo.optString("uuid");
                String uuid = wjo.optString("unitUUID");
                ProductUnit[] productUnits;
                // Both keys set returns one unit wrapped in a one-element array; only the product
                // UUID set returns that product's units; every other combination, including a
                // unitUUID without a product UUID, returns all units.
                if (!TextUtils.isEmpty(unitGoodsUUID) && !TextUtils.isEmpty(uuid)) {
                    ProductUnit unit = productSvr.getProductUnit(unitGoodsUUID, uuid);
                    productUnits = new ProductUnit[]{unit};
                } else if (!TextUtils.isEmpty(unitGoodsUUID) && TextUtils.isEmpty(uuid)) {
                    productUnits = productSvr.getProductUnits(unitGoodsUUID);
                } else {
                    productUnits = productSvr.getAllProductUnits();
                }
                cursor = new MatrixCursor(new String[]{"productUnit"});
                cursor.newRow().add(JSONArray.toJSONString(productUnits));
                break;

            case 10: // skuItems/*
                ProductItem[] productItems = productSvr.getProductItemsBySkuValue(uri.getLastPathSegment());
                // A null or empty result returns before the notification URI is set.
                if (productItems == null || productItems.length <= 0) {
                    return cursor;
                }
                args = new String[]{"productItem"};
                cursor = new MatrixCursor(args);
                cursor.newRow().add(JSONArray.toJSONString(productItems));
                break;

            case 11: // unitItems/*
                productItems = productSvr.getProductItemsByUnit(uri.getLastPathSegment());
                if (productItems == null || productItems.length <= 0) {
                    return cursor;
                }
                args = new String[]{"productItem"};
                cursor = new MatrixCursor(args);
                cursor.newRow().add(JSONArray.toJSONString(productItems));
                break;

            default:
                break;
        }
        // Reached by the list, manifest-UUID, inventory-info, secondary-unit and item branches and
        // by unmatched codes.
        cursor.setNotificationUri(context.getContentResolver(), uri);
        return cursor;
    }

    /**
     * The return value is the new row's URI for products, the request URI itself for skus,
     * secondary units and items, and null for any failure or unmatched code.
     */
    @Override
    public Uri insert(ServiceManager serviceMgr, Uri uri, ContentValues values) {
        if (serviceMgr == null) {
            return null;
        }

        ProductService productSvr = serviceMgr.getProductService();
        Uri retUri = null;
        switch (uriMatcher.match(uri)) {
            case 1: // products
                // A product insert requires the "beginningInventoryInfoList" key; without it the
                // branch falls through and returns null. The value is a JSON array string parsed
                // into BeginningInventoryInfo objects.
                if (values.containsKey("beginningInventoryInfoList")) {
                    String inventoryInfoJsonArrayStr = values.getAsString("beginningInventoryInfoList");
                    List<BeginningInventoryInfo> inventoryInfoList = JSONArray.parseArray(inventoryInfoJsonArrayStr, BeginningInventoryInfo.class);
                    Product product = ModelConverter.valuesToProduct(values);
                    int errorCode = productSvr.addProduct(product, inventoryInfoList);
                    if (errorCode == 0) {
                        // The product's id is read after addProduct returns and appended to
                        // productsDirUri, e.g. id 12 gives .../12.
                        int id = product.getId();
                        Uri productsUri = ProductUris.productsUri(packageName);
                        // Products, manifests and inventory are notified together, so cursors
                        // registered on any of the three URIs reload after the product and its
                        // opening inventory are saved.
                        context.getContentResolver().notifyChange(productsUri, null);

                        Uri manifestsUri = ManifestUris.manifestsUri(packageName);
                        context.getContentResolver().notifyChange(manifestsUri, null);

                        Uri inventoryUri = InventoryUris.inventoryUri(packageName);
                        context.getContentResolver().notifyChange(inventoryUri, null);

                        Uri productsDirUri = ProductUris.productsDirUri(packageName);
                        return ContentUris.withAppendedId(productsDirUri, id);
                    }
                }
                break;

            case 4: // skus
                String productSKUUUID = values.getAsString("productSKUUUID");
                String skuValueUUID = values.getAsString("skuValueUUID");
                int errorCode;
                // Both UUIDs must be non-empty before the link is created through SkuService; a
                // missing key makes getAsString return null, which TextUtils.isEmpty also rejects.
                if (TextUtils.isEmpty(productSKUUUID) || TextUtils.isEmpty(skuValueUUID)) {
                    return null;
                }
                errorCode = serviceMgr.getSkuService().addProductSkuValue(productSKUUUID, skuValueUUID);
                if (errorCode != 0) {
                    return null;
                }
                return uri;

            case 2: // products/#
                break;

            case 3: // products/uuid/*
                break;

            case 7: // products/sortIndex
                break;

            case 8: // secondaryUnit
                ProductUnit unit = ModelConverter.valuesToProductUnit(values);
                // A unit without a product UUID is not saved and the call returns null.
                if (!TextUtils.isEmpty(unit.goodsUUID)) {
                    int errorCode2 = productSvr.addProductUnit(unit);
                    if (errorCode2 == 0) {
                        Uri notifyUri = ProductUris.secondaryUnitUri(packageName);
                        context.getContentResolver().notifyChange(notifyUri, null);
                        return uri;
                    }
                }
                break;

            case 9: // productItems
                // An item is only saved when it names its product; success returns the request URI
                // without sending a change notification.
                ProductItem productItem = ModelConverter.valuesToProductItem(values);
                if (!TextUtils.isEmpty(productItem.goodsUUID)) {
                    int errorCode2 = productSvr.saveProductItem(productItem);
                    if (errorCode2 == 0) {
                        return uri;
                    }
                }
                break;

            default:
                break;
        }
        return retUri;
    }

    /**
     * Returns -1 without a service manager; otherwise it returns the number of successful updates,
     * which can exceed 1 for the sort-index path.
     */
    @Override
    public int update(ServiceManager serviceMgr, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (serviceMgr == null) {
            return -1;
        }
        ProductService productSvr = serviceMgr.getProductService();
        int updateRowCount = 0;

        switch (uriMatcher.match(uri)) {
            case 1: // products
                // Uses the same required inventory key and the same three notifications as the
                // product insert branch.
                if (values.containsKey("beginningInventoryInfoList")) {
                    String inventoryInfoJsonArrayStr = values.getAsString("beginningInventoryInfoList");
                    List<BeginningInventoryInfo> inventoryInfoList = JSONArray.parseArray(inventoryInfoJsonArrayStr, BeginningInventoryInfo.class);
                    Product product = ModelConverter.valuesToProduct(values);
                    int errorCode = productSvr.updateProduct(product, inventoryInfoList);
                    if (errorCode == 0) {
                        updateRowCount = 1;
                        Uri productsUri = ProductUris.productsUri(packageName);
                        context.getContentResolver().notifyChange(productsUri, null);

                        Uri manifestsUri = ManifestUris.manifestsUri(packageName);
                        context.getContentResolver().notifyChange(manifestsUri, null);

                        Uri inventoryUri = InventoryUris.inventoryUri(packageName);
                        context.getContentResolver().notifyChange(inventoryUri, null);
                    }
                }
                break;

            case 2: // products/#
                break;

            case 3: // products/uuid/*
                break;

            case 4: // skus
                break;

            case 7: // products/sortIndex
                // 商品依次带后缀 "", "1", "2"... 直到取不到为止
                int index = 0;
                Product product;
                // Reads products from the values under the suffixes "", "1", "2" and so on until
                // the converter returns null. With two products encoded, indices 0 and 1 are
                // updated and index 2 ends the loop; if one of them fails, the count is 1. A
                // failed product does not stop the loop.
                while ((product = ModelConverter.valuesToProductWithSuffix(values, index == 0 ? "" : String.valueOf(index))) != null) {
                    int errorCode = productSvr.updateProductSortIndex(product.getUuid(), product.getSortIndex());
                    if (errorCode == 0) {
                        updateRowCount++;
                    }
                    index++;
                }
                // Observers are notified only if at least one sort index changed.
                if (updateRowCount > 0) {
                    Uri productsUri = ProductUris.productsUri(packageName);
                    context.getContentResolver().notifyChange(productsUri, null);
                }
                break;

            case 8: // secondaryUnit
                ProductUnit unit = ModelConverter.valuesToProductUnit(values);
                if (!TextUtils.isEmpty(unit.goodsUUID)) {
                    int errorCode = productSvr.updateProductUnit(unit);
                    if (errorCode == 0) {
                        Uri notifyUri = ProductUris.secondaryUnitUri(packageName);
                        context.getContentResolver().notifyChange(notifyUri, null);
                        updateRowCount = 1;
                    }
                }
                break;

            case 9: // productItems
                ProductItem productItem = ModelConverter.valuesToProductItem(values);
                // saveProductItem is used for both insert and update of items; here success also
                // notifies the products URI.
                if (!TextUtils.isEmpty(productItem.goodsUUID)) {
                    int errorCode = productSvr.saveProductItem(productItem);
                    if (errorCode == 0) {
                        Uri productsUri = ProductUris.productsUri(packageName);
                        context.getContentResolver().notifyChange(productsUri, null);
                        updateRowCount = 1;
                    }
                }
                break;
            default:
                break;
        }
        return updateRowCount;
    }

    /**
     * Mixes result kinds: -1 without a service manager, -1002 for missing where-clause keys, -1003
     * for a product that cannot be deleted, the raw service code for product deletes, and 1 or 0
     * elsewhere.
     */
    @Override
    public int delete(ServiceManager serviceMgr, Uri uri, String selection, String[] selectionArgs) {
        if (serviceMgr == null) {
            return -1;
        }

        ProductService productSvr = serviceMgr.getProductService();
        int delectRowCount = 0;
        int errorCode;
        switch (uriMatcher.match(uri)) {
            case 2: // products/#
                break;

            case 1: // products

                break;

            case 4: // skus
                // wjo is declared in this case, but a switch body is one scope, so the later cases
                // reuse this declaration and assign it again. Moving or removing this case would
                // break them.
                org.json.JSONObject wjo = WhereArgsJsonBuilder.buildJsonArgs(selection, selectionArgs);
                String productSKUUUID = wjo.optString("productSKUUUID");
                String skuValueUUID = wjo.optString("skuValueUUID");
                if (TextUtils.isEmpty(productSKUUUID) || TextUtils.isEmpty(skuValueUUID)) {
                    return -1002;
                }
                errorCode = serviceMgr.getSkuService().deleteProductSkuValue(productSKUUUID, skuValueUUID);
                if (errorCode == 0) {
                    delectRowCount = 1;
                }
                break;

            case 3: // products/uuid/*
                // 商品不可删除时返回 -1003
                String String_uuid = uri.getLastPathSegment();
                boolean isProductDeletable = productSvr.isProductDeletable(String_uuid);
                if (!isProductDeletable) {
                    return -1003;
                }
                int errorCode2 = productSvr.deleteProduct(String_uuid);
                return errorCode2;

            case 8: // secondaryUnit
                wjo = WhereArgsJsonBuilder.buildJsonArgs(selection, selectionArgs);
                // String_uuid and errorCode2 are declared in the case above and reassigned here;
                // both branches assign errorCode2 before it is read.
                String_uuid = wjo.optString("uuid");
                String uuid = wjo.optString("unitUUID");
                // 商品删除多个辅助单位商品
                if (TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(String_uuid)) {
                    errorCode2 = productSvr.deleteProductUnits(String_uuid);
                } else if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(String_uuid)) {
                    // 删除单个辅助单位商品
                    errorCode2 = productSvr.deleteProductUnit(String_uuid, uuid);
                } else {
                    return -1002;
                }
                if (errorCode2 == 0) {
                    Uri notifyUri = ProductUris.secondaryUnitUri(packageName);
                    context.getContentResolver().notifyChange(notifyUri, null);
                    return 1;
                } else {
                    return 0;
                }

            case 9: // productItems
                // 商品-多规格
                wjo = WhereArgsJsonBuilder.buildJsonArgs(selection, selectionArgs);
                String goodsUUID = wjo.optString("uuid");
                productSKUUUID = wjo.optString("productSKUUUID");
                String unitUUID = wjo.optString("unitUUID");
                // A product UUID plus at least one of the SKU or unit UUIDs is needed; the other
                // may be "" and is passed as such. Note the service argument order: unit before
                // SKU.
                if (TextUtils.isEmpty(goodsUUID) || (TextUtils.isEmpty(productSKUUUID) && TextUtils.isEmpty(unitUUID))) {
                    return 0;
                }
                int errorCode3 =
                        productSvr.deleteProductItem(goodsUUID, unitUUID, productSKUUUID);
                if (errorCode3 == 0) {
                    return 1;
                } else {
                    return 0;
                }
            default:
                break;
        }
        return delectRowCount;
    }
}
