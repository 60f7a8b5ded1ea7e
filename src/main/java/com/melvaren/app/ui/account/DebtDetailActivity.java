package com.melvaren.app.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.DateUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.ArrayList;

/**
 * 欠款明细: 一个往来对象的欠款单据, 勾选要结算的单据后去收款/付款.
 * 结算完成后返回 "contacts" 和已结算的 "manifests".
 */
public class DebtDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_SETTLE = 1;

    /**
     * 0 表示应付款, 其它表示应收款
     */
    private int debtType;
    private Contacts contacts;
    private ArrayList<Manifest> manifests;

    private ListView listView;
    private MoneyTextView selectedAmountTv;

    /**
     * 结算中的单据
     */
    private ArrayList<Manifest> selectedManifests;

    public static void start(Activity activity, int requestCode, int debtType, Contacts contacts, ArrayList<Manifest> manifests) {
        Intent intent = new Intent(activity, DebtDetailActivity.class);
        intent.putExtra("debt_type", debtType);
        intent.putExtra("contacts", contacts);
        intent.putParcelableArrayListExtra("manifests", manifests);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getPageName() {
        return "债务明细";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_debt_detail);

        Intent intent = getIntent();
        debtType = intent.getIntExtra("debt_type", -1);
        contacts = intent.getParcelableExtra("contacts");
        manifests = intent.getParcelableArrayListExtra("manifests");
        if (debtType == -1 || contacts == null || manifests == null) {
            finish();
            return;
        }

        findViews();
        initViews();
        initActionBar();
    }

    @Override
    protected void findViews() {
        super.findViews();
        listView = (ListView) findViewById(R.id.debt_detail_lv);
        selectedAmountTv = (MoneyTextView) findViewById(R.id.debt_detail_selected_amount_tv);
    }

    @Override
    protected void initViews() {
        super.initViews();
        String name = TextUtils.isEmpty(contacts.getName()) ? contacts.getUuid() : contacts.getName();
        setTitleText(name);
        ((TextView) findViewById(R.id.debt_detail_amount_title_tv)).setText(debtType == 0 ? "已选应付" : "已选应收");
        TextView settleButton = (TextView) findViewById(R.id.debt_detail_settle_btn);
        settleButton.setText(debtType == 0 ? "付款" : "收款");
        settleButton.setOnClickListener(this);

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ManifestAdapter());
        // 默认全部勾选
        for (int i = 0; i < manifests.size(); i++) {
            listView.setItemChecked(i, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                showSelectedAmount();
            }
        });
        showSelectedAmount();
    }

    private ArrayList<Manifest> getCheckedManifests() {
        ArrayList<Manifest> checked = new ArrayList<>();
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        for (int i = 0; i < manifests.size(); i++) {
            if (positions != null && positions.get(i)) {
                checked.add(manifests.get(i));
            }
        }
        return checked;
    }

    private void showSelectedAmount() {
        double amount = 0;
        for (Manifest manifest : getCheckedManifests()) {
            amount += Math.abs(manifest.calculateFinalAmount());
        }
        selectedAmountTv.setAmount(amount);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.debt_detail_settle_btn) {
            selectedManifests = getCheckedManifests();
            if (selectedManifests.isEmpty()) {
                ToastUtils.showToast(context, "请选择单据");
            } else {
                DebtSettlementActivity.start(this, REQUEST_CODE_SETTLE, debtType, contacts, selectedManifests);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 结算成功: 把往来对象和已结算的单据交回欠款列表
        if (requestCode == REQUEST_CODE_SETTLE && resultCode == RESULT_OK && selectedManifests != null) {
            Intent result = new Intent();
            result.putExtra("contacts", contacts);
            result.putParcelableArrayListExtra("manifests", selectedManifests);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    private class ManifestAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return manifests.size();
        }

        @Override
        public Object getItem(int position) {
            return manifests.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_debt_manifest, parent, false);
            }
            Manifest manifest = manifests.get(position);
            ((CheckBox) convertView.findViewById(R.id.debt_manifest_cb)).setChecked(listView.isItemChecked(position));
            String date = DateUtils.formatTimestamp((int) manifest.getDateInSecond(), "yyyy-MM-dd");
            ((TextView) convertView.findViewById(R.id.debt_manifest_date_tv)).setText(date);
            ((MoneyTextView) convertView.findViewById(R.id.debt_manifest_amount_tv)).setAmount(Math.abs(manifest.calculateFinalAmount()));
            return convertView;
        }
    }
}
