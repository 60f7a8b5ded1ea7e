/*
 * Manages rows of the warehouse table, keyed by a numeric warehouseID, through CatalogSql on the
 * database at the path given at construction. Public methods pass a Warehouse's fields to private
 * methods; an add with an id of 0 or less takes the next free id and writes it back through the
 * addedId field. Deletes are refused with IN_USE for warehouse 0 and for any warehouse named by an
 * inventory or beginning_inventory row. Reads map rows to Warehouse objects ordered by
 * warehouseID.
 */
package com.melvaren.lib.modcore;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melvaren.lib.modcore.model.Warehouse;

import java.util.ArrayList;
import java.util.List;

/**
 * The warehouse id is a long, named uuid in the private methods and warehouseUUID in the public
 * ones; each of them is the warehouseID column.
 */
public class WarehouseService {
    /**
     * An id of 0 or less gets the next free id; addWarehouse2 writes it back into the warehouse.
     */
    private int addWarehouse(
            String databasePath,
            long uuid,
            String warehouseName,
            String warehouseAddr,
            String contactUUID,
            String warehouseRemarks,
            int warehouseStatus) {
        SQLiteDatabase db = BaseServiceManager.database(databasePath);
        // Example: with warehouses 0, 1 and 3 the next id is 4; with an empty table IFNULL gives
        // 0, so the id is 1.
        long id = uuid;
        if (id <= 0) {
            Cursor cursor = db.rawQuery("SELECT IFNULL(MAX(warehouseID), 0) + 1 FROM warehouse", null);
            try {
                cursor.moveToFirst();
                id = cursor.getLong(0);
            } finally {
                cursor.close();
            }
        }
        try {
            CatalogSql.change(db, "INSERT INTO warehouse (warehouseID, warehouseName, warehouseAddr,"
                            + " contactUUID, warehouseRemarks, warehouseStatus) VALUES (?, ?, ?, ?, ?, ?)",
                    id, CatalogSql.text(warehouseName), CatalogSql.text(warehouseAddr),
                    CatalogSql.text(contactUUID), CatalogSql.text(warehouseRemarks), warehouseStatus);
        } catch (SQLException e) {
            // 仓库ID已存在
            return CatalogSql.FAILED;
        }
        // Set only after a successful insert; addWarehouse2 reads it only when the result is 0.
        addedId = id;
        return CatalogSql.OK;
    }

    private int updateWarehouse(
            String databasePath,
            long uuid,
            String warehouseName,
            String warehouseAddr,
            String contactUUID,
            String warehouseRemarks,
            int warehouseStatus) {
        // Every column except the id is overwritten, empty strings included, and the id itself
        // cannot be changed here.
        return CatalogSql.result(CatalogSql.change(BaseServiceManager.database(databasePath),
                "UPDATE warehouse SET warehouseName = ?, warehouseAddr = ?, contactUUID = ?,"
                        + " warehouseRemarks = ?, warehouseStatus = ? WHERE warehouseID = ?",
                CatalogSql.text(warehouseName), CatalogSql.text(warehouseAddr), CatalogSql.text(contactUUID),
                CatalogSql.text(warehouseRemarks), warehouseStatus, uuid));
    }

    private int deleteWarehouse(
            String databasePath,
            long uuid) {
        // The check runs first, and IN_USE leaves the row untouched.
        if (!isWarehouseCanBeDeleted(databasePath, uuid)) {
            return CatalogSql.IN_USE;
        }
        return CatalogSql.result(CatalogSql.change(BaseServiceManager.database(databasePath),
                "DELETE FROM warehouse WHERE warehouseID = ?", uuid));
    }

    private Warehouse[] queryWarehouse(String databasePath) {
        // All warehouses in ascending id order, warehouse 0 first when it exists.
        return readWarehouses(databasePath, "SELECT * FROM warehouse ORDER BY warehouseID").toArray(new Warehouse[0]);
    }

