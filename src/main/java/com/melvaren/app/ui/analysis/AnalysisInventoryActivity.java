/*
 * Shows the inventory analysis screen: two CursorLoaders read per-category totals and per-product
 * rows from the app's content provider, the category totals become pie chart slices, and selecting
 * a slice fills the product list with that category's products, amount and share. The category
 * list, product list, grand total and selected index are shared by the loader callbacks, the slice
 * listener and the print menu. The slice handler indexes categoryReports by slice position, so it
 * relies on the category load having finished; if the product load has not, that slice's list is
 * empty. The print item sends the selected category's products to connected Bluetooth printers.
 */
package com.melvaren.app.ui.analysis;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.analysis.adapter.ColorPercentAdapter;
import com.melvaren.app.ui.analysis.adapter.ProductReportAdapter;
import com.melvaren.app.util.BluetoothUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.NumberFormatUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.OnClickItemListener;
import com.melvaren.app.widget.PieChartView;
import com.melvaren.app.widget.bluetooth.PrinterConnectionManager;
import com.melvaren.app.widget.bluetooth.ReceiptPrinter;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.InventoryReport;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述 库存分析的主界面，显示库存分析
 */

public class AnalysisInventoryActivity extends BaseActivity implements OnClickItemListener, LoaderManager.LoaderCallbacks<Cursor> {
    private PieChartView pieChartView;
    private ListView productListView;
    private ProductReportAdapter productAdapter;
    /**
     * Filled from the product loader, then filtered by category name on each slice selection and
     * on each print.
     */
    private List<InventoryReport.ProductReport> productReports = new ArrayList<>();
    /**
     * Rebuilt on each category load in cursor row order, which is also the order of the pie
     * slices, so a slice index is a valid index here.
     */
    private List<InventoryReport.CategoryReport> categoryReports = new ArrayList<>();
    private TextView categoryNameTv, amountTv, categoryPercentTv;
    private MoneyTextView currentAmountTv;
    private ListView colorListView;
    private ColorPercentAdapter colorAdapter;

    /**
     * Sum of every category's amount from the last category load; it is shown and printed as the
     * overall figure whichever category is selected.
     */
    private double totalAmount;
    /**
     * Stays 0 until a slice is chosen, so printing before any selection uses the first category.
     */
    private int selectedCategoryIndex;

    private View emptyBg, rootView;

    /**
     * Set to the activity itself in onCreate before initViews and initData, which use it to build
     * dialogs and resources.
     */
    Context context;

