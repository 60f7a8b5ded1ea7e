/*
 * Holds the opening inventory of one product unit and SKU set in one warehouse: a price, a count
 * and a nested ProductSKU. Every field is public except productSKU. The parcel layout is a long,
 * two strings, a string array, two doubles, then the nested ProductSKU.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 期初库存信息
 *
 */
public class BeginningInventoryInfo implements Parcelable {

    public long warehouseId = 0;// 仓库ID
    public String unitUUID = "";// 商品单位信息
    public String unitName = "";// 商品单位信息
    public String[] skuUUIDs = new String[0];// 商品SKU UUID

    /**
     * Both doubles are written and read in the order price, then count; swapping them in only one
     * place would exchange the values without any error.
     */
    public double beginningPrice = 0;
    public double beginningCount = 0;
    /**
     * Starts as a new instance, yet the parcel constructor and the setter can both replace it,
     * including with null.
     */
    private ProductSKU productSKU = new ProductSKU();// 由类内部实例化，不再通过 setter 设置

    public BeginningInventoryInfo() {

    }

    protected BeginningInventoryInfo(Parcel in) {
        warehouseId = in.readLong();
        unitUUID = in.readString();
        unitName = in.readString();
        // createStringArray returns a new array sized from the parcel, which replaces the empty
        // default.
        skuUUIDs = in.createStringArray();
        beginningPrice = in.readDouble();
        beginningCount = in.readDouble();
        productSKU = in.readParcelable(ProductSKU.class.getClassLoader());
    }

    /**
     * 已废弃，改用类内部实例化
     */
    @Deprecated
    public void setProductSKU(ProductSKU productSKU) {
        this.productSKU = productSKU;
    }

    public ProductSKU getProductSKU() {
        return productSKU;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(warehouseId);
        dest.writeString(unitUUID);
        dest.writeString(unitName);
        dest.writeStringArray(skuUUIDs);
        dest.writeDouble(beginningPrice);
        dest.writeDouble(beginningCount);
        dest.writeParcelable(productSKU, flags);
    }

    public static final Creator<BeginningInventoryInfo> CREATOR = new Creator<BeginningInventoryInfo>() {
        @Override
        public BeginningInventoryInfo createFromParcel(Parcel in) {
            return new BeginningInventoryInfo(in);
        }

        @Override
        public BeginningInventoryInfo[] newArray(int size) {
            return new BeginningInventoryInfo[size];
        }
    };
}
