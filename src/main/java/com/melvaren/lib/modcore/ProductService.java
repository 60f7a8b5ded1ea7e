package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.BeginningInventoryInfo;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.ProductUnit;

import java.util.List;

/**
 * Thin wrapper over native product storage. Every call sends the databasePath fixed at
 * construction, so one instance always works on one database file.
 */
public class ProductService {

    /**
     * Native arguments bind by position. The Java call must list the fields in exactly this order,
     * because a swapped pair of Strings still compiles.
     */
    private native int addProductWithBeginningInfos(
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
    );

    /**
     * Takes the same argument list as the add call, in the same order. Keep the two signatures in
     * step when either one changes.
     */
    private native int updateProductWithBeginningInfos(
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
    );

    private native int deleteProduct(
            String databasePath,
            String unitID
    );

    private native Product[] queryProduct(String databasePath);

    private native Product queryProductByUUID(String databasePath, String uuid);

    /**
     * The caller's list goes to native code as it is. The int returned is only a result code, so
     * the inventory rows can come back only through that list.
     */
    private native int queryProductInitInventoryInfo(
            String databasePath,
            String uuid,
            List<BeginningInventoryInfo> initInventoryInfos
    );

    /**
     * Returns a plain boolean rather than a result code, so a lookup failure cannot be told apart
     * from "cannot be deleted".
     */
    private native boolean isProductCanBeDeleted(
            String databasePath,
            String uuid
    );

    private native int updateProductImageName(String databasePath, String goodsUUID, String imgName);

    private native int updateProductSortIndex(String databasePath, String goodsUUID, int sortIndex);

    /**
     * A single native call covers both insert and update of an item, which is why only a
     * product-item add is exposed in Java.
     */
    private native int addOrUpdateProductItem(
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
            String itemBarCode);

    private native ProductItem[] querySkuProductItem(
            String databasePath,
            String goodsUUID
    );

    private native ProductItem[] queryUnitProductItem(
            String databasePath,
            String goodsUUID
    );

    private native int addProductUnit(
            String databasePath,
            String goodsUUID,
            String unitUUID,
            double multipleRatio);

    private native int updateProductUnit(
            String databasePath,
            String goodsUUID,
            String unitUUID,
            double multipleRatio);

    private native ProductUnit[] queryProductUnitsByUUID(
            String databasePath,
            String goodsUUID
    );

    private native ProductUnit queryProductUnitByUUID(
            String databasePath,
            String goodsUUID,
            String unitUUID
    );

    private native ProductUnit[] queryAllProductUnit(
            String databasePath
    );

    private native int deleteGoodsAllUnit(
            String databasePath,
            String goodsUUID
    );

    private native int deleteGoodsUnitByUUID(
            String databasePath,
            String goodsUUID,
            String unitUUID
    );

    private native int deleteGoodsItem(
            String databasePath,
            String goodsUUID,
            String goodsSKUUUID,
            String unitUUID
    );

    private String databasePath;

    /**
     * The path is checked only here. Null or empty fails at once with a RuntimeException, so no
     * native call in this class ever receives an empty path.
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
        // A null list throws NullPointerException before anything reaches native code. An empty
        // list becomes a zero-length array.
        BeginningInventoryInfo[] beginningInfos = beginningInventoryInfos.toArray(new BeginningInventoryInfo[beginningInventoryInfos.size()]);
        // The first image slot is read through getImageName(), while slots 2 to 5 and
        // isMultiUnitEnable are read straight from public fields.
        return addProductWithBeginningInfos(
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
    }

    /**
     * 更新商品信息
     * @param product 商品结构
     * @param beginningInventoryInfos 期初库存集合
     * @return 操作结果代码
     */
    public int updateProduct(Product product, List<BeginningInventoryInfo> beginningInventoryInfos) {
        // The list is converted inline, so a null list fails here the same way it does in
        // addProduct.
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
        return updateProductImageName(databasePath, goodsUUID, imgName);
    }

    /**
     * 更新商品排序字段
     * @param goodsUUID 商品uuid
     * @param sortIndex 商品排序字段
     * @return 操作结果代码
     */
    public int setProductSortIndex(String goodsUUID, int sortIndex) {
        return updateProductSortIndex(databasePath, goodsUUID, sortIndex);
    }

