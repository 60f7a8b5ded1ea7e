/*
 * Links one manifest, by its id and type code, to an ARAP order id. It holds the amount actually
 * paid and the amount receivable or payable. It passes between Android components as a Parcelable,
 * with writeToParcel and the Parcel constructor sharing one field order. clone returns a shallow
 * copy, which shares nothing mutable because every field is a primitive or a String.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述 单据与收支之间的对应模型
 */
public class ManifestARAP implements Parcelable, Cloneable {

    /** 单据唯一标识码 */
    private String manifestID = "";

    /** ARAP唯一标识码 */
    public String arapOrderID = "";

    /** 单据种类 */
    private int manifestType;

    /** 实际操作支付多少金额 */
    private double manifestRealPayAmount;

    /** 单据应收应付金额 */
    public double manifestARAPAmount;

    public ManifestARAP() {
    }

    /**
     * Reads in the order writeToParcel writes. arapOrderID comes last even though it is declared
     * second, so both methods must change together.
     */
    protected ManifestARAP(Parcel in) {
        manifestID = in.readString();
        manifestType = in.readInt();
        manifestRealPayAmount = in.readDouble();
        manifestARAPAmount = in.readDouble();
        arapOrderID = in.readString();
    }

    public static final Creator<ManifestARAP> CREATOR = new Creator<ManifestARAP>() {
        @Override
        public ManifestARAP createFromParcel(Parcel in) {
            return new ManifestARAP(in);
        }

        @Override
        public ManifestARAP[] newArray(int size) {
            return new ManifestARAP[size];
        }
    };

    public String getManifestID() {
        return manifestID;
    }

    public void setManifestID(String manifestID) {
        this.manifestID = manifestID;
    }

    public int getManifestType() {
        return manifestType;
    }

    public void setManifestType(int manifestType) {
        this.manifestType = manifestType;
    }

    public double getManifestRealPayAmount() {
        return manifestRealPayAmount;
    }

    public void setManifestRealPayAmount(double manifestRealPayAmount) {
        this.manifestRealPayAmount = manifestRealPayAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(manifestID);
        dest.writeInt(manifestType);
        dest.writeDouble(manifestRealPayAmount);
        dest.writeDouble(manifestARAPAmount);
        dest.writeString(arapOrderID);
    }

    /**
     * The freshly built instance is kept only if super.clone throws, in which case the fields are
     * copied into it by hand. Otherwise it is discarded and Object.clone's copy is returned.
     */
    @Override
    public ManifestARAP clone() {
        ManifestARAP obj = new ManifestARAP();
        try {
            obj = (ManifestARAP) super.clone();
        } catch (CloneNotSupportedException e) {
            obj.manifestID = this.manifestID;
            obj.manifestType = this.manifestType;
            obj.manifestRealPayAmount = this.manifestRealPayAmount;
            obj.manifestARAPAmount = this.manifestARAPAmount;
            obj.arapOrderID = this.arapOrderID;
        }
        return obj;
    }
}
