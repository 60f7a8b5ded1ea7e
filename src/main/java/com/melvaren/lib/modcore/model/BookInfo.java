package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 账簿(店铺)信息，每个账簿库只有一条
 *
 * Travels as fastjson JSON through the bookInfo provider and as a parcel inside AccountBooksInfo.
 * enableNegativeInventory and bookStatus are public fields because callers read them directly.
 */
public class BookInfo implements Parcelable {

    private String bookName = "";// 店铺名称
    private String bookAddress = "";// 店铺地址
    private String bookType = "";// 店铺类型
    private String shopImageName = "";// 店铺图片
    /**
     * 是否允许负库存
     */
    public boolean enableNegativeInventory = true;
    private boolean alertHighInventory = false;// 库存上限提醒
    private boolean alertLowInventory = false;// 库存下限提醒
    private double highInventoryValue = 0;// 库存上限
    private double lowInventoryValue = 0;// 库存下限
    /**
     * 账簿状态
     */
    public int bookStatus = 0;

    public BookInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected BookInfo(Parcel in) {
        bookName = in.readString();
        bookAddress = in.readString();
        bookType = in.readString();
        shopImageName = in.readString();
        enableNegativeInventory = in.readByte() != 0;
        alertHighInventory = in.readByte() != 0;
        alertLowInventory = in.readByte() != 0;
        highInventoryValue = in.readDouble();
        lowInventoryValue = in.readDouble();
        bookStatus = in.readInt();
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookAddress() {
        return bookAddress;
    }

    public void setBookAddress(String bookAddress) {
        this.bookAddress = bookAddress;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getShopImageName() {
        return shopImageName;
    }

    public void setShopImageName(String shopImageName) {
        this.shopImageName = shopImageName;
    }

    public boolean isEnableNegativeInventory() {
        return enableNegativeInventory;
    }

    public boolean isAlertHighInventory() {
        return alertHighInventory;
    }

    public void setAlertHighInventory(boolean alertHighInventory) {
        this.alertHighInventory = alertHighInventory;
    }

    public boolean isAlertLowInventory() {
        return alertLowInventory;
    }

    public void setAlertLowInventory(boolean alertLowInventory) {
        this.alertLowInventory = alertLowInventory;
    }

    public double getHighInventoryValue() {
        return highInventoryValue;
    }

    public void setHighInventoryValue(double highInventoryValue) {
        this.highInventoryValue = highInventoryValue;
    }

    public double getLowInventoryValue() {
        return lowInventoryValue;
    }

    public void setLowInventoryValue(double lowInventoryValue) {
        this.lowInventoryValue = lowInventoryValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookName);
        dest.writeString(bookAddress);
        dest.writeString(bookType);
        dest.writeString(shopImageName);
        dest.writeByte((byte) (enableNegativeInventory ? 1 : 0));
        dest.writeByte((byte) (alertHighInventory ? 1 : 0));
        dest.writeByte((byte) (alertLowInventory ? 1 : 0));
        dest.writeDouble(highInventoryValue);
        dest.writeDouble(lowInventoryValue);
        dest.writeInt(bookStatus);
    }

    public static final Creator<BookInfo> CREATOR = new Creator<BookInfo>() {
        @Override
        public BookInfo createFromParcel(Parcel in) {
            return new BookInfo(in);
        }

        @Override
        public BookInfo[] newArray(int size) {
            return new BookInfo[size];
        }
    };
}
