package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * 商品. Callers read some fields directly and others through getters, so both forms are kept.
 * Every field goes through the parcel, in the same order on both sides.
 */
public class Product implements Parcelable, Cloneable {
    /**
     * 行ID
     */
    private int id = 0;
    /**
     * 商品UUID
     */
    public String uuid = "";
    private String domain = "";
    /**
     * 商品名称
     */
    public String name = "";
    /**
     * 商品分类名称
     */
    public String type = "";
    private String memo = "";
    private String property = "";
    /**
     * 主图片, then image slots 2 to 5
     */
    private String imageName = "";
    public String imageName2 = "";
    public String imageName3 = "";
    public String imageName4 = "";
    public String imageName5 = "";
    /**
     * 默认单位名称
     */
    public String unit = "";
    /**
     * 默认单位UUID
     */
    public String unitUUID = "";
    /**
     * 默认单位的小数位数
     */
    public int unitDigit = 0;
    private String code = "";
    private String categoryPath = "";
    /**
     * 分类UUID
     */
    private String categoryUUID = "";
    /**
     * 零售价
     */
    public double sellPrice = 0;
    private String currency = "";
    public boolean isGoodsHidden = false;
    public boolean isSKUHidden = false;
    /**
     * 是否启用多单位
     */
    public boolean isMultiUnitEnable = false;
    /**
     * 商品规格UUID: the key its SKU values are linked under
     */
    private String skuUUID = "";
    /**
     * 条码
     */
    private String productBarCode = "";
    /**
     * 商家编码
     */
    private String productMerchantCode = "";
    /**
     * 排序
     */
    private int sortIndex = 0;
    /**
     * 最近进货价 (默认单位)
     */
    public double lastPurchasePrice = 0;
    /**
     * 最近进货价, keyed by unit UUID
     */
    public HashMap<String, Double> lastPurchasePriceMap = new HashMap<>();
    /**
     * 多规格/多单位项目
     */
    public ProductItem[] productItems = new ProductItem[0];
    /**
     * 当前库存数量 (默认单位)
     */
    private double inventoryCount = 0;
    /**
     * 库存单价 (成本均价)
     */
    private double inventoryPrice = 0;

    public Product() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    @SuppressWarnings("unchecked")
    protected Product(Parcel in) {
        id = in.readInt();
        uuid = in.readString();
        domain = in.readString();
        name = in.readString();
        type = in.readString();
        memo = in.readString();
        property = in.readString();
        imageName = in.readString();
        imageName2 = in.readString();
        imageName3 = in.readString();
        imageName4 = in.readString();
        imageName5 = in.readString();
        unit = in.readString();
        unitUUID = in.readString();
        unitDigit = in.readInt();
        code = in.readString();
        categoryPath = in.readString();
        categoryUUID = in.readString();
        sellPrice = in.readDouble();
        currency = in.readString();
        isGoodsHidden = in.readByte() != 0;
        isSKUHidden = in.readByte() != 0;
        isMultiUnitEnable = in.readByte() != 0;
        skuUUID = in.readString();
        productBarCode = in.readString();
        productMerchantCode = in.readString();
        sortIndex = in.readInt();
        lastPurchasePrice = in.readDouble();
        lastPurchasePriceMap = in.readHashMap(Double.class.getClassLoader());
        productItems = in.createTypedArray(ProductItem.CREATOR);
        inventoryCount = in.readDouble();
        inventoryPrice = in.readDouble();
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

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnitUUID() {
        return unitUUID;
    }

    public void setUnitUUID(String unitUUID) {
        this.unitUUID = unitUUID;
    }

    public int getUnitDigit() {
        return unitDigit;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCategoryPath() {
        return categoryPath;
    }

    public void setCategoryPath(String categoryPath) {
        this.categoryPath = categoryPath;
    }

    public String getCategoryUUID() {
        return categoryUUID;
    }

    public void setCategoryUUID(String categoryUUID) {
        this.categoryUUID = categoryUUID;
    }

    public double getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(double sellPrice) {
        this.sellPrice = sellPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isGoodsHidden() {
        return isGoodsHidden;
    }

    /**
     * The original spelling (Hiden) is kept; callers use it.
     */
    public void setIsGoodsHiden(boolean isGoodsHidden) {
        this.isGoodsHidden = isGoodsHidden;
    }

    public boolean isSKUHidden() {
        return isSKUHidden;
    }

    public void setIsSKUHidden(boolean isSKUHidden) {
        this.isSKUHidden = isSKUHidden;
    }

    public String getSkuUUID() {
        return skuUUID;
    }

    public void setSkuUUID(String skuUUID) {
        this.skuUUID = skuUUID;
    }

    public String getProductBarCode() {
        return productBarCode;
    }

    public void setProductBarCode(String productBarCode) {
        this.productBarCode = productBarCode;
    }

    public String getProductMerchantCode() {
        return productMerchantCode;
    }

    public void setProductMerchantCode(String productMerchantCode) {
        this.productMerchantCode = productMerchantCode;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public double getLastPurchasePrice() {
        return lastPurchasePrice;
    }

    public double getInventoryCount() {
        return inventoryCount;
    }

    public void setInventoryCount(double inventoryCount) {
        this.inventoryCount = inventoryCount;
    }

    public double getInventoryPrice() {
        return inventoryPrice;
    }

    public void setInventoryPrice(double inventoryPrice) {
        this.inventoryPrice = inventoryPrice;
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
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
        dest.writeString(domain);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(memo);
        dest.writeString(property);
        dest.writeString(imageName);
        dest.writeString(imageName2);
        dest.writeString(imageName3);
        dest.writeString(imageName4);
        dest.writeString(imageName5);
        dest.writeString(unit);
        dest.writeString(unitUUID);
        dest.writeInt(unitDigit);
        dest.writeString(code);
        dest.writeString(categoryPath);
        dest.writeString(categoryUUID);
        dest.writeDouble(sellPrice);
        dest.writeString(currency);
        dest.writeByte((byte) (isGoodsHidden ? 1 : 0));
        dest.writeByte((byte) (isSKUHidden ? 1 : 0));
        dest.writeByte((byte) (isMultiUnitEnable ? 1 : 0));
        dest.writeString(skuUUID);
        dest.writeString(productBarCode);
        dest.writeString(productMerchantCode);
        dest.writeInt(sortIndex);
        dest.writeDouble(lastPurchasePrice);
        dest.writeMap(lastPurchasePriceMap);
        dest.writeTypedArray(productItems, flags);
        dest.writeDouble(inventoryCount);
        dest.writeDouble(inventoryPrice);
    }

    /**
     * The copy gets its own item array (items cloned) and price map, so a caller can change the
     * copy's unit and prices without touching this product.
     */
    @Override
    public Product clone() {
        Product product;
        try {
            product = (Product) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cloneable is implemented, so this cannot happen.
            throw new AssertionError(e);
        }
        product.lastPurchasePriceMap = new HashMap<>(lastPurchasePriceMap);
        product.productItems = new ProductItem[productItems.length];
        for (int i = 0; i < productItems.length; i++) {
            product.productItems[i] = productItems[i].clone();
        }
        return product;
    }
}
