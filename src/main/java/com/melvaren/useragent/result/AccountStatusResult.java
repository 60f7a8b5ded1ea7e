package com.melvaren.useragent.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 店铺的三种在线收款通道状态: 0 未开通, 1~4 为开通中及已开通的各个状态
 */
public class AccountStatusResult implements Parcelable {

    private int weixinStatus = 0;
    private int alipayStatus = 0;
    private int unionPayStatus = 0;

    public AccountStatusResult() {
    }

    protected AccountStatusResult(Parcel in) {
        weixinStatus = in.readInt();
        alipayStatus = in.readInt();
        unionPayStatus = in.readInt();
    }

    public int getWeixinStatus() {
        return weixinStatus;
    }

    public void setWeixinStatus(int weixinStatus) {
        this.weixinStatus = weixinStatus;
    }

    public int getAlipayStatus() {
        return alipayStatus;
    }

    public void setAlipayStatus(int alipayStatus) {
        this.alipayStatus = alipayStatus;
    }

    public int getUnionPayStatus() {
        return unionPayStatus;
    }

    public void setUnionPayStatus(int unionPayStatus) {
        this.unionPayStatus = unionPayStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(weixinStatus);
        dest.writeInt(alipayStatus);
        dest.writeInt(unionPayStatus);
    }

    public static final Creator<AccountStatusResult> CREATOR = new Creator<AccountStatusResult>() {
        @Override
        public AccountStatusResult createFromParcel(Parcel in) {
            return new AccountStatusResult(in);
        }

        @Override
        public AccountStatusResult[] newArray(int size) {
            return new AccountStatusResult[size];
        }
    };
}
