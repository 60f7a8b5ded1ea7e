package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.Manifest;

/**
 * 显示Manifest数据
 */

public interface ManifestDetailView extends BaseView {

    /**
     * 显示Manifest对象
     *
     * @param manifest Manifest对象
     */
    void showManifest(Manifest manifest);

    /**
     * 显示订单总金额
     *
     * @param amount 订单总金额
     */
    void showTotal(double amount);

    /**
     * 显示列表中的金额
     *
     * @param position 位置
     * @param amount   金额
     */
    void showItemAmount(int position, double amount);

    /**
     * 隐藏 ProgressBar
     */
    void hideLoading();

}
