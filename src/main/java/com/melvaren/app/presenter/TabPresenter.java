package com.melvaren.app.presenter;

/**
 * 描述：标签页的Presenter操作
 */
public interface TabPresenter extends Presenter {
}
