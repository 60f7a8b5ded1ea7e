package com.melvaren.app.presenter;

/**
 * 描述：LoadingView的主导
 */
public interface LoadingPresenter extends Presenter {

    /**
     * 显示正在加载
     */
    void showLoading();

    /**
     * 隐藏正在加载
     */
    void hideLoading();

}
