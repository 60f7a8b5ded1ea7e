package com.melvaren.app.view;

/**
 * 导入账簿进度
 */
public interface ImportProgressView extends BaseView {

    /**
     * 显示进度
     *
     * @param progress 进度
     * @param size     总数
     */
    void showProgress(int progress, float size);

    /**
     * 显示状态
     *
     * @param message 状态描述
     */
    void showStatus(String message);

    /**
     * 显示成功描述
     *
     * @param message 成功描述
     */
    void showSuccess(String message);

    /**
     * 显示失败描述
     *
     * @param message 失败描述
     */
    void showFailure(String message);

}
