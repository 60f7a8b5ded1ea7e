/*
 * Carries one product's inventory report detail between Android components by implementing
 * Parcelable: names, identifiers, prices, running totals, two time values and per-SKU inventory
 * entries. writeToParcel flattens the fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in exactly that order, so the two sequences must always change
 * together. The SKU entries travel as a typed array rebuilt with SKUInventory.CREATOR. Apart from
 * currentTotalCount, which is a public field, every field is reached through a plain getter and
 * setter pair.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 进销存报表详情。
 */
public class InventoryDetail implements Parcelable {

    /**
     * 商品名称
     */
    private String productName = "";
    /**
     * 商品分类
     */
    private String productCategory = "";
    /**
     * 商品的默认单位
     */
    private String productUnit = "";
    /**
     * 商品的UUID
     */
    private String productUUID = "";
    /**
     * 商品分类的UUID
     */
    private String productCategoryUUID = "";
    /**
     * 商品单位的UUID
     */
    private String productUnitUUID = "";
    /**
     * 商品SKU的UUID
     */
    private String productSKUUUID = "";
    /**
     * 商品的主图片
     */
    private String productImageName = "";
    /**
     * 商品备注
     */
    private String productRemark = "";
    /**
     * 商品条码
     */
    private String productBarCode = "";
    /**
     * 商品商家编码
     */
    private String productMerchantCode = "";
    /**
     * 库存信息
     */
    private SKUInventory[] skuInventories = new SKUInventory[0];
    /**
     * 商品的零售价
     */
    private double shipmentPrice;
    /**
     * 商品的采购价
     */
    private double purchasesPrice;
    /**
     * 商品的平均成本价
     */
    private double averageCostPrice;
    /**
     * 当前总数量
     */
    public double currentTotalCount;
    /**
     * 当前总购进数
     */
    private double currentTotalPurchasesCount;
    /**
     * 当前总销售数
     */
    private double currentTotalShipmentCount;
    /**
     * 当前总成本
     */
    private double currentTotalPurchaseCost;
    /**
     * 商品最新采购时间
     */
    private int productLatestPurchaseTimeInSecond;
    /**
     * 商品最新销售时间
     */
    private int productLatestShipmentTimeInSecond;
    /**
     * 小数点规则
     */
    private int unitDigitCount;

    /**
     * Leaves every String at "" and the SKU array at zero length, so getters on a fresh instance
     * return non-null values until a setter stores null.
     */
    public InventoryDetail() {
    }

    /**
     * Each read consumes the next value in the parcel, so the order here must match writeToParcel
     * field for field; if one side moves a field, every later value shifts into the wrong field.
     * The field initializers run first but are overwritten, so a string written as null comes back
     * as null, not "".
     */
    protected InventoryDetail(Parcel in) {
        productName = in.readString();
        productCategory = in.readString();
        productUnit = in.readString();
        productUUID = in.readString();
        productCategoryUUID = in.readString();
        productUnitUUID = in.readString();
        productSKUUUID = in.readString();
        productImageName = in.readString();
        productRemark = in.readString();
        productBarCode = in.readString();
        productMerchantCode = in.readString();
        // Reads a length-prefixed array of SKUInventory objects, each built by
        // SKUInventory.CREATOR; if a null array was written, this field becomes null even though
        // it defaults to an empty array.
        skuInventories = in.createTypedArray(SKUInventory.CREATOR);
        shipmentPrice = in.readDouble();
        purchasesPrice = in.readDouble();
        averageCostPrice = in.readDouble();
        // The three counts are read as purchases, shipment, then total, which is not the field
        // declaration order; writeToParcel uses the same sequence, so keep both sides in step if
        // the fields are ever reordered.
        currentTotalPurchasesCount = in.readDouble();
        currentTotalShipmentCount = in.readDouble();
        currentTotalCount = in.readDouble();
        currentTotalPurchaseCost = in.readDouble();
        // The two time values and unitDigitCount are 32-bit ints, read last to match the three
        // writeInt calls.
        productLatestPurchaseTimeInSecond = in.readInt();
        productLatestShipmentTimeInSecond = in.readInt();
        unitDigitCount = in.readInt();
    }

