package com.melvaren.app.ui.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.widget.textview.MoneyTextView;

import java.util.List;

/**
 * 欠款列表适配器
 */
public class DebtListAdapter extends BaseAdapter {

    private final Context context;
    private final List<DebtItem> items;
    /**
     * 0 表示应付款, 其它表示应收款
     */
    private final int debtType;

    public DebtListAdapter(Context context, List<DebtItem> items, int debtType) {
        this.context = context;
        this.items = items;
        this.debtType = debtType;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_account_debt, parent, false);
        }
        DebtItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.debt_item_name_tv)).setText(item.name);
        String countText = (debtType == 0 ? "未付单据" : "未收单据") + item.count + "笔";
        ((TextView) convertView.findViewById(R.id.debt_item_count_tv)).setText(countText);
        ((MoneyTextView) convertView.findViewById(R.id.debt_item_amount_tv)).setAmount(item.amount);
        return convertView;
    }
}
