package com.melvaren.app.presenter;

/**
 * 描述：加载打印小票所需的店铺信息
 */
public interface ManifestPrintPresenter extends Presenter {

    /**
     * 加载店铺信息, 结果交给 BookInfoListener.setBookInfo
     */
    void load();
}
