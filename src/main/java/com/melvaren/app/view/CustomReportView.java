package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.CustomCategoryReport;
import com.melvaren.lib.modcore.model.CustomCategoryReturnReport;
import com.melvaren.lib.modcore.model.CustomDetailReport;
import com.melvaren.lib.modcore.model.CustomProductReport;
import com.melvaren.lib.modcore.model.CustomProductReturnReport;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.ArrayList;

/**
 * 自定义销售报表
 */

public interface CustomReportView extends BaseView {

    /**
     * 显示销售汇总
     *
     * @param salesSummary 销售汇总
     * @param manifests    订单列表
     * @param categories   分类列表
     * @param products     商品列表
     */
    void showSalesReport(CustomDetailReport salesSummary, ArrayList<Manifest> manifests, ArrayList<CustomCategoryReport> categories, ArrayList<CustomProductReport> products);

    /**
     * 显示退货汇总
     *
     * @param returnSummary 退货汇总
     * @param manifests     订单列表
     * @param categories    分类列表
     * @param products      商品列表
     */
    void showReturnReport(CustomDetailReport returnSummary, ArrayList<Manifest> manifests, ArrayList<CustomCategoryReturnReport> categories, ArrayList<CustomProductReturnReport> products);

}
