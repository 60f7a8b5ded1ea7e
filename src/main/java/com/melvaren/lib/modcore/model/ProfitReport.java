package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 毛利分析 整体数据：按日期、商品分类、商品的销售额和毛利（销售额 − 成本），退货冲减。
 * 毛利率为 毛利 / 销售额，如 0.25 即 25%，销售额为 0 时为 0。
 */
public class ProfitReport implements Parcelable {

    /**
     * 毛利走势数据（按天）
     */
    private AmountReport[] amountReports = new AmountReport[0];

    /**
     * 商品分类毛利
     */
    private CategoryReport[] categoryReports = new CategoryReport[0];

    /**
     * 商品毛利排行
     */
    private ProductReport[] productReports = new ProductReport[0];

    /**
     * 毛利（总额）
     */
    private double totalProfitValue = 0D;

    /**
     * 毛利率（总体）
     */
    private double totalProfitRate = 0D;

    public ProfitReport() {
    }

    /**
     * Reads in the order writeToParcel writes: the three arrays, then the two totals.
     */
    protected ProfitReport(Parcel in) {
        amountReports = in.createTypedArray(AmountReport.CREATOR);
        categoryReports = in.createTypedArray(CategoryReport.CREATOR);
        productReports = in.createTypedArray(ProductReport.CREATOR);
        totalProfitValue = in.readDouble();
        totalProfitRate = in.readDouble();
    }

    public AmountReport[] getAmountReports() {
        return amountReports;
    }

    public void setAmountReports(AmountReport[] amountReports) {
        this.amountReports = amountReports;
    }

    public CategoryReport[] getCategoryReports() {
        return categoryReports;
    }

    public void setCategoryReports(CategoryReport[] categoryReports) {
        this.categoryReports = categoryReports;
    }

    public ProductReport[] getProductReports() {
        return productReports;
    }

    public void setProductReports(ProductReport[] productReports) {
        this.productReports = productReports;
    }

    public double getTotalProfitValue() {
        return totalProfitValue;
    }

    public void setTotalProfitValue(double totalProfitValue) {
        this.totalProfitValue = totalProfitValue;
    }

    public double getTotalProfitRate() {
        return totalProfitRate;
    }

    public void setTotalProfitRate(double totalProfitRate) {
        this.totalProfitRate = totalProfitRate;
    }

    public static final Creator<ProfitReport> CREATOR = new Creator<ProfitReport>() {
        @Override
        public ProfitReport createFromParcel(Parcel in) {
            return new ProfitReport(in);
        }

        @Override
        public ProfitReport[] newArray(int size) {
            return new ProfitReport[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(amountReports, flags);
        dest.writeTypedArray(categoryReports, flags);
        dest.writeTypedArray(productReports, flags);
        dest.writeDouble(totalProfitValue);
        dest.writeDouble(totalProfitRate);
    }

    /**
     * 一天的销售额和毛利
     */
    public static class AmountReport implements Parcelable {
        /**
         * 日期（当天零点，秒）
         */
        private long time = 0L;
        /**
         * 销售额
         */
        private double totalAmount = 0D;
        /**
         * 毛利
         */
        private double totalProfit = 0D;
        /**
         * 毛利率
         */
        private double profitRate = 0D;

        public AmountReport() {
        }

        protected AmountReport(Parcel in) {
            time = in.readLong();
            totalAmount = in.readDouble();
            totalProfit = in.readDouble();
            profitRate = in.readDouble();
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public double getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(double totalAmount) {
            this.totalAmount = totalAmount;
        }

        public double getTotalProfit() {
            return totalProfit;
        }

        public void setTotalProfit(double totalProfit) {
            this.totalProfit = totalProfit;
        }

        public double getProfitRate() {
            return profitRate;
        }

        public void setProfitRate(double profitRate) {
            this.profitRate = profitRate;
        }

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
            dest.writeLong(time);
            dest.writeDouble(totalAmount);
            dest.writeDouble(totalProfit);
            dest.writeDouble(profitRate);
        }
    }

    /**
     * 一个商品分类的销售额和毛利
     */
    public static class CategoryReport implements Parcelable {
        /**
         * 分类名称
         */
        private String categoryName = "";
        /**
         * 销售额
         */
        private double totalAmount = 0D;
        /**
         * 毛利
         */
        private double totalProfit = 0D;
        /**
         * 毛利率
         */
        private double profitRate = 0D;

        public CategoryReport() {
        }

        protected CategoryReport(Parcel in) {
            categoryName = in.readString();
            totalAmount = in.readDouble();
            totalProfit = in.readDouble();
            profitRate = in.readDouble();
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public double getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(double totalAmount) {
            this.totalAmount = totalAmount;
        }

        public double getTotalProfit() {
            return totalProfit;
        }

        public void setTotalProfit(double totalProfit) {
            this.totalProfit = totalProfit;
        }

        public double getProfitRate() {
            return profitRate;
        }

        public void setProfitRate(double profitRate) {
            this.profitRate = profitRate;
        }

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
            dest.writeString(categoryName);
            dest.writeDouble(totalAmount);
            dest.writeDouble(totalProfit);
            dest.writeDouble(profitRate);
        }
    }

    /**
     * 一个商品的销售额和毛利
     */
    public static class ProductReport implements Parcelable {
        /**
         * 商品名称
         */
        private String productName = "";
        /**
         * 销售额
         */
        private double totalAmount = 0D;
        /**
         * 毛利
         */
        private double totalProfit = 0D;
        /**
         * 毛利率
         */
        private double profitRate = 0D;

        public ProductReport() {
        }

        protected ProductReport(Parcel in) {
            productName = in.readString();
            totalAmount = in.readDouble();
            totalProfit = in.readDouble();
            profitRate = in.readDouble();
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public double getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(double totalAmount) {
            this.totalAmount = totalAmount;
        }

        public double getTotalProfit() {
            return totalProfit;
        }

        public void setTotalProfit(double totalProfit) {
            this.totalProfit = totalProfit;
        }

        public double getProfitRate() {
            return profitRate;
        }

        public void setProfitRate(double profitRate) {
            this.profitRate = profitRate;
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
            dest.writeString(productName);
            dest.writeDouble(totalAmount);
            dest.writeDouble(totalProfit);
            dest.writeDouble(profitRate);
        }
    }
}
