/*
 * Keeps the product catalogue of one SQLite book: products, their secondary units with conversion
 * ratios, their SKU and unit items, and their opening stock, and keeps the inventory table in step
 * with that opening stock. Each public method passes the path bound at construction and the model
 * object's fields to a private method, which runs its SQL through CatalogSql on
 * BaseServiceManager.database. Adding or updating a product writes the product row and its opening
 * stock rows in one transaction, and moveStock books each opening row into inventory, converting
 * its count by the product_unit ratio. An update first reverses the old opening rows with the old
 * default unit and then books the new ones. Reads build Product objects from product, unit,
 * product_item and summed inventory rows, in sortIndex order.
 */
package com.melvaren.lib.modcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melvaren.lib.modcore.model.BeginningInventoryInfo;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.ProductUnit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Thin wrapper over the product tables (SQLite). Every call sends the databasePath fixed at
 * construction, so one instance always works on one database file.
 */
public class ProductService {

    /**
     * Arguments bind by position. The call must list the fields in exactly this order,
     * because a swapped pair of Strings still compiles.
     */
    private int addProductWithBeginningInfos(
            String databasePath,
            String uuid,
            String domain,
            String name,
            String type,
            String memo,
            String property,
            String imageName1,
            String imageName2,
            String imageName3,
            String imageName4,
            String imageName5,
            String unit,
            String code,
            String categoryPath,
            double salePrice,
            String currency,
            boolean isHidden,
            boolean isSKUHidden,
            boolean isMultiUnitEnable,
            String defaultUnitUUID,
            String categoryUUID,
            String skuID,
            String productBarCode,
            String productMerchantCode,
            int sortIndex,
            BeginningInventoryInfo[] beginningInfos
    ) {
        // An empty uuid or skuID gets a generated one; addProduct writes them back with the id.
        String goodsUUID = CatalogSql.isEmpty(uuid) ? CatalogSql.newUUID() : uuid;
        String goodsSkuUUID = CatalogSql.isEmpty(skuID) ? CatalogSql.newUUID() : skuID;
        ContentValues values = productValues(domain, name, type, memo, property, imageName1, imageName2,
                imageName3, imageName4, imageName5, unit, code, categoryPath, salePrice, currency, isHidden,
                isSKUHidden, isMultiUnitEnable, defaultUnitUUID, categoryUUID, productBarCode,
                productMerchantCode, sortIndex);
        // uuid and skuUUID are left out of productValues because the update path uses the uuid as
        // its WHERE key and overwrites skuUUID only when one is given.
        values.put("uuid", goodsUUID);
        values.put("skuUUID", goodsSkuUUID);
        // The product row, its opening stock rows and the inventory changes moveStock makes commit
        // together: if any step throws, endTransaction in finally rolls all of them back.
        SQLiteDatabase db = BaseServiceManager.database(databasePath);
        db.beginTransaction();
        try {
            // insertOrThrow returns the new rowid as a long, and the cast keeps its low 32 bits
            // for the int id. addedId is set before the opening stock is written, but addProduct
            // reads it only after a 0 result.
            addedId = (int) db.insertOrThrow("product", null, values);
            // The default unit is passed as the base unit, so opening rows in that unit, or with
            // no unit, enter inventory at ratio 1.
            addBeginningInfos(db, goodsUUID, CatalogSql.text(defaultUnitUUID), beginningInfos);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // 商品uuid已存在
            return CatalogSql.FAILED;
        } finally {
            db.endTransaction();
        }
        // The added fields are assigned only after endTransaction has run without an exception.
        // After a failure, addedUuid and addedSkuUUID still hold the values of the previous
        // successful call.
        addedUuid = goodsUUID;
        addedSkuUUID = goodsSkuUUID;
        return CatalogSql.OK;
    }

