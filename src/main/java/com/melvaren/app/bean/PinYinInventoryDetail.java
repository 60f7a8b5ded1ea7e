/*
 * Wraps an inventory detail together with four pinyin strings and makes the pair parcelable.
 * Equality and the hash code depend only on the wrapped detail's product name, so two wrappers
 * with the same name count as equal whatever their pinyin fields hold. In hashed sets and maps,
 * entries with the same product name therefore collapse to one. Parcel reading and writing use the
 * same order: the four strings, then the detail.
 */
package com.melvaren.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvaren.lib.modcore.model.InventoryDetail;

public class PinYinInventoryDetail implements Parcelable {

    private String pinyinName;
    private String pinyinInitials;
    private String pinyinFull;
    private String pinyinSort;

    private InventoryDetail inventoryDetail;

    /**
     * Leaves inventoryDetail null; equals and hashCode dereference it, so setInventoryDetail must
     * be called before the object is compared or put in a hashed collection.
     */
    public PinYinInventoryDetail() {
    }

    public PinYinInventoryDetail(InventoryDetail inventoryDetail) {
        this.inventoryDetail = inventoryDetail;
    }

    /**
     * Reads the four pinyin strings and then the detail, mirroring writeToParcel; any change to
     * one order must be made in the other.
     */
    protected PinYinInventoryDetail(Parcel in) {
        pinyinName = in.readString();
        pinyinInitials = in.readString();
        pinyinFull = in.readString();
        pinyinSort = in.readString();

        inventoryDetail = in.readParcelable(InventoryDetail.class.getClassLoader());
    }

    public static final Creator<PinYinInventoryDetail> CREATOR = new Creator<PinYinInventoryDetail>() {
        @Override
        public PinYinInventoryDetail createFromParcel(Parcel in) {
            return new PinYinInventoryDetail(in);
        }

        @Override
        public PinYinInventoryDetail[] newArray(int size) {
            return new PinYinInventoryDetail[size];
        }
    };

    public InventoryDetail getInventoryDetail() {
        return inventoryDetail;
    }

    public void setInventoryDetail(InventoryDetail inventoryDetail) {
        this.inventoryDetail = inventoryDetail;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PinYinInventoryDetail that = (PinYinInventoryDetail) o;
        // Both wrappers must hold a non-null detail; two null product names compare as equal.
        String productName = inventoryDetail.getProductName();
        String thatProductName = that.getInventoryDetail().getProductName();
        return productName != null ? productName.equals(thatProductName)
                : thatProductName == null;
    }

    @Override
    public int hashCode() {
        String productName = inventoryDetail.getProductName();
        // A null product name hashes to 0, which stays consistent with equals treating two null
        // names as equal.
        return productName != null ? productName.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pinyinName);
        dest.writeString(pinyinInitials);
        dest.writeString(pinyinFull);
        dest.writeString(pinyinSort);

        dest.writeParcelable(inventoryDetail, flags);
    }

}
