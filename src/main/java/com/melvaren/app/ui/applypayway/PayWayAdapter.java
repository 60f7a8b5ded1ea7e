package com.melvaren.app.ui.applypayway;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;

import java.util.List;

/**
 * 在线支付通道: 图标、名称、说明和开通状态, 点击整行回调 PayWayClickListener.
 */
public class PayWayAdapter extends BaseAdapter {

    private final Context context;
    private final List<PayWayItem> payWays;
    private PayWayClickListener listener;

    public PayWayAdapter(Context context, List<PayWayItem> payWays) {
        this.context = context;
        this.payWays = payWays;
    }

    public void setOnPayWayClickListener(PayWayClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return payWays.size();
    }

    @Override
    public Object getItem(int position) {
        return payWays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_online_pay_way, parent, false);
        }
        final PayWayItem item = payWays.get(position);
        ((ImageView) convertView.findViewById(R.id.pay_way_icon_iv)).setImageResource(item.icon);
        ((TextView) convertView.findViewById(R.id.pay_way_title_tv)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.pay_way_description_tv)).setText(item.description);
        // 状态 -1 到 4 依次对应数组的各项
        String[] statusTexts = context.getResources().getStringArray(R.array.online_pay_way_status);
        ((TextView) convertView.findViewById(R.id.pay_way_status_tv)).setText(statusTexts[item.status + 1]);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPayWayClick(item, v);
                }
            }
        });
        return convertView;
    }
}
