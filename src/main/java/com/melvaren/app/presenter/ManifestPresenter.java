package com.melvaren.app.presenter;

import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

/**
 * Shows one manifest and its transactions. validateItem reports whether edited item data passes,
 * and type selects the kind of data in dataString.
 */
public interface ManifestPresenter extends Presenter {

    /**
     * 显示单据
     *
     * @param manifest 单据信息
     */
    void showManifest(Manifest manifest);

    /**
     * 显示错误信息
     *
     * @param errorInfo 错误信息
     */
    void showError(String errorInfo);

    /**
     * 显示提示信息
     *
     * @param msg 提示信息
     */
    void showMessage(String msg);

    /**
     * 显示单据条目
     *
     * @param transactions 单据条目列表
     */
    void showTransactions(List<Manifest.ManifestTransaction> transactions);

    /**
     * 验证更改的单据条目内容是否正确
     *
     * @param dataString 需要验证的单据条目数据内容
     * @param type       数据类型
     * @return 操作是否成功
     */
    boolean validateItem(String dataString, int type);

    /**
     * 关闭进度条
     */
    void hideProgress();

}
