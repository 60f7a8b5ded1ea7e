package com.melvaren.app.presenter;

/**
 * 描述：注册Presenter
 */
public interface RegisterPresenter extends Presenter {
}
