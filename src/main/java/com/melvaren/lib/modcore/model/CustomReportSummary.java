/*
 * Holds seventeen summary numbers, ten doubles and seven ints with no strings, and copies them in
 * three ways: in place with copyCustomReportSummary, across a Parcel, and with clone. Nothing in
 * this class derives one value from another. netSaleAmount, the per-manifest and per-customer
 * averages and the ratios are stored as assigned, so keeping them consistent with the totals rests
 * on whoever sets them. Each copy path names every field separately, and the Parcel read and write
 * sequences must agree in order and type.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 客户销售额汇总Model
 *
 */
public class CustomReportSummary implements Parcelable, Cloneable {
    /**
     * 销售金额
     */
    public double totalSaleAmount = 0;
    /**
     * 退款金额
     */
    public double totalReturnAmount = 0;
    /**
     * 净销售额
     */
    public double netSaleAmount = 0;
    /**
     * 客户数
     */
    public int totalCustomCount = 0;
    /**
     * 每单销售均价
     */
    public double perManifestAmount = 0;
    /**
     * 总利润金额
     */
    public double totalProfitAmount = 0;
    /**
     * 总利润率
     */
    public double profitRatio = 0;
    /**
     * 欠款总额
     */
    public double netCreditSaleAmount = 0;
    /**
     * 应收账款总额
     */
    public double totalARAmount = 0;
    /**
     * 客户均销售额
     */
    public double perCustomAmount = 0;
    /**
     * 销售单据数
     */
    public int totalSaleManifestCount = 0;
    /**
     * 退款单据数
     */
    public int totalReturnManifestCount = 0;
    /**
     * 净销售数
     */
    public int netSaleManifestCount = 0;
    /**
     * 总欠款笔数
     */
    public int netCreditSaleManifestCount = 0;
    /**
     * 应收单据数
     */
    public int aRManifestCount = 0;
    /**
     * 均单退货金额
     */
    public double manifestReturnAmount = 0;
    /**
     * 均单退货数量
     */
    public int manifestReturnCount = 0;

    public CustomReportSummary() {
    }

    /**
     * Sequence: three doubles, an int (totalCustomCount), six doubles, five ints, then
     * manifestReturnAmount as a double and manifestReturnCount as an int. These last two sit side
     * by side with different types. Swapping the read methods for them would read 4 bytes where 8
     * were written and misread the final value.
     */
    protected CustomReportSummary(Parcel in) {
        totalSaleAmount = in.readDouble();
        totalReturnAmount = in.readDouble();
        netSaleAmount = in.readDouble();
        totalCustomCount = in.readInt();
        perManifestAmount = in.readDouble();
        totalProfitAmount = in.readDouble();
        profitRatio = in.readDouble();
        netCreditSaleAmount = in.readDouble();
        totalARAmount = in.readDouble();
        perCustomAmount = in.readDouble();
        totalSaleManifestCount = in.readInt();
        totalReturnManifestCount = in.readInt();
        netSaleManifestCount = in.readInt();
        netCreditSaleManifestCount = in.readInt();
        aRManifestCount = in.readInt();
        manifestReturnAmount = in.readDouble();
        manifestReturnCount = in.readInt();
    }

    /**
     * Overwrites all seventeen fields of this object in place, so existing references observe the
     * new totals. Because every field is a primitive, this object and the source share nothing
     * afterwards. Passing the object itself changes nothing. A null argument throws
     * NullPointerException at the first field read.
     */
    public void copyCustomReportSummary(CustomReportSummary customReportSummary) {
        totalSaleAmount = customReportSummary.totalSaleAmount;
        totalReturnAmount = customReportSummary.totalReturnAmount;
        netSaleAmount = customReportSummary.netSaleAmount;
        totalCustomCount = customReportSummary.totalCustomCount;
        perManifestAmount = customReportSummary.perManifestAmount;
        totalProfitAmount = customReportSummary.totalProfitAmount;
        profitRatio = customReportSummary.profitRatio;
        netCreditSaleAmount = customReportSummary.netCreditSaleAmount;
        totalARAmount = customReportSummary.totalARAmount;
        perCustomAmount = customReportSummary.perCustomAmount;
        totalSaleManifestCount = customReportSummary.totalSaleManifestCount;
        totalReturnManifestCount = customReportSummary.totalReturnManifestCount;
        netSaleManifestCount = customReportSummary.netSaleManifestCount;
        netCreditSaleManifestCount = customReportSummary.netCreditSaleManifestCount;
        aRManifestCount = customReportSummary.aRManifestCount;
        manifestReturnAmount = customReportSummary.manifestReturnAmount;
        manifestReturnCount = customReportSummary.manifestReturnCount;
    }

    /**
     * Android finds this public static field by name to unparcel summaries. newArray returns an
     * array of nulls of the requested size.
     */
    public static final Creator<CustomReportSummary> CREATOR = new Creator<CustomReportSummary>() {
        @Override
        public CustomReportSummary createFromParcel(Parcel in) {
            return new CustomReportSummary(in);
        }

        @Override
        public CustomReportSummary[] newArray(int size) {
            return new CustomReportSummary[size];
        }
    };


    /**
     * Returns zero because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same seventeen values in the same order and types that the Parcel constructor
     * reads. Appending any new field after manifestReturnCount in both methods keeps all earlier
     * positions valid.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(totalSaleAmount);
        dest.writeDouble(totalReturnAmount);
        dest.writeDouble(netSaleAmount);
        dest.writeInt(totalCustomCount);
        dest.writeDouble(perManifestAmount);
        dest.writeDouble(totalProfitAmount);
        dest.writeDouble(profitRatio);
        dest.writeDouble(netCreditSaleAmount);
        dest.writeDouble(totalARAmount);
        dest.writeDouble(perCustomAmount);
        dest.writeInt(totalSaleManifestCount);
        dest.writeInt(totalReturnManifestCount);
        dest.writeInt(netSaleManifestCount);
        dest.writeInt(netCreditSaleManifestCount);
        dest.writeInt(aRManifestCount);
        dest.writeDouble(manifestReturnAmount);
        dest.writeInt(manifestReturnCount);
    }

    /**
     * All fields are primitives, so the shallow copy from Object.clone is fully independent of the
     * original. The catch branch makes the same copy through seventeen assignments and must gain
     * any field added to the class.
     */
    @Override
    public CustomReportSummary clone() {
        CustomReportSummary report;
        try {
            report = (CustomReportSummary) super.clone();
        } catch (CloneNotSupportedException e) {
            report = new CustomReportSummary();
            report.totalSaleAmount = totalSaleAmount;
            report.totalReturnAmount = totalReturnAmount;
            report.netSaleAmount = netSaleAmount;
            report.totalCustomCount = totalCustomCount;
            report.perManifestAmount = perManifestAmount;
            report.totalProfitAmount = totalProfitAmount;
            report.profitRatio = profitRatio;
            report.netCreditSaleAmount = netCreditSaleAmount;
            report.totalARAmount = totalARAmount;
            report.perCustomAmount = perCustomAmount;
            report.totalSaleManifestCount = totalSaleManifestCount;
            report.totalReturnManifestCount = totalReturnManifestCount;
            report.netSaleManifestCount = netSaleManifestCount;
            report.netCreditSaleManifestCount = netCreditSaleManifestCount;
            report.aRManifestCount = aRManifestCount;
            report.manifestReturnAmount = manifestReturnAmount;
            report.manifestReturnCount = manifestReturnCount;
        }

        return report;
    }
}