    private Dialog loadingDialog;
    /**
     * Shared by the print menu handler and the printer callbacks and delayed task that dismiss it.
     */
    Dialog printDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_inventory);
        context = this;
        initViews();
        initActionBar();
        initData();
        initListeners();
    }

    @Override
    protected String getTitleText() {
        return "库存分析";
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.pieChartView = (PieChartView) findViewById(R.id.inventory_analysis_pcv);
        productListView = (ListView) findViewById(R.id.analysis_inventory_lv);
        this.categoryNameTv = (TextView) findViewById(R.id.analysis_type_name_tv);
        this.currentAmountTv = (MoneyTextView) findViewById(R.id.analysis_inventory_current_amount_tv);

        amountTv = (TextView) findViewById(R.id.analysis_amount_tv);
        categoryPercentTv = (TextView) findViewById(R.id.category_percent_tv);
        this.colorListView = (ListView) findViewById(R.id.analysis_inventory_color_lv);

        this.emptyBg = findViewById(R.id.analysis_empty_bg);
        this.rootView = findViewById(R.id.analysis_inventory_root_view);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(context.getResources().getString(R.string.inventory_analysis));

        loadingDialog = LoadingDialogs.showLoading(context, getString(R.string.loading));

        // Loader ids 1 and 2 must match the cases in onCreateLoader and onLoadFinished.
        int categoryLoader = 1;
        getSupportLoaderManager().initLoader(categoryLoader, null, this);

        int productLoader = 2;
        getSupportLoaderManager().initLoader(productLoader, null, this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        this.pieChartView.setOnClickItemListener(this);
    }

    /**
     * Builds the legend list from the chart's current colors and percentages, keeping only slices
     * whose share is below 10; colors wrap by index modulo the color count, so with 10 colors the
     * slice at index 12 takes color 2. The adapter is created on first use and updated in place
     * afterwards.
     */
    private void refreshColorList() {
        List<Integer> colors = pieChartView.getColorList();
        List<Double> dataPercent = pieChartView.getDataPercentList();
        int count = colors.size();

        List<Integer> colorList = new ArrayList<>();
        List<Double> percentList = new ArrayList<>();
        for (int i = 0; i < dataPercent.size(); i++) {
            double percent = dataPercent.get(i);
            if (percent < 10) {
                colorList.add(colors.get(i % count));
                percentList.add(percent);
            }
        }

        if (colorAdapter == null) {
            colorAdapter = new ColorPercentAdapter(context);
            colorAdapter.setColorList(colorList);
            colorAdapter.setPercentList(percentList);
            colorListView.setAdapter(colorAdapter);
        } else {
            colorAdapter.setColorList(colorList);
            colorAdapter.setPercentList(percentList);
            colorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends the path text to the root URI's string form and queries it with no projection,
     * selection or sort order; an id other than 1 or 2 yields a null loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Loader<Cursor> loader = null;
        Uri uri = ProviderUris.CalculateUris.calculateRootUri(getPackageName());

        switch (id) {
            case 1:
                uri = Uri.parse(uri + "analysis/category");
                loader = new CursorLoader(context, uri, null, null, null, null);
                break;
            case 2:
                uri = Uri.parse(uri + "analysis/product");
                loader = new CursorLoader(context, uri, null, null, null, null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 1:
                // An empty or null category result hides the whole analysis view and shows the
                // empty background instead.
                if (data == null || data.getCount() == 0) {
                    //隐藏库存分析的Group
                    rootView.setVisibility(View.GONE);
                    emptyBg.setVisibility(View.VISIBLE);
                } else {
                    rootView.setVisibility(View.VISIBLE);
                    emptyBg.setVisibility(View.GONE);
                    categoryReports.clear();

                    int index1 = data.getColumnIndex("categoryTotalAmount");
                    int index2 = data.getColumnIndex("categoryRate");
                    int index3 = data.getColumnIndex("categoryName");

                    // Reset before summing so a redelivered cursor does not add onto the previous
                    // total.
                    totalAmount = 0;
                    // Rewinds the cursor so the loop starts at the first row even if the cursor
                    // was read or moved before.
                    data.moveToPosition(-1);
                    while (data.moveToNext()) {
                        InventoryReport.CategoryReport categoryReport = new InventoryReport
                                .CategoryReport();
                        double amount = data.getDouble(index1);
                        double rate = data.getDouble(index2);
                        String name = data.getString(index3);

                        categoryReport.setTotalAmount(amount);
                        categoryReport.setRate(rate);
                        categoryReport.setCategoryName(name);
                        categoryReports.add(categoryReport);

                        totalAmount += amount;
                    }
                    // Slice values follow categoryReports order; setData must run before
                    // refreshColorList, which reads the chart's percentages for the new data.
                    Double[] data1 = new Double[categoryReports.size()];
                    for (int j = 0; j < categoryReports.size(); j++) {
                        data1[j] = categoryReports.get(j).getTotalAmount();
                    }
                    pieChartView.setData(data1);
                    refreshColorList();
                }
                // The loading dialog is dismissed only by the category result, whether empty or
                // not.
                DialogUtils.dismissDialog(loadingDialog);
                break;
            case 2:
                // A null product cursor keeps the previously parsed products.
                if (data != null) {
                    productReports.clear();
                    productReports.addAll(CursorModelParser.parseProductReports(data));
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    /**
     * Called through the listener registered on the pie chart, with the slice index. Products
     * match the category by case-insensitive name equality, the list amount is the adapter's total
     * over those products, and the percent is the chart's value at the same index, formatted with
     * two decimals plus a percent sign.
     */
    @Override
    public void onCategorySelected(int index) {
        selectedCategoryIndex = index;
        String categoryName = categoryReports.get(index).getCategoryName();
        categoryNameTv.setText(categoryName);

        List<InventoryReport.ProductReport> products = new ArrayList<>();
        for (int i = 0; i < productReports.size(); i++) {
            InventoryReport.ProductReport productReport = productReports.get(i);
            if (categoryName.equalsIgnoreCase(productReport.getCategoryName())) {
                products.add(productReport);
            }
        }

        if (productAdapter == null) {
            productAdapter = new ProductReportAdapter(context);
            productAdapter.setProductReports(products);
            productListView.setAdapter(productAdapter);
        } else {
            productAdapter.setProductReports(products);
            productAdapter.notifyDataSetChanged();
        }

        double categoryAmount = productAdapter.getTotalAmount();
        String amountStr = NumberFormatUtils.formatDecimals(categoryAmount, 2);
        amountTv.setText(amountStr);

        double percent = pieChartView.getDataPercentList().get(index);
        String percentText = NumberFormatUtils.formatDecimals(percent, 2) + "%";
        categoryPercentTv.setText(percentText);

        // The header amount is the grand total of all categories, not the selected one.
        currentAmountTv.setAmount(totalAmount);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_print, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_menu_print:
                // Printing needs Bluetooth on and at least one connected device from the
                // connection manager; otherwise a toast or a brief "not connected" dialog is
                // shown.
                if (BluetoothUtils.isBluetoothEnabled(BluetoothAdapter.getDefaultAdapter())) {
                    bluetoothDevices = PrinterConnectionManager.getInstance().getConnectedDevices();
                    if (bluetoothDevices != null && bluetoothDevices.size() > 0) {
                        printPosition = 0;
                        // With no categories loaded the handler stops here and still reports the
                        // item as handled.
                        if (categoryReports.isEmpty()) {
                            break;
                        }
                        // Repeats the slice handler's case-insensitive name filter so the printout
                        // lists the selected category's products.
                        String categoryName = categoryReports.get(selectedCategoryIndex).getCategoryName();

                        List<InventoryReport.ProductReport> products = new ArrayList<>();
                        for (int i = 0; i < productReports.size(); i++) {
                            InventoryReport.ProductReport productReport = productReports.get(i);
                            if (categoryName.equalsIgnoreCase(productReport.getCategoryName())) {
                                products.add(productReport);
                            }
                        }

                        // The printed amount is the grand total of all categories, formatted with
                        // two decimals.
                        String amountStr = NumberFormatUtils.formatDecimals(totalAmount, 2);

                        printDialog = LoadingDialogs.showLoading(context, "正在进行打印");
                        // Both callbacks dismiss the print dialog; a failure also names the
                        // failing device in a toast.
                        ReceiptPrinter.getInstance().printInventoryReport(products, amountStr, new PrinterConnectionManager.ConnectionCallback() {
                            @Override
                            public void onFinished() {

                                DialogUtils.dismissDialog(printDialog);
                            }

                            @Override
                            public void onFailure(BluetoothDevice device) {

                                DialogUtils.dismissDialog(printDialog);
                                ToastUtils.showToast(context, String.format("打印机【%s】打印失败", device.getName()));
                            }
                        });
                    } else {
                        // The "not connected" dialog is dismissed after 300 ms by a task posted on
                        // the title view.
                        printDialog = LoadingDialogs.showLoading(context, "未连接");
                        titleView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.dismissDialog(printDialog);
                            }
                        }, 300);
                    }
                } else {
                    ToastUtils.showToast(context, "蓝牙已经关闭");
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Every path through the print item ends here and reports the item as handled.
        return true;
    }

    private int printPosition;
    private List<BluetoothDevice> bluetoothDevices;
}
