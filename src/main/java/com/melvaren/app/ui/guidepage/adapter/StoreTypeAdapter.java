package com.melvaren.app.ui.guidepage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.DensityUtil;

/**
 * 店铺类型网格(类型名来自 R.array.store_types), 点击选中一个
 */
public class StoreTypeAdapter extends RecyclerView.Adapter<StoreTypeAdapter.TypeHolder> {

    private final Context context;
    private final String[] types;
    private int selected = -1;

    public StoreTypeAdapter(Context context) {
        this.context = context;
        this.types = context.getResources().getStringArray(R.array.store_types);
    }

    /**
     * @return 选中的店铺类型, 没有选中时为空串
     */
    public String getSelectedType() {
        return selected < 0 ? "" : types[selected];
    }

    @Override
    public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        int padding = DensityUtil.dpToPx(context, 16);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TypeHolder(textView);
    }

    @Override
    public void onBindViewHolder(TypeHolder holder, int position) {
        holder.textView.setText(types[position]);
        holder.textView.setSelected(position == selected);
        holder.textView.setBackgroundColor(position == selected ? Color.parseColor("#FFE3F2FD") : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return types.length;
    }

    class TypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView textView;

        TypeHolder(TextView textView) {
            super(textView);
            this.textView = textView;
            textView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            selected = getAdapterPosition();
            notifyDataSetChanged();
        }
    }
}
