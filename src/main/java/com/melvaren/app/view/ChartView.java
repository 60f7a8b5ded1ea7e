/*
 * Chart view contract: draw from an array of times and a total, or clear the chart.
 */
package com.melvaren.app.view;

/**
 * 图表
 */

public interface ChartView extends BaseView {

    void showChart(double[] times, double totalTime);

    void clearChart();

}
