package com.melvaren.app.view;

import com.melvaren.useragent.bean.MMRMember;

/**
 * 主账号视图
 */

public interface MemberView extends BaseView {

    /**
     * 显示用户数据
     *
     * @param isSuccessful 是否请求成功
     * @param member       主账号对象
     */
    void showMember(boolean isSuccessful, MMRMember member);

}
