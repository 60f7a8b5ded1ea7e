package com.melvaren.lib.modcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melvaren.lib.modcore.model.ProductSKU;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrapper over SKU type, value and per-product combination storage, tied to one database
 * path.
 */
public class SKUService {

    /**
     * addSkuValue sends the type name in skuTypeValueUUID and the value text in uuid; the new
     * value gets a generated uuid.
     */
    private int addSKUValue(
            String databasePath,
            String skuTypeUUID,
            String skuTypeValueUUID,
            String uuid) {
        ContentValues values = new ContentValues();
        values.put("uuid", CatalogSql.newUUID());
        values.put("typeUUID", CatalogSql.text(skuTypeUUID));
        values.put("value", CatalogSql.text(uuid));
        try {
            BaseServiceManager.database(databasePath).insertOrThrow("sku_value", null, values);
        } catch (SQLException e) {
            return CatalogSql.FAILED;
        }
        addedUuid = values.getAsString("uuid");
        return CatalogSql.OK;
    }

    private int deleteSKUValue(
            String databasePath,
            String uuid) {
        if (!isSKUValueCanBeDeleted(databasePath, uuid)) {
            return CatalogSql.IN_USE;
        }
        return CatalogSql.result(CatalogSql.change(BaseServiceManager.database(databasePath),
                "DELETE FROM sku_value WHERE uuid = ?", CatalogSql.text(uuid)));
    }

    /**
     * updateSkuValue sends the value uuid in skuTypeValueUUID, the type name in uuid and the text
     * in value.
     */
    private int updateSKUValue(
            String databasePath,
            String skuTypeUUID,
            String skuTypeValueUUID,
            String uuid,
            String value) {
        return CatalogSql.result(CatalogSql.change(BaseServiceManager.database(databasePath),
                "UPDATE sku_value SET typeUUID = ?, value = ? WHERE uuid = ?",
                CatalogSql.text(skuTypeUUID), CatalogSql.text(value), CatalogSql.text(skuTypeValueUUID)));
    }

    /**
     * addSkuType sends the type name in uuid; the new type gets a generated uuid.
     */
    private int addSKUType(
            String databasePath,
            String uuid,
            int sortIndex) {
        ContentValues values = new ContentValues();
        values.put("uuid", CatalogSql.newUUID());
        values.put("name", CatalogSql.text(uuid));
        values.put("sortIndex", sortIndex);
        try {
            BaseServiceManager.database(databasePath).insertOrThrow("sku_type", null, values);
        } catch (SQLException e) {
            return CatalogSql.FAILED;
        }
        return CatalogSql.OK;
    }

