package com.melvaren.app.presenter;

/**
 * 描述：引导页Presenter
 */
public interface GuidePresenter extends Presenter {
}
