/*
 * Summarises payables and receivables: cumulative totals plus this month's new and settled
 * amounts, each stored as a double. Six doubles go into the parcel, all of the same type, so a
 * mismatch in order would not fail; it would silently swap values.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应收应付账款报表
 *
 */
public class CounterPartyARAPReport implements Parcelable {
    /** 本月新增应付 */
    private double thisMonthAPAmountNew;
    /** 本月付款金额 */
    private double thisMonthAPAmountPayed;
    /** 本月新增收款金额 */
    private double thisMonthARAmountNew;
    /** 本月已收款金额 */
    private double thisMonthARAmountPayed;
    /** 累计欠款应付总金额 */
    private double totalAPAmount;
    /** 累计欠款应收总金额 */
    private double totalARAmount;


    /**
     * Every amount defaults to 0.0 and is filled only by setters or by the parcel constructor.
     */
    public CounterPartyARAPReport() {
    }

    /**
     * The parcel order is total payable, total receivable, this month's new and paid receivables,
     * then this month's new and paid payables, which differs from the declaration order. This
     * constructor and writeToParcel must both keep to it; for example, swapping the first two
     * reads would put the written payable total into totalARAmount.
     */
    protected CounterPartyARAPReport(Parcel in) {
        totalAPAmount = in.readDouble();
        totalARAmount = in.readDouble();
        thisMonthARAmountNew = in.readDouble();
        thisMonthARAmountPayed = in.readDouble();
        thisMonthAPAmountNew = in.readDouble();
        thisMonthAPAmountPayed = in.readDouble();
    }

    public double getTotalAPAmount() {
        return totalAPAmount;
    }

    public void setTotalAPAmount(double totalAPAmount) {
        this.totalAPAmount = totalAPAmount;
    }

    public double getTotalARAmount() {
        return totalARAmount;
    }

    public void setTotalARAmount(double totalARAmount) {
        this.totalARAmount = totalARAmount;
    }

    public double getThisMonthARAmountNew() {
        return thisMonthARAmountNew;
    }

    public void setThisMonthARAmountNew(double thisMonthARAmountNew) {
        this.thisMonthARAmountNew = thisMonthARAmountNew;
    }

    public double getThisMonthARAmountPayed() {
        return thisMonthARAmountPayed;
    }

    public void setThisMonthARAmountPayed(double thisMonthARAmountPayed) {
        this.thisMonthARAmountPayed = thisMonthARAmountPayed;
    }

    public double getThisMonthAPAmountNew() {
        return thisMonthAPAmountNew;
    }

    public void setThisMonthAPAmountNew(double thisMonthAPAmountNew) {
        this.thisMonthAPAmountNew = thisMonthAPAmountNew;
    }

    public double getThisMonthAPAmountPayed() {
        return thisMonthAPAmountPayed;
    }

    public void setThisMonthAPAmountPayed(double thisMonthAPAmountPayed) {
        this.thisMonthAPAmountPayed = thisMonthAPAmountPayed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses the same order as the constructor, so any change here needs the same change there.
        dest.writeDouble(totalAPAmount);
        dest.writeDouble(totalARAmount);
        dest.writeDouble(thisMonthARAmountNew);
        dest.writeDouble(thisMonthARAmountPayed);
        dest.writeDouble(thisMonthAPAmountNew);
        dest.writeDouble(thisMonthAPAmountPayed);
    }

    public static final Creator<CounterPartyARAPReport> CREATOR = new Creator<CounterPartyARAPReport>() {
        @Override
        public CounterPartyARAPReport createFromParcel(Parcel in) {
            return new CounterPartyARAPReport(in);
        }

        @Override
        public CounterPartyARAPReport[] newArray(int size) {
            return new CounterPartyARAPReport[size];
        }
    };
}
