/*
 * Holds a stock-count sheet: header fields for one warehouse and operator plus an array of
 * CountingTransaction rows, and it is both parcelable and cloneable. Rows are written with
 * writeTypedArray and read back with createTypedArray through CountingTransaction.CREATOR, so each
 * row goes through that class's own parcel code. clone returns a new header object and a new
 * array, but the copy still shares the row objects.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 盘点单
 *
 */
public class CountManifest implements Parcelable, Cloneable {

    public String manifestID = "";// 盘点单ID
    /**
     * Stored as given; nothing here derives it from countingTransactions.length, nor countingPrice
     * from the rows.
     */
    public int countingProduct = 0;// 盘点商品种数
    public long manifestTimestamp = 0;// 盘点单单据时间戳
    public double countingPrice = 0;// 盘点单总价值
    public String warehouseName = "";// 仓库名称
    public long warehouseID = 0;// 仓库id
    public CountingTransaction[] countingTransactions = new CountingTransaction[0];// 盘点记录(商品对象)
    public String manifestRemark = "";// 盘点单备注
    public int operatorID = 0;// 操作人id
    public String operator = "";// 操作人名称

    public CountManifest() {
    }

    protected CountManifest(Parcel in) {
        manifestID = in.readString();
        countingProduct = in.readInt();
        manifestTimestamp = in.readLong();
        countingPrice = in.readDouble();
        warehouseName = in.readString();
        warehouseID = in.readLong();
        // Builds a new array of the written length and rebuilds each element through
        // CountingTransaction.CREATOR.
        countingTransactions = in.createTypedArray(CountingTransaction.CREATOR);
        manifestRemark = in.readString();
        operatorID = in.readInt();
        operator = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(manifestID);
        dest.writeInt(countingProduct);
        dest.writeLong(manifestTimestamp);
        dest.writeDouble(countingPrice);
        dest.writeString(warehouseName);
        dest.writeLong(warehouseID);
        dest.writeTypedArray(countingTransactions, flags);
        dest.writeString(manifestRemark);
        dest.writeInt(operatorID);
        dest.writeString(operator);
    }

    public static final Creator<CountManifest> CREATOR = new Creator<CountManifest>() {
        @Override
        public CountManifest createFromParcel(Parcel in) {
            return new CountManifest(in);
        }

        @Override
        public CountManifest[] newArray(int size) {
            return new CountManifest[size];
        }
    };

    @Override
    public CountManifest clone() {
        // super.clone copies every field, including the array reference, which is why the array is
        // replaced below.
        CountManifest temp;
        try {
            temp = (CountManifest) super.clone();
        } catch (CloneNotSupportedException e) {
            temp = new CountManifest();
            temp.manifestID = this.manifestID;
            temp.countingProduct = this.countingProduct;
            temp.manifestTimestamp = this.manifestTimestamp;
            temp.countingPrice = this.countingPrice;
            temp.warehouseName = this.warehouseName;
            temp.warehouseID = this.warehouseID;
            temp.manifestRemark = this.manifestRemark;
            temp.operatorID = this.operatorID;
            temp.operator = this.operator;
        }

        // Gives the copy its own array, so adding or replacing rows there leaves the original
        // untouched. The row objects themselves are shared, so changing a row's fields shows in
        // both copies. Requires countingTransactions to be non-null.
        temp.countingTransactions = this.countingTransactions.clone();

        return temp;
    }
}
