package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品分类
 */
public class Category implements Parcelable {
    /**
     * 行ID
     */
    private int id = 0;
    /**
     * 分类UUID
     */
    private String uuid = "";
    /**
     * 分类名称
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
     * 序号
     */
    private int sortIndex = 0;

    public Category() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected Category(Parcel in) {
        id = in.readInt();
        uuid = in.readString();
        name = in.readString();
        memo = in.readString();
        property = in.readString();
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

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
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
        dest.writeInt(sortIndex);
    }
}
