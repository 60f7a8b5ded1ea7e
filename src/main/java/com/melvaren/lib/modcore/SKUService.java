package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.ProductSKU;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;

/**
 * Wrapper over native SKU type, value and per-product combination storage, tied to one database
 * path.
 */
public class SKUService {

    private native int addSKUValue(
            String databasePath,
            String skuTypeUUID,
            String skuTypeValueUUID,
            String uuid);

    private native int deleteSKUValue(
            String databasePath,
            String uuid);

    private native int updateSKUValue(
            String databasePath,
            String skuTypeUUID,
            String skuTypeValueUUID,
            String uuid,
            String value);

    private native int addSKUType(
            String databasePath,
            String uuid,
            int sortIndex);

    private native int deleteSKUType(
            String databasePath,
            String uuid);

    private native int updateSKUType(
            String databasePath,
            String skuTypeUUID,
            String skuTypeValueUUID,
            int sortIndex);

    /**
     * The whole combination travels as one String, not as an array. Whatever format it uses is
     * decided by the caller.
     */
    private native int addGoodsSKU(
            String databasePath,
            String goodsUUID,
            String skuUIDSet);

    private native int deleteGoodsSKU(
            String databasePath,
            String goodsUUID,
            String skuUIDSet);

    private native boolean isSKUValueCanBeDeleted(
            String databasePath,
            String skuTypeValueUUID);

    private native boolean isSKUTypeCanBeDeleted(
            String databasePath,
            String skuTypeUUID);

    private native SKUValue[] querySKUWithType(
            String databasePath,
            String skuTypeUUID);

    private native SKUType[] queryAllSKUType(
            String databasePath);

    private native ProductSKU queryGoodsSKU(
            String databasePath,
            String uuid);

    private native ProductSKU[] queryAllGoodsSKU(
            String databasePath);

    private String databasePath;

    /**
     * Rejects a null or empty path with a RuntimeException, so every later native call has a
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
     * @param goodsUUID 商品uuid
     * @param skuUUIDCombination 规格uuid组合
     * @return 操作结果代码
     */
    public int addGoodsSku(String goodsUUID, String skuUUIDCombination) {
        return addGoodsSKU(databasePath, goodsUUID, skuUUIDCombination);
    }

    /**
     * 删除商品规格组合
     * @param goodsUUID 商品uuid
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
        // Getter results bind to the native parameters by position. The order here, not the
        // parameter names, decides what native code receives.
        return addSKUValue(databasePath, value.getSkuTypeUUID(), value.getSkuType(), value.getSkuValue());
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
        // Four model fields are passed besides the path. Their order must match the native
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
     * @param goodsUUID 商品uuid
     * @return 商品规格对象
     */
    public ProductSKU getGoodsSku(String goodsUUID) {
        // The argument is the product UUID, bound to the native parameter named uuid.
        return queryGoodsSKU(databasePath, goodsUUID);
    }

}
