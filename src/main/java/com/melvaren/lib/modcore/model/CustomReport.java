/*
 * Holds two strings and seventeen numbers for one customer, and carries them across a Parcel in a
 * fixed order. The count fields do not all share a type: totalManifestCount is a double, while
 * totalReturnManifestCount, totalCreditSaleCount, totalARCount and netSaleManifestCount are ints.
 * Each read must use the type its write used. No value is derived here; every ratio and average is
 * stored exactly as assigned. clone is protected and, because the class does not implement
 * Cloneable, builds its copy field by field.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 客户明细Model
 *
 */
public class CustomReport implements Parcelable {
    /**
     * 客户名称
     */
    public String customName = "";
    /**
     * 客户标识
     */
    public String customUUID = "";
    /**
     * 销售金额
     */
    public double totalSaleAmount = 0;
    /**
     * 销售金额占比
     */
    public double saleAmountRatio = 0;
    /**
     * 总利润金额
     */
    public double totalProfitAmount = 0;
    /**
     * 总利润占比
     */
    public double profitRatio = 0;
    /**
     * 单均销售额
     */
    public double perManifestAmount = 0;
    /**
     * 销售笔数
     */
    public double totalManifestCount = 0;
    /**
     * 退款金额
     */
    public double totalReturnAmount = 0;
    /**
     * 退款单据数（有商品退货的单据）
     */
    public int totalReturnManifestCount = 0;
    /**
     * 欠款金额
     */
    public double totalCreditSaleAmount = 0;
    /**
     * 欠款笔数
     */
    public int totalCreditSaleCount = 0;
    /**
     * 应收账款
     */
    public double totalARAmount = 0;
    /**
     * 应收账款笔数
     */
    public int totalARCount = 0;
    /**
     * 净销售额
     */
    public double netSaleAmount = 0;
    /**
     * 净销售单据数
     */
    public int netSaleManifestCount = 0;
    /**
     * 净销售额占比
     */
    public double netSaleAmountRatio = 0;
    /**
     * 退款金额占比
     */
    public double returnAmountRatio = 0;

    /**
     * 均单退货金额
     */
	public double manifestReturnAmount = 0;

    public CustomReport() {
    }

    /**
     * Sequence: two strings, then seven doubles ending with totalReturnAmount. Next come four
     * double/int pairs: totalReturnAmount with totalReturnManifestCount, totalCreditSaleAmount
     * with totalCreditSaleCount, totalARAmount with totalARCount, and netSaleAmount with
     * netSaleManifestCount. Three doubles finish it, for nineteen values in all. For example,
     * reading totalManifestCount with readInt would take only part of the double that was written,
     * and every field after it would be misread.
     */
    protected CustomReport(Parcel in) {
        customName = in.readString();
        customUUID = in.readString();
        totalSaleAmount = in.readDouble();
        saleAmountRatio = in.readDouble();
        totalProfitAmount = in.readDouble();
        profitRatio = in.readDouble();
        perManifestAmount = in.readDouble();
        totalManifestCount = in.readDouble();
        totalReturnAmount = in.readDouble();
        totalReturnManifestCount = in.readInt();
        totalCreditSaleAmount = in.readDouble();
        totalCreditSaleCount = in.readInt();
        totalARAmount = in.readDouble();
        totalARCount = in.readInt();
        netSaleAmount = in.readDouble();
        netSaleManifestCount = in.readInt();
        netSaleAmountRatio = in.readDouble();
        returnAmountRatio = in.readDouble();
        manifestReturnAmount = in.readDouble();
    }

    /**
     * Android reads instances back through this public static field, found by name. newArray
     * returns an array of nulls of the requested size.
     */
    public static final Creator<CustomReport> CREATOR = new Creator<CustomReport>() {
        @Override
        public CustomReport createFromParcel(Parcel in) {
            return new CustomReport(in);
        }

        @Override
        public CustomReport[] newArray(int size) {
            return new CustomReport[size];
        }
    };


    /**
     * Returns zero because none of the nineteen fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the Parcel constructor value for value. A new field is easiest to add safely at
     * the end of both methods, after manifestReturnAmount, so the earlier positions stay
     * unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(customName);
        dest.writeString(customUUID);
        dest.writeDouble(totalSaleAmount);
        dest.writeDouble(saleAmountRatio);
        dest.writeDouble(totalProfitAmount);
        dest.writeDouble(profitRatio);
        dest.writeDouble(perManifestAmount);
        dest.writeDouble(totalManifestCount);
        dest.writeDouble(totalReturnAmount);
        dest.writeInt(totalReturnManifestCount);
        dest.writeDouble(totalCreditSaleAmount);
        dest.writeInt(totalCreditSaleCount);
        dest.writeDouble(totalARAmount);
        dest.writeInt(totalARCount);
        dest.writeDouble(netSaleAmount);
        dest.writeInt(netSaleManifestCount);
        dest.writeDouble(netSaleAmountRatio);
        dest.writeDouble(returnAmountRatio);
        dest.writeDouble(manifestReturnAmount);
    }

    /**
     * Protected, so only this package and subclasses can call it. CustomReport implements
     * Parcelable but not Cloneable, so for a plain instance Object.clone throws
     * CloneNotSupportedException, and the catch branch builds the result: a new object with all
     * nineteen fields assigned. The copy shares the two String references, which is harmless
     * because strings are immutable. Any new field must be added to this branch, or clones will
     * carry its default value.
     */
    @Override
    protected CustomReport clone() {
        CustomReport customReport;
        try {
            customReport = (CustomReport) super.clone();
        } catch (CloneNotSupportedException e) {
            customReport = new CustomReport();
            customReport.customName = customName;
            customReport.customUUID = customUUID;
            customReport.totalSaleAmount = totalSaleAmount;
            customReport.saleAmountRatio = saleAmountRatio;
            customReport.totalProfitAmount = totalProfitAmount;
            customReport.profitRatio = profitRatio;
            customReport.perManifestAmount = perManifestAmount;
            customReport.totalManifestCount = totalManifestCount;
            customReport.totalReturnAmount = totalReturnAmount;
            customReport.totalReturnManifestCount = totalReturnManifestCount;
            customReport.totalCreditSaleAmount = totalCreditSaleAmount;
            customReport.totalCreditSaleCount = totalCreditSaleCount;
            customReport.totalARAmount = totalARAmount;
            customReport.totalARCount = totalARCount;
            customReport.netSaleAmount = netSaleAmount;
            customReport.netSaleManifestCount = netSaleManifestCount;
            customReport.netSaleAmountRatio = netSaleAmountRatio;
            customReport.returnAmountRatio = returnAmountRatio;
            customReport.manifestReturnAmount = manifestReturnAmount;
        }

        return customReport;
    }
}
