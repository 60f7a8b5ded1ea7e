/*
 * Refresh presenter contract that adds only a dismiss call.
 */
package com.melvaren.app.presenter;

/**
 * 描述：刷新Presenter
 */
public interface RefreshPresenter extends Presenter {

    void dismiss();
}
