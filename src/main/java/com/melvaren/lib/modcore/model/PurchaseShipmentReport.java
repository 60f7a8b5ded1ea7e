/*
 * Bundles the data for a purchase or shipment summary: an amount-over-time series, a product
 * ranking, a breakdown by category and one overall total. Each series uses its own nested
 * Parcelable type. Writing the outer object writes the three arrays as typed arrays and then the
 * total, and reading builds each array through the matching nested CREATOR in the same order.
 * Every nested class follows one pattern: a no-argument constructor, a Parcel constructor, plain
 * accessors, and a writeToParcel that mirrors the read order field by field. Arrays start empty
 * rather than null.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 进货/出货单 整体数据
 */

public class PurchaseShipmentReport implements Parcelable {

    /**
     * 金额走势数据
     */
    private AmountReport[] amountReports = new AmountReport[0];

    /**
     * 商品排行数据
     */
    private ProductReport[] productReports = new ProductReport[0];

    /**
     * 商品分类信息
     */
    private CategoryReport[] categoryReports = new CategoryReport[0];

    /**
     * 进货/出货（总额）
     */
    private double totalAmount = 0D;

    public PurchaseShipmentReport() {
    }

    /**
     * The read order is amount, product, category, then total, and it must match writeToParcel.
     * Swapping two createTypedArray calls would make one CREATOR parse another type's data. A null
     * array that was written comes back as null instead of the empty default.
     */
    protected PurchaseShipmentReport(Parcel in) {
        amountReports = in.createTypedArray(AmountReport.CREATOR);
        productReports = in.createTypedArray(ProductReport.CREATOR);
        categoryReports = in.createTypedArray(CategoryReport.CREATOR);
        totalAmount = in.readDouble();
    }

    public AmountReport[] getAmountReports() {
        return amountReports;
    }

    /**
     * Stores the caller's array reference. Passing null replaces the empty default, and the value
     * then goes through the parcel as a null array.
     */
    public void setAmountReports(AmountReport[] amountReports) {
        this.amountReports = amountReports;
    }

    public ProductReport[] getProductReports() {
        return productReports;
    }

    public void setProductReports(ProductReport[] productReports) {
        this.productReports = productReports;
    }

    public CategoryReport[] getCategoryReports() {
        return categoryReports;
    }

    public void setCategoryReports(CategoryReport[] categoryReports) {
        this.categoryReports = categoryReports;
    }

