package com.melvaren.app.view;

import com.melvaren.lib.modcore.model.ManageInfo;

/**
 * 显示账簿详细数据
 */

public interface ManageInfoView extends BaseView {

    /**
     * 显示账簿详细数据
     *
     * @param manageInfo 账簿详细数据
     */
    void showManageInfo(ManageInfo manageInfo);

}
