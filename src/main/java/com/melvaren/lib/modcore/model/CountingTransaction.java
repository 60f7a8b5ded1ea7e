/*
 * Holds one product line on a stock-count sheet: the product's identity, category, unit and image,
 * its quantity and average cost before and after counting, the warehouse and the chosen SKU.
 * setProduct fills the descriptive fields from a Product, while counts, prices, the warehouse and
 * the SKU array are set directly on public fields. The class round-trips through a Parcel in
 * declaration order and is read back by CountManifest's typed array; clone gives the copy its own
 * SKU array.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 盘点记录
 *
 */
public class CountingTransaction implements Parcelable, Cloneable {

    public String productUUID = "";
    public String productName = "";// 商品名称
    /**
     * Distinct from productSKUUUID below: this array is parcelled with writeStringArray and cloned
     * separately, while the single string is what setProduct fills.
     */
    public String[] productSKUUUIDs = new String[0];// 商品的SKU集合
    public double productCountBefore = 0;// 盘点数量
    public double averagePriceBefore = 0;// 商品成本价
    public double productCountAfter = 0;// 盘点完成后商品数量
    public double averagePriceAfter = 0;// 商品成本价

    public String productCategoryUUID = "";// 产品类型ID
    public String productCategory = "";// 产品类型名称
    public String unitUUID = "";// 计量单位ID
    public String productUnit = "";// 计量单位
    public String productImageName = "";// 商品图片名称

    public long warehouseID = 0;// 仓库id

    public String productSKUUUID = "";// SKUUUID
    /**
     * The number of decimal places for the unit, taken from Product.getUnitDigit in setProduct;
     * here it is only stored and parcelled.
     */
    public int unitDigits = 0;// 单位小数位位数
    public String productSkuValue = "";// 绑定特征值

    public CountingTransaction() {
    }

    /**
     * Reads sixteen values in exactly the order writeToParcel writes them; adding a field means
     * inserting it at the same position in both methods.
     */
    protected CountingTransaction(Parcel in) {
        productUUID = in.readString();
        productName = in.readString();
        productSKUUUIDs = in.createStringArray();
        productCountBefore = in.readDouble();
        averagePriceBefore = in.readDouble();
        productCountAfter = in.readDouble();
        averagePriceAfter = in.readDouble();
        productCategoryUUID = in.readString();
        productCategory = in.readString();
        unitUUID = in.readString();
        productUnit = in.readString();
        productImageName = in.readString();
        warehouseID = in.readLong();
        productSKUUUID = in.readString();
        unitDigits = in.readInt();
        productSkuValue = in.readString();
    }

    /**
     * 设置商品信息。
     */
    public void setProduct(Product product) {
        // Copies nine fields from product and leaves the quantities, prices, warehouseID,
        // productSKUUUIDs and productSkuValue as they were, so product must be non-null. Note that
        // productCategory takes product.getType().
        productUUID = product.getUuid();
        productName = product.getName();
        productCategoryUUID = product.getCategoryUUID();
        productCategory = product.getType();
        unitUUID = product.getUnitUUID();
        productUnit = product.getUnit();
        productImageName = product.getImageName();
        productSKUUUID = product.getSkuUUID();
        unitDigits = product.getUnitDigit();
    }

    @Override
    public CountingTransaction clone() {
        CountingTransaction countTransaction = null;
        try {
             // Object.clone copies all fields, so the SKU array would be shared until it is
             // replaced below.
             countTransaction = (CountingTransaction) super.clone();
        } catch (CloneNotSupportedException e) {
            // The fallback rebuilds the copy field by field. productSKUUUIDs is left out here
            // because it is assigned after the try in both paths.
            countTransaction = new CountingTransaction();
            countTransaction.productUUID = this.productUUID;
            countTransaction.productName = this.productName;

            countTransaction.productCountBefore = this.productCountBefore;
            countTransaction.averagePriceBefore = this.averagePriceBefore;
            countTransaction.productCountAfter = this.productCountAfter;
            countTransaction.averagePriceAfter = this.averagePriceAfter;
            countTransaction.productCategoryUUID = this.productCategoryUUID;
            countTransaction.productCategory = this.productCategory;
            countTransaction.unitUUID = this.unitUUID;
            countTransaction.productUnit = this.productUnit;
            countTransaction.productImageName = this.productImageName;
            countTransaction.warehouseID = this.warehouseID;
            countTransaction.productSKUUUID = this.productSKUUUID;
            countTransaction.unitDigits = this.unitDigits;
            countTransaction.productSkuValue = this.productSkuValue;
        }
        // Gives the copy its own array, so replacing entries in one does not affect the other.
        // Requires productSKUUUIDs to be non-null; the String elements are immutable, so sharing
        // them needs no deeper copy.
        countTransaction.productSKUUUIDs = this.productSKUUUIDs.clone();
        return countTransaction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productUUID);
        dest.writeString(productName);
        dest.writeStringArray(productSKUUUIDs);
        dest.writeDouble(productCountBefore);
        dest.writeDouble(averagePriceBefore);
        dest.writeDouble(productCountAfter);
        dest.writeDouble(averagePriceAfter);
        dest.writeString(productCategoryUUID);
        dest.writeString(productCategory);
        dest.writeString(unitUUID);
        dest.writeString(productUnit);
        dest.writeString(productImageName);
        dest.writeLong(warehouseID);
        dest.writeString(productSKUUUID);
        dest.writeInt(unitDigits);
        dest.writeString(productSkuValue);
    }

    public static final Creator<CountingTransaction> CREATOR = new Creator<CountingTransaction>() {
        @Override
        public CountingTransaction createFromParcel(Parcel in) {
            return new CountingTransaction(in);
        }

        @Override
        public CountingTransaction[] newArray(int size) {
            return new CountingTransaction[size];
        }
    };
}
