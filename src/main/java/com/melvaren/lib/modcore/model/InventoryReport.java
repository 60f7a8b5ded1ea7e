/*
 * Bundles an inventory report into one Parcelable: per-product entries, per-category entries and
 * an overall stock amount. The outer writeToParcel writes the product array, then the category
 * array, then the total, and the Parcel constructor reads them back in that order. Each array
 * element is flattened by its nested class's own writeToParcel and rebuilt through that class's
 * CREATOR, so each nested class must keep its own read and write orders matched as well. The
 * amounts and rates are only stored and carried here; nothing in this code computes them.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 进销存报表。
 */
public class InventoryReport implements Parcelable {

    /**
     * 商品库存列表
     */
    private ProductReport[] productReports = new ProductReport[0];
    /**
     * 商品分类统计列表
     */
    private CategoryReport[] categoryReports = new CategoryReport[0];
    /**
     * 总体库存金额
     */
    private double totalInventoryAmount = 0d;

    /**
     * Starts with empty arrays and a zero total, so a report with no data still marshals and its
     * getters return non-null arrays.
     */
    public InventoryReport() {
    }

    /**
     * Reads in the order writeToParcel writes; an array comes back null only if null was stored by
     * a setter before writing.
     */
    protected InventoryReport(Parcel in) {
        productReports = in.createTypedArray(ProductReport.CREATOR);
        categoryReports = in.createTypedArray(CategoryReport.CREATOR);
        totalInventoryAmount = in.readDouble();
    }

    /**
     * Returns the stored array itself, so edits to its elements show up in this report.
     */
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

    public double getTotalInventoryAmount() {
        return totalInventoryAmount;
    }

    public void setTotalInventoryAmount(double totalInventoryAmount) {
        this.totalInventoryAmount = totalInventoryAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Products are written before categories; swapping only one side would make each array be
        // read with the other class's CREATOR and misread the rest of the parcel.
        dest.writeTypedArray(productReports, flags);
        dest.writeTypedArray(categoryReports, flags);
        dest.writeDouble(totalInventoryAmount);
    }

    /**
     * Parcel finds this field by the name CREATOR to rebuild reports and report arrays.
     */
    public static final Creator<InventoryReport> CREATOR = new Creator<InventoryReport>() {
        @Override
        public InventoryReport createFromParcel(Parcel in) {
            return new InventoryReport(in);
        }

        @Override
        public InventoryReport[] newArray(int size) {
            return new InventoryReport[size];
        }
    };

    /**
     * 商品统计。
     */
    public static class ProductReport implements Parcelable {

        /**
         * 总金额
         */
        private double totalAmount = 0d;
        /**
         * 总数量
         */
        private double totalCount = 0d;
        /**
         * 所占比例
         */
        private double rate = 0d;
        /**
         * 商品名称
         */
        private String productName = "";
        /**
         * 商品分类名称
         */
        private String categoryName = "";
        /**
         * 商品的唯一标识
         */
        private String productUUID = "";
        /**
         * 商品的默认单位名称
         */
        private String unitName = "";
        /**
         * 单位的小数点位数
         */
        private int unitDigits = 0;

        /**
         * All amounts start at zero and all strings empty until set.
         */
        public ProductReport() {
        }

        /**
         * Reads three doubles, four strings, then the int digit count, matching writeToParcel.
         */
        protected ProductReport(Parcel in) {
            totalAmount = in.readDouble();
            totalCount = in.readDouble();
            rate = in.readDouble();
            productName = in.readString();
            categoryName = in.readString();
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

        public void setTotalCount(double totalCount) {
            this.totalCount = totalCount;
        }

        public double getRate() {
            return rate;
        }

        /**
         * Stored as given; this class neither bounds the value nor checks that rates across
         * entries add up to a whole.
         */
        public void setRate(double rate) {
            this.rate = rate;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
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

        public void setUnitDigits(int unitDigits) {
            this.unitDigits = unitDigits;
        }

        /**
         * Static accessor returning the same CREATOR instance as the field below.
         */
        public static Creator<ProductReport> getCREATOR() {
            return CREATOR;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is amount, count, rate, the four strings, then unitDigits; the Parcel
            // constructor reads in this order.
            dest.writeDouble(totalAmount);
            dest.writeDouble(totalCount);
            dest.writeDouble(rate);
            dest.writeString(productName);
            dest.writeString(categoryName);
            dest.writeString(productUUID);
            dest.writeString(unitName);
            dest.writeInt(unitDigits);
        }

        /**
         * Used by the outer report's createTypedArray to rebuild each product entry from the
         * parcel.
         */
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
    }

    /**
     * 分类统计。
     */
    public static class CategoryReport implements Parcelable {

        /**
         * 分类一共的库存金额
         */
        private double totalAmount = 0d;
        /**
         * 分类库存占总库存的比例
         */
        private double rate = 0d;
        /**
         * 分类名称
         */
        private String categoryName;

        /**
         * categoryName has no initializer, unlike the other fields in this file, so a fresh
         * CategoryReport returns null from getCategoryName until a name is set; writeString and
         * readString carry that null through a parcel.
         */
        public CategoryReport() {
        }

        /**
         * Reads totalAmount, rate, then categoryName, matching writeToParcel.
         */
        protected CategoryReport(Parcel in) {
            totalAmount = in.readDouble();
            rate = in.readDouble();
            categoryName = in.readString();
        }

        public double getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(double totalAmount) {
            this.totalAmount = totalAmount;
        }

        public double getRate() {
            return rate;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Two doubles then the name; the Parcel constructor reads in this order.
            dest.writeDouble(totalAmount);
            dest.writeDouble(rate);
            dest.writeString(categoryName);
        }

        /**
         * Used by the outer report's createTypedArray to rebuild each category entry.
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
    }
}
