/*
 * Holds one top-up or consumption entry for a card: an id, amount and type, the customer's UUID
 * and full Contacts details, a timestamp in seconds, the payment method and the operator. In the
 * parcel, the nested customer sits between customUUID and the timestamp, and both the constructor
 * and writeToParcel must keep it there.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 充值消费流水信息
 *
 */
public class CardManifest implements Parcelable {

    public String manifestID = "";// 流水ID
    public double amount = 0;// 流水交易金额
    public int manifestType;// 流水类型
    public String customUUID = "";// 操作会员UUID
    public int manifestTimestamp;//交易时间戳，单位秒
    public String payMethod = "";//（消费）支付方式
    public String operatorName = "";//（充值）操作人姓名

    /**
     * This is the only field with accessors. The public customUUID is stored separately, and
     * nothing here keeps the two in step.
     */
    private Contacts customer = new Contacts();// 客户详情

    public CardManifest() {
    }

    protected CardManifest(Parcel in) {
        manifestID = in.readString();
        amount = in.readDouble();
        manifestType = in.readInt();
        customUUID = in.readString();
        // Read here, mid-sequence, because writeToParcel writes the customer right after
        // customUUID.
        customer = in.readParcelable(Contacts.class.getClassLoader());
        manifestTimestamp = in.readInt();
        payMethod = in.readString();
        operatorName = in.readString();
    }

    public Contacts getCustomer() {
        return customer;
    }

    public void setCustomer(Contacts customer) {
        this.customer = customer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(manifestID);
        dest.writeDouble(amount);
        dest.writeInt(manifestType);
        dest.writeString(customUUID);
        dest.writeParcelable(customer, flags);
        dest.writeInt(manifestTimestamp);
        dest.writeString(payMethod);
        dest.writeString(operatorName);
    }

    public static final Creator<CardManifest> CREATOR = new Creator<CardManifest>() {
        @Override
        public CardManifest createFromParcel(Parcel in) {
            return new CardManifest(in);
        }

        @Override
        public CardManifest[] newArray(int size) {
            return new CardManifest[size];
        }
    };
}
