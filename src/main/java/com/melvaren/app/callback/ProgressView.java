package com.melvaren.app.callback;

/**
 * 说明: 有进度条显示的界面
 */
public interface ProgressView {

    /**
     * 显示进度条
     */
    void showProgress();

    /**
     * 显示进度条
     */
    void showProgress(int msgResId);

    /**
     * 隐藏进度条
     */
    void hideProgress();
}
