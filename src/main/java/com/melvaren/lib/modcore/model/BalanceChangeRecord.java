/*
 * Records one change to an account balance: the amount, a change type and a time stored as an int.
 * These are parcelled as a double followed by two ints, in that order.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 账户余额变更记录
 *
 */
public class BalanceChangeRecord implements Parcelable {

    /**
     * All three fields default to zero, so a new record reads as a zero-amount change of type 0 at
     * time 0.
     */
    private double amount = 0;// 账户余额
    private int manifestType = 0;// 变动类型
    private int manifestTime = 0;// 变动时间戳

    public BalanceChangeRecord() {
    }

    /**
     * The order must mirror writeToParcel: amount, then type, then time.
     */
    protected BalanceChangeRecord(Parcel in) {
        amount = in.readDouble();
        manifestType = in.readInt();
        manifestTime = in.readInt();
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getManifestType() {
        return manifestType;
    }

    public void setManifestType(int manifestType) {
        this.manifestType = manifestType;
    }

    public int getManifestTime() {
        return manifestTime;
    }

    public void setManifestTime(int manifestTime) {
        this.manifestTime = manifestTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(amount);
        dest.writeInt(manifestType);
        dest.writeInt(manifestTime);
    }

    public static final Creator<BalanceChangeRecord> CREATOR = new Creator<BalanceChangeRecord>() {
        @Override
        public BalanceChangeRecord createFromParcel(Parcel in) {
            return new BalanceChangeRecord(in);
        }

        @Override
        public BalanceChangeRecord[] newArray(int size) {
            return new BalanceChangeRecord[size];
        }
    };
}
