/*
 * Holds the sales figures for one customer category: sales amount, gross profit, profit ratio and
 * product count, and is both parcelable and cloneable. Every field is a primitive or a String, so
 * clone yields a copy that shares no mutable state with the original.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 客户分类报表
 *
 */
public class CustomCategoryReport implements Parcelable, Cloneable {

    public String categoryName = "";// 客户分类名称
    public double totalSaleAmount = 0.0;// 销售额 总收款金额
    public double totalProfitAmount = 0.0;// 毛利润 总收款利润
    /**
     * Stored as supplied and not recomputed from totalProfitAmount and totalSaleAmount, so it
     * matches them only if the caller keeps it in step.
     */
    public double profitRatio = 0.0;// 总利润率 总收款利润/总收款金额*100%
    public int productCount = 0;// 商品数量 商品数量

    public CustomCategoryReport() {
    }

    /**
     * Reads a string, three doubles and an int; the order must match writeToParcel.
     */
    protected CustomCategoryReport(Parcel in) {
        categoryName = in.readString();
        totalSaleAmount = in.readDouble();
        totalProfitAmount = in.readDouble();
        profitRatio = in.readDouble();
        productCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryName);
        dest.writeDouble(totalSaleAmount);
        dest.writeDouble(totalProfitAmount);
        dest.writeDouble(profitRatio);
        dest.writeInt(productCount);
    }

    public static final Creator<CustomCategoryReport> CREATOR = new Creator<CustomCategoryReport>() {
        @Override
        public CustomCategoryReport createFromParcel(Parcel in) {
            return new CustomCategoryReport(in);
        }

        @Override
        public CustomCategoryReport[] newArray(int size) {
            return new CustomCategoryReport[size];
        }
    };

    @Override
    public CustomCategoryReport clone() {
        // super.clone succeeds because the class implements Cloneable. The catch fallback copies
        // the same five fields by hand, so either path produces an equal copy, and no field needs
        // a deeper copy.
        CustomCategoryReport customCategoryReport = null;
        try {
            customCategoryReport = (CustomCategoryReport) super.clone();
        } catch (CloneNotSupportedException e) {
            customCategoryReport = new CustomCategoryReport();
            customCategoryReport.categoryName = this.categoryName;
            customCategoryReport.totalSaleAmount = this.totalSaleAmount;
            customCategoryReport.totalProfitAmount = this.totalProfitAmount;
            customCategoryReport.profitRatio = this.profitRatio;
            customCategoryReport.productCount = this.productCount;
        }
        return customCategoryReport;
    }
}
