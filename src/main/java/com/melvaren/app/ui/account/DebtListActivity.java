/*
 * Shows the payable or receivable debts grouped by counterparty. The integer extra "manifest_type"
 * selects the type, with 0 meaning payables. A CursorLoader with id 0 reads the counterparty
 * report from the content provider. handleLoadedCursor parses it into a report plus payable and
 * receivable lists, keeps the one matching debtType in arapList, and loadData runs a DebtDataTask
 * on it. refreshViews fills either the list header and adapter or the no-record layout from
 * report, contactsByUuid and manifestsByUuid. Tapping a row opens the detail page with request
 * code 0, and onActivityResult adjusts report and the maps for settled manifests before redrawing.
 */
package com.melvaren.app.ui.account;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.account.adapter.DebtItem;
import com.melvaren.app.ui.account.adapter.DebtListAdapter;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.CounterPartyARAP;
import com.melvaren.lib.modcore.model.CounterPartyARAPReport;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.lib.modservice.converter.CursorModelParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 欠款列表页面
 */
public class DebtListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {

    /**
     * Read from the "manifest_type" extra. The value -1 means the extra was absent and closes the
     * page in onCreate; 0 selects payables and any other value receivables.
     */
    private int debtType;
    private SwipeMenuListView debtListView;

    private MoneyTextView totalAmountTv;
    private TextView totalAmountDescTv;
    private MoneyTextView thisMonthAddedTv;
    private MoneyTextView thisMonthPayedTv;
    private TextView thisMonthPayedDescTv;

    private LinearLayout noRecordLayout;
    private TextView emptyTotalAmountDescTv;
    private TextView emptyThisMonthPayedDescTv;
    private MoneyTextView emptyThisMonthAddedTv;
    private MoneyTextView emptyThisMonthPayedTv;


    /**
     * Report parsed from the loader cursor. refreshViews reads its this-month and total figures,
     * and onActivityResult rewrites them after a settlement.
     */
    private CounterPartyARAPReport report;
    /**
     * Counterparty rows for the current debtType, in display order. A list position minus one (for
     * the header) indexes into it.
     */
    private List<CounterPartyARAP> arapList;

    Dialog loadingDialog;
    private DebtDataTask loadTask;

    /**
     * Both maps are keyed by counterparty UUID, and refreshViews requires an entry in each of them
     * for every counterparty in arapList.
     */
    Map<String, Contacts> contactsByUuid = new HashMap<>();
    Map<String, List<Manifest>> manifestsByUuid = new HashMap<>();

    /**
     * Launches this page with the debt type under the same extra key that onCreate reads.
     */
    public static void start(Context context, int debtType) {
        Intent intent = new Intent(context, DebtListActivity.class);
        intent.putExtra("manifest_type", debtType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_debt);
        debtType = getIntent().getIntExtra("manifest_type", -1);
        // Without a type extra there is no way to pick labels or a list, so the page closes before
        // any view setup.
        if (debtType == -1) {
            finish();
        } else {
            findViews();
            initViews();
            initListeners();
        }
    }

    @Override
    protected String getPageName() {
        return "债务列表页面";
    }

    @Override
    protected void findViews() {
        super.findViews();

        LayoutInflater inflater = LayoutInflater.from(context);

        debtListView = (SwipeMenuListView) findViewById(R.id.account_debt_lv);
        // Inflating with the list as parent but attachToRoot false gives the header correct layout
        // params, while addHeaderView does the attaching. The header takes list position 0.
        View headerView = inflater.inflate(R.layout.header_account_debt_detail, debtListView, false);
        totalAmountTv = (MoneyTextView) headerView.findViewById(R.id.account_total_amount_tv);
        totalAmountDescTv = (TextView) headerView.findViewById(R.id.account_total_amount_desc_tv);
        thisMonthAddedTv = (MoneyTextView) headerView.findViewById(R.id.account_this_month_added_tv);
        thisMonthPayedTv = (MoneyTextView) headerView.findViewById(R.id.account_this_month_payed_tv);
        thisMonthPayedDescTv = (TextView) headerView.findViewById(R.id.account_this_month_payed_desc_tv);
        debtListView.addHeaderView(headerView);

        noRecordLayout = (LinearLayout) findViewById(R.id.account_debt_no_record_ll);
        // The same summary layout is inflated a second time for the empty state and placed first
        // in the no-record layout, so the summary shows even when the list is hidden. The
        // total-amount view of this copy is not kept.
        View emptyView = inflater.inflate(R.layout.header_account_debt_detail, noRecordLayout, false);
        emptyTotalAmountDescTv = (TextView) emptyView.findViewById(R.id.account_total_amount_desc_tv);
        emptyThisMonthPayedDescTv = (TextView) emptyView.findViewById(R.id.account_this_month_payed_desc_tv);
        emptyThisMonthAddedTv = (MoneyTextView) emptyView.findViewById(R.id.account_this_month_added_tv);
        emptyThisMonthPayedTv = (MoneyTextView) emptyView.findViewById(R.id.account_this_month_payed_tv);
        noRecordLayout.addView(emptyView, 0);
    }


