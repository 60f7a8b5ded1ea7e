package com.melvaren.app.util;

import android.content.Context;

import com.melvaren.app.callback.ManifestListener;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

/**
 * 回调分发
 */
public class CallbackDispatcher {

    /**
     * 分发单据数据
     *
     * @param context      上下文
     * @param transactions 单据数据列表
     */
    public static void dispatchTransactions(Context context, List<Manifest.ManifestTransaction> transactions) {
        // Data is delivered only when the context itself implements ManifestListener. Any other
        // context, including null, drops it silently.
        if (context instanceof ManifestListener) {
            ((ManifestListener) context).showTransactions(transactions);
        }
    }

    /**
     * 分发单据汇总
     *
     * @param context   上下文
     * @param count     单据笔数
     * @param date      日期
     * @param income    收入
     * @param expense   支出
     * @param inventory 库存
     */
    public static void dispatchSummary(Context context, double count, String date, double income, double expense, double inventory) {
        // Values are forwarded unchanged and in this order. count stays a double here.
        if (context instanceof ManifestListener) {
            ((ManifestListener) context).showSummary(count, date, income, expense, inventory);
        }
    }

    /**
     * 分发总金额
     *
     * @param context 上下文
     * @param label   单据标签
     * @param amount  总金额
     */
    public static void dispatchAmount(Context context, String label, double amount) {
        // Same rule: a non-listener context receives nothing.
        if (context instanceof ManifestListener) {
            ((ManifestListener) context).showAmount(label, amount);
        }
    }

    /**
     * 分发消息回调
     *
     * @param context 上下文
     * @param message 消息内容
     */
    public static void dispatchMessage(Context context, String message) {
        if (context instanceof ManifestListener) {
            ((ManifestListener) context).showMessage(message);
        }
    }

}
