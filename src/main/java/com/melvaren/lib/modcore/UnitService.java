package com.melvaren.lib.modcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melvaren.lib.modcore.model.Unit;

import java.util.ArrayList;
import java.util.List;

/**
 * 单位服务
 *
 */
public class UnitService {
    /**
     * 添加单位
     * @param databasePath 数据库文件的路径
     * @param decimalDigits 小数点位数
     * @param name 单位名字
     * @param memo 单位备注
     * @param property 单位属性
     * @return 操作结果代码
     */
    private int addUnit(
            String databasePath,
            int decimalDigits,
            String name,
            String memo,
            String property,
            int sortIndex
    ) {
        ContentValues values = new ContentValues();
        values.put("uuid", CatalogSql.newUUID());
        values.put("decimalDigits", decimalDigits);
        values.put("name", CatalogSql.text(name));
        values.put("memo", CatalogSql.text(memo));
        values.put("property", CatalogSql.text(property));
        values.put("sortIndex", sortIndex);
        try {
            addedId = (int) BaseServiceManager.database(databasePath).insertOrThrow("unit", null, values);
        } catch (SQLException e) {
            return CatalogSql.FAILED;
        }
        addedUuid = values.getAsString("uuid");
        return CatalogSql.OK;
    }

    /**
     * 更新单位
     * @param databasePath 数据库文件的路径
     * @param uuid 单位ID
     * @param decimalDigits 小数点位数
     * @param name 单位名字
     * @param memo 单位备注
     * @param property 单位属性
     * @return 操作结果代码
     */
    private int updateUnit(
            String databasePath,
            String uuid,
            int decimalDigits,
            String name,
            String memo,
            String property,
            int sortIndex
    ) {
        // An empty name keeps the stored one (a batch that only re-sorts sends no names).
        return CatalogSql.result(CatalogSql.change(BaseServiceManager.database(databasePath),
                "UPDATE unit SET decimalDigits = ?, name = COALESCE(NULLIF(?, ''), name), memo = ?,"
                        + " property = ?, sortIndex = ? WHERE uuid = ?",
                decimalDigits, CatalogSql.text(name), CatalogSql.text(memo), CatalogSql.text(property),
                sortIndex, CatalogSql.text(uuid)));
    }

    /**
     * 删除单位
     * @param databasePath 数据库文件的路径
     * @param uuid 单位ID
     * @return 操作结果代码
     */
    private int deleteUnit(
            String databasePath,
            String uuid
    ) {
        // 被商品(默认单位、辅助单位、多单位项目、期初库存)使用的单位不能删除
        SQLiteDatabase db = BaseServiceManager.database(databasePath);
        String key = CatalogSql.text(uuid);
        if (CatalogSql.exists(db, "SELECT 1 FROM product WHERE unitUUID = ?"
                + " UNION ALL SELECT 1 FROM product_unit WHERE unitUUID = ?"
                + " UNION ALL SELECT 1 FROM product_item WHERE unitUUID = ?"
                + " UNION ALL SELECT 1 FROM beginning_inventory WHERE unitUUID = ?", key, key, key, key)) {
            return CatalogSql.IN_USE;
        }
        return CatalogSql.result(CatalogSql.change(db, "DELETE FROM unit WHERE uuid = ?", key));
    }

    /**
     * 查询单位
     * @param databasePath 数据库文件的路径
     * @return 单位列表
     */
    private Unit[] queryUnit(String databasePath) {
        List<Unit> units = new ArrayList<>();
        Cursor cursor = BaseServiceManager.database(databasePath).rawQuery(
                "SELECT * FROM unit ORDER BY sortIndex, _id", null);
        try {
            while (cursor.moveToNext()) {
                Unit unit = new Unit();
                unit.setId(CatalogSql.integer(cursor, "_id"));
                unit.setUuid(CatalogSql.string(cursor, "uuid"));
                unit.setName(CatalogSql.string(cursor, "name"));
                unit.setMemo(CatalogSql.string(cursor, "memo"));
                unit.setProperty(CatalogSql.string(cursor, "property"));
                unit.setDecimalDigits(CatalogSql.integer(cursor, "decimalDigits"));
                unit.setSortIndex(CatalogSql.integer(cursor, "sortIndex"));
                units.add(unit);
            }
        } finally {
            cursor.close();
        }
        return units.toArray(new Unit[0]);
    }

    /**
     * Fixed at construction. Every call below uses this path.
     */
    private String databasePath;

    /**
     * Row id and uuid of the unit addUnit last inserted; addUnit2 copies them into the unit.
     */
    private int addedId;
    private String addedUuid;

    /**
     * Null or empty paths are rejected with a RuntimeException before any database call can run.
     */
    public UnitService(String databasePath) {
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }

        this.databasePath = databasePath;
    }

    /**
     * 添加单位
     * @param unit 单位
     * @return 操作结果代码
     */
    public int addUnit2(Unit unit) {
        // Add sends no uuid, only the unit's fields and sortIndex. Update below sends
        // unit.getUuid() to select the row.
        int result = addUnit(
                databasePath,
                unit.getDecimalDigits(),
                unit.getName(),
                unit.getMemo(),
                unit.getProperty(),
                unit.getSortIndex()
        );
        // 新单位的id和uuid写回
        if (result == 0) {
            unit.setId(addedId);
            unit.setUuid(addedUuid);
        }
        return result;
    }

    /**
     * 更新单位
     * @param unit 单位
     * @return 操作结果代码
     */
    public int updateUnit2(Unit unit) {
        return updateUnit(
                databasePath,
                unit.getUuid(),
                unit.getDecimalDigits(),
                unit.getName(),
                unit.getMemo(),
                unit.getProperty(),
                unit.getSortIndex()
        );
    }

    /**
     * 删除单位
     * @param uuid 单位ID
     * @return 操作结果代码
     */
    public int deleteUnit2(String uuid) {
        // The uuid is passed through unchecked.
        return deleteUnit(databasePath, uuid);
    }

    /**
     * 查询单位
     * @return 单位列表
     */
    public Unit[] listUnits() {
        return queryUnit(databasePath);
    }
}
