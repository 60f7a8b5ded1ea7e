/*
 * Shows one manifest, loaded by its id from a content provider, with its date, counterpart,
 * totals, payment method, remark and product lines, and can print it over Bluetooth. onCreate
 * binds the print presenter, reads manifestId and manifestType from the intent, and closes at once
 * when the id is empty; otherwise it wires the views, starts loader 0 and calls
 * printService.load(). onLoadFinished fills the header and the footer views inside the list, sets
 * or refreshes the product adapter and starts a ManifestRefreshTask, which is restarted each time
 * scrolling stops. The printer gets the manifest from the loader and bookInfo from setBookInfo.
 */
package com.melvaren.app.ui.manifest;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvaren.app.application.AppPrefs;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.ManifestPrintPresenter;
import com.melvaren.app.util.BluetoothUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.listener.BookInfoListener;
import com.melvaren.app.ui.manifest.adapter.ManifestProductAdapter;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.printer.ManifestPrinter;
import com.melvaren.app.widget.printer.PrintCallback;
import com.melvaren.app.widget.bluetooth.PrinterConnectionManager;
import com.melvaren.app.widget.textview.DiscountTextView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.util.TransactionFormatter;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 货单详情页。
 */
public class ManifestDetailActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        AbsListView.OnScrollListener, BookInfoListener {

    /**
     * Supplied through setBookInfo and passed to the printer; null until that callback runs.
     */
    private BookInfo bookInfo;
    private ManifestPrintPresenter printService;
    /**
     * Progress dialog of the latest print attempt, shared with the print callbacks that dismiss
     * it.
     */
    Dialog dialog;

    /**
     * Key appended to the manifest provider URI; replaced in onCreate by the intent extra.
     */
    private String manifestId = "";
    /**
     * Read from the intent with 0 as the default, and only passed on to the product adapter.
     */
    private int manifestType;

    private TextView manifestIdTextView; // 货单流水号
    private TextView createTimeTextView; // 生成时间

    private TextView creatorTextView; // 供应商/客户
    private TextView payWayTextView;    // 支付方式
    private TextView remarkTextView;        //备注
    ListView productListView; // 商品列表

    private MoneyTextView totalCostView; // 总价
    private DiscountTextView discountView; // 折扣
    private LinearLayout changeLayout;
    private MoneyTextView changeAmountView; //抹零金额
    private TextView finalCostTitleView; // 实收实付
    private MoneyTextView finalCostView; // 最终收付金额

    ManifestProductAdapter productAdapter;

    /**
     * The current refresh task, cancelled whenever a new one is created.
     */
    private ManifestRefreshTask loadTask;

    /**
     * Set by onLoadFinished when exactly one row matches; null before the first load.
     */
    private Manifest manifest;

    @Override
    protected String getTitleText() {
        return "货单详情";
    }

    @Override
    protected void initViews() {
        super.initViews();
        manifestIdTextView = (TextView) findViewById(R.id.manifest_detail_manifest_id_tv);
        createTimeTextView = (TextView) findViewById(R.id.manifest_detail_create_time_tv);
        creatorTextView = (TextView) findViewById(R.id.manifest_detail_creator_tv);
        productListView = (ListView) findViewById(R.id.manifest_detail_product_lv);

        // 添加listView的footerView
        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_manifest_detail_lv, null);
        // The footer holds the totals, payment and remark views, so they are looked up in
        // footerView rather than the activity layout, and they scroll below the products.
        productListView.addFooterView(footerView, "FOOTER", true);

        totalCostView = (MoneyTextView) footerView.findViewById(R.id.manifest_detail_total_cost_tv);
        discountView = (DiscountTextView) footerView.findViewById(R.id.manifest_detail_discount_tv);
        changeLayout = (LinearLayout)footerView.findViewById(R.id.manifest_detail_change_ly);
        changeAmountView = (MoneyTextView) footerView.findViewById(R.id.manifest_detail_change_tv);
        finalCostTitleView = (TextView) footerView.findViewById(R.id.manifest_detail_final_cost_title_tv);
        finalCostView = (MoneyTextView) footerView.findViewById(R.id.manifest_detail_final_cost_tv);
        payWayTextView = (TextView) footerView.findViewById(R.id.manifest_detail_pay_way_tv);
        remarkTextView = (TextView) footerView.findViewById(R.id.manifest_detail_remark_tv);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText("货单详情");
        // Only the id header is filled here; the date header waits for the loaded manifest.
        String manifestIdStr = String.format(getString(R.string.manifest_detail_manifest_id), manifestId);
        manifestIdTextView.setText(manifestIdStr);

