package com.melvaren.app.presenter;

/**
 * Sets the title and hint text for a text input screen.
 */
public interface TextPresenter extends Presenter {

    /**
     * 显示标题，即顶部TextView显示的名称
     *
     * @param title 标题
     */
    void showTitle(String title);

    /**
     * 显示提示
     *
     * @param hint 提示
     */
    void showHint(String hint);
}
