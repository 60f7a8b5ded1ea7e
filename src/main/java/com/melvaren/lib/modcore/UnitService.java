package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.Unit;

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
    private native int addUnit(
            String databasePath,
            int decimalDigits,
            String name,
            String memo,
            String property,
            int sortIndex
    );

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
    private native int updateUnit(
            String databasePath,
            String uuid,
            int decimalDigits,
            String name,
            String memo,
            String property,
            int sortIndex
    );

    /**
     * 删除单位
     * @param databasePath 数据库文件的路径
     * @param uuid 单位ID
     * @return 操作结果代码
     */
    private native int deleteUnit(
            String databasePath,
            String uuid
    );

    /**
     * 查询单位
     * @param databasePath 数据库文件的路径
     * @return 单位列表
     */
    private native Unit[] queryUnit(String databasePath);

    /**
     * Fixed at construction. Every native call below uses this path.
     */
    private String databasePath;

    /**
     * Null or empty paths are rejected with a RuntimeException before any native call can run.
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
        return addUnit(
                databasePath,
                unit.getDecimalDigits(),
                unit.getName(),
                unit.getMemo(),
                unit.getProperty(),
                unit.getSortIndex()
        );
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
