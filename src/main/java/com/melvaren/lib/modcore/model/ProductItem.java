/*
 * Holds one product in one unit and passes it between Android components as a Parcelable. It
 * carries goods, unit and SKU identifiers, up to five image names, price, barcode, ratio, unit
 * name and decimal digits. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them, so the two methods must change together. clone gives a copy with its own skuUUIDs
 * array, while the other fields are strings and primitives copied by value.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductItem implements Parcelable, Cloneable {
    /**
     * 商品UUID
     */
    public String goodsUUID = "";
    /**
     * 单位UUID
     */
    public String unitUUID = "";
    /**
     * 商品SKU ID
     */
    public String goodsSkuUUID = "";
    /**
     * SKU UUIDs
     */
    public String[] skuUUIDs = new String[0];

    public String imageName1 = "";
    public String imageName2 = "";
    public String imageName3 = "";
    public String imageName4 = "";
    public String imageName5 = "";
    /**
     * 单位价格
     */
    public double itemPrice = 0;
    /**
     * 单位条码
     */
    public String itemBarCode = "";
    /**
     * 单位比率
     */
    public double ratio = 0;
    /**
     * 单位名称
     */
    public String unitName = "";
    /**
     * 小数位数
     */
    public int unitDigits = 0;

    public ProductItem() {
    }

    /**
     * Reads back in write order: three strings, the string array, five image names, a double, a
     * string, a double, a string, then the int. Reordering either side shifts every later field.
     * If a null array was written, createStringArray returns null and replaces the empty default.
     */
    protected ProductItem(Parcel in) {
        goodsUUID = in.readString();
        unitUUID = in.readString();
        goodsSkuUUID = in.readString();
        skuUUIDs = in.createStringArray();
        imageName1 = in.readString();
        imageName2 = in.readString();
        imageName3 = in.readString();
        imageName4 = in.readString();
        imageName5 = in.readString();
        itemPrice = in.readDouble();
        itemBarCode = in.readString();
        ratio = in.readDouble();
        unitName = in.readString();
        unitDigits = in.readInt();
    }

    public static final Creator<ProductItem> CREATOR = new Creator<ProductItem>() {
        @Override
        public ProductItem createFromParcel(Parcel in) {
            return new ProductItem(in);
        }

        @Override
        public ProductItem[] newArray(int size) {
            return new ProductItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(goodsUUID);
        dest.writeString(unitUUID);
        dest.writeString(goodsSkuUUID);
        dest.writeStringArray(skuUUIDs);
        dest.writeString(imageName1);
        dest.writeString(imageName2);
        dest.writeString(imageName3);
        dest.writeString(imageName4);
        dest.writeString(imageName5);
        dest.writeDouble(itemPrice);
        dest.writeString(itemBarCode);
        dest.writeDouble(ratio);
        dest.writeString(unitName);
        dest.writeInt(unitDigits);
    }

    /**
     * super.clone copies every field. Because the class implements Cloneable, the catch branch
     * runs only if that call fails, and it then copies each scalar field by hand.
     */
    @Override
    public ProductItem clone(){
        ProductItem productItem;
        try {
            productItem = (ProductItem)super.clone();
        } catch (CloneNotSupportedException e) {
            productItem = new ProductItem();
            productItem.goodsUUID = goodsUUID;
            productItem.unitUUID = unitUUID;
            productItem.goodsSkuUUID = goodsSkuUUID;
            productItem.imageName1 = imageName1;
            productItem.imageName2 = imageName2;
            productItem.imageName3 = imageName3;
            productItem.imageName4 = imageName4;
            productItem.imageName5 = imageName5;
            productItem.itemPrice = itemPrice;
            productItem.itemBarCode = itemBarCode;
            productItem.ratio = ratio;
            productItem.unitName = unitName;
            productItem.unitDigits = unitDigits;
        }
        // Runs on both paths so the copy gets its own array; without it, changing an element in
        // one object would show in the other. Requires skuUUIDs to be non-null at this point.
        productItem.skuUUIDs = skuUUIDs.clone();
        return productItem;
    }
}