    @Override
    protected void initViews() {
        super.initViews();

        // 0表示应付款，其它表示应收款
        if (debtType == 0) {
            setTitleText("应付款");
            totalAmountDescTv.setText("应付总额");
            thisMonthPayedDescTv.setText("本月已付");
            emptyTotalAmountDescTv.setText("应付总额");
            emptyThisMonthPayedDescTv.setText("本月已付");
        } else {
            setTitleText("应收款");
            totalAmountDescTv.setText("应收总额");
            thisMonthPayedDescTv.setText("本月已收");
            emptyTotalAmountDescTv.setText("应收总额");
            emptyThisMonthPayedDescTv.setText("本月已收");
        }

        // Loader id 0 is the only id that onCreateLoader and handleLoadedCursor act on.
        getLoaderManager().initLoader(0, null, this);

        // The dialog stays up while the cursor loads. loadData reuses this same instance rather
        // than creating a second one.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.showLoading(this, null);
        } else {
            loadingDialog.show();
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        debtListView.setOnItemClickListener(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        // A null projection, selection and sort order request every column and row at the
        // counterparties URI. Any other id yields a null loader.
        switch (id) {
            case 0:
                Uri apiUri = ProviderUris.CounterPartyUris.counterPartiesUri(getPackageName());
                cursorLoader = new CursorLoader(context, apiUri, null, null, null, null);
                break;
            default:
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        handleLoadedCursor(loader, data);
    }

    public void handleLoadedCursor(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0:
                report = new CounterPartyARAPReport();
                ArrayList<CounterPartyARAP> receiptList = new ArrayList<>();
                ArrayList<CounterPartyARAP> payList = new ArrayList<>();
                // The parser fills report and splits the rows into the receivable and payable
                // lists. Only a result of 0 goes on to pick a list and start loading.
                int result = CursorModelParser.parseARAPReport(data, report, receiptList, payList);
                if (result == 0) {

                    // arapList now refers to the freshly parsed list, replacing any earlier one on
                    // reload.
                    if (debtType == 0) {
                        arapList = payList;
                    } else {
                        arapList = receiptList;
                    }

                    loadData();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void loadData() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.showLoading(this, null);
        } else {
            loadingDialog.show();
        }

        // Only a task in RUNNING state is cancelled. cancel(false) does not interrupt the worker,
        // but a cancelled AsyncTask delivers onCancelled instead of onPostExecute, so the older
        // run's onPostExecute is skipped.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
            loadTask.cancel(false);

        // The task receives this activity twice, along with arapList and debtType.
        loadTask = new DebtDataTask(this, this, arapList, debtType);
        loadTask.execute();
    }

    final void refreshViews() {
        // A null or empty list shows the no-record layout with only this month's added and paid
        // figures. The total appears only in the list header.
        if (arapList == null || arapList.size() == 0) {
            noRecordLayout.setVisibility(View.VISIBLE);
            debtListView.setVisibility(View.GONE);

            if (debtType == 0) {
                // Math.abs is applied to every figure, so the display shows magnitudes whatever
                // the stored sign.
                emptyThisMonthAddedTv.setAmount(Math.abs(report.getThisMonthAPAmountNew()));
                emptyThisMonthPayedTv.setAmount(Math.abs(report.getThisMonthAPAmountPayed()));
            } else {
                emptyThisMonthAddedTv.setAmount(Math.abs(report.getThisMonthARAmountNew()));
                emptyThisMonthPayedTv.setAmount(Math.abs(report.getThisMonthARAmountPayed()));
            }

        } else {
            noRecordLayout.setVisibility(View.GONE);
            debtListView.setVisibility(View.VISIBLE);

            if (debtType == 0) {
                totalAmountTv.setAmount(Math.abs(report.getTotalAPAmount()));
                thisMonthAddedTv.setAmount(Math.abs(report.getThisMonthAPAmountNew()));
                thisMonthPayedTv.setAmount(Math.abs(report.getThisMonthAPAmountPayed()));
            } else {
                totalAmountTv.setAmount(Math.abs(report.getTotalARAmount()));
                thisMonthAddedTv.setAmount(Math.abs(report.getThisMonthARAmountNew()));
                thisMonthPayedTv.setAmount(Math.abs(report.getThisMonthARAmountPayed()));
            }

            // 需要创建一个适配器
            final List<DebtItem> data = new ArrayList<>();
            // One DebtItem is built per counterparty in arapList order, which keeps adapter rows
            // aligned with the indices onItemClick uses. For example, a counterparty with
            // manifests of -30 and 20 gets amount 50 and count 2.
            for (CounterPartyARAP arap : arapList) {
                String counterPartyUUID = arap.getCounterPartyUUID();
                List<Manifest> totalList = manifestsByUuid.get(counterPartyUUID);
                DebtItem item = new DebtItem();
                item.amount = sumAbsAmounts(totalList);
                item.count = totalList.size();

                Contacts contacts = contactsByUuid.get(counterPartyUUID);
                // A blank name falls back to the UUID. Otherwise the label is the name, or
                // name/phone when a phone is present; for example, name "A" with phone "1" becomes
                // "A/1".
                if (TextUtils.isEmpty(contacts.getName())) {
                    item.name = contacts.getUuid();
                } else {
                    item.name = contacts.getName();
                    String tel = contacts.getPhone();
                    if (!TextUtils.isEmpty(tel))
                        item.name = item.name.concat("/").concat(tel);
                }
                data.add(item);
            }
            // A new adapter is built on each call, so refreshViews can be rerun after settlements
            // to redraw from scratch.
            DebtListAdapter adapter = new DebtListAdapter(this, data, debtType);
            debtListView.setAdapter(adapter);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop the background task, dismiss a showing dialog so its window is not
        // leaked, then drop loader 0 before the base teardown.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
            loadTask.cancel(false);

        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();

        LoaderManager manager = getLoaderManager();
        manager.destroyLoader(0);

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view added in findViews, so rows start at 1 and map to arapList
        // index position - 1.
        if (position == 0)
            return;
        CounterPartyARAP arap = arapList.get(position - 1);
        Contacts contacts = contactsByUuid.get(arap.getCounterPartyUUID());
        // The raw cast relies on the stored list being an ArrayList, which the parcelable list
        // passed on requires.
        ArrayList<Manifest> manifests = (ArrayList) manifestsByUuid.get(arap.getCounterPartyUUID());
        // Request code 0 is the one onActivityResult handles as a completed settlement.
        DebtDetailActivity.start(this, 0, debtType, contacts, manifests);
    }

    /**
     * Sums the magnitude of each manifest's final amount; for example, -30 and 20 give 50, and an
     * empty list gives 0.
     */
    private double sumAbsAmounts(List<Manifest> list) {
        double result = 0;
        for (Manifest manifest : list) {
            double amount = manifest.calculateFinalAmount();
            if (amount < 0)
                amount = -amount;
            result += amount;
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data is processed. It is expected to hold the
        // counterparty under "contacts" and the settled manifests under "manifests".
        if (resultCode != RESULT_OK || data == null)
            return;

        switch (requestCode) {
            // 债务已经结算了，需要刷新整个界面了
            case 0: {
                Contacts contacts = data.getParcelableExtra("contacts");
                List<Manifest> list = data.getParcelableArrayListExtra("manifests");
                String counterPartyUuid = contacts.getUuid();
                CounterPartyARAP arap = findArapByUuid(counterPartyUuid);
                List<Manifest> oldList = manifestsByUuid.get(counterPartyUuid);
                // An unknown counterparty or an empty settled list leaves everything unchanged.
                if (arap == null || list == null || list.size() == 0)
                    return;

                // 1.更新统计金额
                double amount = sumAbsAmounts(list);
                // The settled amount moves from the total to this month's paid figure. For
                // example, total 500, paid 100 and settled 150 give paid 250 and total 350. Stored
                // values are replaced by their magnitudes.
                if (debtType == 0) {
                    double newThisMonthAmount = Math.abs(report.getThisMonthAPAmountPayed()) + amount;
                    double newTotalAmount = Math.abs(report.getTotalAPAmount()) - amount;

                    report.setThisMonthAPAmountPayed(newThisMonthAmount);
                    report.setTotalAPAmount(newTotalAmount);
                } else {
                    double newThisMonthAmount = Math.abs(report.getThisMonthARAmountPayed()) + amount;
                    double newTotalAmount = Math.abs(report.getTotalARAmount()) - amount;

                    report.setThisMonthARAmountPayed(newThisMonthAmount);
                    report.setTotalARAmount(newTotalAmount);
                }

                // 2.如果是全部的话
                if (list.size() == oldList.size()) {
                    // 移除arap
                    arapList.remove(arap);
                    // 移除contactsByUUid
                    contactsByUuid.remove(counterPartyUuid);
                    // 移除manifestsByUuid
                    manifestsByUuid.remove(counterPartyUuid);
                } else {
                    // If as many manifests come back as the counterparty had, it is dropped from
                    // arapList and both maps. With fewer, only the returned manifests are removed
                    // by id, and the row remains with a smaller count and amount.
                    removeManifests(counterPartyUuid, list);
                }

                // 3.刷新界面
                refreshViews();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Linear search by UUID that returns the first match, or null.
     */
    private CounterPartyARAP findArapByUuid(String uuid) {
        for (CounterPartyARAP arap : arapList) {
            if (uuid.equals(arap.getCounterPartyUUID())) {
                return arap;
            }
        }
        return null;
    }

    private void removeManifests(String counterPartyUuid, List<Manifest> list) {
        for (Manifest manifest : list) {
            removeManifest(counterPartyUuid, manifest);
        }
    }

    /**
     * Removes every stored entry whose id equals the given manifest's id. The removal goes through
     * the iterator so the list can shrink during the walk.
     */
    private void removeManifest(String counterPartyUuid, Manifest manifest) {
        List<Manifest> list = manifestsByUuid.get(counterPartyUuid);
        Iterator<Manifest> iterator = list.listIterator();
        if (iterator == null)
            return;
        Manifest tmp;
        while (iterator.hasNext()) {
            tmp = iterator.next();
            if (tmp.getId().equals(manifest.getId()))
                iterator.remove();
        }
    }
}
