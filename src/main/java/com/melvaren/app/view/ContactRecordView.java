package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;

/**
 * In showContactRecord, itemCount is a double, so fractional quantities fit, while billCount is an
 * int.
 */
public interface ContactRecordView extends BaseView {

    /**
     * 显示联系人
     *
     * @param contact  联系人对象
     */
    void showContact(Contacts contact);

    /**
     * 显示最新记录
     *
     * @param manifest 最新单据
     */
    void showManifest(Manifest manifest);

    /**
     * 显示联系人账户余额
     *
     * @param balance 账户余额
     */
    void showBalance(double balance);

    /**
     * 显示联系人记录
     *
     * @param billCount 单据笔数
     * @param itemCount 商品数量
     * @param contacts 联系人
     */
    void showContactRecord(int billCount, double itemCount, Contacts contacts);

    /**
     * 显示ProgressBar
     */
    void showLoading();

    /**
     * 隐藏 ProgressBar
     */
    void hideLoading();

}