    /**
     * Held apart from the arrays. Nothing here sums the nested totals to produce it, so it can
     * differ from them.
     */
    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public static final Creator<PurchaseShipmentReport> CREATOR = new Creator<PurchaseShipmentReport>() {
        @Override
        public PurchaseShipmentReport createFromParcel(Parcel in) {
            return new PurchaseShipmentReport(in);
        }

        @Override
        public PurchaseShipmentReport[] newArray(int size) {
            return new PurchaseShipmentReport[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flags are passed through so each nested element's writeToParcel receives them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(amountReports, flags);
        dest.writeTypedArray(productReports, flags);
        dest.writeTypedArray(categoryReports, flags);
        dest.writeDouble(totalAmount);
    }

    /**
     * 金额走势数据
     */
    public static class AmountReport implements Parcelable {
        /**
         * 金额
         */
        private double totalAmount = 0D;
        /**
         * 时间
         */
        private long time = 0L;

        public AmountReport() {
        }

        /**
         * Reads the amount as a double and the time as a long, the same two values in the order
         * writeToParcel emits them. A mismatch in type or order would misread both.
         */
        protected AmountReport(Parcel in) {
            totalAmount = in.readDouble();
            time = in.readLong();
        }

        public double getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(double totalAmount) {
            this.totalAmount = totalAmount;
        }

        public long getTime() {
            return time;
        }

        /**
         * Stored as given, with no check on its range.
         */
        public void setTime(long time) {
            this.time = time;
        }

        /**
         * Used by createTypedArray in the outer Parcel constructor to rebuild each element;
         * newArray supplies the array of the needed size.
         */
        public static final Creator<AmountReport> CREATOR = new Creator<AmountReport>() {
            @Override
            public AmountReport createFromParcel(Parcel in) {
                return new AmountReport(in);
            }

            @Override
            public AmountReport[] newArray(int size) {
                return new AmountReport[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(totalAmount);
            dest.writeLong(time);
        }
    }

    /**
     * 商品排行数据
     */
    public static class ProductReport implements Parcelable {
        /**
         * 总额
         */
        private double totalAmount = 0D;

        /**
         * 总数
         */
        private double totalCount = 0D;

        /**
         * 商品名称
         */
        private String productName = "";

        /**
         * 商品UUID
         */
        private String productUUID = "";

        /**
         * 单位名称
         */
        private String unitName = "";

        /**
         * 小数点位数 （表示本条商品有几位小数可用）
         */
        private int unitDigits = 0;

        /**
         * Fields keep their defaults of zero and empty strings until set, so an entry that was
         * never filled parcels as zeros and empty text.
         */
        public ProductReport() {
        }

        /**
         * Reads six values in a fixed order: two doubles, three strings, then the int digit count.
         * writeToParcel must emit the same sequence.
         */
        protected ProductReport(Parcel in) {
            totalAmount = in.readDouble();
            totalCount = in.readDouble();
            productName = in.readString();
            productUUID = in.readString();
            unitName = in.readString();
            unitDigits = in.readInt();
        }

        public double getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(double totalAmount) {
            this.totalAmount = totalAmount;
        }

        public double getTotalCount() {
            return totalCount;
        }

        /**
         * The count is a double, so fractional quantities are kept as-is; no rounding to
         * unitDigits happens here.
         */
        public void setTotalCount(double totalCount) {
            this.totalCount = totalCount;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getProductUUID() {
            return productUUID;
        }

        public void setProductUUID(String productUUID) {
            this.productUUID = productUUID;
        }

        public String getUnitName() {
            return unitName;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }

        public int getUnitDigits() {
            return unitDigits;
        }

        /**
         * Not checked against totalCount and not clamped, so a negative value is stored unchanged.
         */
        public void setUnitDigits(int unitDigits) {
            this.unitDigits = unitDigits;
        }

        public static final Creator<ProductReport> CREATOR = new Creator<ProductReport>() {
            @Override
            public ProductReport createFromParcel(Parcel in) {
                return new ProductReport(in);
            }

            @Override
            public ProductReport[] newArray(int size) {
                return new ProductReport[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(totalAmount);
            dest.writeDouble(totalCount);
            dest.writeString(productName);
            dest.writeString(productUUID);
            dest.writeString(unitName);
            dest.writeInt(unitDigits);
        }
    }

    /**
     * 商品分类信息
     */
    public static class CategoryReport implements Parcelable {
        /**
         * 总额
         */
        private double totalAmount = 0D;

        /**
         * 总数
         */
        private double totalCount = 0D;

        /**
         * 分类名称
         */
        private String categoryName = "";

        public CategoryReport() {
        }

        /**
         * Reads the two totals before the name, mirroring writeToParcel. The entry has no
         * identifier other than categoryName.
         */
        protected CategoryReport(Parcel in) {
            totalAmount = in.readDouble();
            totalCount = in.readDouble();
            categoryName = in.readString();
        }

        public double getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(double totalAmount) {
            this.totalAmount = totalAmount;
        }

        public double getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(double totalCount) {
            this.totalCount = totalCount;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        /**
         * Plays the same role as the other nested creators and rebuilds CategoryReport elements
         * when the outer report is read.
         */
        public static final Creator<CategoryReport> CREATOR = new Creator<CategoryReport>() {
            @Override
            public CategoryReport createFromParcel(Parcel in) {
                return new CategoryReport(in);
            }

            @Override
            public CategoryReport[] newArray(int size) {
                return new CategoryReport[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(totalAmount);
            dest.writeDouble(totalCount);
            dest.writeString(categoryName);
        }
    }
}
