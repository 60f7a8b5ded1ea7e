package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;

/**
 * 客户基本信息视图
 */

public interface ContactInfoView extends BaseView {

    /**
     * 显示客户详情
     *
     * @param contact 客户
     */
    void showContact(Contacts contact);

    /**
     * 显示备注信息信息
     *
     * @param manifest 备注信息
     */
    void showManifest(Manifest manifest);

    /**
     * 显示客户具体 余额
     *
     * @param amount  余额
     * @param contact 客户
     */
    void showContactBalance(double amount, Contacts contact);

    /**
     * 显示ProgressBar
     */
    void showLoading();

    /**
     * 隐藏 ProgressBar
     */
    void hideLoading();

}
