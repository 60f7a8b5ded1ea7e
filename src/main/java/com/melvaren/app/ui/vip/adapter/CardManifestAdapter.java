/*
 * Displays a card's transaction records in a RecyclerView, one row per record, each with its time,
 * a type label and a signed, colored amount. The adapter keeps its own copy of the records. The
 * constructor fills that copy, and updateManifests replaces it and then refreshes every row. A row
 * click looks up the record at the holder's current position and passes it to the optional click
 * listener.
 */
package com.melvaren.app.ui.vip.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaren.app.resources.generated.R;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.CardManifest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CardManifestAdapter extends RecyclerView.Adapter<CardManifestAdapter.CardManifestViewHolder> {

    /**
     * 明细的单击事件的监听接口
     */
    public interface CardManifestClickListener {
        void onItemClick(CardManifest cardManifest, int position);
    }

    private Context context;
    /**
     * 会员卡交易明细的数据
     */
    private List<CardManifest> manifests;
    /**
     * Formats dates as year/month/day followed by 24-hour time, and is shared by all rows.
     */
    private SimpleDateFormat dateFormat;

    private LayoutInflater inflater;

    /**
     * 单击事件的监听器
     */
    private CardManifestClickListener clickListener;

    /**
     * Color for amounts shown unchanged; fontColor is used for the negated ones.
     */
    private int primaryColor;
    private final int fontColor;

    /**
     * 构造方法
     *
     * @param context   上下文
     * @param manifests 会员卡交易明细列表
     */
    public CardManifestAdapter(Context context, List<CardManifest> manifests) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);
        primaryColor = this.context.getResources().getColor(R.color.primary);
        fontColor = this.context.getResources().getColor(R.color.font_main);

        // The list is copied, so later changes to the caller's list do not show until
        // updateManifests is called.
        this.manifests = new ArrayList<>();
        this.manifests.addAll(manifests);
    }

    public void updateManifests(List<CardManifest> manifests) {
        this.manifests.clear();
        this.manifests.addAll(manifests);
        this.notifyDataSetChanged();
    }

    @Override
    public CardManifestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_stored_card_manifest, parent, false);
        return new CardManifestViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CardManifestViewHolder holder, int position) {
        CardManifest manifest = manifests.get(position);
        // 获取时间戳
        int timeStamp = manifest.manifestTimestamp;
        // 格式化时间戳
        String dateString = dateFormat.format(new Date((long) timeStamp * 1000));
        holder.dateView.setText(dateString);

        double manifestAmount = manifest.amount;
        int manifestType = manifest.manifestType;
        // 根据不同的交易明细类型，显示不同的交易钱数目和内容
        if (18 == manifestType) {
            holder.typeView.setText("充值");
            holder.amountView.setAmount(manifestAmount);
            holder.amountView.setTextColor(primaryColor);
        } else if (19 == manifestType) {
            holder.typeView.setText("退卡");
            holder.amountView.setAmount(-manifestAmount);
            holder.amountView.setTextColor(fontColor);
        } else if (1 == manifestType) {
            holder.typeView.setText("消费");
            holder.amountView.setAmount(-manifestAmount);
            holder.amountView.setTextColor(fontColor);
        } else if (3 == manifestType) {
            holder.typeView.setText("退款");
            holder.amountView.setAmount(manifestAmount);
            holder.amountView.setTextColor(primaryColor);
        } else {
            holder.typeView.setText("交易");
            holder.amountView.setAmount(-manifestAmount);
            holder.amountView.setTextColor(fontColor);
        }

        // A new listener is set on each bind. It reads the holder's position at click time,
        // because the bound position can be stale after items move, and it ignores clicks while
        // the holder has no position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    CardManifest manifest = manifests.get(position);
                    clickListener.onItemClick(manifest, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return manifests.size();
    }

    /**
     * Holds the three row views, found once for each inflated layout.
     */
    class CardManifestViewHolder extends RecyclerView.ViewHolder {
        private TextView typeView;
        private TextView dateView;
        private MoneyTextView amountView;

        public CardManifestViewHolder(View itemView) {
            super(itemView);
            typeView = (TextView) itemView.findViewById(R.id.item_stored_card_manifest_type);
            dateView = (TextView) itemView.findViewById(R.id.item_stored_card_manifest_date_tv);
            amountView = (MoneyTextView) itemView.findViewById(R.id.item_stored_card_manifest_amount_tv);
        }

    }

    public void setClickListener(CardManifestClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
