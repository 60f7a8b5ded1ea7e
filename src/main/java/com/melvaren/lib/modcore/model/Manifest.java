/*
 * Models a business document (a manifest) with a type code, totals, parties, payment state,
 * warehouse ids and two arrays of line items, plus the nested ManifestTransaction type for one
 * product line. Both classes pass between Android components as Parcelables. writeToParcel writes
 * each field in a fixed sequence, the Parcel constructor reads them back in that same sequence,
 * and CREATOR is the entry point Android uses to rebuild an instance. clone returns a copy whose
 * arrays are separate from the original's. calculateFinalAmount derives the payable total from
 * amount, discount and the two deductions.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述 单据模型
 */
public class Manifest implements Parcelable, Cloneable {

    /** 进货 */
    public static final int TYPE_PURCHASES = 0;
    /** 销售出货 */
    public static final int TYPE_SHIPMENT = 1;
    /** 进货退货 */
    public static final int TYPE_PURCHASES_RETURN = 2;
    /** 销售退货 */
    public static final int TYPE_SHIPMENT_RETURN = 3;
    /** 收款 */
    public static final int TYPE_RECEIPT = 4;
    /** 付款 */
    public static final int TYPE_PAYMENT = 5;
    /** 调拔 */
    public static final int TYPE_MIGRATE = 6;
    /** 拆卸 */
    public static final int TYPE_DISMOUNTING = 7;
    /** 盘点 */
    public static final int TYPE_INVENTORY = 8;
    /** 组装 */
    public static final int TYPE_ASSEMBLING = 9;
    /** 盘点盈 */
    public static final int TYPE_INVENTORY_PROFIT = 10;
    /** 盘点亏 */
    public static final int TYPE_INVENTORY_LOSS = 11;
    /** 报损 */
    public static final int TYPE_ABANDON = 12;
    /** 删除 */
    public static final int TYPE_DELETE = 13;
    /** 期初应收应付 */
    public static final int TYPE_BEGINNING_BALANCE = 14;
    /** 转账 */
    public static final int TYPE_TRANSFER_ACCOUNT = 15;
    /** 调整余额 */
    public static final int TYPE_MODIFY_BALANCE = 16;
    /** 期初库存 */
    public static final int TYPE_BEGINNING_INVENTORY = 17;
    /** 会员卡充值 */
    public static final int TYPE_CARD_RECHARGE = 18;
    /** 会员卡退款 */
    public static final int TYPE_CARD_REFUND = 19;
    /** 额外收入 */
    public static final int TYPE_EXTRA_INCOME = 21;
    /** 额外支出 */
    public static final int TYPE_EXTRA_EXPENSES = 22;

    /** 单据唯一标识码 */
    private String id = "";

    /** 单据类型 */
    private int type = TYPE_PURCHASES;

    /** 单据日期 */
    private long dateInSecond = 0;

    /** 单据总金额 */
    private double amount = 0;

    /** 折扣比例 */
    private double discount = 0;

    /** 备注 */
    private String manifestRemark = "";

    /** 商品 */
    private ManifestTransaction[] manifestTransactions = new ManifestTransaction[]{};

    /** 盘点商品 */
    public CountingTransaction[] countingTransactions = new CountingTransaction[]{};

    /** 抹零 */
    private double eraseAmount;

    /** 操作该单据的店员唯一标识码 */
    private int operatorId;

    /** 操作该单据的时间（时间戳） */
    private int operateTime = 0;

    /** 购买方唯一标识码 */
    private String buyerUUID = "";

    /** 购买方名称 */
    private String buyerName = "";

    /** 供应商唯一标识码 */
    private String sellerUUID = "";

    /** 供应商名称 */
    private String sellerName = "";

    /** 单据应收应付金额 */
    private double arapAmount = 0;

    /** 单据是否完成支付 */
    private boolean hasManifestPayed;

    /** 单据支付方式 */
    private String manifestPayMethod = "";

    /** ARAP订单唯一标识码 */
    private String arapOrderID = "";

    /** ARAP备注 */
    private String arapRemark = "";

    /** ARAP订单时间 */
    private int arapTime = 0;

    /** 当前操作者 */
    private String operator = "";

    /** 返回盈利利润比例 */
    public double profitRatio = 0;
    /** 返回盈利利润 */
    public double profitAmount = 0;

    /** 单据标识是否是退货单据 */
    private boolean isReturned;

    /** 源仓库ID （调拔用） */
    public long sourceWarehouseID = 0;

    /** 目标仓库ID （调拔用） */
    public long targetWarehouseID = 0;

