/*
 * Holds one report row made of a string, two doubles and an int count, and passes it between
 * Android components through Parcel or duplicates it with clone. Parcel stores raw values in
 * sequence with no field names, so writeToParcel and the Parcel constructor must visit the fields
 * in the same order with matching types.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 退款明细--客户分类Model
 *
 */
public class CustomCategoryReturnReport implements Parcelable, Cloneable {
    /**
     * 分类名称
     */
    public String categoryName = "";
    /**
     * 总退款金额
     */
    public double totalSaleAmount = 0;
    /**
     * 总退款金额占比
     */
    public double amountRatio = 0;
    /**
     * 销售商品数量，单位：个、斤等
     */
    public int productCount = 0;

    public CustomCategoryReturnReport() {
    }

    /**
     * Reads string, double, double, int: exactly the order writeToParcel wrote them. Reordering
     * only one side misreads every later value. A null written for categoryName comes back as
     * null, not as the empty default.
     */
    protected CustomCategoryReturnReport(Parcel in) {
        categoryName = in.readString();
        totalSaleAmount = in.readDouble();
        amountRatio = in.readDouble();
        productCount = in.readInt();
    }

    /**
     * Android finds this public static field by name when rebuilding instances from a Parcel.
     * newArray returns an array of nulls of the requested size.
     */
    public static final Creator<CustomCategoryReturnReport> CREATOR = new Creator<CustomCategoryReturnReport>() {
        @Override
        public CustomCategoryReturnReport createFromParcel(Parcel in) {
            return new CustomCategoryReturnReport(in);
        }

        @Override
        public CustomCategoryReturnReport[] newArray(int size) {
            return new CustomCategoryReturnReport[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryName);
        dest.writeDouble(totalSaleAmount);
        dest.writeDouble(amountRatio);
        dest.writeInt(productCount);
    }

    /**
     * Object.clone makes a shallow field copy. Sharing the categoryName reference is harmless
     * because String is immutable. The catch branch builds the same copy by hand, so a new field
     * has to be added there too.
     */
    @Override
    public CustomCategoryReturnReport clone() {
        CustomCategoryReturnReport report;
        try {
            report = (CustomCategoryReturnReport) super.clone();
        } catch (CloneNotSupportedException e) {
            report = new CustomCategoryReturnReport();
            report.categoryName = categoryName;
            report.totalSaleAmount = totalSaleAmount;
            report.amountRatio = amountRatio;
            report.productCount = productCount;
        }

        return report;
    }
}
