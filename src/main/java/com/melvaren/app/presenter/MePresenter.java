package com.melvaren.app.presenter;

/**
 * "我"页面: 专业版会员状态
 */
public interface MePresenter extends Presenter {

    /**
     * 查询当前账号的专业版状态, 结果交给界面显示
     */
    void loadData();
}
