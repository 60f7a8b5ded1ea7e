/*
 * Holds one product row: three strings, four doubles and an int. It passes the row through a
 * Parcel or copies it with clone. The Parcel constructor and writeToParcel must walk all eight
 * fields in the same order with matching read and write types, because Parcel carries values by
 * position only. No field is computed from another here; every value is stored exactly as
 * assigned.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 客户明细--销售商品分类Model
 *
 */
public class CustomProductReport implements Parcelable, Cloneable {
    /**
     * 商品名称
     */
    public String productName = "";
    /**
     * 分类名称
     */
    public String categoryName = "";
    /**
     * 总销售金额
     */
    public double totalSaleAmount = 0;
    /**
     * 总销售数量
     */
    public double totalSaleCount = 0;
    /**
     * 总利润金额
     */
    public double totalProfitAmount = 0;
    /**
     * 总利润率
     */
    public double profitRatio = 0;
    /**
     * 商品单位
     */
    public String productUnit = "";
    /**
     * 单位小数位数
     */
    public int unitDigitsCount = 0;

    public CustomProductReport() {
    }

    /**
     * Order is productName, categoryName, four doubles, productUnit, then unitDigitsCount.
     * productUnit comes after the doubles, so adding a field before it on only one side would make
     * readString start in the wrong place and corrupt it and unitDigitsCount.
     */
    protected CustomProductReport(Parcel in) {
        productName = in.readString();
        categoryName = in.readString();
        totalSaleAmount = in.readDouble();
        totalSaleCount = in.readDouble();
        totalProfitAmount = in.readDouble();
        profitRatio = in.readDouble();
        productUnit = in.readString();
        unitDigitsCount = in.readInt();
    }

    /**
     * Android looks this field up by name to unparcel instances. newArray returns an array of
     * nulls of the requested size.
     */
    public static final Creator<CustomProductReport> CREATOR = new Creator<CustomProductReport>() {
        @Override
        public CustomProductReport createFromParcel(Parcel in) {
            return new CustomProductReport(in);
        }

        @Override
        public CustomProductReport[] newArray(int size) {
            return new CustomProductReport[size];
        }
    };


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
        dest.writeDouble(totalProfitAmount);
        dest.writeDouble(profitRatio);
        dest.writeString(productUnit);
        dest.writeInt(unitDigitsCount);
    }

    /**
     * The shallow copy shares the three String references, which is harmless because strings are
     * immutable. totalSaleCount is a double, so a count such as 2.5 survives both clone and the
     * Parcel round trip. The catch branch repeats all eight assignments and must be kept in step
     * with the fields.
     */
    @Override
    public CustomProductReport clone() {
        CustomProductReport report;
        try {
            report = (CustomProductReport) super.clone();
        } catch (CloneNotSupportedException e) {
            report = new CustomProductReport();
            report.productName = productName;
            report.categoryName = categoryName;
            report.totalSaleAmount = totalSaleAmount;
            report.totalSaleCount = totalSaleCount;
            report.totalProfitAmount = totalProfitAmount;
            report.profitRatio = profitRatio;
            report.productUnit = productUnit;
            report.unitDigitsCount = unitDigitsCount;
        }

        return report;
    }
}