    /** 实际付款的时候有抵消(优惠/零头) */
    public double lessAmount = 0;

    /**
     * The no-arg constructor keeps the field defaults: empty strings, zero numbers, type
     * TYPE_PURCHASES and two empty item arrays.
     */
    public Manifest() {
    }

    /**
     * Reads fields in exactly the sequence writeToParcel writes them. isReturned comes third,
     * right after type, not at its declared position. Adding, removing or moving one read without
     * the matching write shifts every later value, so wrong data lands in the wrong fields.
     */
    protected Manifest(Parcel in) {
        id = in.readString();
        type = in.readInt();
        // A boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads back
        // as true.
        isReturned = in.readByte() != 0;
        dateInSecond = in.readLong();
        amount = in.readDouble();
        discount = in.readDouble();
        manifestRemark = in.readString();
        // createTypedArray returns null when the writer passed a null array, so after a round trip
        // either item array can be null rather than empty.
        manifestTransactions = in.createTypedArray(ManifestTransaction.CREATOR);
        countingTransactions = in.createTypedArray(CountingTransaction.CREATOR);
        eraseAmount = in.readDouble();
        operatorId = in.readInt();
        operateTime = in.readInt();
        buyerUUID = in.readString();
        buyerName = in.readString();
        sellerUUID = in.readString();
        sellerName = in.readString();
        arapAmount = in.readDouble();
        hasManifestPayed = in.readByte() != 0;
        manifestPayMethod = in.readString();
        arapOrderID = in.readString();
        arapRemark = in.readString();
        arapTime = in.readInt();
        operator = in.readString();
        profitRatio = in.readDouble();
        profitAmount = in.readDouble();
        sourceWarehouseID = in.readLong();
        targetWarehouseID = in.readLong();
        lessAmount = in.readDouble();
    }

    /**
     * Writes fields in the order the Parcel constructor reads them; when a field is added, both
     * methods must change together at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        // isReturned is written here, third, so the reader must also read it third.
        dest.writeByte((byte) (isReturned ? 1 : 0));
        dest.writeLong(dateInSecond);
        dest.writeDouble(amount);
        dest.writeDouble(discount);
        dest.writeString(manifestRemark);
        // writeTypedArray passes each element to its own writeToParcel with the same flags, so
        // line items serialize in the layout ManifestTransaction defines.
        dest.writeTypedArray(manifestTransactions, flags);
        dest.writeTypedArray(countingTransactions, flags);
        dest.writeDouble(eraseAmount);
        dest.writeInt(operatorId);
        dest.writeInt(operateTime);
        dest.writeString(buyerUUID);
        dest.writeString(buyerName);
        dest.writeString(sellerUUID);
        dest.writeString(sellerName);
        dest.writeDouble(arapAmount);
        dest.writeByte((byte) (hasManifestPayed ? 1 : 0));
        dest.writeString(manifestPayMethod);
        dest.writeString(arapOrderID);
        dest.writeString(arapRemark);
        dest.writeInt(arapTime);
        dest.writeString(operator);
        dest.writeDouble(profitRatio);
        dest.writeDouble(profitAmount);
        dest.writeLong(sourceWarehouseID);
        dest.writeLong(targetWarehouseID);
        dest.writeDouble(lessAmount);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static CREATOR by name to rebuild a Manifest from a parcel.
     * newArray supplies correctly typed arrays for typed-array reads.
     */
    public static final Parcelable.Creator<Manifest> CREATOR = new Parcelable.Creator<Manifest>() {
        @Override
        public Manifest createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, which does all the field reading.
            return new Manifest(in);
        }

