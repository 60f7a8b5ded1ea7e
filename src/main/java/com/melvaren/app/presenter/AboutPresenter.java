package com.melvaren.app.presenter;

/**
 * 描述：AboutPresenter
 */
public interface AboutPresenter extends Presenter {
}
