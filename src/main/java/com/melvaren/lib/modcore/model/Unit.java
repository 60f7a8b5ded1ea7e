package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单位 (个、箱、斤…)
 */
public class Unit implements Parcelable {
    /**
     * 行ID
     */
    private int id = 0;
    /**
     * 单位UUID
     */
    private String uuid = "";
    /**
     * 单位名称
     */
    private String name = "";
    /**
     * 备注
     */
    private String memo = "";
    /**
     * 属性
     */
    private String property = "";
    /**
     * 小数位数 (0 或 2)
     */
    private int decimalDigits = 0;
    /**
     * 序号
     */
    private int sortIndex = 0;

    public Unit() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected Unit(Parcel in) {
        id = in.readInt();
        uuid = in.readString();
        name = in.readString();
        memo = in.readString();
        property = in.readString();
        decimalDigits = in.readInt();
        sortIndex = in.readInt();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public static final Creator<Unit> CREATOR = new Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel in) {
            return new Unit(in);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeString(memo);
        dest.writeString(property);
        dest.writeInt(decimalDigits);
        dest.writeInt(sortIndex);
    }
}
