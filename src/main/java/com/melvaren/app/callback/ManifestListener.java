package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

/**
 * 说明: 封装交易列表的展示
 */
public interface ManifestListener {

    /**
     * 展示交易总额
     *
     * @param sum 总额数
     */
    void showSummary(double sum, String tags, double received, double discount, double wipeZero);

    /**
     * 显示提示
     *
     * @param msg 消息文本
     */
    void showMessage(String msg);

    /**
     * 显示交易项
     *
     * @param transactions 交易项列表
     */
    void showTransactions(List<Manifest.ManifestTransaction> transactions);

    /**
     * 显示类型以及金额
     *
     * @param type   类型名称
     * @param amount 金额
     */
    void showAmount(String type, double amount);

}