    /**
     * Takes the same positional arguments as addProductWithBeginningInfos, but here the uuid
     * selects the row to change and is never generated.
     */
    private int updateProductWithBeginningInfos(
            String databasePath,
            String uuid,
            String domain,
            String name,
            String type,
            String memo,
            String property,
            String imageName1,
            String imageName2,
            String imageName3,
            String imageName4,
            String imageName5,
            String unit,
            String code,
            String categoryPath,
            double salePrice,
            String currency,
            boolean isHidden,
            boolean isSKUHidden,
            boolean isMultiUnitEnable,
            String defaultUnitUUID,
            String categoryUUID,
            String skuID,
            String productBarCode,
            String productMerchantCode,
            int sortIndex,
            BeginningInventoryInfo[] beginningInfos
    ) {
        // The opening stock is replaced: the old one leaves the inventory, the new one enters it.
        // An empty skuID keeps the product's SKU uuid, so its SKU values stay linked.
        String goodsUUID = CatalogSql.text(uuid);
        // productValues overwrites every column except uuid, so empty strings in the Product
        // replace stored values. skuUUID is the one column kept when its argument is empty.
        ContentValues values = productValues(domain, name, type, memo, property, imageName1, imageName2,
                imageName3, imageName4, imageName5, unit, code, categoryPath, salePrice, currency, isHidden,
                isSKUHidden, isMultiUnitEnable, defaultUnitUUID, categoryUUID, productBarCode,
                productMerchantCode, sortIndex);
        if (!CatalogSql.isEmpty(skuID)) {
            values.put("skuUUID", skuID);
        }
        SQLiteDatabase db = BaseServiceManager.database(databasePath);
        db.beginTransaction();
        try {
            // The old default unit must be read before the update below replaces unitUUID, because
            // the old opening rows have to be reversed against the base unit they were booked
            // with. A missing product gives null and FAILED: nothing has been written yet, and the
            // transaction ends without being marked successful.
            String oldUnitUUID = productColumn(db, goodsUUID, "unitUUID");
            if (oldUnitUUID == null) {
                return CatalogSql.FAILED;
            }
            // Reversal comes before the product update and before the new rows are added. Example:
            // an old row of 5 and a new row of 8, both in the base unit and the same warehouse and
            // SKU, change that inventory count by -5 and then +8, a net of +3.
            removeBeginningInfos(db, goodsUUID, oldUnitUUID);
            // The update's row count is not checked, because productColumn has just found the row
            // inside the same transaction.
            db.update("product", values, "uuid = ?", new String[]{goodsUUID});
            addBeginningInfos(db, goodsUUID, CatalogSql.text(defaultUnitUUID), beginningInfos);
            db.setTransactionSuccessful();
            return CatalogSql.OK;
        } catch (SQLException e) {
            // An SQLException from any step arrives here before setTransactionSuccessful, so
            // endTransaction discards the reversal, the update and the new rows together.
            return CatalogSql.FAILED;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The second parameter is the product uuid. A product used by an order is kept; the rest goes
     * with it: units, items, opening stock, stock rows and SKU links.
     */
    private int deleteProduct(
            String databasePath,
            String unitID
    ) {
        String goodsUUID = CatalogSql.text(unitID);
        // The in-use check runs before the transaction and outside it. Any non-zero opening or
        // inventory count, or any manifest_transaction row, makes the delete return IN_USE with
        // nothing touched.
        if (!isProductCanBeDeleted(databasePath, goodsUUID)) {
            return CatalogSql.IN_USE;
        }
        SQLiteDatabase db = BaseServiceManager.database(databasePath);
        db.beginTransaction();
        try {
            // The SKU uuid is needed to clear the goods_sku links. A product that is not found
            // returns FAILED, and the transaction ends unmarked, so nothing is deleted.
            String goodsSkuUUID = productColumn(db, goodsUUID, "skuUUID");
            if (goodsSkuUUID == null) {
                return CatalogSql.FAILED;
            }
            // Child rows go first and the product row goes last. Inventory and opening rows that
            // reach this point have count 0, because non-zero ones failed the check above, and
            // they are removed together with the product.
            CatalogSql.change(db, "DELETE FROM product_unit WHERE goodsUUID = ?", goodsUUID);
            CatalogSql.change(db, "DELETE FROM product_item WHERE goodsUUID = ?", goodsUUID);
            CatalogSql.change(db, "DELETE FROM beginning_inventory WHERE goodsUUID = ?", goodsUUID);
            CatalogSql.change(db, "DELETE FROM inventory WHERE goodsUUID = ?", goodsUUID);
            // With an empty SKU uuid the goods_sku step is skipped, so links stored under the
            // empty key are left in place.
            if (!goodsSkuUUID.isEmpty()) {
                CatalogSql.change(db, "DELETE FROM goods_sku WHERE goodsSKUUUID = ?", goodsSkuUUID);
            }
            CatalogSql.change(db, "DELETE FROM product WHERE uuid = ?", goodsUUID);
            db.setTransactionSuccessful();
            return CatalogSql.OK;
        } finally {
            // There is no catch: an SQLException skips setTransactionSuccessful, endTransaction
            // rolls back every delete, and the exception propagates to the caller.
            db.endTransaction();
        }
    }

    private Product[] queryProduct(String databasePath) {
        // A null uuid makes readProducts drop every WHERE clause and read all products, items and
        // stock.
        return readProducts(BaseServiceManager.database(databasePath), null);
    }

    private Product queryProductByUUID(String databasePath, String uuid) {
        Product[] products = readProducts(BaseServiceManager.database(databasePath), CatalogSql.text(uuid));
        // readProducts keys products by uuid, so it returns at most one product per uuid. The
        // first element is the match, or the result is null when the uuid is unknown.
        return products.length == 0 ? null : products[0];
    }

    /**
     * The caller's list is passed as it is. The int returned is only a result code, so
     * the inventory rows can come back only through that list.
     */
    private int queryProductInitInventoryInfo(
            String databasePath,
            String uuid,
            List<BeginningInventoryInfo> initInventoryInfos
    ) {
        SQLiteDatabase db = BaseServiceManager.database(databasePath);
        String goodsUUID = CatalogSql.text(uuid);
        String goodsSkuUUID = productColumn(db, goodsUUID, "skuUUID");
        // A product that is not found, or a null list, returns FAILED before any row is read or
        // added.
        if (goodsSkuUUID == null || initInventoryInfos == null) {
            return CatalogSql.FAILED;
        }
        // The SKU service is used only for rows that carry SKU value uuids.
        SKUService skuService = new SKUService(databasePath);
        // The LEFT JOIN keeps rows whose unit is missing from the unit table, with unitName ''.
        // Ordering by _id returns the rows in insertion order.
        Cursor cursor = db.rawQuery("SELECT b.*, IFNULL(u.name, '') AS unitName FROM beginning_inventory b"
                + " LEFT JOIN unit u ON u.uuid = b.unitUUID WHERE b.goodsUUID = ? ORDER BY b._id", new String[]{goodsUUID});
        try {
            while (cursor.moveToNext()) {
                BeginningInventoryInfo info = new BeginningInventoryInfo();
                info.warehouseId = CatalogSql.longValue(cursor, "warehouseID");
                info.unitUUID = CatalogSql.string(cursor, "unitUUID");
                info.unitName = CatalogSql.string(cursor, "unitName");
                // The stored skuUUIDs column is one comma-joined string, split back into an array
                // here.
                info.skuUUIDs = CatalogSql.split(CatalogSql.string(cursor, "skuUUIDs"));
                info.beginningPrice = CatalogSql.real(cursor, "beginningPrice");
                info.beginningCount = CatalogSql.real(cursor, "beginningCount");
                // The SKU values of this row, under the product's SKU uuid.
                info.getProductSKU().setGoodsSKUUUID(goodsSkuUUID);
                if (info.skuUUIDs.length > 0) {
                    // The row's value uuids are joined again and passed as the key. When no
                    // goods_sku links are stored under that joined key, SKUService.queryGoodsSKU
                    // looks up each value uuid on its own, so the row's own values come back.
                    info.getProductSKU().setSkuValues(skuService.getGoodsSku(CatalogSql.join(info.skuUUIDs)).getSkuValues());
                }
                // Rows are appended, so any entries already in the caller's list stay in front of
                // them.
                initInventoryInfos.add(info);
            }
        } finally {
            cursor.close();
        }
        return CatalogSql.OK;
    }

    /**
     * Called by deleteProduct and by the public canProductBeDeleted; it only reads and locks
     * nothing.
     */
    private boolean isProductCanBeDeleted(
            String databasePath,
            String uuid
    ) {
        // 有库存记录(期初库存、库存, 或已在流水单中使用)的商品不能删除. The orders' table may not exist yet.
        SQLiteDatabase db = BaseServiceManager.database(databasePath);
        String goodsUUID = CatalogSql.text(uuid);
        // Only non-zero quantities block: an opening or inventory row with count 0 does not. Any
        // manifest_transaction row blocks, whatever its quantity. The checks short-circuit from
        // left to right, so manifest_transaction is queried only when both stock checks find
        // nothing.
        return !(CatalogSql.exists(db, "SELECT 1 FROM beginning_inventory WHERE goodsUUID = ? AND beginningCount <> 0", goodsUUID)
                || CatalogSql.exists(db, "SELECT 1 FROM inventory WHERE goodsUUID = ? AND count <> 0", goodsUUID)
                || (CatalogSql.tableExists(db, "manifest_transaction")
                && CatalogSql.exists(db, "SELECT 1 FROM manifest_transaction WHERE goodsUUID = ?", goodsUUID)));
    }

    private int updateProductImageName(String databasePath, String goodsUUID, String imgName) {
        // Only imageName1 changes; imageName2 to imageName5 are untouched. The changed-row count
        // from CatalogSql.change goes through CatalogSql.result to become the result code.
        return CatalogSql.result(CatalogSql.change(BaseServiceManager.database(databasePath),
                "UPDATE product SET imageName1 = ? WHERE uuid = ?", CatalogSql.text(imgName), CatalogSql.text(goodsUUID)));
    }

    private int updateProductSortIndex(String databasePath, String goodsUUID, int sortIndex) {
        // Only sortIndex changes. readProducts orders by sortIndex and then _id, so products with
        // equal indexes fall back to insertion order.
        return CatalogSql.result(CatalogSql.change(BaseServiceManager.database(databasePath),
                "UPDATE product SET sortIndex = ? WHERE uuid = ?", sortIndex, CatalogSql.text(goodsUUID)));
    }

    /**
     * A single call covers both insert and update of an item, which is why only a
     * product-item add is exposed in Java.
     */
    private int addOrUpdateProductItem(
            String databasePath,
            String goodsUUID,
            String unitUUID,
            String skuUUIDCombination,
            String[] skuUUIDs,
            String imgName1,
            String imgName2,
            String imgName3,
            String imgName4,
            String imgName5,
            double itemPrice,
            String itemBarCode) {
        // The item is keyed by product, SKU combination and unit.
        SQLiteDatabase db = BaseServiceManager.database(databasePath);
        // The three key values feed both the UPDATE's WHERE clause and the INSERT's first three
        // columns, so both statements address the same item.
        Object[] key = {CatalogSql.text(goodsUUID), CatalogSql.text(skuUUIDCombination), CatalogSql.text(unitUUID)};
        // skuUUIDs is stored as one joined string. readItems splits it back, and
        // querySkuProductItem matches whole elements inside it.
        String skus = CatalogSql.join(skuUUIDs);
        try {
            // The update runs first, and the insert runs only when the update changed 0 rows.
            // Example: a second call with the same product, combination and unit but a new price
            // rewrites that row's price, images and barcode instead of adding a row.
            int changed = CatalogSql.change(db, "UPDATE product_item SET skuUUIDs = ?, imageName1 = ?, imageName2 = ?,"
                            + " imageName3 = ?, imageName4 = ?, imageName5 = ?, itemPrice = ?, itemBarCode = ?"
                            + " WHERE goodsUUID = ? AND goodsSkuUUID = ? AND unitUUID = ?",
                    skus, CatalogSql.text(imgName1), CatalogSql.text(imgName2), CatalogSql.text(imgName3),
                    CatalogSql.text(imgName4), CatalogSql.text(imgName5), itemPrice, CatalogSql.text(itemBarCode),
                    key[0], key[1], key[2]);
            if (changed == 0) {
                CatalogSql.change(db, "INSERT INTO product_item (goodsUUID, goodsSkuUUID, unitUUID, skuUUIDs, imageName1,"
                                + " imageName2, imageName3, imageName4, imageName5, itemPrice, itemBarCode)"
                                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        key[0], key[1], key[2], skus, CatalogSql.text(imgName1), CatalogSql.text(imgName2),
                        CatalogSql.text(imgName3), CatalogSql.text(imgName4), CatalogSql.text(imgName5), itemPrice,
                        CatalogSql.text(itemBarCode));
            }
        } catch (SQLException e) {
            // An SQLException from either statement returns FAILED.
            return CatalogSql.FAILED;
        }
        return CatalogSql.OK;
    }

    /**
     * The items whose SKU combination holds the SKU value goodsUUID (skuItems/<SKU value uuid>).
     */
    private ProductItem[] querySkuProductItem(
            String databasePath,
            String goodsUUID
    ) {
        // Commas are added around the stored list so that only whole elements match. Example: a
        // stored 'A,B' becomes ',A,B,', which matches '%,B,%', while a lookup of 'A' does not
        // match a stored 'AB'.
        return readItems(BaseServiceManager.database(databasePath), "(',' || i.skuUUIDs || ',') LIKE ?",
                "%," + CatalogSql.text(goodsUUID) + ",%");
    }

    /**
     * The items in the unit goodsUUID (unitItems/<unit uuid>).
     */
    private ProductItem[] queryUnitProductItem(
            String databasePath,
            String goodsUUID
    ) {
        // This is an exact match on the item's unit, so a non-empty argument does not find items
        // stored with an empty unitUUID.
        return readItems(BaseServiceManager.database(databasePath), "i.unitUUID = ?", CatalogSql.text(goodsUUID));
    }

    private int addProductUnit(
            String databasePath,
            String goodsUUID,
            String unitUUID,
            double multipleRatio) {
        // An empty unit is rejected before the database is opened, so this method never adds a
        // product_unit row with an empty unitUUID.
        if (CatalogSql.isEmpty(unitUUID)) {
            return CatalogSql.FAILED;
        }
        try {
            // The ratio is stored as given. When no row exists, readItems uses 1 instead;
            // moveStock also uses 1 when the ratio is 0 or less.
            CatalogSql.change(BaseServiceManager.database(databasePath),
                    "INSERT INTO product_unit (goodsUUID, unitUUID, ratio) VALUES (?, ?, ?)",
                    CatalogSql.text(goodsUUID), unitUUID, multipleRatio);
        } catch (SQLException e) {
            // 该商品已有此单位
            return CatalogSql.FAILED;
        }
        return CatalogSql.OK;
    }

    private int updateProductUnit(
            String databasePath,
            String goodsUUID,
            String unitUUID,
            double multipleRatio) {
        // Only the ratio changes; inventory rows are not touched.
        return CatalogSql.result(CatalogSql.change(BaseServiceManager.database(databasePath),
                "UPDATE product_unit SET ratio = ? WHERE goodsUUID = ? AND unitUUID = ?",
                multipleRatio, CatalogSql.text(goodsUUID), CatalogSql.text(unitUUID)));
    }

    private ProductUnit[] queryProductUnitsByUUID(
            String databasePath,
            String goodsUUID
    ) {
        return readProductUnits(databasePath, "WHERE goodsUUID = ?", CatalogSql.text(goodsUUID));
    }

    private ProductUnit queryProductUnitByUUID(
            String databasePath,
            String goodsUUID,
            String unitUUID
    ) {
        // The first matching row by _id is returned, or null when no row matches the pair.
        ProductUnit[] units = readProductUnits(databasePath, "WHERE goodsUUID = ? AND unitUUID = ?",
                CatalogSql.text(goodsUUID), CatalogSql.text(unitUUID));
        return units.length == 0 ? null : units[0];
    }

    private ProductUnit[] queryAllProductUnit(
            String databasePath
    ) {
        // An empty where string makes readProductUnits read the whole table.
        return readProductUnits(databasePath, "");
    }

    /**
     * Removes product_unit rows only. Items and opening stock rows in those units stay as they
     * are.
     */
    private int deleteGoodsAllUnit(
            String databasePath,
            String goodsUUID
    ) {
        // A product without secondary units is not an error.
        CatalogSql.change(BaseServiceManager.database(databasePath),
                "DELETE FROM product_unit WHERE goodsUUID = ?", CatalogSql.text(goodsUUID));
        return CatalogSql.OK;
    }

    private int deleteGoodsUnitByUUID(
            String databasePath,
            String goodsUUID,
            String unitUUID
    ) {
        // Deletes one product and unit pair. CatalogSql.result turns the deleted-row count into
        // the result code.
        return CatalogSql.result(CatalogSql.change(BaseServiceManager.database(databasePath),
                "DELETE FROM product_unit WHERE goodsUUID = ? AND unitUUID = ?",
                CatalogSql.text(goodsUUID), CatalogSql.text(unitUUID)));
    }

    private int deleteGoodsItem(
            String databasePath,
            String goodsUUID,
            String goodsSKUUUID,
            String unitUUID
    ) {
        // All three key parts must match exactly. The public deleteProductItem takes unitUUID
        // before goodsSkuUUID and reorders them on the way here.
        return CatalogSql.result(CatalogSql.change(BaseServiceManager.database(databasePath),
                "DELETE FROM product_item WHERE goodsUUID = ? AND goodsSkuUUID = ? AND unitUUID = ?",
                CatalogSql.text(goodsUUID), CatalogSql.text(goodsSKUUUID), CatalogSql.text(unitUUID)));
    }

    /**
     * The product columns other than uuid and skuUUID, in the order of the add and update calls.
     */
    private static ContentValues productValues(String domain, String name, String type, String memo,
            String property, String imageName1, String imageName2, String imageName3, String imageName4,
            String imageName5, String unit, String code, String categoryPath, double salePrice, String currency,
            boolean isHidden, boolean isSKUHidden, boolean isMultiUnitEnable, String defaultUnitUUID,
            String categoryUUID, String productBarCode, String productMerchantCode, int sortIndex) {
        // Every String goes through CatalogSql.text. Some columns differ from the parameter names:
        // salePrice goes to sellPrice, isHidden to isGoodsHidden and defaultUnitUUID to unitUUID.
        ContentValues values = new ContentValues();
        values.put("domain", CatalogSql.text(domain));
        values.put("name", CatalogSql.text(name));
        values.put("type", CatalogSql.text(type));
        values.put("memo", CatalogSql.text(memo));
        values.put("property", CatalogSql.text(property));
        values.put("imageName1", CatalogSql.text(imageName1));
        values.put("imageName2", CatalogSql.text(imageName2));
        values.put("imageName3", CatalogSql.text(imageName3));
        values.put("imageName4", CatalogSql.text(imageName4));
        values.put("imageName5", CatalogSql.text(imageName5));
        values.put("unit", CatalogSql.text(unit));
        values.put("code", CatalogSql.text(code));
        values.put("categoryPath", CatalogSql.text(categoryPath));
        values.put("sellPrice", salePrice);
        values.put("currency", CatalogSql.text(currency));
        // The booleans are stored through ContentValues, and readProducts reads them back as
        // integer != 0.
        values.put("isGoodsHidden", isHidden);
        values.put("isSKUHidden", isSKUHidden);
        values.put("isMultiUnitEnable", isMultiUnitEnable);
        // unitUUID is the base unit. moveStock treats it as ratio 1, and readProducts joins unit
        // on it to get the unit's name and decimal digits.
        values.put("unitUUID", CatalogSql.text(defaultUnitUUID));
        values.put("categoryUUID", CatalogSql.text(categoryUUID));
        values.put("productBarCode", CatalogSql.text(productBarCode));
        values.put("productMerchantCode", CatalogSql.text(productMerchantCode));
        values.put("sortIndex", sortIndex);
        return values;
    }

    /**
     * One column of a product, or null when there is no such product.
     */
    private static String productColumn(SQLiteDatabase db, String goodsUUID, String column) {
        // Only the named column is selected. The callers pass fixed column names, because a column
        // name cannot be a bound argument.
        Cursor cursor = db.query("product", new String[]{column}, "uuid = ?", new String[]{goodsUUID},
                null, null, null);
        try {
            // Only the first row is used. A missing product gives null, which is how callers tell
            // a missing product from a stored empty value.
            return cursor.moveToFirst() ? CatalogSql.string(cursor, column) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Records the opening stock rows and adds them to the inventory. A row without a unit is in
     * the base unit.
     */
    private static void addBeginningInfos(SQLiteDatabase db, String goodsUUID, String baseUnitUUID,
            BeginningInventoryInfo[] beginningInfos) {
        // A null array means no opening stock, and nothing is written.
        if (beginningInfos == null) {
            return;
        }
        for (BeginningInventoryInfo info : beginningInfos) {
            if (info == null) {
                continue;
            }
            // An empty unit falls back to the base unit, and the resolved unit is what gets stored
            // in the row.
            String unitUUID = CatalogSql.isEmpty(info.unitUUID) ? baseUnitUUID : info.unitUUID;
            ContentValues row = new ContentValues();
            row.put("goodsUUID", goodsUUID);
            row.put("warehouseID", info.warehouseId);
            row.put("unitUUID", unitUUID);
            row.put("skuUUIDs", CatalogSql.join(info.skuUUIDs));
            row.put("beginningPrice", info.beginningPrice);
            row.put("beginningCount", info.beginningCount);
            // insertOrThrow makes a rejected row raise SQLException. The calling add or update
            // catches it, returns FAILED, and the transaction rolls back.
            db.insertOrThrow("beginning_inventory", null, row);
            // The amount is count × price in the row's own unit and is not converted; moveStock
            // scales only the count by the ratio. Example: 2 boxes at 30 with a box ratio of 12
            // add count 24 and amount 60.
            moveStock(db, goodsUUID, baseUnitUUID, unitUUID, info.skuUUIDs, info.warehouseId,
                    info.beginningCount, info.beginningCount * info.beginningPrice);
        }
    }

    /**
     * Takes the recorded opening stock back out of the inventory and drops it.
     */
    private static void removeBeginningInfos(SQLiteDatabase db, String goodsUUID, String baseUnitUUID) {
        // All of the product's opening rows are read first. Each is booked out with a negated
        // count and amount, and then all of them are deleted in one statement.
        Cursor cursor = db.rawQuery("SELECT * FROM beginning_inventory WHERE goodsUUID = ?", new String[]{goodsUUID});
        try {
            while (cursor.moveToNext()) {
                double count = CatalogSql.real(cursor, "beginningCount");
                // baseUnitUUID here is the product's unit from before the update, so rows in that
                // unit reverse at ratio 1.
                moveStock(db, goodsUUID, baseUnitUUID, CatalogSql.string(cursor, "unitUUID"),
                        CatalogSql.split(CatalogSql.string(cursor, "skuUUIDs")), CatalogSql.longValue(cursor, "warehouseID"),
                        -count, -count * CatalogSql.real(cursor, "beginningPrice"));
            }
        } finally {
            cursor.close();
        }
        CatalogSql.change(db, "DELETE FROM beginning_inventory WHERE goodsUUID = ?", goodsUUID);
    }

    /**
     * Adds count (in unitUUID, converted to the base unit by the product unit's ratio) and amount
     * to the inventory row of the product, SKU and warehouse.
     */
    private static void moveStock(SQLiteDatabase db, String goodsUUID, String baseUnitUUID, String unitUUID,
            String[] skuUUIDs, long warehouseID, double count, double amount) {
        // The ratio stays 1 when the unit is empty, when it equals the base unit, when it has no
        // product_unit row, or when its stored ratio is 0 or less.
        double ratio = 1;
        if (!CatalogSql.isEmpty(unitUUID) && !unitUUID.equals(baseUnitUUID)) {
            Cursor cursor = db.rawQuery("SELECT ratio FROM product_unit WHERE goodsUUID = ? AND unitUUID = ?",
                    new String[]{goodsUUID, unitUUID});
            try {
                if (cursor.moveToFirst() && cursor.getDouble(0) > 0) {
                    ratio = cursor.getDouble(0);
                }
            } finally {
                cursor.close();
            }
        }
        // CatalogSql.skuKey builds the inventory's SKU key from the value uuids.
        // SyncDataOpService.addStock uses the same call, so both paths address the same inventory
        // row.
        String skuKey = CatalogSql.skuKey(skuUUIDs);
        // INSERT OR IGNORE creates the row for a new combination of product, SKU and warehouse, so
        // the UPDATE that follows has a row to add to.
        CatalogSql.change(db, "INSERT OR IGNORE INTO inventory (goodsUUID, skuUUID, warehouseID) VALUES (?, ?, ?)",
                goodsUUID, skuKey, warehouseID);
        // The count is scaled by the ratio and the amount is added unscaled. The negative values
        // passed by removeBeginningInfos subtract in the same statement.
        CatalogSql.change(db, "UPDATE inventory SET count = count + ?, amount = amount + ?"
                        + " WHERE goodsUUID = ? AND skuUUID = ? AND warehouseID = ?",
                count * ratio, amount, goodsUUID, skuKey, warehouseID);
    }

    /**
     * Products in sort order, each with its base unit's name and digits, its items and its stock
     * (the inventory summed over SKUs and warehouses). goodsUUID null reads them all.
     */
    private static Product[] readProducts(SQLiteDatabase db, String goodsUUID) {
        // One args array serves the product, item and inventory queries, so a uuid filters all
        // three alike, and null leaves all three unfiltered.
        String[] args = goodsUUID == null ? new String[0] : new String[]{goodsUUID};
        String where = goodsUUID == null ? "" : " WHERE p.uuid = ?";
        // The LinkedHashMap keeps the query's sortIndex and _id order for the returned array, and
        // lets items and stock find their product by uuid.
        Map<String, Product> products = new LinkedHashMap<>();
        // The LEFT JOIN keeps products whose unit row is missing; for those, unitName is '' and
        // unitDigits is 0.
        Cursor cursor = db.rawQuery("SELECT p.*, IFNULL(u.name, '') AS unitName, IFNULL(u.decimalDigits, 0) AS unitDigits"
                + " FROM product p LEFT JOIN unit u ON u.uuid = p.unitUUID" + where + " ORDER BY p.sortIndex, p._id", args);
        try {
            while (cursor.moveToNext()) {
                Product product = new Product();
                product.setId(CatalogSql.integer(cursor, "_id"));
                product.setUuid(CatalogSql.string(cursor, "uuid"));
                product.setDomain(CatalogSql.string(cursor, "domain"));
                product.setName(CatalogSql.string(cursor, "name"));
                product.setType(CatalogSql.string(cursor, "type"));
                product.setMemo(CatalogSql.string(cursor, "memo"));
                product.setProperty(CatalogSql.string(cursor, "property"));
                product.setImageName(CatalogSql.string(cursor, "imageName1"));
                product.imageName2 = CatalogSql.string(cursor, "imageName2");
                product.imageName3 = CatalogSql.string(cursor, "imageName3");
                product.imageName4 = CatalogSql.string(cursor, "imageName4");
                product.imageName5 = CatalogSql.string(cursor, "imageName5");
                // The unit's current name wins over the one stored with the product.
                String unitName = CatalogSql.string(cursor, "unitName");
                product.setUnit(unitName.isEmpty() ? CatalogSql.string(cursor, "unit") : unitName);
                product.setUnitUUID(CatalogSql.string(cursor, "unitUUID"));
                product.unitDigit = CatalogSql.integer(cursor, "unitDigits");
                product.setCode(CatalogSql.string(cursor, "code"));
                product.setCategoryPath(CatalogSql.string(cursor, "categoryPath"));
                product.setCategoryUUID(CatalogSql.string(cursor, "categoryUUID"));
                product.setSellPrice(CatalogSql.real(cursor, "sellPrice"));
                product.setCurrency(CatalogSql.string(cursor, "currency"));
                product.setIsGoodsHiden(CatalogSql.integer(cursor, "isGoodsHidden") != 0);
                product.setIsSKUHidden(CatalogSql.integer(cursor, "isSKUHidden") != 0);
                product.isMultiUnitEnable = CatalogSql.integer(cursor, "isMultiUnitEnable") != 0;
                product.setSkuUUID(CatalogSql.string(cursor, "skuUUID"));
                product.setProductBarCode(CatalogSql.string(cursor, "productBarCode"));
                product.setProductMerchantCode(CatalogSql.string(cursor, "productMerchantCode"));
                product.setSortIndex(CatalogSql.integer(cursor, "sortIndex"));
                // The map is keyed by uuid, so a later row with the same uuid replaces the earlier
                // one in its original position.
                products.put(product.getUuid(), product);
            }
        } finally {
            cursor.close();
        }

        Map<String, List<ProductItem>> items = new LinkedHashMap<>();
        // '1' is a WHERE clause that matches every item. With a uuid, args binds it to
        // i.goodsUUID.
        for (ProductItem item : readItems(db, goodsUUID == null ? "1" : "i.goodsUUID = ?", args)) {
            // Items are grouped per product in the order readItems returns them, which is _id
            // order.
            if (!items.containsKey(item.goodsUUID)) {
                items.put(item.goodsUUID, new ArrayList<ProductItem>());
            }
            items.get(item.goodsUUID).add(item);
        }
        for (Map.Entry<String, List<ProductItem>> entry : items.entrySet()) {
            Product product = products.get(entry.getKey());
            // Items whose product was not read are dropped.
            if (product != null) {
                product.productItems = entry.getValue().toArray(new ProductItem[0]);
            }
        }

        // Stock is summed over all SKUs and warehouses for each product.
        cursor = db.rawQuery("SELECT goodsUUID, SUM(count) AS count, SUM(amount) AS amount FROM inventory"
                + (goodsUUID == null ? "" : " WHERE goodsUUID = ?") + " GROUP BY goodsUUID", args);
        try {
            while (cursor.moveToNext()) {
                Product product = products.get(CatalogSql.string(cursor, "goodsUUID"));
                // Inventory rows of products that are not in the map are skipped.
                if (product == null) {
                    continue;
                }
                // Example: rows of 24 at amount 60 and 6 at amount 15 give count 30 and price 75 /
                // 30 = 2.5. A total count of 0 gives price 0 rather than a division by zero.
                double count = CatalogSql.real(cursor, "count");
                product.setInventoryCount(count);
                // 库存单价: cost value over count
                product.setInventoryPrice(count == 0 ? 0 : CatalogSql.real(cursor, "amount") / count);
            }
        } finally {
            cursor.close();
        }
        // Products with no inventory row keep whatever count and price a new Product starts with.
        return products.values().toArray(new Product[0]);
    }

    /**
     * Product items with their unit's name and digits and the unit's ratio (1 for the base unit).
     */
    private static ProductItem[] readItems(SQLiteDatabase db, String where, String... args) {
        List<ProductItem> items = new ArrayList<>();
        // where is pasted into the SQL as text and values bind through args. Example for ratio: an
        // item in the product's default unit, or with no unit, gets 1; an item in a secondary unit
        // gets its product_unit ratio, or 1 when that row is missing.
        Cursor cursor = db.rawQuery("SELECT i.*, IFNULL(u.name, '') AS unitName, IFNULL(u.decimalDigits, 0) AS unitDigits,"
                + " CASE WHEN i.unitUUID = IFNULL(p.unitUUID, '') OR i.unitUUID = '' THEN 1 ELSE IFNULL(pu.ratio, 1) END AS ratio"
                + " FROM product_item i LEFT JOIN unit u ON u.uuid = i.unitUUID"
                + " LEFT JOIN product p ON p.uuid = i.goodsUUID"
                + " LEFT JOIN product_unit pu ON pu.goodsUUID = i.goodsUUID AND pu.unitUUID = i.unitUUID"
                + " WHERE " + where + " ORDER BY i._id", args);
        try {
            while (cursor.moveToNext()) {
                ProductItem item = new ProductItem();
                item.goodsUUID = CatalogSql.string(cursor, "goodsUUID");
                item.unitUUID = CatalogSql.string(cursor, "unitUUID");
                item.goodsSkuUUID = CatalogSql.string(cursor, "goodsSkuUUID");
                // skuUUIDs is the comma-joined list stored by addOrUpdateProductItem, split back
                // into an array.
                item.skuUUIDs = CatalogSql.split(CatalogSql.string(cursor, "skuUUIDs"));
                item.imageName1 = CatalogSql.string(cursor, "imageName1");
                item.imageName2 = CatalogSql.string(cursor, "imageName2");
                item.imageName3 = CatalogSql.string(cursor, "imageName3");
                item.imageName4 = CatalogSql.string(cursor, "imageName4");
                item.imageName5 = CatalogSql.string(cursor, "imageName5");
                item.itemPrice = CatalogSql.real(cursor, "itemPrice");
                item.itemBarCode = CatalogSql.string(cursor, "itemBarCode");
                item.ratio = CatalogSql.real(cursor, "ratio");
                item.unitName = CatalogSql.string(cursor, "unitName");
                item.unitDigits = CatalogSql.integer(cursor, "unitDigits");
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items.toArray(new ProductItem[0]);
    }

    /**
     * where is inserted as given, so callers either include the WHERE keyword themselves or pass
     * '' to read all rows.
     */
    private static ProductUnit[] readProductUnits(String databasePath, String where, String... args) {
        List<ProductUnit> units = new ArrayList<>();
        Cursor cursor = BaseServiceManager.database(databasePath).rawQuery(
                "SELECT goodsUUID, unitUUID, ratio FROM product_unit " + where + " ORDER BY _id", args);
        try {
            while (cursor.moveToNext()) {
                ProductUnit unit = new ProductUnit();
                unit.goodsUUID = CatalogSql.string(cursor, "goodsUUID");
                unit.unitUUID = CatalogSql.string(cursor, "unitUUID");
                unit.ratio = CatalogSql.real(cursor, "ratio");
                units.add(unit);
            }
        } finally {
            cursor.close();
        }
        return units.toArray(new ProductUnit[0]);
    }

    /**
     * Set once by the constructor and passed to every private method.
     */
    private String databasePath;

    /**
     * Row id, uuid and SKU uuid of the product addProductWithBeginningInfos last inserted;
     * addProduct copies them into the product.
     */
    private int addedId;
    private String addedUuid;
    private String addedSkuUUID;

    /**
     * The path is checked only here. Null or empty fails at once with a RuntimeException, so no
     * database call in this class ever receives an empty path.
     */
    public ProductService(String databasePath) {
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }

        this.databasePath = databasePath;
    }

    /**
     * 添加商品(带期初库存)
     * @param product 商品结构
     * @param beginningInventoryInfos 期初库存集合
     * @return 操作结果代码
     */
    public int addProduct(Product product, List<BeginningInventoryInfo> beginningInventoryInfos) {
        // A null list throws NullPointerException before anything reaches the database. An empty
        // list becomes a zero-length array.
        BeginningInventoryInfo[] beginningInfos = beginningInventoryInfos.toArray(new BeginningInventoryInfo[beginningInventoryInfos.size()]);
        // The arguments must follow the private method's parameter list exactly: getImageName
        // supplies imageName1, and isGoodsHidden supplies the isHidden flag.
        int result = addProductWithBeginningInfos(
                databasePath,
                product.getUuid(),
                product.getDomain(),
                product.getName(),
                product.getType(),
                product.getMemo(),
                product.getProperty(),
                product.getImageName(),
                product.imageName2,
                product.imageName3,
                product.imageName4,
                product.imageName5,
                product.getUnit(),
                product.getCode(),
                product.getCategoryPath(),
                product.getSellPrice(),
                product.getCurrency(),
                product.isGoodsHidden(),
                product.isSKUHidden(),
                product.isMultiUnitEnable,
                product.getUnitUUID(),
                product.getCategoryUUID(),
                product.getSkuUUID(),
                product.getProductBarCode(),
                product.getProductMerchantCode(),
                product.getSortIndex(),
                beginningInfos);
        // 新商品的id、uuid和规格uuid写回
        if (result == 0) {
            // The id, uuid and SKU uuid written back come from this call's insert, and may be
            // generated ones.
            product.setId(addedId);
            product.setUuid(addedUuid);
            product.setSkuUUID(addedSkuUUID);
        }
        return result;
    }

    /**
     * 更新商品信息
     * @param product 商品结构
     * @param beginningInventoryInfos 期初库存集合
     * @return 操作结果代码
     */
    public int updateProduct(Product product, List<BeginningInventoryInfo> beginningInventoryInfos) {
        // The list is converted inline, so a null list throws NullPointerException before the
        // database is touched. An empty list is allowed and removes all of the product's opening
        // stock: the old rows are reversed and deleted, and none are added.
        return updateProductWithBeginningInfos(
                databasePath,
                product.getUuid(),
                product.getDomain(),
                product.getName(),
                product.getType(),
                product.getMemo(),
                product.getProperty(),
                product.getImageName(),
                product.imageName2,
                product.imageName3,
                product.imageName4,
                product.imageName5,
                product.getUnit(),
                product.getCode(),
                product.getCategoryPath(),
                product.getSellPrice(),
                product.getCurrency(),
                product.isGoodsHidden(),
                product.isSKUHidden(),
                product.isMultiUnitEnable,
                product.getUnitUUID(),
                product.getCategoryUUID(),
                product.getSkuUUID(),
                product.getProductBarCode(),
                product.getProductMerchantCode(),
                product.getSortIndex(),
                beginningInventoryInfos.toArray(new BeginningInventoryInfo[beginningInventoryInfos.size()])
        );
    }

    /**
     * 更新商品图片
     * @param goodsUUID 商品uuid
     * @param imgName 商品图片文件名
     * @return 操作结果代码
     */
    public int setProductImageName(String goodsUUID, String imgName) {
        // Only the first image column is changed.
        return updateProductImageName(databasePath, goodsUUID, imgName);
    }

    /**
     * 更新商品排序字段
     * @param goodsUUID 商品uuid
     * @param sortIndex 商品排序字段
     * @return 操作结果代码
     */
    public int setProductSortIndex(String goodsUUID, int sortIndex) {
        // Only the sort index is changed; nothing is renumbered.
        return updateProductSortIndex(databasePath, goodsUUID, sortIndex);
    }

    /**
     * 删除商品
     * @param uuid 商品uuid
     * @return 操作结果代码
     */
    public int removeProduct(String uuid) {
        // Returns IN_USE, with nothing touched, while the product still holds stock or appears in
        // a manifest transaction.
        return deleteProduct(databasePath, uuid);
    }

    /**
     * 获取商品列表
     * @return 商品列表
     */
    public Product[] listProducts() {
        // Every product in sortIndex and _id order, each with its items and summed stock.
        return queryProduct(databasePath);
    }

    /**
     * 加载商品期初库存列表
     * @param uuid 商品uuid
     * @param initInventoryInfos 商品期初库存列表
     * @return 操作结果代码
     */
    public int loadProductInitInventory(String uuid, List<BeginningInventoryInfo> initInventoryInfos) {
        // The caller owns the list and must create it. queryProductInitInventoryInfo appends the
        // product's opening stock rows to it.
        return queryProductInitInventoryInfo(databasePath, uuid, initInventoryInfos);
    }

    /**
     * 判断商品是否可以删除
     * @param uuid 商品uuid
     * @return 是否可以删除
     */
    public boolean canProductBeDeleted(String uuid) {
        // Runs the same check deleteProduct makes. Nothing is locked, so the later delete checks
        // again.
        return isProductCanBeDeleted(databasePath, uuid);
    }

    /**
     * 添加商品项目(多规格或多单位)项目
     * @param productItem 商品项目(多规格或多单位)项目
     * @return 操作结果代码
     */
    public int addProductItem(ProductItem productItem) {
        // Inserts or updates by goodsUUID, goodsSkuUUID and unitUUID. The item's ratio, unitName
        // and unitDigits are filled only by readItems and are not stored.
        return addOrUpdateProductItem(
                databasePath,
                productItem.goodsUUID,
                productItem.unitUUID,
                productItem.goodsSkuUUID,
                productItem.skuUUIDs,
                productItem.imageName1,
                productItem.imageName2,
                productItem.imageName3,
                productItem.imageName4,
                productItem.imageName5,
                productItem.itemPrice,
                productItem.itemBarCode);
    }

    /**
     * 添加商品多单位映射对象
     * @param productUnit 商品多单位映射对象
     * @return 操作结果代码
     */
    public int addUnitOfProduct(ProductUnit productUnit) {
        // goodsUUID is not checked here; only an empty unitUUID is rejected.
        return addProductUnit(
                databasePath,
                productUnit.goodsUUID,
                productUnit.unitUUID,
                productUnit.ratio);
    }

    /**
     * 更新商品多单位映射对象
     * @param productUnit 商品多单位映射对象
     * @return 操作结果代码
     */
    public int updateUnitOfProduct(ProductUnit productUnit) {
        // An unknown product and unit pair changes no row.
        return updateProductUnit(
                databasePath,
                productUnit.goodsUUID,
                productUnit.unitUUID,
                productUnit.ratio);
    }

    /**
     * 删除商品项目(多规格或多单位)项目
     * @param goodsUUID 商品uuid
     * @param goodsSkuUUID 商品规格项目uuid
     * @param unitUUID 商品单位uuid
     * @return 操作结果代码
     */
    public int removeGoodsItem(String goodsUUID, String goodsSkuUUID, String unitUUID) {
        // The item is removed only when product, SKU combination and unit all match.
        return deleteGoodsItem(databasePath, goodsUUID, goodsSkuUUID, unitUUID);
    }

    /**
     * 删除商品多单位映射
     * @param goodsUUID 商品uuid
     * @return 操作结果代码
     */
    public int removeAllGoodsUnits(String goodsUUID) {
        // Returns OK whether or not any unit rows existed.
        return deleteGoodsAllUnit(databasePath, goodsUUID);
    }

    /**
     * 删除商品多单位映射
     * @param goodsUUID 商品uuid
     * @param unitUUID 商品单位uuid
     * @return 操作结果代码
     */
    public int removeGoodsUnit(String goodsUUID, String unitUUID) {
        // Removes the one pair; items and opening stock in that unit stay.
        return deleteGoodsUnitByUUID(databasePath, goodsUUID, unitUUID);
    }

    /**
     * 通过uuid获取商品信息
     * @param uuid 商品uuid
     * @return 商品结构
     */
    public Product getProductByUuid(String uuid) {
        // Returns null when no product has this uuid.
        return queryProductByUUID(databasePath, uuid);
    }

    /**
     * 获取商品SKU多规格列表
     * @param goodsUUID 规格值uuid (SkuValueHandler skuItems/*)
     * @return 含此规格值的商品项目列表
     */
    public ProductItem[] getSkuProductItems(String goodsUUID) {
        // Despite its name, the argument is a SKU value uuid, matched against each item's stored
        // skuUUIDs list.
        return querySkuProductItem(databasePath, goodsUUID);
    }

    /**
     * 获取商品SKU多单位列表
     * @param goodsUUID 单位uuid (SkuValueHandler unitItems/*)
     * @return 此单位的商品项目列表
     */
    public ProductItem[] getUnitProductItems(String goodsUUID) {
        // The argument is a unit uuid, matched exactly against product_item.unitUUID.
        return queryUnitProductItem(databasePath, goodsUUID);
    }

    /**
     * 获取商品多单位映射集合
     * @return 商品多单位映射集合
     */
    public ProductUnit[] getAllProductUnits() {
        // All rows of product_unit, in _id order.
        return queryAllProductUnit(databasePath);
    }

    /**
     * 获取商品多单位映射ID查询
     * @param goodsUUID 商品uuid
     * @return 商品多单位映射集合
     */
    public ProductUnit[] getProductUnits(String goodsUUID) {
        // All secondary units of one product, in _id order.
        return queryProductUnitsByUUID(databasePath, goodsUUID);
    }

    /**
     * 通过商品uuid和单位uuid获取商品多单位对象
     * @param goodsUUID 商品uuid
     * @param unitUUID 单位uuid
     * @return 商品多单位对象
     */
    public ProductUnit getProductUnit(String goodsUUID, String unitUUID) {
        // The first matching pair, or null.
        return queryProductUnitByUUID(databasePath, goodsUUID, unitUUID);
    }

    // Names the providers call
    public Product[] getProducts() { return listProducts(); }

    /**
     * Same as getProductByUuid; the two names differ only in letter case.
     */
    public Product getProductByUUID(String uuid) { return getProductByUuid(uuid); }

    /**
     * Appends to the caller's list. Returns FAILED for an unknown product or a null list.
     */
    public int getBeginningInventoryInfos(String uuid, List<BeginningInventoryInfo> infos) { return loadProductInitInventory(uuid, infos); }

    public ProductItem[] getProductItemsBySkuValue(String skuValueUUID) { return getSkuProductItems(skuValueUUID); }

    public ProductItem[] getProductItemsByUnit(String unitUUID) { return getUnitProductItems(unitUUID); }

    /**
     * Updates the item with the same key, or inserts a new one; it never adds a second item for an
     * existing key.
     */
    public int saveProductItem(ProductItem productItem) { return addProductItem(productItem); }

    public boolean isProductDeletable(String uuid) { return canProductBeDeleted(uuid); }

    /**
     * Overloads the private two-argument deleteProduct; this one takes only the uuid and uses the
     * bound path.
     */
    public int deleteProduct(String uuid) { return removeProduct(uuid); }

    /**
     * Clears every secondary unit of the product.
     */
    public int deleteProductUnits(String goodsUUID) { return removeAllGoodsUnits(goodsUUID); }

    public int deleteProductUnit(String goodsUUID, String unitUUID) { return removeGoodsUnit(goodsUUID, unitUUID); }

    /**
     * The parameter order here is goodsUUID, unitUUID, goodsSkuUUID; removeGoodsItem receives them
     * reordered.
     */
    public int deleteProductItem(String goodsUUID, String unitUUID, String goodsSkuUUID) { return removeGoodsItem(goodsUUID, goodsSkuUUID, unitUUID); }

    /**
     * Shares its name with the private four-argument method it finally reaches, through
     * addUnitOfProduct.
     */
    public int addProductUnit(ProductUnit productUnit) { return addUnitOfProduct(productUnit); }

    /**
     * Shares its name with the private four-argument updateProductUnit, which it reaches through
     * updateUnitOfProduct.
     */
    public int updateProductUnit(ProductUnit productUnit) { return updateUnitOfProduct(productUnit); }

    /**
     * Differs from the private updateProductSortIndex only by omitting the path argument.
     */
    public int updateProductSortIndex(String goodsUUID, int sortIndex) { return setProductSortIndex(goodsUUID, sortIndex); }

}
