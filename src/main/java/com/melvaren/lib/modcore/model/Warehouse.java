/*
 * Holds a warehouse record (numeric ID, name, address, contact identifier, remarks and a status
 * code) and parcels it as a long, four strings and an int, in that order. The Parcel constructor
 * reads the values back in the same order. Status takes the STATUS constants, and its default of
 * zero equals STATUS_ENABLE, so a new Warehouse counts as enabled until changed.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Warehouse implements Parcelable {
    /**
     * 启用
     */
    public static final int STATUS_ENABLE = 0;
    /**
     * 禁用
     */
    public static final int STATUS_DISABLE = 1;
    /**
     * 逻辑删除
     */
    public static final int STATUS_DELETE = 2;
    /**
     * 仓库ID
     */
    public long warehouseID = 0;
    /**
     * 仓库名称
     */
    public String warehouseName = "";
    /**
     * 地址
     */
    public String warehouseAddr = "";
    /**
     * 联系人
     */
    public String contactUUID = "";
    /**
     * 备注
     */
    public String warehouseRemarks = "";
    /**
     * 当前仓库的状态（启用/禁用）
     */
    public int warehouseStatus = 0;

    public Warehouse() {
    }

    /**
     * warehouseStatus is not checked against the STATUS constants on read, so any int from the
     * parcel is accepted.
     */
    protected Warehouse(Parcel in) {
        warehouseID = in.readLong();
        warehouseName = in.readString();
        warehouseAddr = in.readString();
        contactUUID = in.readString();
        warehouseRemarks = in.readString();
        warehouseStatus = in.readInt();
    }

    public static final Creator<Warehouse> CREATOR = new Creator<Warehouse>() {
        @Override
        public Warehouse createFromParcel(Parcel in) {
            return new Warehouse(in);
        }

        @Override
        public Warehouse[] newArray(int size) {
            return new Warehouse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(warehouseID);
        dest.writeString(warehouseName);
        dest.writeString(warehouseAddr);
        dest.writeString(contactUUID);
        dest.writeString(warehouseRemarks);
        dest.writeInt(warehouseStatus);
    }
}
