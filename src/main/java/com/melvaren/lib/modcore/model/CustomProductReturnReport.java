/*
 * Holds one product row of three strings, three doubles and an int. It moves the row through a
 * Parcel or duplicates it with clone. Parcel keeps no field names, so the Parcel constructor and
 * writeToParcel must list the seven fields in the same order, using readString, readDouble or
 * readInt to match each write. Copy paths list the fields one by one, so a new field has to be
 * added to the constructor, writeToParcel and the clone fallback.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 退款明细--客户商品Model
 *
 */
public class CustomProductReturnReport implements Parcelable, Cloneable {
    /**
     * 商品名称
     */
    public String productName = "";
    /**
     * 分类名称
     */
    public String categoryName = "";
    /**
     * 总退货金额
     */
    public double totalSaleAmount = 0;
    /**
     * 总退货数量
     */
    public double totalSaleCount = 0;
    /**
     * 总退款金额占比
     */
    public double amountRatio = 0;
    /**
     * 商品单位
     */
    public String productUnit = "";
    /**
     * 单位小数位数
     */
    public int unitDigitsCount = 0;

    public CustomProductReturnReport() {
    }

    /**
     * Sequence: two strings, three doubles (totalSaleAmount, totalSaleCount, amountRatio), then
     * productUnit and unitDigitsCount. It must match writeToParcel exactly. A null string that was
     * written is read back as null, replacing the empty default.
     */
    protected CustomProductReturnReport(Parcel in) {
        productName = in.readString();
        categoryName = in.readString();
        totalSaleAmount = in.readDouble();
        totalSaleCount = in.readDouble();
        amountRatio = in.readDouble();
        productUnit = in.readString();
        unitDigitsCount = in.readInt();
    }

    /**
     * Android finds this public static field by name to rebuild instances. newArray gives an array
     * of nulls of the requested size.
     */
    public static final Creator<CustomProductReturnReport> CREATOR = new Creator<CustomProductReturnReport>() {
        @Override
        public CustomProductReturnReport createFromParcel(Parcel in) {
            return new CustomProductReturnReport(in);
        }

        @Override
        public CustomProductReturnReport[] newArray(int size) {
            return new CustomProductReturnReport[size];
        }
    };


    /**
     * Returns zero because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productName);
        dest.writeString(categoryName);
        dest.writeDouble(totalSaleAmount);
        dest.writeDouble(totalSaleCount);
        dest.writeDouble(amountRatio);
        dest.writeString(productUnit);
        dest.writeInt(unitDigitsCount);
    }

    /**
     * Object.clone copies every field shallowly. The String fields are shared references, which is
     * harmless since strings are immutable. The catch branch assigns the same seven fields by
     * hand.
     */
    @Override
    public CustomProductReturnReport clone() {
        CustomProductReturnReport report;
        try {
            report = (CustomProductReturnReport) super.clone();
        } catch (CloneNotSupportedException e) {
            report = new CustomProductReturnReport();
            report.productName = productName;
            report.categoryName = categoryName;
            report.totalSaleAmount = totalSaleAmount;
            report.totalSaleCount = totalSaleCount;
            report.amountRatio = amountRatio;
            report.productUnit = productUnit;
            report.unitDigitsCount = unitDigitsCount;
        }

        return report;
    }
}
