package com.melvaren.app.presenter.guide;

import com.melvaren.app.presenter.Presenter;

/**
 * 引导页: 选择角色
 */
public interface ChooseRolePresenter extends Presenter {

    /**
     * 店长去开店(选择店铺类型), 店员去加入店铺
     */
    void chooseRole(boolean isManager);
}
