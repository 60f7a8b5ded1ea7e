package com.melvaren.lib.modcore.model;

/**
 * 资金账户的一条流水
 */
public class AccountTransaction {

    /** 单据ID */
    public String manifestId = "";

    /** 单据类型（Manifest.TYPE_*） */
    public int manifestType;

    /** 流水描述 */
    public String description = "";

    /** 账户UUID */
    public String accountUUID = "";

    /** 金额，收入为正，支出为负 */
    public double amount;

    /** 时间（秒） */
    public long time;

    /** 备注 */
    public String remark = "";

    public AccountTransaction() {
    }
}