    /**
     * 删除商品
     * @param uuid 商品uuid
     * @return 操作结果代码
     */
    public int removeProduct(String uuid) {
        return deleteProduct(databasePath, uuid);
    }

    /**
     * 获取商品列表
     * @return 商品列表
     */
    public Product[] listProducts() {
        return queryProduct(databasePath);
    }

    /**
     * 加载商品期初库存列表
     * @param uuid 商品uuid
     * @param initInventoryInfos 商品期初库存列表
     * @return 操作结果代码
     */
    public int loadProductInitInventory(String uuid, List<BeginningInventoryInfo> initInventoryInfos) {
        // The caller owns the list and must create it. Its contents after the call depend on
        // native code, not on this method.
        return queryProductInitInventoryInfo(databasePath, uuid, initInventoryInfos);
    }

    /**
     * 判断商品是否可以删除
     * @param uuid 商品uuid
     * @return 是否可以删除
     */
    public boolean canProductBeDeleted(String uuid) {
        return isProductCanBeDeleted(databasePath, uuid);
    }

    /**
     * 添加商品项目(多规格或多单位)项目
     * @param productItem 商品项目(多规格或多单位)项目
     * @return 操作结果代码
     */
    public int addProductItem(ProductItem productItem) {
        // goodsSkuUUID is sent in the skuUUIDCombination slot, and the skuUUIDs array is passed as
        // it is. The same call serves both adding and updating.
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
        // Add and update send the same three fields. ratio is sent as the multipleRatio of this
        // unit for the product.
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
        // The item is named by three keys together: product, SKU combination and unit.
        return deleteGoodsItem(databasePath, goodsUUID, goodsSkuUUID, unitUUID);
    }

    /**
     * 删除商品多单位映射
     * @param goodsUUID 商品uuid
     * @return 操作结果代码
     */
    public int removeAllGoodsUnits(String goodsUUID) {
        // Drops every unit mapping of the product, whereas removeGoodsUnit below drops only one.
        return deleteGoodsAllUnit(databasePath, goodsUUID);
    }

    /**
     * 删除商品多单位映射
     * @param goodsUUID 商品uuid
     * @param unitUUID 商品单位uuid
     * @return 操作结果代码
     */
    public int removeGoodsUnit(String goodsUUID, String unitUUID) {
        return deleteGoodsUnitByUUID(databasePath, goodsUUID, unitUUID);
    }

    /**
     * 通过uuid获取商品信息
     * @param uuid 商品uuid
     * @return 商品结构
     */
    public Product getProductByUuid(String uuid) {
        return queryProductByUUID(databasePath, uuid);
    }

    /**
     * 获取商品SKU多规格列表
     * @param goodsUUID 商品uuid
     * @return 商品SKU多规格列表
     */
    public ProductItem[] getSkuProductItems(String goodsUUID) {
        return querySkuProductItem(databasePath, goodsUUID);
    }

    /**
     * 获取商品SKU多单位列表
     * @param goodsUUID 商品uuid
     * @return 商品SKU多单位列表
     */
    public ProductItem[] getUnitProductItems(String goodsUUID) {
        return queryUnitProductItem(databasePath, goodsUUID);
    }

    /**
     * 获取商品多单位映射集合
     * @return 商品多单位映射集合
     */
    public ProductUnit[] getAllProductUnits() {
        return queryAllProductUnit(databasePath);
    }

    /**
     * 获取商品多单位映射ID查询
     * @param goodsUUID 商品uuid
     * @return 商品多单位映射集合
     */
    public ProductUnit[] getProductUnits(String goodsUUID) {
        return queryProductUnitsByUUID(databasePath, goodsUUID);
    }

    /**
     * 通过商品uuid和单位uuid获取商品多单位对象
     * @param goodsUUID 商品uuid
     * @param unitUUID 单位uuid
     * @return 商品多单位对象
     */
    public ProductUnit getProductUnit(String goodsUUID, String unitUUID) {
        return queryProductUnitByUUID(databasePath, goodsUUID, unitUUID);
    }

}
