/*
 * Scroll presenter that adds only a scroll-to-top call.
 */
package com.melvaren.app.presenter;

/**
 * 描述：滚动的Presenter
 */
public interface ScrollPresenter extends Presenter {

    void scrollToTop();
}
