package com.melvaren.lib.modcore.model;

/**
 * 储值卡折扣档位：余额（或充值额）在 amountLower..amountUpper 之间享受 discount 折扣
 */
public class CardDiscount {

    /** 唯一标识码 */
    public String UUID = "";

    /** 状态 */
    public int status;

    /** 金额上限 */
    public double amountUpper;

    /** 金额下限 */
    public double amountLower;

    /** 折扣，1为不打折 */
    public double discount = 1;

    /** 创建人ID */
    public int createOperatorID;

    /** 修改人ID */
    public int modifyOperatorID;

    /** 创建时间（秒） */
    public int createTime;

    /** 修改时间（秒） */
    public int modifyTime;

    public CardDiscount() {
    }
}
