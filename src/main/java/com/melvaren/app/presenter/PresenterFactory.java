/*
 * Factory that builds a presenter of a given class for a container view.
 */
package com.melvaren.app.presenter;

import com.melvaren.app.view.BaseView;

/**
 * 描述：IPresenterFactory
 */
public interface PresenterFactory {

    Presenter createPresenter(BaseView containerView, Class presenterClazz);

}
