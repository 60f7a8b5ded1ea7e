/*
 * Carries inventory figures for one SKU and unit and parcels them: equivalent sale price, weighted
 * average cost, and purchased, shipped and remaining quantities, plus the spec name, unit name and
 * SKU identifier list. Four fields (unitUUID, currentTotalCount, unitName, skuUUIDs) are public
 * and have no accessors; the rest are private behind getters and setters. Both kinds are written
 * and read in one fixed order. Quantities are doubles, so fractional amounts pass through
 * unchanged.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SKUInventory implements Parcelable {
    /**
     * 商品规格ID
     */
    private String productSKUUUID = "";
    /**
     * 单位ID
     */
    public String unitUUID = "";
    /**
     * 等同售价
     */
    private double shipmentPrice = 0.0D;
    /**
     * 加权均价
     */
    private double averageCostPrice = 0.0D;
    /**
     * 总进货数量
     */
    private double currentTotalPurchasesCount = 0.0D;
    /**
     * 总出货数量
     */
    private double currentTotalShipmentCount = 0.0D;
    /**
     * 结余数量
     */
    public double currentTotalCount = 0.0D;
    /**
     * 品规名称
     */
    private String productSkuValue = "";
    /**
     * 单位名称
     */
    public String unitName = "";

    /**
     * SKU UUIDs
     */
    public String[] skuUUIDs = new String[0];

    public SKUInventory() {
    }

    /**
     * Reads two strings for SKU and unit, five doubles, two strings, then the identifier array.
     * This order must stay identical to writeToParcel, or each later value lands in the wrong
     * field.
     */
    protected SKUInventory(Parcel in) {
        productSKUUUID = in.readString();
        unitUUID = in.readString();
        shipmentPrice = in.readDouble();
        averageCostPrice = in.readDouble();
        currentTotalPurchasesCount = in.readDouble();
        currentTotalShipmentCount = in.readDouble();
        currentTotalCount = in.readDouble();
        productSkuValue = in.readString();
        unitName = in.readString();
        skuUUIDs = in.createStringArray();
    }

    /**
     * Rebuilds an instance from the parcel through the protected constructor.
     */
    public static final Creator<SKUInventory> CREATOR = new Creator<SKUInventory>() {
        @Override
        public SKUInventory createFromParcel(Parcel in) {
            return new SKUInventory(in);
        }

        @Override
        public SKUInventory[] newArray(int size) {
            return new SKUInventory[size];
        }
    };

    public String getProductSKUUUID() {
        return productSKUUUID;
    }

    public void setProductSKUUUID(String productSKUUUID) {
        this.productSKUUUID = productSKUUUID;
    }

    public double getShipmentPrice() {
        return shipmentPrice;
    }

    public void setShipmentPrice(double shipmentPrice) {
        this.shipmentPrice = shipmentPrice;
    }

    public double getAverageCostPrice() {
        return averageCostPrice;
    }

    /**
     * Stores the given average as is; no weighting is computed here.
     */
    public void setAverageCostPrice(double averageCostPrice) {
        this.averageCostPrice = averageCostPrice;
    }

    public double getCurrentTotalPurchasesCount() {
        return currentTotalPurchasesCount;
    }

    /**
     * Setting either total leaves currentTotalCount unchanged, because the three quantities are
     * stored independently.
     */
    public void setCurrentTotalPurchasesCount(double currentTotalPurchasesCount) {
        this.currentTotalPurchasesCount = currentTotalPurchasesCount;
    }

    public double getCurrentTotalShipmentCount() {
        return currentTotalShipmentCount;
    }

    public void setCurrentTotalShipmentCount(double currentTotalShipmentCount) {
        this.currentTotalShipmentCount = currentTotalShipmentCount;
    }

    public String getProductSkuValue() {
        return productSkuValue;
    }

    public void setProductSkuValue(String productSkuValue) {
        this.productSkuValue = productSkuValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productSKUUUID);
        dest.writeString(unitUUID);
        dest.writeDouble(shipmentPrice);
        dest.writeDouble(averageCostPrice);
        dest.writeDouble(currentTotalPurchasesCount);
        dest.writeDouble(currentTotalShipmentCount);
        dest.writeDouble(currentTotalCount);
        dest.writeString(productSkuValue);
        dest.writeString(unitName);
        // Written last. A null skuUUIDs is written as a null array and read back as null,
        // replacing the empty default.
        dest.writeStringArray(skuUUIDs);
    }
}
