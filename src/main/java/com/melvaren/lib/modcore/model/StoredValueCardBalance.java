package com.melvaren.lib.modcore.model;

/**
 * 一张储值卡（一个会员）的余额
 */
public class StoredValueCardBalance {

    /** 会员（往来单位）UUID */
    public String contactsUUID = "";

    /** 会员名称 */
    public String contactsName = "";

    /** 卡号 */
    public String cardID = "";

    /** 余额 */
    public double balance;

    public StoredValueCardBalance() {
    }
}
