/*
 * Holds one counterparty's receivable or payable amount and the number of documents behind it.
 * These are parcelled as a string, a double and an int, in that order.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 往来单位
 *
 */
public class CounterPartyARAP implements Parcelable {
    /** 往来单位UUID */
    public String counterPartyUUID = "";
    /** 金额 */
    public double amount = 0;
    /** APAR 单据数 */
    public int manifestCount = 0;

    /**
     * Fields start as an empty UUID, zero amount and zero count until set directly or read from a
     * parcel.
     */
    public CounterPartyARAP() {
    }

    protected CounterPartyARAP(Parcel in) {
        counterPartyUUID = in.readString();
        amount = in.readDouble();
        // manifestCount is parcelled but has no getter or setter, so callers read and write the
        // public field.
        manifestCount = in.readInt();
    }

    public String getCounterPartyUUID() {
        return counterPartyUUID;
    }

    public void setCounterPartyUUID(String counterPartyUUID) {
        this.counterPartyUUID = counterPartyUUID;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(counterPartyUUID);
        dest.writeDouble(amount);
        dest.writeInt(manifestCount);
    }

    public static final Creator<CounterPartyARAP> CREATOR = new Creator<CounterPartyARAP>() {
        @Override
        public CounterPartyARAP createFromParcel(Parcel in) {
            return new CounterPartyARAP(in);
        }

        @Override
        public CounterPartyARAP[] newArray(int size) {
            return new CounterPartyARAP[size];
        }
    };
}
