package com.melvaren.app.presenter;

/**
 * 描述：绑定单据服务并把当前单据(或挂单列表)交给界面
 */
public interface ManifestLoadPresenter extends Presenter {

    /**
     * 绑定 ManifestOperateService; 绑定后和单据变化时回调界面
     */
    void load();
}
