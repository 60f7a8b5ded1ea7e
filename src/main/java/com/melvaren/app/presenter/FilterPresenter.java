package com.melvaren.app.presenter;

/**
 * 描述：过滤条件的Presenter
 */
public interface FilterPresenter extends Presenter {

}
