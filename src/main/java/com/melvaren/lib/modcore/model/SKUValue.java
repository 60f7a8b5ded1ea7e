/*
 * Represents one SKU value, such as a single colour, linked to its category by skuTypeUUID and
 * carrying both the category name and the value name. It parcels its four strings in a fixed order
 * and offers clone for a separate copy. Every field is an immutable String, so the shallow copy
 * from super.clone already keeps the two objects apart.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SKUValue implements Parcelable, Cloneable {
    /**
     * 品规类别UUID
     */
    private String skuTypeUUID = "";
    /**
     * 品规UUID
     */
    private String skuValueUUID = "";
    /**
     * 品规类别名称
     */
    private String skuType = "";
    /**
     * 品规名称
     */
    private String skuValue = "";

    public SKUValue() {}

    protected SKUValue(Parcel in) {
        skuTypeUUID = in.readString();
        skuValueUUID = in.readString();
        skuType = in.readString();
        skuValue = in.readString();
    }

    /**
     * Leaves skuValueUUID and skuType empty. getID then hashes the empty UUID, so every value
     * built this way shares one ID until setSkuValueUUID is called.
     */
    public SKUValue(String skuTypeUUID, String skuValue){
        this.skuTypeUUID = skuTypeUUID;
        this.skuValue = skuValue;
    }

    /**
     * Uses the String hashCode of the value UUID: equal UUIDs give equal IDs, but different UUIDs
     * can still collide.
     */
    public int getID() {
        return skuValueUUID.hashCode();
    }

    public String getSkuTypeUUID() {
        return skuTypeUUID;
    }

    public void setSkuTypeUUID(String skuTypeUUID) {
        this.skuTypeUUID = skuTypeUUID;
    }

    public String getSkuValueUUID() {
        return skuValueUUID;
    }

    public void setSkuValueUUID(String skuValueUUID) {
        this.skuValueUUID = skuValueUUID;
    }

    public String getSkuType() {
        return skuType;
    }

    public void setSkuType(String skuType) {
        this.skuType = skuType;
    }

    public String getSkuValue() {
        return skuValue;
    }

    public void setSkuValue(String skuValue) {
        this.skuValue = skuValue;
    }

    public static final Creator<SKUValue> CREATOR = new Creator<SKUValue>() {
        @Override
        public SKUValue createFromParcel(Parcel in) {
            return new SKUValue(in);
        }

        @Override
        public SKUValue[] newArray(int size) {
            return new SKUValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(skuTypeUUID);
        dest.writeString(skuValueUUID);
        dest.writeString(skuType);
        dest.writeString(skuValue);
    }

    @Override
    public SKUValue clone() {
        SKUValue value;
        try {
            // Succeeds because the class implements Cloneable. The catch branch copies field by
            // field and gives the same result.
            value = (SKUValue)super.clone();
        } catch (CloneNotSupportedException e) {
            value = new SKUValue();
            value.skuTypeUUID = skuTypeUUID;
            value.skuValueUUID = skuValueUUID;
            value.skuType = skuType;
            value.skuValue = skuValue;
        }
        return value;
    }
}
