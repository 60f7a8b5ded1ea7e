package com.melvaren.app.ui.manifest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.SKUValue;

import java.math.BigDecimal;

/**
 * 货单详情的商品行: 商品名、规格、数量和单价(进货为进价, 其它为售价)
 */
public class ManifestProductAdapter extends BaseAdapter {

    private final Context context;
    private Manifest.ManifestTransaction[] transactions;
    private final int manifestType;

    public ManifestProductAdapter(Context context, Manifest.ManifestTransaction[] transactions, int manifestType) {
        this.context = context;
        this.transactions = transactions;
        this.manifestType = manifestType;
    }

    public void setTransactions(Manifest.ManifestTransaction[] transactions) {
        this.transactions = transactions;
    }

    @Override
    public int getCount() {
        return transactions == null ? 0 : transactions.length;
    }

    @Override
    public Manifest.ManifestTransaction getItem(int position) {
        return transactions[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_manifest_product, parent, false);
        }
        Manifest.ManifestTransaction transaction = getItem(position);
        ((TextView) convertView.findViewById(R.id.manifest_product_name_tv)).setText(transaction.getProductName());
        StringBuilder sku = new StringBuilder();
        if (transaction.getSkuValues() != null) {
            for (SKUValue value : transaction.getSkuValues()) {
                if (sku.length() > 0) {
                    sku.append(" ");
                }
                sku.append(value.getSkuValue());
            }
        }
        ((TextView) convertView.findViewById(R.id.manifest_product_sku_tv)).setText(sku.toString());
        String count = new BigDecimal(String.valueOf(transaction.getProductCount())).stripTrailingZeros().toPlainString();
        ((TextView) convertView.findViewById(R.id.manifest_product_count_tv)).setText(manifestType == 0 ? "进 " + count : "出 " + count);
        ((MoneyTextView) convertView.findViewById(R.id.manifest_product_price_tv)).setAmount(transaction.getProductPrice());
        return convertView;
    }
}
