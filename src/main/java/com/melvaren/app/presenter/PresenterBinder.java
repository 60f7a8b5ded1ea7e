/*
 * Static helper that asks the factory stored by setFactory for one presenter per class and adds
 * each result to the container as a listener; bind only calls attach.
 */
package com.melvaren.app.presenter;

import com.melvaren.app.view.BaseView;

/**
 * 描述：PresenterBinder
 */
public class PresenterBinder {

    private static PresenterFactory factory;

    public static void setFactory(PresenterFactory f) {
        factory = f;
    }

    public static void bind(BaseView container, Class... presenterClazzes) {
        attach(container, presenterClazzes);
    }

    public static void attach(BaseView container, Class... presenterClazzes) {
        // setFactory must be called first, or every bind throws.
        if (factory == null) {
            throw new RuntimeException("must invoke Presenter.init() to init IPresenterFactory first!");
        }
        for (Class presenterClass : presenterClazzes) {
            Presenter presenter = factory.createPresenter(container, presenterClass);
            // A null result is skipped, so the factory may decline a class.
            if (presenter != null) {
                container.addListener(presenter);
            }
        }
    }
}
