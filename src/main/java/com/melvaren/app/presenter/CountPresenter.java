/*
 * Presenter that reports a count through getCount.
 */
package com.melvaren.app.presenter;

/**
 * 描述：显示数量的Presenter
 */
public interface CountPresenter extends Presenter {
    int getCount();
}
