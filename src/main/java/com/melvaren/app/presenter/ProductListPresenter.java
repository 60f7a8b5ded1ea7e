package com.melvaren.app.presenter;

/**
 * Controls a product list. isValid and isEditable report its state; the other methods act on it.
 */
public interface ProductListPresenter extends Presenter {

    /**
     * 刷新产品列表
     */
    void refresh();

    /**
     * 加载产品
     */
    void load();

    /**
     * 保存产品
     */
    void save();

    /**
     * 是否有效的产品列表
     *
     * @return 是有效的产品列表
     */
    boolean isValid();

    /**
     * 是否处于可编辑状态
     *
     * @return true 处于可编辑状态
     */
    boolean isEditable();

    /**
     * 清除产品列表
     */
    void clear();
}