    /**
     * The type's values go with it.
     */
    private int deleteSKUType(
            String databasePath,
            String uuid) {
        if (!isSKUTypeCanBeDeleted(databasePath, uuid)) {
            return CatalogSql.IN_USE;
        }
        SQLiteDatabase db = BaseServiceManager.database(databasePath);
        String key = CatalogSql.text(uuid);
        db.beginTransaction();
        try {
            CatalogSql.change(db, "DELETE FROM sku_value WHERE typeUUID = ?", key);
            int result = CatalogSql.result(CatalogSql.change(db, "DELETE FROM sku_type WHERE uuid = ?", key));
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * updateSkuType sends the type name in skuTypeValueUUID. An empty name keeps the stored one
     * (a batch that only re-sorts sends no names).
     */
    private int updateSKUType(
            String databasePath,
            String skuTypeUUID,
            String skuTypeValueUUID,
            int sortIndex) {
        return CatalogSql.result(CatalogSql.change(BaseServiceManager.database(databasePath),
                "UPDATE sku_type SET name = COALESCE(NULLIF(?, ''), name), sortIndex = ? WHERE uuid = ?",
                CatalogSql.text(skuTypeValueUUID), sortIndex, CatalogSql.text(skuTypeUUID)));
    }

    /**
     * The whole combination travels as one String, not as an array. Whatever format it uses is
     * decided by the caller.
     */
    private int addGoodsSKU(
            String databasePath,
            String goodsUUID,
            String skuUIDSet) {
        // goodsUUID is the key the values are linked under (a product's skuUUID); skuUIDSet holds
        // one value uuid or several joined with ','.
        SQLiteDatabase db = BaseServiceManager.database(databasePath);
        db.beginTransaction();
        try {
            for (String valueUUID : CatalogSql.split(skuUIDSet)) {
                CatalogSql.change(db, "INSERT OR IGNORE INTO goods_sku (goodsSKUUUID, skuValueUUID) VALUES (?, ?)",
                        CatalogSql.text(goodsUUID), valueUUID);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return CatalogSql.OK;
    }

    private int deleteGoodsSKU(
            String databasePath,
            String goodsUUID,
            String skuUIDSet) {
        int deleted = 0;
        for (String valueUUID : CatalogSql.split(skuUIDSet)) {
            deleted += CatalogSql.change(BaseServiceManager.database(databasePath),
                    "DELETE FROM goods_sku WHERE goodsSKUUUID = ? AND skuValueUUID = ?",
                    CatalogSql.text(goodsUUID), valueUUID);
        }
        return CatalogSql.result(deleted);
    }

    /**
     * A value linked to a product, or held in stock, stays.
     */
    private boolean isSKUValueCanBeDeleted(
            String databasePath,
            String skuTypeValueUUID) {
        String key = CatalogSql.text(skuTypeValueUUID);
        return !CatalogSql.exists(BaseServiceManager.database(databasePath),
                "SELECT 1 FROM goods_sku WHERE skuValueUUID = ?"
                        + " UNION ALL SELECT 1 FROM inventory WHERE (',' || skuUUID || ',') LIKE ?",
                key, "%," + key + ",%");
    }

    private boolean isSKUTypeCanBeDeleted(
            String databasePath,
            String skuTypeUUID) {
        for (SKUValue value : querySKUWithType(databasePath, skuTypeUUID)) {
            if (!isSKUValueCanBeDeleted(databasePath, value.getSkuValueUUID())) {
                return false;
            }
        }
        return true;
    }

    private SKUValue[] querySKUWithType(
            String databasePath,
            String skuTypeUUID) {
        return readValues(databasePath, "v.typeUUID = ?", CatalogSql.text(skuTypeUUID)).toArray(new SKUValue[0]);
    }

    private SKUType[] queryAllSKUType(
            String databasePath) {
        List<SKUType> types = new ArrayList<>();
        Cursor cursor = BaseServiceManager.database(databasePath).rawQuery(
                "SELECT uuid, name, sortIndex FROM sku_type ORDER BY sortIndex, _id", null);
        try {
            while (cursor.moveToNext()) {
                SKUType type = new SKUType(CatalogSql.string(cursor, "name"));
                type.setSkuTypeUUID(CatalogSql.string(cursor, "uuid"));
                type.setSkuSortIndex(CatalogSql.integer(cursor, "sortIndex"));
                types.add(type);
            }
        } finally {
            cursor.close();
        }
        return types.toArray(new SKUType[0]);
    }

    /**
     * Never null (callers read getSkuValues() at once). A uuid with no linked values is also
     * tried as the inventory's SKU key, value uuids joined with ','.
     */
    private ProductSKU queryGoodsSKU(
            String databasePath,
            String uuid) {
        String key = CatalogSql.text(uuid);
        List<SKUValue> values = readValues(databasePath,
                "v.uuid IN (SELECT skuValueUUID FROM goods_sku WHERE goodsSKUUUID = ?)", key);
        if (values.isEmpty()) {
            for (String valueUUID : CatalogSql.split(key)) {
                values.addAll(readValues(databasePath, "v.uuid = ?", valueUUID));
            }
        }
        ProductSKU goodsSku = new ProductSKU();
        goodsSku.setGoodsSKUUUID(key);
        goodsSku.setSkuValues(values.toArray(new SKUValue[0]));
        return goodsSku;
    }

    private ProductSKU[] queryAllGoodsSKU(
            String databasePath) {
        Map<String, List<SKUValue>> linked = new LinkedHashMap<>();
        Cursor cursor = BaseServiceManager.database(databasePath).rawQuery(
                "SELECT g.goodsSKUUUID, v.uuid, v.value, v.typeUUID, IFNULL(t.name, '') AS type FROM goods_sku g"
                        + " JOIN sku_value v ON v.uuid = g.skuValueUUID LEFT JOIN sku_type t ON t.uuid = v.typeUUID"
                        + " ORDER BY g.goodsSKUUUID, t.sortIndex, v._id", null);
        try {
            while (cursor.moveToNext()) {
                String goodsSKUUUID = CatalogSql.string(cursor, "goodsSKUUUID");
                if (!linked.containsKey(goodsSKUUUID)) {
                    linked.put(goodsSKUUUID, new ArrayList<SKUValue>());
                }
                linked.get(goodsSKUUUID).add(readValue(cursor));
            }
        } finally {
            cursor.close();
        }
        List<ProductSKU> goodsSkus = new ArrayList<>();
        for (Map.Entry<String, List<SKUValue>> entry : linked.entrySet()) {
            ProductSKU goodsSku = new ProductSKU();
            goodsSku.setGoodsSKUUUID(entry.getKey());
            goodsSku.setSkuValues(entry.getValue().toArray(new SKUValue[0]));
            goodsSkus.add(goodsSku);
        }
        return goodsSkus.toArray(new ProductSKU[0]);
    }

    /**
     * SKU values with their type names, ordered by type, then as added.
     */
    private static List<SKUValue> readValues(String databasePath, String where, String... args) {
        List<SKUValue> values = new ArrayList<>();
        Cursor cursor = BaseServiceManager.database(databasePath).rawQuery(
                "SELECT v.uuid, v.value, v.typeUUID, IFNULL(t.name, '') AS type FROM sku_value v"
                        + " LEFT JOIN sku_type t ON t.uuid = v.typeUUID WHERE " + where
                        + " ORDER BY t.sortIndex, v._id", args);
        try {
            while (cursor.moveToNext()) {
                values.add(readValue(cursor));
            }
        } finally {
            cursor.close();
        }
        return values;
    }

    private static SKUValue readValue(Cursor cursor) {
        SKUValue value = new SKUValue(CatalogSql.string(cursor, "typeUUID"), CatalogSql.string(cursor, "value"));
        value.setSkuValueUUID(CatalogSql.string(cursor, "uuid"));
        value.setSkuType(CatalogSql.string(cursor, "type"));
        return value;
    }

    private String databasePath;

    /**
     * Uuid of the value addSKUValue last inserted; addSkuValue copies it into the value.
     */
    private String addedUuid;

    /**
     * Rejects a null or empty path with a RuntimeException, so every later call has a
     * non-empty path.
     */
    public SKUService(String databasePath) {
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = databasePath;
    }

    /**
     * 添加商品规格组合
     * @param goodsUUID 商品规格uuid (商品的skuUUID)
     * @param skuUUIDCombination 规格uuid组合
     * @return 操作结果代码
     */
    public int addGoodsSku(String goodsUUID, String skuUUIDCombination) {
        return addGoodsSKU(databasePath, goodsUUID, skuUUIDCombination);
    }

    /**
     * 删除商品规格组合
     * @param goodsUUID 商品规格uuid (商品的skuUUID)
     * @param skuUUIDCombination 规格uuid组合
     * @return 操作结果代码
     */
    public int removeGoodsSku(String goodsUUID, String skuUUIDCombination) {
        return deleteGoodsSKU(databasePath, goodsUUID, skuUUIDCombination);
    }

    /**
     * 添加规格
     * @param value 规格
     * @return 操作结果代码
     */
    public int addSkuValue(SKUValue value) {
        // Getter results bind to the private method's parameters by position. The order here, not the
        // parameter names, decides what it receives.
        int result = addSKUValue(databasePath, value.getSkuTypeUUID(), value.getSkuType(), value.getSkuValue());
        // 新规格的uuid写回 (getID() hashes it)
        if (result == 0) {
            value.setSkuValueUUID(addedUuid);
        }
        return result;
    }

    /**
     * 删除规格
     * @param uuid 规格uuid
     * @return 操作结果代码
     */
    public int removeSkuValue(String uuid) {
        return deleteSKUValue(databasePath, uuid);
    }

    /**
     * 更新规格
     * @param skuValue 规格
     * @return 操作结果代码
     */
    public int updateSkuValue(SKUValue skuValue) {
        // Four model fields are passed besides the path. Their order must match the
        // updateSKUValue parameter list.
        return updateSKUValue(databasePath, skuValue.getSkuTypeUUID(),
                skuValue.getSkuValueUUID(), skuValue.getSkuType(), skuValue.getSkuValue());
    }

    /**
     * 判断规格是否可以删除
     * @param uuid 规格uuid
     * @return 是否可以删除
     */
    public boolean canSkuValueBeDeleted(String uuid) {
        return isSKUValueCanBeDeleted(databasePath, uuid);
    }

    /**
     * 添加规格属性
     * @param skuType 规格属性
     * @return 操作结果代码
     */
    public int addSkuType(SKUType skuType) {
        // Only the type name and sort index are sent. No UUID from the model is passed on add.
        return addSKUType(databasePath, skuType.getSkuTypeName(), skuType.getSkuSortIndex());
    }

    /**
     * 删除规格属性
     * @param uuid uuid
     * @return 操作结果代码
     */
    public int removeSkuType(String uuid) {
        return deleteSKUType(databasePath, uuid);
    }

    /**
     * 修改规格属性
     * @param skuType 规格属性
     * @return 操作结果代码
     */
    public int updateSkuType(SKUType skuType) {
        // Same positional binding as the add call, with the type UUID placed first.
        return updateSKUType(databasePath, skuType.getSkuTypeUUID(), skuType.getSkuTypeName(), skuType.getSkuSortIndex());
    }

    /**
     * 判断规格属性是否可以被删除
     * @param uuid 规格属性uuid
     * @return 是否可以删除
     */
    public boolean canSkuTypeBeDeleted(String uuid) {
        return isSKUTypeCanBeDeleted(databasePath, uuid);
    }

    /**
     * 根据规格属性获取规格值
     * @param skuTypeUUID 规格属性uuid
     * @return 规格值列表
     */
    public SKUValue[] getSkuValuesByType(String skuTypeUUID) {
        return querySKUWithType(databasePath, skuTypeUUID);
    }

    /**
     * 获取规格属性列表
     * @return 规格属性列表
     */
    public SKUType[] listSkuTypes() {
        return queryAllSKUType(databasePath);
    }

    /**
     * 获取规格项列表
     * @return 规格项列表
     */
    public ProductSKU[] listGoodsSkus() {
        return queryAllGoodsSKU(databasePath);
    }

    /**
     * 获取商品规格对象
     * @param goodsUUID 商品规格uuid (商品的skuUUID)
     * @return 商品规格对象
     */
    public ProductSKU getGoodsSku(String goodsUUID) {
        // The argument is the product's SKU UUID (Product.getSkuUUID, a line's productSKUUUID),
        // bound to the parameter named uuid.
        return queryGoodsSKU(databasePath, goodsUUID);
    }

    // Names the providers call
    public int addProductSkuValue(String productSKUUUID, String skuValueUUID) { return addGoodsSku(productSKUUUID, skuValueUUID); }

    public int deleteProductSkuValue(String productSKUUUID, String skuValueUUID) { return removeGoodsSku(productSKUUUID, skuValueUUID); }

}
