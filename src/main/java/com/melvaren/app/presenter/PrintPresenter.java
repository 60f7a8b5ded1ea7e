package com.melvaren.app.presenter;

/**
 * 描述：打印名片Presenter
 */
public interface PrintPresenter extends Presenter {
}
