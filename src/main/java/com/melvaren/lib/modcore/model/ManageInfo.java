/*
 * Holds a set of business-management indicators and makes them Parcelable: an index, its chain
 * growth rate, several ratio figures and an update time. Only the index and its growth rate have
 * getters and setters; the other values are public fields read and written directly. writeToParcel
 * writes nine doubles and then one int, and the Parcel constructor reads them back in that same
 * order.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 经营信息。
 */
public class ManageInfo implements Parcelable {


    /**
     * 经营指数
     */
    private double manageIndex;
    /**
     * 经营指数环比增长率
     */
    private double manageIndexChainGrowthRate;
    /**
     * 资产效率
     */
    public double assetEffiency;
    /**
     * 偿债能力
     */
    public double debtCapacity;
    /**
     * 盈利能力
     */
    public double profitability;
    /**
     * 现金回收率
     */
    public double cashGet;
    /**
     * 开单率
     */
    public double billingLevel;
    /**
     * 商品周转率
     */
    public double inventoryTurnover;
    /**
     * 现金销售比率
     */
    public double saleRate;
    /**
     * 最新一次的更新时间
     */
    public int updateDate;

    /**
     * Every value starts at zero.
     */
    public ManageInfo() {
    }

    public double getManageIndex() {
        return manageIndex;
    }

    public void setManageIndex(double manageIndex) {
        this.manageIndex = manageIndex;
    }

    public double getManageIndexChainGrowthRate() {
        return manageIndexChainGrowthRate;
    }

    public void setManageIndexChainGrowthRate(double manageIndexChainGrowthRate) {
        this.manageIndexChainGrowthRate = manageIndexChainGrowthRate;
    }

    /**
     * Field order must match writeToParcel exactly; the int updateDate is last on both sides,
     * after the nine doubles.
     */
    protected ManageInfo(Parcel in) {
        manageIndex = in.readDouble();
        manageIndexChainGrowthRate = in.readDouble();
        assetEffiency = in.readDouble();
        debtCapacity = in.readDouble();
        profitability = in.readDouble();
        cashGet = in.readDouble();
        billingLevel = in.readDouble();
        inventoryTurnover = in.readDouble();
        saleRate = in.readDouble();
        updateDate = in.readInt();
    }

    /**
     * Parcel finds this field by the name CREATOR to rebuild instances and arrays.
     */
    public static final Creator<ManageInfo> CREATOR = new Creator<ManageInfo>() {
        @Override
        public ManageInfo createFromParcel(Parcel in) {
            return new ManageInfo(in);
        }

        @Override
        public ManageInfo[] newArray(int size) {
            return new ManageInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are held, so the contents bitmask is zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means inserting its write here and its read in the Parcel constructor at
        // the same position.
        dest.writeDouble(manageIndex);
        dest.writeDouble(manageIndexChainGrowthRate);
        dest.writeDouble(assetEffiency);
        dest.writeDouble(debtCapacity);
        dest.writeDouble(profitability);
        dest.writeDouble(cashGet);
        dest.writeDouble(billingLevel);
        dest.writeDouble(inventoryTurnover);
        dest.writeDouble(saleRate);
        dest.writeInt(updateDate);
    }
}
