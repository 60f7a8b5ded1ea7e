package com.melvaren.app.ui.applypayway;

import android.view.View;

/**
 * 点击支付通道
 */
public interface PayWayClickListener {

    void onPayWayClick(PayWayItem item, View view);
}