        // 开启获取货单数据的加载器
        getSupportLoaderManager().initLoader(0, null, this);
        // printService is only assigned in bindPresenter, so the presenter must already have been
        // delivered there before this line runs.
        printService.load();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        productListView.setOnScrollListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binding happens before super.onCreate so that the presenter is in place by the time
        // initData uses printService.
        PresenterBinder.bind(this, ManifestPrintPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manifest_detail);

        manifestId = getIntent().getStringExtra("manifestId");
        manifestType = getIntent().getIntExtra("manifestType",0);
        // An empty or missing id ends the screen without building views or starting the loader.
        if (TextUtils.isEmpty(manifestId)) {
            Toast.makeText(context, "没有此货单.", Toast.LENGTH_LONG).show();
            finish();
        } else {
            initViews();
            initActionBar();
            initData();
            initListeners();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_print, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportLoaderManager().destroyLoader(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_menu_print: {
                // Printing requires, in order, Bluetooth on, the preference allowing it and at
                // least one printer connection; each failed check shows its own message instead.
                if (BluetoothUtils.isBluetoothEnabled(BluetoothAdapter.getDefaultAdapter())) {
                    // 打印
                    if (AppPrefs.isManifestDetailCanPrint()) {
                        if (PrinterConnectionManager.getInstance().hasConnections()) {
                            // 获得打印相关配置信息
                            dialog = LoadingDialogs.showLoading(context, "正在进行打印");
                            ManifestPrinter printer = ManifestPrinter.getInstance();
                            // Print options are read from preferences on every tap, so a settings
                            // change applies to the next print.
                            boolean printProductName = AppPrefs.isPrintProductName();
                            boolean printPrice = AppPrefs.isPrintPrice();
                            boolean printRemark = AppPrefs.isPrintRemark();
                            boolean printQuantity = AppPrefs.isPrintQuantity();
                            printer.print(bookInfo, manifest, printProductName, printPrice, printRemark, printQuantity, new PrintCallback() {

                                @Override
                                public void onPrintSuccess() {
                                    // Posting through titleView runs the dismiss on the UI thread
                                    // and keeps the dialog up for 300 ms after success.
                                    titleView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtils.dismissDialog(dialog);
                                        }
                                    }, 300);
                                }

                                @Override
                                public void onPrintError(final BluetoothDevice device) {
                                    // The toast is posted to the UI thread so it appears whichever
                                    // thread reports the failure, and it names the failing device.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(context, "设备 " + device.getName() + " 打印失败");
                                        }
                                    });
                                }
                            });
                        } else {
                            // With no connection, the loading dialog serves as a brief notice and
                            // is closed after 300 ms.
                            dialog = LoadingDialogs.showLoading(context, "未连接");
                            titleView.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    DialogUtils.dismissDialog(dialog);
                                }
                            }, 300);
                        }
                    } else {
                        ToastUtils.showToast(context, "货单详情已被设备为不可打印");
                    }
                } else {
                    ToastUtils.showToast(context, "蓝牙已经关闭");
                }
            }
            break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader;
        switch (id) {
            case 0:
                // Row URI is this package's manifest directory URI with the id appended as the
                // last path segment.
                Uri uri = Uri.withAppendedPath(ProviderUris.ManifestUris.manifestDirUri(getPackageName()), manifestId);
                loader = new CursorLoader(context, uri, null, null, null, null);
                break;
            default:
                // Any other id gets no loader.
                loader = null;
                break;
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0:
                // 解析货单
                List<Manifest> list = CursorModelParser.parseManifests(data);
                // Exactly one row must match; zero rows or duplicates close the screen after a
                // toast.
                if (list.size() != 1) {
                    ToastUtils.showToast(this, "货单号有误");
                    finish();
                } else {
                    manifest = list.get(0);
                    //添加日期
                    String dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                            .format(new Date(manifest.getDateInSecond() * 1000L)); // 毫秒
                    // dateStr above turns the stored seconds into milliseconds by multiplying by
                    // the long 1000L, so the product is computed in long arithmetic, then formats
                    // it as year-month-day.
                    String text = String.format(this.getString(R.string.manifest_detail_manifest_date),dateStr);
                    createTimeTextView.setText(text);
                    totalCostView.setAmount(manifest.getAmount());
                    discountView.setDiscount(manifest.getDiscount());
                    // 抹零
                    final double eraseAmount = manifest.getEraseAmount();
                    // A zero erase amount hides the row; any other value is shown negated, so an
                    // erase amount of 0.5 appears as -0.5.
                    if (new BigDecimal(eraseAmount).equals(BigDecimal.ZERO)){
                        changeLayout.setVisibility(View.GONE);
                    } else {
                        changeLayout.setVisibility(View.VISIBLE);
                        changeAmountView.setAmount(-eraseAmount);
                    }
                    payWayTextView.setText(manifest.getManifestPayMethod());
                    // 根据货单类型设置收付标题及供应商/客户
                    String creatorStr;
                    // Types 0 and 2 are shown as paid out, with the seller as supplier; every
                    // other type is shown as received, with the buyer as customer. A null name
                    // appears as the text null through String.valueOf.
                    if (manifest.getType() == 0 || manifest.getType() == 2) {
                        finalCostTitleView.setText("实付");
                        creatorStr = String.format(this.getString(R.string.manifest_detail_manifest_supplier),
                                String.valueOf(manifest.getSellerName()));
                    } else {
                        finalCostTitleView.setText("实收");
                        creatorStr = String.format(this.getString(R.string.manifest_detail_manifest_customer),
                                String.valueOf(manifest.getBuyerName()));
                    }
                    //  最终收付方式金额
                    if (manifest.isHasManifestPayed()){
                        // Unpaid manifests show 0.0 as the final amount instead of the calculated
                        // one.
                        finalCostView.setAmount(manifest.calculateFinalAmount());
                    } else {
                        finalCostView.setAmount(0.0);
                    }
                    creatorTextView.setText(creatorStr);
                    //  备注
                    String remark = manifest.getManifestRemark();
                    // An empty remark falls back to a summary of the product lines from
                    // TransactionFormatter; with no lines, the empty remark is kept.
                    if (TextUtils.isEmpty(remark) && manifest.getManifestTransactions() != null) {
                        remark = TransactionFormatter.format(Arrays.asList(manifest.getManifestTransactions()));
                    }
                    remarkTextView.setText(remark);

                    // The adapter is created once; later loads swap the transaction array into it
                    // and notify, so the list keeps the same adapter.
                    if (productAdapter == null) {
                        productAdapter = new ManifestProductAdapter(context, manifest.getManifestTransactions(), manifestType);
                        productListView.setAdapter(productAdapter);
                    } else {
                        productAdapter.setTransactions(manifest.getManifestTransactions());
                        productAdapter.notifyDataSetChanged();
                    }

                    // 当整个货单信息加载完成后，开启子线程加载子项的信息
                    if (loadTask != null) {
                        // Any previous task is cancelled before a new one is created and started
                        // for this activity.
                        loadTask.cancel(false);
                    }
                    loadTask = new ManifestRefreshTask(this);
                    loadTask.execute();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Each time the list comes to rest, the current task is cancelled and a fresh one is
        // started, as after a load; onScroll itself does nothing.
        if (scrollState == SCROLL_STATE_IDLE) {
            // 停止滑动时，重新开启加载任务
            if (loadTask != null) {
                loadTask.cancel(false);
            }
            loadTask = new ManifestRefreshTask(this);
            loadTask.execute();
        }
    }

    @Override
    public void bindPresenter(BasePresenter presenter) {
        super.bindPresenter(presenter);
        // Only a ManifestPrintPresenter is kept here; any other presenter is handled by the base
        // class alone.
        if (presenter instanceof ManifestPrintPresenter) {
            printService = (ManifestPrintPresenter) presenter;
        }
    }

    @Override
    public void setBookInfo(BookInfo bookInfo) {
        // Arrives through BookInfoListener and is stored for the next print.
        this.bookInfo = bookInfo;
    }
}
