/*
 * Carries the filters for a manifest search: search text, a date range, a time-of-day range, an
 * amount range, and lists of manifest type codes, payment account codes and settle statuses. All
 * filter fields are public and are set directly rather than through accessors. The object passes
 * between Android components as a Parcelable, and its constructor reads fields in the order
 * writeToParcel writes them.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述 获取单据的条件
 */
public class ManifestCondition implements Parcelable {

    /** 现金账户 */
    public static final int PAYMENT_CASH_RMB_ACCOUNT = 0;

    /** 赊购账户 */
    public static final int PAYMENT_CREDIT_BUYING_ACCOUNT = 1;

    /** 赊销账户 */
    public static final int PAYMENT_CREDIT_SALE_ACCOUNT = 2;

    /** 微信收款账户 */
    public static final int PAYMENT_WEIXIN_PAY_ACCOUNT = 3;

    /** 储值抵付 */
    public static final int PAYMENT_STOREDCARD_PAY_ACCOUNT = 4;

    /** 检索框内容 */
    public String searchText = "";

    /** 检索起始时间 */
    public long beginDateTime = 0;

    /** 检索终止时间 */
    public long endDateTime = 0;

    /** 检索起始日内时间 */
    public long beginTimeOfDay = 0;

    /** 检索终止日内时间 */
    public long endTimeOfDay = 0;

    /** 金额范围 */
    public double minAmount = 0;

    /** 金额范围 */
    public double maxAmount = 0;

    /** 单据类型 */
    public int[] manifestTypes = new int[]{};

    /** 交易账户 */
    public int[] paymentAccounts = {};

    /** 结算状态 */
    public int[] settleStatuses = {};

    public ManifestCondition() {
    }

    /**
     * Reads in the same order writeToParcel writes. createIntArray returns null for an array
     * written as null, so the three int arrays may be null after a round trip even though they
     * default to empty.
     */
    protected ManifestCondition(Parcel in) {
        searchText = in.readString();
        beginDateTime = in.readLong();
        endDateTime = in.readLong();
        beginTimeOfDay = in.readLong();
        endTimeOfDay = in.readLong();
        minAmount = in.readDouble();
        maxAmount = in.readDouble();
        manifestTypes = in.createIntArray();
        paymentAccounts = in.createIntArray();
        settleStatuses = in.createIntArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(searchText);
        dest.writeLong(beginDateTime);
        dest.writeLong(endDateTime);
        dest.writeLong(beginTimeOfDay);
        dest.writeLong(endTimeOfDay);
        dest.writeDouble(minAmount);
        dest.writeDouble(maxAmount);
        // writeIntArray records the length before the values; a null array is written so that
        // createIntArray reads it back as null.
        dest.writeIntArray(manifestTypes);
        dest.writeIntArray(paymentAccounts);
        dest.writeIntArray(settleStatuses);
    }

    /**
     * Android looks up this public static CREATOR by name to rebuild a ManifestCondition from a
     * parcel.
     */
    public static final Creator<ManifestCondition> CREATOR = new Creator<ManifestCondition>() {
        @Override
        public ManifestCondition createFromParcel(Parcel in) {
            return new ManifestCondition(in);
        }

        @Override
        public ManifestCondition[] newArray(int size) {
            return new ManifestCondition[size];
        }
    };
}
