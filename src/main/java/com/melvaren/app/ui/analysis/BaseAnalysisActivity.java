package com.melvaren.app.ui.analysis;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.analysis.fragment.AnalysisGridFragment;
import com.melvaren.app.util.BluetoothUtils;
import com.melvaren.app.util.DateUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.NumberFormatUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.analysis.AnalysisBean;
import com.melvaren.app.widget.bluetooth.PrinterConnectionManager;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.Calendar;

/**
 * 进货、出货、毛利分析的基类: 读取本月 (1日零点到今天结束) 的报表, 头部显示汇总, 下面是表格;
 * 打印时选择按交易日期、商品分类、商品名称中的哪几项打印.
 */
public abstract class BaseAnalysisActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LOADER_REPORT = 1;

    private View headerLayout;
    private TextView periodTv, amountTv, profitTv, profitRateTv;
    private View contentLayout, emptyView;

    private long beginningInSecond;
    private long endingInSecond;

    /**
     * 最近一次加载是否有报表, 没有时不能打印
     */
    private boolean hasReport;

    private Dialog loadingDialog;
    private Dialog printDialog;

    /**
     * 报表加载完成, 子类解析后调用 showAnalysisBean 和 replaceFragment, 或 showEmptyState
     */
    protected abstract void onDataLoaded(Cursor cursor);

    /**
     * 头部的标题
     */
    protected abstract void applyTitle(TextView titleTextView);

    /**
     * 打印选中的项, which 的下标与 getColumnNames 相同
     */
    protected abstract void printSelected(boolean[] which, PrinterConnectionManager.ConnectionCallback listener);

    /**
     * 打印可选的项
     */
    protected abstract String[] getColumnNames();

    /**
     * 打印选项的默认勾选, 长度与 getColumnNames 相同
     */
    protected abstract boolean[] getDefaultChecks();

    /**
     * 报表路径, 如 calculate/analysisPurchase
     */
    protected abstract String getRequestPath();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
        initViews();
        initActionBar();
        initData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        headerLayout = findViewById(R.id.analysis_header_ly);
        periodTv = (TextView) findViewById(R.id.analysis_period_tv);
        amountTv = (TextView) findViewById(R.id.analysis_amount_tv);
        profitTv = (TextView) findViewById(R.id.analysis_profit_tv);
        profitRateTv = (TextView) findViewById(R.id.analysis_profit_rate_tv);
        contentLayout = findViewById(R.id.analysis_content_ly);
        emptyView = findViewById(R.id.analysis_empty_bg);
        applyTitle((TextView) findViewById(R.id.analysis_title_tv));
    }

    @Override
    protected void initData() {
        super.initData();
        Calendar calendar = DateUtils.setStartOfDay(Calendar.getInstance());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        beginningInSecond = calendar.getTimeInMillis() / 1000;
        endingInSecond = DateUtils.getEndOfDay(System.currentTimeMillis() / 1000);
        periodTv.setText(DateUtils.formatTimestamp((int) beginningInSecond, "yyyy-MM-dd") + " ~ "
                + DateUtils.formatTimestamp((int) endingInSecond, "yyyy-MM-dd"));

        // 报表结果到达时关闭
        loadingDialog = LoadingDialogs.showLoading(context, getString(R.string.loading));
        getSupportLoaderManager().initLoader(LOADER_REPORT, null, this);
    }

    /**
     * 头部背景色
     */
    protected void setHeaderColor(int colorRes) {
        headerLayout.setBackgroundColor(ContextCompat.getColor(context, colorRes));
    }

    protected void showAnalysisBean(AnalysisBean bean) {
        hasReport = true;
        contentLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        amountTv.setText(NumberFormatUtils.formatMoney(bean.totalAmount));
        int profitVisibility = bean.hasProfit ? View.VISIBLE : View.GONE;
        profitTv.setVisibility(profitVisibility);
        profitRateTv.setVisibility(profitVisibility);
        profitTv.setText(getString(R.string.analysis_profit) + " " + NumberFormatUtils.formatMoney(bean.totalProfit));
        profitRateTv.setText(getString(R.string.analysis_profit_rate) + " " + AnalysisGridFragment.percent(bean.profitRate));
    }

    protected void showEmptyState() {
        hasReport = false;
        contentLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    protected void replaceFragment(Fragment fragment, int containerId) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = Uri.parse(ProviderUris.CalculateUris.calculateRootUri(getPackageName()) + getRequestPath())
                .buildUpon()
                .appendQueryParameter("beginning_date_in_second", String.valueOf(beginningInSecond))
                .appendQueryParameter("ending_date_in_second", String.valueOf(endingInSecond))
                .build();
        return new CursorLoader(context, uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        DialogUtils.dismissDialog(loadingDialog);
        onDataLoaded(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_print, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.item_menu_print) {
            return super.onOptionsItemSelected(item);
        }
        if (!hasReport) {
            ToastUtils.showToast(context, getString(R.string.analysis_empty));
        } else if (!BluetoothUtils.isBluetoothEnabled(BluetoothAdapter.getDefaultAdapter())) {
            ToastUtils.showToast(context, "蓝牙已经关闭");
        } else if (!PrinterConnectionManager.getInstance().hasConnections()) {
            ToastUtils.showToast(context, "未连接");
        } else {
            choosePrintItems();
        }
        return true;
    }

    /**
     * 勾选要打印的项, 确定后逐项打印
     */
    private void choosePrintItems() {
        final boolean[] which = getDefaultChecks().clone();
        new AlertDialog.Builder(context)
                .setTitle(R.string.analysis_print_choose)
                .setMultiChoiceItems(getColumnNames(), which, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index, boolean isChecked) {
                        which[index] = isChecked;
                    }
                })
                .setPositiveButton(R.string.analysis_print, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        printDialog = LoadingDialogs.showLoading(context, "正在进行打印");
                        // 回调来自打印线程
                        printSelected(which, new PrinterConnectionManager.ConnectionCallback() {
                            @Override
                            public void onFinished() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.dismissDialog(printDialog);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final BluetoothDevice device) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(context, String.format("打印机【%s】打印失败", device.getName()));
                                    }
                                });
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
