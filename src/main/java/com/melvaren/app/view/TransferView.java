package com.melvaren.app.view;

/**
 * 转账确认
 */

public interface TransferView extends BaseView {

    /**
     * 显示转账确认
     *
     * @param transferFrom 转出账户
     * @param transferTo   转入账户
     * @param time         发生时间
     * @param transferSum  转账金额
     * @param remark       备注
     */
    void showTransfer(String transferFrom, String transferTo, String time, double transferSum, double remark);
}
