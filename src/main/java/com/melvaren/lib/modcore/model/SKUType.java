/*
 * Describes one SKU category, such as colour, with an identifier, a display name and a sort index.
 * It parcels the three in identifier, name, index order. The one-argument constructor sets only
 * the name, so the identifier stays empty until setSkuTypeUUID is called.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SKUType implements Parcelable {
    /**
     * 品规类别UUID
     */
    private String skuTypeUUID = "";
    /**
     * 品规类别名称 （例如：颜色）
     */
    private String skuTypeName = "";
    /**
     * 序号
     */
    private int skuSortIndex = 0;

    public SKUType() {}

    protected SKUType(Parcel in) {
        skuTypeUUID = in.readString();
        skuTypeName = in.readString();
        skuSortIndex = in.readInt();
    }

    public SKUType(String skuTypeName){
        this.skuTypeName = skuTypeName;
    }

    /**
     * Derived from the String hashCode of the UUID. Equal UUIDs give equal IDs, distinct UUIDs can
     * collide, and the result changes after setSkuTypeUUID.
     */
    public int getID() {
        return skuTypeUUID.hashCode();
    }

    public String getSkuTypeUUID() {
        return skuTypeUUID;
    }

    public void setSkuTypeUUID(String skuTypeUUID) {
        this.skuTypeUUID = skuTypeUUID;
    }

    public String getSkuTypeName() {
        return skuTypeName;
    }

    public void setSkuTypeName(String skuTypeName) {
        this.skuTypeName = skuTypeName;
    }

    public int getSkuSortIndex() {
        return skuSortIndex;
    }

    /**
     * Stored as given; no ordering is applied here.
     */
    public void setSkuSortIndex(int skuSortIndex) {
        this.skuSortIndex = skuSortIndex;
    }

    public static final Creator<SKUType> CREATOR = new Creator<SKUType>() {
        @Override
        public SKUType createFromParcel(Parcel in) {
            return new SKUType(in);
        }

        @Override
        public SKUType[] newArray(int size) {
            return new SKUType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(skuTypeUUID);
        dest.writeString(skuTypeName);
        dest.writeInt(skuSortIndex);
    }
}