        @Override
        public Manifest[] newArray(int size) {
            return new Manifest[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public long getDateInSecond() {
        return dateInSecond;
    }

    public void setDateInSecond(long dateInSecond) {
        this.dateInSecond = dateInSecond;
    }

    public double getAmount() {
        return amount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getDiscount() {
        return discount;
    }

    /**
     * Multiplies amount by discount, then subtracts eraseAmount and lessAmount. Example: amount
     * 200, discount 0.9, eraseAmount 0.5 and lessAmount 4 give 180 - 0.5 - 4 = 175.5. A discount
     * of 1 leaves amount unchanged. With discount at its default 0, the product term is 0 and the
     * result is minus the two deductions.
     */
    public double calculateFinalAmount() {
        return (amount * discount) - eraseAmount - lessAmount;
    }

    public ManifestTransaction[] getManifestTransactions() {
        return manifestTransactions;
    }

    /**
     * Stores the caller's array itself, so later edits to that array show up here. clone calls
     * clone() on this field, so it must not be null when clone runs.
     */
    public void setManifestTransactions(ManifestTransaction[] manifestTransactions) {
        this.manifestTransactions = manifestTransactions;
    }

    public String getManifestRemark() {
        return manifestRemark;
    }

    public void setManifestRemark(String manifestRemark) {
        this.manifestRemark = manifestRemark;
    }

    public double getEraseAmount() {
        return eraseAmount;
    }

    public void setEraseAmount(double eraseAmount) {
        this.eraseAmount = eraseAmount;
    }

    public boolean isReturned() {
        return isReturned;
    }

    public void setReturned(boolean returned) {
        isReturned = returned;
    }

    public int getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(int operatorId) {
        this.operatorId = operatorId;
    }

    public int getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(int operateTime) {
        this.operateTime = operateTime;
    }

    public String getBuyerUUID() {
        return buyerUUID;
    }

    public void setBuyerUUID(String buyerUUID) {
        this.buyerUUID = buyerUUID;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getSellerUUID() {
        return sellerUUID;
    }

    public void setSellerUUID(String sellerUUID) {
        this.sellerUUID = sellerUUID;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public double getArapAmount() {
        return arapAmount;
    }

    public void setArapAmount(double arapAmount) {
        this.arapAmount = arapAmount;
    }

    public boolean isHasManifestPayed() {
        return hasManifestPayed;
    }

    public void setHasManifestPayed(boolean hasManifestPayed) {
        this.hasManifestPayed = hasManifestPayed;
    }

    public String getManifestPayMethod() {
        return manifestPayMethod;
    }

    public void setManifestPayMethod(String manifestPayMethod) {
        this.manifestPayMethod = manifestPayMethod;
    }

    public String getArapOrderID() {
        return arapOrderID;
    }

    public void setArapOrderID(String arapOrderID) {
        this.arapOrderID = arapOrderID;
    }

    public String getArapRemark() {
        return arapRemark;
    }

    public void setArapRemark(String arapRemark) {
        this.arapRemark = arapRemark;
    }

    public int getArapTime() {
        return arapTime;
    }

    public void setArapTime(int arapTime) {
        this.arapTime = arapTime;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * Object.clone succeeds because the class implements Cloneable and yields a shallow
     * field-by-field copy. The catch branch builds the copy by hand only if that call throws.
     */
    @Override
    public Manifest clone() {
        Manifest obj;
        try {
            obj = (Manifest) super.clone();
        } catch (CloneNotSupportedException e) {
            // The fallback starts from the no-arg constructor. Any field not assigned below keeps
            // its default in the copy: an empty string, zero or an empty array.
            obj = new Manifest();
            obj.id = this.id;
            obj.type = this.type;
            obj.isReturned = this.isReturned;
            obj.dateInSecond = this.dateInSecond;
            obj.amount = this.amount;
            obj.discount = this.discount;
            obj.manifestRemark = this.manifestRemark;
            obj.eraseAmount = this.eraseAmount;
            obj.operatorId = this.operatorId;
            obj.operateTime = this.operateTime;
            obj.buyerUUID = this.buyerUUID;
            obj.buyerName = this.buyerName;
            obj.sellerUUID = this.sellerUUID;
            obj.sellerName = this.sellerName;
            obj.arapAmount = this.arapAmount;
            obj.hasManifestPayed = this.hasManifestPayed;
            obj.manifestPayMethod = this.manifestPayMethod;
            obj.profitAmount = this.profitAmount;
            obj.profitRatio = this.profitRatio;
            obj.sourceWarehouseID = this.sourceWarehouseID;
            obj.targetWarehouseID = this.targetWarehouseID;
            obj.lessAmount = this.lessAmount;
        }
        // Gives the copy its own arrays, so adding or replacing entries in one does not affect the
        // other. Array clone copies only references, so the line item objects themselves stay
        // shared. Both arrays must be non-null here, or this throws NullPointerException.
        obj.manifestTransactions = this.manifestTransactions.clone();
        obj.countingTransactions = this.countingTransactions.clone();
        return obj;
    }

    /**
     * One product line of a manifest: product identity and display fields, quantity, prices,
     * discount, unit precision, operator, timing, warehouse id and chosen SKU values. It is
     * Parcelable with its own fixed field order, and Cloneable with its SKU values copied one by
     * one.
     */
    public static class ManifestTransaction implements Parcelable, Cloneable {

        /** 商品种类 */
        private String productCategory = "";

        /** 商品名称 */
        private String productName = "";

        /** 商品单位 */
        private String productUnit = "";

        /** 商品图片名称 */
        private String productImageName = "";

        /** 商品仓库id */
        public long warehouseID = 0;

        /** 交易明细唯一标识码 */
        private String transactionUUID = "";

        /** 商品单位唯一标识码 */
        private String productUnitUUID = "";

        /** 商品唯一标识码 */
        private String productUUID = "";

        /** 商品列表种类唯一标识码 */
        private String productCategoryUUID = "";

        /** 商品规格唯一标识码 */
        private String productSKUUUID = "";

        /** 规格值唯一标识码数组 */
        private String[] skuUUIDs = new String[0];

        /** 商品数量 */
        private double productCount = 0;

        /** 商品单位的折扣率 */
        private double productDiscount = 0;

        /** 即时价格——商品价格(参考) */
        private double productPrice = 0;

        /** 真实价格——商品实际销售价格(参考) */
        private double productRealPrice = 0;

        /** 计量单位对应的小数位 */
        private int unitDigits = 0;

        /** 操作该交易流水的店员唯一标识码 */
        private int operatorID = 0;

        /** 操作该交易流水的时间（时间戳） */
        private int operateTimestamp = 0;

        /** 该交易代表的时间（时间戳） */
        public int transTime = 0;

        /** 规格值 */
        private SKUValue[] skuValues = new SKUValue[0];

        public ManifestTransaction() {
        }

        /**
         * Reads fields in the same order writeToParcel writes them, so both methods must change
         * together.
         */
        protected ManifestTransaction(Parcel in) {
            productCategory = in.readString();
            productName = in.readString();
            productUnit = in.readString();
            productImageName = in.readString();
            warehouseID = in.readLong();
            transactionUUID = in.readString();
            productUnitUUID = in.readString();
            productUUID = in.readString();
            productCategoryUUID = in.readString();
            productSKUUUID = in.readString();
            // createStringArray returns null if a null array was written, so skuUUIDs may be null
            // after a round trip.
            skuUUIDs = in.createStringArray();
            productCount = in.readDouble();
            productDiscount = in.readDouble();
            productPrice = in.readDouble();
            productRealPrice = in.readDouble();
            unitDigits = in.readInt();
            operatorID = in.readInt();
            operateTimestamp = in.readInt();
            transTime = in.readInt();
            // skuValues are rebuilt through SKUValue.CREATOR, so each element is read with
            // SKUValue's own parcel layout; the array may come back null.
            skuValues = in.createTypedArray(SKUValue.CREATOR);
        }

        /**
         * Write order mirrors the Parcel constructor field for field. skuUUIDs go as a plain
         * string array; skuValues go through each SKUValue's writeToParcel.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(productCategory);
            dest.writeString(productName);
            dest.writeString(productUnit);
            dest.writeString(productImageName);
            dest.writeLong(warehouseID);
            dest.writeString(transactionUUID);
            dest.writeString(productUnitUUID);
            dest.writeString(productUUID);
            dest.writeString(productCategoryUUID);
            dest.writeString(productSKUUUID);
            dest.writeStringArray(skuUUIDs);
            dest.writeDouble(productCount);
            dest.writeDouble(productDiscount);
            dest.writeDouble(productPrice);
            dest.writeDouble(productRealPrice);
            dest.writeInt(unitDigits);
            dest.writeInt(operatorID);
            dest.writeInt(operateTimestamp);
            dest.writeInt(transTime);
            dest.writeTypedArray(skuValues, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Manifest's createTypedArray calls this CREATOR to rebuild each line item, so it must
         * stay public, static and named CREATOR.
         */
        public static final Creator<ManifestTransaction> CREATOR = new Creator<ManifestTransaction>() {
            @Override
            public ManifestTransaction createFromParcel(Parcel in) {
                return new ManifestTransaction(in);
            }

            @Override
            public ManifestTransaction[] newArray(int size) {
                return new ManifestTransaction[size];
            }
        };

        public String getProductCategory() {
            return productCategory;
        }

        public void setProductCategory(String productCategory) {
            this.productCategory = productCategory;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getProductUnit() {
            return productUnit;
        }

        public void setProductUnit(String productUnit) {
            this.productUnit = productUnit;
        }

        public String getProductImageName() {
            return productImageName;
        }

        public void setProductImageName(String productImageName) {
            this.productImageName = productImageName;
        }

        public String getTransactionUUID() {
            return transactionUUID;
        }

        public void setTransactionUUID(String transactionUUID) {
            this.transactionUUID = transactionUUID;
        }

        public String getProductUnitUUID() {
            return productUnitUUID;
        }

        public void setProductUnitUUID(String productUnitUUID) {
            this.productUnitUUID = productUnitUUID;
        }

        public String getProductUUID() {
            return productUUID;
        }

        public void setProductUUID(String productUUID) {
            this.productUUID = productUUID;
        }

        public String getProductCategoryUUID() {
            return productCategoryUUID;
        }

        public void setProductCategoryUUID(String productCategoryUUID) {
            this.productCategoryUUID = productCategoryUUID;
        }

        public double getProductCount() {
            return productCount;
        }

        public void setProductCount(double productCount) {
            this.productCount = productCount;
        }

        public double getProductDiscount() {
            return productDiscount;
        }

        public void setProductDiscount(double productDiscount) {
            this.productDiscount = productDiscount;
        }

        public double getProductPrice() {
            return productPrice;
        }

        public void setProductPrice(double productPrice) {
            this.productPrice = productPrice;
        }

        public double getProductRealPrice() {
            return productRealPrice;
        }

        public void setProductRealPrice(double productRealPrice) {
            this.productRealPrice = productRealPrice;
        }

        public String getProductSKUUUID() {
            return productSKUUUID;
        }

        public void setProductSKUUUID(String productSKUUUID) {
            this.productSKUUUID = productSKUUUID;
        }

        public String[] getSkuUUIDs() {
            return skuUUIDs;
        }

        public void setSkuUUIDs(String[] skuUUIDs) {
            this.skuUUIDs = skuUUIDs;
        }

        public SKUValue[] getSkuValues() {
            return skuValues;
        }

        public void setSkuValues(SKUValue[] skuValues) {
            this.skuValues = skuValues;
        }

        public int getUnitDigits() {
            return unitDigits;
        }

        public void setUnitDigits(int unitDigits) {
            this.unitDigits = unitDigits;
        }

        public int getOperatorID() {
            return operatorID;
        }

        public void setOperatorID(int operatorID) {
            this.operatorID = operatorID;
        }

        public int getOperateTimestamp() {
            return operateTimestamp;
        }

        public void setOperateTimestamp(int operateTimestamp) {
            this.operateTimestamp = operateTimestamp;
        }

        /**
         * Copies category name, name, unit, image name, unit id, product id, category id and unit
         * digits from the given product. Warehouse, SKU ids, count, prices, discount and timing
         * fields are left unchanged. A null product throws on the first getter call.
         */
        public void setProduct(Product product) {
            productCategory = product.getType();
            productName = product.getName();
            productUnit = product.getUnit();
            productImageName = product.getImageName();
            productUnitUUID = product.getUnitUUID();
            productUUID = product.getUuid();
            productCategoryUUID = product.getCategoryUUID();
            unitDigits = product.getUnitDigit();
        }

        /**
         * super.clone copies every field shallowly because the class implements Cloneable. The
         * catch branch assembles the copy by hand only if that call throws.
         */
        @Override
        public ManifestTransaction clone() {
            ManifestTransaction obj;
            try {
                obj = (ManifestTransaction) super.clone();
            } catch (CloneNotSupportedException e) {
                // The fallback starts from the no-arg constructor. Fields not assigned below keep
                // their defaults in the copy.
                obj = new ManifestTransaction();
                obj.productCategory = this.productCategory;
                obj.productName = this.productName;
                obj.productUnit = this.productUnit;
                obj.productImageName = this.productImageName;
                obj.warehouseID = this.warehouseID;
                obj.transactionUUID = this.transactionUUID;
                obj.productUnitUUID = this.productUnitUUID;
                obj.productUUID = this.productUUID;
                obj.productCategoryUUID = this.productCategoryUUID;
                obj.productSKUUUID = this.productSKUUUID;
                obj.productCount = this.productCount;
                obj.productDiscount = this.productDiscount;
                obj.productPrice = this.productPrice;
                obj.productRealPrice = this.productRealPrice;
            }
            // Gives the copy its own skuUUIDs and skuValues arrays. Strings are immutable, so the
            // cloned string array needs no per-element copying.
            obj.skuUUIDs = this.skuUUIDs.clone();
            obj.skuValues = this.skuValues.clone();
            // Replaces each copied SKUValue reference with that element's own clone, so the copy
            // shares no SKU value objects with the original. A null element would throw
            // NullPointerException here.
            for (int i = 0, length = this.skuValues.length; i < length; i++) {
                obj.skuValues[i] = this.skuValues[i].clone();
            }
            return obj;
        }
    }
}
