package com.melvaren.app.view.guide;

import com.melvaren.app.view.BaseView;

/**
 * 引导页: 选择角色
 */
public interface ChooseRoleView extends BaseView {

    void toJoinStore();

    void toChooseStoreType();
}
