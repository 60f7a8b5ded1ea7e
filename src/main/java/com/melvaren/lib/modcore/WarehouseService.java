package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.Warehouse;

/**
 * Warehouses are keyed by a long id, not a String uuid as in the other services.
 */
public class WarehouseService {
    private native int addWarehouse(
            String databasePath,
            long uuid,
            String warehouseName,
            String warehouseAddr,
            String contactUUID,
            String warehouseRemarks,
            int warehouseStatus);

    private native int updateWarehouse(
            String databasePath,
            long uuid,
            String warehouseName,
            String warehouseAddr,
            String contactUUID,
            String warehouseRemarks,
            int warehouseStatus);

    private native int deleteWarehouse(
            String databasePath,
            long uuid);

    private native Warehouse[] queryWarehouse(String databasePath);

    /**
     * Overloaded native. The long argument selects a single-row lookup, while the path-only form
     * lists all rows.
     */
    private native Warehouse queryWarehouse(String databasePath, long uuid);

    private native boolean isWarehouseCanBeDeleted(String databasePath, long uuid);

    private String databasePath;

    /**
     * Rejects a null or empty path with a RuntimeException.
     */
    public WarehouseService(String databasePath) {
        if (databasePath == null || databasePath.isEmpty()) {
            throw new RuntimeException("Invalid databasePath");
        }

        this.databasePath = databasePath;
    }

    /**
     * warehouseID comes from the caller's object even on add. It is not generated here.
     */
    public int addWarehouse2(Warehouse warehouse) {
        return addWarehouse(
                databasePath,
                warehouse.warehouseID,
                warehouse.warehouseName,
                warehouse.warehouseAddr,
                warehouse.contactUUID,
                warehouse.warehouseRemarks,
                warehouse.warehouseStatus);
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

    public int removeWarehouse(long warehouseUUID) {
        return deleteWarehouse(
                databasePath,
                warehouseUUID);
    }

    public Warehouse[] listWarehouses() {
        return queryWarehouse(databasePath);
    }

    public Warehouse getWarehouse(long warehouseUUID) {
        return queryWarehouse(databasePath, warehouseUUID);
    }

    public boolean canWarehouseBeDeleted(long warehouseUUID) {
        return isWarehouseCanBeDeleted(
                databasePath,
                warehouseUUID
        );
    }
}
