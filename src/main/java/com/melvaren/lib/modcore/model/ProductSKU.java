/*
 * Pairs one SKU identifier with the SKUValue entries that describe it and parcels both. The string
 * is written first, then the typed array, and the Parcel constructor reads them back in that order
 * through SKUValue.CREATOR.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品SKU 实体
 */
public class ProductSKU implements Parcelable {
    /**
     * SKU UUID
     */
    private String goodsSKUUUID = "";
    /**
     * SKU信息
     */
    private SKUValue[] skuValues = new SKUValue[0];

    public ProductSKU() {
    }

    protected ProductSKU(Parcel in) {
        goodsSKUUUID = in.readString();
        skuValues = in.createTypedArray(SKUValue.CREATOR);
    }

    public String getGoodsSKUUUID() {
        return goodsSKUUUID;
    }

    public void setGoodsSKUUUID(String goodsSKUUUID) {
        this.goodsSKUUUID = goodsSKUUUID;
    }

    public SKUValue[] getSkuValues() {
        return skuValues;
    }

    /**
     * Keeps the caller's array reference rather than a copy, so later changes to its elements show
     * through getSkuValues.
     */
    public void setSkuValues(SKUValue[] skuValues) {
        this.skuValues = skuValues;
    }

    public static final Creator<ProductSKU> CREATOR = new Creator<ProductSKU>() {
        @Override
        public ProductSKU createFromParcel(Parcel in) {
            return new ProductSKU(in);
        }

        @Override
        public ProductSKU[] newArray(int size) {
            return new ProductSKU[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(goodsSKUUUID);
        // Each element is written by its own writeToParcel, which receives the same flags.
        dest.writeTypedArray(skuValues, flags);
    }
}
