package com.melvaren.app.presenter.impl.guide;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.guide.ChooseRolePresenter;
import com.melvaren.app.view.guide.ChooseRoleView;

/**
 * 选择角色: 店长去选择店铺类型开店, 店员去加入店铺
 */
public class ChooseRolePresenterImpl extends BasePresenter implements ChooseRolePresenter {

    private ChooseRoleView view;

    public ChooseRolePresenterImpl(ChooseRoleView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void chooseRole(boolean isManager) {
        if (isManager) {
            view.toChooseStoreType();
        } else {
            view.toJoinStore();
        }
    }

    @Override
    public void release() {
        view = null;
        super.release();
    }
}
