/*
 * Holds one account's balance together with the name and UUID of its parent account, and carries
 * it across Android Parcel boundaries. The parcel constructor and writeToParcel must use the same
 * field order: four strings, then the double.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 账户余额
 *
 */
public class AccountBalance implements Parcelable {

    /**
     * The strings start empty rather than null, so getters on a no-arg instance return "" until a
     * setter or a parcel supplies another value, which may be null.
     */
    private String accountName = "";// 账户名字(可以重复)
    private String accountUUID = "";// 账户UUID（唯一）
    private String accountParentName = "";// 所属父账号名字
    private String accountParentUUID = "";// 所属父账号UUID
    private double balance;// 账户余额

    public AccountBalance() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value into the wrong field.
     */
    protected AccountBalance(Parcel in) {
        accountName = in.readString();
        accountUUID = in.readString();
        accountParentName = in.readString();
        accountParentUUID = in.readString();
        balance = in.readDouble();
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountUUID() {
        return accountUUID;
    }

    public String getAccountParentName() {
        return accountParentName;
    }

    public String getAccountParentUUID() {
        return accountParentUUID;
    }

    public double getBalance() {
        return balance;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountUUID(String accountUUID) {
        this.accountUUID = accountUUID;
    }

    public void setAccountParentName(String accountParentName) {
        this.accountParentName = accountParentName;
    }

    public void setAccountParentUUID(String accountParentUUID) {
        this.accountParentUUID = accountParentUUID;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountName);
        dest.writeString(accountUUID);
        dest.writeString(accountParentName);
        dest.writeString(accountParentUUID);
        dest.writeDouble(balance);
    }

    /**
     * Required by Parcelable: createFromParcel delegates to the protected constructor, and
     * newArray returns an array of the given size with every slot null.
     */
    public static final Creator<AccountBalance> CREATOR = new Creator<AccountBalance>() {
        @Override
        public AccountBalance createFromParcel(Parcel in) {
            return new AccountBalance(in);
        }

        @Override
        public AccountBalance[] newArray(int size) {
            return new AccountBalance[size];
        }
    };
}
