package com.melvaren.app.ui.account.adapter;

/**
 * 欠款列表的一行: 往来对象名称、欠款单据数和欠款金额
 */
public class DebtItem {

    /**
     * 名称, 有电话时为 "名称/电话"
     */
    public String name;

    /**
     * 欠款单据数
     */
    public int count;

    /**
     * 欠款金额(绝对值)
     */
    public double amount;
}
