package com.melvaren.app.presenter;

/**
 * Adds no methods; only the base Presenter contract applies.
 */
public interface LoginPresenter extends Presenter {

}
