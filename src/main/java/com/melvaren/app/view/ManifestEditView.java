package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.Manifest;

/**
 * Manifest视图
 */

public interface ManifestEditView extends BaseView {

    /**
     * 显示Manifest对象
     *
     * @param manifest 库存管理中心单据对象
     */
    void showManifest(Manifest manifest);

    /**
     * 显示结果
     *
     * @param isSuccessful 是否请求成功
     * @param message      提供信息
     */
    void showResult(boolean isSuccessful, String message);

    /**
     * 显示订单的总金额
     *
     * @param amount 金额
     */
    void showAmount(double amount);

    /**
     * 显示数据正在加载中
     */
    void showLoading();

    /**
     * 隐藏数据正在加载中
     */
    void hideLoading();
}
