/*
 * Presenter contract that adds only a finish call.
 */
package com.melvaren.app.presenter;

/**
 * 描述：Action操作的Presenter
 */
public interface ActionPresenter extends Presenter {

    void finish();
}
