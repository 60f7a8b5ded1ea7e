/*
 * Holds two int counts and two double amounts, and offers three ways to copy them: in place with
 * copyCustomDetailReport, across a Parcel with writeToParcel and the Parcel constructor, and with
 * clone. Each copy path names every field separately, so a new field must be added to all of them.
 * The Parcel read and write sequences must stay identical in order and type.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 客户明细明细
 */

public class CustomDetailReport implements Parcelable, Cloneable {
    /**
     * 单据数量
     */
    public int totalManifestCount = 0;
    /**
     * 应收应付单据数量
     */
    public int totalARAPManifestCount = 0;
    /**
     * 单据金额
     */
    public double totalManifestAmount = 0;
    /**
     * 应收应付单据金额
     */
    public double totalARAPManifestAmount = 0;

    public CustomDetailReport() {
    }

    /**
     * Reads int, int, double, double, mirroring writeToParcel. Reading a double where an int was
     * written takes the wrong number of bytes and shifts every later value.
     */
    protected CustomDetailReport(Parcel in) {
        totalManifestCount = in.readInt();
        totalARAPManifestCount = in.readInt();
        totalManifestAmount = in.readDouble();
        totalARAPManifestAmount = in.readDouble();
    }

    /**
     * Overwrites this object's four fields in place, so references already held to this object see
     * the new values. A null argument throws NullPointerException at the first field read.
     */
    public void copyCustomDetailReport(CustomDetailReport customDetailReport) {
        totalManifestCount = customDetailReport.totalManifestCount;
        totalARAPManifestCount = customDetailReport.totalARAPManifestCount;
        totalManifestAmount = customDetailReport.totalManifestAmount;
        totalARAPManifestAmount = customDetailReport.totalARAPManifestAmount;
    }

    public static final Creator<CustomDetailReport> CREATOR = new Creator<CustomDetailReport>() {
        @Override
        public CustomDetailReport createFromParcel(Parcel in) {
            return new CustomDetailReport(in);
        }

        @Override
        public CustomDetailReport[] newArray(int size) {
            return new CustomDetailReport[size];
        }
    };

    /**
     * Returns zero because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalManifestCount);
        dest.writeInt(totalARAPManifestCount);
        dest.writeDouble(totalManifestAmount);
        dest.writeDouble(totalARAPManifestAmount);
    }

    /**
     * Every field is a primitive, so the shallow copy from Object.clone is fully independent of
     * the original. The catch path produces the same result by plain assignment.
     */
    @Override
    public CustomDetailReport clone() {
        CustomDetailReport report;
        try {
            report = (CustomDetailReport) super.clone();
        } catch (CloneNotSupportedException e) {
            report = new CustomDetailReport();
            report.totalManifestCount = totalManifestCount;
            report.totalARAPManifestCount = totalARAPManifestCount;
            report.totalManifestAmount = totalManifestAmount;
            report.totalARAPManifestAmount = totalARAPManifestAmount;
        }

        return report;
    }
}