    /**
     * Overloaded. The long argument selects a single-row lookup, while the path-only form
     * lists all rows.
     */
    private Warehouse queryWarehouse(String databasePath, long uuid) {
        // The id is bound as its decimal text; null is returned when no row has it.
        List<Warehouse> warehouses = readWarehouses(databasePath,
                "SELECT * FROM warehouse WHERE warehouseID = ?", String.valueOf(uuid));
        return warehouses.isEmpty() ? null : warehouses.get(0);
    }

    /**
     * The default warehouse (0) is kept, and so is one that holds stock or opening stock.
     */
    private boolean isWarehouseCanBeDeleted(String databasePath, long uuid) {
        // Example: warehouse 0 is never deletable, and warehouse 2 is deletable only when no
        // inventory row and no opening stock row names it, even one with a count of 0.
        String id = String.valueOf(uuid);
        return uuid != 0 && !CatalogSql.exists(BaseServiceManager.database(databasePath),
                "SELECT 1 FROM inventory WHERE warehouseID = ?"
                        + " UNION ALL SELECT 1 FROM beginning_inventory WHERE warehouseID = ?", id, id);
    }

    /**
     * The callers supply the full SQL, and args bind its placeholders.
     */
    private static List<Warehouse> readWarehouses(String databasePath, String sql, String... args) {
        List<Warehouse> warehouses = new ArrayList<>();
        Cursor cursor = BaseServiceManager.database(databasePath).rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                Warehouse warehouse = new Warehouse();
                warehouse.warehouseID = CatalogSql.longValue(cursor, "warehouseID");
                warehouse.warehouseName = CatalogSql.string(cursor, "warehouseName");
                warehouse.warehouseAddr = CatalogSql.string(cursor, "warehouseAddr");
                warehouse.contactUUID = CatalogSql.string(cursor, "contactUUID");
                warehouse.warehouseRemarks = CatalogSql.string(cursor, "warehouseRemarks");
                warehouse.warehouseStatus = CatalogSql.integer(cursor, "warehouseStatus");
                warehouses.add(warehouse);
            }
        } finally {
            cursor.close();
        }
        return warehouses;
    }

    /**
     * Set once by the constructor and passed to every private method.
     */
    private String databasePath;

    /**
     * Id of the warehouse addWarehouse last inserted.
     */
    private long addedId;

    /**
     * A null or empty path throws RuntimeException before any database call.
     */
    public WarehouseService(String databasePath) {
        if (databasePath == null || databasePath.isEmpty()) {
            throw new RuntimeException("Invalid databasePath");
        }

        this.databasePath = databasePath;
    }

    /**
     * warehouseID comes from the caller's object even on add. It is not generated here; when it
     * is 0 or less addWarehouse picks one, and it is written back on success.
     */
    public int addWarehouse2(Warehouse warehouse) {
        int result = addWarehouse(
                databasePath,
                warehouse.warehouseID,
                warehouse.warehouseName,
                warehouse.warehouseAddr,
                warehouse.contactUUID,
                warehouse.warehouseRemarks,
                warehouse.warehouseStatus);
        // On failure the object's warehouseID stays as the caller set it.
        if (result == 0) {
            warehouse.warehouseID = addedId;
        }
        return result;
    }

    public int updateWarehouse2(Warehouse warehouse) {
        return updateWarehouse(
                databasePath,
                warehouse.warehouseID,
                warehouse.warehouseName,
                warehouse.warehouseAddr,
                warehouse.contactUUID,
                warehouse.warehouseRemarks,
                warehouse.warehouseStatus);
    }

    /**
     * Returns IN_USE for warehouse 0, or for one still referenced by stock or opening stock.
     */
    public int removeWarehouse(long warehouseUUID) {
        return deleteWarehouse(
                databasePath,
                warehouseUUID);
    }

    public Warehouse[] listWarehouses() {
        return queryWarehouse(databasePath);
    }

    public Warehouse getWarehouse(long warehouseUUID) {
        // Null when no warehouse has this id.
        return queryWarehouse(databasePath, warehouseUUID);
    }

    public boolean canWarehouseBeDeleted(long warehouseUUID) {
        // Runs the same check removeWarehouse makes before deleting.
        return isWarehouseCanBeDeleted(
                databasePath,
                warehouseUUID
        );
    }
}
