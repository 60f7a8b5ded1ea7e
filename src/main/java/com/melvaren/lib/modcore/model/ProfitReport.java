package com.melvaren.lib.modcore.model;

/**
 * 毛利报表: 按日期、分类、商品的销售额与毛利, 以及总毛利和毛利率.
 * FinanceCalculateService.getProfitReport fills it; CalculateProvider flattens it into
 * CalculateUris.profitColumns.
 */
public class ProfitReport {

    /**
     * 毛利走势数据
     */
    private AmountReport[] amountReports = new AmountReport[0];

    /**
     * 分类毛利数据
     */
    private CategoryReport[] categoryReports = new CategoryReport[0];

    /**
     * 商品毛利数据
     */
    private ProductReport[] productReports = new ProductReport[0];

    /**
     * 总毛利
     */
    private double totalProfitValue;

    /**
     * 总毛利率
     */
    private double totalProfitRate;

    public ProfitReport() {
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

    /**
     * 一个时间点的销售额与毛利
     */
    public static class AmountReport {
        private long time;
        private double totalAmount;
        private double totalProfit;
        private double profitRate;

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
    }

    /**
     * 一个分类的销售额与毛利
     */
    public static class CategoryReport {
        private String categoryName;
        private double totalAmount;
        private double totalProfit;
        private double profitRate;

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
    }

    /**
     * 一个商品的销售额与毛利
     */
    public static class ProductReport {
        private String productName;
        private double totalAmount;
        private double totalProfit;
        private double profitRate;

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
    }
}
