/*
 * List adapter that shows manifests under date headers and lets the user pick one. The backing
 * list mixes String entries, drawn as date headers, with Manifest entries, drawn as detail rows.
 * getItemViewType tells them apart, so recycled views always match their layout. Tapping a
 * manifest row stores it as the selection, rebinds the list so that row becomes disabled, and
 * notifies the OnManifestSelectListener.
 */
package com.melvaren.app.ui.weixinreturn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class ManifestListAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Holds the caller's list directly. Every entry must be a String or a Manifest, because any
     * other object is cast to Manifest in getView.
     */
    private List<Object> manifests;

    /**
     * Time format for each row: month-day hour:minute, e.g. "03-07 14:05".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    /**
     * Compared by id, not by reference, when deciding which row to disable.
     */
    private Manifest selectedManifest;

    private OnManifestSelectListener selectListener;


    public ManifestListAdapter(Context context, List<Object> objects) {

        this.context = context;
        this.manifests = objects;

        inflater = LayoutInflater.from(this.context);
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
        // Two view types: 0 for date headers and 1 for manifest rows. This count must stay in step
        // with getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        // 字符串是日期, 其余是单据item
        return manifests.get(position) instanceof String ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only the holder for this row's type is filled in; the other stays null and is never
        // touched.
        ItemViewHolder itemViewHolder = null;
        DateViewHolder dateViewHolder = null;

        int itemViewType = getItemViewType(position);

        // A new view is inflated and its holder stored as the tag. A recycled view reuses its tag,
        // which has the right class because the list only hands back views of the same type.
        if (convertView == null) {

            switch (itemViewType) {

                case 0: {
                    convertView = inflater.inflate(R.layout.item_manifest_date, parent, false);
                    dateViewHolder = new DateViewHolder();
                    dateViewHolder.dateText = (TextView) convertView.findViewById(R.id.manifest_date_tv);

                    convertView.setTag(dateViewHolder);
                }
                break;

                default : {
                    convertView = inflater.inflate(R.layout.item_manifest_information, parent, false);

                    itemViewHolder = new ItemViewHolder();

                    itemViewHolder.idText = (TextView) convertView
                            .findViewById(R.id.item_manifest_information_id);
                    itemViewHolder.returnText = (TextView) convertView
                            .findViewById(R.id.item_manifest_information_return);
                    itemViewHolder.createdText = (TextView) convertView
                            .findViewById(R.id.item_manifest_information_date);
                    itemViewHolder.remarkText = (TextView) convertView
                            .findViewById(R.id.item_manifest_information_remark);
                    itemViewHolder.amountView = (MoneyTextView) convertView
                            .findViewById(R.id.item_manifest_information_amount);

                    convertView.setTag(itemViewHolder);
                }
                break;
            }

        } else {
            switch (itemViewType) {
                case 0: {
                    dateViewHolder = (DateViewHolder) convertView.getTag();
                }
                break;
                default: {
                    itemViewHolder = (ItemViewHolder) convertView.getTag();
                }
                break;

            }
        }

        switch (itemViewType) {

            case 0:
                if (manifests != null) {

                    // 设置 文本 并清除点击监听器
                    String date = (String) manifests.get(position);

                    dateViewHolder.dateText.setText(date);
                }

                // Headers are not selectable.
                convertView.setOnClickListener(null);
                break;
            default:

                // getDateInSecond is in seconds, so it is multiplied by 1000L in long arithmetic
                // before building a Date. For example, 1700000000 becomes 1700000000000 ms.
                final Manifest manifest = (Manifest) manifests.get(position);

                // 单据编号
                itemViewHolder.idText.setText(manifest.getId());

                // 创建时间
                String created = "开单时间: " + dateFormat.format(new Date(manifest.getDateInSecond() * 1000L));
                itemViewHolder.createdText.setText(created);

                // Returned manifests show the label unless their type is 2 or 3; other rows hide
                // it. Visibility is set on every path because a recycled view may still show the
                // label.
                if (manifest.isReturned()) {

                    // 类型 2 和 3 不显示文字
                    if (manifest.getType() == 2 || manifest
                            .getType() == 3) {
                        itemViewHolder.returnText.setVisibility(View.INVISIBLE);
                    } else {
                        // 显示 文字
                        itemViewHolder.returnText.setVisibility(View.VISIBLE);
                        itemViewHolder.returnText.setText("已退单");
                    }
                } else {
                    itemViewHolder.returnText.setVisibility(View.INVISIBLE);
                }

                // 备注
                String remarkTitle = "备注: ";

                String remarkInfo = manifest.getManifestRemark();

                // An empty remark falls back to a product summary built from the transactions.
                // When the transactions are null, the remark is used as it is.
                if (TextUtils.isEmpty(manifest.getManifestRemark()) && manifest
                        .getManifestTransactions() != null) {
                    remarkInfo = ProductSummary.buildProductSummary(Arrays.asList(manifest
                            .getManifestTransactions()));
                }

                String displayRemark = remarkTitle + remarkInfo;
                itemViewHolder.remarkText.setText(displayRemark);

                // 金额
                double amount = manifest.calculateFinalAmount();
                itemViewHolder.amountView.setAmount(amount);

                // A new listener is bound on each call and captures this row's manifest, so a
                // recycled view reports the manifest it now shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // 保存 选中的订单
                        setSelectedManifest(manifest);
                    }
                });

                // 可否点击
                if (selectedManifest != null && manifest.getId().equals(selectedManifest.getId())) {
                    // The selected row is disabled and every other row re-enabled, since views are
                    // reused across positions.
                    convertView.setEnabled(false);
                } else {
                    convertView.setEnabled(true);
                }

                break;
        }

        return convertView;
    }

    public void setOnSelectListener(OnManifestSelectListener selectListener) {

        this.selectListener = selectListener;
    }

    /**
     * Called from row clicks. notifyDataSetChanged rebinds visible rows so the disabled state
     * follows the new selection, and then the listener, if one is set, receives it.
     */
    public void setSelectedManifest(Manifest selected) {

        this.selectedManifest = selected;

        // 刷新界面
        notifyDataSetChanged();

        if (selectListener != null) {
            selectListener.onSelected(selectedManifest);
        }
    }

    private static class ItemViewHolder {
        TextView idText;
        TextView returnText;
        TextView createdText;
        TextView remarkText;
        MoneyTextView amountView;
    }

    private static class DateViewHolder {
        TextView dateText;
    }

    public interface OnManifestSelectListener {

        void onSelected(Manifest selected);
    }
}