    /**
     * Parcel looks up this static field by the name CREATOR to rebuild InventoryDetail objects and
     * arrays, including when one is nested inside another Parcelable.
     */
    public static final Creator<InventoryDetail> CREATOR = new Creator<InventoryDetail>() {
        @Override
        public InventoryDetail createFromParcel(Parcel in) {
            return new InventoryDetail(in);
        }

        @Override
        public InventoryDetail[] newArray(int size) {
            return new InventoryDetail[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are held, so the contents bitmask is zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the eleven strings first, then the SKU array, then the seven doubles and the
        // three ints; the Parcel constructor reads back in this same sequence.
        dest.writeString(productName);
        dest.writeString(productCategory);
        dest.writeString(productUnit);
        dest.writeString(productUUID);
        dest.writeString(productCategoryUUID);
        dest.writeString(productUnitUUID);
        dest.writeString(productSKUUUID);
        dest.writeString(productImageName);
        dest.writeString(productRemark);
        dest.writeString(productBarCode);
        dest.writeString(productMerchantCode);
        // Each element is written through its own writeToParcel with the same flags; a null array
        // is recorded as a marker and comes back as null.
        dest.writeTypedArray(skuInventories, flags);
        dest.writeDouble(shipmentPrice);
        dest.writeDouble(purchasesPrice);
        dest.writeDouble(averageCostPrice);
        // Total count sits between the shipment count and the purchase cost here, matching its
        // read position in the constructor.
        dest.writeDouble(currentTotalPurchasesCount);
        dest.writeDouble(currentTotalShipmentCount);
        dest.writeDouble(currentTotalCount);
        dest.writeDouble(currentTotalPurchaseCost);
        // Ints go last; adding a field means inserting its write and its read at the same position
        // on both sides.
        dest.writeInt(productLatestPurchaseTimeInSecond);
        dest.writeInt(productLatestShipmentTimeInSecond);
        dest.writeInt(unitDigitCount);
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(String productCategory) {
        this.productCategory = productCategory;
    }

    public String getProductUnit() {
        return productUnit;
    }

    public void setProductUnit(String productUnit) {
        this.productUnit = productUnit;
    }

    public String getProductUUID() {
        return productUUID;
    }

    public void setProductUUID(String productUUID) {
        this.productUUID = productUUID;
    }

    public String getProductCategoryUUID() {
        return productCategoryUUID;
    }

    public void setProductCategoryUUID(String productCategoryUUID) {
        this.productCategoryUUID = productCategoryUUID;
    }

    public String getProductUnitUUID() {
        return productUnitUUID;
    }

    public void setProductUnitUUID(String productUnitUUID) {
        this.productUnitUUID = productUnitUUID;
    }

    public String getProductSKUUUID() {
        return productSKUUUID;
    }

    public void setProductSKUUUID(String productSKUUUID) {
        this.productSKUUUID = productSKUUUID;
    }

    public String getProductImageName() {
        return productImageName;
    }

    public void setProductImageName(String productImageName) {
        this.productImageName = productImageName;
    }

    public String getProductRemark() {
        return productRemark;
    }

    public void setProductRemark(String productRemark) {
        this.productRemark = productRemark;
    }

    public double getShipmentPrice() {
        return shipmentPrice;
    }

    public void setShipmentPrice(double shipmentPrice) {
        this.shipmentPrice = shipmentPrice;
    }

    public double getPurchasesPrice() {
        return purchasesPrice;
    }

    public void setPurchasesPrice(double purchasesPrice) {
        this.purchasesPrice = purchasesPrice;
    }

    public double getAverageCostPrice() {
        return averageCostPrice;
    }

    public void setAverageCostPrice(double averageCostPrice) {
        this.averageCostPrice = averageCostPrice;
    }

    public double getCurrentTotalPurchasesCount() {
        return currentTotalPurchasesCount;
    }

    public void setCurrentTotalPurchasesCount(double currentTotalPurchasesCount) {
        this.currentTotalPurchasesCount = currentTotalPurchasesCount;
    }

    public double getCurrentTotalShipmentCount() {
        return currentTotalShipmentCount;
    }

    public void setCurrentTotalShipmentCount(double currentTotalShipmentCount) {
        this.currentTotalShipmentCount = currentTotalShipmentCount;
    }

    public double getCurrentTotalPurchaseCost() {
        return currentTotalPurchaseCost;
    }

    public void setCurrentTotalPurchaseCost(double currentTotalPurchaseCost) {
        this.currentTotalPurchaseCost = currentTotalPurchaseCost;
    }

    /**
     * Returns the raw int exactly as it was set or unmarshalled; no conversion to a date or time
     * zone happens in this class.
     */
    public int getProductLatestPurchaseTimeInSecond() {
        return productLatestPurchaseTimeInSecond;
    }

    public void setProductLatestPurchaseTimeInSecond(int productLatestPurchaseTimeInSecond) {
        this.productLatestPurchaseTimeInSecond = productLatestPurchaseTimeInSecond;
    }

    public int getProductLatestShipmentTimeInSecond() {
        return productLatestShipmentTimeInSecond;
    }

    public void setProductLatestShipmentTimeInSecond(int productLatestShipmentTimeInSecond) {
        this.productLatestShipmentTimeInSecond = productLatestShipmentTimeInSecond;
    }

    public String getProductBarCode() {
        return productBarCode;
    }

    public void setProductBarCode(String productBarCode) {
        this.productBarCode = productBarCode;
    }

    public String getProductMerchantCode() {
        return productMerchantCode;
    }

    public void setProductMerchantCode(String productMerchantCode) {
        this.productMerchantCode = productMerchantCode;
    }

    /**
     * Returns the stored array itself, not a copy, so changing its elements changes this object's
     * contents.
     */
    public SKUInventory[] getSkuInventories() {
        return skuInventories;
    }

    /**
     * Stores the reference as given; a null passed here is written to the parcel and read back as
     * null.
     */
    public void setSkuInventories(SKUInventory[] skuInventories) {
        this.skuInventories = skuInventories;
    }

    public int getUnitDigitCount() {
        return unitDigitCount;
    }

    /**
     * The value is only stored and carried through the parcel; nothing in this class applies it to
     * the counts or prices.
     */
    public void setUnitDigitCount(int unitDigitCount) {
        this.unitDigitCount = unitDigitCount;
    }
}
