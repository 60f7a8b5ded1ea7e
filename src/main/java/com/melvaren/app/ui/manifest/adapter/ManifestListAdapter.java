package com.melvaren.app.ui.manifest.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.manifest.ProductSummary;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 挂单列表的各行(单号、开单时间、备注或商品摘要、金额). 每行的类型都是 1, 挂单界面只给类型 1 加左滑菜单;
 * 行上不设点击, 点击交给列表的 OnItemClickListener.
 */
public class ManifestListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Manifest> manifests;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    /**
     * @param listView 显示这些行的列表
     */
    public ManifestListAdapter(Context context, List<Manifest> manifests, ListView listView) {
        this.inflater = LayoutInflater.from(context);
        this.manifests = manifests;
    }

    public void setManifests(List<Manifest> manifests) {
        this.manifests = manifests;
    }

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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_manifest_information, parent, false);
        }
        Manifest manifest = manifests.get(position);
        ((TextView) convertView.findViewById(R.id.item_manifest_information_id)).setText(manifest.getId());
        ((TextView) convertView.findViewById(R.id.item_manifest_information_date))
                .setText("开单时间: " + dateFormat.format(new Date(manifest.getDateInSecond() * 1000L)));
        convertView.findViewById(R.id.item_manifest_information_return).setVisibility(View.INVISIBLE);
        String remark = manifest.getManifestRemark();
        if (TextUtils.isEmpty(remark) && manifest.getManifestTransactions() != null) {
            remark = ProductSummary.buildProductSummary(Arrays.asList(manifest.getManifestTransactions()));
        }
        ((TextView) convertView.findViewById(R.id.item_manifest_information_remark)).setText("备注: " + remark);
        ((MoneyTextView) convertView.findViewById(R.id.item_manifest_information_amount)).setAmount(manifest.calculateFinalAmount());
        return convertView;
    }
}
